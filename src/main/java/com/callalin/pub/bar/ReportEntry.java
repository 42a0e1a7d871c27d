/*
 * Passes a report's storage path and JSON straight to the PatchFileBase constructor.
 */
package com.callalin.pub.bar;

import org.json.JSONObject;

class ReportEntry extends PatchFileBase {
    ReportEntry(String path, JSONObject json) {
        super(path, json);
    }
}
