package kr.co.callalin.toy.android.ui.secondpassword.interfaces;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives how a second password screen ended: done, cancelled by the user, or failed.
 */
public interface NXPActionListener {
    /**
     * Every outcome carries a result, a cancel included.
     */
    void onSuccess(NXToyResult result);

    void onCancel(NXToyResult result);

    void onFail(NXToyResult result);
}
