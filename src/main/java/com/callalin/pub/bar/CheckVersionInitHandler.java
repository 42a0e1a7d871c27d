package com.callalin.pub.bar;

import android.content.Context;

/**
 * Continues the deprecated checkVersion once init is done: an init error goes to the handler,
 * else the resource check of the default group runs.
 */
class CheckVersionInitHandler implements NXPatcher.IPatcherInitHandler {
    private final Context context;
    private final NXPatcher.ICheckVersionResultHandler handler;
    private final boolean verifyFiles;

    CheckVersionInitHandler(Context context, NXPatcher.ICheckVersionResultHandler handler, boolean verifyFiles) {
        this.context = context;
        this.handler = handler;
        this.verifyFiles = verifyFiles;
    }

    @Override
    public void onInitResult(boolean isInit, NXPatcher.Error error) {
        if (!isInit) {
            // An init failure that comes without an error still reaches the handler, as the
            // init-first error.
            handler.onError(error == null ? NXPatcher.Error.sdkInitFirst() : error);
            return;
        }
        // Passing null groups selects the default group, as the deprecated call always checked.
        NXPatcher.wrappedCheckVersion(context, null, verifyFiles, true, handler);
    }
}
