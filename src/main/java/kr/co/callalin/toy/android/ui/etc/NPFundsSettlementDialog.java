/*
 * Collects a birth year and month for a funds settlement purchase, posts it to the policy server,
 * and picks the next screen from the server's answer. The user taps the birthday field, picks a
 * date in NXPDatePickerDialog, and confirms it in an alert. Only after that does validatePolicy
 * make the network call. A successful reply opens NPSettlementFundConfirmDialog (values 0 and 2)
 * or goes straight to NPFundsSettlementItemConfirmDialog (value 1), and results from those child
 * dialogs come back through handleResult, which also dismisses this dialog. Cancelling ends in
 * onClose, which reports SETTLEMENT_FUND_USER_CANCELED.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.etc.view.NXPDatePickerView;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundView;
import kr.co.callalin.toy.listener.NPListener;

public class NPFundsSettlementDialog extends NPDialogBase {
    public static final String TAG = "NPFundsSettlementDialog";
    public static final String KEY_ITEM_NAME = "itemName";
    public static final String KEY_ITEM_PRICE = "itemPrice";
    
    private String itemName;
    private String itemPrice;
    private String localeCode;
    private List<NXToyTerm> policyTerms;
    
    /**
     * -1 means no date has been picked yet. onConfirm will not proceed while either value is below
     * 1, and the date picker callback in createView is the only place these values are set.
     */
    private int currentYear = -1;
    private int currentMonth = -1;
    
    private NPListener resultListener;
    private NXToyLocaleManager localeManager;
    
    /**
     * Each result from this dialog or its children passes through here. The listener is optional,
     * but dismiss runs either way, so any forwarded child result also closes this dialog.
     */
    private void handleResult(NXToyResult result) {
        if (resultListener != null) {
            resultListener.onResult(result);
        }
        dismiss();
    }

    /**
     * Item name and price are placed in the arguments Bundle and read back in createView. The
     * theme is NPDialogBase's default for the given activity.
     */
    public static NPFundsSettlementDialog newInsatnce(Activity activity, String itemName, String itemPrice) {
        NPFundsSettlementDialog dialog = new NPFundsSettlementDialog();
        Bundle args = new Bundle();
        
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_ITEM_NAME, itemName);
        args.putString(KEY_ITEM_PRICE, itemPrice);
        
        dialog.setArguments(args);
        return dialog;
    }
    
    /**
     * Builds the user-cancel result shared by the close button, the back key and the consent
     * dialog's close path. The request tag is GetPolicyList, like the other results in this flow.
     */
    private void onClose() {
        NXToyResult result = new NXToyResult();
        result.errorCode = NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode();
        result.errorText = "user cancel";
        result.errorDetail = "user cancel";
        result.requestTag = NXToyRequestTag.GetPolicyList.value;
        handleResult(result);
    }
    
    private void onConfirm() {
        // Guards against a tap before the date picker has reported a year and month, while the
        // fields still hold -1.
        if (currentYear < 1 || currentMonth < 1) {
            return;
        }
        
        // The localized template receives year and then month, so it needs two placeholders in
        // that order.
        String desc = String.format(localeManager.getString(R.string.npsettlementfund_birthday_confirm_desc, localeCode)
                , currentYear, currentMonth);
        
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());
        builder.setMessage(desc)
                .setPositiveButton(localeManager.getString(R.string.yes, localeCode), new NXClickListener() {
                    
                    @Override
                    protected void onSwallowClick(View v) {
                        // The network call happens only after this second confirmation. No just
                        // closes the alert and keeps the picked date.
                        validatePolicy();
                    }
                })
                .setNegativeButton(localeManager.getString(R.string.no, localeCode), null);
        builder.show();
    }
    
    /**
     * Opens the purchase confirmation directly. Its confirm and close results are both forwarded
     * unchanged through handleResult, so the caller receives whatever result that dialog built.
     */
    private void showSettlementFundItemConfirm() {
        NPFundsSettlementItemConfirmDialog dlg = NPFundsSettlementItemConfirmDialog.newInstance(getActivity(), itemName, itemPrice);
        
        dlg.setResultListener(new NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener() {
            
            @Override
            public void onConfirm(NXToyResult result) {
                handleResult(result);
            }
            
            @Override
            public void onClose(NXToyResult result) {
                handleResult(result);
            }
        });
        
        dlg.setPolicyTerms(policyTerms);
        
        dlg.showDialog(getActivity(), NPFundsSettlementItemConfirmDialog.TAG);
    }
    
    /**
     * Posts the picked date to the policy manager while a progress dialog is showing, then chooses
     * the next screen from the reply.
     */
    private void validatePolicy() {
        // Year and month are joined as plain decimal text with no separator. For example, 2001 and
        // 12 become "200112".
        String date = String.format("%s%s", currentYear, currentMonth);
        
        showProgressDialog();
        NXPPolicyManager.getInstance().putFundsSettlementPolicy(getActivity(), date, new NPListener() {
            
            @Override
            public void onResult(final NXToyResult result) {
                // The progress dialog is cleared before branching, so both success and failure
                // remove it.
                dismissProgressDialog();
                if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    
                    // The cast relies on the policy manager returning an
                    // NXToyFundsSettlementPolicyResult when errorCode is SUCCESS.
                    int isSubscription = ((NXToyFundsSettlementPolicyResult)result).result.isSubscription;
                    // Values 0 and 2 add the consent step of NPSettlementFundConfirmDialog, and 1
                    // goes straight to the purchase confirmation. Any other value leaves this
                    // dialog open with no further screen.
                    switch (isSubscription) {
                    case 0:
                    case 2:
                        NPSettlementFundConfirmDialog dlg = NPSettlementFundConfirmDialog.newInstance(getActivity(), itemName, itemPrice);
                        dlg.setPolicyTerms(policyTerms);
                        
                        dlg.setResultListener(new NPSettlementFundConfirmDialog.NPSettlementFundConfirmListener() {
                            
                            @Override
                            public void onComplete(NXToyResult result) {
                                handleResult(result);
                            }
                            
                            @Override
                            public void onClose() {
                                // The call is qualified because an unqualified onClose() here
                                // would call the anonymous listener's own onClose. It turns the
                                // child's close into the standard user-cancel result.
                                NPFundsSettlementDialog.this.onClose();
                            }
                            
                            @Override
                            public void onCancel() {
                                // The consent dialog's back button only logs here, and that dialog
                                // dismisses itself, so the user returns to this dialog with the
                                // chosen date still set.
                                ToyLog.d("On click back button - " + NPSettlementFundConfirmDialog.TAG);
                            }
                        });
                        
                        dlg.showDialog(getActivity(), NPSettlementFundConfirmDialog.TAG);
                        
                        break;
                    case 1: // go on purchase
                        showSettlementFundItemConfirm();
                        break;
                    }
                    
                } else {
                    // The toast is posted through runOnUiThread from the policy callback. On
                    // failure this dialog stays open, so the user can confirm again.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            NXToastUtil.show(applicationContext, result.errorText, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        
    }
    
    @Override
    public View createView() {
        final NXPSettlementFundView settlementFundView = (NXPSettlementFundView)View.inflate(applicationContext, R.layout.nxp_settlement_fund_view, null);
        
        // Item name and price come from the arguments, so instances should be created through
        // newInsatnce.
        itemName = getArguments().getString(KEY_ITEM_NAME);
        itemPrice = getArguments().getString(KEY_ITEM_PRICE);
        // Strings are always looked up in the Japanese locale, whatever the device setting.
        localeCode = NXLocale.LOCALE.JA_JP.getLocaleCode();
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        
        settlementFundView.setTitle(localeManager.getString(R.string.npsettlementfund_title, localeCode));
        String desc = String.format(localeManager.getString(R.string.npsettlementfund_desc, localeCode), itemName);
        settlementFundView.setDescriptionText(desc);
        
        // The picker reports here. Storing the values, showing the formatted birthday and enabling
        // the confirm button all happen together once a date exists.
        NXPDatePickerView.NXPDatePcikerListener pcikerListener = new NXPDatePickerView.NXPDatePcikerListener() {
            
            @Override
            public void onConfirm(int year, int month) {
                currentYear = year;
                currentMonth = month;
                
                String birthday = String.format(localeManager.getString(R.string.npsettlementfund_birthday, localeCode)
                        , currentYear, currentMonth);
                settlementFundView.setBirthDay(birthday);
                settlementFundView.setConfirmButtonEnabled(true);
                
            }
            
            @Override
            public void onCancel() {
            }
        };
        
        settlementFundView.setConfirmButton(localeManager.getString(R.string.confirm, localeCode), new NXClickListener() {
            
            @Override
            public void onSwallowClick(View view) {
                onConfirm();
            }
        });
        
        settlementFundView.setOnBirthDayEditTextClickListener(new NXClickListener() {
            
            @Override
            public void onSwallowClick(View view) {
                Activity activity = getActivity();
                
                // Without an activity the picker cannot be shown, so the tap is ignored.
                if (activity == null) {
                    return;
                }
                
                NXPDatePickerDialog dlg = NXPDatePickerDialog.newInstance(activity);
                dlg.setDatePickerListener(pcikerListener);
                dlg.showDialog(activity, "NXPDatePickerDialog");
            }
            
        });
        
        settlementFundView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                onClose();
            }
        });
        
        return settlementFundView;
    }
    
    /**
     * The hardware back key behaves like the close button and reports a user cancel.
     */
    @Override
    public void onBackPressed() {
        onClose();
    }
    
    /**
     * Null is replaced with an empty list, so once this is called the child dialogs get a non-null
     * list. A non-null list is kept by reference.
     */
    public void setPolicyTerms(List<NXToyTerm> terms) {
        if (terms != null) {
            policyTerms = terms;
        } else {
            policyTerms = new ArrayList<>();
        }
    }
    
    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }
    
}
