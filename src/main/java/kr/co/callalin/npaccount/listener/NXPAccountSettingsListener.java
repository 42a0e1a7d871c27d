/*
 * Callback receiving an NXPToyAccountSettingsResult, which the annotation marks as never null.
 */
package kr.co.callalin.npaccount.listener;

import androidx.annotation.NonNull;

import kr.co.callalin.npaccount.auth.result.NXPToyAccountSettingsResult;

public interface NXPAccountSettingsListener {
	void onResult(@NonNull NXPToyAccountSettingsResult result);
}
