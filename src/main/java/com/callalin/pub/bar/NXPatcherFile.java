/*
 * Abstract patch file entry that extends PatchFileBase with a download state and an optional
 * ReportEntry for a diff patch, which starts null. Every new instance begins in
 * NeedResourceDownload.
 */
package com.callalin.pub.bar;

import androidx.annotation.Keep;

import org.json.JSONObject;

abstract class NXPatcherFile extends PatchFileBase {
    private ReportEntry diffPatch = null;
    private NXPatcherFile.FileState state;

    void setState(FileState state) {
        this.state = state;
    }

    void setDiffPatch(ReportEntry reportEntry) {
        this.diffPatch = reportEntry;
    }

    ReportEntry getDiffPatch() {
        return this.diffPatch;
    }

    NXPatcherFile.FileState getState() {
        return this.state;
    }

    NXPatcherFile(String fileName, JSONObject json) {
        super(fileName, json);
        this.setState(NXPatcherFile.FileState.NeedResourceDownload);
    }

    @Keep
    public enum FileState {
        Completed(0),
        NeedResourceDownload(1),
        NeedBDiffDownload(2),
        DownloadFail(3),
        NeedDecodingPatch(4);

        /**
         * Each constant carries a fixed integer code, here matching its declaration order from 0
         * to 4, and getValue returns that code.
         */
        private final int state;

        FileState(int state) {
            this.state = state;
        }

        public int getValue() {
            return this.state;
        }
    }
}
