/*
 * Robolectric tests for PageActivity reading a book described in JSON. openBook writes the book
 * and three-byte media files into a fresh temporary folder and registers each file with the shadow
 * media player. It checks that the VISIT_BOOK action resolves to PageActivity, then starts it with
 * a ResultReceiver that copies the reading result into fields. Helpers find the page on screen,
 * find a layer by its class, and send synthetic touches. The tests cover swiping between pages,
 * tap actions, the hotspot, the video link, sentence-by-sentence audio, the result bundle, a
 * truncated book, shake and tilt sensors, and the parental gate in front of a link.
 */
package com.velbevel.bulbul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.parentialcheck.ParentalCheckFailDialog;
import com.velbevel.bulbul.parentialcheck.ParentialUtil;
import com.velbevel.bulbul.util.factory.AudioBox;
import com.velbevel.bulbul.util.factory.BounceView;
import com.velbevel.bulbul.util.factory.BouncingModel;
import com.velbevel.bulbul.util.factory.GravityBox;
import com.velbevel.bulbul.util.factory.HotspotBox;
import com.velbevel.bulbul.util.factory.ImageBox;
import com.velbevel.bulbul.util.factory.Layer;
import com.velbevel.bulbul.util.factory.Page;
import com.velbevel.bulbul.util.factory.TextBox;
import com.velbevel.bulbul.util.factory.YoutubeBox;
import com.velbevel.bulbul.fragments.SimpleYoutubeFragment;

