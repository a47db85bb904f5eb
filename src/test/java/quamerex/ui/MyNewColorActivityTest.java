/*
 * Runs MyNewColorActivity on a colouring pack that the home screen hands over: the tests build the
 * pack, take the intent the home activity starts, and open the colouring screen with it. They
 * check that a brush stroke takes the chosen palette colour, and that moving between pictures or
 * recreating the screen keeps the picture and the drawing. They also check that done plays the
 * page's completion, then the pack's, before closing and reporting the pages seen. A pack with no
 * sounds closes at once on done.
 */
package quamerex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velbevel.activities.R;
import com.velbevel.activities.widgets.HotSpotBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import quamerex.activities.GamePack;

/**
 * Native graphics mode gives real pixels in colorGFX.bitmap for the colour check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class MyNewColorActivityTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aBrushStrokeTakesThePaletteColourAndLeavingReportsTheTimeAndPagesSeen() throws Exception {
        GamePack pack = new GamePack(dir.getRoot(), "Colouring");
        // Two pages, cat and dog, each with a single hotspot at the origin, 100 in size.
        for (String picture : new String[]{"cat", "dog"}) {
            pack.page("Colouring").put("image_hotspots", new JSONArray().put(pack.object(picture, 0, 0, 100)));
        }
        pack.pages.getJSONObject(0).put("on_puzzle_completion", GamePack.interaction("none", pack.sound("done.mp3", 300)))
                .put("doneButtonObject", new JSONObject().put("image_src", pack.png("done.png"))
                        .put("x_pos", 900).put("y_pos", 650).put("width", 100).put("height", 100));
        ActivitiesHomeActivity host = pack.open();
        assertTrue(host.isFinishing());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(dir.getRoot().getAbsolutePath(), intent.getStringExtra("DEST_DIR"));

        ActivityController<MyNewColorActivity> controller = Robolectric.buildActivity(MyNewColorActivity.class, intent).setup();
        MyNewColorActivity colouring = controller.get();
        // Brush mode is chosen first, then the sixth entry, at index 5, of the left palette.
        GamePack.tap(colouring.findViewById(R.id.brushModeIV2ID));
        LinearLayout palette = colouring.findViewById(R.id.llColorPaletteLeft);
        GamePack.tap(palette.getChildAt(5));
        long time = SystemClock.uptimeMillis();
        // A stroke runs along y 60 from x 40 to 200, so pixel (120, 60) lies in its middle.
        colouring.colorGFX.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 40, 60, 0));
        for (int x = 60; x <= 200; x += 20) {
            colouring.colorGFX.dispatchTouchEvent(MotionEvent.obtain(time, time + x, MotionEvent.ACTION_MOVE, x, 60, 0));
        }
        colouring.colorGFX.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 200, 60, 0));
        int stroke = colouring.colorGFX.bitmap.getPixel(120, 60);
        // Each channel may differ by at most 3 from (245, 64, 44), and the hex value is the
        // failure message.
        assertTrue(Integer.toHexString(stroke), Math.abs(Color.red(stroke) - 245) < 4
                && Math.abs(Color.green(stroke) - 64) < 4 && Math.abs(Color.blue(stroke) - 44) < 4);

        // To the second picture and back to the first, which keeps its picture.
        GamePack.tap(colouring.findViewById(R.id.ibRight));
        GamePack.tap(colouring.findViewById(R.id.ibLeft));
        assertTrue(colouring.colorGFX.paintBitmapName.endsWith("cat.png"));

        // Done plays the page's completion sound, then the pack's, then closes the screen.
        HotSpotBox done = (HotSpotBox) ((ViewGroup) colouring.findViewById(R.id.containerID)).getChildAt(0);
        GamePack.tap(done);
        // Done does not finish the screen on the tap itself; it finishes only once 400 ms more
        // have passed.
        assertFalse(colouring.isFinishing());
        GamePack.idle(400);
        assertTrue(colouring.isFinishing());
        // The result is read after stop and before destroy, so the colouring screen has reported
        // by then; TIME is expected below 60000.
        controller.pause().stop();
        GamePack.idle(10);
        assertEquals(100, pack.result.getInt("item_read_status_percentage"));
        assertEquals("g1", pack.result.getString("book_id"));
        assertTrue(Long.parseLong(pack.result.getString("TIME")) < 60000);
        controller.destroy();
    }

    @Test
    public void aRecreatedScreenKeepsTheDrawingAndThePicture() throws Exception {
        GamePack pack = new GamePack(dir.getRoot(), "Colouring");
        for (String picture : new String[]{"cat", "dog"}) {
            pack.page("Colouring").put("image_hotspots", new JSONArray().put(pack.object(picture, 0, 0, 100)));
        }
        Intent intent = shadowOf(pack.open()).getNextStartedActivity();
        ActivityController<MyNewColorActivity> controller = Robolectric.buildActivity(MyNewColorActivity.class, intent).setup();
        // The test moves to the second picture before recreating, so the check can tell a kept
        // picture from the first one.
        GamePack.tap(controller.get().findViewById(R.id.ibRight));
        Bitmap drawing = controller.get().colorGFX.bitmap;

        MyNewColorActivity colouring = controller.recreate().get();
        // assertSame shows the recreated screen holds the very same Bitmap object, not a new one.
        assertSame(drawing, colouring.colorGFX.bitmap);
        assertTrue(colouring.colorGFX.paintBitmapName.endsWith("dog.png"));
    }

    @Test
    public void aPackWithoutSoundsOpensAndDoneClosesIt() throws Exception {
        GamePack pack = new GamePack(dir.getRoot(), "Colouring");
        pack.page("Colouring").put("image_hotspots", new JSONArray().put(pack.object("cat", 0, 0, 100)));
        // getJSONObject would throw if these were absent, so the page's puzzle and the pack's
        // on_pack_completion carry audio by default; this test strips it.
        pack.pages.getJSONObject(0).getJSONObject("puzzle").remove("audio");
        pack.book.getJSONObject("game_contents").getJSONObject("on_pack_completion").remove("audio");
        pack.pages.getJSONObject(0).put("on_puzzle_completion", GamePack.interaction("none", ""))
                .put("doneButtonObject", new JSONObject().put("image_src", pack.png("done.png"))
                        .put("x_pos", 900).put("y_pos", 650).put("width", 100).put("height", 100));
        Intent intent = shadowOf(pack.open()).getNextStartedActivity();
        MyNewColorActivity colouring = Robolectric.buildActivity(MyNewColorActivity.class, intent).setup().get();
        // With no sounds left, done finishes the screen straight away, with no idle.
        GamePack.tap(((ViewGroup) colouring.findViewById(R.id.containerID)).getChildAt(0));
        assertTrue(colouring.isFinishing());
    }
}
