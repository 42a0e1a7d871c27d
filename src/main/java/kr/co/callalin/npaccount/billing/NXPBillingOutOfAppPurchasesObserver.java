package kr.co.callalin.npaccount.billing;

/**
 * Told when the store reports purchases made outside the app (for example a code redeemed in the
 * store); the game then restores to receive them.
 */
public interface NXPBillingOutOfAppPurchasesObserver {
    /**
     * Called with no data; the game restores to learn which purchases arrived.
     */
    void onPurchasesUpdated();
}
