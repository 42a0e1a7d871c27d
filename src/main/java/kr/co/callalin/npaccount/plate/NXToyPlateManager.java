/*
 * Singleton behind the settings plate. showPlate posts a plate request, turns the reply into JSON
 * strings for the dialog, and then shows the plate dialog on the UI thread; each item action is
 * passed on to the caller's listener. The other show methods are the screens those items lead to.
 * Each one either fetches data first (game info, terms, migration code) or reads the current
 * session, and every dialog is shown on the UI thread only while the activity is still running.
 * The last plate dialog is kept in a field that the static finalizer clears.
 */
package kr.co.callalin.npaccount.plate;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.NXToyCreateMGTokenRequest;
import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.backup.NPDataBackupDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataRestoreDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPTermsListDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog;
import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.plate.request.NXToyGetGameInfoRequest;
import kr.co.callalin.npaccount.plate.request.NXToyGetPlateRequest;
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;
import kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult;
import kr.co.callalin.npaccount.plate.result.NXToyPlateInfoResult;
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager;
import kr.co.callalin.toy.android.ui.baseplate.NXPBasePlateDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPGameInfoDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPNexonUnregisterDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The settings plate: fetches a plate group from the server and shows it, and opens the screens
 * its items lead to (game info, account withdrawal, Kakao settings).
 */
public class NXToyPlateManager {

    /**
     * The plate shown last; it is dropped when the plate closes or the platform finalizes.
     */
    @Nullable
    private NXPBasePlateDialog plateDialog;

    /**
     * The finalizer reaches the instance through LazyHolder, so running it creates the singleton
     * if it did not exist yet; it only drops the reference and does not touch the dialog itself.
     */
    private static NXPFinalizer finalizer = () -> LazyHolder.INSTANCE.plateDialog = null;

    /**
     * Holder idiom: class initialization builds INSTANCE once, on the first getInstance call, and
     * the JVM makes that thread-safe without explicit locking.
     */
    private static class LazyHolder {
        private static final NXToyPlateManager INSTANCE = new NXToyPlateManager();
    }

    public static NXToyPlateManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to reach the object.
     */
    private NXToyPlateManager() {
    }

    /**
     * Fetches the plate of the group and shows it. A failed fetch goes to the listener; each item
     * action then goes to the listener as an NXToyPlateActionPerformedResult (or the plain close
     * result).
     */
    public void showPlate(@NonNull final Activity activity, final int group, @Nullable final Map<String, Object> params, @Nullable final NPPlateListener listener) {
        // This callback is not assumed to run on the UI thread, so all dialog work below is posted
        // with runOnUiThread.
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetPlateRequest(group), result -> {
            // Any non-success result is handed to the listener unchanged and no dialog is shown;
            // with a null listener the failure is silently dropped.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onActionPerformedResult(result);
                }
                return;
            }

            // The cast holds only after the success check, since the plate request yields an
            // NXToyPlateInfoResult.
            NXToyPlateInfoResult plateResult = (NXToyPlateInfoResult) result;
            // For example, group 3 with title "Settings" becomes
            // {"group":3,"title":"Settings","items":[...]}; the dialog receives this JSON string,
            // not the model objects.
            Map<String, Object> plate = new HashMap<>();
            plate.put("group", group);
            plate.put("title", plateResult.result.title);
            plate.put("items", plateResult.result.items);
            final String plateString = NXJsonUtil.toJsonString(plate);
            // A null params becomes an empty map, so the dialog always gets a JSON object string
            // rather than a JSON null.
            final String paramString = NXJsonUtil.toJsonString(params == null ? new HashMap<String, Object>() : params);

