/*
 * Checks that answering the example's account menu with "link,line-user-42" links the signed-in
 * account to that LINE id and reports the login result through the menu's callback.
 */
package com.callalin.example;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import kr.co.callalin.npaccount.setting.NPOptions;
import com.callalin.core.requestpostman.result.NXToyResult;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

/** The accountMenu job's user (ExampleUserAccount.accountMenu): link,<id> links the guest to that LINE account. */
@RunWith(RobolectricTestRunner.class)
public class AccountMenuLinkTest {
    @Test
    public void linkWithAnIdLinksThatLineAccount() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            setup.account().setOptions(new NPOptions(Arrays.asList(9001, 9003, 9999)));
            // Signs in with login type 9999, which the options above allow, before the menu is
            // opened.
            setup.await(done -> setup.account().loginWithType(setup.game, 9999, done::accept));
            // The menu is opened first so that its callback is waiting; the scripted answer then
            // picks link, and await returns what the callback received.
            NXToyResult answer = setup.await(done -> {
                setup.account().showAccountMenu(setup.game, done::accept);
                ExampleUserAccount.accountMenu(setup.game, "link,line-user-42");
            });
            ToyLoginResult linked = (ToyLoginResult) answer;
            assertEquals(1, linked.result.loginResultType);
            // The linked member id comes back as the id typed into the menu.
            assertEquals("line-user-42", linked.result.memberId);
        }
    }
}
