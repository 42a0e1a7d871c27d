/*
 * A settings dialog that shows up to three switch rows (ad push, night push and phone-number
 * collection) and keeps each in step with the server. createView builds the list model and
 * adapter, and activityCreated then fetches the push policy, adds the ad row and, for Korea, the
 * night row, and calls displayPhoneNumberCollectionStatus, which may add the collection row before
 * sorting the rows into view. Taps reach onClickItem, which sends them on by view order. The push
 * handlers flip the shared pushPolicies before sending it and flip it back on failure. The
 * collection handler chains a consignment terms dialog, a permission notice, a runtime permission
 * request and validatePolicy put/delete calls, all steered by privacyConsignedStatus and
 * isEnabledPhoneNumberCollection.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.push.NXPPush;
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

/**
 * Each row is an NXPAdInformationItem whose view order doubles as its identity: 1 is ad push, 2 is
 * night push, 3 is phone-number collection; onClickItem and setEnabledNightPushPolicy branch on
 * these numbers.
 */
public class NXPPushSettingDialog extends NPDialogBase implements NXPAdInformationListAdapter.ItemClickListener {

    public static final String TAG = "NXPPushSettingDialog";

    /**
     * Argument key under which newInstance stores the NXPPushMenuOption that createView reads back
     * for the title and row labels.
     */
    public static final String KEY_OPTIONS = "nxp_push_option";

    /**
     * Consignment states compared against isTermsAgree from the terms policy and sent back as
     * isTermsAgree by setPersonalInformationConsignmentStatus.
     */
    private static final int CODE_PERSONAL_INFO_CONSIGNMENT_NONE = 0;
    private static final int CODE_PERSONAL_INFO_CONSIGNMENT_AGREE = 1;
    private static final int CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE = 2;
    /**
     * Values for the "method" parameter of validatePolicy: get reads the current collection state
     * on load, put is sent when collection is off or after consent, delete when it is on.
     */
    private static final String CODE_VALIDATE_POLICY_DATA_METHOD_GET = "get";
    private static final String CODE_VALIDATE_POLICY_DATA_METHOD_PUT = "put";
    private static final String CODE_VALIDATE_POLICY_DATA_METHOD_DELETE = "delete";
    /**
     * When validatePolicy answers with this code, displayPhoneNumberCollectionStatus marks
     * collection as enabled.
     */
    private static final int CODE_POLICY_NONE_TARGET_USER = 2501;
    /**
     * Used both as the policy code passed to validatePolicy and as the code searched for in the
     * terms policy list; as a validate answer it marks collection as disabled.
     */
    private static final int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;
    private String title;
    private String adPushTitleString;
    private String nightPushTitleString;
    private String phoneNumberCollectionTitleString;
    private NXPAdInformationListAdapter adInformationListAdapter;
    private NXToyCommonPreferenceController commonPrefCtl;
    private List<NXPAdInformationItem> adInformationItems;
    private NPListener resultListener;
    private NPAccount account;
    private NXPTermsManager termsManager;
    private NXRuntimePermissionManager runtimePermissionManager;
    /**
     * Stays -1 until the terms policy lookup finds the collection policy; -1 matches no named
     * case, so on load no collection row is added and onClickSmsButton takes its default branch.
     */
    private int privacyConsignedStatus = -1;
    /**
     * Term id and title of the first term of the collection policy, handed to the consignment
     * dialog.
     */
    private int personalInfoConsignmentId = -1;
    /**
     * Last known server state of phone-number collection; flipped only after a successful
     * put/delete in makePhoneNumberCollectionListener, and it picks delete over put.
     */
    private boolean isEnabledPhoneNumberCollection = false;
    /**
     * Shared by both push handlers: each mutates one policy inside it and then sends the whole
     * object, so the object always holds the intended state of both switches.
     */
    private NXPPushPolicies pushPolicies;
    private String personalInfoConsignmentTitle = "";
    private NXToyLocaleManager localeManager;

