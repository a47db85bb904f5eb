/*
 * Drives the parental gate, the Settings screen and the choices stored there under Robolectric,
 * with a BackendServer running for each test. answer() reads the four number words the gate dialog
 * shows and taps the matching digit keys, or each digit plus one for a wrong answer. WithMusic
 * gives Robolectric's media player a playable duration so the music and lock-sound checks can see
 * players start and end. The offline-download test polls the main looper with short real sleeps
 * until the notification screen shows its download question.
 */
package in.nortavan.bulbulapplication.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.nortavan.bulbulapplication.BulBulApplication;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.receiver.DownloadPackageService;
import in.nortavan.utils.NortavanUtils;
import stubs.server.BackendServer;

/**
 * Settings and the parental gate as a grown-up drives them: the gate in front of Settings, the
 * music and sound-effect switches, the play timer and the offline-download choice that the notification screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsGateTest {
    /**
     * Ordered by digit, so indexOf maps a shown word to its digit.
     */
    private static final List<String> WORDS = Arrays.asList("Zero", "One", "Two", "Three", "Four", "Five", "Six",
            "Seven", "Eight", "Nine");
    /**
     * Key ids in the same digit order as WORDS, so a digit indexes its key.
     */
    private static final int[] KEYS = {R.id.numberZero, R.id.numberOne, R.id.numberTwo, R.id.numberThree,
            R.id.numberFour, R.id.numberFive, R.id.numberSix, R.id.numberSeven, R.id.numberEight, R.id.numberNine};
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * For the word Seven, a right answer taps numberSeven and a wrong one numberEight; for Nine, a
     * wrong answer wraps to (9 + 1) % 10 = 0, numberZero. A word missing from WORDS gives -1,
     * which makes a right answer fail on KEYS[-1].
     */
    private static void answer(Dialog gate, boolean right) {
        int[] words = {R.id.firstDigit, R.id.secondDigit, R.id.thirdDigit, R.id.fourthDigit};
        for (int word : words) {
            int digit = WORDS.indexOf(((TextView) gate.findViewById(word)).getText().toString());
            gate.findViewById(KEYS[right ? digit : (digit + 1) % 10]).performClick();
        }
    }

    @Test
    public void onlyTheRightAnswerLeadsThroughTheGateToSettings() {
        // The gate dialog is shown as soon as the screen is set up.
        GrownUpActivity grownUp = Robolectric.buildActivity(GrownUpActivity.class).setup().get();
        answer(ShadowDialog.getLatestDialog(), false);
        assertEquals(View.GONE, grownUp.findViewById(R.id.grownUpAreaLLID).getVisibility());
        assertNull(shadowOf(grownUp).getNextStartedActivity());

        // A wrong answer leaves the screen in place, so the check text reopens the gate for a
        // second try.
        grownUp.findViewById(R.id.grownUpCheckTVID).performClick();
        answer(ShadowDialog.getLatestDialog(), true);
        assertEquals(View.VISIBLE, grownUp.findViewById(R.id.grownUpAreaLLID).getVisibility());
        grownUp.findViewById(R.id.grownUpSettingsTVID).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(grownUp).getNextStartedActivity().getComponent().getClassName());
    }

    /** The app as it starts, with a background music file that the test's media player can play. */
    public static class WithMusic extends BulBulApplication {
        @Override
        public void onCreate() {
            // Installed before super.onCreate runs, so every player prepared from then on reports
            // a 1000 ms duration and no preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            super.onCreate();
        }
    }

    @Test
    @Config(application = WithMusic.class)
    public void theSwitchesAreStoredAndPlayOrPauseTheMusicAndTheLockSoundAndTheTimerIsSet() {
        Intent fromGate = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("FROM_SCREEN", "GrownUpActivity");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, fromGate).setup().get();
        // Opened from the gate, Settings shows the timer dialog first.
        Dialog timer = ShadowDialog.getLatestDialog();
        ((SeekBar) timer.findViewById(R.id.seek_bar_id)).setProgress(15);
        timer.findViewById(R.id.startTimerTVID).performClick();
        // The slider's progress of 15 is stored as the timer value, an alarm is scheduled and the
        // timer text shows 15.
        assertEquals(15, NortavanUtils.getInstance().getInt(settings, "GROWNUP_TIMER_VALUE", 0));
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(((TextView) settings.findViewById(R.id.timerViewTVID)).getText().toString().contains("15"));

        // Each tap flips the stored BG_MUSIC text and starts or pauses the application's shared
        // player.
        settings.findViewById(R.id.bgToggleButton).performClick();
        assertEquals("true", NortavanUtils.getInstance().getFromSharedPreference(settings, "BG_MUSIC"));
        assertTrue(BulBulApplication.getMediaPlayerInstance().isPlaying());
        settings.findViewById(R.id.bgToggleButton).performClick();
        assertEquals("false", NortavanUtils.getInstance().getFromSharedPreference(settings, "BG_MUSIC"));
        assertFalse(BulBulApplication.getMediaPlayerInstance().isPlaying());
        settings.findViewById(R.id.soundEffectsToggleButton).performClick();
        assertEquals("true", NortavanUtils.getInstance().getFromSharedPreference(settings, "SOUND_EFFECTS"));
        // With sound effects on, the lock's sound plays and its player is freed at its end; off, none plays.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every player created from here on, so the lock's player can be
        // found.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        View lock = Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.lockLL);
        lock.performClick();
        // The lock's player is picked out by its raw resource id among all players created.
        ShadowMediaPlayer sound = players.stream().filter(player -> player.getSourceResId() == R.raw.lock).findFirst().get();
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        // Advancing the main looper 2 seconds passes the 1000 ms duration, so the completion runs
        // and the player reaches END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        // With sound effects switched off and the list cleared, a second tap on the lock must
        // create no player at all.
        settings.findViewById(R.id.soundEffectsToggleButton).performClick();
        players.clear();
        lock.performClick();
        assertTrue(players.isEmpty());
    }

    /**
     * A real 50 ms sleep lets background threads progress between looper idles; an interrupt fails
     * the test.
     */
    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theAlwaysAskChoiceMakesANewPackageAskBeforeItDownloads() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rbAlwaysNotify).performClick();
        // The always-ask choice is stored as 3; the fallback of 1 keeps an unsaved choice from
        // passing.
        assertEquals(3, NortavanUtils.getInstance().getInt(settings, "OFFLINE_OPTIONS", 1));

        Intent push = new Intent(settings, NotificationActivity.class)
                .putExtra("from_push_notification", true).putExtra("packageId", "pk1");
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class, push).setup().get();
        AlertDialog ask = null;
        // Up to 200 rounds of idle plus 50 ms, about 10 seconds; if no dialog appears, ask stays
        // null and the test fails at the click.
        for (int i = 0; i < 200 && ask == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pause();
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                // The question is told apart from other shown dialogs by its message mentioning
                // download.
                if (shown instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) shown).getMessage()).contains("download")) {
                    ask = (AlertDialog) shown;
                }
            }
        }
        // Accepting starts DownloadPackageService and opens the package's week detail screen.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadPackageService.class.getName(),
                shadowOf(notifications).getNextStartedService().getComponent().getClassName());
        assertEquals(WeekGridDetailActivity.class.getName(), shadowOf(notifications).getNextStartedActivity().getComponent().getClassName());
    }
}
