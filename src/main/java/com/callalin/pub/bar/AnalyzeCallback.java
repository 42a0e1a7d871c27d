/*
 * Handles analysis results for an AnalyzeTask, filling the task's download information and patch
 * status from the static NXPatcher._patch. Progress goes straight to the task's handler. On
 * completion, the target-file map decides whether the groups are already latest or need
 * downloading. The status and information are then published to NXPatcher's static fields before
 * finishCheckResource reports them.
 */
package com.callalin.pub.bar;

import java.util.Map;

class AnalyzeCallback implements PatchManifest.AnalyzeListener {
    final AnalyzeTask owner;

    AnalyzeCallback(AnalyzeTask outer) {
        this.owner = outer;
    }

    @Override
    public void onProgress(int targetCount, int currentCount) {
        this.owner.handler.onCheckResourceProgress(targetCount, currentCount);
    }

    @Override
    public void onAnalyzed(long downloadSize) {
        // Only when something remains to download are the previous and current downloaded totals
        // both seeded from the patch, so the two start out equal.
        if(downloadSize > 0L) {
            this.owner.information.setPrevDownloadedByte(NXPatcher._patch.getDownloadedSize());
            this.owner.information.setPrevDownloadedFileCount(NXPatcher._patch.getDownloadedFileCount());
            this.owner.information.setDownloadedByte(NXPatcher._patch.getDownloadedSize());
            this.owner.information.setDownloadedFileCount(NXPatcher._patch.getDownloadedFileCount());
        }

        this.owner.information.setTotalByte(NXPatcher._patch.getTotalSize());
        this.owner.information.setTotalFileCount(NXPatcher._patch.getTotalCount());
        NXPatcher._oldAnalyzing = false;

        Map<String, NXPatcher.DownloadFile> targetFiles = NXPatcher._patch.getDownloadTargetFiles();
        if (targetFiles != null) {
            // An empty map means nothing to fetch, so versions are resaved and files moved before
            // the status becomes Latest; a null map leaves the status untouched.
            if (targetFiles.isEmpty()) {
                PatchFileStore.resaveVersions(this.owner.context);
                AppUtils.saveVersion(this.owner.context, NXPatcher._patch.getPatchVersion(), owner.groups);
                PatchFileStore.moveDownloadedFiles(this.owner.context, this.owner.groups);
                this.owner.status.setStatus(NXPatcher.Status.Patch.Latest);
            } else {
                // A Paused status is kept rather than overwritten with UpdateNeeded.
                if (this.owner.status.getStatus() != NXPatcher.Status.Patch.Paused) {
                    this.owner.status.setStatus(NXPatcher.Status.Patch.UpdateNeeded);
                }

                PatchFileStore.saveDownloadingGroup(this.owner.context, this.owner.groups);
                NXPatcher._downloadingGroupList.addAll(this.owner.groups);
                NXPatcher.setDownloadFiles(NXPatcher._patch.getDownloadTargetFiles().keySet().toArray(new String[0]));
            }
        }

        NXPatcher._patchStatus = this.owner.status;
        NXPatcher._downloadInformation = this.owner.information;
        NXPatcher.finishCheckResource(NXPatcher._patchStatus, NXPatcher._downloadInformation, null, this.owner.handler);
    }
}
