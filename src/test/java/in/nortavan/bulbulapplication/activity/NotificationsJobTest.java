/*
 * Robolectric tests that follow notifications through the app. Pushes go in through
 * OneSignal.deliverNotification, stored notifications and the server feed fill the notifications
 * screen, NotificationService sets the bell count, GetNewContentService writes into the content
 * provider, and connectivity broadcasts start DownloadService. A BackendServer is started before
 * each test and stopped after it, and tests check its recorded requests and tables. The helpers
 * build push payloads and read back started intents and view text. waitFor, shared from
 * BooksJobTest, polls until asynchronous work has landed.
 */
package in.nortavan.bulbulapplication.activity;

import static in.nortavan.bulbulapplication.activity.BooksJobTest.waitFor;
import static in.nortavan.bulbulapplication.activity.CommunicationJobTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.velbevel.smacx.login.LoginHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.Notifications;
import in.nortavan.bulbulapplication.bean.PackageCategory;
import in.nortavan.bulbulapplication.db.DefaultContract;
import in.nortavan.bulbulapplication.download.SMACxApplication;
import in.nortavan.bulbulapplication.manager.DbManager;
import in.nortavan.bulbulapplication.service.DownloadService;
import in.nortavan.bulbulapplication.service.GetNewContentService;
import in.nortavan.bulbulapplication.service.NotificationService;
import in.nortavan.bulbulapplication.utils.CategoryIconResult;
import in.nortavan.utils.NortavanUtils;
import stubs.server.BackendServer;

