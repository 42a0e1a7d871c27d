/*
 * Base class for sign-in plugins. Subclasses supply the provider calls for connecting, login,
 * logout, tokens, friends and user info. This class holds the shared key names, gender codes and
 * result codes, the application context and a lazily opened encrypted preference store.
 * getFriendsAll builds on the subclass's paged getFriends: it keeps asking for follow-up pages
 * until none remain, then hands the caller one merged list. The two capability methods at the end
 * return defaults that subclasses may override.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.callalin.core.preference.NPTEncryptedSharedPreferences;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import java.util.ArrayList;
import java.util.List;

public abstract class NPAuthPlugin {

    public static final String KEY_ACCESSTOKEN = "KEY_ACCESSTOKEN";
    public static final String KEY_SECRETTOKEN = "KEY_SECRETTOKEN";
    public static final String KEY_REFRESH_TOKEN = "KEY_REFRESH_TOKEN";
    public static final String KEY_FB_BIZ_TOKEN = "KEY_FB_BIZ_TOKEN";
    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_ID = "KEY_ID";
    /**
     * The stored key string differs from the constant's name, so read and write this value only
     * through the constant.
     */
    public static final String KEY_NAME = "KEY_PERSON_NAME";
    public static final String KEY_EMAIL = "KEY_EMAIL";
    public static final String KEY_PICTURE_URL = "KEY_PICTURE_URL";
    public static final String KEY_FIRSTNAME = "KEY_FIRSTNAME";
    public static final String KEY_MIDDLENAME = "KEY_MIDDLENAME";
    public static final String KEY_LASTNAME = "KEY_LASTNAME";
    public static final String KEY_GENDER = "KEY_GENDER";
    public static final String KEY_BIRTHDAY = "KEY_BIRTHDAY";
    public static final String KEY_ACCOUNTNAME = "KEY_ACCOUNTNAME";
    public static final String KEY_FRIENDS_JSON = "KEY_FRIENDS_JSON";
    public static final String KEY_FRIENDS_IDS_JSON = "KEY_FRIENDS_IDS_JSON";
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_POST_ID = "KEY_POST_ID";
    public static final String KEY_SNS_NAME = "KEY_SNS_NAME";
    public static final String KEY_HAS_NEXT = "KEY_HAS_NEXT";
    public static final String KEY_AGERANGE_MIN = "KEY_AGERANGE_MIN";
    public static final String KEY_AGERANGE_MAX = "KEY_AGERANGE_MAX";
    public static final String KEY_PLAYER_SCORE = "KEY_PLAYER_SCORE";
    public static final String KEY_PLAYER_STATS = "KEY_PLAYER_STATS";
    public static final String KEY_ACH_CUR_STEP = "KEY_ACH_CUR_STEP";
    public static final String KEY_ACH_ID = "KEY_ACH_ID";
    public static final String KEY_ACH_LIST = "KEY_ACH_LIST";
    public static final String KEY_ACH_NAME = "KEY_ACH_NAME";
    public static final String KEY_ACH_STATE = "KEY_ACH_STATE";
    public static final String KEY_ACH_TOTAL_STEP = "KEY_ACH_TOTAL_STEP";
    public static final String KEY_ACH_TYPE = "KEY_ACH_TYPE";

    public static final String KEY_LEGACY_AUTH_INFO = "legacy_auth_info_for_email_and_arena";

    /**
     * Gender codes as plain ints, numbered 0 to 3.
     */
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_OTHER = 2;
    public static final int GENDER_NONE = 3;


    /**
     * Set through setExtraData and left for subclasses; nothing in this class reads it.
     */
    protected String extraData;

    /**
     * Plugin result codes in the range 90200 to 90203. They are separate from the success code
     * that getFriendsAll takes from NXToyErrorCode.
     */
    public static final int CODE_NOT_SUPPORT = 90200;
    public static final int CODE_USER_CANCEL = 90201;
    public static final int CODE_UNKNOWN_ERROR = 90202;
    public static final int CODE_INVITE_FAIL = 90203;

    /**
     * Context handed to the constructor. getPref and getFriendLimitCount both use it, so it must
     * be non-null by the time either runs.
     */
    protected Context applicationContext;

    /**
     * Opened on first use by getPref and then reused for this instance.
     */
    private SharedPreferences pref;


    public NPAuthPlugin(Context context) {
        this.applicationContext = context;
    }

    public abstract int getProviderCode();

    public abstract String getServiceName();

    public abstract boolean isConnected();

    public abstract void isConnect(Context context, NPAuthListener authListener);

    public abstract void login(Activity activity, NPAuthListener authListener);

    public abstract void logout(Context context, NPAuthListener authListener);

    public abstract void getAccessToken(Context context, NPAuthListener authListener);

    /**
     * getFriendsAll calls this with addition false for the first page and true for each further
     * page. Implementations report each page through the listener, with hasNext set while more
     * pages remain.
     */
    public abstract void getFriends(Context context, boolean addition, NPAuthFriendsListener sdkFriendsListener);

    public abstract void getUserInfo(Context context, NPAuthListener authListener);

    protected SharedPreferences getPref() {
        // Double-checked creation: the unlocked test skips the lock once the store exists, and the
        // second test under the lock stops two threads from both creating it. The lock is the
        // class object, so all plugin instances share it.
        if (pref == null) {
            synchronized (NPAuthPlugin.class) {
                if (pref == null) {
                    // Every instance opens the same preference file name.
                    pref = new NPTEncryptedSharedPreferences(applicationContext, "encryptedSessionPref");
                }
            }
        }
        return pref;
    }

    protected SharedPreferences.Editor getEditor() {
        // Returns a fresh editor on each call; its changes take effect only after the caller
        // commits or applies it.
        return getPref().edit();
    }

    protected int getFriendLimitCount() {
        // Returns 10 when the app's package name equals the sample package listed here, and 100
        // otherwise.
        return "com.callalin.platform.sdk.sample".equals(applicationContext.getPackageName()) ? 10 : 100;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void getFriendsAll(Context context, final NPAuthFriendsListener listener) {
        // Collects pages across calls; the anonymous listener below keeps appending to this one
        // list.
        final List<NPAuthUser> userList = new ArrayList<>();
        final int CODE_SUCCESS = NXToyErrorCode.SUCCESS.getCode();

        getFriends(context, false, new NPAuthFriendsListener() {
            @Override
            public void onResult(int resultCode, @Nullable String errorDetail, boolean hasNext, @Nullable List<NPAuthUser> friendList) {
                // Any failed page ends the walk. The caller gets that page's code and detail with
                // a null list, and pages already gathered are dropped.
                if (resultCode != CODE_SUCCESS) {
                    listener.onResult(resultCode, errorDetail, false, null);
                } else {
                    // Null or empty pages add nothing but do not stop paging; hasNext alone
                    // decides whether to continue.
                    if (friendList != null && !friendList.isEmpty()) {
                        userList.addAll(friendList);
                    }
                    if (hasNext) {
                        // Passing this reuses the same listener, so the next page lands in
                        // userList and the loop continues until hasNext is false.
                        getFriends(context, true, this);
                    } else {
                        // Success ends with an empty error detail and the merged list. For
                        // example, pages of 100 and 37 friends yield one list of 137.
                        listener.onResult(CODE_SUCCESS, "", false, userList);
                    }
                }
            }
        });
    }

    /**
     * Guest 계정과 소셜 계정 연동 기능을 지원 하는지 여부 판별하기 위한 함수
     * default Guest 계정과 소셜 계정 연동 기능을 지원하지 않음
     * 각환별 Auth Plugin들에서 재정의 필요
     */
    public boolean supportSocialConnectWithGuest() {
        return false;
    }

    /**
     * MemberID 를 NPSN 과 연결 시킬 필요가 있는지를 검사 한다.
     * default memberid - pspnsidn link 강제
     */
    public boolean needToLinkMemIdToNpsn() {
        return true;
    }

}
