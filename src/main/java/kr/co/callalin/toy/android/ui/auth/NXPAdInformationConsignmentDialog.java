/*
 * Shows terms for the user to agree to, built from two term lists that must be supplied with
 * setTermsList before the view is created. Checkbox changes write isAgree into the policy list (1
 * for agreed, 2 for not agreed) and enable or disable the dependent terms named in cTermsID. The
 * agree button requires every policy term to be 1, submits the merged list through termsManager,
 * passes the server result to resultListener and dismisses. Disagree and back report a
 * LOGIN_USER_CANCELED result instead.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsItem;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsView;
import kr.co.callalin.toy.listener.NPListener;

/**
 *  광고정보 수신/위탁동의 View 를 제공하는  Dialog class입니다.
 *
 */
public class NXPAdInformationConsignmentDialog extends NPDialogBase implements NXPTermsView.NXPTermsAgreementStateChangeListener, NXPTermsView.NXPTermsAgreementButtonClickListener, NXPTermsView.NXPTermsViewContentsButtonClickListener
{
    public static final String TAG = "NXPAdInformationConsignmentDialog";
    private NXToyLocaleManager localeManager;
    private NPListener resultListener;
    /**
     * Terms whose isAgree flags are edited by the checkboxes and checked by the agree button.
     */
    private List<NXToyTerm> policyTermsList;
    private List<NXToyTerm> agreeTermsList;
    private NXPTermsView termsView;
    private NXPTermsManager termsManager;

    /**
     * NXPAdInformationConsignmentDialog 를 만든다
     *
     * @param activity 현재 Activity 정보
     * @return NXPAdInformationConsignmentDialog 만들어진 약관 Dialog
     */
    public static NXPAdInformationConsignmentDialog newInstance(Activity activity)
    {
        NXPAdInformationConsignmentDialog dialog = new NXPAdInformationConsignmentDialog();

        Bundle bundle = new Bundle();
        // The theme, chosen from the activity window, is stored in the arguments under the
        // "android:theme" key.
        bundle.putInt("android:theme", getToyDefaultTheme(activity));

        dialog.setArguments(bundle);

        return dialog;
    }
    /**
     * 광고정보 수신/위탁동의 Dialog의 View 를 생성한다.
     */
    @Override
    public View createView()
    {
        localeManager = NXToyLocaleManager.getInstance(applicationContext);

        termsManager = NXPTermsManager.getInstance();

        termsView = (NXPTermsView) View.inflate(applicationContext, R.layout.nxp_terms_view, null);
        // The close button is hidden, so the dialog is left only through agree, disagree or back.
        termsView.setCloseButtonVisibility(View.INVISIBLE);
        termsView.setTermsAgreementStateChangeListener(this);
        termsView.setTermsAgreementButtonClickListener(this);
        termsView.setTermsViewContentButtonClickListener(this);
        termsView.setTitleText(localeManager.getString(R.string.npterms_terms_header));

        String descriptionText = localeManager.getString(R.string.npres_terms_description_text);

        termsView.setDescriptionTextView(descriptionText);
        termsView.setRightButtonText(localeManager.getString(R.string.npterms_agree_btn));
        termsView.setLeftButtonText(localeManager.getString(R.string.npterms_disagree_btn));
        termsView.setLeftButtonEnabled(true);
        // Both lists go to the view together with the current country from the locale manager
        // instance.
        termsView.setTermsList(policyTermsList, agreeTermsList, NXToyLocaleManager.getInstance().getCountry());

        return termsView;
    }

    @Override
    public void onCheckBoxClick(NXToyTerm terms, boolean isChecked)
    {
        // Matches the term by termID and records 1 when checked or 2 when unchecked; only the
        // first match changes.
        for (NXToyTerm tOrigin: policyTermsList)
        {
            if (terms.termID == tOrigin.termID)
            {
                tOrigin.isAgree = isChecked ? 1 : 2;
                break;
            }
        }

        // A term without dependent IDs needs no further work.
        if(terms.cTermsID == null || terms.cTermsID.isEmpty())
        {
            return;
        }

        Map<Integer, NXPTermsItem> mapTerms = termsView.getTermsItemListToMap();

        // For each dependent ID present in the view, the item is enabled when the passed term's
        // isAgree is 1. Otherwise its own term is set to 2 and the item is disabled. Example: a
        // term with cTermsID [5] and isAgree 2 forces term 5 to 2 and greys it out.
        for (int termsID: terms.cTermsID)
        {
            if (mapTerms.containsKey(termsID))
            {
                NXPTermsItem item = mapTerms.get(termsID);
                NXToyTerm toyTerm = (NXToyTerm) item.getTag();

                if (terms.isAgree == 1)
                {
                    item.setTermsItemEnabled(true);
                }else
                {
                    toyTerm.isAgree = 2;
                    item.setTermsItemEnabled(false);
                }
            }
        }
    }

    @Override
    public void onShowTerms(String title, int termsID)
    {
        // 들어온 termID에 해당하는 약관 상세 상태로 변경
        termsManager.showTermsDetail(getActivity(), termsID);
    }

    @Override
    public void onRightButtonClick()
    {
        // Any policy term that is not 1, including 2 or an unset value, blocks submission and
        // shows a toast.
        boolean isAllTermAgreed = true;

        for (NXToyTerm term : policyTermsList)
        {
            if (term.isAgree != 1)
            {
                ToyLog.d("Not Agree to all terms");
                isAllTermAgreed = false;
                break;
            }
        }

        if (!isAllTermAgreed)
        {
            NXToastUtil.show(applicationContext, localeManager.getString(R.string.need_terms_agree), Toast.LENGTH_LONG);
            return;
        }

        // Shown before the request so that onBackPressed ignores back presses while the request
        // runs.
        progressDialog.show();

        List<NXToyTerm> terms = termsManager.changeTermsAgreementStatus(agreeTermsList, policyTermsList);
        termsManager.agreeTermsWithoutUpdateToyToken(terms, new NPListener()
        {
            @Override
            public void onResult(NXToyResult result)
            {
                // Whatever the outcome, the callback closes the loader, forwards the result to the
                // listener and dismisses.
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }

                if (resultListener != null)
                {
                    resultListener.onResult(result);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onLeftButtonClick()
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        // Back does nothing while the agreement request is in flight.
        if (progressDialog != null && progressDialog.isShowing())
        {
            return;
        }

        // Cancellation is reported as LOGIN_USER_CANCELED with the AgreeTerms tag, and the same
        // localized text goes into errorText and errorDetail.
        NXToyResult result = new NXToyResult();
        result.errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
        result.errorText = localeManager.getString(R.string.npres_logincancel);
        result.errorDetail = localeManager.getString(R.string.npres_logincancel);
        result.requestTag = NXToyRequestTag.AgreeTerms.getValue();

        if (resultListener != null)
        {
            resultListener.onResult(result);
        }

        super.onBackPressed();
    }

    public void setResultListener(NPListener listener)
    {
        resultListener = listener;
    }

    /**
     * The agree list comes first and the policy list second.
     */
    public void setTermsList(List<NXToyTerm> agree, List<NXToyTerm> policy)
    {
        agreeTermsList = agree;
        policyTermsList = policy;
    }
}
