/*
 * Maps login history alert kinds to fixed int codes and back, where the lookup scans values() in
 * order and returns null for a code with no constant, such as 6 or -1.
 */
package kr.co.callalin.toy.android.ui.auth.history;

public enum NXPLoginHistoryAlertType {

    AGREE(0), TURNON(1), TURNOFF(2), DELETE(3), QUESTION(4), LIST(5);

    private int value;

    NXPLoginHistoryAlertType(int value) {
        this.value = value;
    }

    public boolean equalsValue(int value) {
        return this.value == value;
    }

    public int getValue() {
        return value;
    }

    public static NXPLoginHistoryAlertType convertIntAlertTypeToEnumAlertType(int alertType) {

        for(NXPLoginHistoryAlertType alertTypeEnum : values()) {

            if(alertTypeEnum.equalsValue(alertType)) {
                return alertTypeEnum;
            }
        }

        return null;
    }
}
