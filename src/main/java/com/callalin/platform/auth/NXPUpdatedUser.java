/*
 * Holds one user's updated account and session values as a read-only object with nullable fields.
 * Callers fill a nested Builder through chained setters, each of which stores one value and
 * returns the same builder. build() then copies every builder field into a new instance through
 * the private constructor. After that the values are reachable only through getters, because the
 * class has no setters and no other way to create it.
 */
package com.callalin.platform.auth;

import androidx.annotation.Nullable;

import com.callalin.core.session.NXPSignInResultType;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

public final class NXPUpdatedUser {


    /**
     * Each builder field matches an outer field of the same name, and any field never set stays
     * null in the built user. The builder keeps its values after build(), so calling build() twice
     * gives two separate objects with equal field values.
     */
    public static class Builder {

        private String userId;
        private String npToken;
        private String npaCode;
        private String userMasterKey;
        /**
         * Boxed Integer and Long types let an unset value stay null instead of defaulting to 0.
         */
        private Integer loginType;

        private String email;
        private String externalAuthId;
        private String externalAuthToken;

        private String name;
        private String displayName;
        private String maskedEmail;
        private Long nexonSN;
        private Integer nexonAuthLevel;
        private String nexonNickName;
        private Long memberSNForAutoSignIn;

        private String sessionToken;
        private List<NXToyTerm> loginTermsList;
        private NXPSignInResultType signInResultType;

        /**
         * build() copies one field at a time. A field added to both classes must also be copied
         * here, or it will always be null in the result. Nested access lets the builder call the
         * private constructor and write the private fields.
         */
        public NXPUpdatedUser build() {
            NXPUpdatedUser nxpUpdatedUser = new NXPUpdatedUser();

            nxpUpdatedUser.userId = userId;
            nxpUpdatedUser.npToken = npToken;
            nxpUpdatedUser.npaCode = npaCode;

            nxpUpdatedUser.userMasterKey = userMasterKey;
            nxpUpdatedUser.loginType = loginType;

            // Only the list reference is assigned, so the builder and every user built from it
            // share one list object. Later changes to that list's contents show through
            // getLoginTermsList().
            nxpUpdatedUser.loginTermsList = loginTermsList;

            nxpUpdatedUser.email = email;
            nxpUpdatedUser.externalAuthId = externalAuthId;
            nxpUpdatedUser.externalAuthToken = externalAuthToken;

            nxpUpdatedUser.name = name;
            nxpUpdatedUser.displayName = displayName;
            nxpUpdatedUser.maskedEmail = maskedEmail;

            nxpUpdatedUser.nexonSN = nexonSN;
            nxpUpdatedUser.nexonAuthLevel = nexonAuthLevel;
            nxpUpdatedUser.nexonNickName = nexonNickName;

            nxpUpdatedUser.memberSNForAutoSignIn = memberSNForAutoSignIn;

            nxpUpdatedUser.sessionToken = sessionToken;

            nxpUpdatedUser.signInResultType = signInResultType;

            return nxpUpdatedUser;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setExternalAuthId(String externalAuthId) {
            this.externalAuthId = externalAuthId;
            return this;
        }

        public Builder setExternalAuthToken(String externalAuthToken) {
            this.externalAuthToken = externalAuthToken;
            return this;
        }

        public Builder setLoginTermsList(List<NXToyTerm> loginTermsList) {
            this.loginTermsList = loginTermsList;
            return this;
        }

        public Builder setLoginType(Integer loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder setMaskedEmail(String maskedEmail) {
            this.maskedEmail = maskedEmail;
            return this;
        }

        public Builder setMemberSNForAutoSignIn(Long memberSNForAutoSignIn) {
            this.memberSNForAutoSignIn = memberSNForAutoSignIn;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setNexonAuthLevel(Integer nexonAuthLevel) {
            this.nexonAuthLevel = nexonAuthLevel;
            return this;
        }

        public Builder setNexonNickName(String nexonNickName) {
            this.nexonNickName = nexonNickName;
            return this;
        }

        public Builder setNexonSN(Long nexonSN) {
            this.nexonSN = nexonSN;
            return this;
        }

        /**
         * The value given as token is stored in npToken.
         */
        public Builder setNpToken(String token) {
            this.npToken = token;
            return this;
        }

        public Builder setNpaCode(String npaCode) {
            this.npaCode = npaCode;
            return this;
        }

        public Builder setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public Builder setSignInResultType(NXPSignInResultType signInResultType) {
            this.signInResultType = signInResultType;
            return this;
        }

        /**
         * The argument named playerId is stored in userId and returned by getUserId().
         */
        public Builder setUserId(String playerId) {
            this.userId = playerId;
            return this;
        }

        public Builder setUserMasterKey(String userMasterKey) {
            this.userMasterKey = userMasterKey;
            return this;
        }

    }

    /**
     * These fields are written only inside Builder.build(), so their references stay fixed once
     * the object is returned.
     */
    @Nullable
    private String userId;
    @Nullable
    private String npToken;
    @Nullable
    private String npaCode;
    @Nullable
    private String userMasterKey;
    @Nullable
    private Integer loginType;

    @Nullable
    private String email;
    @Nullable
    private String externalAuthId;
    @Nullable
    private String externalAuthToken;

    @Nullable
    private String name;
    @Nullable
    private String displayName;
    @Nullable
    private String maskedEmail;
    @Nullable
    private Long nexonSN;
    @Nullable
    private Integer nexonAuthLevel;
    @Nullable
    private String nexonNickName;

    @Nullable
    private Long memberSNForAutoSignIn;

    @Nullable
    private String sessionToken;
    @Nullable
    private List<NXToyTerm> loginTermsList;
    @Nullable
    private NXPSignInResultType signInResultType;


    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getExternalAuthId() {
        return externalAuthId;
    }

    @Nullable
    public String getExternalAuthToken() {
        return externalAuthToken;
    }

    /**
     * Returns the list shared with the builder; it is null when setLoginTermsList was never called
     * or was called with null.
     */
    @Nullable
    public List<NXToyTerm> getLoginTermsList() {
        return loginTermsList;
    }

    @Nullable
    public Integer getLoginType() {
        return loginType;
    }

    @Nullable
    public String getMaskedEmail() {
        return maskedEmail;
    }

    /**
     * Returns the value stored through setMemberSNForAutoSignIn.
     */
    @Nullable
    public Long getMemberSNForAuthSignIn() {
        return memberSNForAutoSignIn;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public Integer getNexonAuthLevel() {
        return nexonAuthLevel;
    }

    @Nullable
    public String getNexonNickName() {
        return nexonNickName;
    }

    @Nullable
    public Long getNexonSN() {
        return nexonSN;
    }

    @Nullable
    public String getNpToken() {
        return npToken;
    }

    @Nullable
    public String getNpaCode() {
        return npaCode;
    }

    @Nullable
    public String getSessionToken() {
        return sessionToken;
    }

    @Nullable
    public NXPSignInResultType getSignInResultType() {
        return signInResultType;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getUserMasterKey() {
        return userMasterKey;
    }

    /**
     * The private constructor makes Builder.build() the only way to get an instance.
     */
    private NXPUpdatedUser() {
    }
}