            activity.runOnUiThread(() -> {
                // The fetch is asynchronous, so the activity may have stopped in the meantime; in
                // that case the plate is dropped with a debug log and the listener hears nothing.
                if (NXActivityUtil.isNotRunningActivity(activity)) {
                    ToyLog.d("Failed to show plate. Activity is not running.");
                    return;
                }
                NXPBasePlateDialog dialog = NXPBasePlateDialog.newInstance(activity, plateString, paramString);
                // The target argument is ignored; every action result is forwarded as it is.
                dialog.setPlateListener((target, actionResult) -> {
                    if (listener != null) {
                        listener.onActionPerformedResult(actionResult);
                    }
                });
                // Replaced before showing, so the field always names the newest plate; an earlier
                // plate is not dismissed here.
                plateDialog = dialog;
                dialog.showDialog(activity, "NXPBasePlateDialog");
            });
        });
    }

    /**
     * Fetches the game's information and shows it under the item's title.
     */
    public void showGameInfo(@NonNull final Activity activity, @NonNull final NXToyPlateInfo plateItem) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetGameInfoRequest(), result -> {
            // There is no listener, so a failure is only logged and the caller never learns of it.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                ToyLog.d("Failed to get game info. errorCode:" + result.errorCode);
                return;
            }
            // The game info model is serialized to JSON because the dialog takes a string.
            final String gameInfo = NXJsonUtil.toJsonString(((NXToyGameInfoResult) result).result);
            activity.runOnUiThread(() -> {
                if (NXActivityUtil.isNotRunningActivity(activity)) {
                    return;
                }
                NXPGameInfoDialog.newInstance(activity, plateItem.title, gameInfo).showDialog(activity, "NXPGameInfoDialog");
            });
        });
    }

    /**
     * Shows the account withdrawal screen of the signed-in user; its result goes to the listener.
     */
    public void showNexonUnregister(@NonNull final Activity activity, @Nullable final String title, @Nullable final NPListener listener) {
        // The session is read on the calling thread at call time, so the dialog shows the login
        // type and name as they were when the method was called.
        final NXToySession session = NXToySessionManager.getInstance().getSession();
        activity.runOnUiThread(() -> {
            if (NXActivityUtil.isNotRunningActivity(activity)) {
                return;
            }
            NXPNexonUnregisterDialog dialog = NXPNexonUnregisterDialog.newInstance(activity, title, session.getType(), session.getDisplayName());
            dialog.setResultListener(listener);
            dialog.showDialog(activity, "NXPNexonUnregisterDialog");
        });
    }

    /**
     * Shows the Kakao message settings of the signed-in Kakao user.
     */
    public void showKakaoAccountSettings(@NonNull final Activity activity) {
        NXPKakaoSocialManager.getInstance().showKakaoMessageSettings(activity, null);
    }

    /**
     * Shared by the later show methods: runs show on the UI thread only while the activity is
     * running, otherwise logs and drops it.
     */
    private void showOnUiThread(@NonNull final Activity activity, @NonNull final Runnable show) {
        activity.runOnUiThread(() -> {
            if (NXActivityUtil.isNotRunningActivity(activity)) {
                ToyLog.d("Failed to show plate item. Activity is not running.");
                return;
            }
            show.run();
        });
    }

    /**
     * Fetches the terms list and shows it under the item's title; a failed fetch shows nothing.
     */
    public void showTermsList(@NonNull final Activity activity, @Nullable final String title) {
        // A failed fetch is only logged; nothing is shown and no one is told.
        NXPTermsManager.getInstance().getTermsList(result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                ToyLog.d("Failed to get terms list. errorCode:" + result.errorCode);
                return;
            }
            showOnUiThread(activity, () -> {
                NPTermsListDialog dialog = NPTermsListDialog.newInstance(activity, title);
                // The cast is valid here because the success check above has passed.
                dialog.setTermsList(((NXToyTermsListResult) result).result.terms);
                dialog.showDialog(activity, NPTermsListDialog.TAG);
            });
        });
    }

    /**
     * Shows the signed-in user's account info (login type, name, member code) under the title.
     */
    public void showMyAccount(@NonNull final Activity activity, @Nullable final String title) {
        // Session values are read now, before the UI hop, and are captured by the lambda.
        final NXToySession session = NXToySessionManager.getInstance().getSession();
        showOnUiThread(activity, () -> NPUserInfoDialog.newInstance(activity, title, session.getType(), session.getDisplayName(), session.getNpaCode())
                .showDialog(activity, "NPUserInfoDialog"));
    }

    /**
     * Creates a migration code for the signed-in user and shows it (or the error) in the backup
     * screen; the request's result goes to the listener.
     */
    public void showDataBackup(@NonNull final Activity activity, @Nullable final String title, @Nullable final NPListener listener) {
        // Unlike the other fetches, a failure still opens the backup screen, filled with the
        // server's errorText instead of a code and expiry.
        NXToyRequestPostman.getInstance().postRequest(new NXToyCreateMGTokenRequest(), result -> {
            showOnUiThread(activity, () -> {
                NPDataBackupDialog dialog;
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyCreateMGTokenResult tokenResult = (NXToyCreateMGTokenResult) result;
                    dialog = NPDataBackupDialog.newInstance(activity, title, tokenResult.result.mgToken, tokenResult.result.expirationDate);
                } else {
                    dialog = NPDataBackupDialog.newInstanceForDescription(activity, title, result.errorText);
                }
                dialog.showDialog(activity, "NPDataBackupDialog");
            });
            // The listener is called right in this callback, not after the dialog appears; it gets
            // the result even when the activity has stopped and no dialog was shown.
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }

    /**
     * Shows the restore screen, where the user enters a migration code; its result goes to the
     * listener.
     */
    public void showDataRestore(@NonNull final Activity activity, @Nullable final String title, @Nullable final NPListener listener) {
        // No request is made here; the restore dialog itself takes the code and reports its
        // outcome to the listener.
        showOnUiThread(activity, () -> {
            NPDataRestoreDialog dialog = NPDataRestoreDialog.newInstance(activity, title);
            dialog.setResultListener(listener);
            dialog.showDialog(activity, "NPDataRestoreDialog");
        });
    }
}
