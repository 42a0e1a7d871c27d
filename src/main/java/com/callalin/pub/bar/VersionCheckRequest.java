package com.callalin.pub.bar;

import android.content.Context;

/**
 * The requests of one patch version check: the version, then the patch data it announces. The
 * outcome goes to VersionCheckCallback, with an error or null.
 */
class VersionCheckRequest {
    final CheckPatchVersionTask task;

    VersionCheckRequest(CheckPatchVersionTask task) {
        this.task = task;
    }

    void send() {
        final Context context = NXPatcher.getContext();
        final VersionCheckCallback listener = new VersionCheckCallback(this);
        NXPatcher.requestVersion(context, response -> {
            // A missing body counts as a failure even when there was no transport error.
            if (response.getError() != null || response.getJson() == null) {
                NXPatcher.Error error = NXPatcher.Error.build(context, response.getStatus(), response.getError());
                // build may return null, and then a generic network error is sent, so the listener
                // still gets an error.
                listener.onComplete(error == null ? NXPatcher.Error.unexpectedNetworkResponse() : error);
                return;
            }
            // On success, downloading the patch data decides the outcome.
            NXPatcher.downloadPatchData(context, listener::onComplete);
        });
    }
}
