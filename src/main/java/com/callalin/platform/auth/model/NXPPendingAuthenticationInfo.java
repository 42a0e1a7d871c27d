/*
 * Holds an authentication that is waiting on a further step, together with the error code that
 * caused it, so it can be passed between components as a Parcelable. Each public constructor fills
 * a different subset of fields: member ID, user ID and member type; a long SN and user ID; or a
 * withdrawal expiry time. All of them go through the private constructor that sets the provider
 * info and error code, and fields a constructor does not set keep their defaults of 0 or null.
 * writeToParcel and the parcel constructor must keep the same field order.
 */
package com.callalin.platform.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;

public class NXPPendingAuthenticationInfo implements Parcelable {
    public NXPPendingAuthenticationInfo(@NonNull NXPProviderAuthenticationInfo authenticationInfo, String memberId, String userID, int memberType, int errorCode) {
        this(authenticationInfo, errorCode);
        this.memberId = memberId;
        this.userID = userID;
        this.memberType = memberType;
    }

    public NXPPendingAuthenticationInfo(@NonNull NXPProviderAuthenticationInfo authenticationInfo, long nexonSN, String userID, int errorCode) {
        this(authenticationInfo, errorCode);
        this.nexonSN = nexonSN;
        this.userID = userID;
    }

    public NXPPendingAuthenticationInfo(@NonNull NXPProviderAuthenticationInfo authenticationInfo, int pendingExpiredTime, int errorCode) {
        this(authenticationInfo, errorCode);
        this.providerAuthenticationInfo = authenticationInfo;
        this.withdrawExpiresIn = pendingExpiredTime;
    }

    private NXPPendingAuthenticationInfo(@NonNull NXPProviderAuthenticationInfo authenticationInfo, int errorCode) {
        this.providerAuthenticationInfo = authenticationInfo;
        this.errorCode = errorCode;
    }

    /**
     * Never null once constructed: the parcel constructor substitutes a not-logged-in placeholder
     * when the stored info cannot be read.
     */
    @NonNull
    private NXPProviderAuthenticationInfo providerAuthenticationInfo;
    private int errorCode;
    /**
     * Only the expiry constructor sets this; after the other constructors it reads 0.
     */
    private int withdrawExpiresIn;
    private long nexonSN;
    private String userID;
    private String memberId;
    private int memberType;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMemberId() {
        return memberId;
    }

    public int getMemberType() {
        return memberType;
    }

    public long getNexonSN() {
        return nexonSN;
    }

    @NonNull
    public NXPProviderAuthenticationInfo getProviderAuthenticationInfo() {
        return providerAuthenticationInfo;
    }

    public String getUserID() {
        return userID;
    }

    public int getWithdrawExpiresIn() {
        return withdrawExpiresIn;
    }

    /**
     * Reads must mirror writeToParcel exactly: provider info first, then errorCode,
     * withdrawExpiresIn, the SN, userID, memberId and memberType.
     */
    private NXPPendingAuthenticationInfo(Parcel in) {
        NXPProviderAuthenticationInfo parcelProviderAuthenticationInfo = in.readParcelable(NXPProviderAuthenticationInfo.class.getClassLoader());

        // 읽기에 실패하면 로그인되지 않은 빈 인증 정보로 대체합니다.
        if (parcelProviderAuthenticationInfo == null) {
            ToyLog.e("Failed to readParcel NXPProviderAuthenticationInfo");
            parcelProviderAuthenticationInfo = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNotLogined.getValue(), "", "".toCharArray());
        }
        providerAuthenticationInfo = parcelProviderAuthenticationInfo;

        // Reading continues even after the fallback above, so the remaining values still line up
        // with what was written.
        errorCode = in.readInt();
        withdrawExpiresIn = in.readInt();
        nexonSN = in.readLong();
        userID = in.readString();
        memberId = in.readString();
        memberType = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special-content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Any field added here must also be read at the same position in the parcel constructor,
        // or every later value shifts.
        parcel.writeParcelable(providerAuthenticationInfo, flags);
        parcel.writeInt(errorCode);
        parcel.writeInt(withdrawExpiresIn);
        parcel.writeLong(nexonSN);
        parcel.writeString(userID);
        parcel.writeString(memberId);
        parcel.writeInt(memberType);
    }

    public static final Creator<NXPPendingAuthenticationInfo> CREATOR = new Creator<NXPPendingAuthenticationInfo>() {
        @Override
        public NXPPendingAuthenticationInfo createFromParcel(Parcel in) {
            return new NXPPendingAuthenticationInfo(in);
        }

        @Override
        public NXPPendingAuthenticationInfo[] newArray(int size) {
            return new NXPPendingAuthenticationInfo[size];
        }
    };
}
