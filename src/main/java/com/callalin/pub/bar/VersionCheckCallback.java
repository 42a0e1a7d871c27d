/*
 * Completes a version check for a VersionCheckRequest by building a patch status and passing it,
 * with any error and the group names, to NXPatcher.finishCheckPatchVersion along with the task's
 * callback.
 */
package com.callalin.pub.bar;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class VersionCheckCallback implements PatchCallbacks.VersionCheckListener {
    final VersionCheckRequest owner;

    VersionCheckCallback(VersionCheckRequest outer) {
        this.owner = outer;
    }

    @Override
    public void onComplete(NXPatcher.Error code) {
        // A non-null error yields a fresh Error status and forwards the originally requested
        // groups unchanged.
        if(code != null) {
            NXPatcher.PatchStatus patchStatus = new NXPatcher.PatchStatus();
            patchStatus.setStatus(NXPatcher.Status.Patch.Error);
            NXPatcher.finishCheckPatchVersion(patchStatus, code, this.owner.task.groups, this.owner.task.callback);
        } else {
            Set<String> groupSet = new HashSet<>();
            Collection<String> groupList;
            // With explicit groups, the default group is added alongside them; otherwise every
            // group key of the patch's files is used, and the patch is first created from the
            // version if it is still null.
            if (this.owner.task.groups != null) {
                groupSet.add(NXPatcher.DEFAULT_GROUP_NAME);
                groupList = Arrays.asList(this.owner.task.groups);
            } else {
                if(NXPatcher._patch == null) {
                    NXPatcher._patch = NXPatcher._version.createPatch();
                }
                groupList = NXPatcher._patch.getFiles().keySet();
            }
            groupSet.addAll(groupList);
            NXPatcher.PatchStatus patchStatus = NXPatcher.createPatchStatus(NXPatcher._contextRef.get(), groupSet);
            NXPatcher.finishCheckPatchVersion(patchStatus, null, groupSet.toArray(new String[0]), this.owner.task.callback);
        }
    }
}
