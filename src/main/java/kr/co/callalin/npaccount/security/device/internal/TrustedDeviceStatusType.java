package kr.co.callalin.npaccount.security.device.internal;

import androidx.annotation.Nullable;

/**
 * Each entry carries a fixed numeric value, 1 to 4, used to map raw statuses.
 */
public enum TrustedDeviceStatusType {
    REGISTERED(1),

    /**
     * 등록된 신뢰된 장치 및 발급받은 token이 없는 상태
     */
    NOT_REGISTERED_ANY_DEVICE(2),

    /**
     * 다른 디바이스로 이미 등록한 상태
     */
    NOT_REGISTERED_DEVICE(3),

    /**
     * 신뢰된장치 등록 갯수 초과
     */
    CAN_NOT_REGISTER_ANYMORE(4);

    public final int value;

    TrustedDeviceStatusType(int value) {
        this.value = value;
    }

    /**
     * Maps a numeric status back to its entry, or returns null when no entry matches, so callers
     * must handle null.
     */
    @Nullable
    public static TrustedDeviceStatusType valueOf(int status) {
        for (TrustedDeviceStatusType type : TrustedDeviceStatusType.values()) {
            if (type.value == status) {
                return type;
            }
        }
        return null;
    }
}
