/*
 * Contract for showing a push settings menu over an activity, backed by a given push setting
 * implementation.
 */
package kr.co.callalin.npaccount.push.interfaces;

import android.app.Activity;

import androidx.annotation.NonNull;

import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.toy.listener.NPListener;

public interface NXPPushMenu {
    void showMenu(@NonNull Activity activity, @NonNull NXPPushSetting pushSetting, NXPPushMenuOption option, NPListener listener);
}
