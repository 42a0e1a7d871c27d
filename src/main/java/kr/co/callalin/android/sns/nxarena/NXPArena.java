/*
 * Arena sign-in adapter for the shared auth-plugin contract. Login shows an NXPArenaLoginDialog
 * and relays the dialog's result to the caller. Every other listener-taking method answers at once
 * with fixed values, and each one skips the callback when the listener is null.
 */
package kr.co.callalin.android.sns.nxarena;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxarena.ui.NXPArenaLoginDialog;

/**
 * 아레나 플러긴 클래스입니다.
 *
 */
public class NXPArena extends NPAuthPlugin {

    private static final String SERVICE_NAME = "Arena";

    /**
     * 로그인별 정보를 담기 위한 Bundle 용 키
     */
    public static final String KEY_EMAIL_ID_TO_PASS_BUNDLE = "KEY_EMAIL_ID";
    public static final String KEY_PASSWORD_TO_PASS_BUNDLE = "KEY_PASSWORD";

    public static final int CODE_CLOSE_CLICK = 90203;
    public static final int CODE_BACK_CLICK = 90204;

    /**
     * 지정한 Context를 통해 아레나 로그인 플러그인 객체를 생성합니다.
     * @param context
     */
    public NXPArena(Context context) {
        super(context);
    }

    @Override
    public int getProviderCode() {
        // Reads the value from the LoginTypeNXArena enum entry rather than a literal, so the
        // provider code follows that enum.
        return NXToyLoginType.LoginTypeNXArena.getValue();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public void login(Activity activity, final NPAuthListener l) {
        // extraData is inherited from NPAuthPlugin and is handed to the dialog unchanged.
        final NXPArenaLoginDialog arenaLoginDialog = NXPArenaLoginDialog.newInstance(activity, extraData);

        // The wrapper gives the dialog a listener that is never null. It forwards errorCode,
        // message and Bundle untouched when the caller supplied one.
        arenaLoginDialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorMessage, Bundle data) {
                if(l != null){
                    l.onResult(errorCode,errorMessage,data);
                }
            }
        });
        // login returns right after showing the dialog. The result reaches the caller later,
        // through the wrapper above.
        arenaLoginDialog.showDialog(activity,"NXPArenaLoginDialog");
    }

    @Override
    public boolean isConnected() {
        // Returns false in every case, whatever login or isConnect have reported.
        return false;
    }

    @Override
    public void isConnect(Context mContext, NPAuthListener l) {
        if(l != null){
            // Reports success with an empty message and an empty, non-null Bundle, on the calling
            // thread.
            l.onResult(NXToyErrorCode.SUCCESS.getCode(),"",new Bundle());
        }
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener l) {
        // The user-info result is whatever isConnect reports, including any override of isConnect
        // in a subclass.
        isConnect(context, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorMessage, Bundle data) {
                if(l != null){
                    l.onResult(errorCode,errorMessage,data);
                }
            }
        });
    }

    @Override
    public void logout(Context mContext, NPAuthListener l) {

        if(l != null){
            // Unlike isConnect, both the message and the Bundle are null here, so listeners must
            // accept null data.
            l.onResult(NXToyErrorCode.SUCCESS.getCode(),null,null);
        }
    }

    @Override
    public void getAccessToken(Context mContext, NPAuthListener l) {
        Bundle bundle = new Bundle();
        // Both token keys are always present, so reading them yields a string rather than null.
        bundle.putString("KEY_ACCESSTOKEN","");
        bundle.putString("KEY_SECRETTOKEN","");

        if(l != null){
            l.onResult(NXToyErrorCode.SUCCESS.getCode(),"",bundle);
        }
    }

    @Override
    public void getFriends(Context mContext,boolean isNextPage, NPAuthFriendsListener l) {
        //친구목록을 표시하지 않을 것임
        if(l != null){
            // Every call gets the fixed code 90200, false and two nulls, whatever isNextPage is.
            l.onResult(90200, null, false, null);
        }
    }
}
