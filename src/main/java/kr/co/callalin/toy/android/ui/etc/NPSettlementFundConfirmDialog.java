/*
 * Asks the user to agree or disagree before a funds settlement purchase, and is opened by
 * NPFundsSettlementDialog for certain policy replies. Yes opens NPFundsSettlementItemConfirmDialog
 * on top and relays its outcome, while No reports SETTLEMENT_FUND_DISAGREE through onComplete. The
 * listener has three separate exits: onComplete for a finished decision, onClose for the close
 * button or back key, and onCancel for the view's back button, which only dismisses this dialog.
 * The listener should be set before any button is used.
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
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundConfirmView;

public class NPSettlementFundConfirmDialog extends NPDialogBase {
    public static final String TAG = "NPSettlementFundConfirmDialog";

    public static final String KEY_ITEM_NAME = "itemName";
    public static final String KEY_ITEM_PRICE = "itemPrice";

    // member variable
    private String itemName;
    private String itemPrice;
    private NPSettlementFundConfirmListener resultListener;
    private List<NXToyTerm> policyTerms;
    
    /**
     * Only onComplete carries a result. For onClose and onCancel the parent decides what, if
     * anything, to report.
     */
    public interface NPSettlementFundConfirmListener {
        void onCancel();
        void onClose();
        void onComplete(NXToyResult result);
    }


    public static NPSettlementFundConfirmDialog newInstance(Activity activity, String itemName, String itemPrice) {
        NPSettlementFundConfirmDialog dialog = new NPSettlementFundConfirmDialog();
        Bundle args = new Bundle();
        
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_ITEM_NAME, itemName);
        args.putString(KEY_ITEM_PRICE, itemPrice);
        
        dialog.setArguments(args);
        return dialog;
    }
    
    /**
     * From the item dialog, only the confirm result is forwarded. Its cancel result is dropped and
     * onClose is called instead, so the parent reports its own cancel. This dialog dismisses
     * itself after notifying.
     */
    private void showSettlementFundItemConfirm() {

        NPFundsSettlementItemConfirmDialog dlg = NPFundsSettlementItemConfirmDialog.newInstance(getActivity(), itemName, itemPrice);

        dlg.setResultListener(new NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener() {
            @Override
            public void onConfirm(NXToyResult result) {
                resultListener.onComplete(result);
                dismiss();
            }

            @Override
            public void onClose(NXToyResult result) {
                resultListener.onClose();
                dismiss();
            }
        });

        dlg.setPolicyTerms(policyTerms);

        dlg.showDialog(getActivity(), NPFundsSettlementItemConfirmDialog.TAG);
    }


    @Override
    public View createView() {
        NXPSettlementFundConfirmView confirmView = (NXPSettlementFundConfirmView)View.inflate(applicationContext, R.layout.nxp_settlement_fund_confirm_view, null);

        itemName = getArguments().getString(KEY_ITEM_NAME);
        itemPrice = getArguments().getString(KEY_ITEM_PRICE);

        String localeCode = NXLocale.LOCALE.JA_JP.getLocaleCode();
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        
        confirmView.setTitle(localeManager.getString(R.string.npsettlementfund_minor_agree_title, localeCode));
        // itemName is passed twice, so the template's two placeholders are both filled with the
        // item name.
        String desc = String.format(localeManager.getString(R.string.npsettlementfund_minor_agree_desc, localeCode), itemName, itemName);
        confirmView.setDescriptionText(desc);
        
        confirmView.setYesButton(localeManager.getString(R.string.yes, localeCode), new NXClickListener() {
            
            @Override
            public void onSwallowClick(View v) {
                showSettlementFundItemConfirm();
            }
        });
        
        confirmView.setNoButton(localeManager.getString(R.string.no, localeCode), new NXClickListener() {
            
            @Override
            public void onSwallowClick(View v) {
                // Disagreement goes through onComplete, not onClose, so the parent passes this
                // SETTLEMENT_FUND_DISAGREE result to its caller instead of a cancel.
                NXToyResult result = new NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_DISAGREE.getCode(), "Not agree", "Not agree");
                result.requestTag = NXToyRequestTag.GetPolicyList.getValue();
                
                resultListener.onComplete(result);
                dismiss();
            }
        });
        
        confirmView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                onBackPressed();
            }
        });

        // This back button differs from the close button: onCancel lets the parent stay open,
        // while close makes the parent report a user cancel and end.
        confirmView.setOnBackButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                resultListener.onCancel();
                dismiss();
            }
        });
        return confirmView;
    }

    /**
     * Here the base class handles the back press before the listener is notified, the reverse of
     * the order in the item confirm dialog.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        resultListener.onClose();
    }

    /**
     * A public entry point that closes the same way as the back key.
     */
    public void onCloseBtnClick() {
        onBackPressed();
    }
    
    /**
     * Null becomes an empty list. A non-null list is stored by reference and passed on to the item
     * dialog.
     */
    public void setPolicyTerms(List<NXToyTerm> terms) {
        if (terms != null) {
            policyTerms = terms;
        } else {
            policyTerms = new ArrayList<>();
        }
    }
    
    public void setResultListener(NPSettlementFundConfirmListener listener) {
        resultListener = listener;
    }
}
