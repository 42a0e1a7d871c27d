package kr.co.callalin.npaccount.promotion;

import com.callalin.platform.NXPFinalizer;

/**
 * Holder of the promotion preferences. NXPDisposalUtil releases it through its finalizer, which
 * drops the instance so the next one starts fresh.
 */
public class NPPromotionPrefCtl {
    /**
     * volatile, so a thread never sees a half-built instance through the unlocked first check.
     */
    private static volatile NPPromotionPrefCtl instance;

    private static NXPFinalizer finalizer = () -> instance = null;

    private NPPromotionPrefCtl() {
    }

    public static NPPromotionPrefCtl getInstance() {
        if (instance == null) {
            synchronized (NPPromotionPrefCtl.class) {
                // The second check stops two waiting threads from each building an instance.
                if (instance == null) {
                    instance = new NPPromotionPrefCtl();
                }
            }
        }
        return instance;
    }
}
