/*
 * Shows a dialog with on/off switches for advertising push and, in Korea, phone-number collection,
 * and sends each switch change to the server. activityCreated starts
 * displayPhoneNumberCollectionStatus, which fetches the terms policies and decides whether and how
 * the phone-number row (view order 3) joins the push row (order 1) built in createView. Clicks
 * arrive in onClickItem, which flips the item and routes to onClickAdPushButton or
 * onClickSmsButton. The SMS path may chain a consignment terms dialog, a notice dialog, a runtime
 * permission request and a validatePolicy call. Shared state lives in privacyConsignedStatus and
 * isEnabledPhoneNumberCollection, and results reach the caller through the listener given to
 * setResultListener.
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
import java.util.List;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.NXPAdInformationListAdapter;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.model.NXPAdInformationItem;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListView;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Receives switch clicks from the adapter through ItemClickListener; rows are told apart only by
 * their view order, 1 for push and 3 for phone-number collection.
 */
public class NPPushSettingDialog extends NPDialogBase implements NXPAdInformationListAdapter.ItemClickListener{
    public static final String TAG = NPPushSettingDialog.class.getSimpleName();
    /**
     * Values of isTermsAgree in the phone-number policy, kept in privacyConsignedStatus; NONE and
     * DISAGREE both lead to the consignment terms dialog when the phone row is clicked.
     */
    private static final int CODE_PERSONAL_INFO_CONSIGNMENT_NONE = 0;
    private static final int CODE_PERSONAL_INFO_CONSIGNMENT_AGREE = 1;
    private static final int CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE = 2;
    /**
     * Result codes of validatePolicy: NONE_TARGET_USER marks collection as on and
     * KOREA_COLLECTION_PHONE_NUMBER marks it as off; the latter is also the policy code sent with
     * every validatePolicy call and looked up in the terms list.
     */
    private static final int CODE_POLICY_NONE_TARGET_USER = 2501;
    private static final int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;
    /**
     * Values for the method entry of a validatePolicy request: get reads the current collection
     * state, put is sent to turn collection on and to record consignment, delete to turn it off.
     */
    private static final String CODE_VALIDATE_POLICY_DATA_METHOD_GET = "get";
    private static final String CODE_VALIDATE_POLICY_DATA_METHOD_PUT = "put";
    private static final String CODE_VALIDATE_POLICY_DATA_METHOD_DELETE = "delete";

    /**
     * Argument keys read once in createView; an empty push or SMS title falls back to a localized
     * default.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_PUSH_TITLE = "pushTitle";
    public static final String KEY_SMS_TITLE = "smsTitle";

    private NPAccount account;
    private String title;
    private String adPushTitleString;
    private String phoneNumberCollectionTitleString;
    private NXPPolicyManager policyManager;
    private NXPTermsManager termsManager;
    private NXToyCommonPreferenceController commonPreferenceController;
    private NPListener resultListener;
    private NXRuntimePermissionManager runtimePermissionManager;
    private NXToyLocaleManager localeManager;
    /**
     * Fetched on first use and cached in the localeManager field.
     */
    private NXToyLocaleManager getLocaleManager(){
        if (localeManager == null) {
            localeManager = NXToyLocaleManager.getInstance(applicationContext);
        }
        return localeManager;
    }

    /**
     * -1 means no phone-number policy was found or the policy fetch failed; otherwise it holds one
     * of the CONSIGNMENT codes and is changed again by the consignment dialog.
     */
    private int privacyConsignedStatus = -1;
    /**
     * Term id and title of the first term of the phone-number policy, passed to the consignment
     * terms dialog; they stay -1 and empty when that policy is not found.
     */
    private int personalInfoConsignmentId = -1;
    private String personalInfoConsignmentTitle = "";

    @Override
    protected void activityCreated() {
        // The managers are fetched here because the policy callbacks and the click handlers use
        // them later.
        account = NPAccount.getInstance(getActivity());
        policyManager = NXPPolicyManager.getInstance();
        termsManager = NXPTermsManager.getInstance();
        runtimePermissionManager = NXRuntimePermissionManager.getInstance();
        displayPhoneNumberCollectionStatus();
    }

