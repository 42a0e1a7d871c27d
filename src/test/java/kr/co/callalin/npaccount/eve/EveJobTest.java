package kr.co.callalin.npaccount.eve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleSetup;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXPGetVisibleEvePlacementsResult;
import kr.co.callalin.npaccount.eve.result.NXPEveRedDotResult;

@RunWith(RobolectricTestRunner.class)
public class EveJobTest {

    @Test
    public void placementsAreCheckedAndRedDotsRegistered() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            NXToySessionManager.getInstance().onUpdateUser(null);
            NXPGetVisibleEvePlacementsResult signedOut = setup.await(done -> account.getVisibleEvePlacements(Collections.singletonList("p1"), done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), signedOut.errorCode);

            NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                    .setUserId("9401").setNpToken("token-9401").setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
            NXPGetVisibleEvePlacementsResult empty = setup.await(done -> account.getVisibleEvePlacements(Collections.emptyList(), done::accept));
            assertEquals(NXToyErrorCode.EVE_INVALID_PLACEMENT_ID.getCode(), empty.errorCode);

            NXPGetVisibleEvePlacementsResult visible = setup.await(done -> account.getVisibleEvePlacements(Arrays.asList("p1", "off2"), done::accept));
            assertTrue(visible.result.placements.get(0).active);
            assertFalse(visible.result.placements.get(1).active);

            // the red dot path names the signed-in user; the Eve domain is the one enterToy stores
            NXToyCommonPreferenceController.getInstance().setEveDomain(setup.server.url());
            setup.server.on("/eve/api/npsn/9401/reddot", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
                JsonObject placement = new JsonObject();
                placement.addProperty("placementId", call.body.getAsJsonArray("placementId").get(0).getAsString());
                placement.addProperty("reddot", true);
                JsonArray placements = new JsonArray();
                placements.add(placement);
                JsonObject result = new JsonObject();
                result.addProperty("npsn", "9401");
                result.addProperty("characterId", call.body.get("characterId").getAsString());
                result.add("placements", placements);
                JsonObject answer = new JsonObject();
                answer.addProperty("errorCode", 0);
                answer.addProperty("errorText", "");
                answer.addProperty("errorDetail", "");
                answer.add("result", result);
                return answer;
            });
            NXPEveRedDotResult redDot = setup.await(done -> account.registerEveRedDot("c1", Collections.singletonList("p1"), done::accept));
            assertEquals(0, redDot.errorCode);
            assertEquals("c1", redDot.result.characterId);
            assertTrue(redDot.result.placements.get(0).reddot);
        }
    }
}
