/*
 * Robolectric test that starts DemoActivity and waits for its data to load, then taps the
 * sorting-game button. It checks that the intent goes to ActivitiesHomeActivity and points at a
 * folder holding the pack's JSON file. It then starts the host with that intent and checks that it
 * stays open with a single page in its pager.
 */
package com.velbevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quamerex.activities.GamePack;
import quamerex.ui.ActivitiesHomeActivity;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

    @Test
    public void theChosenSamplePackIsCopiedAndOpensInTheHost() throws Exception {
        // Robolectric lists the asset root file by file ("folder/name.json"), where a device lists
        // the folders, which the copy then makes; so the folders are made here.
        File copies = new File(Environment.getExternalStorageDirectory(), "BulbulActivities");
        for (String asset : RuntimeEnvironment.getApplication().getAssets().list("")) {
            new File(copies, asset).getParentFile().mkdirs();
        }
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // Polls up to 200 times with 20 ms sleeps, about four seconds. Each pass idles the main
        // looper so that whatever the background load posts back gets to run.
        for (int i = 0; i < 200 && !DemoActivity.DATA_LOADED; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(DemoActivity.DATA_LOADED);

        demo.findViewById(R.id.btn_sorting_game).performClick();
        Intent intent = shadowOf(demo).getNextStartedActivity();
        assertEquals(ActivitiesHomeActivity.class.getName(), intent.getComponent().getClassName());
        File pack = new File(intent.getStringExtra("dest_path"));
        // The pack's JSON file is named after the book_id extra and must already exist in the
        // dest_path folder.
        assertTrue(new File(pack, intent.getStringExtra("book_id") + ".json").isFile());

        ActivitiesHomeActivity host = Robolectric.buildActivity(ActivitiesHomeActivity.class, intent).setup().get();
        GamePack.idle(600);
        // The host must not have finished itself while loading the pack.
        assertFalse(host.isFinishing());
        // The pack given here fills exactly one page in the pager, and at least one page view has
        // been attached.
        assertEquals(1, host.viewPager.getAdapter().getCount());
        assertTrue(host.viewPager.getChildCount() > 0);
    }
}