/**
 * Notifications as they reach a user against the backend stand-in: pushes from the OneSignal
 * stand-in counted on the badges and opened on their screens, the notifications screen, the
 * dashboard bell's unread count, new content kept in the provider, and connectivity changes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {
    /**
     * shadowOf(app) reads the activities and services this application starts, so tests see what
     * each push or tap launched.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server for every test, so requests() and table() reflect what that test
        // triggered.
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A push as the push service sends it: asset_info is escaped JSON of the given pairs. */
    private static void push(String id, boolean tapped, String... info) throws Exception {
        JSONObject assetInfo = new JSONObject();
        // Takes the arguments two at a time as key and value, so an odd count throws on info[i +
        // 1]; ("asset_type", "video", "category", "Animals") gives
        // {"asset_type":"video","category":"Animals"}.
        for (int i = 0; i < info.length; i += 2) assetInfo.put(info[i], info[i + 1]);
        OSNotification.Payload payload = new OSNotification.Payload();
        payload.notificationID = id;
        payload.title = "New for you";
        // The body is info[1], the first value (the asset type, e.g. "curriculum"), so every call
        // needs at least one pair.
        payload.body = info[1];
        // Each double quote becomes backslash-quote, so {"a":"b"} is sent as the string
        // {\"a\":\"b\"}.
        payload.additionalData = new JSONObject().put("asset_info", assetInfo.toString().replace("\"", "\\\""));
        // tapped true acts as the user opening the push; false only receives it, which the badge
        // test relies on.
        OneSignal.deliverNotification(new OSNotification(payload), tapped);
    }

    private Intent started(Class<?> expected) throws Exception {
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // launch in order.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static Intent service(Activity from, Class<?> expected) {
        // Drains started services in order, discarding any of another class, until one matches;
        // throws AssertionError when the queue runs out first.
        for (Intent next; (next = shadowOf(from).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(expected.getName())) return next;
        }
        throw new AssertionError(expected.getSimpleName() + " not started");
    }

    private static String text(Activity screen, int id) {
        TextView view = (TextView) screen.findViewById(id);
        // A hidden view reads as "", so an unshown badge compares as empty whatever text it still
        // holds.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** The row of a notification on the notifications screen (stored ones stay between tests). */
    private static int row(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Returns the adapter position, or -1 when the id is absent; callers wait for >= 0.
            if (id.equals(((Notifications) list.getAdapter().getItem(i)).get_id())) return i;
        }
        return -1;
    }

    private void signIn() {
        // A saved user_id is what makes the notifications screen and NotificationService act for
        // user u1.
        new LoginHelper(app).saveString("user_id", "u1");
    }

    @Test
    public void aPushReceivedShowsOnTheBadges() throws Exception {
        // The saved class c1 matches the class_id of pushes p1 and p4.
        NortavanUtils.getInstance().saveToSharedPreference(app, "class_id", "c1");
        push("p1", false, "asset_type", "curriculum", "class_id", "c1", "package_id", "pk1", "asset_ids", "v1");
        push("p2", false, "asset_type", "story", "category", "Fairy Tales", "asset_ids", "story1");
        push("p3", false, "asset_type", "video", "category", "Animals", "asset_ids", "v1,v11");
        push("p4", false, "asset_type", "post", "class_id", "c1", "asset_ids", "post1");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Each section received one push, shown padded with spaces; the videos badge is 1 for p3
        // even though p3 lists two ids.
        assertEquals(" 1 ", text(dashboard, R.id.learningBadgeTVID));
        assertEquals(" 1 ", text(dashboard, R.id.booksBadgeTVID));
        assertEquals(" 1 ", text(dashboard, R.id.videosBadgeTVID));
        assertEquals(" 1 ", text(dashboard, R.id.badgeTVID));

        // The videos section counts the pushed videos on their category's tile.
        VideosCategoryActivity explore = Robolectric.buildActivity(VideosCategoryActivity.class).setup().get();
        final GridView categories = (GridView) explore.findViewById(R.id.gridView);
        waitFor(() -> categories.getAdapter().getCount() > 0);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            String name = ((List<CategoryIconResult>) categories.getAdapter().getItem(i)).get(0).getName();
            // A null convertView makes the adapter inflate a fresh tile whose badge can be read.
            View tile = categories.getAdapter().getView(i, null, categories);
            TextView badge = (TextView) tile.findViewById(R.id.badgeTVID);
            // The category name is the failure message; only Animals shows " 2 ", from the two ids
            // v1 and v11 in p3.
            assertEquals(name, "Animals".equals(name) ? " 2 " : "",
                    badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "");
        }
    }

    @Test
    public void aPushOpenedIsReadAndOpensItsScreen() throws Exception {
        push("p1", true, "asset_type", "curriculum", "class_id", "c1", "package_id", "pk1", "asset_ids", "v1");
        // A curriculum push with asset ids opens the week grid with the package as the
        // serializable "data" extra.
        Intent week = started(WeekGridDetailActivity.class);
        assertEquals("pk1", ((PackageCategory) week.getSerializableExtra("data")).getId());
        assertEquals("v1", week.getStringExtra("asset_ids"));
        // Opening the pushed screen marks it read, so the learning badge is empty afterwards.
        Robolectric.buildActivity(WeekGridDetailActivity.class, week).setup();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("", text(dashboard, R.id.learningBadgeTVID));

        // The package is kept from the first push; one without assets opens its weeks list.
        push("p5", true, "asset_type", "curriculum", "class_id", "c1", "package_id", "pk1", "asset_ids", "");
        Intent weeks = started(WeeksListActivity.class);
        assertEquals("pk1", weeks.getStringExtra("package_id"));
        // One details request in all: p5 reuses the package fetched for p1 instead of fetching it
        // again.
        assertEquals(1, server.requests().stream().filter(r -> r.endsWith("package/details/pk1")).count());
        Robolectric.buildActivity(WeeksListActivity.class, weeks).setup();

        // Only the pushed video is new, not v1, whose id is part of v11.
        push("p3", true, "asset_type", "video", "category", "Animals", "asset_ids", "v11");
        Intent videos = started(VideosByCategoryActivity.class);
        assertEquals("v11", videos.getStringExtra("asset_ids"));
        GridView grid = VideosJobTest.videoGrid(Robolectric.buildActivity(VideosByCategoryActivity.class, videos).setup().get());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Favourite video = (Favourite) grid.getAdapter().getItem(i);
            // Exact id matching: v11 is new, while v1, a prefix of v11, must not be.
            assertEquals(video.getId(), "v11".equals(video.getId()), video.isNewItem());
        }
        // A book not on the shelf is pushed: story1, whose id is part of story12, stays unmarked.
        push("p2", true, "asset_type", "story", "category", "Fairy Tales", "asset_ids", "story12");
        Intent books = started(ReadingBooksByCategoryActivity.class);
        assertEquals("Fairy Tales", books.getStringExtra("category_name"));
        GridView shelf = (GridView) Robolectric.buildActivity(ReadingBooksByCategoryActivity.class, books).setup().get()
                .findViewById(R.id.gridView);
        // The category shelf holds one book, story1.
        waitFor(() -> shelf.getAdapter().getCount() == 1);
        assertFalse(((Favourite) shelf.getAdapter().getItem(0)).isNewItem());
        push("p4", true, "asset_type", "post", "class_id", "c1", "asset_ids", "post1");
        Intent posts = started(NewCommunicationActivity.class);
        assertEquals("c1", posts.getStringExtra("SELECTED_CLASS_ID"));
        RecyclerView feed = (RecyclerView) Robolectric.buildActivity(NewCommunicationActivity.class, posts).setup().get()
                .findViewById(R.id.postsRecyclerViewID);
        // count comes from CommunicationJobTest and counts the feed's rows.
        waitFor(() -> count(feed) == 2);
        // Newest first: the pushed post1, then post2; only the pushed one has the new dot.
        assertEquals(View.VISIBLE, CommunicationJobTest.row(feed, 0).findViewById(R.id.unreadBlueViewID).getVisibility());
        assertEquals(View.GONE, CommunicationJobTest.row(feed, 1).findViewById(R.id.unreadBlueViewID).getVisibility());
    }

    @Test
    public void theNotificationsScreenListsTheFeedAndATapMarksItReadAndOpensIt() throws Exception {
        signIn();
        String zip = server.baseUrl() + "/content/story1_v1.zip";
        // Gson builds the stored notification; "read" is the string "true" and url points at a zip
        // on the server.
        DbManager.getInstance(app).addNotifications(new Gson().fromJson("{\"_id\":\"n0\",\"read\":\"true\",\"type\":\"BOOK\","
                + "\"url\":\"" + zip + "\",\"message\":\"New book:Fairy Tales\"}", Notifications.class));
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        // The stored notification, then the user's feed (n1, n2) from the server.
        waitFor(() -> row(list, "n0") >= 0 && row(list, "n1") >= 0 && row(list, "n2") >= 0);
        int n0 = row(list, "n0"), n1 = row(list, "n1");
        // Opening the screen resets the unread count on the server for user u1.
        assertTrue(server.requests().contains("GET /api/v1/notification/reset/user/u1"));
        View row = list.getAdapter().getView(n1, null, list);
        // The title "June" comes from the server's feed entry n1.
        assertEquals("June", ((TextView) row.findViewById(R.id.titleView)).getText().toString());

        // Position n1 is passed as both position and id.
        list.performItemClick(row, n1, n1);
        // The tap marks the server's first notifications row read before the package screen opens.
        waitFor(() -> "true".equals(server.table("notifications").get(0).get("read")));
        Intent week = started(WeekGridDetailActivity.class);
        assertEquals("pk1", ((PackageCategory) week.getSerializableExtra("data")).getId());
        // peek waits without removing, so service() can then take the intent and check it is
        // NotificationService.
        waitFor(() -> shadowOf(screen).peekNextStartedService() != null);
        service(screen, NotificationService.class);

        // A notification of a file downloads it, named after the file.
        list.performItemClick(list.getAdapter().getView(n0, null, list), n0, n0);
        // The download is registered under the file name without its extension: story1_v1.zip
        // gives story1_v1.
        assertTrue(((SMACxApplication) app).getDownloadZipManagerInstance().isBookIdExists("story1_v1"));
    }

    @Test
    public void aTapOnAPackageNoLongerOnTheServerOpensNothing() throws Exception {
        DbManager.getInstance(app).addNotifications(new Gson().fromJson("{\"_id\":\"n9\",\"read\":\"true\","
                + "\"type\":\"SCHOOL_PACKAGE\",\"packageId\":\"gone\",\"message\":\"New content:May\"}", Notifications.class));
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor(() -> row(list, "n9") >= 0);
        list.performItemClick(list.getAdapter().getView(row(list, "n9"), null, list), row(list, "n9"), 0);
        // Waits until the dialog shown during the details request has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.requests().contains("GET /api/v1/package/details/gone"));
        // The server has no package "gone", so the tap starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theUnreadCountReachesTheDashboardBell() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Starting the dashboard queues NotificationService; its intent is reused for both runs
        // below.
        Intent count = service(dashboard, NotificationService.class);
        // Signed out there is no count to fetch.
        Robolectric.buildIntentService(NotificationService.class, count).handleIntent();
        assertEquals("", text(dashboard, R.id.notifications_count));

        signIn();
        Robolectric.buildIntentService(NotificationService.class, count).handleIntent();
        // The count update is posted to the main looper, so it is idled before the badge is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(dashboard, R.id.notifications_count));
        // The badge sits on the bell, inside the screen.
        int[] at = new int[2];
        View badge = dashboard.findViewById(R.id.notifications_count);
        badge.getLocationInWindow(at);
        // The badge's right edge must not pass the decor view's width.
        assertTrue(at[0] + badge.getWidth() <= dashboard.getWindow().getDecorView().getWidth());
    }

    @Test
    public void newContentIsKeptUnseenAndServedByTheProvider() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Runs synchronously the GetNewContentService that the dashboard started.
        Robolectric.buildIntentService(GetNewContentService.class, service(dashboard, GetNewContentService.class)).handleIntent();
        // Appending story1 to the URI selects that content's row; try-with-resources closes the
        // cursor.
        try (Cursor row = app.getContentResolver().query(DefaultContract.NewContent.NEW_CONTENT_URI.buildUpon()
                .appendPath("story1").build(), null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("IMAGE", row.getString(row.getColumnIndex("type")));
            // status "false" marks the content as not yet seen.
            assertEquals("false", row.getString(row.getColumnIndex("status")));
        }
    }

    @Test
    public void backOnlineTheOfflineDownloadsStartAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sent with the shadow's default active network in place, the broadcast restarts
        // downloads.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), sync.getComponent().getClassName());
        // ACTION_SYNC is the action that distinguishes this restart from other DownloadService
        // starts.
        assertEquals(Intent.ACTION_SYNC, sync.getAction());

        // A null active network reads as offline, so the same broadcast must start no service.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
