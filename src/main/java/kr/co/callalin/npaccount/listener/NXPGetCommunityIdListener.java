/*
 * Two-outcome callback: a long community id, or a numeric code, code string and message.
 */
package kr.co.callalin.npaccount.listener;

public interface NXPGetCommunityIdListener {
	void onSuccess(long communityId);
	void onFailure(int errorCode, String errorCodeString, String message);
}
