/*
 * Runnable that captures the context, groups, force flag, handler, and the shared information and
 * status objects. It then runs the analysis on the static NXPatcher._patch with an AnalyzeCallback
 * bound to itself, and that callback reads these fields back to fill in and report the results.
 */
package com.callalin.pub.bar;

import android.content.Context;

import java.util.Set;

class AnalyzeTask implements Runnable {
    final Context context;
    final Set groups;
    final boolean forceAnalyze;
    final NXPatcher.ICheckResourceHandler handler;
    final NXPatcher.DownloadInformation information;
    final NXPatcher.PatchStatus status;

    AnalyzeTask(Context context, Set groups, boolean forceAnalyze, NXPatcher.ICheckResourceHandler handler, NXPatcher.DownloadInformation downloadInformation, NXPatcher.PatchStatus patchStatus) {
        this.context = context;
        this.groups = groups;
        this.forceAnalyze = forceAnalyze;
        this.handler = handler;
        this.information = downloadInformation;
        this.status = patchStatus;
    }

    @Override
    public void run() {
        NXPatcher._patch.analyze(this.context, this.groups, this.forceAnalyze, new AnalyzeCallback(this));
    }
}
