/*
 * Manages a signed-in user's consent-linked policies: funds settlement, phone number collection,
 * email collection, ad and night push, and ad text messages. Most flows fetch the server's policy
 * list or one policy's state, compare the terms linked to a policy with the user's own terms, and
 * then put or delete that policy. Phone number flows chain several steps: a notice dialog, a
 * runtime permission request, reading the number from the device, then a put or delete request.
 * The class holds no state of its own; it reads and writes the session, the locale and a per-user
 * phone number flag in common preferences. Every result is returned asynchronously through
 * NPListener callbacks.
 */
package kr.co.callalin.npaccount.policy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.google.util.NXPGooglePlayGamesUtil;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyListRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidatePolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetAdMessagePolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetSmsEnabledResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.listener.NXPGetAdMessagePolicyListener;
import kr.co.callalin.npaccount.policy.impl.NXPEmailPolicyImplV2;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV2;
import kr.co.callalin.npaccount.policy.impl.NXPPhoneNumberPolicyImplV2;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushErrorCode;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.NXPPushPolicy;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.etc.NPFundsSettlementDialog;
import kr.co.callalin.toy.android.ui.etc.NPFundsSettlementItemConfirmDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * A lazily created singleton with no instance fields. Each call builds its own policy objects and
 * requests, so two calls never share data through this class.
 */
public class NXPPolicyManager {

    /**
     * Consent states. getPolicyStatus returns them, and they are compared with
     * NXPPolicy.getStatus() on policies the server sends.
     */
    public static final int POLICY_NONE = 0;
    public static final int POLICY_AGREE = 1;
    public static final int POLICY_DISAGREE = 2;

    /**
     * Type codes compared with NXPPolicy.getType(). The policy-list loops below check only the
     * phone number, email and both push codes; the funds settlement code is not checked there.
     */
    public final static int CODE_POLICY_TYPE_PHONE_NUMBER = 1;
    public final static int CODE_POLICY_TYPE_EMAIL = 2;
    public final static int CODE_POLICY_TYPE_FUNDS_SETTLEMTNT = 3;
    public final static int CODE_POLICY_TYPE_AD_PUSH = 4;
    public final static int CODE_POLICY_TYPE_NIGHT_PUSH = 5;

    /**
     * volatile makes a fully built instance visible to other threads, which the double-checked
     * locking in getInstance relies on.
     */
    private static volatile NXPPolicyManager instance;

