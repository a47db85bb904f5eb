/*
 * Checks a Tap to Play page with one right and one wrong hotspot. A wrong tap runs its failure
 * interaction without completing, a right tap completes, and the closed host hands back a result
 * naming the book and carrying a time. Here the pack completion is reported ahead of the puzzle
 * completion.
 */
package quamerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velbevel.activities.widgets.HotSpotBox;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import quamerex.ui.ActivitiesHomeActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class TapToPlayActivityTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void wrongTapPlaysFailureAndRightTapCompletesThePack() throws Exception {
        GamePack pack = new GamePack(dir.getRoot(), "Tap to Play");
        JSONObject page = pack.page("Tap to Play");
        JSONObject apple = pack.object("apple", 100, 300, 150).put("right_answer", true);
        apple.put("on_load_interaction", GamePack.interaction("appear", ""));
        apple.put("on_success_interaction", GamePack.interaction("appear", pack.sound("yes.mp3", 300)));
        JSONObject stone = pack.object("stone", 600, 300, 150).put("right_answer", false);
        stone.put("on_faliure_interaction", GamePack.interaction("disappear", ""));
        page.put("image_hotspots", new JSONArray().put(apple).put(stone));
        page.put("on_puzzle_completion", GamePack.interaction("none", pack.sound("done.mp3", 300)));

        ActivitiesHomeActivity host = pack.open();
        List<HotSpotBox> boxes = pack.find(HotSpotBox.class);
        assertEquals(2, boxes.size());

        // Index 1 is the stone, the wrong answer; its disappear interaction removes it, so one
        // hotspot is left and nothing completes.
        GamePack.tap(boxes.get(1));
        assertTrue(pack.completions.isEmpty());
        assertEquals(1, pack.find(HotSpotBox.class).size());

        GamePack.tap(boxes.get(0));
        GamePack.idle(300);
        assertTrue(pack.completions.isEmpty());
        // No completion is reported 300 ms after the right tap, but one is after a further 5000
        // ms.
        GamePack.idle(5000);
        assertEquals(Arrays.asList("pack_completion", "puzzle_completion"), pack.completions);
        assertTrue(host.isFinishing());
        // The host is destroyed before the result is read, and the result is expected to be filled
        // in by then.
        pack.host.destroy();
        assertTrue(pack.result.getBoolean("from_pack_completion"));
        assertEquals("g1", pack.result.getString("book_id"));
        assertFalse(pack.result.getString("TIME").isEmpty());
    }
}
