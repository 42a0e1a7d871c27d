/*
 * Implements the account provider as an auth plugin: sign-in runs through a native dialog, while
 * sign-up, ID or password lookup and account withdrawal open web pages. Two preference stores are
 * used: the plugin store from getPref, whose nxcom key alone decides the connected state, and a
 * private nxinfo store that caches the last known account ID under nxid. The cached ID is written
 * after a successful sign-in or an in-app sign-up with an email parameter, and it is read both to
 * seed the sign-in dialog and to report the in-app sign-up result. The sign-in dialog calls back
 * into this object through the event delegate for its search and sign-up buttons.
 */
package kr.co.callalin.android.sns.nxcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComSearchIDPWDialog;
import kr.co.callalin.android.sns.nxcom.ui.NXPNXComSignInDialog;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.NXPAuthenticationEnvironment;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.insign.NXPInSign;
import kr.co.callalin.npaccount.insign.SimpleSignUpCallbacks;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.auth.otp.NXPNexonOtp;
import kr.co.callalin.toy.android.ui.auth.otp.NXPNexonOtpAuthenticationResult;

public class NPNexonCom extends NPAuthPlugin implements NXPNexonComEventDelegate, NXPSignIn {
    /**
     * Bundle key under which sign-up results carry the account ID: the decoded ID from simple
     * sign-up, or the cached ID after the in-app sign-up page closes.
     */
    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";
    private static final String NEXON_ACCOUNT_ID_SHARED_KEY = "nxid";
    private static final String NPSNS_PREF_NXCOM = "nxcom";
    private static final String NEXON_COM_SHARED_PREFERENCE_NAME = "nxinfo";

    /**
     * Intent extra 키. Boolean 값이 true이면 회원가입 없이 로그인 창을 표시함
     */
    public static final String KEY_FEATURE_GET_NEXONSN = "featureGetNexonSN";

    /**
     * 간편 회원가입 결과에 담기는 base64 인코딩된 비밀번호의 키
     */
    public static final String KEY_ENCODED_PASSWORD = "base64EncodedPassword";
    public static String SERVICE_NAME = "nexon";

    /**
     * Private nxinfo store opened in the constructor; it holds only the cached account ID and is
     * separate from the getPref store that isConnect checks and logout clears.
     */
    private SharedPreferences sharedPreferences;

