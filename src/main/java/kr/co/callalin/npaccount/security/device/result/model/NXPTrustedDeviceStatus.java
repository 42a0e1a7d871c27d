/*
 * Holds trusted-device status codes whose Gson serialized names equal their numbers, so JSON
 * values "0" to "4" map onto constants.
 */
package kr.co.callalin.npaccount.security.device.result.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public enum NXPTrustedDeviceStatus {
    /**
     * 서버에서 status를 내려주지 않는 경우에 대한 상태값
     */
    @SerializedName("0")
    UNKNOWN (0),

    @SerializedName("1")
    REGISTERED (1),

    @SerializedName("2")
    NOT_REGISTERED_ANY_DEVICE (2),

    /**
     * 다른 디바이스로 이미 등록한 상태
     */
    @SerializedName("3")
    NOT_REGISTERED_DEVICE (3),

    /**
     * 신뢰된 장치 등록 갯수 초과
     */
    @SerializedName("4")
    CAN_NOT_REGISTER_ANYMORE (4);

    public final int value;

    NXPTrustedDeviceStatus(int value) {
        this.value = value;
    }

    /**
     * Scans values() in order; unlike TrustedDeviceStatusType.valueOf, this never returns null.
     */
    @NonNull
    public static NXPTrustedDeviceStatus valueOf(int status) {
        for (NXPTrustedDeviceStatus status1 : NXPTrustedDeviceStatus.values()) {
            if (status1.value == status) {
                return status1;
            }
        }
        // For example, valueOf(7) matches no constant and returns UNKNOWN.
        return UNKNOWN;
    }
}
