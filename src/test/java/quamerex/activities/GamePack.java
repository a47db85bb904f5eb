/*
 * Builds an activity pack in a temporary folder for the host screen and drives it the way a user
 * would. The constructor starts a book whose puzzles_list is the pages array. page and object add
 * JSON entries whose images png writes to disk, and sound writes a WAV and registers its duration
 * with the MediaPlayer shadow. open comes after the pack is built, since it serialises the book at
 * that moment and launches the host. After open, find, at and left read the shown page's views,
 * tap and drag send MotionEvents to them, and completions, result, played and the players list
 * record what the game did.
 */
package quamerex.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.velbevel.activities.widgets.ImageBox;

import quamerex.ui.ActivitiesHomeActivity;

/**
 * A small activity pack written to disk by a test (JSON, solid PNGs, sounds known to the
 * MediaPlayer shadow), opened in the host as the app opens it, with the completion broadcasts and
 * the host's result recorded, and helpers that touch the game views with real MotionEvents.
 */
public class GamePack {
    /**
     * Folder that every file of the pack is written to; it is also the dest_path the host is
     * given.
     */
    public final File dir;
    /**
     * Serialised only when open runs, so any edit made before open reaches the host.
     */
    public final JSONObject book = new JSONObject();
    /**
     * The same array object the book holds as puzzles_list, so page() appends go straight into the
     * book.
     */
    public final JSONArray pages = new JSONArray();
    /**
     * from_completion extras of every from_pack_completion_class broadcast after open, in arrival
     * order.
     */
    public final List<String> completions = new ArrayList<>();
    /**
     * Bundle of the last resultCode 200 the host sent to the receiver; it stays null until then.
     */
    public Bundle result;
    public ActivityController<ActivitiesHomeActivity> host;
    /**
     * Shadows of the MediaPlayers created after the constructor ran, filled by the create
     * listener.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    public GamePack(File dir, String subCategory) throws JSONException {
        this.dir = dir;
        // The create listener is static on the shadow, so a GamePack built later takes over
        // recording players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Minimal book: the id g1 matches the g1.json that open writes and its book_id extra, and
        // the pack completion starts out silent.
        book.put("id", "g1").put("activity_title", "Game").put("activity_sub_category", subCategory)
                .put("editor_version", "2.0.0").put("instructionMode", "SEQUENTIAL")
                .put("game_contents", new JSONObject().put("puzzles_list", pages)
                        .put("on_pack_completion", interaction("none", "")));
    }

    /**
     * Every interaction is an action, no animation, and an audio file name that is empty for none.
     */
    public static JSONObject interaction(String action, String audio) throws JSONException {
        return new JSONObject().put("action", action).put("animation", "none").put("audio", audio);
    }

    /** A page with a background, no title image and empty page-level interactions. */
    public JSONObject page(String activityName) throws JSONException {
        // Ids follow the page count before appending, so the first page is p0 and the second p1;
        // bg.png is written at once so the background file exists when the host loads.
        JSONObject page = new JSONObject().put("id", "p" + pages.length()).put("activityName", activityName)
                .put("puzzle", new JSONObject().put("audio", "").put("num_of_shadows", 0)
                        .put("puzzle_bg", new JSONObject().put("image_src", png("bg.png")).put("width", 1024).put("height", 768))
                        .put("title", new JSONObject().put("image_src", "").put("x_pos", "0").put("y_pos", "0")
                                .put("width", "0").put("height", "0")))
                .put("hotspots", new JSONArray()).put("image_hotspots", new JSONArray())
                .put("source_object", new JSONArray()).put("destination_object", new JSONArray())
                .put("on_success_interaction", interaction("none", ""))
                .put("on_faliure_interaction", interaction("none", ""))
                .put("on_puzzle_completion", interaction("none", ""));
        pages.put(page);
        return page;
    }

    /** A placed object (hot spot, source or destination) with every interaction present. */
    public JSONObject object(String id, float x, float y, float size) throws JSONException {
        // The image is named after the id, so two objects with the same id share one file, which
        // png simply rewrites.
        JSONObject object = new JSONObject().put("id", id).put("image_src", png(id + ".png"))
                .put("x_pos", x).put("y_pos", y).put("width", size).put("height", size).put("z_index", 1);
        // All five per-object interactions are filled with none, so each key is present even when
        // a test overrides only some of them.
        for (String key : new String[]{"on_load_interaction", "on_selection_interaction", "on_release_interaction",
                "on_success_interaction", "on_faliure_interaction"}) {
            object.put(key, interaction("none", ""));
        }
        return object;
    }