    public NPNexonCom(Context context) {
        super(context);
        this.sharedPreferences = context.getSharedPreferences(NEXON_COM_SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
    }

    private void cacheNexonAccountId(@NonNull String nexonAccountId) {
        sharedPreferences.edit().putString(NEXON_ACCOUNT_ID_SHARED_KEY, nexonAccountId).apply();
    }

    private String getCachedNexonAccountId() {
        // Returns an empty string until an ID has been cached, so the sign-in dialog and sign-up
        // results get an empty value on first use.
        return sharedPreferences.getString(NEXON_ACCOUNT_ID_SHARED_KEY, "");
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        // No tokens are kept for this provider, so success 0 is reported with both token entries
        // set to empty strings.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ACCESSTOKEN", "");
        bundle.putString("KEY_SECRETTOKEN", "");
        listener.onResult(0, null, bundle);
    }

    @Override
    public void getFriends(Context context, boolean hasNext, NPAuthFriendsListener listener) {
        // Always answers 90200 with no friend data, whatever hasNext is.
        listener.onResult(90200, null, false, null);
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeNXCom.getValue();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public void getUserInfo(final Context context, final NPAuthListener listener) {
        // User info is just the connection check: the result and message from isConnect are
        // forwarded unchanged, and data is null in both outcomes.
        isConnect(context, new NPAuthListener() {
            @Override
            public void onResult(int result, String message, Bundle data) {
                listener.onResult(result, message, data);
            }
        });
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        // A non-empty value under nxcom in the plugin store means connected and gives result 0; an
        // absent or empty value gives 90200.
        String nxcom = getPref().getString(NPSNS_PREF_NXCOM, "");

        if (!NXStringUtil.isNull(nxcom)) {
            listener.onResult(0, null, null);
        } else {
            listener.onResult(90200, null, null);
        }
    }

    @Override
    public boolean isConnected() {
        String nxcom = getPref().getString(NPSNS_PREF_NXCOM, "");
        return NXStringUtil.isNotNull(nxcom);
    }

    @Override
    public void login(Activity activity, NPAuthListener listener) {
        // Always throws IllegalStateException; sign-in goes through the NXPSignIn methods further
        // down instead.
        throw new IllegalStateException("do not support anymore. use signIn method");
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // commit writes synchronously, so isConnected already returns false when the optional
        // listener receives 0; only nxcom is removed, and the cached account ID in nxinfo stays.
        getEditor().remove(NPSNS_PREF_NXCOM).commit();

        if (null != listener) {
            listener.onResult(0, null, null);
        }
    }

    @Override
    public void onSearchID(Activity activity) {
        // Reached from the sign-in dialog through the event handler set in signIn.
        showSearchIDDialog(activity);
    }

    @Override
    public void onSearchPassword(Activity activity) {
        showSearchPasswordDialog(activity);
    }

    @Override
    public void onSignUpNXCom(Activity activity, @NonNull NPAuthListener listener) {
        showSignUpDialog(activity, listener);
    }

    @Override
    public void onSimpleSignUp(Activity activity, @NonNull NPAuthListener listener) {
        // On failure the error code and message are passed on with an empty bundle.
        NXPInSign inSign = new NXPInSign();
        inSign.showSimpleSignUpPage(activity, new NXPInSign.SimpleSignUpCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                listener.onResult(errorCode, message, Bundle.EMPTY);
            }

            @Override
            public void onSuccess(@NonNull String encodedID, @NonNull String encodedPassword) {
                // The ID arrives base64-encoded and is decoded here, but the password is forwarded
                // still encoded under KEY_ENCODED_PASSWORD; unlike sign-in, this path does not
                // cache the ID.
                String nexonID = NXStringUtil.base64DecodeStr(encodedID);

                Bundle resultData = new Bundle();
                resultData.putString(KEY_NEXON_ACCOUNT_ID, nexonID);
                resultData.putString(KEY_ENCODED_PASSWORD, encodedPassword);

                listener.onResult(0, "", resultData);
            }

            @Override
            public void onClose() {
                SimpleSignUpCallbacks.registerCallback(this);
            }
        });
    }