    /**
     * Packs the theme and menu options into the arguments; createView later reads the options back
     * under KEY_OPTIONS.
     */
    public static NXPPushSettingDialog newInstance(Activity activity, NXPPushMenuOption option) {
        NXPPushSettingDialog dialog = new NXPPushSettingDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putParcelable(KEY_OPTIONS, option);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected void activityCreated() {
        termsManager = NXPTermsManager.getInstance();
        runtimePermissionManager = NXRuntimePermissionManager.getInstance();
        commonPrefCtl = NXToyCommonPreferenceController.getInstance();
        account = NPAccount.getInstance(getActivity());

        showProgressDialog();
        account.getPushPolicy(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {

                // Must come before the alert, because onBackPressed ignores presses while a
                // progress dialog is showing and the alert's button closes the dialog through
                // onBackPressed.
                dismissProgressDialog();

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                    String resultMsg = localeManager.getString(R.string.npres_request_failed);

                    showAlertDialog(resultMsg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    }, null);
                    return;
                }

                NXToyGetPushPolicyResult pushPolicyResult = (NXToyGetPushPolicyResult)result;
                pushPolicies = pushPolicyResult.result.policies;
                NXPPushPolicy adPolicy = pushPolicies.getAdPolicy();
                // Ad row gets view order 1, and its switch mirrors the server's ad policy.
                adInformationItems.add(new NXPAdInformationItem(1, adPushTitleString, adPolicy.isEnabled() ? true : false));

                // 국가별 야간 푸시 노출 정책
                if (localeManager.getCountry() == NXLocale.COUNTRY.Korea) {
                    NXPPushPolicy nightPolicy = pushPolicies.getNightPolicy();
                    // A missing night policy shows as an unchecked switch rather than failing.
                    boolean isChecked = nightPolicy != null && nightPolicy.isEnabled() ? true : false;
                    adInformationItems.add(new NXPAdInformationItem(2, nightPushTitleString, isChecked));
                }

                // With ads off the night row is greyed out and unchecked; outside Korea there is
                // no night row and this call changes nothing.
                if (!adPolicy.isEnabled()) {
                    setEnabledNightPushPolicy(false);
                }
                // Rows are not shown yet; every path through displayPhoneNumberCollectionStatus
                // ends in sortList, whose notifyDataSetChanged makes the added rows visible,
                // except the auth-error path, which dismisses the dialog.
                displayPhoneNumberCollectionStatus();
            }
        });

    }

    @Override
    public View createView() {
        View rootView = NXPSimpleListView.inflate(getActivity(), R.layout.nxp_simple_list_view, null);
        NXPPushMenuOption options = getArguments().getParcelable(KEY_OPTIONS);
        title = options.getTitle();
        adPushTitleString = options.getPushLabelName();
        nightPushTitleString = options.getNightPushLabelName();
        phoneNumberCollectionTitleString = options.getSmsLabelName();
        localeManager = NXToyLocaleManager.getInstance(getActivity());

        if (NXStringUtil.isNull(adPushTitleString)) {
            adPushTitleString = localeManager.getString(R.string.npres_push_receive_on_off_setting_title);
        }
        if (NXStringUtil.isNull(nightPushTitleString)) {
            nightPushTitleString = localeManager.getString(R.string.npres_night_push_receive_on_off_setting_title);
        }
        if (NXStringUtil.isNull(phoneNumberCollectionTitleString)) {
            phoneNumberCollectionTitleString = localeManager.getString(R.string.npres_phone_collect_on_off_setting_title);
        }
        NXPSimpleListView nxpsimpleListView = (NXPSimpleListView)rootView;
        nxpsimpleListView.setTitle(title);

        nxpsimpleListView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        // The same list instance is given to the adapter, which is why later add() calls from
        // network callbacks appear once sortList notifies the adapter.
        adInformationItems = new ArrayList<>();
        adInformationListAdapter = new NXPAdInformationListAdapter(getActivity(), adInformationItems);
        adInformationListAdapter.setOnItemClickListener(this);
        nxpsimpleListView.setListAdapter(adInformationListAdapter);

        return rootView;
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

        // A click counts as a change only when the switch and the model disagree; equal states
        // mean nothing to send.
        if (v.isChecked() == adInformationItem.isChecked()) {
            return;
        }

        // The switch is disabled for 600 ms so that a quick second tap cannot start an overlapping
        // request; it is re-enabled on the main handler whatever the request outcome.
        v.setEnabled(false);
        adInformationItem.setChecked(!adInformationItem.isChecked());
        // The model is flipped before dispatch; on failure each handler restores both model and
        // switch through adapter.toggleSwitch. An unknown view order only flips the model.
        switch (adInformationItem.getAdInformationViewOrder()) {
            case 1: {
                // 광고성 푸시
                onClickAdPushButton(adInformationItem);
                break;
            }
            case 2: {
                // 야간 푸시
                onClickNightPushButton(adInformationItem);
                break;
            }
            case 3: {
                // SMS
                onClickSmsButton(adInformationItem);
                break;
            }
        }

        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 600);
    }

    /**
     * Replaces every {%DATE} token with today's date in yyyy-MM-dd form, so a message containing
     * the token shows the day the setting changed.
     */
    private String makeFormattedMesssage(String message) {
        return message.replace("{%DATE}",
                NXDateUtil.getCurrentTimeFormat("yyyy-MM-dd"));
    }

    /**
     * Does nothing once detached from an activity; posts to the UI thread because it is called
     * from network callbacks.
     */
    private void showAlertDialog(final String resultMsg
            , final View.OnClickListener onClickListener
            , final DialogInterface.OnCancelListener onCancelListener) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                new NXPAlertDialog.Builder(getActivity())
                        .setMessage(resultMsg)
                        .setPositiveButton(getStringResource(R.string.confirm), new NXClickListener() {
                            @Override
                            protected void onSwallowClick(View v) {
                                if (onClickListener != null) {
                                    onClickListener.onClick(v);
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // On cancel the cancel listener wins; with none, the click
                                // listener runs with a null view, so back-dismissing the
                                // load-failure alert still closes this dialog.
                                if (onCancelListener != null) {
                                    onCancelListener.onCancel(dialog);
                                } else if (onClickListener != null) {
                                    onClickListener.onClick(null);
                                }
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Sends the device phone number with the method under the collection policy code; the result
     * goes straight to the caller's listener.
     */
    private void validatePhoneNumberCollectionPolicy(String method, NPListener listener) {
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("phone", NXTelephonyUtil.getPhoneNumber(getActivity()));
        paramMap.put("method", method);
        account.validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, paramMap, listener);
    }

    /**
     * Reads READ_PHONE_STATE up to API 29 and READ_PHONE_NUMBERS above; a granted permission still
     * counts as false if no phone number can be read, so such devices always go through the
     * request flow.
     */
    private boolean hasPermissionReadPhoneState() {
        boolean hasPermission;
        if (Build.VERSION.SDK_INT <= 29) {
            hasPermission = runtimePermissionManager.checkGrantedPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        } else {
            hasPermission = runtimePermissionManager.checkGrantedPermission(getActivity(), Manifest.permission.READ_PHONE_NUMBERS);
        }
        return hasPermission && NXStringUtil.isNotNull(NXTelephonyUtil.getPhoneNumber(getActivity()));
    }

    /**
     * Asks for the same API-dependent permission with request code 10001 and reports one of three
     * results: success carrying the phone number, FAILED_GET_PHONE_NUMBER, or PERMISSION_DENIED
     * after the user closes the permission alert.
     */
    private void grantPhoneNumberPermission(final NPListener listener) {

        String[] requestPermissions = null;
        if (Build.VERSION.SDK_INT <= 29) {
            requestPermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        } else {
            requestPermissions = new String[]{Manifest.permission.READ_PHONE_NUMBERS};
        }

        runtimePermissionManager.requestPermissionsWithoutExplanation(getActivity(), requestPermissions, 10001, new NXRuntimePermissionListener() {
            @Override
            public void onResult(int requestCode, String[] permissions, int[] grantResults) {

                // Only one permission is requested, so the first grant result decides; an empty
                // array, as from an interrupted request, counts as denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    String localPhoneNumber = NXTelephonyUtil.getPhoneNumber(getActivity());
                    if (NXStringUtil.isNotNull(localPhoneNumber)) {
                        NXToyPhoneNumberResult result = new NXToyPhoneNumberResult(NXToyErrorCode.SUCCESS.getCode(), "success", "");
                        result.result.phoneNumber = localPhoneNumber;

                        if (listener != null) {
                            listener.onResult(result);
                        }
                        return;
                    } else {
                        ToyLog.d("Not found phone number");
                        if (listener != null) {
                            String notFoundMsg = localeManager.getString(R.string.npres_phone_number_not_using_msg);
                            listener.onResult(new NXToyPhoneNumberResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), notFoundMsg, ""));
                        }
                    }
                } else {
                    // 권한이 거부되었을 때
                    boolean isPermissionRationale = runtimePermissionManager.shouldShowRequestPermissionRationale(getActivity(), permissions);
                    String message = localeManager.getString(R.string.npres_runtime_permission_message_after_deny);

                    // After a denial, Android returns false for the rationale check when it will
                    // no longer show its own prompt, so the alert text changes to point the user
                    // to settings.
                    if (!isPermissionRationale) {
                        // 권한 팝업창이 더 이상 띄울 수 없을때
                        message = localeManager.getString(R.string.npres_runtime_permission_message_after_final_deny);
                    }

                    // '권한 변경하기' 다이얼로그 켜기
                    runtimePermissionManager.showPermissionAlert(getActivity(), message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Only in the final-denial case does the button open this app's system
                            // settings page; in both cases the listener still receives
                            // PERMISSION_DENIED, so the caller reverts the switch.
                            if (!isPermissionRationale) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getActivity().getPackageName()));

                                getActivity().startActivity(intent);
                            }

                            NXToyResult result = new NXToyResult();
                            result.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();

                            String resultMsg = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
                            result.errorText = resultMsg;
                            result.errorDetail = resultMsg;

                            ToyLog.d("failed to get permission. " + result.toString());

                            if (listener != null) {
                                listener.onResult(result);
                            }
                        }
                    });
                }
            }
        });
    }

    private String getStringResource(int resId) {
        return localeManager.getStringEx(resId, "");
    }

    /**
     * Posts to the UI thread and uses the application context, so a toast can be shown from a
     * background callback.
     */
    private void showToast(final String message, final int showTime) {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                NXToastUtil.show(applicationContext, message, showTime);
            }
        });
    }

    /**
     * Builds the listener shared by every collection toggle path. On failure it toasts the error
     * text and reverts the switch; on success it picks the message from the state before the
     * change and then flips the flag. Example: flag false, put succeeds, the "on" message is shown
     * and the flag becomes true.
     */
    private NPListener makePhoneNumberCollectionListener(final NXPAdInformationItem adInformationItem) {
        return new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                ToyLog.d("validate policy result : " + result.toString());
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    showToast(result.errorText, Toast.LENGTH_SHORT);
                    adInformationListAdapter.toggleSwitch(adInformationItem);
                    return;
                }

                String resultMsg = isEnabledPhoneNumberCollection
                        ? getStringResource(R.string.npres_phone_collect_off)
                        : getStringResource(R.string.npres_phone_collect_on);

                isEnabledPhoneNumberCollection = !isEnabledPhoneNumberCollection;
                resultMsg = makeFormattedMesssage(resultMsg);
                showAlertDialog(resultMsg, null, null);
            }
        };
    }

    /**
     * Flips the ad policy, sends all push policies and, on the answer, either reverts the flip and
     * the switch or updates the night row to follow the new ad state.
     */
    private void onClickAdPushButton(final NXPAdInformationItem adInformationItem) {
        NPListener listener = new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                dismissProgressDialog();
                ToyLog.d("agree push result : " + result.toString());
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    String resultMsg = localeManager.getString(R.string.npres_push_sms_error);
                    showAlertDialog(resultMsg, null, null);

                    pushPolicies.getAdPolicy().setEnabled(!pushPolicies.getAdPolicy().isEnabled());
                    adInformationListAdapter.toggleSwitch(adInformationItem);
                    return;
                }

                NXPPushPolicy adPolicy = pushPolicies.getAdPolicy();
                String resultMsg = adPolicy.isEnabled() ? getStringResource(R.string.npres_push_receive_on) : getStringResource(R.string.npres_push_receive_off);

                // 광고성 푸시 off 일때 night push checkbox 를 비활성화 한다.
                setEnabledNightPushPolicy(adPolicy.isEnabled());

                resultMsg = makeFormattedMesssage(resultMsg);
                showAlertDialog(resultMsg, null, null);
            }
        };

        showProgressDialog();

        // The flip must happen before setPolicy because the request carries the whole pushPolicies
        // object, and the success branch reads the flipped value to choose its message.
        pushPolicies.getAdPolicy().setEnabled(!pushPolicies.getAdPolicy().isEnabled());
        NXPPush.setPolicy(getActivity(), pushPolicies, listener);
    }

    /**
     * Same flip-send-revert pattern for the night policy; only reachable where the night row
     * exists, that is for Korea.
     */
    private void onClickNightPushButton(final NXPAdInformationItem adInformationItem) {
        NPListener listener = new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                dismissProgressDialog();
                ToyLog.d("agree night push result : " + result.toString());
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    String resultMsg = localeManager.getString(R.string.npres_push_sms_error);
                    showAlertDialog(resultMsg, null, null);

                    pushPolicies.getNightPolicy().setEnabled(!pushPolicies.getNightPolicy().isEnabled());
                    adInformationListAdapter.toggleSwitch(adInformationItem);
                    return;
                }

                String resultMsg = pushPolicies.getNightPolicy().isEnabled() ? getStringResource(R.string.npres_night_push_receive_on) : getStringResource(R.string.npres_night_push_receive_off);
                resultMsg = makeFormattedMesssage(resultMsg);
                showAlertDialog(resultMsg, null, null);
            }
        };

        showProgressDialog();

        pushPolicies.getNightPolicy().setEnabled(!pushPolicies.getNightPolicy().isEnabled());
        NXPPush.setPolicy(getActivity(), pushPolicies, listener);
    }

    /**
     * Sorts rows ascending by view order, so whatever order the async callbacks added them in, the
     * result is 1, 2, 3 (or 1, 3 outside Korea), then tells the adapter to redraw.
     */
    private void sortList() {
        Collections.sort(adInformationItems, new Comparator<NXPAdInformationItem>() {
            @Override
            public int compare(NXPAdInformationItem o1, NXPAdInformationItem o2) {
                return o1.getAdInformationViewOrder() - o2.getAdInformationViewOrder();
            }
        });
        adInformationListAdapter.notifyDataSetChanged();
    }

    /**
     * Decides whether row 3 appears. With neither MNC nor MCC, such as a device without a SIM, or
     * outside Korea, the list is shown without it; otherwise the terms policy is fetched to learn
     * the consignment state.
     */
    private void displayPhoneNumberCollectionStatus() {
        // mnc, mcc 가 둘다 없으면(== null)
        String mnc = NXTelephonyUtil.getMnc(getActivity().getApplicationContext());
        String mcc = NXTelephonyUtil.getMcc(getActivity().getApplicationContext());
        if (NXStringUtil.isNull(mnc) && NXStringUtil.isNull(mcc)) {
            sortList();
            return;
        }

        // 국가별 SMS(전화번호 수집) 노출 정책
        // 한국 국가 유저만 (전화번호 수집)컨텐츠를 보여준다.
        if (localeManager.getCountry() != NXLocale.COUNTRY.Korea) {
            sortList();
            return;
        }

        showProgressDialog();
        account.getPolicy("terms", new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                dismissProgressDialog();

                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyPolicyResult policyResult = (NXToyPolicyResult) result;
                    List<NXToyPolicy> policies = policyResult.result.policy;
                    if (policies != null && policies.size() != 0) {
                        for (NXToyPolicy policy : policies) {
                            if (policy.code == CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER) {
                                // Only the first term of the collection policy is used for the
                                // consignment dialog.
                                personalInfoConsignmentId = policy.terms.get(0).termID;
                                personalInfoConsignmentTitle = policy.terms.get(0).title;
                                privacyConsignedStatus = policy.isTermsAgree;
                                break;
                            }
                        }
                    }
                }

                // For status 0 or 2 an unchecked row is added with no server query, and tapping it
                // starts the consignment flow. Status 1 asks the server for the current state. -1,
                // meaning fetch failed or policy absent, shows no row.
                switch (privacyConsignedStatus) {
                    case CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE:
                    case CODE_PERSONAL_INFO_CONSIGNMENT_NONE: {
                        adInformationItems.add(new NXPAdInformationItem(3, phoneNumberCollectionTitleString, false));
                        sortList();
                        break;
                    }
                    case CODE_PERSONAL_INFO_CONSIGNMENT_AGREE: {
                        final NPListener validatePolicyListener = new NPListener() {
                            @Override
                            public void onResult(final NXToyResult _result) {

                                ToyLog.d("get collection phone number Policy result : " + _result.toString());

                                NXToyValidatePolicyResult result = (NXToyValidatePolicyResult)_result;

                                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                    int targetUserCode = result.result.code;
                                    // Any other code leaves the flag unchanged, which is false
                                    // unless earlier set.
                                    switch (targetUserCode) {
                                        case CODE_POLICY_NONE_TARGET_USER: {
                                            isEnabledPhoneNumberCollection = true;
                                            break;
                                        }
                                        case CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER: {
                                            isEnabledPhoneNumberCollection = false;
                                            break;
                                        }
                                    }

                                    // The row is added with its checked state taken from
                                    // isEnabledPhoneNumberCollection.
                                    adInformationItems.add(new NXPAdInformationItem(3, phoneNumberCollectionTitleString, isEnabledPhoneNumberCollection));
                                    sortList();
                                    return;
                                }

                                // 인증 오류 상황에서
                                if (account.isAuthCrashError(result.errorCode)) {
                                    if (resultListener != null) {
                                        resultListener.onResult(result);
                                    }
                                    dismiss();
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String resultMsg = localeManager.getString(R.string.npres_push_sms_error);

                                            NXToastUtil.show(applicationContext, resultMsg, Toast.LENGTH_SHORT);
                                            sortList();
                                        }
                                    });
                                }
                            }
                        };

                        // Reading the collection state needs the phone number, so without
                        // permission the runtime prompt comes first; a denial or missing number
                        // still adds the row, unchecked.
                        if (hasPermissionReadPhoneState()) {
                            validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_GET, validatePolicyListener);
                            return;
                        }

                        grantPhoneNumberPermission(new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {

                                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                    validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_GET, validatePolicyListener);
                                } else {
                                    adInformationItems.add(new NXPAdInformationItem(3, phoneNumberCollectionTitleString, false));
                                    sortList();
                                }
                            }
                        });
                        break;
                    }
                    default: {
                        sortList();
                        break;
                    }
                }
            }
        });
    }

    /**
     * For status 0 or 2 the user must first accept consignment. For any other status the toggle
     * proceeds directly, delete if collection is on and put if off.
     */
    private void onClickSmsButton(NXPAdInformationItem adInformationItem) {
        final NPListener phoneNumberCollectionListener = makePhoneNumberCollectionListener(adInformationItem);
        switch (privacyConsignedStatus) {
            case CODE_PERSONAL_INFO_CONSIGNMENT_NONE:
            case CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE: {
                showPersonalInformationConsignmentDialog(phoneNumberCollectionListener);
                break;
            }
            default: {
                // 개인정보 위탁 동의 상태에서 전화번호 수집정책 토글 동작
                final NPListener firstListener = new NPListener() {
                    @Override
                    public void onResult(final NXToyResult result) {

                        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            if (isEnabledPhoneNumberCollection) {
                                validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_DELETE, phoneNumberCollectionListener);
                            } else {
                                validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_PUT, phoneNumberCollectionListener);
                            }
                        } else {
                            phoneNumberCollectionListener.onResult(result);
                        }
                    }
                };

                if (hasPermissionReadPhoneState()) {
                    // A synthetic success result lets the already-permitted case reuse
                    // firstListener's branch without a request.
                    firstListener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", ""));
                } else {
                    // Here the put sent after the permission step answers firstListener, which on
                    // success sends a second request chosen by isEnabledPhoneNumberCollection.
                    showPhoneNumberCollectionConfirmDialog(firstListener);
                }
            }
        }
    }

    /**
     * Finds the night row (view order 2), enables or disables it and unchecks it when disabling;
     * only the local row changes, not pushPolicies. No night row means nothing happens.
     */
    private void setEnabledNightPushPolicy(boolean isEnabled) {
        Iterator<NXPAdInformationItem> itar = adInformationItems.iterator();
        while(itar.hasNext()) {

            NXPAdInformationItem adInformationItem = itar.next();
            if (adInformationItem.getAdInformationViewOrder() != 2) {
                continue;
            }

            adInformationItem.setEnabled(isEnabled);
            if (!isEnabled) {
                adInformationItem.setChecked(false);
            }
            adInformationListAdapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * Shows the permission notice and, whatever its result, goes on to the runtime permission
     * request; success leads to a put, while a denial or missing number is passed to the listener
     * as a failure.
     */
    private void showPhoneNumberCollectionConfirmDialog(final NPListener listener) {
        NXPPolicyManager.getInstance().showPermissionNoticeDialog(getActivity()
                , new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {

                        grantPhoneNumberPermission(new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {

                                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                    validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_PUT, listener);
                                } else {

                                    // 거부 또는 기기에서 번호를 가져오지 못했을때를 거부로 판단
                                    // 권한처리도 마찬가지
                                    listener.onResult(result);
                                    ToyLog.d("Disagree collection phone number or not found phone number.");
                                }
                            }
                        });

                    }});
    }

    /**
     * Shows the consignment terms with the stored id and title. Refusal sets status 2 and sends a
     * -1 result, which reverts the switch; acceptance sets status 1, records it on the server,
     * then continues to the notice, permission and put steps.
     */
    private void showPersonalInformationConsignmentDialog(final NPListener listener) {
        termsManager.showPersonalInformationConsignment(
                getActivity(),
                personalInfoConsignmentTitle,
                personalInfoConsignmentId,
                new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        // Blanks the error text of the terms result.
                        result.errorText = "";

                        if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            privacyConsignedStatus = CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE;
                            listener.onResult(new NXToyResult(-1, "", ""));
                            return;
                        }

                        privacyConsignedStatus = CODE_PERSONAL_INFO_CONSIGNMENT_AGREE;

                        setPersonalInformationConsignmentStatus(new NPListener() {
                            @Override
                            public void onResult(final NXToyResult validatePolicyResult) {

                                if (validatePolicyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                    showPhoneNumberCollectionConfirmDialog(listener);
                                } else {
                                    listener.onResult(validatePolicyResult);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Records the consignment choice as a put under the collection policy, with an empty phone and
     * the current status (1 on the only call path) as isTermsAgree, and forwards the answer
     * unchanged.
     */
    private void setPersonalInformationConsignmentStatus(final NPListener listener) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("phone", "");
        paramMap.put("method", CODE_VALIDATE_POLICY_DATA_METHOD_PUT);
        paramMap.put("isTermsAgree", privacyConsignedStatus);
        account.validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, paramMap, new NPListener() {
            @Override
            public void onResult(final NXToyResult validatePolicyResult) {
                listener.onResult(validatePolicyResult);
            }
        });
    }

    /**
     * This listener receives the back-press result and auth-error results; if none is set, those
     * results are dropped.
     */
    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

}
