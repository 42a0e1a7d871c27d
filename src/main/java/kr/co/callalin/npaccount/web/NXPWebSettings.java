/*
 * Holds the margins and tag handed to the web fragment when an NXPWeb is created; a fresh instance
 * has an empty Rect and the tag DefaultWeb.
 */
package kr.co.callalin.npaccount.web;

import android.graphics.Rect;

public class NXPWebSettings {
    private static final String DEFAULT_WEB_TAG = "DefaultWeb";

    private Rect margins;
    private String tag;

    public NXPWebSettings() {
        margins = new Rect();
        tag = DEFAULT_WEB_TAG;
    }

    public Rect getMargins() {
        return margins;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Keeps the given Rect object itself, so later edits to it show through getMargins.
     */
    public void setMargins(Rect margins) {
        this.margins = margins;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "margins : " + margins.toString() + ", tag : " + tag;
    }
}
