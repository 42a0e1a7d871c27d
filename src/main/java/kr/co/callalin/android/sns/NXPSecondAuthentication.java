/*
 * Declares a single hook that shows a second authentication step over the given activity,
 * configured by a Bundle of options and reporting its outcome through the NPAuthListener.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

public interface NXPSecondAuthentication {
    void showSecondAuthentication(@NonNull Activity activity,
                                  @NonNull Bundle options,
                                  @NonNull NPAuthListener listener
    );
}
