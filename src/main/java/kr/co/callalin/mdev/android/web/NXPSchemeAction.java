/*
 * Pairs a scheme string with its listener, as stored in NXPWebInfo's scheme action list. The
 * scheme is fixed at construction, while the listener can be replaced and may be null.
 */
package kr.co.callalin.mdev.android.web;

import androidx.annotation.NonNull;

public class NXPSchemeAction {

    private String scheme;
    private NXPWebSchemeActionListener schemeActionListener;

    public NXPSchemeAction(@NonNull String scheme, NXPWebSchemeActionListener schemeActionListener) {
        this.scheme = scheme;
        this.schemeActionListener = schemeActionListener;
    }

    public String getScheme() {
        return scheme;
    }

    public NXPWebSchemeActionListener getSchemeActionListener() {
        return schemeActionListener;
    }

    public void setSchemeActionListener(NXPWebSchemeActionListener schemeActionListener) {
        this.schemeActionListener = schemeActionListener;
    }
}
