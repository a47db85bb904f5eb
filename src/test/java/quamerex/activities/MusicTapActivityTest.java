/*
 * Plays a karaoke page whose right-answer star sings a 900 ms song with timed words. It checks
 * that the words show and that the pack sound follows the song. Tapping the last image must then
 * end with both completions broadcast and the host finishing.
 */
package quamerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.velbevel.activities.widgets.HotSpotBox;
import com.velbevel.activities.widgets.TextBox;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class MusicTapActivityTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aRightTapSingsTheWordsInTimeThenThePackSoundAndDoneEndsThePack() throws Exception {
        GamePack pack = new GamePack(dir.getRoot(), "MUSICAL_KAROAKE");
        JSONObject page = pack.page("Music");
        // Three timestamps, at 0, 300 and 600 ms, one for each word of the sentence.
        JSONObject success = GamePack.interaction("appear", pack.sound("song.mp3", 900))
                .put("karaoke_notes", new JSONArray().put(new JSONObject().put("sentence", "twinkle little star")
                        .put("timeStamp", new JSONArray().put(0).put(300).put(600))));
        JSONObject star = pack.object("star", 100, 300, 150).put("right_answer", true).put("on_success_interaction", success);
        page.put("image_hotspots", new JSONArray().put(star));
        page.put("on_puzzle_completion", GamePack.interaction("none", pack.sound("done.mp3", 300)));
        pack.book.getJSONObject("game_contents").put("on_pack_completion", GamePack.interaction("none", pack.sound("bravo.mp3", 2000)));
        pack.open();
        // Opening the pack must not start the pack sound.
        assertFalse(pack.played("bravo.mp3"));
        GamePack.tap(pack.find(HotSpotBox.class).get(0));
        // 100 ms in, the first word's time has passed and the words box shows the sentence.
        GamePack.idle(100);
        TextBox words = pack.find(TextBox.class).get(0);
        assertTrue(words.getTextView().getText().toString().contains("twinkle"));
        // The pack sound follows the song on the last page.
        GamePack.idle(900);
        assertTrue(pack.played("song.mp3"));
        assertTrue(pack.played("bravo.mp3"));

        List<ImageView> images = pack.find(ImageView.class);
        GamePack.tap(images.get(images.size() - 1));
        GamePack.idle(5000);
        // On this page the pack completion arrives before the puzzle completion.
        assertEquals(Arrays.asList("pack_completion", "puzzle_completion"), pack.completions);
        assertTrue(pack.host.get().isFinishing());
    }
}
