/*
 * Drops pieces onto a basket that accepts only the cat. A wrong drop of the dog sends it back and
 * hides it, and the right drop of the cat completes the page and the pack. A second pack with no
 * completion audio completes the same way.
 */
package quamerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.velbevel.activities.widgets.ImageBox;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class SortingActivityTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void wrongDropReturnsThePieceAndTheLastRightDropCompletesThePack() throws Exception {
        GamePack pack = new GamePack(dir.getRoot(), "Sorting Game");
        JSONObject page = pack.page("Sorting Game");
        JSONObject dog = pack.object("dog", 300, 500, 120);
        dog.put("on_faliure_interaction", GamePack.interaction("disappear", ""));
        // The cat sits at x 100 and the dog at x 300, both 120 in size; the basket at (600, 200)
        // lists only cat as its source.
        page.put("source_object", new JSONArray().put(pack.object("cat", 100, 500, 120)).put(dog));
        page.put("destination_object", new JSONArray()
                .put(pack.object("basket", 600, 200, 120).put("source_id", new JSONArray().put("cat"))));
        page.put("on_puzzle_completion", GamePack.interaction("none", pack.sound("done.mp3", 300)));
        pack.book.getJSONObject("game_contents").put("on_pack_completion", GamePack.interaction("none", pack.sound("bravo.mp3", 300)));
        pack.open();
        View cat = pack.at(ImageBox.class, 100);
        View dogBox = pack.at(ImageBox.class, 300);

        // Moving the dog by (300, -300) from (300, 500) lands it on the basket at (600, 200).
        GamePack.drag(dogBox, 300, -300);
        GamePack.idle(600);
        // The dog is back at its own left edge and hidden by its disappear failure, and no
        // completion was sent.
        assertEquals(300, GamePack.left(dogBox));
        assertEquals(View.INVISIBLE, ((ViewGroup) dogBox).getChildAt(0).getVisibility());
        assertTrue(pack.completions.isEmpty());

        // The cat has no success sound: the completion still runs.
        GamePack.drag(cat, 500, -300);
        GamePack.idle(600);
        assertEquals(600, GamePack.left(cat));
        GamePack.idle(6000);
        assertEquals(Arrays.asList("puzzle_completion", "pack_completion"), pack.completions);
        assertTrue(pack.host.get().isFinishing());
    }

    @Test
    public void aPackWithoutCompletionSoundsStillCompletes() throws Exception {
        GamePack pack = new GamePack(dir.getRoot(), "Sorting Game");
        JSONObject page = pack.page("Sorting Game");
        page.put("source_object", new JSONArray().put(pack.object("cat", 100, 500, 120)));
        page.put("destination_object", new JSONArray()
                .put(pack.object("basket", 600, 200, 120).put("source_id", new JSONArray().put("cat"))));
        // These interactions hold only an action, with no animation or audio keys.
        page.put("on_puzzle_completion", new JSONObject().put("action", "none"));
        pack.book.getJSONObject("game_contents").put("on_pack_completion", new JSONObject().put("action", "none"));
        pack.open();

        GamePack.drag(pack.at(ImageBox.class, 100), 500, -300);
        // 6600 ms is the 600 ms settle plus the 6000 ms the first test waits for both completions.
        GamePack.idle(6600);
        assertEquals(Arrays.asList("puzzle_completion", "pack_completion"), pack.completions);
    }
}
