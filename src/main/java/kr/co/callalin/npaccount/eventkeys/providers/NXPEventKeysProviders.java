/*
 * Builds the list of enabled providers from the marketing-tool flags, using each provider's single
 * instance.
 */
package kr.co.callalin.npaccount.eventkeys.providers;

import java.util.ArrayList;

import kr.co.callalin.npaccount.eventkeys.result.NXPMarketingToolInfo;

public class NXPEventKeysProviders {
    private NXPEventKeysProviders() {
    }

    /**
     * Returns a new list each call in a fixed order, NXLog, then Firebase Analytics, then Adjust.
     * marketingTool must not be null.
     */
    public static ArrayList<NXPEventKeysProvider> getProviders(NXPMarketingToolInfo marketingTool) {
        ArrayList<NXPEventKeysProvider> providers = new ArrayList<>();

        if (marketingTool.useNxLog) {
            providers.add(NXPEventKeysNXLog.getInstance());
        }

        if (marketingTool.useFA) {
            providers.add(NXPEventKeysFirebaseAnalytics.getInstance());
        }

        if (marketingTool.useAdjust) {
            providers.add(NXPEventKeysAdjust.getInstance());
        }

        return providers;
    }
}
