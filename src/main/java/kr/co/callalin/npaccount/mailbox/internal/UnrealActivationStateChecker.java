package kr.co.callalin.npaccount.mailbox.internal;

import android.app.Activity;

import kr.co.callalin.npaccount.jnisupport.NXPUnreal;

/**
 * For an Unreal game: events are taken only while the engine's game activity is resumed.
 */
public class UnrealActivationStateChecker extends NativeActivationStateChecker {
    @Override
    protected boolean isGameActivity(Activity activity) {
        Class<?> unrealClass = NXPUnreal.getUnrealClass();
        // isInstance covers subclasses. If the engine class can't be found, no activity ever
        // counts, so events never pass.
        return unrealClass != null && unrealClass.isInstance(activity);
    }
}