    /**
     * 휴대폰 번호 정책 요청후 UI에 노출
     */
    private void displayPhoneNumberCollectionStatus(){
        // Outside Korea the list keeps only the push row, and sortList still refreshes the
        // adapter.
        if (getLocaleManager().getCountry() != NXLocale.COUNTRY.Korea) {
            sortList();
            return;
        }

        // After the fetch, privacyConsignedStatus picks the path: 0 or 2 adds an unchecked phone
        // row, 1 reads the real state (asking for permission first if needed), and -1 adds no
        // phone row.
        NPListener policyListener = new NPListener() {
            @Override
            public void onResult(final NXToyResult policyResult) {
                // Dismissed before branching, so the later permission and validatePolicy steps run
                // without the progress dialog and back presses work again.
                dismissProgressDialog();
                if (policyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    List<NXToyPolicy> policies = ((NXToyPolicyResult) policyResult).result.policy;
                    if (policies != null && policies.size() > 0) {
                        for (NXToyPolicy policy : policies) {
                            // Only the first matching policy is used, and only its first term; a
                            // failed fetch leaves the status at -1.
                            if (policy.code == CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER) {
                                personalInfoConsignmentId = policy.terms.get(0).termID;
                                personalInfoConsignmentTitle = policy.terms.get(0).title;
                                privacyConsignedStatus = policy.isTermsAgree;
                                break;
                            }
                        }
                    }
                }
                // 개인정보 수탁 여부에 따라 분기 처리
                if(privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_NONE || privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE) {
                    // 3 is the view order that onClickItem routes to onClickSmsButton; sortList
                    // keeps this row below the push row.
                    adInformationItems.add(new NXPAdInformationItem(3, phoneNumberCollectionTitleString, false));
                    sortList();
                } else if (privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_AGREE){
                    NPListener phoneNumberPolicyListener = new NPListener() {
                        @Override
                        public void onResult(NXToyResult result) {
                            ToyLog.d("get collection phone number Policy result : " + result);
                            NXToyValidatePolicyResult validatePolicyResult = (NXToyValidatePolicyResult) result;
                            if (validatePolicyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                int code = validatePolicyResult.result.code;
                                // A code other than these two leaves the field at its previous
                                // value, which is false unless something changed it earlier.
                                if (code == CODE_POLICY_NONE_TARGET_USER) {
                                    isEnabledPhoneNumberCollection = true;
                                } else if (code == CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER) {
                                    isEnabledPhoneNumberCollection = false;
                                }

                                adInformationItems.add(new NXPAdInformationItem(3, phoneNumberCollectionTitleString, isEnabledPhoneNumberCollection));

                                sortList();
                            } else {
                                // validatePolicy가 실패한 경우
                                if (account.isAuthCrashError(validatePolicyResult.errorCode)) {
                                    if (resultListener != null) {
                                        resultListener.onResult(result);
                                    }
                                    dismiss();
                                } else {
                                    // 휴대폰 번호 수집 동의 여부 확인 실패
                                    ToyLog.d("Get validate phone number policy information error : " + result);
                                }
                            }
                        }
                    };

                    // 권한 부여 여부 체크하고 validatePolicy 호출
                    if (hasPermissionReadPhoneState()) {
                        // With permission and a readable number, the state is only read with GET;
                        // otherwise permission is requested and, if granted, collection is
                        // switched on with PUT.
                        validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_GET, phoneNumberPolicyListener);
                    } else{
                        grantPhoneNumberPermission(new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {
                                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                    adInformationItems.add(new NXPAdInformationItem(3, phoneNumberCollectionTitleString, false));
                                    sortList();
                                } else {
                                    validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_PUT, new NPListener() {
                                        @Override
                                        public void onResult(NXToyResult result) {
                                            // Example: a PUT that returns SUCCESS shows the row
                                            // checked, while any error code shows it unchecked.
                                            isEnabledPhoneNumberCollection = result.errorCode == NXToyErrorCode.SUCCESS.getCode();
                                            adInformationItems.add(new NXPAdInformationItem(3, phoneNumberCollectionTitleString, isEnabledPhoneNumberCollection));
                                            sortList();
                                        }
                                    });
                                }
                            }
                        });
                    }
                } else {
                    sortList();
                }
            }
        };
        // Progress is shown only on the Korea path and dismissed first thing in policyListener;
        // while it shows, onBackPressed is ignored.
        showProgressDialog();
        // 휴대폰 번호 수집 여부와 개인정보 수탁 동의 정책을 terms로 조회
        account.getPolicy("terms", policyListener);
    }

    private String getStringResource(int id){
        return getLocaleManager().getStringEx(id, "");
    }

    /**
     * 전화번호 권한을 요청한다.
     */
    private void grantPhoneNumberPermission(final NPListener listener) {
        // The permission for the number depends on the SDK level: up to 29 it is READ_PHONE_STATE,
        // above that READ_PHONE_NUMBERS; hasPermissionReadPhoneState checks the same split.
        final String[] permissions;
        if(Build.VERSION.SDK_INT <= 29) {
            permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        } else {
            permissions = new String[]{Manifest.permission.READ_PHONE_NUMBERS};
        }
        // 10001 is the request code passed with the request; only the first grant result is read,
        // which matches the single-permission array.
        runtimePermissionManager.requestPermissionsWithoutExplanation(getActivity(), permissions, 10001, new NXRuntimePermissionListener() {
            @Override
            public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                // A grant alone is not success: the device must also return a non-empty number,
                // otherwise the listener gets FAILED_GET_PHONE_NUMBER.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String phoneNumber = NXTelephonyUtil.getPhoneNumber(getActivity());
                    if(NXStringUtil.isNotNull(phoneNumber)) {
                        // Success result with code 0 that carries the number in
                        // result.phoneNumber.
                        NXToyPhoneNumberResult result = new NXToyPhoneNumberResult(0, "success", "");
                        result.result.phoneNumber = phoneNumber;
                        if(listener != null) {
                            listener.onResult(result);
                        }
                    } else {
                        ToyLog.d("Not found phone number");
                        if(listener != null) {
                            listener.onResult(new NXToyPhoneNumberResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "Not found phone number", ""));
                        }
                    }
                } else {
                    // No rationale after a denial is taken to mean do-not-ask-again or repeated
                    // denials; then the alert uses the final-deny text and its button opens this
                    // app's details settings.
                    boolean isPermissionRationale = runtimePermissionManager.shouldShowRequestPermissionRationale(getActivity(), permissions);
                    String msg = localeManager.getString(R.string.npres_runtime_permission_message_after_deny);
                    if(!isPermissionRationale){
                        // 다시 묻지 않음 체크 또는 권한 요청이 2번 이상 거부 당함 >> 설정으로 유도
                        msg = localeManager.getString(R.string.npres_runtime_permission_message_after_final_deny);
                    }
                    runtimePermissionManager.showPermissionAlert(getActivity(), msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isPermissionRationale) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getActivity().getPackageName()));
                                getActivity().startActivity(intent);
                            }

                            // Whether or not settings were opened, the caller gets
                            // PERMISSION_DENIED once the alert button is clicked, so the flow that
                            // asked ends as a failure.
                            NXToyResult failedResult = new NXToyResult();
                            failedResult.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
                            failedResult.errorText = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
                            failedResult.errorDetail = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
                            ToyLog.d("failed to get permission. " + failedResult.toString());
                            if(listener != null) {
                                listener.onResult(failedResult);
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Requires both the version-specific permission and a non-empty phone number; true lets
     * validatePolicy be sent with a real number without asking the user.
     */
    private boolean hasPermissionReadPhoneState() {
        if(Build.VERSION.SDK_INT <= 29) {
            if (!runtimePermissionManager.checkGrantedPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                return false;
            }
        } else {
            if (!runtimePermissionManager.checkGrantedPermission(getActivity(), Manifest.permission.READ_PHONE_NUMBERS)) {
                return false;
            }
        }
        return NXStringUtil.isNotNull(NXTelephonyUtil.getPhoneNumber(getActivity()));
    }

    /**
     * List backing the adapter; rows are added by the async callbacks and reordered by sortList.
     */
    private List<NXPAdInformationItem> adInformationItems;
    private NXPAdInformationListAdapter adInformationListAdapter;
    /**
     * Collection state shown in row 3; onClickSmsButton flips it only after a successful request.
     */
    private boolean isEnabledPhoneNumberCollection = false;

    /**
     * The arguments carry the theme from getToyDefaultTheme and the three titles; empty push and
     * SMS titles are replaced with localized defaults in createView.
     */
    public static NPPushSettingDialog newInstance(Activity activity, String title, String pushTitle, String smsTitle) {
        NPPushSettingDialog dialog = new NPPushSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_PUSH_TITLE, pushTitle);
        bundle.putString(KEY_SMS_TITLE, smsTitle);

        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View createView() {
        NXPSimpleListView view = (NXPSimpleListView) View.inflate(getActivity(), R.layout.nxp_simple_list_view, null);

        // getString with a default turns a missing or null argument into an empty string; only the
        // push and SMS titles then get localized defaults, and the dialog title may stay empty.
        title = getArguments().getString(KEY_TITLE, "");
        adPushTitleString = getArguments().getString(KEY_PUSH_TITLE, "");
        phoneNumberCollectionTitleString = getArguments().getString(KEY_SMS_TITLE, "");

        if (NXStringUtil.isNull(adPushTitleString)) {
            adPushTitleString = getLocaleManager().getString(R.string.npres_push_receive_on_off_setting_title);
        }

        if (NXStringUtil.isNull(phoneNumberCollectionTitleString)) {
            phoneNumberCollectionTitleString = getLocaleManager().getString(R.string.npres_phone_collect_on_off_setting_title);
        }

        view.setTitle(title);

        // Close goes through onBackPressed, so it is also ignored while a progress dialog shows.
        view.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                onBackPressed();
            }
        });

        adInformationItems = new ArrayList<>();
        commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        // The push row starts checked only when the stored pushAgree is 1; any other stored value
        // shows it unchecked.
        boolean isHiddenPush = commonPreferenceController.getPushAgree() == 1;

        adInformationItems.add(new NXPAdInformationItem(1, adPushTitleString, isHiddenPush));
        adInformationListAdapter = new NXPAdInformationListAdapter(getActivity(), adInformationItems);
        // Switch clicks come back to onClickItem of this dialog.
        adInformationListAdapter.setOnItemClickListener(this);
        view.setListAdapter(adInformationListAdapter);

        return view;
    }

    @Override
    public void onBackPressed() {
        // Blocks closing during the policy fetch and the push request, whose callbacks dismiss the
        // progress dialog and then touch the list.
        if (isShowingProgressDialog()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClickItem(final CompoundButton v, NXPAdInformationItem adInformationItem) {
        // 스위치 상태와 데이터 상태가 같으면 처리하지 않음
        if (v.isChecked() == adInformationItem.isChecked()) {
            return;
        }

        // 연속 클릭 방지를 위해 클릭한 버튼을 600ms 동안 비활성화
        v.setEnabled(false);

        // The item is flipped before the request so it matches the switch; the failure paths
        // toggle it back through the adapter.
        adInformationItem.setChecked(!adInformationItem.isChecked());

        // Orders other than 1 and 3 only get the flip and the delayed re-enable.
        switch (adInformationItem.getAdInformationViewOrder()){
            case 1:
                onClickAdPushButton(adInformationItem);
                break;
            case 3:
                onClickSmsButton(adInformationItem);
                break;
            default:
                break;
        }

        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 600);

    }

    private void onClickAdPushButton(final NXPAdInformationItem adInformationItem) {
        final NPListener listener = new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                // Dismisses the progress shown before setPushPolicy; on failure an error alert
                // shows, the switch is toggled back, and resultListener is not called.
                dismissProgressDialog();

                ToyLog.d("agree push result : " + result.toString());
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // In Korea the caller is told only after the confirmation alert is accepted or
                    // cancelled; elsewhere it is told at once.
                    if (getLocaleManager().getCountry() == NXLocale.COUNTRY.Korea) {
                        // The text depends on the request tag; a tag that is neither OnPush nor
                        // OffPush gives an empty message.
                        String resId = "";
                        if(result.requestTag == NXToyRequestTag.OnPush.getValue()) {
                            resId = getLocaleManager().getString(R.string.npres_push_receive_on);
                        } else if(result.requestTag == NXToyRequestTag.OffPush.getValue()) {
                            resId = getLocaleManager().getString(R.string.npres_push_receive_off);
                        }

                        String retString = makeFormattedMesssage(resId);
                        showAlertDialog(retString, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (resultListener != null) {
                                    resultListener.onResult(result);
                                }
                            }
                        }, null);
                    } else {
                        if(resultListener != null) {
                            resultListener.onResult(result);
                        }
                    }
                } else {
                    showAlertDialog(getLocaleManager().getString(R.string.npres_push_sms_error), null, null);
                    adInformationListAdapter.toggleSwitch(adInformationItem);
                }
            }
        };

        // The request is chosen from the stored preference, not the switch: stored 1 sends 2, any
        // other value sends 1.
        int agreed = commonPreferenceController.getPushAgree();
        ToyLog.d("agree status(push) : " + agreed);

        showProgressDialog();

        if (agreed != 1) {
            policyManager.setPushPolicy(getActivity(), 1, listener);
        } else {
            policyManager.setPushPolicy(getActivity(), 2, listener);
        }
    }

    private void onClickSmsButton(final NXPAdInformationItem adInformationItem) {
        final NPListener listener = new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                ToyLog.d("validate policy result : " + result.toString());
                // Shared last step of every SMS path: success in Korea flips
                // isEnabledPhoneNumberCollection and shows a dated alert, failure shows a toast
                // and toggles the switch back; no progress dialog is involved.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    if (getLocaleManager().getCountry() == NXLocale.COUNTRY.Korea) {
                        // The text is chosen from the state before the flip: if collection was on,
                        // the request turned it off, so the off text is used.
                        String resString = isEnabledPhoneNumberCollection ? getStringResource(R.string.npres_phone_collect_off) : getStringResource(R.string.npres_phone_collect_on);
                        isEnabledPhoneNumberCollection = !isEnabledPhoneNumberCollection;

                        String retString = makeFormattedMesssage(resString);
                        showAlertDialog(retString, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (resultListener != null) {
                                    resultListener.onResult(result);
                                }
                            }
                        }, null);
                    } else {
                        if (resultListener != null) {
                            resultListener.onResult(result);
                        }
                    }
                } else {
                    String errMessage = localeManager.getString(R.string.npres_phone_number_not_using_msg);
                    NXToastUtil.show(applicationContext, errMessage, Toast.LENGTH_SHORT);
                    adInformationListAdapter.toggleSwitch(adInformationItem);
                }
            }
        };

        // 동의된 개인정보 수탁이 없으면 개인정보 수탁 동의 요청
        if (privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_NONE || privacyConsignedStatus == CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE) {
            showPersonalInformationConsignmentDialog(listener);
        }
        // 개인정보 수탁 동의인 경우 권한 확인 후 휴대폰 번호 수집 정책 변경
        else {
            // Runs once permission and a number are available: DELETE when collection is on, PUT
            // when it is off, both ending in listener.
            NPListener policyListener = new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        // 휴대폰 번호 수집 동의되어 있는 경우 해제
                        if (isEnabledPhoneNumberCollection) {
                            validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_DELETE, listener);
                        } else {
                            // 개인정보 수탁 동의+휴대폰 번호 수집 비동의 상태
                            validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_PUT, listener);
                        }
                    } else {
                        // 권한 획득 또는 정책 요청 실패
                        listener.onResult(result);
                    }
                }
            };

            if (hasPermissionReadPhoneState()) {
                // Already permitted, so the step is entered directly with a success result built
                // here, skipping the notice and permission dialogs.
                policyListener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", ""));
            }
            else {
                // 휴대폰 번호 수집 동의 안내 팝업 및 권한 요청 팝업
                showPhoneNumberCollectionConfirmDialog(policyListener);
            }
        }

    }

    /**
     * 휴대폰 연동 개인정보 수탁 처리
     */
    private void setPersonalInformationConsignmentStatus(final NPListener listener) {
        // Records consent with an empty phone entry and isTermsAgree taken from
        // privacyConsignedStatus, which the only caller sets to AGREE just before.
        HashMap<String, Object> requestData = new HashMap<String, Object>();
        requestData.put("phone", "");
        requestData.put("method", CODE_VALIDATE_POLICY_DATA_METHOD_PUT);
        requestData.put("isTermsAgree", privacyConsignedStatus);

        // Same policy code as the collection requests; the result is passed through unchanged.
        account.validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, requestData, new NPListener() {
            @Override
            public void onResult(final NXToyResult validatePolicyResult) {
                listener.onResult(validatePolicyResult);
            }
        });
    }


    /**
     * 휴대폰 번호 세팅 버튼 클릭후 개인정보 수탁 동의 처리
     */
    private void showPersonalInformationConsignmentDialog(final NPListener listener) {
        termsManager.showPersonalInformationConsignment(getActivity(), personalInfoConsignmentTitle, personalInfoConsignmentId, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // errorText is cleared before branching; a refusal sets the status to DISAGREE and
                // reports a plain -1 failure, which the SMS listener turns into a toast and a
                // switch reset.
                result.errorText = "";
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    privacyConsignedStatus = CODE_PERSONAL_INFO_CONSIGNMENT_DISAGREE;
                    listener.onResult(new NXToyResult(-1, "", ""));
                }
                else {
                    // Set before the consent request is sent; on its success the notice dialog,
                    // permission request and PUT follow in that order.
                    privacyConsignedStatus = CODE_PERSONAL_INFO_CONSIGNMENT_AGREE;
                    setPersonalInformationConsignmentStatus(new NPListener() {
                        @Override
                        public void onResult(NXToyResult result) {
                            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                showPhoneNumberCollectionConfirmDialog(listener);
                            } else {
                                listener.onResult(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 전화번호 권한 요청에 앞선 수집 동의 안내 팝업 출력
     */
    private void showPhoneNumberCollectionConfirmDialog(final NPListener listener) {
        // The notice dialog's result is not checked: the permission request follows whatever it
        // returns, and only a granted permission with a readable number leads to PUT.
        policyManager.showPermissionNoticeDialog(getActivity(), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                grantPhoneNumberPermission(new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            validatePhoneNumberCollectionPolicy(CODE_VALIDATE_POLICY_DATA_METHOD_PUT, listener);
                        } else {
                            listener.onResult(result);
                            // 약관 수집 비동의 또는 번호 수집 비동의한 경우
                            ToyLog.d("Disagree collection phone number or not found phone number.");
                        }
                    }
                });
            }
        });

    }

    /**
     *  확인 버튼 클릭 또는 취소 시 전달받은 리스너를 호출하는 알럿
     */
    private void showAlertDialog(final String resultMsg, final View.OnClickListener onClickListner, final DialogInterface.OnCancelListener onCancelListener) {
        final Activity activity = getActivity();
        // Without an activity nothing is shown and neither listener runs, so a pending result is
        // not passed on to resultListener.
        if (activity == null) {
            return;
        }

        // Built through runOnUiThread, so it can be called from network and permission callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new NXPAlertDialog.Builder(activity).setMessage(resultMsg).setPositiveButton(getStringResource(R.string.confirm), new NXClickListener() {
                    @Override
                    public void onSwallowClick(View view) {
                        if(null != onClickListner){
                            onClickListner.onClick(view);
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dlg) {
                        // With no cancel listener, cancelling falls back to the confirm listener
                        // with a null view, so the caller is told either way; every call in this
                        // class passes null here.
                        if (null != onCancelListener) {
                            onCancelListener.onCancel(dlg);
                        } else {
                            if(null != onClickListner) {
                                onClickListner.onClick(null);
                            }
                        }
                    }
                }).create().show();
            }
        });
    }

    private void sortList() {
        Collections.sort(adInformationItems, new Comparator<NXPAdInformationItem>() {
            @Override
            public int compare(NXPAdInformationItem btn1, NXPAdInformationItem btn2) {
                // Ascending view order by subtraction; only orders 1 and 3 are ever added, so the
                // difference cannot overflow. Example: push (1) against phone (3) gives -2, so
                // push stays first.
                return btn1.getAdInformationViewOrder() - btn2.getAdInformationViewOrder();
            }
        });

        // Called after each row change so the adapter redraws, and also when no row was added, as
        // outside Korea.
        adInformationListAdapter.notifyDataSetChanged();
    }

    /**
     * 휴대폰 번호 수집 정책 요청
     */
    private void validatePhoneNumberCollectionPolicy(String method, NPListener listener) {
        HashMap<String, Object> requestData = new HashMap<>();
        // The phone entry is whatever the telephony utility returns now; every call here follows a
        // permission check that also required a non-empty number.
        requestData.put("phone", NXTelephonyUtil.getPhoneNumber(getActivity()));
        requestData.put("method", method);
        account.validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, requestData, listener);
    }

    //년월일 포멧 처리
    private String makeFormattedMesssage(String str) {
        // Replaces every {%DATE} marker with today's date in yyyy-MM-dd form; text without the
        // marker is returned unchanged.
        return str.replace("{%DATE}", NXDateUtil.getCurrentTimeFormat("yyyy-MM-dd"));
    }

    /**
     * Receives push and SMS results, and auth crash errors from the initial state check; it may
     * stay null, since every call site checks for null first.
     */
    public void setResultListener(NPListener listener) {
        this.resultListener = listener;
    }
}
