/*
 * Holds push consent state as one ad policy, one night policy and a map of game policies keyed by
 * each policy's key. The setEnable methods flip an existing policy in place, or create one under a
 * fixed key: "1" for ad, "2" for night, or the given key for a game policy. toString serializes
 * the whole holder, including the map, through NXJsonUtil.
 */
package kr.co.callalin.npaccount.push;

import androidx.annotation.NonNull;

import com.callalin.core.util.NXJsonUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NXPPushPolicies {
    private static final String AD_PUSH_KEY = "1";
    private static final String NIGHT_PUSH_KEY = "2";
    private NXPPushPolicy adPolicy;
    /**
     * Keyed by NXPPushPolicy.getKey(), so a later policy with the same key replaces the earlier
     * one.
     */
    private Map<String, NXPPushPolicy> gamePolicies = new HashMap<>();
    private NXPPushPolicy nightPolicy;

    public NXPPushPolicies() {
    }

    public NXPPushPolicy getAdPolicy() {
        return this.adPolicy;
    }

    public NXPPushPolicy getGamePolicy(String key) {
        return this.gamePolicies.get(key);
    }

    /**
     * Copies the map values into a fixed-size list whose order follows HashMap iteration and is
     * not stable between calls. An empty map gives an empty list, never null.
     */
    public List<NXPPushPolicy> getGamePolicyList() {
        Collection<NXPPushPolicy> values = this.gamePolicies.values();
        return values.size() == 0 ?
                Arrays.asList(new NXPPushPolicy[0]):
                Arrays.asList(values.toArray(new NXPPushPolicy[values.size()]));
    }

    public NXPPushPolicy getNightPolicy() {
        return this.nightPolicy;
    }

    /**
     * A null policy is ignored. A policy built with a null key through the package-private
     * constructor is stored under the null key, which HashMap permits.
     */
    public void putGamePolicy(NXPPushPolicy gamePolicy) {
        if (gamePolicy == null) { return; }

        this.gamePolicies.put(gamePolicy.getKey(), gamePolicy);
    }

    public void setAdPolicy(NXPPushPolicy adPolicy) {
        this.adPolicy = adPolicy;
    }

    public void setEnableAdPolicy(boolean isEnabled) {
        if (this.adPolicy != null) {
            this.adPolicy.setEnabled(isEnabled);
        } else {
            this.adPolicy = new NXPPushPolicy(AD_PUSH_KEY, isEnabled);
        }
    }

    public void setEnableNightPolicy(boolean isEnabled) {
        if (this.nightPolicy != null) {
            this.nightPolicy.setEnabled(isEnabled);
        } else {
            this.nightPolicy = new NXPPushPolicy(NIGHT_PUSH_KEY, isEnabled);
        }
    }

    /**
     * Game policies created here use the package-private constructor, so their name is the empty
     * string.
     */
    public void setGamePolicyEnable(String key, boolean isEnabled) {
        NXPPushPolicy policy = this.gamePolicies.get(key);
        if (policy != null) {
            policy.setEnabled(isEnabled);
        } else {
            this.gamePolicies.put(key, new NXPPushPolicy(key, isEnabled));
        }
    }

    public void setNightPolicy(NXPPushPolicy nightPolicy) {
        this.nightPolicy = nightPolicy;
    }

    @NonNull
    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
