/*
 * Checks PatchFileStore's disk rules through one manifest entry built as a download would see it.
 * A file is written to its group-keyed temp path and validated there, then moved to the resource
 * directory and validated again. The second test follows a group's version from a paused value to
 * the current one.
 */
package com.callalin.pub.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The checks on stored patch files: present, present with the manifest's hash, and where. */
@RunWith(RobolectricTestRunner.class)
public class PatchFileStoreTest {
    private Context context;

    /**
     * The default directory is reset before the temp, resource and patch folders are cleared, so
     * each test starts with none of another's files.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PatchFileStore.resetDefaultDirectory();
        PatchFileStore.clearTempDirectory(context);
        PatchFileStore.clearResourceDirectory(context);
        PatchFileStore.clearPatchDirectory(context);
    }

    private static NXPatcher.DownloadFile file(String path, String content) throws Exception {
        // %032x pads the digest to 32 hex digits, keeping the leading zeros BigInteger drops; the
        // size is the character count, which equals the byte count for ASCII content.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))));
        return new NXPatcher.DownloadFile("http://cdn/patch/2", new JSONObject()
                .put("resource_path", path).put("group", "default").put("hash", md5).put("size", content.length()));
    }

    private static void write(File target, String content) throws Exception {
        target.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aDownloadedFileCountsOnlyWithTheManifestsHash() throws Exception {
        NXPatcher.DownloadFile entry = file("data/a.txt", "abc");
        assertEquals("http://cdn/patch/2/data/a.txt", entry.getUrl());
        assertFalse(PatchFileStore.hasPatchFile(context, entry, false));

        // Temp files are keyed by group and path ("default/data/a.txt"); resource files use the
        // path alone.
        File temp = PatchFileStore.getTempFile(context, "default/data/a.txt");
        write(temp, "abd");
        // "abd" has the manifest's size of 3 but not its hash, so the check passes with the last
        // argument false and fails with it true.
        assertTrue(PatchFileStore.isFileValid(context, entry, false));
        assertFalse(PatchFileStore.isFileValid(context, entry, true));

        write(temp, "abc");
        assertTrue(PatchFileStore.isDownloadedFileValid(context, entry, true));
        assertFalse(PatchFileStore.isResourceFileValid(context, entry, false));

        // The move takes the entry's directory and file name, and leaves nothing at the temp path.
        PatchFileStore.moveTempToResource(context, entry.getDirectory(), entry.getFileName());
        assertFalse(temp.exists());
        assertTrue(PatchFileStore.isResourceFileValid(context, entry, true));
        assertEquals(PatchFileStore.getResourceFile(context, "data/a.txt").getPath(), PatchFileStore.getFilePath(context, "/data/a.txt"));
    }

    @Test
    public void aGroupsVersionIsPendingUntilTheDownloadedFilesMove() throws Exception {
        // Version 2 is saved as paused; the current version stays 0 until the files move.
        PatchFileStore.saveVersion(context, 2, "default");
        assertEquals(2, AppUtils.getPausedVersion(context, "default"));
        assertEquals(0, AppUtils.getCurrentGroupVersion(context, "default"));

        write(PatchFileStore.getTempFile(context, "default/data/a.txt"), "abc");
        // Moving the group's files both installs them as resource files and makes the paused 2
        // current.
        PatchFileStore.moveDownloadedFiles(context, java.util.Collections.singleton("default"));
        assertEquals(2, AppUtils.getCurrentGroupVersion(context, "default"));
        assertTrue(PatchFileStore.getResourceFile(context, "data/a.txt").exists());

        // a later download keeps the other groups' installed versions
        AppUtils.validatePatchGroups(context, 3, java.util.Collections.singleton("extra"));
        // After "extra" is validated at 3, moving the version map adds it without lowering
        // "default" from 2.
        PatchFileStore.moveVersionMap(context);
        assertEquals(2, AppUtils.getCurrentGroupVersion(context, "default"));
        assertEquals(3, AppUtils.getCurrentGroupVersion(context, "extra"));
    }
}
