/*
 * Drives a Step Activity page on a 1024x768 landscape screen. Two pieces, numbered 1 and 2, share
 * one tray, and the test drags them first out of order and then in order. It checks that a piece
 * dragged before its turn goes back to its start. It also checks that the hidden recorder appears
 * once the recordAudio piece is placed, that tapping it asks for a sound recording, and that the
 * last piece reports the page's completion before the pack's.
 */
package quamerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.view.View;

import com.velbevel.activities.widgets.HotSpotBox;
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

import quamerex.ui.ActivitiesHomeActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class StepActivityTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void onlyTheNextStepIsTakenAndTheRecorderOpensAfterItsStep() throws Exception {
        GamePack pack = new GamePack(dir.getRoot(), "Step Activity");
        JSONObject page = pack.page("Step Activity");
        page.put("source_object", new JSONArray()
                .put(pack.object("cup", 100, 500, 120).put("index", 1).put("audio", pack.sound("cup.mp3", 300)).put("recordAudio", true))
                .put(pack.object("spoon", 300, 500, 120).put("index", 2).put("audio", pack.sound("spoon.mp3", 300))));
        page.put("destination_object", new JSONArray()
                .put(pack.object("tray", 600, 200, 150).put("source_id", new JSONArray().put("cup").put("spoon"))));
        page.put("audioObject", new JSONObject().put("image_src", pack.png("mic.png"))
                .put("x_pos", 900).put("y_pos", 600).put("width", 100).put("height", 100));
        page.put("on_puzzle_completion", GamePack.interaction("none", pack.sound("done.mp3", 300)));
        pack.book.getJSONObject("game_contents").put("on_pack_completion", GamePack.interaction("none", pack.sound("bravo.mp3", 300)));
        ActivitiesHomeActivity host = pack.open();
        GamePack.idle(2500);
        View cup = pack.at(ImageBox.class, 100);
        View spoon = pack.at(ImageBox.class, 300);
        HotSpotBox recorder = pack.at(HotSpotBox.class, 900);
        assertEquals(View.GONE, recorder.getVisibility());

        // The spoon is step 2, so dropping it on the tray before step 1 leaves it at its start, x
        // 300.
        GamePack.drag(spoon, 330, -270);
        GamePack.idle(600);
        assertEquals(300, GamePack.left(spoon));

        GamePack.drag(cup, 530, -270);
        GamePack.idle(600);
        // 615 is the tray's left 600 plus (150 - 120) / 2 = 15: the cup sits centred on the tray,
        // not at the drop point 100 + 530 = 630.
        assertEquals(615, GamePack.left(cup));
        assertEquals(View.VISIBLE, recorder.getVisibility());
        GamePack.tap(recorder);
        // Tapping the recorder starts an activity with the platform's record-sound action, and the
        // host sets isFromStepActivity.
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, shadowOf(host).getNextStartedActivity().getAction());
        assertTrue(host.isFromStepActivity);

        GamePack.idle(1500);
        GamePack.drag(spoon, 330, -270);
        GamePack.idle(6000);
        assertEquals(Arrays.asList("puzzle_completion", "pack_completion"), pack.completions);
    }
}
