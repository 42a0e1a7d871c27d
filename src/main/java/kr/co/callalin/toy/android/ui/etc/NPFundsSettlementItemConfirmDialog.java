/*
 * Shows the item name, price and policy terms for a final purchase confirmation and reports the
 * user's decision to the listener set by the parent. Confirming needs a second Yes in an alert,
 * which sends a result with error code 0 and then dismisses. The close button and the back key
 * both go through onBackPressed and send a SETTLEMENT_FUND_USER_CANCELED result. setPolicyTerms
 * and setResultListener should be called before showing, since createView reads the terms and both
 * exits call the listener.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundItemConfirmView;

public class NPFundsSettlementItemConfirmDialog extends NPDialogBase {
    public static final String TAG = "NPFundsSettlementItemConfirmDialog";

    public static final String KEY_ITEM_NAME = "itemName";
    public static final String KEY_ITEM_PRICE = "itemPrice";

    // member variable
    private String itemName;
    private String itemPrice;
    private String localeCode;
    private NPSettlementFundItemConfirmListener resultListener;
    private List<NXToyTerm> policyTerms;
    private NXToyLocaleManager localeManager;
    
    /**
     * onConfirm carries the purchase-approved result and onClose carries the cancel result. Both
     * tag the request as GetPolicyList.
     */
    public interface NPSettlementFundItemConfirmListener {
        void onConfirm(NXToyResult result);
        void onClose(NXToyResult result);
    }
    
    public static NPFundsSettlementItemConfirmDialog newInstance(Activity activity, String itemName, String itemPrice) {
        NPFundsSettlementItemConfirmDialog dialog = new NPFundsSettlementItemConfirmDialog();
        Bundle args = new Bundle();
        
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_ITEM_NAME, itemName);
        args.putString(KEY_ITEM_PRICE, itemPrice);
        
        dialog.setArguments(args);
        return dialog;
    }
    
    /**
     * The purchase button only opens this alert. No closes the alert and leaves this dialog
     * showing.
     */
    private void onConfirm() {
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());
        builder.setMessage(String.format(localeManager.getString(R.string.npsettlementfund_item_confirm_desc, localeCode), itemName, itemPrice))
        .setPositiveButton(localeManager.getString(R.string.yes, localeCode), new NXClickListener() {
            
            @Override
            protected void onSwallowClick(View v) {
                // Error code 0 with empty texts is the approval result, which the parent forwards
                // to its own listener.
                NXToyResult result = new NXToyResult(0, "", "");
                result.requestTag = NXToyRequestTag.GetPolicyList.getValue();
                resultListener.onConfirm(result);
                    
                // The listener runs before this dialog dismisses itself.
                dismiss();
            }
        }).setNegativeButton(localeManager.getString(R.string.no, localeCode), null);
        
        builder.show();
    }
    
    @Override
    public View createView() {
        NXPSettlementFundItemConfirmView confirmView = (NXPSettlementFundItemConfirmView)View.inflate(applicationContext, R.layout.nxp_settlement_fund_item_confirm_view, null);
        
        itemName = getArguments().getString(KEY_ITEM_NAME);
        itemPrice = getArguments().getString(KEY_ITEM_PRICE);
        // Uses the same fixed Japanese locale as the other settlement dialogs.
        localeCode = NXLocale.LOCALE.JA_JP.getLocaleCode();
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        
        confirmView.setTitle(localeManager.getString(R.string.npsettlementfund_item_confirm_title, localeCode));
        confirmView.setItemNameText(String.format(localeManager.getString(R.string.npsettlementfund_item_confirm_name, localeCode), itemName));
        confirmView.setItemPriceText(String.format(localeManager.getString(R.string.npsettlementfund_item_confirm_price, localeCode), itemPrice));
        
        // Terms may be null if setPolicyTerms was never called. Null entries are skipped, and each
        // remaining term becomes a row whose tap opens its detail by termID.
        if(policyTerms != null) {
            for(int i = 0; i < policyTerms.size(); i++) {
                // Declared final so that each click listener captures its own iteration's term.
                final NXToyTerm nxToyTerm = policyTerms.get(i);
                
                if(nxToyTerm != null) {
                    confirmView.addTerm(nxToyTerm.title, new NXClickListener() {
                        
                        @Override
                        protected void onSwallowClick(View v) {
                            NXPTermsManager.getInstance().showTermsDetail(getActivity(), nxToyTerm.termID);
                        }
                    });
                }
            }
        }
        
        confirmView.setOnConfirmButton(localeManager.getString(R.string.npsettlementfund_item_purchase, localeCode), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                onConfirm();
            }
        });
        
        confirmView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                // The close button reuses the back handling, so both paths send the same cancel
                // result.
                onBackPressed();
            }
        });
        
        return confirmView;
    }
    
    @Override
    public void onBackPressed() {	
        // The listener is notified before the base class handles the back press.
        NXToyResult result = new NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode(), "user cancel", "user cancel");
        result.requestTag = NXToyRequestTag.GetPolicyList.getValue();
        resultListener.onClose(result);
        
        super.onBackPressed();
    }
    
    /**
     * Starts from an empty list and replaces it with the given one when that is non-null, so a
     * null argument leaves an empty list. The given list is kept by reference.
     */
    public void setPolicyTerms(List<NXToyTerm> terms) {
        policyTerms = new ArrayList<>();

        if (terms != null) {
            policyTerms = terms;
        }
    }

    public void setResultListener(NPSettlementFundItemConfirmListener listener) {
        resultListener = listener;
    }

}
