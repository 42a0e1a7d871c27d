/*
 * Follows a tap on a notification button from broadcast to action. tap() builds the broadcast
 * intent with one button's info, hands it to NXPNotificationBroadcastReceiver and returns the job
 * that was scheduled last. parameters() turns that job into JobParameters, which the test passes
 * to NXPNotificationJobService.onStartJob. The message has two buttons: one sends an upstream to
 * the push server and one opens a web page, and each is checked by what reaches the server state
 * or the started activities.
 */
package kr.co.callalin.npaccount.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.callalin.example.ExampleSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.List;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/**
 * A tapped notification button: the receiver hands it to the job service, which performs the
 * button's action (an upstream to the push server, a web page).
 */
@RunWith(RobolectricTestRunner.class)
public class NXPNotificationActionTest {

    /** The job's parameters as the system hands them to a job service. */
    private static JobParameters parameters(JobInfo job) throws Exception {
        // JobParameters is built by reflection: each declared constructor is tried in turn, and
        // one taking a PersistableBundle gets the job's extras, its int parameters the job id and
        // its boolean ones false.
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            boolean hasExtras = false;
            // Parameters of any other type stay null.
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == PersistableBundle.class) {
                    args[i] = job.getExtras();
                    hasExtras = true;
                } else if (types[i] == int.class) {
                    args[i] = job.getId();
                } else if (types[i] == boolean.class) {
                    args[i] = false;
                }
            }
            // Only a constructor with a PersistableBundle is used, since the extras carry the
            // button info; the others are skipped.
            if (hasExtras) {
                constructor.setAccessible(true);
                return (JobParameters) constructor.newInstance(args);
            }
        }
        // Reached only when no declared constructor takes a PersistableBundle.
        throw new AssertionError("no JobParameters constructor");
    }

    /**
     * Sends the broadcast for one button, chosen by its index in buttonInfoList, and returns the
     * last pending job, taken to be the one the receiver just scheduled.
     */
    private static JobInfo tap(Context context, NXPNotificationMessage message, int button) {
        Intent tap = NXPNotificationIntentBuilder.getBroadcastIntent(context);
        NXPNotificationIntentBuilder.setActionInformationBundleExtra(tap, message.buttonInfoList.get(button), message, 9);
        new NXPNotificationBroadcastReceiver().onReceive(context, tap);
        List<JobInfo> jobs = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        return jobs.get(jobs.size() - 1);
    }

    @Test
    public void aTappedButtonRunsItsActionThroughTheJobService() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            Bundle data = new Bundle();
            data.putString("title", "Gift");
            data.putString("body", "Claim it");
            data.putString("pushId", "p-9");
            data.putString("extension", "{\"contentType\":0,\"buttons\":["
                    + "{\"title\":\"Claim\",\"action\":4,\"urls\":{\"upUrl\":\"https://example.org/claim\"}},"
                    + "{\"title\":\"Event\",\"action\":0,\"urls\":{\"webUrl\":\"https://example.org/event\"}}]}");
            // The extension JSON defines the two buttons: index 0 with an upUrl and index 1 with a
            // webUrl.
            NXPNotificationMessage message = new NXPNotificationMessage(setup.game, data);
            NXPNotificationJobService service = Robolectric.setupService(NXPNotificationJobService.class);

            JobInfo claim = tap(setup.game, message, 0);
            // The job's extras carry the button as text under BUTTON_INFO.
            assertTrue(claim.getExtras().getString("BUTTON_INFO").contains("Claim"));
            service.onStartJob(parameters(claim));
            // The upstream is sent asynchronously, so the test waits until push.events mentions
            // upstream before checking for the URL.
            setup.waitFor(() -> setup.server.state.get("push.events").toString().contains("\"upstream\""));
            assertTrue(setup.server.state.get("push.events").toString().contains("https://example.org/claim"));

            service.onStartJob(parameters(tap(setup.game, message, 1)));
            // The web button starts an ACTION_VIEW activity for its webUrl, read from the
            // application's started activities.
            Intent opened = shadowOf(setup.game.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://example.org/event", opened.getDataString());
        }
    }
}