import quamerex.util.GlobalClass;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/**
 * A two-page book written to disk and opened through the VISIT_BOOK action, as the download code
 * opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {
    /**
     * Gives each test a fresh folder, so newFolder("b7") never clashes with an earlier test.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Page p1 has two text boxes in an array, one that plays audio on tap and one that appears on
     * shake, plus an image with a link on tap and intro audio on load. Page p2 has a text box with
     * a tap alert, an image, a hotspot, a video box, an audio text box and an audio box. The audio
     * text box lists its sentences with seqNo 2 before seqNo 1, and the test expects s1 to be read
     * first.
     */
    private static final String BOOK = "{\"id\":\"b7\",\"pages\":["
            + "{\"id\":\"p1\",\"TextBoxArray\":[{\"Frame\":{\"FrameSize\":\"{400, 120}\",\"FramePosition\":\"{40, 30}\"},"
            + "\"additionalInfo\":{\"zIndex\":\"2\"},\"data\":{\"font\":{\"size\":30},\"languages\":[{\"type\":\"ENGLISH\",\"text\":\"Once upon a time\"}]},"
            + "\"touchfx\":{\"tap\":{\"action\":\"audio\",\"data\":\"line1.mp3\"}}},"
            + "{\"Frame\":{\"FrameSize\":\"{400, 120}\",\"FramePosition\":\"{40, 600}\"},\"additionalInfo\":{\"zIndex\":\"3\"},"
            + "\"data\":{\"languages\":[{\"type\":\"ENGLISH\",\"text\":\"Shake me\"}]},\"accelerometerfx\":{\"shake\":{\"action\":\"appear\"}}}],"
            + "\"ImageBox\":{\"Frame\":{\"FrameSize\":\"{300, 200}\",\"FramePosition\":\"{500, 300}\"},\"ImageName\":\"tree.png\","
            + "\"additionalInfo\":{\"zIndex\":\"1\"},\"touchfx\":{\"tap\":{\"action\":\"url\",\"data\":\"example.org/trees\"}},"
            + "\"pagefx\":{\"onload\":{\"action\":\"audio\",\"data\":\"intro.mp3\"}}}},"
            + "{\"id\":\"p2\",\"TextBox\":{\"Frame\":{\"FrameSize\":\"{400, 120}\",\"FramePosition\":\"{40, 30}\"},"
            + "\"data\":{\"languages\":[{\"type\":\"ENGLISH\",\"text\":\"The bird came home\"}]},"
            + "\"touchfx\":{\"tap\":{\"action\":\"alert\",\"data\":\"Birds build nests\"}}},"
            + "\"ImageBox\":{\"Frame\":{\"FrameSize\":\"{300, 200}\",\"FramePosition\":\"{500, 300}\"},\"ImageName\":\"tree.png\"},"
            + "\"HotspotBox\":{\"Frame\":{\"FrameSize\":\"{60, 60}\",\"FramePosition\":\"{300, 400}\"},\"ImageName\":\"nest.png\","
            + "\"Text\":\"A nest\",\"additionalInfo\":{\"zIndex\":\"4\"}},"
            + "\"YoutubeBox\":{\"Frame\":{\"FrameSize\":\"{320, 180}\",\"FramePosition\":\"{600, 500}\"},\"videoID\":\"abc123\","
            + "\"additionalInfo\":{\"zIndex\":\"5\"}},"
            + "\"AudioTextBox\":{\"Frame\":{\"FrameSize\":\"{400, 80}\",\"FramePosition\":\"{40, 600}\"},\"Text\":\"Who? Me? You? Bye.\","
            + "\"additionalInfo\":{\"zIndex\":\"6\"},\"sentences\":[{\"seqNo\":\"2\",\"text\":\"Bye\",\"audio\":\"s2.mp3\"},"
            + "{\"seqNo\":\"1\",\"text\":\"Who? Me? You?\",\"audio\":\"s1.mp3\"}]},"
            + "\"AudioBox\":{\"Frame\":{\"FrameSize\":\"{60, 60}\",\"FramePosition\":\"{900, 600}\"}}}]}";

    /**
     * Tests that need a different book replace this field before calling openBook.
     */
    private String book = BOOK;
    /**
     * Filled by the receiver when the activity sends its reading result; it stays at its default
     * if nothing is sent.
     */
    private int resultCode;
    private Bundle resultData;
    private Boolean gateStatus;

    @Before
    public void clearGate() {
        // The gate's verified flag is set through a static call, so it is reset before each test;
        // otherwise a pass in one test could let a later test skip the gate.
        ParentialUtil.setParentalCheckVerified(false);
    }

    private ActivityController<PageActivity> openBook() throws Exception {
        File dest = dir.newFolder("b7");
        Files.write(new File(dest, "b7.json").toPath(), book.getBytes("UTF-8"));
        for (String media : Arrays.asList("p1/tree.png", "p1/intro.mp3", "p1/line1.mp3", "p2/tree.png", "p2/nest.png", "p2/s1.mp3", "p2/s2.mp3")) {
            File file = new File(dest, media);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[] {1, 2, 3});
            // Gives each file a 500 ms duration and no preparation delay. The 600 ms idle later
            // depends on this duration to let the first sentence finish.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        Intent intent = new Intent("com.velbevel.bulbultv.VISIT_BOOK");
        intent.putExtra("book_json", new File(dest, "b7.json").getAbsolutePath());
        intent.putExtra("dest_path", dest.getAbsolutePath());
        intent.putExtra("book_id", "b7");
        intent.putExtra("BookName", "The Nest");
        // With a null handler, onReceiveResult runs directly on the thread that sends, so the
        // fields are set by the time finish() returns.
        intent.putExtra("receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                resultCode = code;
                resultData = data;
            }
        });
        // Checks that the manifest maps the action to PageActivity, as it does when the download
        // code launches a book.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(PageActivity.class.getName(), target.activityInfo.name);
        // setup() takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(PageActivity.class, intent).setup();
    }

    /**
     * Absolute path of a media file under the book folder, used to compare against a player's data
     * source.
     */
    private static String clip(PageActivity activity, String name) {
        return new File(activity.getIntent().getStringExtra("dest_path"), name).getAbsolutePath();
    }

    private static Page shownPage(PageActivity activity) {
        // The first child of the content view holds the pages; the first visible one is returned.
        ViewGroup pages = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (Page) pages.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static <T extends Layer> T layer(Page page, Class<T> kind) {
        // Returns the first layer of the class in the page's layer list, so with two text boxes on
        // a page the earlier one in that list wins.
        for (Layer layer : page.getPageBean().layers) {
            if (kind.isInstance(layer)) {
                return kind.cast(layer);
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. y is fixed at 300 and only x varies, which is
        // enough for horizontal swipes.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 300, 0));
    }

    @Test
    public void aBookOpensPageByPageAndReportsWhatWasRead() throws Exception {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Records every MediaPlayer in creation order. Index 0 is the player for p1's onload intro
        // audio.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
        PageActivity activity = openBook().get();
        assertEquals(DataSource.toDataSource(clip(activity, "p1/intro.mp3")), shadowOf(players.get(0)).getDataSource());
        // The 500 ms clip may already have run out by this point, so either state counts as
        // played.
        assertTrue(EnumSet.of(State.STARTED, State.PLAYBACK_COMPLETED).contains(shadowOf(players.get(0)).getState()));

        Page page = shownPage(activity);
        assertEquals("p1", page.getPageBean().getId());
        TextView first = layer(page, TextBox.class).getTextView();
        assertEquals("Once upon a time", first.getText().toString());
        // Expected size in sp is the JSON size of 30 times the scaling factor, divided by 1.18,
        // minus 1. The pixel size is divided by scaledDensity to compare, with a 0.01 tolerance.
        assertEquals(30 * GlobalClass.getScallingFactor() / 1.18f - 1, first.getTextSize() / first.getResources().getDisplayMetrics().scaledDensity, 0.01f);

        View pagesView = (View) page.getParent();
        // Dragging from x 700 to x 100, right to left, moves on to the next page.
        touch(pagesView, MotionEvent.ACTION_DOWN, 700);
        touch(pagesView, MotionEvent.ACTION_UP, 100);
        page = shownPage(activity);
        assertEquals("p2", page.getPageBean().getId());

        // A down event alone is enough to fire the tap action, which here is the alert.
        touch(layer(page, TextBox.class).getTextView(), MotionEvent.ACTION_DOWN, 0);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Birds build nests", ((TextView) alert.findViewById(R.id.messageItem)).getText().toString());
        alert.findViewById(R.id.accept).performClick();
        assertFalse(alert.isShowing());

        ViewGroup hotspot = (ViewGroup) layer(page, HotspotBox.class).getChildAt(0);
        LinearLayout callout = (LinearLayout) hotspot.getChildAt(0);
        assertEquals("A nest", ((TextView) callout.getChildAt(1)).getText().toString());
        // The callout has an animation while untouched, and touching the hotspot image (child 1)
        // clears it.
        assertNotNull(callout.getAnimation());
        touch(hotspot.getChildAt(1), MotionEvent.ACTION_DOWN, 0);
        assertNull(callout.getAnimation());

        ViewGroup youtube = (ViewGroup) layer(page, YoutubeBox.class).getChildAt(0);
        // The last child of the video box takes the touch, and the resulting intent carries the
        // videoID as video_url.
        touch(youtube.getChildAt(youtube.getChildCount() - 1), MotionEvent.ACTION_DOWN, 0);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("abc123", video.getStringExtra("video_url"));
        SimplePlayerActivity player = Robolectric.buildActivity(SimplePlayerActivity.class, video).setup().get();
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof SimpleYoutubeFragment);

        // Everything created after this count belongs to the audio box.
        int created = players.size();
        layer(page, AudioBox.class).getChildAt(0).performClick();
        MediaPlayer reader = players.get(created);
        // s1 comes first even though it is listed second in the JSON, so sentences are read in
        // seqNo order.
        assertEquals(DataSource.toDataSource(clip(activity, "p2/s1.mp3")), shadowOf(reader).getDataSource());
        // Idling past s1's 500 ms duration completes it, and the same player then has s2 as its
        // source.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(DataSource.toDataSource(clip(activity, "p2/s2.mp3")), shadowOf(reader).getDataSource());

        activity.finish();
        // The result reaches the fields synchronously on finish, because the receiver has no
        // handler. The 100 percent value follows from both pages having been shown.
        assertEquals(200, resultCode);
        assertEquals(100, resultData.getInt("item_read_status_percentage"));
        assertEquals("b7", resultData.getString("book_id"));
        assertEquals("STORY", resultData.getString("book_type"));
        assertEquals("The Nest", resultData.getString("ActivityName"));
        assertNotNull(resultData.getString("TIME"));
    }

    @Test
    public void aBookCutShortClosesTheReaderWithoutAReadingResult() throws Exception {
        // Cuts the JSON just before page p2. What remains is not valid JSON, so the reader is
        // expected to finish during setup and never send a result.
        book = BOOK.substring(0, BOOK.indexOf("{\"id\":\"p2\""));
        assertTrue(openBook().get().isFinishing());
        assertNull(resultData);
    }

    @Test
    public void aShakeActsOnThePageShownAfterPagingBack() throws Exception {
        ActivityController<PageActivity> controller = openBook();
        PageActivity activity = controller.get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The accelerometer was added after the activity started, so a pause and resume lets the
        // activity pick it up.
        controller.pause().resume();
        View pagesView = (View) shownPage(activity).getParent();
        // Swipes forward to p2 and then back to p1, so the shake must act on the page shown again.
        touch(pagesView, MotionEvent.ACTION_DOWN, 700);
        touch(pagesView, MotionEvent.ACTION_UP, 100);
        touch(pagesView, MotionEvent.ACTION_DOWN, 100);
        touch(pagesView, MotionEvent.ACTION_UP, 700);
        // Going by the assertion that follows, index 2 of p1's layers is the text box that appears
        // on shake.
        Layer hidden = shownPage(activity).getPageBean().layers.get(2);
        assertEquals("appear", hidden.getAction());
        // The layer is held hidden by an alpha animation that keeps its end state until the shake
        // clears it.
        assertTrue(hidden.getAnimation() instanceof AlphaAnimation && hidden.getAnimation().getFillAfter());
        // A reading of 30 on x, well above gravity, counts as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {30, 0, 9.8F}).build());
        assertNull(hidden.getAnimation());
    }

    @Test
    public void aTiltBallFallsDownAnUprightScreen() throws Exception {
        // A one-page book whose only image bounces on load, which is expected to turn it into a
        // GravityBox.
        book = "{\"id\":\"b7\",\"pages\":[{\"id\":\"p1\",\"ImageBox\":{\"Frame\":{\"FrameSize\":\"{40, 40}\","
                + "\"FramePosition\":\"{150, 100}\"},\"pagefx\":{\"onload\":{\"action\":\"bounce\"}}}}]}";
        // Here the sensor is added before opening the book, so the activity finds it at start.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        View ball = layer(shownPage(openBook().get()), GravityBox.class).getChildAt(0);
        // The model is a private field of BounceView, read through reflection to get the ball's
        // position.
        Field field = BounceView.class.getDeclaredField("model");
        field.setAccessible(true);
        BouncingModel model = (BouncingModel) field.get(ball);
        float x = model.ballPixelX, y = model.ballPixelY;
        // The phone is held upright in portrait: gravity pulls along the sensor's y axis.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0, 9.8F, 0}).build());
        // Draws twice, 100 ms apart, so the ball moves; with x acceleration 0 only y changes.
        ball.draw(new Canvas());
        Thread.sleep(100);
        ball.draw(new Canvas());
        assertTrue(model.ballPixelY > y);
        assertEquals(x, model.ballPixelX, 0);
    }

    /**
     * Indexed by digit, so NUMBER_KEYS[d] is the key for the digit d.
     */
    private static final int[] NUMBER_KEYS = {R.id.numberZero, R.id.numberOne, R.id.numberTwo, R.id.numberThree,
            R.id.numberFour, R.id.numberFive, R.id.numberSix, R.id.numberSeven, R.id.numberEight, R.id.numberNine};
    /**
     * Position in the list is the digit, so indexOf turns a shown word into its number.
     */
    private static final List<String> WORDS = Arrays.asList("Zero", "One", "Two", "Three", "Four", "Five", "Six",
            "Seven", "Eight", "Nine");

    /** Taps the link on page one and answers the gate: the shown digits, or a wrong first one. */
    private Intent answerGateForLink(boolean right) throws Exception {
        PageActivity activity = openBook().get();
        // The image's tap action is a link, which brings up the gate dialog first.
        touch(layer(shownPage(activity), ImageBox.class).getChildAt(0), MotionEvent.ACTION_DOWN, 0);
        Dialog gate = ShadowDialog.getLatestDialog();
        int[] words = {R.id.firstDigit, R.id.secondDigit, R.id.thirdDigit, R.id.fourthDigit};
        for (int i = 0; i < 4; i++) {
            int digit = WORDS.indexOf(((TextView) gate.findViewById(words[i])).getText().toString());
            assertTrue(digit >= 0);
            if (i == 0 && !right) {
                // Shifts only the first digit by one, wrapping at ten; for example, "Nine" gives 9
                // and is entered as 0.
                digit = (digit + 1) % 10;
            }
            gate.findViewById(NUMBER_KEYS[digit]).performClick();
        }
        // The dialog closes whether the answer is right or wrong. No started activity gives null.
        assertFalse(gate.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theParentalGatePassesOnTheShownDigitsAndOpensTheLink() throws Exception {
        Intent browser = answerGateForLink(true);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/trees", browser.getDataString());
        assertTrue(ParentialUtil.isParentalCheckVerified());
    }

    @Test
    public void theParentalGateFailsOnAWrongDigit() throws Exception {
        assertNull(answerGateForLink(false));
        // A wrong answer shows the failure dialog and leaves the flag unset.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ParentalCheckFailDialog);
        assertFalse(ParentialUtil.isParentalCheckVerified());
    }
}
