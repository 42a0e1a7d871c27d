package com.callalin.platform.auth;

import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.interfaces.NXToyTokenUpdateEvent;
import com.callalin.platform.auth.model.NXPPendingAuthenticationInfo;

/**
 * Auth 도메인에서 사용하는 유저 정보 변경 callback interface.
 * NXToyTokenUpdateEvent 상속.
 * <p>
 * <ul>
 * <li><b>{@link NXPUserUpdateEvent#onUpdateUser}</li>
 * <li><b>{@link NXPUserUpdateEvent#onUpdatePendingAuthInfo}</li>
 * </ul>
 * </p>
 *
 * @see NXPUpdatedUser
 * @see NXPPendingAuthenticationInfo
 */
public interface NXPUserUpdateEvent extends NXToyTokenUpdateEvent {
    /**
     * 유저 정보 변경 callback
     * <p>
     * 변경된 유저의 정보를 외부로 callback 전달.
     * </p>
     *
     * @param user 변경된 유저의 정보.
     * @see NXPUpdatedUser
     */
    void onUpdateUser(@Nullable NXPUpdatedUser user);

    /**
     * Pending Auth 정보 변경 callback
     * <p>
     * 변경된 Pending Auth 정보를 외부로 전달.
     * </p>
     *
     * @param pendingAuthInfo 변경된 Pending Auth 정보.
     * @see NXPPendingAuthenticationInfo
     */
    void onUpdatePendingAuthInfo(@Nullable NXPPendingAuthenticationInfo pendingAuthInfo);
}
