package com.callalin.pub.bar;

/**
 * Runs one patch version check on the check thread: fetches the version and the patch data, then
 * VersionCheckCallback reports the status of the groups.
 */
class CheckPatchVersionTask implements Runnable {
    final String[] groups;
    final NXPatcher.ICheckPatchVersionHandler callback;

    CheckPatchVersionTask(String[] groups, NXPatcher.ICheckPatchVersionHandler callback) {
        this.groups = groups;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Like the other checks, a request that finds another check running is dropped.
        if (NXPatcher._checkVersionInProgress) {
            return;
        }
        // The flag is only checked here, so the end of the check must clear it, or every later
        // check is dropped.
        NXPatcher._checkVersionInProgress = true;

        NXReport.getInstance().reportPatchVersionCheckCall(NXPatcher.getContext(), groups);
        new VersionCheckRequest(this).send();
    }
}
