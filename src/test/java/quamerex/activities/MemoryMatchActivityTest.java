/*
 * Lays out five pairs of cards on a Memory Match page and turns two unlike cards to check the
 * page's vibrate failure. It then turns every pair and checks that puzzle and pack completion are
 * broadcast in that order and the host finishes.
 */
package quamerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.velbevel.activities.widgets.FlipImageBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import quamerex.parser.models.SourceObject;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class MemoryMatchActivityTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Both cards of a pair share an id on their SourceObject tag, so this returns the two cards
     * for id in tree order.
     */
    private static List<FlipImageBox> cards(List<FlipImageBox> boxes, String id) {
        List<FlipImageBox> pair = new ArrayList<>();
        for (FlipImageBox box : boxes) {
            if (((SourceObject) box.getTag()).getId().equals(id)) {
                pair.add(box);
            }
        }
        return pair;
    }

    /**
     * 600 ms after each tap lets the card's turn and any match check run.
     */
    private static void turn(FlipImageBox card) {
        GamePack.tap(card);
        GamePack.idle(600);
    }

    @Test
    public void unlikeCardsTurnBackAndFindingEveryPairCompletesThePack() throws Exception {
        GamePack pack = new GamePack(dir.getRoot(), "Memory Match");
        JSONObject page = pack.page("Memory Match");
        // num_of_shadows is set to the five pairs, and the back image is written as back.png.
        page.getJSONObject("puzzle").put("num_of_shadows", 5).put("image_src_back", pack.png("back.png"));
        JSONArray cards = new JSONArray();
        for (String id : new String[]{"a", "b", "c", "d", "e"}) {
            // Each id is placed twice, giving the ten cards checked below.
            cards.put(pack.object(id, 0, 0, 100)).put(pack.object(id, 0, 0, 100));
        }
        page.put("source_object", cards);
        page.put("on_faliure_interaction", GamePack.interaction("vibrate", ""));
        page.put("on_puzzle_completion", GamePack.interaction("none", pack.sound("done.mp3", 300)));
        pack.book.getJSONObject("game_contents").put("on_pack_completion", GamePack.interaction("none", pack.sound("bravo.mp3", 300)));
        pack.open();
        List<FlipImageBox> boxes = pack.find(FlipImageBox.class);
        assertEquals(10, boxes.size());

        turn(cards(boxes, "a").get(0));
        turn(cards(boxes, "b").get(0));
        assertFalse(cards(boxes, "a").get(0).isShowBackCard());
        assertFalse(cards(boxes, "b").get(0).isShowBackCard());
        // The mismatch ran the page's vibrate failure interaction, which asked the vibrator for
        // 500 ms.
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        // Every pair is turned card by card, a and b included, so all five matches are made.
        for (String id : new String[]{"a", "b", "c", "d", "e"}) {
            turn(cards(boxes, id).get(0));
            turn(cards(boxes, id).get(1));
        }
        // 5000 ms gives the 300 ms completion sounds and the end of the pack time to play out.
        GamePack.idle(5000);
        assertEquals(Arrays.asList("puzzle_completion", "pack_completion"), pack.completions);
        assertTrue(pack.host.get().isFinishing());
    }
}
