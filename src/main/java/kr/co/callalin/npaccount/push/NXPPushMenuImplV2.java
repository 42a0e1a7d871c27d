/*
 * Shows the advertising-receipt settings dialog, but only for a valid session. Without one it
 * reports an auth error through the listener and stops. Otherwise it supplies a default option
 * with a localized title when none is given, then passes the option and listener to
 * NXPAdInformationDialog.
 */
package kr.co.callalin.npaccount.push;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.push.interfaces.NXPPushMenu;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.toy.android.ui.baseplate.NXPAdInformationDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPushMenuImplV2 implements NXPPushMenu {
    @Override
    public void showMenu(@NonNull Activity activity, @NonNull NXPPushSetting pushSetting, NXPPushMenuOption pushMenuOption, NPListener listener) {
        // A null session short-circuits. The listener, if any, gets a TOYSERVER_AUTH_NOT_VALID
        // result tagged ShowPushMenu, and no dialog is created.
        if (NXToySessionManager.getInstance().getValidSession() == null) {
            NXToyResult result = new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode()
                    , "Not loggined user.", "", NXToyRequestTag.ShowPushMenu.getValue());
            if (listener != null) {
                listener.onResult(result);
            }
            return;
        }

        // Only the title is defaulted; the label names stay the empty strings set by the
        // no-argument constructor.
        if (pushMenuOption == null) {
            pushMenuOption = new NXPPushMenuOption();
            pushMenuOption.setTitle(NXToyLocaleManager.getInstance(activity).getString(R.string.npres_advertisement_receiption_setting_title));
        }

        NXPAdInformationDialog dialog = NXPAdInformationDialog.newInstance(activity, pushMenuOption);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, "NXPAdInformationDialog");
    }
}
