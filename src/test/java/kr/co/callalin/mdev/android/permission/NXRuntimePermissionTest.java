/*
 * Asks for runtime permissions through the account's requestRuntimePermissions with a request code
 * and a listener. The system's answer is imitated by calling the activity's
 * onRequestPermissionsResult directly, or skipped when the permission is already granted. The
 * listener appends each results array to a list, so the list size shows how often it fired.
 */
package kr.co.callalin.mdev.android.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.callalin.example.ExampleSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Runtime permissions asked through NPAccount and answered through the game's Activity. */
@RunWith(RobolectricTestRunner.class)
public class NXRuntimePermissionTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    @Test
    public void answerIsRoutedToItsListenerOnceAndStoredOnTheInfo() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NXPRequestPermissionInfo info = new NXPRequestPermissionInfo.Builder().addPermission(CAMERA).addPermission(PHONE).build();
            List<int[]> answers = new ArrayList<>();
            // 7001 is the request code an answer must carry to reach this listener.
            setup.account().requestRuntimePermissions(setup.game, info, 7001, (code, names, results) -> answers.add(results));

            // Permissions are requested in the order the builder added them, so index 1 is PHONE.
            assertEquals(PHONE, shadowOf(setup.game).getLastRequestedPermission().requestedPermissions[1]);
            // An answer for code 7002 must not reach the listener registered for 7001.
            setup.game.onRequestPermissionsResult(7002, new String[]{CAMERA}, new int[]{0});
            assertTrue("another request code reaches no listener", answers.isEmpty());

            int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
            setup.game.onRequestPermissionsResult(7001, new String[]{CAMERA, PHONE}, results);
            // The same answer is delivered twice, but the listener fires once, so the first answer
            // retires the request.
            setup.game.onRequestPermissionsResult(7001, new String[]{CAMERA, PHONE}, results);
            assertEquals(1, answers.size());
            // The results are also stored on the info in the order the permissions were added.
            assertArrayEquals(results, info.toArrayRequestPermissionResults());
            // One denied result among two is enough for isGrantsAllPermission to return false.
            assertFalse(NXRuntimePermissionManager.isGrantsAllPermission(answers.get(0)));
        }
    }

    @Test
    public void grantedPermissionsAnswerAtOnceWithoutAPrompt() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // Granted before the request, so no prompt is needed.
            shadowOf(setup.game.getApplication()).grantPermissions(CAMERA);
            List<int[]> answers = new ArrayList<>();
            setup.account().requestRuntimePermissions(setup.game,
                    new NXPRequestPermissionInfo.Builder().addPermission(CAMERA).build(), 7003, (code, names, results) -> answers.add(results));

            // No permission was requested from the system, yet answers.get(0) is read at once, so
            // the listener ran during the request call.
            assertNull(shadowOf(setup.game).getLastRequestedPermission());
            assertTrue(NXRuntimePermissionManager.isGrantsAllPermission(answers.get(0)));
            assertEquals(1, answers.size());
            // An empty results array counts as not all granted.
            assertFalse(NXRuntimePermissionManager.isGrantsAllPermission(new int[0]));
        }
    }
}