    public void showSearchIDDialog(@NonNull Activity activity) {
        ToyLog.d("Search ID");
        // Mode 0 opens the dialog for ID lookup, and mode 1 in showSearchPasswordDialog opens it
        // for password lookup; extraData comes from the plugin base class, and the result listener
        // ignores whatever the dialog reports.
        NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(activity, extraData, 0);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int result, String message, Bundle data) {

            }
        });
        dialog.showDialog(activity, "NPNXComSearchIDPWDialog");
    }

    public void showSearchPasswordDialog(@NonNull Activity activity) {
        ToyLog.d("Search PW");
        NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(activity, extraData, 1);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int result, String message, Bundle data) {

            }
        });
        dialog.showDialog(activity, "NPNXComSearchIDPWDialog");
    }

    public void showSignUpDialog(final Activity activity, final NPAuthListener listener) {
        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        // The useGbKrpc flag chooses the flow: true opens the in-app page and reports to the
        // listener when it closes, and false hands off to an external browser, where the listener
        // is not called.
        boolean useGbKrpc = preferenceController.getUseGbKrpc();
        String nkMemberAccessCode = preferenceController.getNkMemberAccessCode();

        if (useGbKrpc) {
            nxcomSignupInAppWebview(activity, nkMemberAccessCode, listener);
        } else {
            // 외부 브라우저 사용
            int nxkATL = preferenceController.getNxkATL();
            nxcomSignupInBrowser(activity, nxkATL, nkMemberAccessCode);
        }
    }

    private void nxcomSignupInAppWebview(final Activity activity, final String nkMemberAccessCode, @NonNull final NPAuthListener listener) {
        final NXBoardManager boardManager = NXBoardManager.getInstance();
        // pagetype is 2 here and 1 in the browser flow; the access code is appended as is.
        NXPWebInfo webInfo = new NXPWebInfo("https://member.callalin.com/mobile/join/mobilejoin.aspx?accesscode=" + nkMemberAccessCode + "&pagetype=2");
        webInfo.setTitleBar(false);
        // Each scheme handler moves its work onto the UI thread before closing the page.
        webInfo.addSchemeAction("nxp://NexonComJoinSuccess", (scheme, queryString) -> NXActivityUtil.runOnUiThread(() -> {
            HashMap<String, String> paramMap = parseQueryString(queryString);

            // The email parameter is a hex string of encrypted bytes; it is decrypted with the
            // NXCOMSIGNUP type, and the resulting text, built with the default charset, becomes
            // the cached account ID. Without the parameter the cache is left alone, and the page
            // closes either way.
            String encryptedEmail = paramMap.get("email");
            if (NXStringUtil.isNotNull(encryptedEmail)) {
                NXCrypto crypto = new NXCrypto();
                byte[] encryptedByte = NXByteUtil.HexStringToBytes(encryptedEmail);
                String nexonEmailID = new String(crypto.decrypt(encryptedByte, NXToyCryptoType.NXCOMSIGNUP, 0L));
                cacheNexonAccountId(nexonEmailID);
            }

            boardManager.closeWeb();
        }));

        webInfo.addSchemeAction("nxp://webviewclose", (scheme, queryString) -> NXActivityUtil.runOnUiThread(boardManager::closeWeb));

        // When the page closes, for any reason, the listener gets 0 with the cached ID: the newly
        // decrypted one if the success scheme fired first, otherwise whatever was cached before,
        // possibly empty.
        boardManager.showWeb(activity, webInfo,
                resultInfo -> NXActivityUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle data = new Bundle();
                        data.putString(KEY_NEXON_ACCOUNT_ID, getCachedNexonAccountId());
                        listener.onResult(0, "", data);
                    }
                }));
    }

    private void nxcomSignupInBrowser(final Activity activity, final int nxkATL, final String nkMemberAccessCode) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // needverify is 1 only when nxkATL equals 2, and 0 for every other value.
                Uri uri = Uri.parse("https://member.callalin.com/mobile/join/mobilejoin.aspx?accesscode=" + nkMemberAccessCode + "&pagetype=1&needverify=" + (nxkATL == 2 ? "1" : "0"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                Bundle data = new Bundle();
                // Asks the browser to open the page in a new tab; no result comes back to the app
                // from this flow.
                data.putBoolean(Browser.EXTRA_CREATE_NEW_TAB, true);
                intent.putExtras(data);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Splits on & and then on =, keeping only pairs with exactly two parts and a non-empty value.
     * For email=AB12&flag=&x=1=2&y, only email mapped to AB12 is kept: flag= and y split into one
     * part, and x=1=2 splits into three. A later duplicate key overwrites an earlier one, and
     * values are not URL-decoded.
     */
    public static HashMap<String, String> parseQueryString(String queryString) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        String[] tokens = queryString.split("&");
        for (String token : tokens) {
            String[] items = token.split("=");
            if (items.length == 2) {
                if (NXStringUtil.isNull(items[1])) {
                    continue;
                }
                paramMap.put(items[0], items[1]);
            }
        }
        return paramMap;
    }

    /**
     * NXPSignIn을 구현하면 Login 대신 이 함수가 호출됩니다.
     */
    @Override
    public void signIn(@NonNull Activity activity, @NonNull NXPProviderAuthenticationListener listener) {
        // The extra is removed after it is read, so it applies to one sign-in only; a second call
        // on the same activity sees no extra and takes the other branch.
        boolean bFeatureGetNexonSN = false;
        Intent intent = activity.getIntent();
        if (intent != null) {
            if (intent.hasExtra(KEY_FEATURE_GET_NEXONSN)) {
                bFeatureGetNexonSN = intent.getBooleanExtra(KEY_FEATURE_GET_NEXONSN, false);
                intent.removeExtra(KEY_FEATURE_GET_NEXONSN);
            }
        }

        // Sign-up support is decided in this order: off when the extra was true, the
        // withdrawal-enabled config value under the TPA environment, and on in every other
        // environment.
        if (bFeatureGetNexonSN) {
            signIn(activity, false, listener);
        } else {
            NXPAuthenticationEnvironment env = NXPService.getInstance().getAuthenticationEnvironment();
            if (env == NXPAuthenticationEnvironment.TPA) {
                boolean isWithdrawalEnabled = NXPApplicationConfigManager.getInstance().getNexonAccountWithdrawalEnabled();
                signIn(activity, isWithdrawalEnabled, listener);

            } else {
                signIn(activity, true, listener);
            }
        }
    }

    public void signIn(final Activity activity, boolean supportSignUp, final NXPProviderAuthenticationListener listener) {
        // The cached ID, empty on first use, is passed to the dialog, and this object becomes its
        // event handler, so the dialog's search and sign-up actions reach onSearchID,
        // onSearchPassword, onSignUpNXCom and onSimpleSignUp.
        NXPNXComSignInDialog dialog = NXPNXComSignInDialog.newInstance(activity, getCachedNexonAccountId(), supportSignUp);
        dialog.setEventHandler(this);
        dialog.setResultListener(new NXPProviderAuthenticationListener() {
            @Override
            public void onFailure(@NonNull NXPAuthError authError) {
                if (listener != null) {
                    listener.onFailure(authError);
                }
            }

            @Override
            public void onSuccess(@NonNull NXPProviderAuthenticationInfo authenticationInfo) {
                String nexonAccountId = authenticationInfo.getId();
                // The ID is cached before the caller is told, so a later sign-in dialog gets it
                // even when listener is null.
                cacheNexonAccountId(nexonAccountId);

                if(listener != null){
                    listener.onSuccess(authenticationInfo);
                }
            }
        });

        dialog.showDialog(activity, "NXPNXComSignInDialog");
    }

    /**
     * Unregister Nexon Membership
     */
    public void unregisterNexonMembership(
            @NonNull Activity activity,
            @NonNull String appCrypt,
            @NonNull String nkMemberAccessCode,
            @NonNull NPCloseListener closeListener) {

        NXBoardManager boardManager = NXBoardManager.getInstance();
        // The member server can be overridden through a Java system property, and both the page
        // URL and its completion URL are built from it; appCrypt and the access code are appended
        // without encoding.
        String memberServer = System.getProperty("npaccount.member.server", "https://member.callalin.com");
        String url = memberServer + "/mobile/secede/mobilesecede.aspx?appcrypt=" + appCrypt + "&accesscode=" + nkMemberAccessCode + "&pagetype=2";
        NXPWebInfo webInfo = new NXPWebInfo(url);
        webInfo.setCompletionUrl(memberServer + "/mobile/secede/mobilesecedecomplete.aspx");
        webInfo.setTitleBar(false);

        // The close scheme and the withdrawal success scheme both just close the page, and unlike
        // the sign-up handlers they run directly, without a hop to the UI thread.
        webInfo.addSchemeAction("nxp://webviewclose", (scheme, queryString) -> boardManager.closeWeb());

        webInfo.addSchemeAction("nxp://NexonComSecedeSuccess", (scheme, queryString) -> boardManager.closeWeb());

        // The OTP scheme needs an openurl parameter; when it is missing or empty a toast is shown
        // and the page closes, otherwise the OTP flow runs on that URL.
        webInfo.addSchemeAction("nxp://nexonotppopup", (scheme, queryString) -> {
            Map<String, String> paramMap = NXStringUtil.parseQueryString(queryString);
            String openurl = paramMap.get("openurl");
            if (NXStringUtil.isNullOrEmpty(openurl)) {
                NXToastUtil.show(activity.getApplicationContext(), "failed to parse openurl");
                boardManager.closeWeb();

            } else {
                NXPNexonOtp nxpOtp = new NXPNexonOtp();
                nxpOtp.authenticateWithOtp(activity, openurl, new NXPNexonOtp.OtpCallback() {
                    @Override
                    public void onComplete(@NonNull NXPNexonOtpAuthenticationResult result) {
                        // The OTP result goes back to the page by calling its named function, so a
                        // result with function cb, token t and type r runs javascript:cb('t',
                        // 'r'). An OTP failure closes the page and ignores the error code.
                        String script = String.format("javascript:%s('%s', '%s')",
                                result.callbackFunctionName, result.token, result.requestType);
                        boardManager.evaluateJavascript(script);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        boardManager.closeWeb();
                    }
                });
            }
        });

        // closeListener is handed to the board together with the page, and this method never calls
        // it itself.
        boardManager.showWeb(activity, webInfo, closeListener);
    }
}
