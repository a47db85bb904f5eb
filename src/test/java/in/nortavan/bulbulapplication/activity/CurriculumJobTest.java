/*
 * Tests for the learning curriculum, run against a BackendServer that is started before each test
 * and stopped after it. signInAParent stores a parent's role, school, user id and name, grants
 * storage permissions and points UnzipManager.BASE_FOLDER at external storage. openWeekOne walks
 * from kid choice to the weeks list to a week's content and records the week tile's badge in
 * weekOneBadge. play taps a row, runs the activities host for real time and optionally sends the
 * pack-completed broadcast. row binds a holder straight from the adapter, so rows can be read
 * without laying out the list. Other tests cover class pickers, pushed weeks lists, the download
 * manager path and download all.
 */
package in.nortavan.bulbulapplication.activity;

import static in.nortavan.bulbulapplication.activity.PhoneSignInTest.next;
import static in.nortavan.bulbulapplication.activity.BooksJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.activities.util.UnzipManager;
import com.velbevel.smacx.login.LoginHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.NotificationOneSignal;
import in.nortavan.bulbulapplication.bean.PackageCategory;
import in.nortavan.bulbulapplication.receiver.DownloadPackageService;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.utils.NortavanUtils;
import quamerex.ui.ActivitiesHomeActivity;
import stubs.server.BackendServer;

/**
 * The learning curriculum as a parent drives it against the backend stand-in: a kid's class, its
 * weeks by month, a week's content opened in the player, the reader and the activities host, the
 * time played stored, sent and shown on the reports screens, the next activity after a completed
 * pack, download all, the class picker and a class change; and DownloadUtils' download manager path.
 */
@RunWith(RobolectricTestRunner.class)
public class CurriculumJobTest {
    private BackendServer server;
    private final NortavanUtils prefs = NortavanUtils.getInstance();
    /** The badge of the week tile that openWeekOne taps, as shown before the tap ("" when hidden). */
    private String weekOneBadge;

    @Before
    public void signInAParent() throws Exception {
        server = BackendServer.start();
        // A Context for seeding preferences before any screen under test is built.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        prefs.saveToInt(context, "USER_ROLE", 2);
        prefs.saveToSharedPreference(context, "SCHOOL_CODE", "SUN01");
        new LoginHelper(context).saveString("user_id", "u1");
        new LoginHelper(context).saveString("user_name", "Asha Rao");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // where the dashboard puts content when the app starts
        UnzipManager.BASE_FOLDER = new File(Environment.getExternalStorageDirectory(), ".BulbulTv").getAbsolutePath();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The row a list shows at a position, bound as the list would bind it. */
    static View row(RecyclerView list, int position) {
        // Creates and binds a fresh holder for the position, so any row can be read with no layout
        // pass, however long the list is.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The section titles and item titles of a list, in order. */
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Section rows have a section_text view and item rows have a textView; the null check
            // chooses which one is read.
            TextView text = (TextView) row.findViewById(R.id.section_text);
            texts.add((text != null ? text : (TextView) row.findViewById(R.id.textView)).getText().toString());
        }
        return texts;
    }


    /** The parent picks Ravi (LKG) and opens the first week of July; returns its content screen. */
    private WeekGridDetailActivity openWeekOne() throws Exception {
        // The kid choice is opened with screen_type 3, as for the curriculum.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ParentChildrenListActivity.class).putExtra("screen_type", 3);
        ParentChildrenListActivity kids = Robolectric.buildActivity(ParentChildrenListActivity.class, pick).setup().get();
        LinearLayout rows = (LinearLayout) kids.findViewById(R.id.container);
        // Two kid rows must appear; the first is the kid in class c1.
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick();
        Intent weeksIntent = next(kids, WeeksListActivity.class);
        assertEquals("c1", weeksIntent.getStringExtra("class_id"));

        WeeksListActivity weeks = Robolectric.buildActivity(WeeksListActivity.class, weeksIntent).setup().get();
        RecyclerView tiles = (RecyclerView) weeks.findViewById(R.id.list);
        // Five tiles in all: the July section, Week 2, Week 1, the June section and June's own
        // tile.
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() == 5);
        // months as sections, latest first; a month without weeks is one tile of its own
        assertEquals(Arrays.asList("July", "Week 2", "Week 1", "June", "June"), texts(tiles));
        // Tile 2 is Week 1, the tile tapped next; its badge is read before the tap because opening
        // the week clears the notifications behind it.
        TextView badge = (TextView) row(tiles, 2).findViewById(R.id.badgeTVID);
        weekOneBadge = badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
        row(tiles, 2).performClick();
        Intent weekIntent = next(weeks, WeekGridDetailActivity.class);
        // The week's intent carries package pk1 as its data.
        assertEquals("pk1", ((PackageCategory) weekIntent.getSerializableExtra("data")).getId());