    private NXPPolicyManager() {}

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static NXPPolicyManager getInstance() {
        if (instance == null) {
            synchronized (NXPPolicyManager.class) {
                if (instance == null) {
                    instance = new NXPPolicyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new V2 object on every call, so no funds settlement policy object outlives one
     * request.
     */
    private NXPFundsSettlementPolicy createFundsSettlementPolicy() {
        return new NXPFundsSettlementPolicyImplV2();
    }

    /**
     * Returns a new V2 object on every call. The put, get and delete wrappers below each use their
     * own instance.
     */
    private NXPPhoneNumberPolicy createPhoneNumberPolicy() {
        return new NXPPhoneNumberPolicyImplV2();
    }

    /**
     * Forwards birthDate unchanged and passes the policy's result through as it is. The inner
     * listener exists only so that a null caller listener is tolerated.
     */
    public void putFundsSettlementPolicy(Context context, final String birthDate, final NPListener listener) {
        NXPFundsSettlementPolicy policy = createFundsSettlementPolicy();

        policy.putPolicy(context, birthDate, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (listener != null)
                    listener.onResult(result);
            }
        });
    }

    /**
     * Before any request is sent, a user who is not logged in gets TOYSERVER_AUTH_NOT_VALID with a
     * localized message. Otherwise the funds policy is fetched, and its status decides which
     * dialog, if any, is shown. Each result the caller gets carries itemName, itemPrice and
     * productId.
     */
    public void showFundsSettlement(final Activity activity, final String itemName, final String itemPrice, final String productId, final NPListener listener) {
        if (NXToyLoginType.convertIntLoginTypeToEnumLoginType(NXToySessionManager.getInstance().getSession().getType()) == NXToyLoginType.LoginTypeNotLogined) {
            if (listener != null) {
                // The message is built only when a listener exists; with no listener the method
                // just returns.
                String toastMsg = NXToyLocaleManager.getInstance().getString(R.string.npres_get_userinfo_fail);
                listener.onResult(makeFundsSettlementPolicyResult(new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), toastMsg, ""), itemName, itemPrice, productId));
            }

            return;
        }

        // Shared by both dialogs, so a result from a dialog is wrapped with the item fields
        // exactly like a direct result.
        final NPListener policyResultListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (listener != null)
                    listener.onResult(makeFundsSettlementPolicyResult(result, itemName, itemPrice, productId));
            }
        };

        // Handles the getPolicy response. It does nothing on the UI until the response arrives,
        // and it forwards any failure unchanged apart from the item fields.
        NPListener fundsListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // If the response is already a funds settlement result it is reused and filled in
                // place; otherwise its error fields are copied into a new one.
                NXToyFundsSettlementPolicyResult policyResult = makeFundsSettlementPolicyResult(result, itemName, itemPrice, productId);

                if (policyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("Method Name : showFundsSettlement : error result : " + policyResult);

                    if (listener != null) {
                        listener.onResult(policyResult);
                    }
                    return;
                }

                // A successful response can still have no policy. In that case the caller gets the
                // success result and no dialog is shown.
                NXPPolicy policy = policyResult.result.policy;

                if (policy == null) {
                    if (listener != null) {
                        listener.onResult(policyResult);
                    }

                    return;
                }

                // DISAGREE shows the terms agreement dialog and AGREE shows the item confirmation
                // dialog. NONE, or any other status, goes straight back to the caller with no UI.
                if (policy.getStatus() == POLICY_DISAGREE) {
                    NPFundsSettlementDialog dialog = NPFundsSettlementDialog.newInsatnce(activity, itemName, itemPrice);
                    dialog.setResultListener(policyResultListener);
                    // The dialog gets the policy's own linked terms from the server response.
                    dialog.setPolicyTerms(policy.getTermsList());
                    dialog.showDialog(activity, "NPFundsSettlementDialog");
                } else if (policy.getStatus() == POLICY_AGREE) {
                    // The settlement request confirmation screen.
                    NPFundsSettlementItemConfirmDialog dialog = NPFundsSettlementItemConfirmDialog.newInstance(activity, itemName, itemPrice);

                    // Closing and confirming both forward their result the same way. The caller
                    // tells them apart only by the result each dialog builds.
                    dialog.setResultListener(new NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener() {
                        @Override
                        public void onClose(NXToyResult result) {
                            if (policyResultListener != null)
                                policyResultListener.onResult(result);
                        }

                        @Override
                        public void onConfirm(NXToyResult result) {
                            if (policyResultListener != null)
                                policyResultListener.onResult(result);
                        }
                    });
                    dialog.setPolicyTerms(policy.getTermsList());
                    dialog.showDialog(activity, "NPFundsSettlementItemConfirmDialog");
                } else {
                    if (listener != null) {
                        listener.onResult(policyResult);
                    }
                }
            }
        };

        // The request starts only after both listeners exist, because every dialog is opened from
        // the response callback.
        NXPFundsSettlementPolicy policy = createFundsSettlementPolicy();
        policy.getPolicy(activity, fundsListener);
    }

    /**
     * A thin delegation. The number and the listener go to a new phone number policy object
     * without any checks here.
     */
    public void putPhoneNumberPolicy(String phoneNumber, final NPListener listener) {
        NXPPhoneNumberPolicy policy = createPhoneNumberPolicy();

        policy.putPolicy(phoneNumber, listener);
    }

    /**
     * Delegates the lookup for the given number. getSmsEnabled uses it to read the subscription
     * flag.
     */
    public void getPhoneNumberPolicy(Activity activity, String phoneNumber, final NPListener listener) {
        NXPPhoneNumberPolicy policy = createPhoneNumberPolicy();

        policy.getPolicy(activity, phoneNumber, listener);
    }

    /**
     * Delegates deletion. Callers in this class pass either the device number or, after a
     * permission denial, an empty string.
     */
    public void deletePhoneNumberPolicy(String phoneNumber, final NPListener listener) {
        NXPPhoneNumberPolicy policy = createPhoneNumberPolicy();

        policy.deletePolicy(phoneNumber, listener);
    }

    /**
     * Every path ends with one listener call. FAILED_GET_PHONE_NUMBER comes on the excluded
     * platform, when the needed permission is not declared in the manifest, when no number can be
     * read, or when there is no flag and no number. PERMISSION_DENIED comes after the policy is
     * deleted on denial. Otherwise the caller gets the put result for the number that was read.
     */
    private void collectionPhoneNumberIfAvailable(final Activity activity, final NPListener listener) {
        if (!NXPGooglePlayGamesUtil.isHpePlatform(activity)) {
            int currentAPIVersion = Build.VERSION.SDK_INT;
            // API 29 (Q) and below use READ_PHONE_STATE; later versions use READ_PHONE_NUMBERS.
            // The same split is repeated wherever this class checks the permission.
            if (currentAPIVersion <= android.os.Build.VERSION_CODES.Q) {
                // When the app's manifest does not declare the permission, a runtime request could
                // not be granted, so the method fails before showing any dialog.
                if (!NXRuntimePermissionManager.getInstance().isPermissionFromManifest(activity, Manifest.permission.READ_PHONE_STATE)) {
                    if (listener != null) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
                    }

                    return;
                }
            } else {
                if (!NXRuntimePermissionManager.getInstance().isPermissionFromManifest(activity, Manifest.permission.READ_PHONE_NUMBERS)) {
                    if (listener != null) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
                    }

                    return;
                }
            }


            /**
             * Step 1. Get user guid and set Get Phone number listener.
             */
            final String guid = NXToySessionManager.getInstance().getSession().getUserId();
            // Runs after getPhoneNumberAfterGrantPermission has finished. It turns that outcome
            // into a flag update plus a put or delete of the policy.
            final NPListener getPhoneNumberListener = new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    ToyLog.d("collectPhoneNumber Result : " + result.toString());


                    /**
                     * Step 2. Check permission
                     */
                    if (result.errorCode == NXToyErrorCode.PERMISSION_DENIED.getCode()) {
                        /**
                         * Permission denied
                         * Step2-A-1. Set false at phoneNumber flag
                         */
                        ToyLog.d("Read phone state permission denied. errorText : " + result.errorText);
                        // Stores false for this user id. The flag is read back through
                        // hasPhoneNumberFlag the next time this method runs.
                        NXToyCommonPreferenceController.getInstance().setPhoneNumberFlag(guid, false);

                        /**
                         * Step2-A-2. Delete phone number policy.
                         */
                        deletePhoneNumberPolicy("", new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {
                                /**
                                 * Step2-A-3. Delete phone number policy callback with permission denied.
                                 */
                                if (listener != null)
                                    listener.onResult(new NXToyResult(NXToyErrorCode.PERMISSION_DENIED.getCode(), "", ""));
                            }
                        });
                        return;
                    }

                    /**
                     * Step 3. Get phone number from the result.
                     */
                    String phoneNumber = ((NXToyPhoneNumberResult) result).result.phoneNumber;

                    // A device can grant the permission and still report no number. That case
                    // clears the flag and fails without touching the server policy.
                    if (NXStringUtil.isNull(phoneNumber)) {
                        /**
                         * Step 4. Phone number is empty.
                         * On some devices the permission is granted but the phone number is always empty.
                         */
                        ToyLog.d("Not found phone number. errorText : " + result.errorText);
                        NXToyCommonPreferenceController.getInstance().setPhoneNumberFlag(guid, false);

                        if (listener != null)
                            listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
                    } else {
                        /**
                         * Success to get phone number.
                         *
                         */
                        NXPPolicyManager.this.putPhoneNumberPolicy(phoneNumber, listener);
                    }
                }
            };

            /**
             * Step 5. Get permission status.
             */
            boolean isGrantedPermission;

            // This only checks the current grant and does not prompt. The prompt comes later,
            // after the notice dialog.
            if (currentAPIVersion <= Build.VERSION_CODES.Q) {
                isGrantedPermission = NXRuntimePermissionManager.getInstance().checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);
            } else {
                isGrantedPermission = NXRuntimePermissionManager.getInstance().checkGrantedPermission(activity, Manifest.permission.READ_PHONE_NUMBERS);
            }

            // Keyed by the session's user id, so each account on the device keeps its own flag.
            boolean isExistPhoneFlag = NXToyCommonPreferenceController.getInstance().hasPhoneNumberFlag(guid);

            // Stays empty without the permission, so the decision below then rests on the flag
            // alone.
            String phoneNumber = "";
            if (isGrantedPermission) {
                phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
            }

            /**
             * Step 6. Determine the policy of phone number.
             * 1. If the phone number flag exists or a phone number is available, collect the phone number.
             */
            if (isExistPhoneFlag || !NXStringUtil.isNull(phoneNumber)) {
                // The notice listener fires on both confirm and cancel, so dismissing the notice
                // still leads on to the permission request.
                showPermissionNoticeDialog(activity, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        getPhoneNumberAfterGrantPermission(activity, getPhoneNumberListener);
                    }
                });
            } else {
                if (listener != null) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
                }
            }
        } else {
            // On that platform no permission prompt is attempted, and the caller is told the
            // number could not be collected.
            ToyLog.dd("Not supported permission with GPG platform.(CollectionPhoneNumber)");

            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
            }
        }
    }

    /**
     * Builds and shows the notice on the UI thread, so callers may run it from network callbacks.
     * Both the confirm button and cancelling report code 0, so callers cannot tell the two apart.
     */
    public void showPermissionNoticeDialog(@NonNull final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity);

                String topMessage = localeManager.getString(R.string.npres_phone_number_collection_policy_msg_top);
                String message = localeManager.getString(R.string.npres_phone_number_collection_policy_msg);
                String bottomMessage = localeManager.getString(R.string.npres_phone_number_collection_policy_msg_bottom);


                LayoutInflater inflater = activity.getLayoutInflater();
                // The layout must contain the three message views and the confirm button looked up
                // below, or the setText calls fail.
                View dialogView = inflater.inflate(R.layout.nxp_permission_confirm_alert_view, null);
                Button confirmButton = (Button) dialogView.findViewById(R.id.permissionConfirmButton);

                TextView topTextView = (TextView) dialogView.findViewById(R.id.permissionConfirmMessageTop);
                TextView messageTextView = (TextView) dialogView.findViewById(R.id.permissionConfirmMessage);
                TextView bottomTextView = (TextView) dialogView.findViewById(R.id.permissionConfirmMessageBottom);

                topTextView.setText(topMessage);
                messageTextView.setText(message);
                // Only the middle message is bolded, on top of whatever typeface it already has.
                messageTextView.setTypeface(messageTextView.getTypeface(), Typeface.BOLD);
                bottomTextView.setText(bottomMessage);
                confirmButton.setText(localeManager.getString(R.string.confirm));

                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                // The dialog built by create() is not kept; show() below builds and shows the one
                // that is used.
                alert.setView(dialogView).create();

                final AlertDialog alertDialog = alert.show();
                // Touches outside the dialog do not close it, but the back key can still cancel
                // it. That triggers the cancel listener below.
                alertDialog.setCanceledOnTouchOutside(false);

                // The listener is called before dismiss(). Since dismiss() is not a cancel, the
                // cancel listener does not fire again and the caller is notified once.
                confirmButton.setOnClickListener(new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        if (listener != null)
                            listener.onResult(new NXToyResult(0, "", ""));

                        alertDialog.dismiss();
                    }
                });

                // Covers the back-key path, so the caller is notified even when the button is
                // never pressed.
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null)
                            listener.onResult(new NXToyResult(0, "", ""));
                    }
                });
            }
        });
    }

    /**
     * Step 1.
     * Collect phone number sequence
     * 1-1. get permission
     * 1-2. get phone number from device.
     */
    public void getPhoneNumberAfterGrantPermission(final Activity activity, final NPListener listener) {
        // Only one permission is requested, chosen by API level the same way as the checks
        // elsewhere.
        String[] neededPermissions;

        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion <= android.os.Build.VERSION_CODES.Q) {
            neededPermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        } else {
            neededPermissions = new String[]{Manifest.permission.READ_PHONE_NUMBERS};
        }


        final NXRuntimePermissionManager permissionManager = NXRuntimePermissionManager.getInstance();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        /**
         * Step 1-1. Get device's permission
         */
        permissionManager.requestPermissionsWithoutExplanation(activity, neededPermissions, 10001, new NXRuntimePermissionListener() {

            @Override
            public void onResult(int requestCode, String[] permissions, int[] grantResults) {

                // An empty grantResults array counts as a denial, as does a first entry of
                // PERMISSION_DENIED. Only a non-empty array whose first entry is not denied goes
                // on to read the number.
                if (!(grantResults.length >= 1 && grantResults[0] != PackageManager.PERMISSION_DENIED)) {
                    /**
                     * Permission is denied. Show the permission alert.
                     */

                    boolean isPermissionRationale = permissionManager.shouldShowRequestPermissionRationale(activity, permissions);
                    String message = localeManager.getString(R.string.npres_runtime_permission_message_after_deny);
                    if (!isPermissionRationale) {
                        message = localeManager.getString(R.string.npres_runtime_permission_message_after_final_deny);
                    }

                    // The caller is only notified when the alert is tapped. If it is never tapped,
                    // the listener is never called.
                    NXRuntimePermissionManager.getInstance().showPermissionAlert(activity, message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The settings page is opened, but PERMISSION_DENIED is still reported
                            // straight away. A grant made later in settings is not picked up by
                            // this call.
                            if (!isPermissionRationale) {
                                final String action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
                                final Intent intent = new Intent(action).setData(Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivity(intent);
                            }

                            /**
                             * Notify that the permission was denied.
                             */
                            NXToyResult result = new NXToyResult();
                            result.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
                            result.errorText = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
                            result.errorDetail = localeManager.getString(R.string.npres_runtime_permission_denied_msg);

                            ToyLog.d("failed to get permission. " + result.toString());
                            if (listener != null)
                                listener.onResult(result);
                        }
                    });
                } else {
                    /**
                     * Step 1-2. Get  phone number from Device
                     */
                    String phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
                    {
                        // The success result is built first, but it is sent only when a number was
                        // read. An empty number sends a separate FAILED_GET_PHONE_NUMBER result of
                        // the same type.
                        NXToyPhoneNumberResult result = new NXToyPhoneNumberResult(0, "success", "");
                        result.result.phoneNumber = phoneNumber;

                        if (NXStringUtil.isNull(phoneNumber)) {
                            if (listener != null)
                                listener.onResult(new NXToyPhoneNumberResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "Not found phone number", ""));

                            return;
                        } else {
                            if (listener != null)
                                listener.onResult(result);
                        }
                    }
                }
            }
        });

    }

    /*
    * Email collection policy V2
    * */
    public void getEmailPolicy(Activity activity, final NPListener listener) {
        ToyLog.d("EmailPolicy V2(Get)");
        if (activity == null)
            return;

        NXPEmailPolicyImplV2 policy = new NXPEmailPolicyImplV2();
        policy.getPolicy(activity.getApplicationContext(), listener);
    }

    /**
     * Each put uses a new V2 object. The caller's listener may be null;
     * processSetupPolicyWithEmailCollection passes one that only logs.
     */
    public void putEmailPolicy(String emailId, final NPListener listener) {
        ToyLog.d("EmailPolicy V2(Put)");

        NXPEmailPolicyImplV2 policy = new NXPEmailPolicyImplV2();
        policy.putPolicy(emailId, listener);
    }

    /**
     * processSetupPolicyWithEmailCollection calls this with a null listener, so nothing observes
     * the outcome of that deletion.
     */
    public void deleteEmailPolicy(String emailId, final NPListener listener) {
        ToyLog.d("EmailPolicy V2(Delete)");

        NXPEmailPolicyImplV2 policy = new NXPEmailPolicyImplV2();
        policy.deletePolicy(emailId, listener);
    }

    /**
     * Gets the policies of one type (signin, terms, signup or purchase) for the device's carrier.
     * MCC and MNC are read as in getPolicyListV2.
     */
    public void getPolicyListV1(@NonNull Context applicationContext, String type, @NonNull final NPListener listener) {
        // MCC and MNC come from the device's telephony data as strings and are sent as integers.
        String mMnc = NXTelephonyUtil.getMnc(applicationContext);
        String mMcc = NXTelephonyUtil.getMcc(applicationContext);

        // Example: MCC "450" and MNC "05" become 450 and 5. A null value becomes 0 on its own. A
        // non-numeric value throws, which resets both to 0 even if the other one parsed.
        int mccNum = 0;
        int mncNum = 0;
        try {
            mccNum = mMcc == null ? 0 : Integer.parseInt(mMcc);
            mncNum = mMnc == null ? 0 : Integer.parseInt(mMnc);
        } catch (Exception e) {
            mccNum = 0;
            mncNum = 0;
        }

        NXToyGetPolicyRequest request = new NXToyGetPolicyRequest(mccNum, mncNum, type);
        // listener::onResult dereferences listener when the reference is created, so the listener
        // must be non-null, as annotated.
        NXToyRequestPostman.getInstance().postRequest(request, listener::onResult);
    }

    /**
     * Asks the server to check (and, with method "put" or "delete" in data, apply) one policy
     * code with its data. The listener gets the server's result.
     */
    public void validatePolicy(int policy, Map<String, Object> data, final NPListener listener) {
        // Unlike the policy list calls, this one tolerates a null listener by dropping the result.
        NXToyValidatePolicyRequest request = new NXToyValidatePolicyRequest(policy, data);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }

    /**
     * Stores the personal information consignment state (the phone number collection policy,
     * 2505) once terms were agreed. The request goes with the session's credential.
     */
    public void setPersonalInformationConsignmentState(Activity activity, String npToken, int state, final NPListener listener) {
        // Sends an empty phone value with method "put" and carries state unchanged as
        // isTermsAgree, under policy code 2505.
        Map<String, Object> data = new HashMap<>();
        data.put("phone", "");
        data.put("method", "put");
        data.put("isTermsAgree", state);
        validatePolicy(2505, data, listener);
    }

    /**
     *
     * @param applicationContext (e.g., activity.getApplicationContext())
     */
    public void getPolicyListV2(@NonNull Context applicationContext, @NonNull final NPListener listener) {
        // Example: a device with no MCC gets 0 for it; MNC "ab" makes parsing throw, so both
        // values become 0.
        String mMnc = NXTelephonyUtil.getMnc(applicationContext);
        String mMcc = NXTelephonyUtil.getMcc(applicationContext);

        int mccNum = 0;
        int mncNum = 0;

        try {
            mccNum = mMcc == null ? 0 : Integer.parseInt(mMcc);
            mncNum = mMnc == null ? 0 : Integer.parseInt(mMnc);
        } catch (Exception e) {
            // Both fall back to 0 when either value is not numeric.
            mccNum = 0;
            mncNum = 0;
        }

        // The request carries only MCC and MNC. Login state is not checked here, and callers do
        // that check themselves where needed.
        NXToyGetPolicyListRequest request = new NXToyGetPolicyListRequest(mccNum, mncNum);

        NXToyRequestPostman.getInstance(
        ).postRequest(
                request,
                listener::onResult);
    }

    /**
     * Keeps the policy's term order and, for each linked term id found in the sign-up list, adds a
     * term built from the sign-up entry. The result therefore carries the user's isAgree values,
     * not the policy's. Linked terms missing from the sign-up list are logged and skipped, so the
     * result can be shorter than the policy's list.
     */
    public List<NXToyTerm> getPolicyTermsListFromLoginTermsList(List<NXToyTerm> signUpTermsList, final NXPPolicy policy) {
        List<NXToyTerm> policyTermsList = new ArrayList<NXToyTerm>();

        HashMap<Integer, NXToyTerm> signUpTermsMap = NXPTermsManager.getInstance().termsListToTermsMap(signUpTermsList);
        List<NXToyTerm> termsListLinkedToPolicy = policy.getTermsList();

        for (NXToyTerm policyTerms : termsListLinkedToPolicy) {
            NXToyTerm signUpTerms = signUpTermsMap.get(policyTerms.termID);
            if (signUpTerms == null) {
                ToyLog.d("Not exist in signUpTerm.  policyTermsId:" + policyTerms.termID);
                continue;
            }

            policyTermsList.add(new NXToyTerm(signUpTerms));
        }

        return policyTermsList;
    }

    /**
     * True as soon as one term linked to the policy was among the displayed terms. Example: policy
     * terms {10, 11} and displayed {11, 12} give true; an empty list on either side gives false.
     */
    private boolean isAddedTermsOfPolicy(List<NXToyTerm> displayedTermsList, List<NXToyTerm> policyTermsList) {
        if (policyTermsList.isEmpty()) {
            ToyLog.d("policyTermsList is empty");
            return false;
        }

        if (displayedTermsList.isEmpty()) {
            ToyLog.d("Policy DisplayTermsList is empty.");
            return false;
        }

        HashMap<Integer, NXToyTerm> signUptermsMap = NXPTermsManager.getInstance().termsListToTermsMap(displayedTermsList);
        for (NXToyTerm policyTerms : policyTermsList) {
            if (signUptermsMap.containsKey(policyTerms.termID)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares the number of agreed matches with the full linked list size. A linked term that is
     * missing from the sign-up list can never count. Example: linked {10, 11} with only 10 present
     * and agreed gives 1 against 2, so false. An empty linked list gives 0 against 0, so true.
     */
    private boolean isAlreadyAgreeAllTermsLinkedToPolicy(List<NXToyTerm> signUpTermsList, final NXPPolicy policy) {
        int alreadyAgreeTermsCountLinkedToPolicy = getAgreeTermsCountLinkedToPolicy(signUpTermsList, policy);

        List<NXToyTerm> termsListLinkedToPolicy = policy.getTermsList();

        ToyLog.d("alreadyAgreeTermsCountLinkedToPolicy:" + alreadyAgreeTermsCountLinkedToPolicy + ", termsListLinkedToPolicy.size:" + termsListLinkedToPolicy.size());
        if (alreadyAgreeTermsCountLinkedToPolicy == termsListLinkedToPolicy.size()) {
            return true;
        }
        return false;
    }

    /**
     * Counts only sign-up entries whose isAgree is exactly 1, after the lookup above has dropped
     * linked terms the user does not have.
     */
    public int getAgreeTermsCountLinkedToPolicy(List<NXToyTerm> signUpTermsList, final NXPPolicy policy) {
        List<NXToyTerm> policyTermsList;
        policyTermsList = getPolicyTermsListFromLoginTermsList(signUpTermsList, policy);

        int matchCount = 0;
        for (NXToyTerm policyTerms : policyTermsList) {
            if (policyTerms.isAgree == 1) {
                matchCount++;
                ToyLog.d("Get agree terms. AgreeTermsId :" + policyTerms.termID + ", matchCount:" + matchCount);
            }
        }

        return matchCount;
    }

    /**
     * Every linked term id must be a key in the map. An empty map or an empty linked list returns
     * false, so the caller handles an empty linked list before calling this.
     */
    private boolean isAllIncludedTermsFromPolicy(HashMap<Integer, NXToyTerm> signUptermsMap, List<NXToyTerm> policyTermsList) {
        if (signUptermsMap.isEmpty())
            return false;

        if (policyTermsList.isEmpty())
            return false;

        for (NXToyTerm policyTerms : policyTermsList) {
            if (!signUptermsMap.containsKey(policyTerms.termID)) {
                return false;
            }
        }
        return true;
    }

    /**
     * method getPolicyStatus
     *
     * @param signUpTermsList logined user terms
     *                        retval:
     *                        - 0 POLICY_NONE : Not all terms linked to the policy are in the sign-up terms.
     *                        - 1 POLICY_AGREE : Agree All.
     *                        - 2 POLICY_DISAGREE : At least 1 disagree
     */
    public int getPolicyStatus(List<NXToyTerm> signUpTermsList, @NonNull final NXPPolicy policy) {

        // A policy with no linked terms counts as agreed before the user's terms are looked at,
        // even when the sign-up list is empty.
        List<NXToyTerm> termsListLinkedToPolicy = policy.getTermsList();
        if (termsListLinkedToPolicy.isEmpty()) {
            return POLICY_AGREE;
        }

        // Built from the user's terms and keyed by term id, for the presence check and the isAgree
        // lookups below.
        HashMap<Integer, NXToyTerm> signUptermsMap = NXPTermsManager.getInstance().termsListToTermsMap(signUpTermsList);

        if (!isAllIncludedTermsFromPolicy(signUptermsMap, termsListLinkedToPolicy)) {
            return POLICY_NONE;
        }

        // The presence check above guarantees get() finds each id here. Example: linked {10, 11}
        // with the user's 10 agreed and 11 at 0 gives DISAGREE; with 11 absent the result is
        // already NONE.
        for (NXToyTerm policyTerms : termsListLinkedToPolicy) {
            if (signUptermsMap.get(policyTerms.termID).isAgree != 1) {
                return POLICY_DISAGREE;
            }
        }

        return POLICY_AGREE;
    }

    /**
     * Fills the item fields on the result. A null or empty name, price or product id becomes "".
     * The request tag is always set to GetPolicyList, including for results that come from the
     * dialogs.
     */
    private NXToyFundsSettlementPolicyResult makeFundsSettlementPolicyResult(NXToyResult result, String itemName, String itemPrice, String productId) {
        NXToyFundsSettlementPolicyResult fundsSettlementPolicyResult;

        // Reusing the instance keeps the policy object received from the server; other result
        // types keep only their error fields.
        if (result instanceof NXToyFundsSettlementPolicyResult) {
            fundsSettlementPolicyResult = (NXToyFundsSettlementPolicyResult) result;
        } else {
            fundsSettlementPolicyResult = new NXToyFundsSettlementPolicyResult();
            fundsSettlementPolicyResult.errorCode = result.errorCode;
            fundsSettlementPolicyResult.errorText = result.errorText;
            fundsSettlementPolicyResult.errorDetail = result.errorDetail;
        }

        fundsSettlementPolicyResult.requestTag = NXToyRequestTag.GetPolicyList.getValue();
        fundsSettlementPolicyResult.result.itemName = NXStringUtil.isNull(itemName) ? "" : itemName;
        fundsSettlementPolicyResult.result.itemPrice = NXStringUtil.isNull(itemPrice) ? "" : itemPrice;
        fundsSettlementPolicyResult.result.productId = NXStringUtil.isNull(productId) ? "" : productId;

        return fundsSettlementPolicyResult;
    }

    /**
     * Shows the push settings dialog.
     */
    public void showPolicySettings(Activity activity, NPListener listener) {
        // Passes a null second argument and hands the listener straight to the push settings
        // dialog.
        NXPPush.showPushSettingDialog(activity, null, listener);
    }

    /**
     *
     * @param applicationContext (e.g., activity.getApplicationContext())
     */
    public void getPushPolicy(Context applicationContext, final NPListener listener) {
        // The session's raw type is compared with the enum's value, with no conversion step as in
        // showFundsSettlement.
        NXToySession session = NXToySessionManager.getInstance().getSession();
        if (session.getType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            if (listener != null)
                listener.onResult(new NXToyGetPushPolicyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user"));
            return;
        }

        NXPPush.getPolicy(applicationContext, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // A user with no push registration is reported as a success with ad and night push
                // both off, not as an error. The cast assumes the push layer returns a push policy
                // result for that code.
                if (result.errorCode == NXPPushErrorCode.NotRegisteredNpsn.getValue()) {
                    NXToyGetPushPolicyResult getPushPolicyResult = (NXToyGetPushPolicyResult) result;
                    getPushPolicyResult.errorCode = 0;
                    getPushPolicyResult.errorText = "";
                    getPushPolicyResult.errorDetail = "";

                    NXPPushPolicies pushPolicies = new NXPPushPolicies();
                    pushPolicies.setEnableAdPolicy(false);
                    pushPolicies.setEnableNightPolicy(false);
                    getPushPolicyResult.result.policies = pushPolicies;

                    if (listener != null)
                        listener.onResult(getPushPolicyResult);
                } else {
                    if (listener != null)
                        listener.onResult(result);
                }
            }
        });
    }

    /**
     * Turns the ad push of the signed-in user on (1) or off (any other value).
     */
    public void setPushPolicy(Context applicationContext, int adPushAgree, final NPListener listener) {
        // Example: 1 enables ad push; 0, 2 or any other value disables it. The night flag is not
        // set here and keeps whatever NXPPushPolicies starts with.
        NXPPushPolicies pushPolicies = new NXPPushPolicies();
        pushPolicies.setEnableAdPolicy(adPushAgree == 1);
        setPushPolicy(applicationContext, pushPolicies, listener);
    }

    /**
     *
     * @param applicationContext (e.g., activity.getApplicationContext())
     */
    public void setPushPolicy(Context applicationContext, final NXPPushPolicies pushPolicies, final NPListener listener) {
        // A null argument never reaches the push layer. It gets ParameterInvalid, tagged
        // SetPushPolicy.
        if (pushPolicies == null) {
            NXPPushErrorCode pushErrorCode = NXPPushErrorCode.ParameterInvalid;
            NXToyResult result = new NXToyResult(pushErrorCode.getValue(), pushErrorCode.getMessage(), pushErrorCode.getMessage(), NXToyRequestTag.SetPushPolicy.getValue());
            if (listener != null)
                listener.onResult(result);

            return;
        }

        NXPPush.setPolicy(applicationContext, pushPolicies, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

                    // Only a successful update with at least one game policy sends the
                    // TOY_AppPushChange log. The caller's listener runs after it either way.
                    if (0 < pushPolicies.getGamePolicyList().size()) {
                        List<Object> tempArray = new ArrayList<>();
                        for (NXPPushPolicy p : pushPolicies.getGamePolicyList()) {
                            Map<Object, Object> m = new HashMap<>();

                            String policyKey = p.getKey();
                            // Sent as the string "true" or "false", not as a JSON boolean.
                            String enabled = Boolean.toString(p.isEnabled());

                            String policyName = p.getName();

                            m.put("apppushpolicykey", policyKey);
                            m.put("apppushflag", enabled);
                            m.put("apppushpolicyname", policyName);

                            tempArray.add(m);
                        }

                        Map<Object, Object> policyMap = new HashMap<>();
                        // Each log entry carries the configured service id next to the list of
                        // changed game policies.
                        policyMap.put("toyserviceid", NXPApplicationConfigManager.getInstance().getServiceId());
                        policyMap.put("apppushpolicyarray", tempArray);

                        NXLog.getInstance().sendNXLog("TOY_AppPushChange", NXJsonUtil.toJsonString(policyMap));
                    }
                }


                if (listener != null)
                    listener.onResult(result);
            }
        });
    }

    private void processSetupPolicyWithEmailCollection(List<NXToyTerm> signUpTermsList, List<NXToyTerm> displayedTermsList, final NXPPolicy emailPolicy) {
        // Works only on the session's email. With no session or no email, nothing is sent and
        // nothing is reported; this method has no listener.
        ToyLog.d("Setup policy() statusCode:{0:None, 1:Agree, 2:Disagree}. emailPolicyStatus:" + emailPolicy.getStatus() + ", signUpTermsList.size:" + signUpTermsList.size() + ", displayTermsList.size:" + displayedTermsList.size());
        NXToySession session = NXToySessionManager.getInstance().getSession();
        if (session == null) {
            ToyLog.d("Email collection status : session is null");
            return;
        }

        /**
         * Step 1. Get user emailId
         */

        String emailId = session.getEmailId();
        if (NXStringUtil.isNull(emailId)) {
            ToyLog.d("Email collection status : email is null or empty emailId :[" + NXStringUtil.getMaskedEmail(emailId) + "]");
            return;
        }
        /**
         * Step 2. No policy status yet and no linked terms left to agree: register the email.
         */
        List<NXToyTerm> termsListLinkedEmailPolicy = emailPolicy.getTermsList();
        // Example: the server status is NONE and both linked terms are already agreed in the
        // sign-up list, so the email is put without checking which terms were displayed.
        if (emailPolicy.getStatus() == POLICY_NONE && (termsListLinkedEmailPolicy.isEmpty() || isAlreadyAgreeAllTermsLinkedToPolicy(signUpTermsList, emailPolicy))) {
            this.putEmailPolicy(emailId, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    ToyLog.d("Email policy result :  " + String.valueOf(result));
                }
            });

            return;
        }

        /**
         * Step 3.
         */
        if (!isAddedTermsOfPolicy(displayedTermsList, termsListLinkedEmailPolicy)) {
            ToyLog.d("Not exist added terms list in email policy");
            return;
        }

        /**
         * Step 4.
         */
        if (getPolicyStatus(signUpTermsList, emailPolicy) != POLICY_AGREE) {
            /**
             * 4-1.
             * 모든 terms 이 agree 하지 않는다면 이메일 정보를 삭제처리 한다.
             */

            ToyLog.d("Email collection status : delete emailID : " + NXStringUtil.getMaskedEmail(emailId));
            this.deleteEmailPolicy(emailId, null);

        } else {
            /**
             * 4-2.
             * 모든 terms 이 agree 하다면 이메일 정보가 있는 상태로 판단 해당 이메일로 정책 생성한다.
             */
            this.putEmailPolicy(emailId, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    ToyLog.d("Email policy result :  " + String.valueOf(result));
                }
            });
        }
    }

    /**
     * The listener is called directly on every path, so it must be non-null; setAllEnabledPolicy
     * passes an empty one when its caller gave none.
     */
    private void processSetupPolicyWithPhoneNumberCollection(final Activity activity, List<NXToyTerm> signUpTermsList, List<NXToyTerm> displayedTermsList, final NXPPolicy phoneNumberPolicy, final NPListener listener) {
        /**
         * Step 1.
         1.1. 전화번호 수집 정책이 없지만
         1.2. 또는 정책에 엮인 agree 하지 않은 신규 약관이 없는 경우
         1.3. 전화번호 수집을 수행한다. permission popup 을 노출한다. 전화번호를 가져온 뒤 api 호출
         */
        if (phoneNumberPolicy.getStatus() == POLICY_NONE && (phoneNumberPolicy.getTermsList().isEmpty() || isAlreadyAgreeAllTermsLinkedToPolicy(signUpTermsList, phoneNumberPolicy))) {
            // Reports whatever collection returns, including FAILED_GET_PHONE_NUMBER when the user
            // never sees a prompt.
            collectionPhoneNumberIfAvailable(activity, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    ToyLog.d("Phone number policy result : " + result);

                    listener.onResult(result);
                }
            });

            return;
        }

        /**
         * Step 2.
         * Skip when none of the terms linked to the policy were displayed.
         */

        NXToyResult result = new NXToyResult(0, "", "");
        if (!isAddedTermsOfPolicy(displayedTermsList, phoneNumberPolicy.getTermsList())) {
            ToyLog.d("Not exist added terms list in phone number policy");
            listener.onResult(result);
            return;
        }

        /**
         * Step 3.
         */
        if (getPolicyStatus(signUpTermsList, phoneNumberPolicy) != POLICY_AGREE) {

            int currentAPIVersion = Build.VERSION.SDK_INT;

            boolean isGrantedPermission;
            if (currentAPIVersion <= android.os.Build.VERSION_CODES.Q) {
                isGrantedPermission = NXRuntimePermissionManager.getInstance().checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);
            } else {
                isGrantedPermission = NXRuntimePermissionManager.getInstance().checkGrantedPermission(activity, Manifest.permission.READ_PHONE_NUMBERS);
            }

            if (!isGrantedPermission) {
                ToyLog.d("Phone number collection status : not used permission");
                listener.onResult(result);
                return;
            }

            /**
             * 3-A. disagree some terms. delete phoneNumber from policy api.
             */
            deletePhoneNumberPolicy(NXTelephonyUtil.getPhoneNumber(activity), new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    ToyLog.d("deletePhoneNumber");
                    listener.onResult(result);
                }
            });
        } else {
            /**
             * 3-B. all agree the Terms.
             */
            collectionPhoneNumberIfAvailable(activity, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    ToyLog.dd("Phone number policy result : " + String.valueOf(result));
                    listener.onResult(result);
                }
            });
        }
    }

    private void processSetupPolicyWithPushReceiveAgreement(final Activity activity, final List<NXToyTerm> agreeTermsList, final List<NXToyTerm> displayedTerms, final NXPPolicy adPushPolicy, final NXPPolicy nightPushPolicy) {
        // Reads the current push settings first, so that only the flags tied to terms shown in
        // this flow are overwritten.
        NXPPush.getPolicy(activity, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                ToyLog.d("in Get push policy Listener. agreeTermsList:" + String.valueOf(agreeTermsList) + ", adPushPolicy:" + String.valueOf(adPushPolicy) + ", nightPushPolicy:" + String.valueOf(nightPushPolicy));

                // Computed from the user's terms before the branch. A missing policy yields true
                // here, and the Korea rules below adjust that.
                boolean enableAdPolicy = isEnabledPushPolicy(agreeTermsList, adPushPolicy);
                boolean enableNightPolicy = isEnabledPushPolicy(agreeTermsList, nightPushPolicy);

                NXPPushPolicies pushPolicies;
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    pushPolicies = ((NXToyGetPushPolicyResult) result).result.policies;

                    // A flag whose linked terms were not displayed keeps the server's value, even
                    // if the user's terms disagree.
                    if (adPushPolicy != null && isAddedTermsOfPolicy(displayedTerms, adPushPolicy.getTermsList())) {
                        pushPolicies.setEnableAdPolicy(enableAdPolicy);
                    }

                    if (nightPushPolicy != null && isAddedTermsOfPolicy(displayedTerms, nightPushPolicy.getTermsList())) {
                        pushPolicies.setEnableNightPolicy(enableNightPolicy);
                    }

                } else if (result.errorCode == NXPPushErrorCode.NotRegisteredNpsn.getValue()) {
                    pushPolicies = new NXPPushPolicies();

                    // In Korea a missing ad policy turns both flags off. If the ad policy exists
                    // but the night one is missing, only night is turned off. Elsewhere a missing
                    // policy leaves its flag on.
                    if (adPushPolicy == null) {
                        if (NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea) {
                            //for Korean policy
                            enableAdPolicy = false;
                            enableNightPolicy = false;
                        }
                    } else if (nightPushPolicy == null) {
                        if (NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea) {
                            enableNightPolicy = false;
                        }
                    }

                    // Night push is never enabled without ad push. Example: ad false and night
                    // true are sent as both false.
                    if (enableAdPolicy == false)
                        enableNightPolicy = false;

                    pushPolicies.setEnableAdPolicy(enableAdPolicy);
                    pushPolicies.setEnableNightPolicy(enableNightPolicy);
                } else {
                    // Any other error ends here. No update is sent and nothing is reported,
                    // because this method has no listener.
                    return;
                }

                ToyLog.d("Set push policy. pushPolicies : " + pushPolicies.toString());
                setPushPolicy(activity, pushPolicies, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        ToyLog.d("setPushPolicy result :  " + result.toString());
                    }
                });
            }
        });
    }

    /**
     * A null policy stays NONE and returns true. A present policy is folded to AGREE or DISAGREE,
     * so NONE from getPolicyStatus counts as disagreement. Example: linked {5} absent from the
     * user's terms gives NONE, then DISAGREE, then false.
     */
    private boolean isEnabledPushPolicy(List<NXToyTerm> agreeTermsList, NXPPolicy pushPolicy) {
        int pushPolicyStatus = POLICY_NONE;

        if (pushPolicy != null) {
            pushPolicyStatus = getPolicyStatus(agreeTermsList, pushPolicy);

            ToyLog.d("GetPolicyStatus from agreeTermsList and pushPolicy :" + pushPolicyStatus);

            /**
             * Step 1-2. Check status code ( The Push policy should agree All  )
             */
            if (pushPolicyStatus == POLICY_AGREE) {
                pushPolicyStatus = POLICY_AGREE;
            } else {
                pushPolicyStatus = POLICY_DISAGREE;
            }

            ToyLog.d("is Enable PushPolicy. pushPolicyStatus : " + pushPolicyStatus);
        }

        return pushPolicyStatus != POLICY_DISAGREE; // default policy(POLICY_NONE)
    }

    public void setAllEnabledPolicy(final Activity activity, final List<NXToyTerm> signUpTermsList, final List<NXToyTerm> displayedTerms, final NPListener listener) {
        // The activity is passed as the context, and the MCC and MNC are read from it.
        NXPPolicyManager.getInstance().getPolicyListV2(activity, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                ToyLog.d("setAllEnabledPolicy : "+result);

                // Cast before the error check; only the error fields are read when the request
                // fails.
                NXToyGetPolicyListResult policyListResult = (NXToyGetPolicyListResult) result;

                if (policyListResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null)
                        listener.onResult(result);
                    return;
                }

                NXPPolicy phoneNumberPolicy = null, emailPolicy = null, adPushPolicy = null, nightPushPolicy = null;
                List<NXPPolicy> policyList = policyListResult.result.policyList;
                // When the list holds two policies of one type, the later one wins. Types other
                // than phone number, email and the two push types are ignored.
                for (NXPPolicy policy : policyList) {
                    int typeCode = policy.getType();

                    if (typeCode == CODE_POLICY_TYPE_PHONE_NUMBER) {
                        // Phone number policy
                        phoneNumberPolicy = policy;
                    } else if (typeCode == CODE_POLICY_TYPE_EMAIL) {
                        // Email policy
                        emailPolicy = policy;
                    } else if (typeCode == CODE_POLICY_TYPE_AD_PUSH) {
                        // AD psuh
                        adPushPolicy = policy;
                    } else if (typeCode == CODE_POLICY_TYPE_NIGHT_PUSH) {
                        // Night push
                        nightPushPolicy = policy;
                    }
                }

                /**
                 * Step1. Check Push Policy
                 * The ad push and night push flags follow the user's agreement to the terms linked to those policies.
                 *  */
                processSetupPolicyWithPushReceiveAgreement(activity, signUpTermsList, displayedTerms, adPushPolicy, nightPushPolicy);

                /**
                 * Step2. Check Email Policy
                 * Is user agree new term ? create email policy : all info delete
                 * Is user not agree new term ? all info delete : if already email agreed, create email policy
                 */
                if (emailPolicy != null) {
                    // The email step reports nothing to the caller; its outcome is only logged.
                    processSetupPolicyWithEmailCollection(signUpTermsList, displayedTerms, emailPolicy);
                }

                /**
                 * Step3. Check Phone Policy
                 * Is user agree new term ? Request phone number, permission : all info delete ( check permission user phone number )
                 * Is user not agree new term ? all info delete : if was already phone policy agreed, request phone number
                 */
                if (phoneNumberPolicy != null) {
                    // Only the phone step reports to the caller. An empty listener stands in for a
                    // null one because that step calls its listener without checking it.
                    processSetupPolicyWithPhoneNumberCollection(activity, signUpTermsList, displayedTerms, phoneNumberPolicy, listener != null ? listener : new NPListener() {
                        @Override
                        public void onResult(NXToyResult result) {
                        }
                    });
                } else {
                    // With no phone number policy, the caller gets code 0 as soon as the other
                    // steps have been started.
                    if (listener != null) {
                        listener.onResult(new NXToyResult(0, "", ""));
                    }
                }
            }
        });
    }

    public void getSmsEnabled(final Activity activity, final NPListener listener) {
        // One result object is shared by every path and the callback. It starts as success with
        // isEnable false, so outside Korea the answer is simply disabled.
        final NXToyGetSmsEnabledResult nxToyGetSmsEnabledResult = new NXToyGetSmsEnabledResult(0, "", "");
        nxToyGetSmsEnabledResult.requestTag = NXToyRequestTag.GetSmsEnabled.getValue();
        nxToyGetSmsEnabledResult.result.isEnable = false;

        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        if (localeManager.getCountry() != NXLocale.COUNTRY.Korea) {
            if (listener != null)
                listener.onResult(nxToyGetSmsEnabledResult);

            return;
        }

        NXRuntimePermissionManager permissionManager = NXRuntimePermissionManager.getInstance();

        int currentAPIVersion = Build.VERSION.SDK_INT;

        boolean grantedPermission;
        if (currentAPIVersion <= android.os.Build.VERSION_CODES.Q) {
            // Only the current grant is checked and no prompt is shown. Without the permission the
            // caller gets PERMISSION_DENIED with the common localized message.
            grantedPermission = permissionManager.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);
        } else {
            grantedPermission = permissionManager.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_NUMBERS);
        }

        if (!grantedPermission) {
            if (listener != null) {
                nxToyGetSmsEnabledResult.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
                nxToyGetSmsEnabledResult.errorText = localeManager.getString(R.string.npres_runtime_permission_denied_common_msg);
                listener.onResult(nxToyGetSmsEnabledResult);
            }

            return;
        }

        String phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
        getPhoneNumberPolicy(activity, phoneNumber, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // Server error fields are copied over as they are. isEnable changes only on
                // success, where an isSubscription of 1 means enabled.
                nxToyGetSmsEnabledResult.errorCode = result.errorCode;
                nxToyGetSmsEnabledResult.errorText = result.errorText;
                nxToyGetSmsEnabledResult.errorDetail = result.errorDetail;

                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    nxToyGetSmsEnabledResult.result.isEnable = ((NXToyPhoneNumberPolicyResult) result).result.isSubscription == 1;
                }

                if (listener != null)
                    listener.onResult(nxToyGetSmsEnabledResult);
            }
        });
    }

    /*
     * Ad Message Policy V2
     * */
    public void getAdMessagePolicy(@NonNull Context applicationContext, @NonNull final NXPGetAdMessagePolicyListener listener) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // The listener is annotated non-null and is called on every path, starting with this login
        // check.
        if (NXToyLoginType.convertIntLoginTypeToEnumLoginType(session.getType()) == NXToyLoginType.LoginTypeNotLogined) {
            listener.onResult(new NXPGetAdMessagePolicyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user."));

            return;
        }

        /*
         * Get policy list
         * */
        getPolicyListV2(applicationContext, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(new NXPGetAdMessagePolicyResult(result.errorCode, result.errorText, result.errorDetail));
                    return;
                }

                // The cast is made only after the success check.
                List<NXPPolicy> policyList = ((NXToyGetPolicyListResult) result).result.policyList;
                // A null or empty list gives CODE_POLICY_SETTING_NOT_FOUND, which is separate from
                // the case where the list has no phone number policy.
                if (policyList == null || policyList.isEmpty()) {
                    listener.onResult(new NXPGetAdMessagePolicyResult(NXToyErrorCode.CODE_POLICY_SETTING_NOT_FOUND.getCode(), "The policy setting is not found."));
                    return;
                }

                for (NXPPolicy policy : policyList) {
                    int typeCode = policy.getType();

                    // The ad message setting is read from the first phone number policy. Its title
                    // becomes the name, and enable is true only when the status is AGREE.
                    if (typeCode == CODE_POLICY_TYPE_PHONE_NUMBER) {
                        NXPGetAdMessagePolicyResult getAdMessagePolicyResult = new NXPGetAdMessagePolicyResult();
                        getAdMessagePolicyResult.result.name = policy.getTitle();
                        getAdMessagePolicyResult.result.enable = policy.getStatus() == POLICY_AGREE ? true : false;

                        listener.onResult(getAdMessagePolicyResult);

                        return;
                    }
                }

                // Reached only when the list has entries but none of them is a phone number
                // policy.
                listener.onResult(new NXPGetAdMessagePolicyResult(NXToyErrorCode.CODE_POLICY_AD_MESSAGE_SETTING_NOT_FOUND.getCode(), "The Advertisement text message setting for the policy setting is not found."));
            }
        });
    }

    /**
     * 유효성 체크
     * 1. 광고성 문자 수신 동의 policy 가 없는 경우
     * 2. 비회원인 경우
     * 3. 이전에 광고성 문자 수신 금지를 설정 했었다면 광고성 문자 수신 동의 페이지 애니메이션 안 보여주고 기존 설정으로 처리
     * 4. 회원이고 광고성 문자 수신 동의 설정 한번도 안한 경우 해당 policy 에 묶인 약관 모두 동의하지 않았다면 동의 페이지 보여줌.
     */
    public void setAdMessagePolicy(@NonNull Activity activity, boolean enable, @NonNull final NPListener listener) {
        /*
         * 1. Is user logined ?
         * If the existing status is POLICY_AGREE and enable is true, respond without creating the policy.
         * If the existing status is POLICY_DISAGREE or POLICY_NONE and enable is false, respond without deleting the policy.
         *
         *   1-1. Show the terms agreement dialog when the linked terms are disagreed
         *   1-2. Check and request the permission
         *   1-3. Collect the phone number
         *   1-4. Create or delete the phone number policy
         * */

        /*
        * 1.
        * */
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // The listener is annotated non-null and is called on every path; a user who is not logged
        // in stops here before any request.
        if (NXToyLoginType.convertIntLoginTypeToEnumLoginType(session.getType()) == NXToyLoginType.LoginTypeNotLogined) {
            listener.onResult(new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user."));

            return;
        }

        /*
         * Get policy list
         * */
        getPolicyListV2(activity, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                /*
                * Check policy
                * */
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(new NXToyResult(result.errorCode, result.errorText, result.errorDetail));
                    return;
                }

                List<NXPPolicy> policyList = ((NXToyGetPolicyListResult) result).result.policyList;
                if (policyList == null || policyList.isEmpty()) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.CODE_POLICY_SETTING_NOT_FOUND.getCode(), "The policy setting is not found."));
                    return;
                }

                NXPPolicy phoneNumberPolicy = null;
                for (NXPPolicy policy : policyList) {
                    int typeCode = policy.getType();

                    if (typeCode == CODE_POLICY_TYPE_PHONE_NUMBER) {
                        // Phone number policy
                        phoneNumberPolicy = policy;
                        break;
                    }
                }

                if (phoneNumberPolicy == null) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.CODE_POLICY_AD_MESSAGE_SETTING_NOT_FOUND.getCode(), "The Advertisement text message setting for the policy setting is not found."));
                    return;
                }

                // Example: status AGREE with enable true, or status NONE with enable false,
                // returns an empty success and sends no request. Only AGREE with false, or
                // DISAGREE or NONE with true, continues.
                if ((phoneNumberPolicy.getStatus() == POLICY_AGREE && enable) ||
                        ((phoneNumberPolicy.getStatus() == POLICY_DISAGREE || phoneNumberPolicy.getStatus() == POLICY_NONE) && !enable)) {
                    listener.onResult(new NXToyResult());
                    return;
                }

                final NXPTermsManager termsManager = NXPTermsManager.getInstance();
                final List<NXToyTerm> agreeTermsList = termsManager.getLoginTermsList();
                // Uses the login terms held by the terms manager. NONE means the user lacks some
                // linked term, so the policy cannot apply and the user is reported as a
                // nonrecipient.
                int policyTermsAgree = getPolicyStatus(agreeTermsList, phoneNumberPolicy);
                final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
                if (policyTermsAgree == POLICY_NONE) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.CODE_POLICY_NONRECIPIENT_USER.getCode(), localeManager.getString(R.string.npres_policy_terms_not_using_msg)));
                    return;
                }

                NXRuntimePermissionManager permissionManager = NXRuntimePermissionManager.getInstance();
                int currentAPIVersion = Build.VERSION.SDK_INT;
                // Read once before any dialog, so a grant given during the terms dialog is not
                // seen; the permission request still runs through the notice path.
                final boolean grantedPermission;
                if (currentAPIVersion <= android.os.Build.VERSION_CODES.Q) {
                    grantedPermission = permissionManager.checkGrantedPermission(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
                } else {
                    grantedPermission = permissionManager.checkGrantedPermission(activity.getApplicationContext(), Manifest.permission.READ_PHONE_NUMBERS);
                }

                // Maps a failed put or delete to the localized push SMS error and a success to an
                // empty result, which is what the caller finally receives.
                final NPListener getPhoneNumberPolicyResultListener = new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            listener.onResult(new NXToyResult(result.errorCode, localeManager.getString(R.string.npres_push_sms_error)));
                            return;
                        }

                        listener.onResult(new NXToyResult());
                    }
                };


                // Built with this manager, the caller's listener, the locale manager, the policy
                // and the put/delete listener, the same arguments onAdMessagePhoneNumberResult
                // takes apart from the result.
                final NPListener phoneNumberPolicyResultListener = new PhoneNumberPolicyResultListener(NXPPolicyManager.this, listener, localeManager, phoneNumberPolicy, getPhoneNumberPolicyResultListener);

                // Runs after the notice dialog closes, whether confirmed or cancelled, and moves
                // on to the permission request.
                NPListener grantPermissionResultListener = new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        getPhoneNumberAfterGrantPermission(activity, phoneNumberPolicyResultListener);
                    }
                };

                // Replaces the policy's linked terms with the user's matching login terms, so the
                // agreement dialog shows the user's current isAgree values. Linked terms the user
                // lacks are dropped.
                phoneNumberPolicy.setTermsList(NXPPolicyManager.getInstance().getPolicyTermsListFromLoginTermsList(agreeTermsList, phoneNumberPolicy));
                // With some linked terms disagreed, the user has to agree in the dialog first. A
                // non-success result from the dialog ends the flow with the push SMS error.
                if (policyTermsAgree == POLICY_DISAGREE) {
                    // 1-1.
                    termsManager.showTermsAgreementFromPolicyDialog(activity, phoneNumberPolicy.getTermsList(), agreeTermsList, new NPListener() {
                        @Override
                        public void onResult(NXToyResult result) {
                            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                listener.onResult(new NXToyResult(result.errorCode, localeManager.getString(R.string.npres_push_sms_error)));
                                return;
                            }

                            if (!grantedPermission) {
                                showPermissionNoticeDialog(activity, grantPermissionResultListener);
                            } else {
                                getPhoneNumberAfterGrantPermission(activity, phoneNumberPolicyResultListener);
                            }
                        }
                    });
                } else {
                    // Reached when the linked terms are all agreed. With the permission already
                    // granted, the number is read directly and the permission request is skipped.
                    if (!grantedPermission) {
                        showPermissionNoticeDialog(activity, grantPermissionResultListener);
                    } else {
                        String phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
                        if (NXStringUtil.isNull(phoneNumber)) {
                            listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), localeManager.getString(R.string.npres_phone_number_not_using_msg)));
                        } else {
                            // Toggles the server state. Because of the early return above, AGREE
                            // here means the caller asked to disable, so the policy is deleted;
                            // otherwise it is put.
                            if (phoneNumberPolicy.getStatus() == POLICY_AGREE) {
                                deletePhoneNumberPolicy(NXTelephonyUtil.getPhoneNumber(activity), getPhoneNumberPolicyResultListener);
                            } else {
                                putPhoneNumberPolicy(NXTelephonyUtil.getPhoneNumber(activity), getPhoneNumberPolicyResultListener);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles the number-collection outcome for setAdMessagePolicy. On failure the caller gets the
     * localized phone-number message and the current user's phone number flag is set to false. On
     * success it deletes or puts just as the direct path does, with the number that was read.
     */
    public void onAdMessagePhoneNumberResult(NPListener listener, NXToyLocaleManager localeManager, NXPPolicy phoneNumberPolicy, NPListener getPhoneNumberPolicyResultListener, NXToyResult result) {
        if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
            listener.onResult(new NXToyResult(result.errorCode, localeManager.getString(R.string.npres_phone_number_not_using_msg)));
            NXToySession session = NXToySessionManager.getInstance().getSession();
            if (session != null) {
                // The session is null-checked here, so the flag is written only when there is a
                // session.
                NXToyCommonPreferenceController.getInstance().setPhoneNumberFlag(session.getUserId(), false);
            }

            return;
        }

        // On success the result comes from getPhoneNumberAfterGrantPermission, which builds a
        // phone number result on that path, so the cast holds.
        NXToyPhoneNumberResult nxToyPhoneNumberResult = (NXToyPhoneNumberResult) result;
        if (phoneNumberPolicy.getStatus() == POLICY_AGREE) {
            deletePhoneNumberPolicy(nxToyPhoneNumberResult.result.phoneNumber, getPhoneNumberPolicyResultListener);
        } else {
            putPhoneNumberPolicy(nxToyPhoneNumberResult.result.phoneNumber, getPhoneNumberPolicyResultListener);
        }
    }
}
