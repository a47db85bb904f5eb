/*
 * Opens packs in ActivitiesHomeActivity and checks the host screen around them. It covers paging
 * with the next, previous and restart buttons, the result sent on leaving, and the completion
 * broadcasts that turn the page and close the pack. It also covers a malformed pack, the hand-off
 * of a colouring pack to MyNewColorActivity, and the older model used for version 1.0.0 Tap to
 * Play packs. Three tests share the two-page sorting pack, so the pages-seen percentage moves in
 * steps of 50.
 */
package quamerex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.velbevel.activities.R;
import com.velbevel.activities.widgets.ImageBox;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import quamerex.activities.GamePack;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesHomeActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** A sorting pack of two pages, each with one piece and its place. */
    private GamePack sortingPack() throws Exception {
        // Page i gets piece s<i> at x 100 and place d<i> at x 600, whose source_id lists only
        // s<i>.
        GamePack pack = new GamePack(folder.getRoot(), "Sorting Game");
        for (int i = 0; i < 2; i++) {
            JSONObject page = pack.page("Sorting Game");
            page.put("source_object", new JSONArray().put(pack.object("s" + i, 100, 500, 120)));
            page.put("destination_object", new JSONArray().put(pack.object("d" + i, 600, 200, 120)
                    .put("source_id", new JSONArray().put("s" + i))));
        }
        return pack;
    }

    @Test
    public void aPackOnDiskOpensOnItsFirstPageAndPagesWithTheButtons() throws Exception {
        GamePack pack = sortingPack();
        pack.pages.getJSONObject(0).getJSONArray("source_object").getJSONObject(0)
                .put("on_load_interaction", GamePack.interaction("vibrate", ""));
        ActivitiesHomeActivity host = pack.open();

        // the page's on-load event played
        Vibrator vibrator = (Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrate interaction is seen through the shadow vibrator, which records a 500 ms
        // buzz.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        assertEquals(2, host.viewPager.getAdapter().getCount());
        assertEquals(0, host.viewPager.getCurrentItem());
        // the title, the piece and its place
        assertEquals(3, pack.find(ImageBox.class).size());
        // On the first page the previous button is hidden and next is shown; on the last page next
        // is hidden.
        assertEquals(View.GONE, host.findViewById(R.id.btn_prev).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.btn_next).getVisibility());

        host.findViewById(R.id.btn_next).performClick();
        GamePack.idle(600);
        assertEquals(1, host.viewPager.getCurrentItem());
        assertEquals(View.GONE, host.findViewById(R.id.btn_next).getVisibility());

        // Restart keeps the pager on page 1 and still leaves three ImageBoxes, so the page is
        // rebuilt without adding copies of its views.
        host.findViewById(R.id.btn_restart).performClick();
        GamePack.idle(600);
        assertEquals(1, host.viewPager.getCurrentItem());
        assertEquals(3, pack.find(ImageBox.class).size());
    }

    @Test
    public void leavingSendsCode200WithTheTimeAndThePagesSeen() throws Exception {
        GamePack pack = sortingPack();
        ActivitiesHomeActivity host = pack.open();

        host.findViewById(R.id.btn_home).performClick();
        // The result is read only after the full pause, stop and destroy sequence and a short
        // idle.
        pack.host.pause().stop().destroy();
        GamePack.idle(10);

        assertNotNull(pack.result);
        assertEquals("Game", pack.result.getString("ActivityName"));
        assertEquals("g1", pack.result.getString("book_id"));
        assertEquals("ACTIVITY", pack.result.getString("book_type"));
        // Only the first of two pages was seen: 1 / 2 = 50%.
        assertEquals(50, pack.result.getInt("item_read_status_percentage"));
        assertFalse(pack.result.getBoolean("from_pack_completion"));
        // TIME is a decimal string that parses as a non-negative long.
        assertTrue(Long.parseLong(pack.result.getString("TIME")) >= 0);
    }

    @Test
    public void completionBroadcastsTurnThePageAndThenCloseThePack() throws Exception {
        GamePack pack = sortingPack();
        ActivitiesHomeActivity host = pack.open();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(host);

        // Completion arrives as a local broadcast with action from_pack_completion_class; a
        // puzzle_completion extra moves on to the next page.
        broadcasts.sendBroadcast(new Intent("from_pack_completion_class")
                .putExtra("from_completion", "puzzle_completion"));
        GamePack.idle(600);
        assertEquals(1, host.viewPager.getCurrentItem());

        broadcasts.sendBroadcast(new Intent("from_pack_completion_class")
                .putExtra("from_completion", "pack_completion"));
        GamePack.idle(10);
        assertTrue(host.isFinishing());
        pack.host.pause().stop().destroy();
        GamePack.idle(10);
        // from_pack_completion is set, and both pages now count as seen: 2 / 2 = 100%.
        assertTrue(pack.result.getBoolean("from_pack_completion"));
        assertEquals(100, pack.result.getInt("item_read_status_percentage"));
    }

    @Test
    public void aMalformedPackIsDeletedAndTheScreenCloses() throws Exception {
        File dir = folder.newFolder("broken");
        // The file is named from the book id, as the colouring test's g1.json path also shows, and
        // holds truncated JSON.
        Files.write(new File(dir, "g1.json").toPath(), "{\"id\":".getBytes("UTF-8"));
        Intent intent = new Intent().putExtra("dest_path", dir.getAbsolutePath()).putExtra("book_id", "g1");
        ActivitiesHomeActivity host = Robolectric.buildActivity(ActivitiesHomeActivity.class, intent).setup().get();

        // setup() alone is enough: the bad file makes the host finish at once, delete the whole
        // pack folder and show a toast asking for a new download.
        assertTrue(host.isFinishing());
        assertFalse(dir.exists());
        assertEquals("Problem in loading data. Please download it again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aColouringPackOpensTheColouringScreenWithTheBook() throws Exception {
        GamePack pack = new GamePack(folder.getRoot(), "Colouring");
        pack.page("Colouring");
        ActivitiesHomeActivity host = pack.open();

        // A Colouring pack is handed over at once. The started intent names MyNewColorActivity and
        // carries the pack file, its folder and a receiver, and the host finishes.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MyNewColorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new File(folder.getRoot(), "g1.json").getAbsolutePath(), next.getStringExtra("DEST_FILE_PATH"));
        assertEquals(folder.getRoot().getAbsolutePath(), next.getStringExtra("DEST_DIR"));
        assertNotNull(next.getParcelableExtra("receiver"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void aVersionOneTapToPlayPackIsBuiltFromTheOldModel() throws Exception {
        GamePack pack = new GamePack(folder.getRoot(), "Tap to Play");
        // Version 1.0.0 keeps the success, failure and completion interactions at the
        // game_contents level and writes right_answer as the strings "true" and "false".
        pack.book.put("editor_version", "1.0.0");
        pack.book.getJSONObject("game_contents")
                .put("on_success_interaction", GamePack.interaction("none", "").put("animation", "sprite"))
                .put("on_faliure_interaction", GamePack.interaction("none", ""))
                .put("on_puzzle_completion", GamePack.interaction("none", pack.sound("yes.wav", 100)))
                .put("on_pack_completion", GamePack.interaction("none", pack.sound("done.wav", 100)));
        JSONObject page = pack.page("Tap to Play");
        page.put("image_hotspots", new JSONArray().put(pack.object("h1", 100, 300, 150).put("right_answer", "true"))
                .put(pack.object("h2", 500, 300, 150).put("right_answer", "false")));
        ActivitiesHomeActivity host = pack.open();

        assertTrue(host.viewPager.getAdapter() instanceof com.velbevel.activities.adapters.ActivitiesPagerAdapter);
        assertEquals(2, pack.find(com.velbevel.activities.widgets.HotSpotBox.class).size());

        // the one right answer of the last page, with a sprite animation but no sprite, completes the pack
        ImageBox right = pack.find(com.velbevel.activities.widgets.HotSpotBox.class).get(0);
        GamePack.tap(right);
        // The tapped hotspot's first child ends up disabled.
        assertFalse(right.getChildAt(0).isEnabled());
        assertTrue(pack.played("done.wav"));
    }
}
