/*
 * Bridges the phone number read back into the ad message policy flow. The constructor keeps the
 * five references it is given, and onResult passes them unchanged, together with the result, to
 * the policy manager. The manager can then resume the flow without holding that state between
 * calls.
 */
package kr.co.callalin.npaccount.policy;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Takes the device phone number read for the ad message flow and hands it, with the flow's
 * state, to {@link NXPPolicyManager#onAdMessagePhoneNumberResult}.
 */
class PhoneNumberPolicyResultListener implements NPListener {
    private final NXPPolicyManager policyManager;
    private final NPListener listener;
    private final NXToyLocaleManager localeManager;
    private final NXPPolicy phoneNumberPolicy;
    private final NPListener getPhoneNumberPolicyResultListener;

    /**
     * Stores the references as given and checks none for null, so a null only shows up where the
     * manager uses it.
     */
    PhoneNumberPolicyResultListener(NXPPolicyManager policyManager, NPListener listener, NXToyLocaleManager localeManager, NXPPolicy phoneNumberPolicy, NPListener getPhoneNumberPolicyResultListener) {
        this.policyManager = policyManager;
        this.listener = listener;
        this.localeManager = localeManager;
        this.phoneNumberPolicy = phoneNumberPolicy;
        this.getPhoneNumberPolicyResultListener = getPhoneNumberPolicyResultListener;
    }

    @Override
    public void onResult(NXToyResult result) {
        // Forwards every result, success or error, without looking at it; the manager decides what
        // the result code means for the flow.
        policyManager.onAdMessagePhoneNumberResult(listener, localeManager, phoneNumberPolicy, getPhoneNumberPolicyResultListener, result);
    }
}
