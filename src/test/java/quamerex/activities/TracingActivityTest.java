/*
 * Draws a horizontal trace on the tracing view, then renders the view into a bitmap. It checks
 * that the line is kept in blue and that a trace alone reports no completion.
 */
package quamerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric rasterise real pixels, which the getPixel checks below
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class TracingActivityTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aTraceStaysOnThePageAsABlueLine() throws Exception {
        GamePack pack = new GamePack(dir.getRoot(), "Traceable");
        pack.page("Traceable");
        pack.open();
        MyTracingView view = pack.find(MyTracingView.class).get(0);

        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // Moves go every 20 px from x 120 to 300 along y 200; each event time grows with x, so the
        // moves come after the down event.
        for (int x = 120; x <= 300; x += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, 300, 200, 0));

        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(Color.BLUE, shown.getPixel(200, 200));
        // 60 px below the line the view stays fully transparent, so the trace reaches less than 60
        // px from its centre line.
        assertEquals(0, Color.alpha(shown.getPixel(200, 260)));
        assertTrue(pack.completions.isEmpty());
    }
}
