package com.callalin.core.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * toy 의 인증 정보에 변경이 있을 때 알림을 받기 위한 리스너 추가
 * 이 인터페이스의 구현체를 {@link NXToySessionManager} 에 {@link NXToySessionManager#addToySessionObserver(NXPToySessionObserver)}를 이용해 추가 필요
 */
public interface NXPToySessionObserver {

    /**
     * 인증 정보가 변경되었을 때 해당 이벤트 호출
     * @param userSession 변경된 인증정보(로그인 정보)
     */
    void onChange(@Nullable NXToySession userSession);
    /**
     * Called when the same user's session fields change; a user switch or sign-out goes to
     * onChange instead, and only onChange can receive null.
     */
    void onUpdate(@NonNull NXToySession userSession);
}
