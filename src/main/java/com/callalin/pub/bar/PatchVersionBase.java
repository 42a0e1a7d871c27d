/*
 * Reads the version check fields once into final fields and builds the patch manifest in the
 * constructor, so the getters only return what was read then. Example: {"build_version":12} with
 * no latest_build_version and no patch gives 12 and 12, and getPatchManifest() is null unless the
 * group data has a patch.
 */
package com.callalin.pub.bar;

import android.content.Context;

import org.json.JSONObject;

/**
 * The version check result: the build the app needs at least ("build_version"), the latest build
 * ("latest_build_version") and the patch it announces ("patch": patch_version, resource_path of
 * the manifest, bdiff_path). The static fallback takes the patch from the group data when the
 * version data has none. The manifest is made once, so the files its data fills stay with it.
 */
abstract class PatchVersionBase {
    private final Context context;
    private final int buildVersion;
    private final int latestBuildVersion;
    private final JSONObject patchJson;
    private NXPatcher.Patch patch;

    PatchVersionBase(Context context, JSONObject versionJson, JSONObject groupJson) {
        this.context = context;
        this.buildVersion = versionJson.optInt("build_version", 0);
        this.latestBuildVersion = versionJson.optInt("latest_build_version", buildVersion);
        JSONObject patchData = versionJson.optJSONObject("patch");
        if (patchData == null && groupJson != null) {
            patchData = groupJson.optJSONObject("patch");
        }
        this.patchJson = patchData;
        createPatch();
    }

    PatchVersionBase(Context context, ApiResponse response) {
        // An error response has no JSON; an empty object is read instead, giving build versions 0
        // and no patch, since no group data is passed.
        this(context, response.getJson() == null ? new JSONObject() : response.getJson(), null);
    }

    int getBuildVersion() {
        return buildVersion;
    }

    int getLatestBuildVersion() {
        return latestBuildVersion;
    }

    /** The announced patch, null when the version data names none. */
    NXPatcher.Patch getPatchManifest() {
        return patch;
    }

    NXPatcher.Patch createPatch() {
        // Makes the Patch at most once; later calls return the same object, and the result stays
        // null when there was no patch data.
        if (patch == null && patchJson != null) {
            patch = new NXPatcher.Patch(context, patchJson);
        }
        return patch;
    }
}
