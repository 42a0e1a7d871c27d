package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * Offerwall settings of the enterToy response; kept as JSON in the preferences.
 */
public class NXPToyOfferwall extends NXClassInfo {
}
