package kr.co.callalin.npaccount.promotion;

import com.callalin.platform.NXPFinalizer;

/**
 * Process-wide holder of the promotion state. NXPDisposalUtil releases it through its finalizer,
 * which drops the instance so the next one starts fresh.
 */
public class NPPromotionManager {
    /**
     * volatile lets the double-checked lock publish a fully built instance.
     */
    private static volatile NPPromotionManager instance;

    private static NXPFinalizer finalizer = () -> instance = null;

    private NPPromotionManager() {
    }

    public static NPPromotionManager getInstance() {
        if (instance == null) {
            synchronized (NPPromotionManager.class) {
                // Checked again under the lock, since another thread may have built it meanwhile.
                if (instance == null) {
                    instance = new NPPromotionManager();
                }
            }
        }
        return instance;
    }
}
