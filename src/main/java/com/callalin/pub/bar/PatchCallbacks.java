package com.callalin.pub.bar;

/**
 * Callbacks of the patch version check.
 */
class PatchCallbacks {
    private PatchCallbacks() {
    }

    /**
     * A check ends with this alone; success carries no data, so results are read elsewhere.
     */
    interface VersionCheckListener {
        /** error is null when the version and the patch data were fetched. */
        void onComplete(NXPatcher.Error error);
    }
}
