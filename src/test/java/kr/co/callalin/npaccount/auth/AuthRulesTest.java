/*
 * Checks two rule sets without a server or session: AuthErrorCode's int-to-enum conversion, and
 * NXPTermsManager's two checks over term lists built by term().
 */
package kr.co.callalin.npaccount.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callalin.core.session.model.NXToyTerm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.terms.NXPTermsManager;

/** The rules the sign-in rests on: the error-code mapping, and required versus optional terms. */
@RunWith(RobolectricTestRunner.class)
public class AuthRulesTest {
    @Test
    public void everyErrorCodeMapsBackToItsOwnCaseAndOthersToUnknown() {
        for (AuthErrorCode code : AuthErrorCode.values()) {
            // Each enum value must round-trip through its int value.
            assertEquals(code, AuthErrorCode.convertIntErrorCodeToEnumErrorCode(code.value));
        }
        // 1205 resolves to InactiveAccount, while 1203 matches no case and falls back to Unknown.
        assertEquals(AuthErrorCode.InactiveAccount, AuthErrorCode.convertIntErrorCodeToEnumErrorCode(1205));
        assertEquals(AuthErrorCode.Unknown, AuthErrorCode.convertIntErrorCodeToEnumErrorCode(1203));
    }

    /**
     * As the assertions below use them, optional 0 marks a required term and 1 an optional one;
     * isAgree 0 is unanswered, 1 agreed and 2 refused.
     */
    private static NXToyTerm term(int optional, int isAgree) {
        NXToyTerm term = new NXToyTerm();
        term.optional = optional;
        term.isAgree = isAgree;
        return term;
    }

    @Test
    public void requiredTermsMustBeAgreedOptionalOnlyAnswered() {
        NXPTermsManager terms = NXPTermsManager.getInstance();
        List<NXToyTerm> optionalUnanswered = Arrays.asList(term(0, 1), term(1, 0));
        // All required terms are agreed even though the optional one is unanswered.
        assertTrue(terms.isAgreeAllRequiredTerms(optionalUnanswered));
        assertFalse("the optional term still waits for an answer", terms.didCheckAllTerms(optionalUnanswered));
        // A refused optional term (isAgree 2) still counts as answered.
        assertTrue(terms.didCheckAllTerms(Arrays.asList(term(0, 1), term(1, 2))));
        List<NXToyTerm> requiredRefused = Arrays.asList(term(0, 2), term(1, 1));
        // A refused required term fails both checks.
        assertFalse(terms.isAgreeAllRequiredTerms(requiredRefused));
        assertFalse(terms.didCheckAllTerms(requiredRefused));
    }
}
