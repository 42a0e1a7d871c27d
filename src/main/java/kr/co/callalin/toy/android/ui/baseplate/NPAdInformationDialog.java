/*
 * Shows a settings list of advertising consent switches for push receipt, phone number (SMS)
 * collection and email collection, and sends each change to the server through the policy manager.
 * createView builds the list with only the push row, whose state comes from the stored push
 * preference. activityCreated then fetches the policy list, adds rows for type 1 and type 2
 * policies and sorts all rows by view order. A switch tap goes through onClickItem to a handler
 * for that row; the handler sends the request under a progress dialog and, on failure, flips the
 * switch back through the adapter. phoneNumberPolicy and emailPolicy are filled by the fetch and
 * updated after each successful change, so the next tap picks the opposite request.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.NXPAdInformationListAdapter;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.model.NXPAdInformationItem;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListView;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Registers itself as the adapter's item click listener, so every switch change in the list
 * arrives at onClickItem.
 */
public class NPAdInformationDialog extends NPDialogBase implements NXPAdInformationListAdapter.ItemClickListener {
    public static final String TAG = "NPAdInformationDialog";
    private NXToyCommonPreferenceController commonPreferenceController;
    private NXPAdInformationListAdapter adInformationListAdapter;
    private NXPPolicyManager policyManager;
    private NXPTermsManager termsManager;
    private List<NXPAdInformationItem> adInformationItems;
    /**
     * Bundle key under which newInstance stores the menu options that createView reads back.
     */
    public static final String KEY_OPTIONS = "nxp_push_option";
    private String title;
    /**
     * Assigned from the fetched policy with type 1 and left null if the list has none; the SMS row
     * (view order 3) is added only when this is assigned.
     */
    private NXPPolicy phoneNumberPolicy;
    /**
     * Assigned from the fetched policy with type 2; the email row (view order 4) is added only
     * when this is assigned, so onClickEmailButton can dereference it.
     */
    private NXPPolicy emailPolicy;
    /**
     * Row labels come from the menu options; createView replaces any null label with a localized
     * default.
     */
    private String adPushTitleString;
    private String phoneNumberCollectionTitleString;
    private String emailCollectionTitleString;
    private NXToyLocaleManager localeManager;
    /**
     * Notified only after a successful push consent change, never for email or SMS changes.
     */
    private NPListener resultListener;

