/*
 * Runs OAuth sign-ins through requestOAuthAuthorization while the example user gives a scripted
 * answer on the provider page, and checks the authentication info or failure message that comes
 * back. Google and Facebook results are checked for their tokens, a refused page for its message
 * and an empty grant map, and the SN job's printed output against the server's member table.
 */
package com.callalin.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.Map;

import kr.co.callalin.android.sns.NXPOAuthProvider;
import standin.server.RoutesProviders;

/**
 * The oauth and get-sn jobs' OAuth sign-ins (NXPOAuthProvider on AppAuth) against the stand-in
 * providers, the example's user answering the provider's page: Google's and Facebook's
 * authentication info, a refusal on the page, and the member SN look-up by the signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class OAuthJobsTest {

    /**
     * The listener hands await either the info object on success or the message string on failure,
     * so each test casts to whichever one it expects.
     */
    private static Object signIn(ExampleSetup setup, int loginType, String answer) {
        setup.game.done = false;
        return setup.await(done -> ExampleUserProviders.oauth(setup.game, answer, () -> setup.account().requestOAuthAuthorization(loginType,
                new NXPOAuthProvider.OAuthResultListener() {
                    @Override
                    public void onSuccess(NXPProviderAuthenticationInfo info) {
                        done.accept(info);
                    }

                    @Override
                    public void onFailure(String message) {
                        done.accept(message);
                    }
                })));
    }

    @Test
    public void googleSignsInAsThePagesAccountWithTheIdTokenForItsClient() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NXPProviderAuthenticationInfo info = (NXPProviderAuthenticationInfo) signIn(setup, 103, "sally");
            assertEquals("sally", info.getId());
            // The password chars hold a dot-separated token; its second segment is
            // base64url-decoded and read as JSON claims, and aud must name the Google client.
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(new String(info.getPasswordChars()).split("\\.")[1])));
            assertEquals("example.apps.googleusercontent.com", claims.getString("aud"));
        }
    }

    @Test
    public void facebookSignsInWithTheAccessTokenAndTheAccountsBusinessToken() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NXPProviderAuthenticationInfo first = (NXPProviderAuthenticationInfo) signIn(setup, 101, "1000123");
            NXPProviderAuthenticationInfo again = (NXPProviderAuthenticationInfo) signIn(setup, 101, "1000123");
            // Two sign-ins as the same account: the id, an access token starting with "at.",
            // differs each time, while the business token stays the same.
            assertTrue(first.getId().startsWith("at."));
            assertTrue(!first.getId().equals(again.getId()) && first.getFbBizToken().equals(again.getFbBizToken()));
        }
    }

    @Test
    public void aRefusalOnThePageEndsInTheProvidersFailure() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // Answering the page with "deny" ends in onFailure, and this is the message it
            // delivers.
            assertEquals("internal parsing error occurred.", signIn(setup, 103, "deny"));
            // The server's grant map stays empty, which shows no authorization code was issued for
            // the refused page.
            assertTrue("the page was answered, no code granted", ((Map<?, ?>) setup.server.state.get("b.oauth.grants")).isEmpty());
        }
    }

    @Test
    public void nexonSNByGoogleIsTheMemberOfTheAccountOnThePage() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // printed captures the console output of the SN job; the expected SN is the server's
            // member stored under the key "tpa:103:google-user-9".
            String printed = setup.printed(() -> ExampleUserProviders.nexonSN(setup.game, setup.account(), "tpa,103,google-user-9"));
            assertTrue(printed, printed.contains("getNexonSN: {\"result\":{\"nexonSNString\":\""
                    + RoutesProviders.members(setup.server).get("tpa:103:google-user-9").npsn));
        }
    }
}
