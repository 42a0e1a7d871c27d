/*
 * Represents one push consent entry as a key, a display name and an on/off flag. Only the flag can
 * change after construction, and toString serializes the entry through NXJsonUtil.
 */
package kr.co.callalin.npaccount.push;

import com.callalin.core.util.NXJsonUtil;

public class NXPPushPolicy {
    private String key;
    private String name;
    private boolean enable;

    /**
     * Used by NXPPushPolicies. Unlike the public constructor, it keeps a null key as given instead
     * of replacing it with "".
     */
    NXPPushPolicy(String key, boolean isEnable) {
        this.enable = isEnable;
        this.key = key;
        this.name = "";
    }

    public NXPPushPolicy(String key, boolean isEnable, String name) {
        this.key = key;
        if (key == null) {
            this.key = "";
        }
        this.enable = isEnable;
        this.name = name;
        if (name == null) {
            this.name = "";
        }
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enable;
    }

    public void setEnabled(boolean enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
