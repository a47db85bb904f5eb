/*
 * Exercises the video screens under Robolectric against a per-test BackendServer, building each
 * activity from the Intent the previous one started. The tests cover browsing categories with
 * paging, passing a video or a whole list to the player, the home screen's shortcuts and
 * notification badge, and timed play-through of a list. They also cover the offline path, where
 * explore queues DownloadService, the test itself writes each queued download, and the player then
 * reads the saved file with no active network. Playlist creation and renaming are checked through
 * the server's playlists table rather than the screens.
 */
package in.nortavan.bulbulapplication.activity;

import static in.nortavan.bulbulapplication.activity.PhoneSignInTest.next;
import static in.nortavan.bulbulapplication.activity.BooksJobTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.gson.Gson;
import com.velbevel.smacx.login.LoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.NotificationOneSignal;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.service.DownloadService;
import in.nortavan.playlist.CreateOrEditPlaylistActivity;
import stubs.server.BackendServer;

/**
 * Videos as a child drives them against the backend stand-in: the videos home, explore, a
 * category's videos, the player that sends back the time watched, and the offline videos that
 * explore marks, DownloadService downloads and the player plays with the network off.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosJobTest {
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
     * Shared by several tests: finds the video grid and waits until its adapter holds at least one
     * item, so callers can index it at once.
     */
    static GridView videoGrid(Activity videos) throws Exception {
        final GridView grid = (GridView) videos.findViewById(R.id.favouriteGridView);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return grid;
    }

    @Test
    public void aCategorysVideoPlaysAndTheTimeWatchedGoesBack() throws Exception {
        NewVideosDashboardActivity home = Robolectric.buildActivity(NewVideosDashboardActivity.class).setup().get();
        home.findViewById(R.id.explore_layout).performClick();
        VideosCategoryActivity explore = Robolectric.buildActivity(VideosCategoryActivity.class,
                next(home, VideosCategoryActivity.class)).setup().get();
        final GridView categories = (GridView) explore.findViewById(R.id.gridView);
        waitFor(() -> categories.getAdapter().getCount() > 0);
        // Clicking position 0 of the category grid is expected to open the category named Animals.
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        Intent category = next(explore, VideosByCategoryActivity.class);
        assertEquals("Animals", category.getStringExtra("data"));

        VideosByCategoryActivity videos = Robolectric.buildActivity(VideosByCategoryActivity.class, category).setup().get();
        final GridView grid = videoGrid(videos);
        assertEquals("The Lion", ((Favourite) grid.getAdapter().getItem(0)).getTitle());
        // The first page holds ten videos; paging adds to this count below.
        assertEquals(10, grid.getAdapter().getCount());
        // Scrolling to the end of the first page asks for the next one, which is added below it.
        AbsListView.OnScrollListener list = (AbsListView.OnScrollListener) videos.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // Arguments are first visible 4, visible count 6 and total 10, so 4 + 6 reaches the last
        // item, which is what asks for the next page.
        list.onScroll(grid, 4, 6, 10);
        // The count moves from 10 to 11, so the second page has one video, appended after the
        // first ten.
        waitFor(() -> grid.getAdapter().getCount() == 11);
        assertEquals("Animal Walk 10", ((Favourite) grid.getAdapter().getItem(10)).getTitle());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent play = next(videos, PlayerActivity.class);
        // The single-video Intent carries the clicked Favourite under "DATA", and that Favourite's
        // link must match the first video.
        assertEquals("lion01", ((Favourite) play.getSerializableExtra("DATA")).getVideo_link());

        videos.findViewById(R.id.txt_play_all).performClick();
        Intent playAll = next(videos, PlayerActivity.class);
        assertTrue(playAll.getBooleanExtra("IS_PLAY_ALL", false));
        // Play all passes the whole loaded list: 10 from the first page plus 1 from the second
        // gives 11.
        assertEquals(11, ((List<?>) playAll.getSerializableExtra("FAV_LIST")).size());

        final Bundle[] result = new Bundle[1];
        // The receiver is added to the saved Intent before the player is built, and it keeps only
        // a result with code 200.
        play.putExtra("receiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 200) result[0] = resultData;
            }
        });
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, play).setup();
        // Pausing and stopping the player is what is expected to send the time watched back
        // through the receiver.
        player.pause().stop();
        // The receiver was given a main-looper Handler, so its result is only delivered once the
        // main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("VIDEO", result[0].getString("book_type"));
        assertEquals("v1", result[0].getString("book_id"));
        // TIME comes back as a string; parsing it as a long and requiring zero or more accepts any
        // elapsed time.
        assertTrue(Long.parseLong(result[0].getString("TIME")) >= 0);
    }

    @Test
    public void theVideosHomeOpensPopularNewAndTvModeWithEveryVideo() throws Exception {
        // An unread video notification for Animals is stored before the home screen is built, so
        // the explore badge can count it during setup.
        NotificationOneSignal newVideo = new NotificationOneSignal();
        newVideo.setAsset_type("video");
        newVideo.setRead("no");
        newVideo.setCategory("Animals");
        newVideo.setAsset_ids("v11");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).addNotifications(newVideo);
        NewVideosDashboardActivity home = Robolectric.buildActivity(NewVideosDashboardActivity.class).setup().get();
        TextView badge = (TextView) home.findViewById(R.id.explore_layout).findViewById(R.id.badgeTVID);
        // The badge text includes a space on each side of the count.
        assertEquals(" 1 ", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        home.findViewById(R.id.popular_layout).performClick();
        assertEquals("Popular", next(home, VideosByCategoryActivity.class).getStringExtra("data"));
        home.findViewById(R.id.new_layout).performClick();
        VideosByCategoryActivity newest = Robolectric.buildActivity(VideosByCategoryActivity.class,
                next(home, VideosByCategoryActivity.class)).setup().get();
        // The New list is expected to start with the last video of the category, the one the
        // second page of the first test added.
        assertEquals("Animal Walk 10", ((Favourite) videoGrid(newest).getAdapter().getItem(0)).getTitle());

        home.findViewById(R.id.bulbul_tv_mode_layout).performClick();
        final Intent[] tv = new Intent[1];
        // Starting TV mode is awaited rather than read straight away, since the check repeats
        // until an activity has been started.
        waitFor(() -> (tv[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals("Bulbul TV Mode", tv[0].getStringExtra("data"));
        VideosByCategoryActivity tvMode = Robolectric.buildActivity(VideosByCategoryActivity.class, tv[0]).setup().get();
        GridView grid = videoGrid(tvMode);
        assertEquals("The Lion", ((Favourite) grid.getAdapter().getItem(0)).getTitle());
        assertEquals(10, grid.getAdapter().getCount());
    }

    @Test
    public void youTubeActivityPlaysItsListThenCloses() {
        ArrayList<Favourite> list = new ArrayList<>();
        for (String link : new String[] {"lion01", "count01"}) {
            Favourite video = new Favourite();
            video.setTitle(link);
            video.setVideo_link(link);
            list.add(video);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeActivity.class)
                .putExtra("FAV_LIST", list).putExtra("IS_PLAY_ALL", true);
        YouTubeActivity player = Robolectric.buildActivity(YouTubeActivity.class, intent).setup().get();
        // Each wait covers one clip's length plus one second. After one wait the two-item list is
        // still playing; after the second it is expected to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(YouTubePlayer.CLIP_MILLIS + 1000));
        assertFalse(player.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(YouTubePlayer.CLIP_MILLIS + 1000));
        assertTrue(player.isFinishing());
    }

    @Test
    public void exploreMarksTheOfflineVideosWhichDownloadAndPlayWithTheNetworkOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NewVideosDashboardActivity home = Robolectric.buildActivity(NewVideosDashboardActivity.class).setup().get();
        home.findViewById(R.id.explore_layout).performClick();
        VideosCategoryActivity explore = Robolectric.buildActivity(VideosCategoryActivity.class,
                next(home, VideosCategoryActivity.class)).setup().get();
        final Intent[] service = new Intent[1];
        // Opening explore is expected to start a service, whose Intent is captured here.
        waitFor(() -> (service[0] = shadowOf(explore).getNextStartedService()) != null);
        // The captured Intent is run through DownloadService synchronously with handleIntent,
        // which queues the downloads checked below.
        Robolectric.buildIntentService(DownloadService.class, service[0]).handleIntent();

        // Robolectric's download manager fetches nothing: the test saves each queued clip from the stand-in.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // Two clips are expected in the download manager's queue.
        assertEquals(2, downloads.getRequestCount());
        // Request ids are probed upward from 0, skipping ids with no request, until both queued
        // requests have been handled.
        for (long id = 0, found = 0; found < 2; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request == null) continue;
            found++;
            // Each download must be limited to Wi-Fi.
            assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
            // The clip bytes are fetched from the server by the request's URI and written to the
            // request's destination, then marked successful.
            byte[] clip = server.file(shadowOf(request).getUri().toString());
            Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), clip);
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }

        // Clearing the active network info makes the screens below see no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.explore_layout).performClick();
        VideosCategoryActivity offline = Robolectric.buildActivity(VideosCategoryActivity.class,
                next(home, VideosCategoryActivity.class)).setup().get();
        GridView categories = (GridView) offline.findViewById(R.id.gridView);
        // Offline, explore is expected to show two categories, and position 1 is the one named
        // Songs.
        assertEquals(2, categories.getAdapter().getCount());
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        Intent songs = next(offline, VideosByCategoryActivity.class);
        assertEquals("Songs", songs.getStringExtra("data"));
        VideosByCategoryActivity videos = Robolectric.buildActivity(VideosByCategoryActivity.class, songs).setup().get();
        // The category screen starts DownloadService as well, and that service is run before the
        // grid is read.
        Robolectric.buildIntentService(DownloadService.class, shadowOf(videos).getNextStartedService()).handleIntent();
        GridView grid = videoGrid(videos);
        assertEquals(2, grid.getAdapter().getCount());
        TextView title = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.textView);
        assertEquals("Clap Along", title.getText().toString());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next(videos, PlayerActivity.class)).setup().get();
        String played = shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString();
        // The path the VideoView was given must hold the same bytes the server serves for the
        // first offline clip.
        assertArrayEquals(server.file(server.baseUrl() + "/content/offline1.mp4"), Files.readAllBytes(new File(played).toPath()));
    }

    @Test
    public void aPlaylistIsCreatedFilledRenamedAndPlayed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A stored user id is saved before the home screen is built.
        new LoginHelper(context).saveString("user_id", "u1");
        NewVideosDashboardActivity home = Robolectric.buildActivity(NewVideosDashboardActivity.class).setup().get();
        home.findViewById(R.id.myplaylist_layout).performClick();
        // Idling lets the playlist dialog be shown and attached, so it can be found by its
        // "dialog" tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        final ListView playlists = (ListView) dialog.getView().findViewById(R.id.listView);
        // Two rows are awaited; the first row is expected to open the playlist editor.
        waitFor(() -> playlists.getAdapter().getCount() == 2);
        playlists.performItemClick(playlists.getAdapter().getView(0, null, playlists), 0, 0);

        CreateOrEditPlaylistActivity create = Robolectric.buildActivity(CreateOrEditPlaylistActivity.class,
                next(home, CreateOrEditPlaylistActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.etPlayList)).setText("Bedtime");
        // The image area opens the add-videos dialog. Idling below attaches it, so it can be found
        // by its tag.
        create.findViewById(R.id.rl_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment add = (DialogFragment) create.getSupportFragmentManager().findFragmentByTag("add_videos_dialog");
        final GridView videos = (GridView) add.getView().findViewById(R.id.gridView);
        waitFor(() -> videos.getAdapter().getCount() > 0);
        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        add.getView().findViewById(R.id.btn_add_to_playlist).performClick();
        create.findViewById(R.id.btndone).performClick();
        // Saving is checked on the server, by waiting for a playlists row named Bedtime that holds
        // one video link.
        waitFor(() -> playlist("Bedtime") != null);
        List<?> links = (List<?>) playlist("Bedtime").get("video_links");
        assertEquals(1, links.size());

        // The editor is opened for editing with the server's row passed as Gson JSON under "data",
        // with new_playlist false.
        Intent edit = new Intent(context, CreateOrEditPlaylistActivity.class).putExtra("new_playlist", false)
                .putExtra("playlist_name", "Bedtime").putExtra("data", new Gson().toJson(playlist("Bedtime")));
        CreateOrEditPlaylistActivity editor = Robolectric.buildActivity(CreateOrEditPlaylistActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.etPlayList)).setText("Night songs");
        editor.findViewById(R.id.btndone).performClick();
        // Renaming is confirmed when a row named Night songs appears.
        waitFor(() -> playlist("Night songs") != null);

        Intent play = new Intent(context, PlaylistVideosActivity.class).putExtra("playlist_name", "Night songs")
                .putExtra("data", new Gson().toJson(playlist("Night songs")));
        PlaylistVideosActivity playing = Robolectric.buildActivity(PlaylistVideosActivity.class, play).setup().get();
        playing.findViewById(R.id.playlist_play_all).performClick();
        // Play all on the renamed playlist must pass its single video, the first video of the
        // grid, to the player.
        List<?> list = (List<?>) next(playing, PlayerActivity.class).getSerializableExtra("FAV_LIST");
        assertEquals(1, list.size());
        assertEquals("lion01", ((Favourite) list.get(0)).getVideo_link());
    }

    /**
     * Scans the server's playlists table and returns the first row whose name equals the given
     * one, or null when there is none. Calling equals on the argument means a row without a name
     * never matches.
     */
    private Map<String, Object> playlist(String name) {
        for (Map<String, Object> row : server.table("playlists")) {
            if (name.equals(row.get("name"))) return row;
        }
        return null;
    }
}
