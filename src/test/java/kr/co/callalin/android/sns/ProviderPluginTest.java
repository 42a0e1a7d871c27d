/*
 * Runs each provider plugin inside the example game and turns its NPAuthListener callbacks into
 * Answer values through setup.await. Logins go either through the game account's loginWithProvider
 * or loginWithType, or straight to a plugin instance, and later calls on that instance show what
 * the plugin kept. For the activity-based providers, the test feeds onActivityResult inside the
 * same await block right after the login call, standing in for the provider app's reply.
 * Assertions read error codes and the ID and token keys of the returned bundle, and for the
 * Facebook and Google sign-ins, the session's external auth id.
 */
package kr.co.callalin.android.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.example.ExampleSetup;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.android.sns.amazon.NXPAmazon;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.android.sns.naver.NXPNaver;
import kr.co.callalin.android.sns.naver.NXPNaverChannel;

/**
 * The provider plugins against their stand-ins: what a login, its cancel or failure and a logout
 * hand to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderPluginTest {

    /** One answer of an NPAuthListener. */
    static final class Answer {
        /**
         * The listener's code, text and bundle, kept as one value so a test can assert on each.
         */
        final int code;
        final String text;
        final Bundle bundle;

        Answer(int code, String text, Bundle bundle) {
            this.code = code;
            this.text = text;
            this.bundle = bundle;
        }
    }

    static Answer call(ExampleSetup setup, java.util.function.Consumer<NPAuthListener> call) {
        // The plugin call receives a listener that completes the await with the first Answer; the
        // test blocks until that answer comes.
        return setup.await(done -> call.accept((code, text, bundle) -> done.accept(new Answer(code, text, bundle))));
    }

    @Test
    public void amazonLoginAuthorizesOnceThenUsesTheGrantedToken() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // A plugin built on the application context starts unconnected, then sees the
            // connection the account's login made.
            NXPAmazon amazon = new NXPAmazon(setup.game.getApplicationContext());
            assertFalse(amazon.isConnected());

            Answer login = call(setup, l -> setup.account().loginWithProvider(NXToyLoginType.LoginTypeAmazon.getValue(), l));
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.code);
            String token = login.bundle.getString(NPAuthPlugin.KEY_ACCESSTOKEN);
            // The token is read from the bundle under KEY_ACCESSTOKEN and later compared against
            // the second login's token.
            assertTrue(token.startsWith("Atza|"));
            assertTrue(amazon.isConnected());

            // a second login finds the token without authorizing again
            Answer again = call(setup, l -> amazon.login(setup.game, l));
            assertEquals(token, again.bundle.getString(NPAuthPlugin.KEY_ACCESSTOKEN));

            Answer user = call(setup, l -> amazon.getUserInfo(setup.game, l));
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), user.code);
            // getUserInfo returns the account ID under KEY_ID in the same bundle format as a
            // login.
            assertTrue(user.bundle.getString(NPAuthPlugin.KEY_ID).startsWith("amzn1.account."));

            Answer logout = call(setup, l -> amazon.logout(setup.game, l));
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), logout.code);
            assertFalse(amazon.isConnected());
            Answer connected = call(setup, l -> amazon.isConnect(setup.game, l));
            // After logout, isConnect answers with AMAZON_NOT_CONNECTED rather than success.
            assertEquals(NXToyErrorCode.AMAZON_NOT_CONNECTED.getCode(), connected.code);
        }
    }

    @Test
    public void kakaoAnswersNotConnectedUntilLoginAndAfterLogout() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NXPKakao kakao = new NXPKakao(setup.game.getApplicationContext());
            // Before any login, getUserInfo on a new instance fails with KAKAO_NOT_CONNECTED.
            Answer before = call(setup, l -> kakao.getUserInfo(setup.game, l));
            assertEquals(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), before.code);

            Answer login = call(setup, l -> setup.account().loginWithProvider(NXToyLoginType.LoginTypeKakao.getValue(), l));
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.code);
            // The login's ID must equal the plugin's current player id.
            assertEquals(kakao.getCurrentPlayerId(), login.bundle.getString(NPAuthPlugin.KEY_ID));
            assertNotNull(login.bundle.getString(NPAuthPlugin.KEY_ACCESSTOKEN));

            Answer user = call(setup, l -> kakao.getUserInfo(setup.game, l));
            assertEquals(login.bundle.getString(NPAuthPlugin.KEY_ID), user.bundle.getString(NPAuthPlugin.KEY_ID));

            Answer logout = call(setup, l -> kakao.logout(setup.game, l));
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), logout.code);
            assertFalse(kakao.isConnected());
        }
    }

    @Test
    public void naverLoginHandsTheProfileWithABearerTokenAndTheChannelItsOwnType() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NXPNaver naver = new NXPNaver(setup.game.getApplicationContext());
            Answer login = call(setup, l -> setup.account().loginWithProvider(NXToyLoginType.LoginTypeNaver.getValue(), l));
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.code);
            assertTrue(login.bundle.getString(NPAuthPlugin.KEY_ACCESSTOKEN).startsWith("Bearer "));
            assertFalse("the profile's id, not the placeholder", "NAVER_CHANNEL_LOGIN".equals(login.bundle.getString(NPAuthPlugin.KEY_ID)));

            // The channel is built around the same Naver instance, so it signs in with that
            // login's state.
            NXPNaverChannel channel = new NXPNaverChannel(setup.game.getApplicationContext(), naver);
            NXPProviderAuthenticationInfo info = setup.await(done -> channel.signIn(setup.game, new com.callalin.platform.auth.NXPProviderAuthenticationListener() {
                @Override
                public void onSuccess(NXPProviderAuthenticationInfo authenticationInfo) {
                    done.accept(authenticationInfo);
                }

                @Override
                public void onFailure(com.callalin.platform.auth.model.NXPAuthError authError) {
                    throw new AssertionError("sign-in failed: " + authError);
                }
            }));
            // The channel signs in under its own login type, not plain Naver's.
            assertEquals(NXToyLoginType.LoginTypeNaverChannel.getValue(), info.getLoginType());

            Answer logout = call(setup, l -> naver.logout(setup.game, l));
            // Logout answers code 0, and isConnect then answers NAVERCHN_NOT_CONNECTED.
            assertEquals(0, logout.code);
            Answer connected = call(setup, l -> naver.isConnect(setup.game, l));
            assertEquals(NXToyErrorCode.NAVERCHN_NOT_CONNECTED.getCode(), connected.code);
        }
    }

    @Test
    public void lineSignInTakesTheLineAppsAccount() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            Answer login = setup.await(done -> {
                setup.account().loginWithProvider(NXToyLoginType.LoginTypeLine.getValue(), (code, text, bundle) -> done.accept(new Answer(code, text, bundle)));
                // The result comes with request code 94000 right after the login call, carrying
                // the channel, user and token extras; the user ID "U100" is handed back as KEY_ID.
                setup.account().onActivityResult(94000, Activity.RESULT_OK, new android.content.Intent()
                        .putExtra(com.linecorp.linesdk.auth.LineLoginApi.EXTRA_CHANNEL_ID, "example-line-channel")
                        .putExtra(com.linecorp.linesdk.auth.LineLoginApi.EXTRA_USER_ID, "U100")
                        .putExtra(com.linecorp.linesdk.auth.LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token"));
            });
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.code);
            assertEquals("U100", login.bundle.getString(NPAuthPlugin.KEY_ID));
        }
    }

    @Test
    public void facebookOAuthWithoutAnAppIdFailsBeforeAnyRequest() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // a game whose manifest names no Facebook app id (the package manager's copy of the app's meta-data)
            shadowOf(setup.game.getPackageManager()).getInternalMutablePackageInfo(setup.game.getPackageName()).applicationInfo.metaData.remove("com.facebook.sdk.ApplicationId");
            // The one-slot array takes whichever callback runs, so a sign-in would also show up in
            // the assertion.
            String[] failure = new String[1];
            setup.account().requestOAuthAuthorization(NXToyLoginType.LoginTypeFaceBook.getValue(),
                    new NXPOAuthProvider.OAuthResultListener() {
                        @Override
                        public void onSuccess(NXPProviderAuthenticationInfo authenticationInfo) {
                            failure[0] = "signed in";
                        }

                        @Override
                        public void onFailure(String message) {
                            failure[0] = message;
                        }
                    });
            // at once, on the calling (main) thread: the issuer's discovery request never went out
            assertEquals("internal parsing error occurred.", failure[0]);
        }
    }

    @Test
    public void facebookSignInTakesTheLoginActivitysTokenAndItsCancelAsUserCancel() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // The Facebook SDK's request code for its login activity, used for both the sign-in
            // and the cancel.
            int requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
            com.callalin.core.requestpostman.result.NXToyResult login = setup.await(done -> {
                setup.account().loginWithType(setup.game, NXToyLoginType.LoginTypeFaceBook.getValue(), done::accept);
                // The login starts an activity for result; its intent carries the LoginClient
                // request, whose app id and permissions the token reuses.
                Intent started = shadowOf(setup.game).getNextStartedActivityForResult().intent;
                LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
                AccessToken token = new AccessToken("fb-token", request.getApplicationId(), "1000123", request.getPermissions(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
                // The token result goes back under the Facebook login request code, and the
                // account then passes it to the plugin.
                setup.account().onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
            });
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), login.errorCode);
            // The token's user id, "1000123", becomes the session's external auth id.
            assertEquals("1000123", com.callalin.core.session.NXToySessionManager.getInstance().getSession().getExternalAuthId());

            Answer cancel = setup.await(done -> {
                setup.account().loginWithProvider(NXToyLoginType.LoginTypeFaceBook.getValue(), (code, text, bundle) -> done.accept(new Answer(code, text, bundle)));
                // A cancelled result with no data must reach the listener as
                // FACEBOOK_LOGIN_USER_CANCELED.
                setup.account().onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            });
            assertEquals(NXToyErrorCode.FACEBOOK_LOGIN_USER_CANCELED.getCode(), cancel.code);
        }
    }

    @Test
    public void googleSignInCancelledReachesTheListenerAsUserCancel() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            Answer cancel = setup.await(done -> {
                setup.account().loginWithProvider(NXToyLoginType.LoginTypeGoogle.getValue(), (code, text, bundle) -> done.accept(new Answer(code, text, bundle)));
                // A cancelled result under RC_SIGN_IN reaches the listener as
                // GOOGLE_LOGIN_USER_CANCEL.
                setup.account().onActivityResult(kr.co.callalin.android.sns.google.NPGoogleSignIn.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
            });
            assertEquals(NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode(), cancel.code);
        }
    }

    /** The game's loginWithType 103: the device's Google account signs in to the toy; a failed status keeps its code. */
    @Test
    public void googleSignInSignsInTheDevicesAccountAndAFailedStatusReachesTheListener() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // Each call starts a Google login and answers it under RC_SIGN_IN with the given
            // intent, returning the login's result.
            java.util.function.Function<android.content.Intent, com.callalin.core.requestpostman.result.NXToyResult> signIn = answer -> setup.await(done -> {
                setup.account().loginWithType(setup.game, NXToyLoginType.LoginTypeGoogle.getValue(), done::accept);
                setup.account().onActivityResult(kr.co.callalin.android.sns.google.NPGoogleSignIn.RC_SIGN_IN, Activity.RESULT_OK, answer);
            });
            // zaa builds the account the success intent carries; its id "1098765" should end up as
            // the session's external auth id.
            com.google.android.gms.auth.api.signin.GoogleSignInAccount picked = com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa(
                    "1098765", null, "sally@example.com", "Sally", null, null, null, Long.MAX_VALUE / 1000, "1098765", new java.util.HashSet<>());
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), signIn.apply(new android.content.Intent().putExtra("googleSignInAccount", picked)
                    .putExtra("googleSignInStatus", com.google.android.gms.common.api.Status.RESULT_SUCCESS)).errorCode);
            assertEquals("1098765", com.callalin.core.session.NXToySessionManager.getInstance().getSession().getExternalAuthId());

            // Status code 12500 is handed back unchanged as the result's errorCode.
            assertEquals(12500, signIn.apply(new android.content.Intent()
                    .putExtra("googleSignInStatus", new com.google.android.gms.common.api.Status(12500, "sign in failed"))).errorCode);
        }
    }
}
