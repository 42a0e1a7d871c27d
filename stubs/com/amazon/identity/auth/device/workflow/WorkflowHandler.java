// Stand-in for Login with Amazon (com.amazon.identity.auth, not served): takes the redirect of the authorization page.
package com.amazon.identity.auth.device.workflow;

import android.content.Context;
import android.net.Uri;

import com.amazon.identity.auth.map.device.utils.AuthLog;

public final class WorkflowHandler {
    private WorkflowHandler() { }

    public static boolean handleUri(Uri uri, Context context, String source) {
        AuthLog.log(source, "handleUri " + uri);
        return uri != null;
    }
}
