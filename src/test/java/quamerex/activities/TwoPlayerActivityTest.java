/*
 * Plays a two-player drag activity whose turns come from a lucky wheel: each player owns one
 * piece, both numbered 1, with its own destination. The first test checks that nothing moves
 * before a spin. It then checks that a drop away from the destination sends the piece back and
 * passes the turn, and that the pack completes once both pieces are placed, page completion first.
 * The second test checks that in CONTINUOUS mode the first player's piece sound plays as soon as
 * the pack opens, with no spin.
 */
package quamerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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

import quamerex.views.LuckyWheelView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class TwoPlayerActivityTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Taps the wheel with a down and an up at the same point 50 ms apart, then lets 3000 ms pass
     * before the next step.
     */
    private static void spin(LuckyWheelView wheel) {
        long time = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 200, 200, 0));
        GamePack.idle(3000);
    }

    @Test
    public void theWheelGivesTheTurnAMissPassesItAndBothPlayersFinishThePack() throws Exception {
        GamePack pack = new GamePack(dir.getRoot(), "TWO_PLAYER_ACTIVITY");
        pack.book.put("instructionMode", "RANDOM");
        JSONObject page = pack.page("TWO_PLAYER_ACTIVITY");
        page.put("source_object", new JSONArray()
                .put(pack.object("sun", 100, 500, 120).put("index", 1).put("player", "player1"))
                .put(pack.object("moon", 300, 500, 120).put("index", 1).put("player", "player2")));
        page.put("destination_object", new JSONArray()
                .put(pack.object("day", 600, 200, 150).put("source_id", new JSONArray().put("sun")))
                .put(pack.object("night", 800, 200, 150).put("source_id", new JSONArray().put("moon"))));
        page.put("on_puzzle_completion", GamePack.interaction("none", pack.sound("done.mp3", 300)));
        pack.book.getJSONObject("game_contents").put("on_pack_completion", GamePack.interaction("none", pack.sound("bravo.mp3", 300)));
        pack.open();
        LuckyWheelView wheel = pack.find(LuckyWheelView.class).get(0);
        View sun = pack.at(ImageBox.class, 100);
        View moon = pack.at(ImageBox.class, 300);

        // Before the first spin no piece moves.
        GamePack.drag(sun, 530, -270);
        GamePack.idle(600);
        assertEquals(100, GamePack.left(sun));

        spin(wheel);
        // Player one misses: the turn passes to player two.
        GamePack.drag(sun, 0, -450);
        GamePack.idle(600);
        assertEquals(100, GamePack.left(sun));
        spin(wheel);
        GamePack.drag(moon, 530, -270);
        GamePack.idle(600);
        // 815 is the night box's left 800 plus (150 - 120) / 2 = 15: the moon is centred on its
        // destination rather than left at the drop point 830.
        assertEquals(815, GamePack.left(moon));

        spin(wheel);
        GamePack.drag(sun, 530, -270);
        GamePack.idle(6000);
        assertEquals(615, GamePack.left(sun));
        assertEquals(Arrays.asList("puzzle_completion", "pack_completion"), pack.completions);
        assertTrue(pack.host.get().isFinishing());
    }

    @Test
    public void aContinuousPackSpeaksTheFirstPlayersStep() throws Exception {
        GamePack pack = new GamePack(dir.getRoot(), "TWO_PLAYER_ACTIVITY");
        pack.book.put("instructionMode", "CONTINUOUS");
        JSONObject page = pack.page("TWO_PLAYER_ACTIVITY");
        page.put("source_object", new JSONArray()
                .put(pack.object("sun", 100, 500, 120).put("index", 1).put("player", "player1").put("audio", pack.sound("sun.mp3", 300)))
                .put(pack.object("moon", 300, 500, 120).put("index", 1).put("player", "player2")));
        page.put("destination_object", new JSONArray()
                .put(pack.object("day", 600, 200, 150).put("source_id", new JSONArray().put("sun"))));
        pack.open();

        // Only the sun has an audio entry, and no spin has happened, so this sound plays from
        // opening the pack alone.
        assertTrue(pack.played("sun.mp3"));
    }
}
