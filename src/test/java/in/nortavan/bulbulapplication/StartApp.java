/*
 * Drives the app from its launcher activity through the screens a first and a second launch reach,
 * saving a PNG of each screen. start() gets each first screen from launch(), which resolves the
 * package's launch intent. Each later screen comes from follow(), which takes the activity the
 * previous screen started. open() builds every activity from the class named in its intent and
 * drains the main looper. save() lays out each window at the display size and writes it under a
 * running counter, so the file names sort in the order the screens were captured.
 */
package in.nortavan.bulbulapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.BackendServer;

/**
 * The start command (README, "Start"): launches the activity the manifest declares as the
 * launcher, under Robolectric with the backend stand-in running, follows the screens a first
 * launch reaches (intro video, intro slider, dashboard) and a second launch (dashboard), and saves
 * a PNG of each under target/screens/. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-port")
public class StartApp {
    /**
     * Screenshot counter; save() increments it before formatting, so the first file is numbered
     * 01.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // Started before the first launch so the screens can reach it while they set up; the
        // finally block stops it even when a step throws.
        BackendServer server = BackendServer.start();
        try {
            Activity intro = launch();
            save(intro);
            // Skipping the video makes the intro screen start its successor, which follow() then
            // picks up from the intro's started activities.
            intro.findViewById(R.id.skipVideoIVID).performClick();
            Activity slider = follow(intro);
            // Each round saves the current slide and then taps next, so three slides are saved;
            // the screen reached after the third tap is saved by the line after the loop.
            for (int page = 0; page < 3; page++) {
                save(slider);
                slider.findViewById(R.id.introNextTVID).performClick();
            }
            save(follow(slider));
            // A second launch in the same test, built afresh from the launch intent; this time the
            // intro is skipped without being saved.
            Activity again = launch();
            again.findViewById(R.id.skipVideoIVID).performClick();
            save(follow(again));
        } finally {
            server.stop();
        }
    }

    private Activity launch() {
        // The package manager's launch intent names the launcher activity as its component, which
        // open() loads by class name.
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(main);
    }

    private Activity follow(Activity from) {
        // Idling first runs the click's posted work so the start is recorded; if nothing was
        // started, getNextStartedActivity gives null and open() fails on it.
        shadowOf(Looper.getMainLooper()).idle();
        return open(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) {
        try {
            // The intent carries only the class name, so the class is loaded reflectively; an
            // unknown name surfaces as an IllegalStateException.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible before the
            // looper is drained.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void save(Activity activity) throws Exception {
        // Advancing the main looper's clock by a second lets delayed posts, such as animations and
        // timers, finish before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The decor view is measured with EXACTLY specs at the display's pixel size, which comes
        // from the w411dp-h731dp qualifiers, so that it is laid out before drawing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third capture of an activity class named Foo is written as 03-Foo.png;
        // %02d pads the counter to two digits.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
