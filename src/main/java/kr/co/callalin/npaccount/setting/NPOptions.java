/*
 * Holds account options as a nullable login-type list and three integer flags, each
 * NotInitialized, Disabled or Enabled. The constant-only enums exist just to host those integer
 * codes. The public setters take booleans and so can only write Disabled or Enabled, while
 * NotInitialized comes only from the constructors. The package-private raw getters let the manager
 * tell an unset field from a set one. The list is copied on the way in and out, so callers never
 * share it with an instance.
 */
package kr.co.callalin.npaccount.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.util.NXCollectionsUtil;
import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;
import java.util.List;

public class NPOptions {

    public enum GoogleSignInInsteadOfGcidLoginOption {
        ;
        public static final int NotInitialized = -1;
        public static final int Disabled = 0;
        public static final int Enabled = 1;
    }

    public enum NexonCIOption {
        ;

        public static final int NotInitialized = -1;
        public static final int Disabled = 0;
        public static final int Enabled = 1;
    }

    public enum NgsmOption {
        ;

        public static final int NotInitialized = -1;
        public static final int Disabled = 0;
        public static final int Enabled = 1;
    }

    @Nullable
    private List<Integer> defaultLoginTypeList;

    private int useNgsm;

    private int googleSignInInsteadOfGcidLogin;

    private int useNexonCI;

    public NPOptions() {
        this(null);
    }

    /**
     * Goes through the private constructor, whose setLoginTypeList call gives the copy its own
     * list.
     */
    NPOptions copy() {
        return new NPOptions(defaultLoginTypeList, googleSignInInsteadOfGcidLogin, useNgsm, useNexonCI);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof NPOptions)) {
            return false;
        }

        NPOptions other = (NPOptions) obj;

        // The login lists of both sides are compared through NXCollectionsUtil.getOrEmptySet
        // rather than directly as lists.
        return (googleSignInInsteadOfGcidLogin == other.googleSignInInsteadOfGcidLogin)
                && (useNgsm == other.useNgsm)
                && (useNexonCI == other.useNexonCI)
                && (NXCollectionsUtil.getOrEmptySet(defaultLoginTypeList).equals(NXCollectionsUtil.getOrEmptySet(other.defaultLoginTypeList)));
    }

    int getGoogleSignInInsteadOfGcidLogin() {
        return googleSignInInsteadOfGcidLogin;
    }

    @Nullable
    public List<Integer> getLoginTypeList() {
        return (defaultLoginTypeList == null) ? null : new ArrayList<>(defaultLoginTypeList);
    }

    int getNgsmEnabled() {
        return useNgsm;
    }

    int getUseNexonCI() {
        return useNexonCI;
    }

    public boolean isGoogleSignInInsteadOfGcidLogin() {
        return googleSignInInsteadOfGcidLogin == GoogleSignInInsteadOfGcidLoginOption.Enabled;
    }

    public boolean isNgsmEnabled() {
        return useNgsm == NgsmOption.Enabled;
    }

    public void setGoogleSignInInsteadOfGcidLogin(boolean enable) {
        if (enable) {
            googleSignInInsteadOfGcidLogin = GoogleSignInInsteadOfGcidLoginOption.Enabled;
        } else {
            googleSignInInsteadOfGcidLogin = GoogleSignInInsteadOfGcidLoginOption.Disabled;
        }
    }

    public void setLoginTypeList(@Nullable List<Integer> loginTypeList) {
        if (loginTypeList != null) {
            // Copies the argument, so later changes to the caller's list do not reach this object.
            this.defaultLoginTypeList = new ArrayList<>(loginTypeList);
        } else {
            this.defaultLoginTypeList = null;
        }
    }

    public void setNgsmEnabled(boolean ngsmEnabled) {
        if (ngsmEnabled) {
            useNgsm = NgsmOption.Enabled;
        } else {
            useNgsm = NgsmOption.Disabled;
        }
    }

    public void setUseNexonCI(boolean useNexonCI) {
        if (useNexonCI) {
            this.useNexonCI = NexonCIOption.Enabled;
        } else {
            this.useNexonCI = NexonCIOption.Disabled;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Serialized with NXJsonUtil; setOptions logs incoming patches this way.
        return NXJsonUtil.toJsonString(this);
    }

    /**
     * Unlike the other boolean checks, this one tests against zero, so NotInitialized (-1) returns
     * true as well as Enabled.
     */
    public boolean useNexonCI() {
        return useNexonCI != 0;
    }

    /**
     * Leaves all three flags NotInitialized, so a patch built this way changes only the login
     * types, and with a null list it changes nothing.
     */
    public NPOptions(@Nullable List<Integer> defaultLoginTypeList) {
        this(defaultLoginTypeList, GoogleSignInInsteadOfGcidLoginOption.NotInitialized, NgsmOption.NotInitialized);
    }

    /**
     * Leaves NexonCI NotInitialized, so setOptions keeps its stored value.
     */
    public NPOptions(@Nullable List<Integer> defaultLoginTypeList, int googleSignInInsteadOfGcidLogin, int ngsmEnabled) {
        this(defaultLoginTypeList, googleSignInInsteadOfGcidLogin, ngsmEnabled, NexonCIOption.NotInitialized);
    }

    private NPOptions(@Nullable List<Integer> defaultLoginTypeList, int googleSignInInsteadOfGcidLogin, int ngsmEnabled, int useNexonCI) {
        setLoginTypeList(defaultLoginTypeList);

        this.googleSignInInsteadOfGcidLogin = googleSignInInsteadOfGcidLogin;
        this.useNgsm = ngsmEnabled;
        this.useNexonCI = useNexonCI;
    }
}
