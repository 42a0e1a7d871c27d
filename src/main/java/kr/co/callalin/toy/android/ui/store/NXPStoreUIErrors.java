/*
 * Error codes for store dialogs; UserCancel (-1) marks a dialog the user canceled or backed out
 * of.
 */
package kr.co.callalin.toy.android.ui.store;

public enum NXPStoreUIErrors {
    UserCancel(-1),
    ;

    private int errorCode;

    NXPStoreUIErrors(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
