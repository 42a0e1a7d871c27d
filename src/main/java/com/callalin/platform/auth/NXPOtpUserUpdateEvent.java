/*
 * Callback receiving an updated user object, which may be null.
 */
package com.callalin.platform.auth;

import androidx.annotation.Nullable;

public interface NXPOtpUserUpdateEvent {
    void onUpdateOtpUser(@Nullable NXPUpdatedUser user);
}
