package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One Twitch Prime offer of the offers result.
 */
public class NXPToyTwitchPrimeOffer extends NXClassInfo {
    /** The offer's code, which notifyTwitchPrimeReward takes. */
    public String offerId;
}
