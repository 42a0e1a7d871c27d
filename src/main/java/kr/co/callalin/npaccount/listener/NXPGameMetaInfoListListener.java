package kr.co.callalin.npaccount.listener;

import androidx.annotation.NonNull;

import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult;

/**
 * Receives the result of a game meta info list call.
 */
public interface NXPGameMetaInfoListListener {
	/**
	 * The result is non-null, so implementations need no null check.
	 */
	void onResult(@NonNull NXPGameMetaInfoListResult result);
}