    /**
     * Runs after createView, because the callback adds to adInformationItems and notifies the
     * adapter, both of which createView creates. Example: a list of [email (type 2), phone (type
     * 1)] yields rows ordered 1, 4, 3, which sortList turns into 1, 3, 4.
     */
    private void displayedAdInformationPolicies() {
        policyManager = NXPPolicyManager.getInstance();
        termsManager = NXPTermsManager.getInstance();

        // While this progress dialog is showing, onBackPressed ignores back presses, so the dialog
        // cannot be closed during the fetch.
        showProgressDialog();
        policyManager.getPolicyListV2(getActivity(), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The progress dialog is dismissed before the error alert appears, so the alert's
                // confirm button can reach onBackPressed and close this dialog.
                dismissProgressDialog();
                if (result.errorCode != 0) {
                    showAlertDialog(result.errorText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    }, null);
                    return;
                }
                NXToyGetPolicyListResult getPolicyResult = (NXToyGetPolicyListResult) result;
                List<NXPPolicy> policyList = getPolicyResult.result.policyList;

                // Policies with any type other than 1 or 2 are skipped and get no row.
                if (policyList != null && !policyList.isEmpty()) {
                    for (NXPPolicy policy : policyList) {
                        int type = policy.getType();
                        int status = policy.getStatus();

                        if (type == 1) {
                            phoneNumberPolicy = policy;
                            boolean isChecked = checkPolicyStatus(status);
                            adInformationItems.add(new NXPAdInformationItem(3, phoneNumberCollectionTitleString, isChecked));
                        } else if (type == 2) {
                            emailPolicy = policy;
                            boolean isChecked = checkPolicyStatus(status);
                            adInformationItems.add(new NXPAdInformationItem(4, emailCollectionTitleString, isChecked));
                        }
                    }

                    sortList();
                } else {
                    ToyLog.d("policyList is empty.  policyList:" + policyList);
                    // With no policies, only the push row is shown; notifying here still refreshes
                    // the list.
                    adInformationListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * A status of 1 means on; every other value, including 0, shows the switch as off.
     */
    private boolean checkPolicyStatus(int adAllow) {
        return adAllow == 1;
    }

    /**
     * Loads the localized string, using an empty default when it is missing, and replaces the
     * {%DATE} placeholder with today's date formatted as year-month-day.
     */
    private String makeFormattedMessage(int stringResourcesId) {
        String today = NXDateUtil.getCurrentTimeFormat("yyyy-MM-dd");

        return localeManager.getStringEx(stringResourcesId, "").replace("{%DATE}", today);
    }

    /**
     * Stores the default theme for the activity and the menu options as arguments; createView
     * reads the options back with KEY_OPTIONS, so a dialog built without them has no options to
     * read.
     */
    public static NPAdInformationDialog newInstance(Activity activity, NXPPushMenuOption options) {
        NPAdInformationDialog dialog = new NPAdInformationDialog();
        Bundle arguments = new Bundle();

        arguments.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        arguments.putParcelable(KEY_OPTIONS, options);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    protected void activityCreated() {
        displayedAdInformationPolicies();
    }

    @Override
    public View createView() {
        NXPSimpleListView simpleListView = (NXPSimpleListView) View.inflate(applicationContext, R.layout.nxp_simple_list_view, null);
        Bundle arguments = getArguments();
        NXPPushMenuOption pushMenuOptions = arguments.getParcelable(KEY_OPTIONS);
        // Dereferenced without a null check, so the arguments must contain the options under
        // KEY_OPTIONS, as newInstance puts them.
        title = pushMenuOptions.getTitle();
        adPushTitleString = pushMenuOptions.getPushLabelName();
        phoneNumberCollectionTitleString = pushMenuOptions.getSmsLabelName();
        emailCollectionTitleString = pushMenuOptions.getEmailLabelName();
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        commonPreferenceController = NXToyCommonPreferenceController.getInstance();

        // The same list object is handed to the adapter below; the fetch callback adds rows to it
        // and then notifies the adapter.
        adInformationItems = new ArrayList<>();

        if (NXStringUtil.isNull(adPushTitleString)){
            adPushTitleString = localeManager.getString(R.string.npres_push_receive_on_off_setting_title);
        }

        if (NXStringUtil.isNull(phoneNumberCollectionTitleString)){
            phoneNumberCollectionTitleString = localeManager.getString(R.string.npres_phone_collect_on_off_setting_title);
        }

        if (NXStringUtil.isNull(emailCollectionTitleString)){
            emailCollectionTitleString = localeManager.getString(R.string.npres_email_receive_on_off_setting_title);
        }

        // A stored push consent value of 1 shows the switch on; any other value shows it off.
        int agreeStatus = commonPreferenceController.getPushAgree();
        boolean isPushChecked = agreeStatus == 1;
        // The push row has view order 1 and is added before any fetch, so it is listed even when
        // the policy fetch fails or returns nothing.
        adInformationItems.add(new NXPAdInformationItem(1, adPushTitleString, isPushChecked));

        simpleListView.setTitle(title);
        simpleListView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        adInformationListAdapter = new NXPAdInformationListAdapter(getActivity(), adInformationItems);
        adInformationListAdapter.setOnItemClickListener(this);
        simpleListView.setListAdapter(adInformationListAdapter);

        return simpleListView;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a request is in progress, which keeps the dialog open until the
        // pending callback dismisses the progress dialog.
        if (isShowingProgressDialog()) {
            return;
        }
        super.onBackPressed();
    }

    private void sortList() {
        Collections.sort(adInformationItems, new Comparator<NXPAdInformationItem>() {
            @Override
            public int compare(NXPAdInformationItem btn1, NXPAdInformationItem btn2) {
                // Ascending order by view order; the orders used here are 1, 3 and 4, so the
                // subtraction cannot overflow.
                return btn1.getAdInformationViewOrder() - btn2.getAdInformationViewOrder();
            }
        });
        adInformationListAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the switch already matches the model. Otherwise it flips the model before
     * any request is sent, and the failure paths undo this with toggleSwitch. The switch is
     * disabled for 600 ms to slow repeated taps.
     */
    @Override
    public void onClickItem(final CompoundButton v, NXPAdInformationItem adInformationItem) {
        if (v.isChecked() == adInformationItem.isChecked()) {
            return;
        }

        v.setEnabled(false);
        // The model is updated before the outcome is known; the handlers below revert it on
        // failure instead of setting it on success.
        adInformationItem.setChecked(!adInformationItem.isChecked());

        // view order 1 : push, 3 : sms, 4 : email
        switch (adInformationItem.getAdInformationViewOrder()) {
            case 1:
                onClickAdPushButton(adInformationItem);
                break;

            case 4:
                onClickEmailButton(adInformationItem);
                break;

            case 3:
                onClickSmsButton(adInformationItem);
                break;
            default:
                break;
        }

        // The switch is re-enabled after 600 ms whether or not the request has finished.
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 600);
    }

    /**
     * Chooses the direction from the stored push preference, not from the row's switch state. The
     * success message comes from the result's request tag: the OnPush tag gives the "on" text, and
     * any other tag gives the "off" text.
     */
    private void onClickAdPushButton(final NXPAdInformationItem adInformationItem) {
        NPListener setPolicyListener = new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                dismissProgressDialog();
                ToyLog.d("agree push result : " + result.toString());
                if (result.errorCode != 0) {
                    showAlertDialog(localeManager.getString(R.string.npres_push_sms_error),null,null);
                    // Reverts the switch that onClickItem already flipped, so the row again shows
                    // the unchanged server state.
                    adInformationListAdapter.toggleSwitch(adInformationItem);
                } else {

                    int successStringId;
                    if (result.requestTag == NXToyRequestTag.OnPush.getValue()) {
                        successStringId = R.string.npres_push_receive_on;
                    } else {
                        successStringId = R.string.npres_push_receive_off;
                    }

                    if( resultListener != null){
                        resultListener.onResult(result);
                    }

                    String message = makeFormattedMessage(successStringId);
                    showAlertDialog(message,null,null);
                }
            }
        };

        // Read before the request, so it holds the consent value from before this change.
        int adAgree = commonPreferenceController.getPushAgree();

        ToyLog.d("agree status(push) : " + adAgree);

        showProgressDialog();

        // Any push agree value other than 1 is treated as off, so 1 is sent to turn it on; a stored
        // 1 sends 2 to turn it off.
        if (adAgree != 1) {
            policyManager.setPushPolicy(getActivity(), 1, setPolicyListener);
        } else {
            policyManager.setPushPolicy(getActivity(), 2, setPolicyListener);
        }
    }

    /**
     * Takes the email address from the current session, or an empty string when there is no
     * session. A subscribed policy (status 1) is deleted at once. Otherwise the policy status
     * against the login terms decides: 0 rejects the change, 2 first requires the terms agreement
     * dialog, and any other value sends the put directly. A missing email address blocks turning
     * it on but not turning it off.
     */
    private void onClickEmailButton(final NXPAdInformationItem adInformationItem) {
        NPListener emailCollectionListener = new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                dismissProgressDialog();
                ToyLog.d("validate policy result : " + result.toString());
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    showAlertDialog(localeManager.getString(R.string.npres_push_sms_error),null,null);
                    adInformationListAdapter.toggleSwitch(adInformationItem);
                } else {
                    // Without a stored email policy the success result is dropped and no message
                    // is shown.
                    if (emailPolicy == null) {
                        return;
                    }

                    NXToyEmailPolicyResult emailPolicyResult = (NXToyEmailPolicyResult) result;
                    // Stores the subscription the server reported, so the next tap sends delete
                    // when it is 1 and put otherwise.
                    emailPolicy.setStatus(emailPolicyResult.result.isSubscription);

                    boolean isAgree = (emailPolicyResult.result.isSubscription == 1);
                    int stringsResourceId;

                    // An alert is shown only when the policy's toast flag for that direction is
                    // set; otherwise a successful change shows nothing.
                    if (isAgree && emailPolicy.getIsAgreeToast()) {
                        stringsResourceId = R.string.npres_email_receive_on;
                    } else if (!isAgree && emailPolicy.getIsDisagreeToast()) {
                        stringsResourceId = R.string.npres_email_receive_off;
                    } else {
                        return;
                    }

                    String message = makeFormattedMessage(stringsResourceId);

                    showAlertDialog(message,null,null);
                }
            }
        };

        String email;
        NXToySession session = NXToySessionManager.getInstance().getSession();
        if (session != null) {
            email = session.getEmailId();
        } else {
            email = "";
        }

        // Status 1 means currently subscribed, so this tap unsubscribes and needs no terms or
        // email checks.
        if (emailPolicy.getStatus() == 1) {
            showProgressDialog();
            policyManager.deleteEmailPolicy(email, emailCollectionListener);
        } else {
            List<NXToyTerm> termsList = termsManager.getLoginTermsList();

            int policyStatus = policyManager.getPolicyStatus(termsList, emailPolicy);

            // policyStatus 0 : 비활성, 2 : 약관 동의 필요
            if (policyStatus == 0) {
                showToastWithPolicyEnabledError(localeManager.getString(R.string.npres_policy_terms_not_using_msg));
                adInformationListAdapter.toggleSwitch(adInformationItem);
                return;
            }

            // Checked after the inactive-policy case, so an inactive policy reports the terms
            // message even when the email address is also empty.
            if (NXStringUtil.isNull(email)) {
                ToyLog.d("No email to collect.");

                showToastWithPolicyEnabledError(localeManager.getString(R.string.npres_email_can_not_activated_reception));
                adInformationListAdapter.toggleSwitch(adInformationItem);
                return;
            }

            if (policyStatus == 2) {

                // If another request's progress dialog is still up, the tap is reverted and the
                // agreement dialog is not opened.
                if(isShowingProgressDialog()){
                    adInformationListAdapter.toggleSwitch(adInformationItem);
                    return;
                }

                showProgressDialog();

                // The progress dialog stays up while the agreement dialog is open. After agreement
                // it is replaced by a new one for the put request; after refusal or an error, an
                // alert is shown and the switch is reverted.
                termsManager.showTermsAgreementFromPolicyDialog(getActivity(), emailPolicy.getTermsList(), termsList, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        dismissProgressDialog();
                        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            showProgressDialog();
                            policyManager.putEmailPolicy(email, emailCollectionListener);
                        } else {
                            showAlertDialog(localeManager.getString(R.string.npres_push_sms_error),null,null);
                            adInformationListAdapter.toggleSwitch(adInformationItem);
                        }
                    }
                });
            } else {
                showProgressDialog();
                policyManager.putEmailPolicy(email, emailCollectionListener);
            }
        }
    }

    /**
     * Builds three chained listeners: the permission grant leads to reading the phone number,
     * which leads to a put or delete whose result updates phoneNumberPolicy. The branch order
     * below is inactive policy, then terms agreement, then missing permission, and finally a
     * direct number read. Put or delete is picked from the stored policy status: 1 deletes and
     * anything else puts.
     */
    private void onClickSmsButton(final NXPAdInformationItem adInformationItem) {
        NPListener phoneNumberCollectionListener = new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                dismissProgressDialog();
                ToyLog.d("validate policy result : " + result.toString());
                if (result.errorCode != 0) {
                    showAlertDialog(localeManager.getString(R.string.npres_push_sms_error),null,null);
                    adInformationListAdapter.toggleSwitch(adInformationItem);
                } else {
                    if (phoneNumberPolicy == null) {
                        return;
                    }

                    NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult) result;
                    phoneNumberPolicy.setStatus(phoneNumberPolicyResult.result.isSubscription);

                    boolean isAgree = (phoneNumberPolicyResult.result.isSubscription == 1);
                    int stringsResourceId;

                    if (isAgree && phoneNumberPolicy.getIsAgreeToast()) {
                        stringsResourceId = R.string.npres_phone_collect_on;
                    } else if (!isAgree && phoneNumberPolicy.getIsDisagreeToast()) {
                        stringsResourceId = R.string.npres_phone_collect_off;
                    } else {
                        return;
                    }

                    String message = makeFormattedMessage(stringsResourceId);

                    showAlertDialog(message,null,null);
                }
            }
        };

        List<NXToyTerm> termsList = termsManager.getLoginTermsList();

        // Evaluated once, before any dialog, against the login terms list at the time of the tap.
        int policyStatus = policyManager.getPolicyStatus(termsList, phoneNumberPolicy);

        // policyStatus 0 : 비활성, 2 : 약관 동의 필요
        NXRuntimePermissionManager permissionManager = NXRuntimePermissionManager.getInstance();
        boolean checkPhoneNumberPermission;
        // Q is API level 29; up to that level the number is checked with READ_PHONE_STATE, and
        // above it with READ_PHONE_NUMBERS.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            checkPhoneNumberPermission = permissionManager.checkGrantedPermission(getActivity(), "android.permission.READ_PHONE_STATE");
        } else {
            checkPhoneNumberPermission = permissionManager.checkGrantedPermission(getActivity(), "android.permission.READ_PHONE_NUMBERS");
        }

        // On success, uses the number the permission flow returned. On failure, reverts the switch
        // and shows the phone-number-unavailable toast.
        NPListener getPhoneNumberListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                dismissProgressDialog();
                if (result.errorCode == 0) {
                    NXToyPhoneNumberResult phoneNumberResult = (NXToyPhoneNumberResult) result;

                    showProgressDialog();

                    if (phoneNumberPolicy.getStatus() == 1) {
                        policyManager.deletePhoneNumberPolicy(phoneNumberResult.result.phoneNumber, phoneNumberCollectionListener);
                    } else {
                        policyManager.putPhoneNumberPolicy(phoneNumberResult.result.phoneNumber, phoneNumberCollectionListener);
                    }
                } else {
                    showToastWithPolicyEnabledError(localeManager.getString(R.string.npres_phone_number_not_using_msg));
                    adInformationListAdapter.toggleSwitch(adInformationItem);

                    NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
                    // A failed number read clears the phone number flag for the current user when a
                    // session exists.
                    NXToySession session = NXToySessionManager.getInstance().getSession();
                    if (session != null) {
                        controller.setPhoneNumberFlag(session.getUserId(), false);
                    }
                }
            }
        };

        // Ignores the contents of the grant result and always asks for the phone number; that
        // request's result decides whether anything is sent.
        NPListener grantPermissionListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                showProgressDialog();
                policyManager.getPhoneNumberAfterGrantPermission(getActivity(), getPhoneNumberListener);
            }
        };

        // Inactive policy: the change is refused before any permission or terms dialog is shown.
        if (policyStatus == 0) {
            showToastWithPolicyEnabledError(localeManager.getString(R.string.npres_policy_terms_not_using_msg));
            adInformationListAdapter.toggleSwitch(adInformationItem);

        } else if (policyStatus == 2) {
            termsManager.showTermsAgreementFromPolicyDialog(getActivity(), phoneNumberPolicy.getTermsList(), termsList, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    // A failed phone number read gets the phone-number-unavailable toast instead
                    // of the generic error alert; both revert the switch.
                    if (result.errorCode == NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode()) {
                        showToastWithPolicyEnabledError(localeManager.getString(R.string.npres_phone_number_not_using_msg));
                        adInformationListAdapter.toggleSwitch(adInformationItem);
                    } else if (result.errorCode != 0) {
                        showAlertDialog(localeManager.getString(R.string.npres_push_sms_error),null,null);
                        adInformationListAdapter.toggleSwitch(adInformationItem);
                    } else {
                        // After the terms are accepted, the permission notice flow runs even if
                        // checkPhoneNumberPermission is already true, and the number is read
                        // through that flow.
                        policyManager.showPermissionNoticeDialog(getActivity(), grantPermissionListener);
                    }
                }
            });

        } else if (!checkPhoneNumberPermission) {
            policyManager.showPermissionNoticeDialog(getActivity(), grantPermissionListener);
        } else {
            // The permission is already granted, so the number is read directly; an empty result
            // reverts the switch instead of sending a request.
            String phoneNumber = NXTelephonyUtil.getPhoneNumber(getActivity());

            if (NXStringUtil.isNull(phoneNumber)) {
                showToastWithPolicyEnabledError(localeManager.getString(R.string.npres_phone_number_not_using_msg));
                adInformationListAdapter.toggleSwitch(adInformationItem);
            } else {
                showProgressDialog();
                if (phoneNumberPolicy.getStatus() == 1) {
                    policyManager.deletePhoneNumberPolicy(phoneNumber, phoneNumberCollectionListener);
                } else {
                    policyManager.putPhoneNumberPolicy(phoneNumber, phoneNumberCollectionListener);
                }
            }
        }
    }

    /**
     * 메시지 알림창
     */
    private void showAlertDialog(final String resultMsg, final View.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        // Returns without showing anything once the dialog has no activity, and otherwise builds
        // the alert on the UI thread because it is called from request callbacks. Cancelling runs
        // onCancelListener if one is given; otherwise it runs onClickListener with a null view, so
        // cancelling the fetch-error alert also closes this dialog.
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new NXPAlertDialog.Builder(activity)
                    .setMessage(resultMsg)
                    .setPositiveButton(localeManager.getString(R.string.confirm), new NXClickListener() {
                        @Override
                        protected void onSwallowClick(View v) {
                            if(onClickListener != null) {
                                onClickListener.onClick(v);
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (onCancelListener != null){
                                onCancelListener.onCancel(dialogInterface);
                            } else if (onClickListener != null){
                                onClickListener.onClick(null);
                            }
                        }
                    })
                    .create().show();
            }
        });
    }

    /**
     * 정책 활성화 오류 메시지를 토스트로 표시
     */
    private void showToastWithPolicyEnabledError(final String errorMessage) {
        // A null or empty message shows no toast; the toast is posted to the UI thread because
        // callers include request callbacks.
        if (NXStringUtil.isNotNull(errorMessage)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NXToastUtil.show(applicationContext, errorMessage, 0);
                }
            });
        }
    }

    /**
     * Push 수신 설정 변경 결과를 받기 위한 Listener
     */
    public void setResultListener(NPListener resultListener) {
        // The listener receives the push result only after the server accepts a push consent
        // change, and it is called before the success alert is shown.
        this.resultListener = resultListener;
    }
}