        WeekGridDetailActivity week = Robolectric.buildActivity(WeekGridDetailActivity.class, weekIntent).setup().get();
        RecyclerView items = (RecyclerView) week.findViewById(R.id.list);
        // Waits only for the adapter to exist; the callers read the rows themselves.
        waitFor(() -> items.getAdapter() != null);
        return week;
    }

    /** Taps the activity at a row of the week, then plays it in the host for a second; returns the host's intent. */
    private static Intent play(WeekGridDetailActivity week, int row, boolean packCompleted) throws Exception {
        // The row tap must start ActivitiesHomeActivity, the activities host that is then built
        // and run.
        row((RecyclerView) week.findViewById(R.id.list), row).performClick();
        final Intent[] host = new Intent[1];
        waitFor(() -> (host[0] = shadowOf(week).getNextStartedActivity()) != null);
        assertEquals(ActivitiesHomeActivity.class.getName(), host[0].getComponent().getClassName());
        ActivityController<ActivitiesHomeActivity> playing = Robolectric.buildActivity(ActivitiesHomeActivity.class, host[0]).setup();
        Thread.sleep(1100); // the host measures real time
        // The completion broadcast is sent synchronously while the host is still alive, before it
        // is finished.
        if (packCompleted) {
            // what a game sends when its last page is done
            LocalBroadcastManager.getInstance(playing.get()).sendBroadcastSync(
                    new Intent("from_pack_completion_class").putExtra("from_completion", "pack_completion"));
        }
        // Finishing the host and running it through destroy lets it record and send the time
        // played.
        playing.get().finish();
        playing.pause().stop().destroy();
        return host[0];
    }

    @Test
    public void aKidsClassOpensItsWeeksAndAWeeksContent() throws Exception {
        // a push told of a new activity in the first week, and of one elsewhere whose id holds activity2
        NotificationOneSignal push = new NotificationOneSignal();
        // A curriculum push for package pk1, still unread, naming two ids separated by a comma.
        push.setAsset_type("curriculum");
        push.setPackage_id("pk1");
        push.setAsset_ids("activity1,activity22");
        push.setRead("no");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).addNotifications(push);

        final WeekGridDetailActivity week = openWeekOne();
        // The comma-separated list "activity1,activity22" holds two ids, hence the badge " 2 ".
        assertEquals(" 2 ", weekOneBadge); // the package's pushed ids
        // Opening the week removes package pk1's curriculum notifications from the database.
        assertTrue(new DatabaseHelper(week).getCurriculumNotifications("pk1").isEmpty());
        RecyclerView items = (RecyclerView) week.findViewById(R.id.list);
        assertEquals(Arrays.asList("Stories", "The Tall Tree", "Rhymes", "Twinkle", "Activities", "Find the Apple",
                "Letter Train", "Videos", "Counting Song"), texts(items));
        // Four label searches, one for each of the four section headers listed above.
        assertEquals(4, Collections.frequency(server.requests(), "POST /api/v1/search/label/asset"));
        // Row 5, Find the Apple, carries the unread marker; row 6, Letter Train, keeps it
        // invisible.
        assertEquals(View.VISIBLE, row(items, 5).findViewById(R.id.unreadBlueViewID).getVisibility());
        assertEquals(View.INVISIBLE, row(items, 6).findViewById(R.id.unreadBlueViewID).getVisibility());

        // a video plays in the player; a book is downloaded and opens in the reader
        row(items, 8).performClick();
        assertEquals("Counting Song", ((Favourite) next(week, PlayerActivity.class).getSerializableExtra("DATA")).getTitle());
        row(items, 1).performClick();
        final Intent[] reader = new Intent[1];
        waitFor(() -> (reader[0] = shadowOf(week).getNextStartedActivity()) != null);
        assertEquals("com.velbevel.bulbultv.VISIT_BOOK", reader[0].getAction());
        assertEquals("The Tall Tree", reader[0].getStringExtra("BookName"));
    }

    @Test
    public void aParentsClassPickerShowsTheClassOfItsPackage() throws Exception {
        LearningTermsActivity classes = Robolectric.buildActivity(LearningTermsActivity.class).setup().get();
        GridView grid = (GridView) classes.findViewById(R.id.gridView);
        // Exactly one class is shown, loaded with school code SUN01 and class LKG in the path.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertTrue(server.requests().contains("GET /api/v1/package/view/SUN01/class/LKG"));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("c1", next(classes, WeeksListActivity.class).getStringExtra("class_id"));
        assertEquals("LKG", prefs.getFromSharedPreference(classes, "pref_learning_class"));
    }

    @Test
    public void aPlayedActivityIsReportedAndShownInTheReports() throws Exception {
        final WeekGridDetailActivity week = openWeekOne();
        // Row 5 is Find the Apple, played without the pack-completed broadcast.
        Intent host = play(week, 5, false);
        assertEquals("Find the Apple", host.getStringExtra("ActivityName"));
        waitFor(() -> !server.table("reports").isEmpty());
        Map<String, Object> sent = server.table("reports").get(0);
        assertEquals("activity1", sent.get("activityId"));
        assertEquals("ACTIVITY", sent.get("activityType"));
        assertEquals("k1", sent.get("studentId"));
        // The time spent is sent as a string of seconds. For example, 1 becomes "00:00:01", which
        // only matches the reports screens' format for runs under a minute.
        long seconds = Long.parseLong((String) sent.get("timeSpent"));
        assertTrue(seconds >= 1);
        String played = String.format("00:00:%02d", seconds);
        // the pages seen grow the activity's read share on the week
        assertEquals("100% Read", ((TextView) row((RecyclerView) week.findViewById(R.id.list), 5)
                .findViewById(R.id.readPercTVID)).getText().toString());

        NewReportsActivity reports = Robolectric.buildActivity(NewReportsActivity.class).setup().get();
        // The reports pager's first page belongs to Ravi and shows the same played time.
        View page = ((ViewPager) reports.findViewById(R.id.viewpager)).getChildAt(0);
        assertEquals("Ravi", ((TextView) page.findViewById(R.id.childTitleTVID)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.activitiesTimeSpentTVID)).getText().toString().startsWith(played));
        page.findViewById(R.id.activitiesFLID).performClick();
        ReportsDetailsListActivity details = Robolectric.buildActivity(ReportsDetailsListActivity.class,
                next(reports, ReportsDetailsListActivity.class)).setup().get();
        RecyclerView rows = (RecyclerView) details.findViewById(R.id.reportsDetailsListID);
        // One detail row, naming the activity and the same played time.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Played Find the Apple Activity for " + played,
                ((TextView) row(rows, 0).findViewById(R.id.reportTV2ID)).getText().toString());
    }

    @Test
    public void aDownloadManagerDownloadUnzipsAndOpensTheHost() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Favourite activity = new Favourite();
        activity.setType("activity");
        activity.setTitle("Find the Apple");
        // The link points at the server's zip, whose bytes are written to the download destination
        // further down.
        activity.setActivity_link(server.baseUrl() + "/content/activity1_v1.zip");
        DownloadUtils.prepareDownload(screen, new Bundle(), activity);

        // the download manager records the request; the test plays its download and completion
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the one prepareDownload enqueued; its URI must be the activity's link.
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(activity.getActivity_link(), shadowOf(request).getUri().toString());
        // The test writes the zip itself, marks the request successful and broadcasts completion
        // for id 0, the id of that first request.
        File zip = new File(shadowOf(request).getDestination().getPath());
        Files.write(zip.toPath(), server.file(activity.getActivity_link()));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Idling runs the completion handling, which unzips the file and starts the host.
        shadowOf(Looper.getMainLooper()).idle();

        Intent host = next(screen, ActivitiesHomeActivity.class);
        assertEquals("activity1", host.getStringExtra("book_id"));
        assertTrue(new File(host.getStringExtra("dest_path"), "activity1.json").isFile());
        // The download's progress dialog must have been dismissed before the host started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCompletedPackOpensTheNextDownloadedActivity() throws Exception {
        final WeekGridDetailActivity week = openWeekOne();
        play(week, 5, true);
        // The count of zip requests taken before the next activity opens must stay the same.
        int downloads = Collections.frequency(server.requests(), "GET /content/activity1_v1.zip");
        // Advancing the clock by 1100 ms lets a delayed start of the next activity fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(week).getNextStartedActivity()) != null);
        assertEquals("Letter Train", next[0].getStringExtra("ActivityName"));
        // Letter Train, the next activity, is opened at activity_position 3.
        assertEquals(3, next[0].getIntExtra("activity_position", 0));
        // its zip is the one already unpacked: opened without a download
        assertEquals(downloads, Collections.frequency(server.requests(), "GET /content/activity1_v1.zip"));
    }

    @Test
    public void downloadAllStartsThePackagesDownloadAndASecondTapCancelsIt() throws Exception {
        WeekGridDetailActivity week = openWeekOne();
        week.findViewById(R.id.downloadAllIVID).performClick();
        // Download all must start DownloadPackageService for package pk1; handleIntent then runs
        // it synchronously.
        Intent service = shadowOf(week).getNextStartedService();
        assertEquals(DownloadPackageService.class.getName(), service.getComponent().getClassName());
        assertEquals("pk1", ((PackageCategory) service.getSerializableExtra("package")).getId());
        Robolectric.buildIntentService(DownloadPackageService.class, service).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CANCEL", ((TextView) week.findViewById(R.id.downloadAllTVID)).getText().toString());
        DownloadManager downloads = (DownloadManager) week.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(3, shadowOf(downloads).getRequestCount()); // the story's zip and the two activities'
        // While the package download runs, tapping an activity only shows a toast.
        row((RecyclerView) week.findViewById(R.id.list), 5).performClick();
        assertEquals("Download is in progress !!", ShadowToast.getTextOfLatestToast());

        // A second tap unselects the button, restores its label, starts no service and removes all
        // three download requests.
        week.findViewById(R.id.downloadAllIVID).performClick();
        assertFalse(week.findViewById(R.id.downloadAllIVID).isSelected());
        assertEquals("DOWNLOAD ALL", ((TextView) week.findViewById(R.id.downloadAllTVID)).getText().toString());
        assertNull(shadowOf(week).getNextStartedService());
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void aPushedWeeksListKeepsItsClassWhenNoneWasPicked() throws Exception {
        // as the push handler opens a package without assets
        Intent pushed = new Intent(RuntimeEnvironment.getApplication(), WeeksListActivity.class)
                .putExtra("class_id", "c1").putExtra("package_id", "pk1").putExtra("title", "");
        WeeksListActivity weeks = Robolectric.buildActivity(WeeksListActivity.class, pushed).setup().get();
        RecyclerView tiles = (RecyclerView) weeks.findViewById(R.id.list);
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() == 5);
        assertEquals(View.VISIBLE, row(tiles, 2).findViewById(R.id.unreadBlueViewID).getVisibility());
        // The period list is fetched exactly once, and Week 1 still shows the unread marker.
        assertEquals(1, Collections.frequency(server.requests(), "POST /api/v1/period/list"));
    }

    @Test
    public void aClassPickedInSettingsReloadsTheWeeks() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // A staff member whose stored class is LKG (c1) opens that class's weeks list.
        prefs.saveToInt(context, "USER_ROLE", 3);
        prefs.saveToSharedPreference(context, "branch_code", "B1");
        prefs.saveObjectToSharedPreference(context, "class_id", "c1");
        prefs.saveObjectToSharedPreference(context, "pref_learning_class", "LKG");
        Intent lkg = new Intent(context, WeeksListActivity.class).putExtra("class_id", "c1").putExtra("title", "LKG");
        WeeksListActivity weeks = Robolectric.buildActivity(WeeksListActivity.class, lkg).setup().get();
        RecyclerView tiles = (RecyclerView) weeks.findViewById(R.id.list);
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() == 5);

        Intent settingsPick = new Intent(context, LearningTermsActivity.class).putExtra("from_settings", true).putExtra("screen_type", 2);
        LearningTermsActivity classes = Robolectric.buildActivity(LearningTermsActivity.class, settingsPick).setup().get();
        GridView grid = (GridView) classes.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // The term tile opens the weeks list for term-1 with the title First Term.
        classes.findViewById(R.id.layout_term1).performClick();
        Intent term = next(classes, WeeksListActivity.class);
        assertEquals("term-1", term.getStringExtra("term"));
        assertEquals("First Term", term.getStringExtra("title"));

        // Grid position 1 is UKG (c2); picking it from settings closes the picker and stores c2 as
        // class_id.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertTrue(classes.isFinishing());
        assertEquals("c2", prefs.getFromSharedPreference(context, "class_id"));
        // the weeks screen behind reloads for UKG: its one month, and nothing left of LKG's
        waitFor(() -> texts(tiles).equals(Arrays.asList("June", "June")));
        assertEquals("UKG", weeks.getHeaderTitle());
    }
}