    /** Writes a 16x16 solid PNG and returns its name. */
    public String png(String name) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            // Raw image data: each of the 16 rows is a filter byte 0 followed by 16 three-byte
            // pixels, 49 bytes a row and 784 in all.
            for (int y = 0; y < 16; y++) {
                raw.write(0);
                for (int x = 0; x < 16; x++) {
                    raw.write(new byte[]{(byte) 200, 80, 40});
                }
            }
            // A single deflate call into the 4096-byte buffer holds the compressed stream, and
            // length is how much of the buffer it filled.
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            byte[] buffer = new byte[4096];
            int length = deflater.deflate(buffer);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The fixed PNG signature comes first, then the header, data and end chunks in the
            // order the format requires.
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
            byte[] data = new byte[length];
            System.arraycopy(buffer, 0, data, 0, length);
            chunk(png, "IDAT", data);
            chunk(png, "IEND", new byte[0]);
            write(name, png.toByteArray());
            return name;
        } catch (IOException e) {
            // IO failures become unchecked, so png can be called inside JSONObject put chains.
            throw new RuntimeException(e);
        }
    }

    /**
     * A PNG chunk is its data length, four type letters, the data, and a CRC-32 over type and data
     * written as a 4-byte int.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream stream = new DataOutputStream(out);
        stream.writeInt(data.length);
        stream.writeBytes(type);
        stream.write(data);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        stream.writeInt((int) crc.getValue());
    }

    /** Writes a short 16-bit PCM WAV and tells the MediaPlayer shadow it lasts the given time. */
    public String sound(String name, int millis) throws IOException {
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(wav);
        int samples = 800;
        // WAV fields are little-endian while DataOutputStream writes big-endian, hence each
        // reverseBytes; the RIFF size is 36 plus 1600 data bytes, 1636.
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + samples * 2));
        out.writeBytes("WAVEfmt ");
        // fmt chunk: 16 bytes long, PCM format 1, one channel, 8000 samples a second, byte rate
        // 16000 (8000 times 2), block align 2 and 16 bits a sample.
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeInt(Integer.reverseBytes(16000));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples * 2));
        // 800 samples of a sawtooth from 0 to 15600; at 8000 Hz the file holds 100 ms, but the
        // shadow reports millis instead.
        for (int i = 0; i < samples; i++) {
            out.writeShort(Short.reverseBytes((short) (i % 40 * 400)));
        }
        write(name, wav.toByteArray());
        String path = new File(dir, name).getAbsolutePath();
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(millis, 0);
        // The duration is registered under both the path and the file Uri, so the shadow knows it
        // whichever way the game sets the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(path))), info);
        return name;
    }

    /** Whether some player of the game has started this sound of the pack. */
    public boolean played(String name) {
        // Matched against a DataSource built from the same absolute path that sound registered.
        DataSource source = DataSource.toDataSource(new File(dir, name).getAbsolutePath());
        for (ShadowMediaPlayer player : players) {
            // A player counts while playing or once finished; in any other state it does not.
            if (source.equals(player.getDataSource()) && (player.getState() == ShadowMediaPlayer.State.STARTED
                    || player.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)) {
                return true;
            }
        }
        return false;
    }

    private void write(String name, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(bytes);
        }
    }

    /** Writes the pack and opens it in the host with a receiver, as the app does. */
    public ActivitiesHomeActivity open() throws IOException {
        // Written under the id g1 that the intent passes as book_id.
        write("g1.json", book.toString().getBytes("UTF-8"));
        Context context = RuntimeEnvironment.getApplication();
        // The receiver is registered before the host starts, so broadcasts sent while it loads are
        // recorded too.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completions.add(intent.getStringExtra("from_completion"));
            }
        }, new IntentFilter("from_pack_completion_class"));
        Intent intent = new Intent(context, ActivitiesHomeActivity.class)
                .putExtra("dest_path", dir.getAbsolutePath()).putExtra("book_id", "g1")
                .putExtra("ActivityName", "Game")
                .putExtra("receiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Other result codes are ignored, leaving result as it was.
                        if (resultCode == 200) {
                            result = resultData;
                        }
                    }
                });
        // setup() runs create, start and resume; the 600 ms idle lets the host's posted loading
        // work run before any view is looked up.
        host = Robolectric.buildActivity(ActivitiesHomeActivity.class, intent).setup();
        idle(600);
        return host.get();
    }

    /**
     * Advances the main looper's clock by millis, running everything scheduled up to then.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The views of a type on the host's shown page, in the order the game added them. */
    public <T extends View> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<>();
        ActivitiesHomeActivity activity = host.get();
        // The shown page is the pager child whose left edge equals the pager's scroll offset; the
        // first child is used if none matches.
        View page = activity.viewPager.getChildAt(0);
        for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
            if (activity.viewPager.getChildAt(i).getLeft() == activity.viewPager.getScrollX()) {
                page = activity.viewPager.getChildAt(i);
            }
        }
        collect(page, type, found);
        return found;
    }

    /** Where the game now places the box's image: its left margin. */
    public static int left(View box) {
        // Throws ClassCastException unless box is a ViewGroup whose first child has margin layout
        // params.
        return ((ViewGroup.MarginLayoutParams) ((ViewGroup) box).getChildAt(0).getLayoutParams()).leftMargin;
    }

    /** The box of a type whose image the game placed at this left edge. */
    public <T extends ViewGroup> T at(Class<T> type, int left) {
        for (T box : find(type)) {
            View image = box.getChildAt(0);
            if (image != null && image.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                    && ((ViewGroup.MarginLayoutParams) image.getLayoutParams()).leftMargin == left) {
                return box;
            }
        }
        // The first match in tree order is returned, and no match at all fails the test.
        throw new AssertionError("no " + type.getSimpleName() + " at " + left);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // Depth-first pre-order: each view is added before its children, so results come in tree
        // order.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** A finger down and up on the view (on the image of a game box): a single tap. */
    public static void tap(View view) {
        // An ImageBox is touched through its first child, its image.
        View target = view instanceof ImageBox ? ((ImageBox) view).getChildAt(0) : view;
        long time = SystemClock.uptimeMillis();
        // Down and up 40 ms apart at (5, 5) inside the view, sharing one downTime, make a single
        // tap; the 50 ms idle then runs the click work.
        target.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(50);
    }

    /** A finger that takes the box's image, moves it by (dx, dy) and lets go. */
    public static void drag(View box, float dx, float dy) {
        View target = ((ViewGroup) box).getChildAt(0);
        long time = SystemClock.uptimeMillis();
        // Down at the origin, halfway at 20 ms, the full offset at 40 ms and up there at 60 ms, so
        // the game sees a continuous move and a drop at (dx, dy) relative to the image.
        target.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, dx / 2, dy / 2, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, dx, dy, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, dx, dy, 0));
        idle(50);
    }
}
