/*
 * Two jobs are checked under Robolectric. The first signs in as a guest and checks that a fresh
 * initialize keeps the session. It then resets the application and checks that initialize on the
 * instance handed out afterwards reports that the auth is not valid. The second fakes a content
 * resolver entry and checks that a content URI is copied into the cache directory under the last
 * part of its display name.
 */
package kr.co.callalin.mdev.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import kr.co.callalin.npaccount.NPAccount;

@RunWith(RobolectricTestRunner.class)
public class NXPDisposalUtilJobTest {

    @Test
    public void aResetForgetsTheSignedInUserAndStartsAgain() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            // The guest login has to succeed, with error code 0, so that the reset has a session
            // to forget.
            assertEquals(0, setup.<NXToyResult>await(done -> account.loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept)).errorCode);
            assertEquals("the session is kept", 0, setup.<NXToyResult>await(done -> account.initialize(setup.game, done::accept)).errorCode);

            // After the reset, getInstance is asked again instead of reusing account, so the check
            // covers the instance in use after the reset.
            assertTrue(NXPDisposalUtil.resetApplication());
            NXToyResult after = setup.await(done -> NPAccount.getInstance(setup.game).initialize(setup.game, done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), after.errorCode);
        }
    }

    @Test
    public void aPickedFileNamedWithItsFolderIsCopiedIntoTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://media.test/images/7");
        // The fake cursor answers every column with "Camera/IMG_7.jpg" and always finds a first
        // row. Whichever name column uriToFile reads, it therefore sees a name with a folder part.
        // close is overridden to do nothing.
        shadowOf(context.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return "Camera/IMG_7.jpg"; }
            @Override public void close() { }
        });
        // This registered stream supplies the bytes that uriToFile copies into the cache file.
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("picture".getBytes(StandardCharsets.UTF_8)));

        File file = NXFileUtil.uriToFile(context, uri);
        // The expected file is cacheDir/IMG_7.jpg, so the "Camera/" part of the display name must
        // be dropped.
        assertEquals(new File(context.getCacheDir(), "IMG_7.jpg"), file);
        assertEquals("picture", new String(NXFileUtil.fileToByteArray(file), StandardCharsets.UTF_8));
    }
}
