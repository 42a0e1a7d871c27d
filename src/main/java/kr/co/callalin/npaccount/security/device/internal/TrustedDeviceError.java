/*
 * Lists the errors for trusted-device operations, each pairing a numeric code with either a string
 * resource or a fixed text. getMessage picks the source at call time: it resolves resource-backed
 * constants through the given reader and returns the literal text for the rest.
 */
package kr.co.callalin.npaccount.security.device.internal;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.npaccount.R;

public enum TrustedDeviceError {
    NEED_TO_LOGIN(5001, R.string.npres_trusted_device_need_to_login),
    CAN_NOT_REGISTER_ANYMORE(9301, R.string.npres_trusted_device_can_not_register_anymore),
    GUEST_UNSUPPORTED(9302, R.string.npres_trusted_device_does_not_support_guest_account),
    URL_ENCODING_FAILED(9303, "Failed to URL encoding"),
    INTERNAL_ERROR(9304, "Internal Error");

    public final int code;

    @StringRes
    private final int messageResourceId;
    private final String message;

    TrustedDeviceError(int code, @StringRes int id) {
        this.code = code;
        this.messageResourceId = id;
        // Left empty for resource-backed constants, since getMessage reads the resource instead.
        this.message = "";
    }

    TrustedDeviceError(int code, @NonNull String errorMessage) {
        this.code = code;
        // -1 is the sentinel that getMessage tests to choose the literal text, so a resource id of
        // -1 would be misread as a text constant.
        this.messageResourceId = -1;
        this.message = errorMessage;
    }

    @NonNull
    public String getMessage(@NonNull NXPStringResourceReader reader) {
        if (messageResourceId == -1) {
            return message;
        } else {
            return reader.getString(messageResourceId);
        }
    }
}
