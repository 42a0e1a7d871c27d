/*
 * Holds the credentials and identity of one sign-in with a provider: login type, id, password,
 * email and fbBizToken, plus encryptedMemberSN, name and refresh token. The password may live in a
 * String field or in a char array; getPasswordChars prefers a non-blank String and falls back to
 * the array, and getExternalAuthToken reuses that value as a token for login types outside a fixed
 * list. There are no setters, so copy and UpdateBuilder produce new instances that own their own
 * password arrays, and the Parcelable methods write and read all nine fields in one fixed order.
 */
package com.callalin.platform.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NXPProviderAuthenticationInfo implements Parcelable {
    public static final Creator<NXPProviderAuthenticationInfo> CREATOR = new Creator<NXPProviderAuthenticationInfo>() {
        @Override
        public NXPProviderAuthenticationInfo createFromParcel(Parcel pParcel) {
            return new NXPProviderAuthenticationInfo(pParcel);
        }

        @Override
        public NXPProviderAuthenticationInfo[] newArray(int pSize) {
            return new NXPProviderAuthenticationInfo[pSize];
        }
    };

    private final String id;
    private final String email;
    private final String fbBizToken;

    /**
     * Only assigned when reading from a parcel; when non-blank it takes precedence over
     * passwordChars in getPasswordChars.
     */
    private String password;

    /**
     * A private copy of the caller's array, so clearPasswordChars can zero it without touching the
     * caller's array.
     */
    private char[] passwordChars;
    private String encryptedMemberSN;
    private String name;
    private String refreshToken;
    private final int loginType;

    /**
     * Field order must match writeToParcel; createCharArray returns null when a null array was
     * written.
     */
    protected NXPProviderAuthenticationInfo(Parcel pParcel) {
        loginType = pParcel.readInt();
        id = pParcel.readString();
        password = pParcel.readString();
        passwordChars = pParcel.createCharArray();
        email = pParcel.readString();
        fbBizToken = pParcel.readString();
        encryptedMemberSN = pParcel.readString();
        name = pParcel.readString();
        refreshToken = pParcel.readString();
    }

    public void clearPasswordChars() {
        if (passwordChars != null) {
            // Zeroes the characters before dropping the reference so they do not linger in memory;
            // the String password is untouched, so getPasswordChars can still return a value
            // afterwards.
            Arrays.fill(passwordChars, '\0');
            passwordChars = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates an instance of {@link NXPProviderAuthenticationInfo}.
     *
     * @param pLoginType loginType int parameter
     * @param pId valid id for login
     * @param pPasswordChars valid password for login
     */
    public NXPProviderAuthenticationInfo(int pLoginType, String pId, char[] pPasswordChars) {
        this(pLoginType, pId, pPasswordChars, null);
    }

    public NXPProviderAuthenticationInfo copy() {
        char[] copyPasswordChars = null;
        // Uses isNotEmpty while getPasswordChars uses isNotBlank, so a whitespace-only String is
        // carried into the copy; in every case the copy holds its password only in passwordChars,
        // never in the String field.
        if (NXStringUtil.isNotEmpty(this.password)) {
            copyPasswordChars = this.password.toCharArray();
        } else if (this.passwordChars != null) {
            copyPasswordChars = Arrays.copyOf(this.passwordChars, this.passwordChars.length);
        }

        NXPProviderAuthenticationInfo copyAuthInfo = new NXPProviderAuthenticationInfo(
                this.loginType, this.id, copyPasswordChars, this.email, this.fbBizToken
        );
        // These fields cannot be passed to the constructor, so they are assigned directly on the
        // new instance.
        copyAuthInfo.encryptedMemberSN = this.encryptedMemberSN;
        copyAuthInfo.name = this.name;
        copyAuthInfo.refreshToken = this.refreshToken;

        return copyAuthInfo;
    }

    /**
     * @return email 값이 없을 경우 null을 반환합니다.
     */
    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getEncryptedMemberSN() {
        return encryptedMemberSN;
    }

    public @Nullable String getExternalAuthToken(){
        // The listed login types return null; every other type, including any unrecognised value,
        // returns the password value as the token.
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(this.loginType))  {
            case LoginTypeNXCom:
            case LoginTypeNXArena:
            case LoginTypeEmail:
            case LoginTypeNXJapan:
            case LoginTypeGameCenter:
            case LoginTypeGuest:
                return null;

            default:
                char[] tokenChars = getPasswordChars();
                // new String copies the characters, so clearPasswordChars later has no effect on
                // the returned token.
                return tokenChars == null ? null : new String(tokenChars);
        }
    }

    /**
     * @return fbBizToken 값이 없을 경우 null을 반환합니다.
     */
    @Nullable
    public String getFbBizToken() {
        return fbBizToken;
    }

    /**
     * @return id 값이 없을 경우 null을 반환합니다.
     */
    @Nullable
    public String getId() {
        return id;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * @return name 값이 없을 경우 null을 반환합니다.
     */
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * @return 정보가 없을 경우 null을 반환합니다.
     */
    @Nullable
    public char[] getPasswordChars() {
        // A null, empty or whitespace-only String falls through to the array; the String branch
        // returns a fresh array on each call, while the array branch returns the internal array
        // itself, which clearPasswordChars later zeroes.
        if (NXStringUtil.isNotBlank(password)) {
            return password.toCharArray();
        } else {
            return passwordChars;
        }
    }

    @Nullable
    public String getRefreshToken() {
        return this.refreshToken;
    }

    @Override
    @NonNull
    public String toString() {
        // The password is replaced by a fixed marker and the email is masked; name and refresh
        // token are left out of the output.
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("loginType", this.loginType);
        infoMap.put("id", this.id);
        infoMap.put("pw", "hidden");
        infoMap.put("email", NXStringUtil.getMaskedEmail(this.email));
        infoMap.put("fbBizToken", this.fbBizToken);
        infoMap.put("encryptedMemberSN", this.encryptedMemberSN);

        return NXJsonUtil.toJsonString(infoMap);
    }

    @Override
    public void writeToParcel(Parcel pParcel, int pI) {
        // Field order must match the parcel constructor.
        pParcel.writeInt(loginType);
        pParcel.writeString(id);
        pParcel.writeString(password);
        pParcel.writeCharArray(passwordChars);
        pParcel.writeString(email);
        pParcel.writeString(fbBizToken);
        pParcel.writeString(encryptedMemberSN);
        pParcel.writeString(name);
        pParcel.writeString(refreshToken);
    }

    public NXPProviderAuthenticationInfo(int pLoginType, String pId, char[] pPasswordChars, @Nullable String pEmail) {
        this(pLoginType, pId, pPasswordChars, pEmail,null);
    }

    public NXPProviderAuthenticationInfo(int pLoginType, String pId, char[] pPasswordChars, @Nullable String pEmail, @Nullable String pFbBizToken) {
        loginType = pLoginType;
        id = pId;
        // A null password stays null; otherwise only the copy is kept, leaving the caller free to
        // clear its own array.
        if (pPasswordChars != null) {
            passwordChars = Arrays.copyOf(pPasswordChars, pPasswordChars.length);
        }
        email = pEmail;
        fbBizToken = pFbBizToken;
    }

    /**
     * Builds a new instance from an original, replacing only the values that were set. Unset
     * values are null (loginType is a boxed Integer for this reason), so a setter called with null
     * keeps the original value rather than clearing it.
     */
    public static class UpdateBuilder {
        private final NXPProviderAuthenticationInfo originalAuthInfo;
        private Integer loginType;
        private String encryptedMemberSN;
        private String name;
        private String refreshToken;

        public UpdateBuilder(@NonNull NXPProviderAuthenticationInfo pOriginalAuthInfo) {
            originalAuthInfo = pOriginalAuthInfo;
        }

        public NXPProviderAuthenticationInfo build() {
            int newLoginType = (loginType != null) ? loginType : originalAuthInfo.loginType;
            String id = originalAuthInfo.id;
            // getPasswordChars folds a non-blank String password into an array; for example, an
            // original whose String password is "ab" yields a new instance with passwordChars
            // {'a','b'} and a null String password, and the constructor copies the array so the
            // two instances never share it.
            char[] pw = originalAuthInfo.getPasswordChars();
            String email = originalAuthInfo.email;
            String fb = originalAuthInfo.fbBizToken;

            NXPProviderAuthenticationInfo newAuthInfo = new NXPProviderAuthenticationInfo(newLoginType, id, pw, email, fb);
            newAuthInfo.encryptedMemberSN = (encryptedMemberSN == null) ? originalAuthInfo.encryptedMemberSN : encryptedMemberSN;
            newAuthInfo.name = (name == null) ? originalAuthInfo.name : name;
            newAuthInfo.refreshToken = (refreshToken == null) ? originalAuthInfo.refreshToken : refreshToken;

            return newAuthInfo;
        }

        public UpdateBuilder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public UpdateBuilder setEncryptedMemberSN(String encryptedMemberSN) {
            this.encryptedMemberSN = encryptedMemberSN;

            return this;
        }

        public UpdateBuilder setName(String name) {
            this.name = name;

            return this;
        }

        public UpdateBuilder setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;

            return this;
        }
    }
}
