/*
 * Immutable pairing of a trusted-device status type with its token string; both fields are final
 * and marked non-null.
 */
package kr.co.callalin.npaccount.security.device.internal;

import androidx.annotation.NonNull;

/**
 * 신뢰된 장치 상태 구조체
 */
public class TrustedDeviceStatus {
    @NonNull
    public final TrustedDeviceStatusType type;

    @NonNull
    public final String npToken;

    public TrustedDeviceStatus(@NonNull TrustedDeviceStatusType type, @NonNull String npToken) {
        this.type = type;
        this.npToken = npToken;
    }
}
