/*
 * Declares the terms operations: fetching the terms list, agreeing to selected terms with or
 * without a token update, and showing the agreement screen. Results come back through NPListener
 * or the two nested callbacks.
 */
package kr.co.callalin.npaccount.terms.interfaces;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.toy.listener.NPListener;

public interface NXPTerms {
    /**
     * 약관 목록 요청
     */
    void getTermsList(NPListener listener);

    /**
     * 약관 동의
     */
    void agree(Activity activity, List<NXToyTerm> selectedTermsList, NXPAgreeTermsListener listener);
    /**
     * 약관 동의 (토큰 갱신 없음)
     */
    void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> selectedTermsList, NPListener listener);

    /**
     * 약관 동의 화면 표시
     */
    void show(final Activity activity, final List<NXToyTerm> termsList, final boolean isInnerCall, NPListener listener, NXPUpdateNpTokenCallback npTokenCallback);

    interface NXPAgreeTermsListener {
        void onResult(NXToyAgreeTermResult result);
    }

    /**
     * Receives a non-null np token string; show takes this callback next to its NPListener.
     */
    interface NXPUpdateNpTokenCallback {
        void onUpdate(@NonNull String npToken);
    }
}
