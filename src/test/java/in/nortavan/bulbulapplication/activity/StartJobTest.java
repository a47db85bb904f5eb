/*
 * Exercises app start and the dashboard under Robolectric, with a BackendServer running for each
 * test. launch() resolves the manifest's launch intent and builds PlayAudioFileActivity from it.
 * The first launch plays the intro video, goes on to the slider and then the dashboard; a second
 * launch skips straight to the dashboard. Further tests check that the learning tile routes by the
 * stored USER_ROLE and class, that back asks before the dashboard finishes, and that the Settings
 * plus menu replays a tile on the reused dashboard. PhoneSignInTest.next waits for and consumes
 * each started screen.
 */
package in.nortavan.bulbulapplication.activity;

import static in.nortavan.bulbulapplication.activity.PhoneSignInTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import in.nortavan.bulbulapplication.R;
import in.nortavan.utils.NortavanUtils;
import stubs.server.BackendServer;

/**
 * The start job as a user meets it: the launcher the manifest names plays the intro, the first
 * launch goes on to the intro slider and a later one straight to the dashboard, whose tiles open
 * the screen of the user's role and whose back button asks before leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity launch() {
        // Taken from the package manager, so the intent reflects the launcher entry in the
        // manifest.
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(PlayAudioFileActivity.class, main).setup().get();
    }


    @Test
    public void theFirstLaunchShowsTheSliderAndTheNextOneTheDashboard() {
        Activity intro = launch();
        VideoView video = (VideoView) intro.findViewById(R.id.video_view);
        // The video address ends with the raw resource id of the intro video.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.device_intro_video_1));
        // The completion listener is called directly with a null player, as if the video had
        // ended.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent slider = next(intro, IntroSliderActivity.class);
        // Only these two flags are masked out, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                slider.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        Activity slides = Robolectric.buildActivity(IntroSliderActivity.class, slider).setup().get();
        // The first two taps stay on the slider; the third opens the dashboard.
        slides.findViewById(R.id.introNextTVID).performClick();
        slides.findViewById(R.id.introNextTVID).performClick();
        assertFalse(slides.isFinishing());
        slides.findViewById(R.id.introNextTVID).performClick();
        Robolectric.buildActivity(DashboardActivity.class, next(slides, DashboardActivity.class)).setup();
        assertEquals("true", NortavanUtils.getInstance().getFromSharedPreference(slides, "APP_LAUNCH_FIRST_TIME"));

        Activity second = launch();
        // On the second launch the skip button goes straight to the dashboard, with no slider in
        // between.
        second.findViewById(R.id.skipVideoIVID).performClick();
        next(second, DashboardActivity.class);
    }

    @Test
    public void theLearningTileOpensTheScreenOfTheUsersRole() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.img_learning).performClick();
        // With no role stored, the learning tile opens the sign-in screen with screen_type 3.
        assertEquals(3, next(dashboard, NewCommonLoginActivity.class).getIntExtra("screen_type", -1));

        NortavanUtils prefs = NortavanUtils.getInstance();
        // Role 2 with no class stored opens the kid picker; once a class name and id are stored,
        // the same tile opens that class's weeks.
        prefs.saveToInt(dashboard, "USER_ROLE", 2);
        dashboard.findViewById(R.id.img_learning).performClick();
        next(dashboard, ParentChildrenListActivity.class);
        prefs.saveObjectToSharedPreference(dashboard, "pref_learning_class", "UKG");
        prefs.saveObjectToSharedPreference(dashboard, "class_id", "c1");
        dashboard.findViewById(R.id.img_learning).performClick();
        Intent weeks = next(dashboard, WeeksListActivity.class);
        assertEquals("UKG", weeks.getStringExtra("title"));
        assertEquals("c1", weeks.getStringExtra("class_id"));

        prefs.saveToInt(dashboard, "USER_ROLE", 3);
        // With role 3 and the class cleared, the tile opens the class list.
        prefs.saveObjectToSharedPreference(dashboard, "pref_learning_class", null);
        dashboard.findViewById(R.id.img_learning).performClick();
        next(dashboard, LearningTermsActivity.class);

        dashboard.findViewById(R.id.lockLL).performClick();
        next(dashboard, GrownUpActivity.class);
    }

    @Test
    public void backAsksBeforeLeavingTheDashboard() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining keeps the dashboard open; accepting on the second try finishes it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dashboard.isFinishing());

        dashboard.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void thePlusMenuReplaysATileOnTheDashboardItReuses() throws Exception {
        ActivityInfo home = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), DashboardActivity.class), 0);
        // Because the manifest marks the dashboard singleTop, the replay intent is delivered to
        // the existing controller below instead of building a new screen.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, home.launchMode);
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The plus button opens the menu, and menu_1 starts the dashboard with HOME_OPTIONS set to
        // 1.
        settings.findViewById(R.id.plus).performClick();
        settings.findViewById(R.id.menu_1).performClick();
        Intent replay = next(settings, DashboardActivity.class);
        assertEquals(1, replay.getIntExtra(BaseActivity.HOME_OPTIONS, -1));
        // Given the replay intent, the reused dashboard opens the reading categories.
        dashboard.newIntent(replay);
        next(dashboard.get(), ReadingCategoryActivity.class);
    }
}
