package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPGetAdMessagePolicyResult;

/**
 * Receives the advertisement text message policy (its name and whether it is enabled).
 */
public interface NXPGetAdMessagePolicyListener {
	/**
	 * The policy comes back as a result object; check its code before use.
	 */
	void onResult(NXPGetAdMessagePolicyResult result);
}
