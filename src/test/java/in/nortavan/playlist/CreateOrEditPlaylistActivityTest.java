/*
 * Builds the playlist editor for a stored user id, names a playlist and presses done. It then
 * polls the main looper until the screen finishes and checks the newest row of the server's
 * playlists table.
 */
package in.nortavan.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.velbevel.bulbultv.R;
import com.velbevel.smacx.login.LoginHelper;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/**
 * The playlist editor creates a named playlist for the signed-in user on the server and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateOrEditPlaylistActivityTest {

    @Test
    public void aNewPlaylistIsCreatedForTheUserAndTheEditorCloses() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            // The user id saved here is the one the created playlist row must carry.
            new LoginHelper(RuntimeEnvironment.getApplication()).saveString("user_id", "u1");
            CreateOrEditPlaylistActivity editor = Robolectric.buildActivity(CreateOrEditPlaylistActivity.class).setup().get();
            ((EditText) editor.findViewById(R.id.etPlayList)).setText("Bedtime");
            editor.findViewById(R.id.btndone).performClick();

            // The main looper is idled up to 500 times, 20 ms apart, so the editor has about ten
            // seconds to finish before the assert.
            for (int i = 0; i < 500 && !editor.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(editor.isFinishing());
            List<Map<String, Object>> playlists = server.table("playlists");
            // The newest row is taken as the last one in the server's playlists table.
            Map<String, Object> created = playlists.get(playlists.size() - 1);
            assertEquals("Bedtime", created.get("name"));
            assertEquals("u1", created.get("user_id"));
        } finally {
            server.stop();
        }
    }
}
