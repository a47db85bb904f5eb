/*
 * Checks DbManager's storage round trips on a database rebuilt for each test. Favourites,
 * notifications and learning categories are parsed from JSON with Gson, stored, and read back
 * through the manager's queries. Setup clears the static instances of DBHelper and DbManager
 * through reflection and builds DBHelper before DbManager, so the manager is created over the new
 * database. One test also runs GetFavouriteAsyncTask against a BackendServer and checks both its
 * callback and what it stored.
 */
package in.nortavan.bulbulapplication.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import in.nortavan.bulbulapplication.bean.Categories;
import in.nortavan.bulbulapplication.bean.Category;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.FileMeta;
import in.nortavan.bulbulapplication.bean.Notifications;
import in.nortavan.bulbulapplication.bean.PackageCategory;
import in.nortavan.bulbulapplication.bean.PushNotificationResponse;
import in.nortavan.bulbulapplication.bean.Request;
import in.nortavan.bulbulapplication.bean.ResultObject;
import in.nortavan.bulbulapplication.asynctask.GetFavouriteAsyncTask;
import in.nortavan.bulbulapplication.interfaces.ResultCallBack;
import in.nortavan.commons.db.DBHelper;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's ORM storage as the screens and tasks use it: JSON answers parsed with Gson, stored
 * through DbManager and read back, by criteria and by raw SQL.
 */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    private DbManager dbManager;

    @Before
    public void setUp() throws Exception {
        // The singletons keep the first test's context; each test starts from a new database.
        reset(DBHelper.class, "instance");
        reset(DbManager.class, "dbManager");
        Context context = RuntimeEnvironment.getApplication();
        // DBHelper is built with the six entity classes it must hold tables for, and asking for a
        // writable database makes it create them.
        DBHelper.getInstance(context, Arrays.<Class<?>>asList(Category.class, Favourite.class, FileMeta.class,
                Notifications.class, Categories.class, PackageCategory.class), "BulBul", "orm_test.db", "1", false)
                .getWritableDatabase();
        // DbManager is fetched only after DBHelper exists, since its static instance was cleared
        // above.
        dbManager = DbManager.getInstance(context);
    }

    /**
     * Sets the named static field to null by reflection; passing null to set means the field must
     * be static.
     */
    private static void reset(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void favouritesAreStoredByIdAndReadBackByCategory() {
        ResultObject result = new Gson().fromJson("{\"statusCode\":200,\"result\":["
                + "{\"id\":\"v1\",\"title\":\"Counting\",\"type\":\"VIDEO\",\"video_link\":\"abc\",\"duration\":\"02:10\","
                + "\"categories\":[{\"name\":\"Maths\"}]},"
                + "{\"id\":\"v2\",\"title\":\"Colours\",\"type\":\"VIDEO\",\"video_link\":\"def\"}]}", ResultObject.class);
        for (Favourite favourite : result.getResult()) {
            // Both parsed videos are filed under Rhymes before they are stored.
            favourite.setCategory_name("Rhymes");
        }
        dbManager.addFavourites(result.getResult());
        Favourite renamed = new Favourite();
        renamed.setId("v2");
        renamed.setTitle("Colours again");
        renamed.setType("VIDEO");
        renamed.setCategory_name("Stories");
        renamed.setOffline(true);
        // v2 is stored again with the same id, so it replaces the earlier row: Rhymes then holds
        // only v1, and the total stays 2 rather than 3.
        dbManager.addFavourite(renamed);

        List<Favourite> rhymes = dbManager.getFavouritesByCategory("Rhymes");
        assertEquals(1, rhymes.size());
        assertEquals("v1", rhymes.get(0).getId());
        assertEquals("abc", rhymes.get(0).getVideo_link());
        assertEquals("02:10", rhymes.get(0).getDuration());
        assertEquals(2, dbManager.getAllFavouriteVideos().size());

        // The offline video without a downloaded file is the one still to download.
        List<Favourite> toDownload = dbManager.getFavouritesToDownload();
        assertEquals(1, toDownload.size());
        assertEquals("Colours again", toDownload.get(0).getTitle());
        assertTrue(toDownload.get(0).isOffline());
        FileMeta file = new FileMeta();
        file.setFileId("v2");
        file.setFilePath("/files/v2.mp4");
        dbManager.addFileMeta(file);
        // Once a FileMeta with v2's id exists, v2 no longer counts as still to download, so the
        // list is empty.
        assertEquals(0, dbManager.getFavouritesToDownload().size());
        assertEquals("/files/v2.mp4", dbManager.getFileMetaById("v2").getFilePath());
    }

    @Test
    public void notificationsAreUpdatedInPlaceByTheirId() {
        PushNotificationResponse feed = new Gson().fromJson("{\"result\":["
                + "{\"_id\":\"n1\",\"read\":\"false\",\"type\":\"SCHOOL_PACKAGE\",\"packageId\":\"p7\",\"message\":\"New week:Week 3\"}]}",
                PushNotificationResponse.class);
        for (Notifications notification : feed.getResult()) {
            dbManager.addNotifications(notification);
        }
        Notifications read = dbManager.getFbNotifications().get(0);
        read.setRead("true");
        // Storing the read notification again with the same _id updates the row, so the count
        // stays at 1.
        dbManager.addNotifications(read);

        List<Notifications> stored = dbManager.getFbNotifications();
        assertEquals(1, stored.size());
        assertEquals("n1", stored.get(0).get_id());
        assertEquals("true", stored.get(0).getRead());
        assertEquals("p7", stored.get(0).getPackageId());
        assertEquals("New week:Week 3", stored.get(0).getMessage());

        // deleteNotifications returns the number of rows removed, here the single notification.
        assertEquals(1, dbManager.deleteNotifications());
        assertTrue(dbManager.getFbNotifications().isEmpty());
    }

    @Test
    public void learningCategoriesKeepTheirFieldsAndAreReplacedAfterDelete() {
        // sortingType is parsed as a number, and the assertions below check that it and the logo
        // survive the store.
        Categories nursery = new Gson().fromJson("{\"id\":\"c1\",\"name\":\"Nursery\",\"logo\":\"http://logo\",\"sortingType\":2}",
                Categories.class);
        dbManager.addLearning(nursery);

        List<Categories> classes = dbManager.getLearningTermsCategories();
        assertEquals(1, classes.size());
        assertEquals("Nursery", classes.get(0).getName());
        assertEquals("http://logo", classes.get(0).getLogo());
        assertEquals(2, classes.get(0).getSortingType());

        dbManager.deleteLearningCategories();
        assertTrue(dbManager.getLearningTermsCategories().isEmpty());
    }

    @Test
    public void searchResultsReachTheCallerAndAreStoredForOffline() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            final List<Object> results = new ArrayList<>();
            Request request = new Request();
            request.setLabel("Tv");
            request.setCategory("Animals");
            request.setAge_group("0-3");
            request.setCount(10);
            request.setOffset(0);
            // Both the success and the error callbacks add to results, so a single entry shows one
            // callback ran; the cast below then shows it was the success.
            GetFavouriteAsyncTask task = new GetFavouriteAsyncTask(RuntimeEnvironment.getApplication(), new ResultCallBack() {
                @Override
                public void onResultListener(Object object) {
                    results.add(object);
                }

                @Override
                public void onResultListener(Object object, int requestCode) {
                }

                @Override
                public void onErrorListener(Object object) {
                    results.add(object);
                }
            }, request, false);
            task.execute();
            // get blocks until the background work is done, and idling the main looper then lets
            // the callback run.
            task.get();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, results.size());
            assertEquals("The Lion", ((ResultObject) results.get(0)).getResult().get(0).getTitle());
            // The returned video is expected to be stored under the request's category, Animals.
            List<Favourite> offline = dbManager.getFavouritesByCategory("Animals");
            assertEquals(1, offline.size());
            assertEquals("v1", offline.get(0).getId());
        } finally {
            server.stop();
        }
    }
}
