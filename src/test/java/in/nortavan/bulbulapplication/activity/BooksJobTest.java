/*
 * Tests for the interactive-books screens, driven against a BackendServer that is started before
 * each test and stopped after it. Before each test, signInAParent stores a parent's role, school
 * code and user id and grants storage permissions. openBook walks from the categories grid to the
 * books grid and returns the books controller, which the first test later restarts, and it hands
 * the book-page intent back through an array. The first test downloads a book, opens the reader
 * and checks the report and read percentage, then checks that a second tap makes no new download.
 * The second test holds file responses, cancels mid-download and checks that no zip or folder is
 * left. waitFor is static and CurriculumJobTest uses it as well.
 */
package in.nortavan.bulbulapplication.activity;

import static in.nortavan.bulbulapplication.activity.PhoneSignInTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.velbevel.activities.util.UnzipManager;
import com.velbevel.bulbul.activity.PageActivity;
import com.velbevel.smacx.login.LoginHelper;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.utils.NortavanUtils;
import stubs.server.BackendServer;

/**
 * Interactive books from the dashboard's books tile, as a parent drives them against the backend
 * stand-in: the categories, each with its own books, a book page that downloads, unzips and opens
 * the reader, and the read percentage shown on return.
 */
@RunWith(RobolectricTestRunner.class)
public class BooksJobTest {
    private BackendServer server;

