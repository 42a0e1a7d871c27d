/*
 * Shows a list dialog of on/off switches for advertising push, night push, phone-number
 * collection, email collection and, on Android 12 and later, exact alarms, and keeps each switch
 * in step with server-side policy state. createView reads the options from the fragment arguments
 * and builds an empty item list and its adapter. activityCreated then loads the push policies and,
 * on success, the policy list, which fills and sorts the rows. A tap goes through onClickItem,
 * which flips the item's model state first and dispatches by view order to one handler. That
 * handler calls the policy manager, sometimes after a terms agreement or permission step, and on
 * failure passes the item to the adapter's toggleSwitch. pushPolicies and the four NXPPolicy
 * fields are shared between loading and the handlers, and the progress dialog serves as a busy
 * flag that blocks back presses and stacked terms dialogs.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.callalin.android.sns.google.util.NXPGooglePlayGamesUtil;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.NXPPushPolicy;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.NXPAdInformationListAdapter;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.model.NXPAdInformationItem;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListView;
import kr.co.callalin.toy.listener.NPListener;

public class NXPAdInformationDialog extends NPDialogBase implements NXPAdInformationListAdapter.ItemClickListener {
    public static final String TAG = "NXPAdInformationDialog";
    /**
     * Arguments key under which newInstance stores the NXPPushMenuOption that createView reads
     * back.
     */
    public static final String KEY_OPTIONS = "nxp_push_option";
    /**
     * Request code passed to startActivityForResult for the app settings screen and checked again
     * inside the registered result callback, so results for other requests are ignored.
     */
    public static final int REQUEST_CODE_GO_SETTING_BY_PLATE = 18347;

    private String title;
    private String adPushTitleString;
    private String nightPushTitleString;
    private String phoneNumberCollectionTitleString;
    private String emailCollectionTitleString;
    /**
     * Copied from the menu option in createView; when false, no exact-alarm row is ever added.
     */
    private boolean useExactAlarm;
    /**
     * Not filled from the menu option, so createView always falls back to the locale string for
     * it.
     */
    private String exactAlarmTitleString;

    /**
     * Null until getPushPolicy succeeds in activityCreated. The ad and night handlers change it in
     * place before the server call and restore it when the call fails.
     */
    private NXPPushPolicies pushPolicies;
    private NPListener resultListener;
    /**
     * Backing list owned by the adapter; items are added only in displayedAdInformationPolicies,
     * and each item's view order (1 to 5) selects both its row position and its click handler.
     */
    private List<NXPAdInformationItem> adInformationItems;
    private NXPAdInformationListAdapter adInformationListAdapter;
    private NXPTermsManager termsManager;
    private NXPPolicyManager policyManager;
    private NXToyLocaleManager localeManager;

    /**
     * Each of these four stays null when the server list has no policy of the matching type (4, 5,
     * 1 and 2). The handlers then skip terms syncing or status updates for that row.
     */
    private NXPPolicy adPushPolicy;
    private NXPPolicy nightPushPolicy;
    private NXPPolicy phoneNumberPolicy;
    private NXPPolicy emailPolicy;

    /**
     * Fetches the server policy list and turns it into rows. Policy type 1 becomes view order 3
     * (phone), 2 becomes 4 (email), 4 becomes 1 (ad push) and 5 becomes 2 (night push); other
     * types are dropped. It must run after pushPolicies is set, because the ad and night rows take
     * their state from it.
     */
    private void displayedAdInformationPolicies() {
        Activity activity = getActivity();
        if (activity == null) {
            ToyLog.d("In displayedAdInformationPolicies, activity is null");
            return;
        }

        showProgressDialog();
        policyManager.getPolicyListV2(activity.getApplicationContext(), result -> {
            dismissProgressDialog();

            // A failed fetch shows the error text, and confirming or cancelling the alert closes
            // this dialog through onBackPressed.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                showAlertDialog(result.errorText, v -> onBackPressed(), null);
                return;
            }

            NXToyGetPolicyListResult policyResult = (NXToyGetPolicyListResult) result;
            List<NXPPolicy> policyList = policyResult.result.policyList;

            // With no server policies only the ad push row is shown, checked from the local push
            // policy. This path returns before the exact-alarm row and the sort, which a single
            // row does not need.
            if (policyList == null || policyList.isEmpty()) {
                ToyLog.d("policyList is empty.  policyList:" + policyList);
                boolean checked = checkPolicyStatus(pushPolicies.getAdPolicy().isEnabled() ? 1 : 2);
                adInformationItems.add(new NXPAdInformationItem(1, adPushTitleString, checked));
                adInformationListAdapter.notifyDataSetChanged();

                return;
            }

            // A duplicated type adds one row per occurrence, and the matching field keeps the last
            // policy seen.
            for (NXPPolicy policy : policyList) {
                int policyType = policy.getType();
                int policyStatus = policy.getStatus();
                if (policyType == 1) {
                    phoneNumberPolicy = policy;
                    boolean checked = checkPolicyStatus(policyStatus);
                    adInformationItems.add(new NXPAdInformationItem(3, phoneNumberCollectionTitleString, checked));
                } else if (policyType == 2) {
                    emailPolicy = policy;
                    boolean checked = checkPolicyStatus(policyStatus);
                    adInformationItems.add(new NXPAdInformationItem(4, emailCollectionTitleString, checked));
                } else if (policyType == 4) {
                    adPushPolicy = policy;
                    // For push types the server status is overwritten by the local enabled flag,
                    // mapped to 1 (on) or 2 (off), so the switch shows the device push setting.
                    policy.setStatus(pushPolicies.getAdPolicy().isEnabled() ? 1 : 2);
                    boolean checked = checkPolicyStatus(adPushPolicy.getStatus());
                    adInformationItems.add(new NXPAdInformationItem(1, adPushTitleString, checked));
                } else if (policyType == 5) {
                    nightPushPolicy = policy;
                    policy.setStatus(pushPolicies.getNightPolicy().isEnabled() ? 1 : 2);
                    boolean checked = checkPolicyStatus(nightPushPolicy.getStatus());
                    adInformationItems.add(new NXPAdInformationItem(2, nightPushTitleString, checked));
                }
            }

            // 광고성 알림이 없을 경우 기본값 설정
            if (adPushPolicy == null) {
                boolean checked = checkPolicyStatus(pushPolicies.getAdPolicy().isEnabled() ? 1 : 2);
                adInformationItems.add(new NXPAdInformationItem(1, adPushTitleString, checked));
            }

            // 광고성 알림이 꺼져 있으면 야간 광고성 알림도 비활성화
            if (!pushPolicies.getAdPolicy().isEnabled()) {
                setEnabledNightPushPolicy(false);
            }

            if (useExactAlarm) {
                // 권한 체크
                AlarmManager am = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
                // canScheduleExactAlarms exists only from API 31 (S), so older devices never get
                // row 5 even when useExactAlarm is set. The row's checked state mirrors the
                // current permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (am.canScheduleExactAlarms()) {
                        adInformationItems.add(new NXPAdInformationItem(5, exactAlarmTitleString, true));
                    } else {
                        adInformationItems.add(new NXPAdInformationItem(5, exactAlarmTitleString, false));
                    }
                }
            }

            // Rows were added in server order; sorting by view order puts them as ad, night,
            // phone, email, exact alarm, and notifies the adapter.
            sortList();
        });
    }

    /**
     * Toggles phone-number collection through a chain of listeners. The path is permission notice,
     * then phoneNumberResultListener, then reading the number, then
     * runTimePermissionResultListener, then put or delete, then emailCollectionResultListener.
     * Each failure step reverts the switch through toggleSwitch.
     */
    private void onClickSmsButton(final NXPAdInformationItem adInformationItem) {
        // When isHpePlatform reports true, the permission flow is not started: a toast is shown
        // and the switch is reverted.
        if (NXPGooglePlayGamesUtil.isHpePlatform(applicationContext)) {
            ToyLog.dd("Not supported permission with GPG platform");
            showToastWithPolicyEnabledError(localeManager.getString(R.string.npres_runtime_permission_not_supported_env));

            adInformationListAdapter.toggleSwitch(adInformationItem);

            return;
        }

        // Despite its name, this listener handles the phone-number policy put or delete result. It
        // is the last step of every successful path in this method.
        final NPListener emailCollectionResultListener = new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                dismissProgressDialog();
                ToyLog.d("validate policy result : " + result.toString());

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    showAlertDialog(localeManager.getString(R.string.npres_push_sms_error), null, null);
                    adInformationListAdapter.toggleSwitch(adInformationItem);
                } else {
                    if (phoneNumberPolicy == null) {
                        return;
                    }

                    NXToyPhoneNumberPolicyResult policyResult = (NXToyPhoneNumberPolicyResult) result;
                    // The server's isSubscription value becomes the new status, so a later tap
                    // picks delete when it is 1 and put otherwise.
                    phoneNumberPolicy.setStatus(policyResult.result.isSubscription);

                    // The first lookup only decides whether any alert is due: on with
                    // isAgreeToast, or off with isDisagreeToast. The text actually shown is the
                    // formatted version carrying the company name and date.
                    String messageResId = null;
                    if (policyResult.result.isSubscription == 1 && phoneNumberPolicy.getIsAgreeToast()) {
                        messageResId = localeManager.getString(R.string.npres_phone_collect_on);
                    } else if (policyResult.result.isSubscription != 1 && phoneNumberPolicy.getIsDisagreeToast()) {
                        messageResId = localeManager.getString(R.string.npres_phone_collect_off);
                    }

                    if (messageResId != null) {
                        messageResId = makeFormattedMessage(policyResult.result.isSubscription == 1 ? R.string.npres_phone_collect_on : R.string.npres_phone_collect_off);
                        showAlertDialog(messageResId, null, null);
                    }
                }
            }
        };

        List<NXToyTerm> termsList = termsManager.getLoginTermsList();
        // The returned status picks the branch at the bottom of this method. 0 shows a terms
        // error, 2 runs the terms agreement dialog first, and any other value goes straight to the
        // permission and number checks.
        int status = policyManager.getPolicyStatus(termsList, phoneNumberPolicy);

        NXRuntimePermissionManager runtimePermissionManager = NXRuntimePermissionManager.getInstance();
        final boolean havePermission;

        // Android 10 이하는 READ_PHONE_STATE, 11 이상은 READ_PHONE_NUMBERS 권한으로 체크한다
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            havePermission = runtimePermissionManager.checkGrantedPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        } else {
            havePermission = runtimePermissionManager.checkGrantedPermission(getActivity(), Manifest.permission.READ_PHONE_NUMBERS);
        }

        // Receives the phone number read after the permission grant and chooses delete or put from
        // the policy's stored status. The model item was already flipped in onClickItem, but
        // phoneNumberPolicy still holds the server state, so a stored status of 1 means the user
        // is turning collection off.
        final NPListener runTimePermissionResultListener = new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                dismissProgressDialog();

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    showToastWithPolicyEnabledError(localeManager.getString(R.string.npres_phone_number_not_using_msg));
                    adInformationListAdapter.toggleSwitch(adInformationItem);

                    // When the number cannot be read, this user's stored phone number flag is
                    // cleared when a session exists, so later reads do not assume a number is
                    // available.
                    NXToySession session = NXToySessionManager.getInstance().getSession();
                    if (session != null) {
                        NXToyCommonPreferenceController.getInstance().setPhoneNumberFlag(session.getUserId(), false);
                    }
                } else {
                    final NXToyPhoneNumberResult phoneNumberResult = (NXToyPhoneNumberResult) result;
                    showProgressDialog();
                    if (phoneNumberPolicy.getStatus() == 1) {
                        policyManager.deletePhoneNumberPolicy(phoneNumberResult.result.phoneNumber, emailCollectionResultListener);
                    } else {
                        policyManager.putPhoneNumberPolicy(phoneNumberResult.result.phoneNumber, emailCollectionResultListener);
                    }
                }
            }
        };

        // Called once the permission notice dialog finishes; it ignores that result and asks the
        // policy manager to read the number, handing the outcome to
        // runTimePermissionResultListener.
        final NPListener phoneNumberResultListener = new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                showProgressDialog();
                policyManager.getPhoneNumberAfterGrantPermission(getActivity(), runTimePermissionResultListener);
            }
        };

        if (status == 0) {
            showToastWithPolicyEnabledError(localeManager.getString(R.string.npres_policy_terms_not_using_msg));
            adInformationListAdapter.toggleSwitch(adInformationItem);
        } else if (status == 2) {

            // A progress dialog already showing means a request is in flight. The tap is reverted
            // instead of opening a second terms dialog.
            if (isShowingProgressDialog()) {
                adInformationListAdapter.toggleSwitch(adInformationItem);
                return;
            }

            showProgressDialog();

            // Narrows the login terms to those tied to this policy, so the agreement dialog only
            // lists the terms this policy needs.
            List<NXToyTerm> policyTermsList = NXPPolicyManager.getInstance().getPolicyTermsListFromLoginTermsList(termsList, phoneNumberPolicy);
            phoneNumberPolicy.setTermsList(policyTermsList);

            termsManager.showTermsAgreementFromPolicyDialog(getActivity(), phoneNumberPolicy.getTermsList(), termsList, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    dismissProgressDialog();

                    // A failure to read the phone number gets its own toast; any other failure
                    // gets the generic alert. Both revert the switch, and success moves on to the
                    // permission notice.
                    if (result.errorCode == NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode()) {
                        showToastWithPolicyEnabledError(localeManager.getString(R.string.npres_phone_number_not_using_msg));
                        adInformationListAdapter.toggleSwitch(adInformationItem);
                    } else if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        showAlertDialog(localeManager.getString(R.string.npres_push_sms_error), null, null);
                        adInformationListAdapter.toggleSwitch(adInformationItem);
                    } else {
                        policyManager.showPermissionNoticeDialog(getActivity(), phoneNumberResultListener);
                    }
                }
            });
        } else {
            //런타임 권한이 없는 경우
            if (!havePermission) {
                policyManager.showPermissionNoticeDialog(getActivity(), phoneNumberResultListener);
                return;
            }

            // Even with the permission granted the device may return no number; then the switch is
            // reverted rather than sending an empty number to the server.
            if (NXStringUtil.isNull(NXTelephonyUtil.getPhoneNumber(getActivity()))) {
                showToastWithPolicyEnabledError(localeManager.getString(R.string.npres_phone_number_not_using_msg));
                adInformationListAdapter.toggleSwitch(adInformationItem);
                return;
            }

            showProgressDialog();
            // The number is read again for each call rather than reused from the check above.
            if (phoneNumberPolicy.getStatus() == 1) {
                policyManager.deletePhoneNumberPolicy(NXTelephonyUtil.getPhoneNumber(getActivity()), emailCollectionResultListener);
            } else {
                policyManager.putPhoneNumberPolicy(NXTelephonyUtil.getPhoneNumber(getActivity()), emailCollectionResultListener);
            }
        }
    }

    /**
     * Puts the default theme and the menu options into the arguments, which createView reads back.
     */
    public static NXPAdInformationDialog newInstance(Activity activity, NXPPushMenuOption pushMenuOption) {
        NXPAdInformationDialog dialog = new NXPAdInformationDialog();

        Bundle bundle = new Bundle();

        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        bundle.putParcelable(KEY_OPTIONS, pushMenuOption);

        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Toggles the ad push setting. If a type 4 policy exists and its terms are not at status 1,
     * those terms are first marked agreed locally and sent without waiting for a result (null
     * listener). The push setting is then flipped and saved.
     */
    private void onClickAdPushButton(final NXPAdInformationItem adInformationItem) {
        if (adPushPolicy != null) {
            List<NXToyTerm> termsList = termsManager.getLoginTermsList();
            int status = policyManager.getPolicyStatus(termsList, adPushPolicy);

            if (status != 1) {
                List<NXToyTerm> changedTermsList = termsManager.changeTermsAgreementStatus(termsList, adPushPolicy.getTermsList());

                termsManager.agreeTermsWithoutUpdateToyToken(changedTermsList, null);
            }
        }

        // Snapshot taken before setEnableAdPolicy changes pushPolicies in place. On failure the
        // whole object is rebuilt from this JSON so local state matches the server again.
        final String prevPushPoliciesJsonStr = pushPolicies.toString();
        final NXPPushPolicy adPolicy = pushPolicies.getAdPolicy();

        // A missing ad policy cannot be toggled, so the switch is reverted before any progress
        // dialog is shown.
        if (adPolicy == null) {
            ToyLog.d("ad push Policy is null!!");
            adInformationListAdapter.toggleSwitch(adInformationItem);
            return;
        }

        showProgressDialog();

        boolean status = adPolicy.isEnabled();

        pushPolicies.setEnableAdPolicy(!status);

        policyManager.setPushPolicy(getActivity(), pushPolicies, new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                dismissProgressDialog();
                ToyLog.d("agree push result : " + result.toString());

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    pushPolicies = NXJsonUtil.fromObject(prevPushPoliciesJsonStr, NXPPushPolicies.class);
                    showAlertDialog(localeManager.getString(R.string.npres_push_sms_error), null, null);
                    adInformationListAdapter.toggleSwitch(adInformationItem);
                } else {
                    NXPPushPolicy curAdPolicy = pushPolicies.getAdPolicy();
                    // The night row follows the saved ad state: turning ads off disables and
                    // unchecks the night row, and turning them on re-enables it without checking
                    // it.
                    setEnabledNightPushPolicy(curAdPolicy.isEnabled());

                    // With no type 4 server policy there is no status to record and no toast
                    // flags, so success ends here silently.
                    if (adPushPolicy == null) {
                        return;
                    }

                    adPushPolicy.setStatus(curAdPolicy.isEnabled() ? 1 : 2);

                    // As in the phone handler, this lookup only decides whether to alert; the
                    // shown text comes from makeFormattedMessage with the same on/off resource.
                    String messageResId = null;
                    if (curAdPolicy.isEnabled() && adPushPolicy.getIsAgreeToast()) {
                        messageResId = localeManager.getString(R.string.npres_push_receive_on);
                    } else if (!curAdPolicy.isEnabled() && adPushPolicy.getIsDisagreeToast()) {
                        messageResId = localeManager.getString(R.string.npres_push_receive_off);
                    }

                    if (messageResId != null) {
                        messageResId = makeFormattedMessage(curAdPolicy.isEnabled() ? R.string.npres_push_receive_on : R.string.npres_push_receive_off);
                        showAlertDialog(messageResId, null, null);
                    }
                }
            }
        });
    }

    /**
     * Toggles email collection for the session's email id, which is an empty string when no
     * session exists. Turning off deletes at once. Turning on is checked against terms status and
     * a non-empty email, and may pass through the terms agreement dialog first.
     */
    private void onClickEmailButton(final NXPAdInformationItem adInformationItem) {
        final NPListener emailCollectionResultListener = new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                dismissProgressDialog();
                ToyLog.d("validate policy result : " + result.toString());

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    showAlertDialog(localeManager.getString(R.string.npres_push_sms_error), null, null);
                    adInformationListAdapter.toggleSwitch(adInformationItem);
                } else {
                    if (emailPolicy == null) {
                        return;
                    }

                    // isSubscription becomes the stored status, which the next tap reads to choose
                    // delete (1) or put.
                    NXToyEmailPolicyResult policyResult = (NXToyEmailPolicyResult) result;
                    emailPolicy.setStatus(policyResult.result.isSubscription);

                    String messageResId = null;
                    if (policyResult.result.isSubscription == 1 && emailPolicy.getIsAgreeToast()) {
                        messageResId = localeManager.getString(R.string.npres_email_receive_on);
                    } else if (policyResult.result.isSubscription != 1 && emailPolicy.getIsDisagreeToast()) {
                        messageResId = localeManager.getString(R.string.npres_email_receive_off);
                    }

                    if (messageResId != null) {
                        messageResId = makeFormattedMessage(policyResult.result.isSubscription == 1 ? R.string.npres_email_receive_on : R.string.npres_email_receive_off);
                        showAlertDialog(messageResId, null, null);
                    }
                }
            }
        };

        NXToySession session = NXToySessionManager.getInstance().getSession();
        String email = "";
        if (session != null) {
            email = session.getEmailId();
        }

        // A status of 1 means collection is on, so this tap turns it off; that path skips the
        // terms and email checks.
        if (emailPolicy.getStatus() == 1) {
            showProgressDialog();
            policyManager.deleteEmailPolicy(email, emailCollectionResultListener);
            return;
        }

        List<NXToyTerm> termsList = termsManager.getLoginTermsList();
        int status = policyManager.getPolicyStatus(termsList, emailPolicy);
        // Order matters: a terms status of 0 is reported before a missing email, so a user with
        // neither sees the terms message.
        if (status == 0) {
            showToastWithPolicyEnabledError(localeManager.getString(R.string.npres_policy_terms_not_using_msg));
            adInformationListAdapter.toggleSwitch(adInformationItem);
        } else if (NXStringUtil.isNull(email)) {
            ToyLog.d("No email to collect.");
            showToastWithPolicyEnabledError(localeManager.getString(R.string.npres_email_can_not_activated_reception));
            adInformationListAdapter.toggleSwitch(adInformationItem);
        } else if (status == 2) {

            if (isShowingProgressDialog()) {
                adInformationListAdapter.toggleSwitch(adInformationItem);
                return;
            }

            showProgressDialog();
            // Copied to a final local so the terms dialog callback can send the same email later.
            final String emailId = email;
            List<NXToyTerm> policyTermsList = NXPPolicyManager.getInstance().getPolicyTermsListFromLoginTermsList(termsList, emailPolicy);
            emailPolicy.setTermsList(policyTermsList);

            termsManager.showTermsAgreementFromPolicyDialog(getActivity(), emailPolicy.getTermsList(), termsList, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    dismissProgressDialog();

                    if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        showAlertDialog(localeManager.getString(R.string.npres_push_sms_error), null, null);
                        adInformationListAdapter.toggleSwitch(adInformationItem);
                    } else {
                        showProgressDialog();
                        policyManager.putEmailPolicy(emailId, emailCollectionResultListener);
                    }
                }
            });
        } else {
            showProgressDialog();
            policyManager.putEmailPolicy(email, emailCollectionResultListener);
        }
    }

    /**
     * Opens the app's system settings page so the user can change the exact alarm permission
     * there. The switch state is reset from the real permission when the user comes back. On
     * versions below API 31 it does nothing, and no exact-alarm row exists there.
     */
    private void onClickExactAlarmButton(final NXPAdInformationItem adInformationItem) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NPActivityResultManager activityResultManager = NPActivityResultManager.getInstance();
            // The callback is registered before the settings screen opens and re-checks the
            // permission when the user returns. It updates the model and notifies the adapter.
            activityResultManager.registerActivityResultCallback(REQUEST_CODE_GO_SETTING_BY_PLATE, ((requestCode, resultCode, data) -> {
                if (requestCode != REQUEST_CODE_GO_SETTING_BY_PLATE) {
                    return;
                }

                AlarmManager am = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
                // The row's checked flag is set from the permission itself, not from the tap, so
                // leaving settings without a change restores the previous state.
                if (am.canScheduleExactAlarms()) {
                    adInformationItem.setChecked(true);
                } else {
                    adInformationItem.setChecked(false);
                }
                adInformationListAdapter.notifyDataSetChanged();
            }));

            // The package URI opens this app's details page rather than the general settings list.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + getActivity().getPackageName()));

            getActivity().startActivityForResult(intent, REQUEST_CODE_GO_SETTING_BY_PLATE);
        }
    }

    /**
     * Toggles night push. It syncs terms the same way as the ad handler, then flips the night
     * policy's enabled flag inside pushPolicies and saves the whole object.
     */
    private void onClickNightPushButton(final NXPAdInformationItem adInformationItem) {
        if (nightPushPolicy != null) {
            List<NXToyTerm> termsList = termsManager.getLoginTermsList();
            int status = policyManager.getPolicyStatus(termsList, nightPushPolicy);

            if (status != 1) {
                List<NXToyTerm> changedTermsList = termsManager.changeTermsAgreementStatus(termsList, nightPushPolicy.getTermsList());

                termsManager.agreeTermsWithoutUpdateToyToken(changedTermsList, null);
            }
        }

        final NXPPushPolicy nxpNightPushPolicy = pushPolicies.getNightPolicy();

        if (nxpNightPushPolicy == null) {
            ToyLog.d("night push Policy is null!!");
            adInformationListAdapter.toggleSwitch(adInformationItem);
            return;
        }

        // Only the night flag changes here, so keeping its previous value is enough to restore
        // pushPolicies on failure.
        final boolean prevNightPushEnabled = nxpNightPushPolicy.isEnabled();

        nxpNightPushPolicy.setEnabled(!prevNightPushEnabled);

        showProgressDialog();
        policyManager.setPushPolicy(getActivity(), pushPolicies, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                dismissProgressDialog();
                ToyLog.d("agree night push result : " + result.toString());

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    pushPolicies.getNightPolicy().setEnabled(prevNightPushEnabled);
                    showAlertDialog(localeManager.getString(R.string.npres_push_sms_error), null, null);
                    adInformationListAdapter.toggleSwitch(adInformationItem);
                } else {
                    if (nightPushPolicy == null) {
                        return;
                    }

                    // Status mirrors the saved flag as 1 (on) or 2 (off), matching the mapping
                    // used when the rows were built.
                    nightPushPolicy.setStatus(nxpNightPushPolicy.isEnabled() ? 1 : 2);

                    String messageResId = null;
                    if (nxpNightPushPolicy.isEnabled() && nightPushPolicy.getIsAgreeToast()) {
                        messageResId = localeManager.getString(R.string.npres_night_push_receive_on);
                    } else if (!nxpNightPushPolicy.isEnabled() && nightPushPolicy.getIsDisagreeToast()) {
                        messageResId = localeManager.getString(R.string.npres_night_push_receive_off);
                    }

                    if (messageResId != null) {
                        messageResId = makeFormattedMessage(nxpNightPushPolicy.isEnabled() ? R.string.npres_night_push_receive_on : R.string.npres_night_push_receive_off);
                        showAlertDialog(messageResId, null, null);
                    }
                }
            }
        });
    }

    /**
     * Enables or disables the first row with view order 2 (night push); disabling also unchecks
     * it. If no such row exists the adapter is not notified.
     */
    private void setEnabledNightPushPolicy(boolean enabled) {
        for (NXPAdInformationItem item : adInformationItems) {
            if (item.getAdInformationViewOrder() != 2) {
                continue;
            }

            item.setEnabled(enabled);

            if (!enabled) {
                item.setChecked(false);
            }

            adInformationListAdapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    protected void activityCreated() {
        termsManager = NXPTermsManager.getInstance();
        policyManager = NXPPolicyManager.getInstance();

        showProgressDialog();

        policyManager.getPushPolicy(getActivity(), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                dismissProgressDialog();

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    String message = localeManager.getString(R.string.npres_request_failed);
                    // The alert closes this dialog when the user confirms, and also on cancel
                    // through showAlertDialog's fallback.
                    showAlertDialog(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    }, null);
                } else {
                    NXToyGetPushPolicyResult pushPolicyResult = (NXToyGetPushPolicyResult) result;
                    pushPolicies = pushPolicyResult.result.policies;

                    displayedAdInformationPolicies();
                }
            }
        });
    }

    @Override
    public View createView() {
        NXPSimpleListView root = (NXPSimpleListView) View.inflate(getActivity(), R.layout.nxp_simple_list_view, null);

        // Assumes newInstance was used; arguments without this key leave pushMenuOption null and
        // the getters below fail.
        NXPPushMenuOption pushMenuOption = getArguments().getParcelable(KEY_OPTIONS);

        title = pushMenuOption.getTitle();
        adPushTitleString = pushMenuOption.getPushLabelName();
        nightPushTitleString = pushMenuOption.getNightPushLabelName();
        phoneNumberCollectionTitleString = pushMenuOption.getSmsLabelName();
        emailCollectionTitleString = pushMenuOption.getEmailLabelName();
        useExactAlarm = pushMenuOption.getUseExactAlarm();

        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        // Labels are checked with isNull while the exact alarm label uses isNullOrEmpty, so an
        // empty label from the options is kept as given.
        if (NXStringUtil.isNull(adPushTitleString)) {
            adPushTitleString = localeManager.getString(R.string.npres_push_receive_on_off_setting_title);
        }

        if (NXStringUtil.isNull(nightPushTitleString)) {
            nightPushTitleString = localeManager.getString(R.string.npres_night_push_receive_on_off_setting_title);
        }

        if (NXStringUtil.isNull(phoneNumberCollectionTitleString)) {
            phoneNumberCollectionTitleString = localeManager.getString(R.string.npres_phone_collect_on_off_setting_title);
        }

        if (NXStringUtil.isNull(emailCollectionTitleString)) {
            emailCollectionTitleString = localeManager.getString(R.string.npres_email_receive_on_off_setting_title);
        }

        if (NXStringUtil.isNullOrEmpty(exactAlarmTitleString)) {
            exactAlarmTitleString = localeManager.getString(R.string.npres_exact_alarm_msg);
        }

        root.setTitle(title);

        root.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        adInformationItems = new ArrayList<>();
        adInformationListAdapter = new NXPAdInformationListAdapter(getActivity(), adInformationItems);
        adInformationListAdapter.setOnItemClickListener(this);

        root.setListAdapter(adInformationListAdapter);

        return root;
    }

    @Override
    public void onBackPressed() {
        if (isShowingProgressDialog()) {
            return;
        }

        if (resultListener != null) {
            resultListener.onResult(new NXToyResult(0, "", "", NXToyRequestTag.ShowPushMenu.getValue()));
        }

        super.onBackPressed();
    }

    @Override
    public void onClickItem(final CompoundButton v, NXPAdInformationItem adInformationItem) {
        if (v.isChecked() == adInformationItem.isChecked()) {
            return;
        }

        v.setEnabled(false);

        // The model is flipped before the request, so every handler's failure path must revert it
        // through toggleSwitch.
        adInformationItem.setChecked(!adInformationItem.isChecked());

        switch (adInformationItem.getAdInformationViewOrder()) {
            case 1:
                onClickAdPushButton(adInformationItem);
                break;
            case 2:
                onClickNightPushButton(adInformationItem);
                break;
            case 3:
                onClickSmsButton(adInformationItem);
                break;
            case 4:
                onClickEmailButton(adInformationItem);
                break;
            case 5:
                onClickExactAlarmButton(adInformationItem);
                break;
        }

        getMainHandler().postDelayed(() -> v.setEnabled(true), 600);
    }

    /**
     * Shows a one-button alert on the UI thread and does nothing once the dialog is detached from
     * its activity. Cancelling calls cancelListener, or else falls back to buttonListener with a
     * null view, so dismissing by back acts like pressing confirm.
     */
    private void showAlertDialog(@NonNull String resultMsg, @Nullable View.OnClickListener buttonListener, @Nullable DialogInterface.OnCancelListener cancelListener) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        runOnUiThread(() -> {
            new NXPAlertDialog.Builder(activity)
                    .setMessage(resultMsg)
                    .setPositiveButton(localeManager.getString(R.string.confirm), view -> {
                        if (buttonListener != null) {
                            buttonListener.onClick(view);
                        }
                    })
                    .setOnCancelListener(dialogInterface -> {
                        if (cancelListener != null) {
                            cancelListener.onCancel(dialogInterface);
                        } else {
                            if (buttonListener != null) {
                                buttonListener.onClick(null);
                            }
                        }
                    })
                    .show();
        });
    }

    /**
     * Fills the resource text's two format arguments with the configured company name and today's
     * date as four-digit year, two-digit month and two-digit day separated by dots.
     */
    private String makeFormattedMessage(int resId) {
        String message = localeManager.getString(resId);
        String date = NXDateUtil.getCurrentTimeFormat("yyyy.MM.dd");
        String companyName = NXPApplicationConfigManager.getInstance().
                getCompanyName(localeManager, R.string.npres_default_company_name);

        message = NXStringUtil.formatString(message, companyName, date);

        return message;
    }

    /**
     * Posts the toast to the UI thread because callers include server callbacks; a null message
     * shows nothing.
     */
    private void showToastWithPolicyEnabledError(final String msg) {
        if (NXStringUtil.isNotNull(msg)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    NXToastUtil.show(applicationContext, msg, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    private void sortList() {
        // Orders rows by ascending view order. Subtraction is safe because orders stay within 1 to
        // 5.
        Collections.sort(adInformationItems, (o1, o2) -> o1.getAdInformationViewOrder() - o2.getAdInformationViewOrder());

        adInformationListAdapter.notifyDataSetChanged();
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Only status 1 counts as checked; 2, or any other value the server sends, shows the switch
     * off.
     */
    private boolean checkPolicyStatus(int policyStatus) {
        return policyStatus == 1;
    }
}
