/*
 * Exercises the game meta info calls of NPAccount with a guest user in the session: store, read,
 * list by npsn and delete, then the not-found error after deleting, and the auth error when no
 * user is signed in. Each call is asynchronous and is awaited through ExampleSetup.
 */
package kr.co.callalin.npaccount.games;

import static org.junit.Assert.assertEquals;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleSetup;
import com.callalin.platform.auth.NXPUpdatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult;
import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo;

@RunWith(RobolectricTestRunner.class)
public class NXPGamesJobTest {

    /**
     * Puts a guest user in the session with the given id and a token built from it, so 1001 gets
     * token-1001; not private, so other classes in the package can call it.
     */
    static void signInGuest(String npsn) {
        NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                .setUserId(npsn).setNpToken("token-" + npsn).setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
    }

    @Test
    public void metaInfoIsStoredReadListedAndDeleted() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            signInGuest("1001");

            // Stores the map level=3 under w1 and c1.
            NXPGameMetaInfoResult set = setup.await(done -> account.setMetaInfo("w1", "c1", Collections.singletonMap("level", "3"), done::accept));
            assertEquals(0, set.errorCode);

            NXPGameMetaInfoResult got = setup.await(done -> account.getMetaInfo("w1", "c1", done::accept));
            assertEquals(0, got.errorCode);
            assertEquals("3", got.result.meta.get("level"));
            // The result also carries the request tag of the call that produced it, here
            // GetGameMetaInfo.
            assertEquals(NXToyRequestTag.GetGameMetaInfo.getValue(), got.requestTag);

            // Listing by npsn groups records under each npsn; 1001 holds the single record stored
            // above.
            NXPGameMetaInfoListResult list = setup.await(done -> account.getMetaInfoListByNpsns(Collections.singletonList("1001"), done::accept));
            List<NXPGameMetaInfo> records = list.result.contents.get("1001");
            assertEquals(1, records.size());
            assertEquals("c1", records.get(0).characterId);

            NXToyResult deleted = setup.await(done -> account.deleteMetaInfo("w1", "c1", done::accept));
            assertEquals(0, deleted.errorCode);
            NXPGameMetaInfoResult gone = setup.await(done -> account.getMetaInfo("w1", "c1", done::accept));
            // After delete, reading the same pair gives the not-found error rather than an empty
            // map.
            assertEquals(NXToyErrorCode.GAMES_NOT_FOUND_META_INFO.getCode(), gone.errorCode);
        }
    }

    @Test
    public void withoutASignedInUserNoRequestIsSent() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // Clearing the session user makes getMetaInfo return the auth error.
            NXToySessionManager.getInstance().onUpdateUser(null);
            NXPGameMetaInfoResult got = setup.await(done -> setup.account().getMetaInfo("w1", "c1", done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), got.errorCode);
        }
    }
}