    @Before
    public void signInAParent() throws Exception {
        server = BackendServer.start();
        // A bare Activity, never set up, serves only as a Context for writing preferences before
        // any screen under test exists.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // Role 2 is the value these tests use for a parent.
        NortavanUtils.getInstance().saveToInt(context, "USER_ROLE", 2);
        NortavanUtils.getInstance().saveToSharedPreference(context, "SCHOOL_CODE", "SUN01");
        new LoginHelper(context).saveString("user_id", "u1");
        // Granted before any screen runs, so storage permission checks on the download path pass
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done (checked once a round) holds, for up to 30 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // 1500 rounds with a 20 ms sleep each give about 30 s, plus the time spent idling. Idling
        // runs work posted to the main thread, and the sleep gives background threads time to post
        // their results.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle, so results that background threads posted
            // are applied before it is read.
            if (done.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }


    private static void tap(GridView grid, int position) {
        // The adapter builds a fresh row because the grid is never laid out; the position doubles
        // as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Opens a category's tile and its only book; returns the books screen and the book page. */
    private ActivityController<ReadingBooksByCategoryActivity> openBook(int tile, String category, Intent[] bookPage)
            throws Exception {
        ReadingCategoryActivity categories = Robolectric.buildActivity(ReadingCategoryActivity.class).setup().get();
        final GridView categoryGrid = (GridView) categories.findViewById(R.id.gridView);
        // Both categories must have loaded before a tile is tapped; tile 0 and tile 1 pick them by
        // position.
        waitFor(() -> categoryGrid.getAdapter().getCount() == 2);
        tap(categoryGrid, tile);
        // The tap must start the books screen, carrying the chosen category's name as an extra.
        Intent booksIntent = next(categories, ReadingBooksByCategoryActivity.class);
        assertEquals(category, booksIntent.getStringExtra("category_name"));

        ActivityController<ReadingBooksByCategoryActivity> books =
                Robolectric.buildActivity(ReadingBooksByCategoryActivity.class, booksIntent).setup();
        final GridView bookGrid = (GridView) books.get().findViewById(R.id.gridView);
        // The test waits for the first books and then requires exactly one, because the tap below
        // always takes position 0.
        waitFor(() -> bookGrid.getAdapter().getCount() > 0);
        assertEquals(1, bookGrid.getAdapter().getCount());
        tap(bookGrid, 0);
        // The book page's intent goes back through the array argument, since the return value is
        // the books controller.
        bookPage[0] = next(books.get(), BookDescriptionActivity.class);
        return books;
    }

    @Test
    public void aDownloadedBookOpensInTheReaderAndShowsItsReadPercentage() throws Exception {
        Intent[] bookPage = new Intent[1];
        // Opening Folk Tales only checks its book; Fairy Tales is then opened again, and its
        // controller and book page are the ones kept.
        openBook(1, "Folk Tales", bookPage);
        assertEquals("The Little Boat", ((Favourite) bookPage[0].getSerializableExtra("data")).getTitle());
        ActivityController<ReadingBooksByCategoryActivity> books = openBook(0, "Fairy Tales", bookPage);
        // The books screen is paused and stopped so it can be restarted later and show the updated
        // read percentage.
        books.pause().stop();

        final BookDescriptionActivity page = Robolectric.buildActivity(BookDescriptionActivity.class, bookPage[0]).setup().get();
        assertEquals("The Tall Tree", ((TextView) page.findViewById(R.id.book_title)).getText().toString());
        page.findViewById(R.id.download).performClick();
        final Intent[] reader = new Intent[1];
        // The assignment inside the lambda keeps the first started intent once one appears; an
        // array is used because the lambda needs an effectively final variable.
        waitFor(() -> (reader[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals("com.velbevel.bulbultv.VISIT_BOOK", reader[0].getAction());
        // The book_json file existing shows that the download and unzip finished before the reader
        // was started.
        assertTrue(new File(reader[0].getStringExtra("book_json")).isFile());

        // The reader shows the book's only page and is closed: its result comes back to the book page.
        addMediaInfo(new File(reader[0].getStringExtra("dest_path")));
        ActivityController<PageActivity> reading = Robolectric.buildActivity(PageActivity.class, reader[0]).setup();
        // Finishing the reader and running it through destroy triggers the report, which the next
        // step waits for in the server's reports table.
        reading.get().finish();
        reading.pause().stop().destroy();
        waitFor(() -> !server.table("reports").isEmpty());
        Map<String, Object> report = server.table("reports").get(0);
        assertEquals("story1", report.get("activityId"));
        assertEquals("u1", report.get("userId"));

        // Restart and resume bring the books screen back into the foreground so that its rows show
        // the current read share.
        books.restart().resume();
        GridView bookGrid = (GridView) books.get().findViewById(R.id.gridView);
        TextView read = (TextView) bookGrid.getAdapter().getView(0, null, bookGrid).findViewById(R.id.readPercTVID);
        assertEquals("100% Read", read.getText().toString());

        // A book already on disk opens at once, without a second download.
        int downloads = count(server.requests(), "/content/story1_v1.zip");
        page.findViewById(R.id.download).performClick();
        waitFor(() -> (reader[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(downloads, count(server.requests(), "/content/story1_v1.zip"));
    }

    @Test
    public void aCancelledDownloadLeavesNothingBehind() throws Exception {
        Intent[] bookPage = new Intent[1];
        openBook(0, "Fairy Tales", bookPage);
        final BookDescriptionActivity page = Robolectric.buildActivity(BookDescriptionActivity.class, bookPage[0]).setup().get();
        // File responses are held so the download is still in flight when the dialog is cancelled.
        server.holdFiles();
        page.findViewById(R.id.download).performClick();
        waitFor(() -> count(server.requests(), "/content/story1_v1.zip") > 0);
        // Cancels the latest dialog, which is the one the download tap raised.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        server.releaseFiles();
        // After the files are released, 300 ms lets the background download observe the cancel;
        // the idle that follows runs any cleanup it posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // A cancelled download starts no reader and leaves neither the zip nor the unpacked folder
        // in BASE_FOLDER.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(new File(UnzipManager.BASE_FOLDER, "story1_v1.zip").exists());
        assertFalse(new File(UnzipManager.BASE_FOLDER, "story1_v1").exists());
    }

    /**
     * Recurses into subfolders so nested media files are registered as well.
     */
    private static void addMediaInfo(File folder) {
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) addMediaInfo(file);
            else ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    private static int count(List<String> requests, String path) {
        int n = 0;
        for (String request : requests) {
            // Recorded requests look like "GET /content/story1_v1.zip"; matching on a space plus
            // the path counts only requests whose path ends the entry.
            if (request.endsWith(" " + path)) n++;
        }
        return n;
    }
}
