/*
 * Sends the install referrer broadcast explicitly to NXPInstallReferrerReceiver. It then reads the
 * static field that ExampleReferrerReceiver records into, to check that the intent was passed on
 * with its referrer extra.
 */
package com.callalin.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.callalin.example.ExampleReferrerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install referrer broadcast, as the system delivers it to the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class NXPInstallReferrerReceiverTest {
    @Test
    public void handsTheBroadcastOnToTheReceiverItsMetaDataNames() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=google")
                .setComponent(new ComponentName(app, NXPInstallReferrerReceiver.class)));
        // Broadcasts are delivered on the main looper, so idling it runs the receivers before the
        // static field is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent received = ExampleReferrerReceiver.received;
        assertEquals("utm_source=google", received.getStringExtra("referrer"));
        // The forwarded intent keeps its original component instead of being readdressed to the
        // example receiver.
        assertEquals(NXPInstallReferrerReceiver.class.getName(), received.getComponent().getClassName());
    }
}
