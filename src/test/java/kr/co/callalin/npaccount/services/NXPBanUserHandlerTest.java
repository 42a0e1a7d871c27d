/*
 * Feeds NXPBanUserHandler hand-built EnterToyResult objects on a plain Robolectric activity and
 * observes what it does. The tests check the callback's ban flag and result, the latest dialog and
 * any started intents. handle() builds the handler with an NXPBanUserCallback that copies both
 * arguments into a Handled holder, delivers the result, and idles the main looper so that posted
 * dialog work runs before the test looks. A null banCase means the callback has not fired yet,
 * which is how the tests tell a handler waiting on the user from one that has answered.
 */
package kr.co.callalin.npaccount.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult;

@RunWith(RobolectricTestRunner.class)
public class NXPBanUserHandlerTest {

    /**
     * The fields are written from the callback lambda; banCase is a Boolean, not a boolean, so
     * that null can mean "not called yet".
     */
    private static final class Handled {
        Boolean banCase;
        NXToyResult result;
    }

    /**
     * Builds the answer as a JSON string and parses it into EnterToyResult. The release token
     * lands under result.nsrrs.releaseToken, the value that later shows up in the release page's
     * URL.
     */
    private static EnterToyResult result(int code, String releaseToken) {
        return NXJsonUtil.fromObject("{\"errorCode\":" + code + ",\"errorText\":\"blocked\",\"result\":{\"nsrrs\":{\"releaseToken\":\"" + releaseToken + "\"}}}", EnterToyResult.class);
    }

    private static Handled handle(Activity activity, NXToyResult result) {
        Handled handled = new Handled();
        // The cast picks the constructor that takes an NXPBanUserCallback; the last test picks the
        // NPListener form instead.
        new NXPBanUserHandler(activity, (NXPBanUserHandler.NXPBanUserCallback) (ban, r) -> {
            handled.banCase = ban;
            handled.result = r;
        }).onResult(result);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void aBannedUserSeesThePopupOnlyWhenTheServiceUsesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the ban dialog turned off, code 1204 is answered at once with banCase false and no
        // dialog is shown.
        NXToyCommonPreferenceController.getInstance().setUseBanDialog(false);
        Handled quiet = handle(activity, result(1204, ""));
        assertEquals(Boolean.FALSE, quiet.banCase);
        assertNull(ShadowDialog.getLatestDialog());

        NXToyCommonPreferenceController.getInstance().setUseBanDialog(true);
        EnterToyResult banned = result(1204, "");
        Handled shown = handle(activity, banned);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        // With the dialog turned on, the handler holds its answer until the popup goes away.
        assertNull("waits for the user", shown.banCase);
        popup.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, shown.banCase);
        // Cancelling the popup delivers TRUE together with the very same result object that was
        // handed in.
        assertEquals(banned, shown.result);
    }

    @Test
    public void identityVerificationOpensTheReleasePageAndAnswersOnReturn() throws Exception {
        // Robolectric makes a new Application for each test while the manager's statics stay, so
        // its forwarder is registered again with this test's Application.
        Field forwarder = NXPActivityLifecycleCallbackManager.class.getDeclaredField("lifeCycleCallbacks");
        forwarder.setAccessible(true);
        // Clearing the field is what makes registerToApplication register again; the resume at the
        // end of this test depends on that registration to reach the handler.
        forwarder.set(NXPActivityLifecycleCallbackManager.getInstance(), null);
        NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(RuntimeEnvironment.getApplication());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // Code 1206 leads to a popup whose positive button opens the release page. The token "a
        // b&c" is chosen so that the URL encoding is visible.
        Handled handled = handle(activity, result(1206, "a b&c"));
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.alert_btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Form encoding turns the space into "+" and "&" into "%26", giving "?token=a+b%26c"; the
        // data string doubles as the failure message.
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("?token=a+b%26c"));
        assertNull("answers when the game comes back", handled.banCase);

        // Pausing and resuming stands for the player leaving for the browser and coming back; only
        // then does the callback fire, with TRUE.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, handled.banCase);
    }

    @Test
    public void otherResultsPassStraightThrough() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<NXToyResult> passed = new AtomicReference<>();
        NXToyResult ok = new NXToyResult(0, "", "");
        // With the NPListener form and a result whose errorCode is 0, the handler passes the same
        // object on, shows no dialog and leaves the activity running.
        new NXPBanUserHandler(activity, (kr.co.callalin.toy.listener.NPListener) passed::set).onResult(ok);
        assertEquals(ok, passed.get());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
