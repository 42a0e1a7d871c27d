/*
 * Maps push setting failures to the numeric codes defined in NXToyErrorCode, each with a fixed
 * English message. getValue gives the code to compare with a result's code, and getMessage gives
 * the text to show.
 */
package kr.co.callalin.npaccount.push;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

/**
 * Errors of the push settings, with the push server's codes.
 */
public enum NXPPushErrorCode {
    NotRegisteredNpsn(NXToyErrorCode.CODE_PUSH_POLISH_DOES_NOT_EXIST_IN_DATABASE.getCode(), "The user is not registered for push."),
    /**
     * Its message gives the rule behind this code: night push may be on only while ad push is on.
     */
    PushSettingNightPushViolation(NXToyErrorCode.CODE_PUSH_SETTING_NIGHT_PUSH_VIOLATION.getCode(), "Night push can only be enabled while ad push is enabled."),
    ParameterInvalid(NXToyErrorCode.CODE_PUSH_PARAMETER_INVALID.getCode(), "Invalid push parameter.");

    private final int value;
    private final String message;

    NXPPushErrorCode(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
