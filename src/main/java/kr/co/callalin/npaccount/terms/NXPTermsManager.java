/*
 * Gathers the app's terms-of-service handling behind one lazily created shared instance: checks
 * over lists of NXToyTerm agreement states, helpers that open term text pages, toasts and consent
 * dialogs, and calls handed to a fresh NXPTermsV2 made for each request. Agreement state lives in
 * each term's isAgree field, read against its optional field. changeTermsAgreementStatus and the
 * title merge change the terms they are given in place rather than copying them. The two-argument
 * getTermsList fetches the current terms from the server and carries their titles onto the user's
 * login terms, which callers can take from the session through getLoginTermsList.
 */
package kr.co.callalin.npaccount.terms;

import android.app.Activity;
import android.widget.Toast;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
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
import java.util.HashMap;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.eventkeys.NXPEventKeys;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV2;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NXPAdInformationConsignmentDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsManager {
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * instance, not a half-published one.
     */
    private static volatile NXPTermsManager instance;
    private NXPTermsManager() {}

    /**
     * Values held in NXToyTerm.optional.
     */
    public static final int 	TERMS_TYPE_REQUIRED = 0; // 필수
    public static final int 	TERMS_TYPE_OPTIONAL = 1;  // 선택

    /**
     * Values held in NXToyTerm.isAgree; didCheckAllTerms counts NONE as an unanswered term, while
     * DISAGREE still counts as an answer for an optional one.
     */
    public static final int TERMS_NONE        = 0; // 동의정보가 없을 경우
    public static final int TERMS_AGREE       = 1; // 동의함
    public static final int TERMS_DISAGREE    = 2; // 안함

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two threads that both passed the first check from each creating one.
     */
    public static NXPTermsManager getInstance(){
        if(instance == null){
            synchronized (NXPTermsManager.class){
                if(instance == null){
                    instance = new NXPTermsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Copies each matching current term's title onto the login term with the same termID and
     * returns the login list itself, edited in place. Login terms with no match keep their title,
     * and current terms missing from the login list are dropped. A null list counts as empty, so a
     * null login list yields a new empty list. Example: current [{7,"A"}] and login
     * [{7,"old"},{9,"B"}] give [{7,"A"},{9,"B"}].
     */
    private List<NXToyTerm> compareCurrentTermsListToLoginTermsList(List<NXToyTerm> currentTermsList, List<NXToyTerm> loginTermsList){
        currentTermsList = currentTermsList == null ? new ArrayList<>() : currentTermsList;
        loginTermsList = loginTermsList == null ? new ArrayList<>() : loginTermsList;

        // If the current list holds a termID twice, the later term's title wins.
        HashMap<Integer, NXToyTerm> currentTermsHashMap = new HashMap<>();
        for(NXToyTerm currentTerm : currentTermsList){
            currentTermsHashMap.put(currentTerm.termID, currentTerm);
        }

        for(NXToyTerm loginTerm : loginTermsList){
            NXToyTerm currentTerm = currentTermsHashMap.get(loginTerm.termID);

            if(currentTerm != null){
                loginTerm.title = currentTerm.title;
            }
        }

        return loginTermsList;
    }
    /**
     * A new NXPTermsV2 is made for each call, so no state carries over between requests.
     */
    private NXPTerms createNXPTerms(){
        return new NXPTermsV2();
    }

    private String getPageServerURL() {
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page);
    }

    /**
     * Sends the TermsAgree tracking event with a "time" string in the pattern below; goTermsAgree
     * calls it before opening the terms dialog.
     */
    private void sendRegistrationCompleteNXLog(){
        String stringFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; // 2016-01-11T11:45:52.321Z
        String currentDate = NXDateUtil.changeHour(null, stringFormat, 0);

        HashMap<String, Object> logParams = new HashMap<>();
        logParams.put("time", currentDate);

        NXPEventKeys.trackingEvent("TermsAgree", logParams);
    }

    public void agree(Activity activity, List<NXToyTerm> termsList, NXPTerms.NXPAgreeTermsListener nxpAgreeTermsListener){
        createNXPTerms().agree(activity, termsList, nxpAgreeTermsListener);
    }

    public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termsList, NPListener npListener){
        createNXPTerms().agreeTermsWithoutUpdateToyToken(termsList, npListener);
    }

    /**
     * Sets isAgree to TERMS_AGREE on each term whose termID appears in agreedTermsList and returns
     * the same list; other terms are left as they are, and none is set to disagree. Example: terms
     * [3,5] with agreed [5] marks only term 5.
     */
    public List<NXToyTerm> changeTermsAgreementStatus(List<NXToyTerm> termsList, List<NXToyTerm> agreedTermsList){
        HashMap<Integer, NXToyTerm> agreementTermsHashMap = termsListToTermsMap(agreedTermsList);

        for(NXToyTerm term : termsList){
            if(agreementTermsHashMap.containsKey(term.termID)){
                term.isAgree = TERMS_AGREE;
            }
        }

        return termsList;
    }

    /**
     * If every term already counts as checked, reports a result tagged EnterToy straight to
     * npListener without opening any UI. Otherwise it opens the terms dialog through goTermsAgree,
     * passing true as the dialog's didCheckAllTerms flag.
     */
    public void checkAdditionalTermsFromEnterToy(final Activity activity, final List<NXToyTerm> termsList, int presentationType, final NPListener npListener, NXPTerms.NXPUpdateNpTokenCallback callback){

        if(didCheckAllTerms(termsList)) {
            NXToyResult nxToyResult = new NXToyResult();
            nxToyResult.requestTag = NXToyRequestTag.EnterToy.getValue();
            npListener.onResult(nxToyResult);
            return;
        }

        goTermsAgree(activity, termsList, true, npListener, callback);
    }

    /**
     * Opens "<page server>/term/<termsNo>", e.g. ".../term/7", in the board web view with the
     * title bar hidden.
     */
    public void showTermsDetail(Activity activity, int termsNo){
        String termsDetailUrl = String.format("%s/term/%s", getPageServerURL(), termsNo);
        NXPWebInfo webInfo = new NXPWebInfo(termsDetailUrl);
        webInfo.setTitleBar(false);

        NXBoardManager.getInstance().showWeb(activity, webInfo, null);
    }

    /**
     * Opens "<page server>/term/text/<termsNo>" instead, showing the given title.
     */
    public void showTermsDetail(Activity activity, String title, int termsNo){
        String termsDetailUrl = String.format("%s/term/text/%s", getPageServerURL(), termsNo);
        NXPWebInfo webInfo = new NXPWebInfo(termsDetailUrl);
        webInfo.setTitle(title);

        NXBoardManager.getInstance().showWeb(activity, webInfo, null);
    }

    /**
     * True when the list is null or empty, or when every required term is agreed and every
     * optional term has an answer. Example: an optional term at TERMS_DISAGREE passes, a required
     * one at TERMS_DISAGREE fails, and an optional one at TERMS_NONE fails. Terms whose optional
     * value is neither 0 nor 1 are not checked.
     */
    public boolean didCheckAllTerms(List<NXToyTerm> termsList){
        if(termsList == null || termsList.isEmpty())
            return true;

        for(NXToyTerm nxToyTerm : termsList){
            if(nxToyTerm.optional == NXPTermsManager.TERMS_TYPE_REQUIRED && nxToyTerm.isAgree != NXPTermsManager.TERMS_AGREE)
                return false;

            if(nxToyTerm.optional == NXPTermsManager.TERMS_TYPE_OPTIONAL && nxToyTerm.isAgree == NXPTermsManager.TERMS_NONE)
                return false;
        }

        return true;
    }

    /**
     * Returns the session's login terms, or an immutable empty list when there is no session, so
     * callers must not add to the result.
     */
    public List<NXToyTerm> getLoginTermsList(){
        NXToySession nxToySession = NXToySessionManager.getInstance().getSession();
        if(nxToySession != null){
            return nxToySession.getLoginTermsList();
        }else{
            return Collections.emptyList();
        }
    }

    public void getTermsList(final NPListener npListener){
        createNXPTerms().getTermsList(npListener);
    }

    /**
     * The tracking event goes out on every call, before the dialog is shown and whatever the user
     * then chooses.
     */
    public void goTermsAgree(Activity activity, List<NXToyTerm> termList, boolean didCheckAllTerms, NPListener npListener, NXPTerms.NXPUpdateNpTokenCallback updateNpTokenCallback){
        sendRegistrationCompleteNXLog(); // NXLog
        createNXPTerms().show(activity, termList, didCheckAllTerms, npListener, updateNpTokenCallback);
    }

    /**
     * Looks only at required terms: true for a null or empty list, and false as soon as one
     * required term is not TERMS_AGREE. Optional terms never affect the result.
     */
    public boolean isAgreeAllRequiredTerms(List<NXToyTerm> agreeTermsList){
        if(agreeTermsList == null || agreeTermsList.isEmpty()){
            return true;
        }

        for(NXToyTerm nxToyTerm : agreeTermsList){
            if(nxToyTerm.optional == NXPTermsManager.TERMS_TYPE_REQUIRED) {
                if(nxToyTerm.isAgree != NXPTermsManager.TERMS_AGREE){
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Shows up to two short toasts, the ad one first, for agreed terms whose type list holds
     * "adToast" or "nightToast". Each message fills its localized format with the company name and
     * today's date as yyyy.MM.dd.
     */
    public void showPushAgreementToastIfNeeded(Activity activity, List<NXToyTerm> termsList){
        if(termsList == null || termsList.isEmpty()) {
            return;
        }

        String adFormat           = null;
        String eveningNightFormat = null;
        NXToyLocaleManager nxToyLocaleManager = NXToyLocaleManager.getInstance(activity);
        for(NXToyTerm nxToyTerm : termsList){
            if(nxToyTerm.type == null || nxToyTerm.type.isEmpty()){
                continue;
            }

            for(String type : nxToyTerm.type){
                if(type.equals("adToast")){
                    // The null check keeps the format from the first agreed adToast term, so later
                    // adToast terms are skipped.
                    if(adFormat == null && nxToyTerm.isAgree == NXPTermsManager.TERMS_AGREE){
                        adFormat = nxToyLocaleManager.getStringEx(R.string.npres_ad_information_toast_on, "");
                    }
                }else if(type.equals("nightToast")){
                    if(eveningNightFormat == null && nxToyTerm.isAgree == NXPTermsManager.TERMS_AGREE){
                        eveningNightFormat = nxToyLocaleManager.getStringEx(R.string.npres_night_push_receive_on, "");
                    }
                }
            }

            // Once both formats are found, later terms cannot change anything, so the scan stops.
            if(NXStringUtil.isNotEmpty(adFormat) && NXStringUtil.isNotEmpty(eveningNightFormat)){
                break;
            }
        }

        String currentDate  = NXDateUtil.getCurrentTimeFormat("yyyy.MM.dd");
        String companyName = NXPApplicationConfigManager.getInstance().getCompanyName(nxToyLocaleManager, R.string.npres_default_company_name);

        if(NXStringUtil.isNotEmpty(adFormat)){
            String message = NXStringUtil.formatString(adFormat, companyName, currentDate);
            NXToastUtil.show(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
        }

        if(NXStringUtil.isNotEmpty(eveningNightFormat)){
            String message = NXStringUtil.formatString(eveningNightFormat, companyName, currentDate);
            NXToastUtil.show(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds and shows the consignment dialog on the UI thread, so this may be called from a
     * background thread such as a network callback. The dialog takes the agreement list first and
     * the policy list second, the reverse of this method's parameters.
     */
    public void showTermsAgreementFromPolicyDialog(final Activity activity, final List<NXToyTerm> policyTermsList, final List<NXToyTerm> agreeTermsList, final NPListener listener){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXPAdInformationConsignmentDialog dialog = NXPAdInformationConsignmentDialog.newInstance(activity);
                dialog.setTermsList(agreeTermsList, policyTermsList);
                dialog.setResultListener(listener);
                dialog.showDialog(activity, "NXPAdInformationConsignmentDialog");
            }
        });
    }

    /**
     * Shows the personal information consignment term (its id and title) for agreement, with the
     * user's login terms; the listener hears the agreement's result, or the refusal.
     */
    public void showPersonalInformationConsignment(final Activity activity, String title, int termsId, final NPListener listener){
        // Only termID and title are set; every other field keeps its default.
        NXToyTerm consignmentTerm = new NXToyTerm();
        consignmentTerm.termID = termsId;
        consignmentTerm.title = title;
        List<NXToyTerm> policyTermsList = new ArrayList<>();
        policyTermsList.add(consignmentTerm);
        showTermsAgreementFromPolicyDialog(activity, policyTermsList, getLoginTermsList(), listener);
    }

    /**
     * Keys each term by termID; with a duplicate ID the later term replaces the earlier. A null or
     * empty list yields an empty, writable map.
     */
    public HashMap<Integer, NXToyTerm> termsListToTermsMap(List<NXToyTerm> termsList){
        HashMap<Integer, NXToyTerm> hashMap = new HashMap<>();
        if(termsList == null || termsList.isEmpty()){
            return hashMap;
        }

        for(NXToyTerm term : termsList){
            hashMap.put(term.termID, term);
        }

        return hashMap;
    }

    /**
     * Fetches the current terms and passes the server result on. On success its term list is
     * replaced by loginTermsList, with each login term retitled from the matching server term.
     * With a null listener the result is only logged and dropped, and an error result is passed on
     * unchanged.
     */
    public void getTermsList(final List<NXToyTerm> loginTermsList, final NPListener npListener) {
        getTermsList(nxToyResult -> {
            if (npListener == null) {
                ToyLog.d("NPListener is null");
                return;
            }

            if (nxToyResult.errorCode != AuthErrorCode.Success.value) {
                ToyLog.d("Get terms list errorCode : " + nxToyResult.errorCode + " / errorText : " + nxToyResult.errorText);
                npListener.onResult(nxToyResult);
                return;
            }

            // The cast relies on a successful fetch coming back as NXToyTermsListResult.
            NXToyTermsListResult result = (NXToyTermsListResult) nxToyResult;
            NXToyTermsListResult.ResultSet resultSet = result.result;
            resultSet.terms = compareCurrentTermsListToLoginTermsList(resultSet.terms, loginTermsList);

            npListener.onResult(result);
        });
    }
}
