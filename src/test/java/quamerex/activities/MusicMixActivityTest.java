/*
 * Records a take on a Music Mix page against a local BackendServer stub. It checks that the upload
 * lands in the stub's mixes table with the stored user id. It then checks that tapping play loads
 * the downloaded mix, so the seek bar reaches 500 ms.
 */
package quamerex.activities;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.velbevel.activities.widgets.HotSpotBox;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import quamerex.ui.ActivitiesHomeActivity;
import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class MusicMixActivityTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private BackendServer server;

    /**
     * The null check covers a test that failed before the server was started.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls up to 200 times: each round sleeps 50 ms of real time for background threads and
     * advances the main looper 50 ms, and the final assertion fails if done never held.
     */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            GamePack.idle(50);
        }
        assertTrue(done.call());
    }

    @Test
    public void theTakeIsUploadedMixedDownloadedAndPlayed() throws Exception {
        server = BackendServer.start();
        // The downloaded mix is a file the test did not write.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The user id goes into the preference file and key checked at the end; commit writes it
        // before the pack opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.velbevel.bulbul", Context.MODE_PRIVATE)
                .edit().putString("com.velbevel.bulbul.userid", "u7").commit();
        GamePack pack = new GamePack(dir.getRoot(), "MUSICAL_MIX");
        JSONObject page = pack.page("Music Mix");
        // One right-answer hotspot whose success plays a 200 ms drum sound.
        JSONObject drum = pack.object("drum", 100, 300, 150).put("right_answer", true)
                .put("on_success_interaction", GamePack.interaction("appear", pack.sound("drum.mp3", 200)));
        page.put("image_hotspots", new JSONArray().put(drum));
        ActivitiesHomeActivity host = pack.open();
        View start = host.findViewById(100);

        // The same control tapped before and after the two drum taps brackets the take.
        GamePack.tap(start);
        GamePack.tap(pack.find(HotSpotBox.class).get(0));
        GamePack.idle(300);
        GamePack.tap(pack.find(HotSpotBox.class).get(0));
        GamePack.tap(start);
        await(() -> !server.table("mixes").isEmpty());
        Map<String, Object> mix = server.table("mixes").get(0);
        assertTrue(String.valueOf(mix.get("user_id")).contains("u7"));

        // Each poll taps play again until the seek bar's maximum becomes the 500 ms the provider
        // reports for the downloaded mix.
        View play = host.findViewById(102);
        SeekBar seek = host.findViewById(103);
        await(() -> {
            GamePack.tap(play);
            return seek.getMax() == 500;
        });
    }
}
