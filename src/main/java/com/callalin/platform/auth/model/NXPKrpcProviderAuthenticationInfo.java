/*
 * Wraps an optional inner provider authentication info together with a security token and an
 * optional member SN. Its own base fields hold only the login type, an empty id and an empty
 * password, so the getters for email, fbBizToken, id, name, password chars and refresh token are
 * overridden to forward to the inner info and return null when there is none. Parceling writes the
 * base fields first, then the inner info, token and SN, and the parcel constructor reads them back
 * in that same order.
 */
package com.callalin.platform.auth.model;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NXPKrpcProviderAuthenticationInfo extends NXPProviderAuthenticationInfo{
    public static final Creator<NXPKrpcProviderAuthenticationInfo> CREATOR = new Creator<NXPKrpcProviderAuthenticationInfo>() {
        @Override
        public NXPKrpcProviderAuthenticationInfo createFromParcel(Parcel pParcel) {
            return new NXPKrpcProviderAuthenticationInfo(pParcel);
        }

        @Override
        public NXPKrpcProviderAuthenticationInfo[] newArray(int pSize) {
            return new NXPKrpcProviderAuthenticationInfo[pSize];
        }
    };

    @Nullable
    private final NXPProviderAuthenticationInfo authenticationInfo;

    @NonNull
    private final String securityToken;

    @Nullable
    private final Long memberSNForAuthSignIn;


    public NXPKrpcProviderAuthenticationInfo(
            int loginType,
            @Nullable NXPProviderAuthenticationInfo authenticationInfo,
            @NonNull String securityToken,
            @Nullable Long memberSN
    ) {
        // The base receives the real login type but an empty id and an empty password array;
        // identity and credentials are read from the inner info instead.
        super(loginType, "", "".toCharArray());

        this.authenticationInfo = authenticationInfo;
        this.securityToken = securityToken;
        this.memberSNForAuthSignIn = memberSN;
    }

    /**
     * Reads the base fields, then the inner info, security token and member SN in the order
     * writeToParcel writes them.
     */
    protected NXPKrpcProviderAuthenticationInfo(Parcel pParcel) {
        super(pParcel);
        authenticationInfo = pParcel.readParcelable(NXPProviderAuthenticationInfo.class.getClassLoader());
        securityToken = pParcel.readString();
        // readValue restores a null written by writeValue, so an absent SN round-trips as null
        // rather than 0.
        memberSNForAuthSignIn = (Long) pParcel.readValue(Long.class.getClassLoader());
    }

    @Override
    public void clearPasswordChars() {
        // Only the inner info holds a real password; the base array here is empty, so there is
        // nothing else to wipe.
        if (authenticationInfo != null) {
            authenticationInfo.clearPasswordChars();
        }
    }

    /**
     * The inner info is copied too, so clearing this instance's password later leaves the copy's.
     */
    @Override
    public NXPProviderAuthenticationInfo copy() {
        // The token String and SN Long are immutable, so sharing them with the copy is enough.
        return new NXPKrpcProviderAuthenticationInfo(getLoginType(),
                (authenticationInfo == null) ? null : authenticationInfo.copy(), securityToken, memberSNForAuthSignIn);
    }

    @Override
    @Nullable
    public String getEmail() {
        return (authenticationInfo == null) ? null : authenticationInfo.getEmail();
    }

    @Override
    @Nullable
    public String getFbBizToken() {
        return (authenticationInfo == null) ? null : authenticationInfo.getFbBizToken();
    }

    @Override
    @Nullable
    public String getId() {
        return (authenticationInfo == null) ? null : authenticationInfo.getId();
    }

    @Nullable
    public Long getMemberSNForAutoSignIn() {
        return memberSNForAuthSignIn;
    }

    @Override
    @Nullable
    public String getName() {
        return (authenticationInfo == null) ? null : authenticationInfo.getName();
    }

    @Override
    @Nullable
    public char[] getPasswordChars() {
        return (authenticationInfo == null) ? null : authenticationInfo.getPasswordChars();
    }

    @Override
    @Nullable
    public String getRefreshToken() {
        return (authenticationInfo == null) ?  null : authenticationInfo.getRefreshToken();
    }

    @NonNull
    public String getSecurityToken() {
        return securityToken;
    }

    @Override
    public void writeToParcel(Parcel pParcel, int pI) {
        super.writeToParcel(pParcel, pI);
        // writeParcelable records the concrete class, so the parcel constructor's readParcelable
        // recreates the inner info through that class's own CREATOR; a null inner info is written
        // and read back as null.
        pParcel.writeParcelable(authenticationInfo, pI);
        pParcel.writeString(securityToken);
        pParcel.writeValue(memberSNForAuthSignIn);
    }

}
