/*
 * Robolectric test that writes a small zip into the download folder and runs DownloadZip for a URL
 * ending in that file name. It polls until an activity is started and checks that this is
 * ActivitiesHomeActivity. It also checks the book_id and ActivityName extras, that the JSON was
 * unpacked unchanged into dest_path, and that the zip file was removed.
 */
package com.velbevel.activities.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quamerex.ui.ActivitiesHomeActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadZipTest {

    @Test
    public void aDownloadedZipWithoutSeparatorIsUnpackedAndOpenedUnderItsBookId() throws Exception {
        // The assertions below expect this file to be unpacked and then deleted, so it is named
        // like the last segment of the URL given to DownloadZip.
        File base = new File(Environment.getExternalStorageDirectory(), ".BulbulTv");
        base.mkdirs();
        File zip = new File(base, "12345.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The single entry sits at the archive root with no folder separator in its name,
            // which is the case this test covers.
            out.putNextEntry(new ZipEntry("12345.json"));
            out.write("{\"id\":\"12345\"}".getBytes("UTF-8"));
            out.closeEntry();
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        // This extra is expected to come back unchanged on the intent that opens the pack.
        extras.putString("ActivityName", "Sample");

        new DownloadZip(caller, "http://127.0.0.1/packs/12345.zip", false, extras, null).execute();
        Intent opened = null;
        // Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper so
        // the task's results posted to the main thread can run.
        for (int i = 0; i < 250 && opened == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(caller).getNextStartedActivity();
        }

        assertNotNull(opened);
        assertEquals(ActivitiesHomeActivity.class.getName(), opened.getComponent().getClassName());
        // The book id is taken from the zip's name, 12345.
        assertEquals("12345", opened.getStringExtra("book_id"));
        assertEquals("Sample", opened.getStringExtra("ActivityName"));
        File unpacked = new File(opened.getStringExtra("dest_path"), "12345.json");
        assertEquals("{\"id\":\"12345\"}", new String(Files.readAllBytes(unpacked.toPath()), "UTF-8"));
        // The downloaded archive is deleted once unpacked.
        assertFalse(zip.exists());
    }
}
