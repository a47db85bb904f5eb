/*
 * Tests for class communication, run against a BackendServer that is started and stopped around
 * each test with camera and storage permissions granted. signIn and staffFeed store the
 * preferences a screen reads on start, so a test can open the class tab or a class feed directly.
 * row lays a RecyclerView out at 1080×8000 and then reads a row through the layout manager. post
 * fills in and submits the post form and returns the intent that the feed then receives through
 * newIntent. postTitled looks rows up in the server's posts table, which lets the tests check what
 * was actually stored. The tests cover staff posting, ordering and deleting, a parent's kid choice
 * and sharing, signed-out, date, refusal and push cases, and class groups.
 */
package in.nortavan.bulbulapplication.activity;

import static com.velbevel.smacx.login.api.ui.LoginActivityTest.waitFor;
import static in.nortavan.bulbulapplication.activity.PhoneSignInTest.next;
import static in.nortavan.bulbulapplication.activity.PhoneSignInTest.pickPicture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.smacx.login.LoginHelper;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.utils.NortavanUtils;
import stubs.server.BackendServer;

/**
 * Class communication from the communication tab against the backend stand-in: the class or kid
 * choice, the class posts feed, new posts, deleting and sharing, and the class groups.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationJobTest {
    private BackendServer server;
    /**
     * The shared preferences helper used both to seed sign-in state and to read back what the
     * screens store.
     */
    private final NortavanUtils prefs = NortavanUtils.getInstance();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        // Permissions are granted before each test, so the camera and gallery paths run without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores what a sign-in stores: the role (2 parent, 3 staff), the user and the school branch. */
    private void signIn(int role, String userId) {
        // Role 2 is a parent and role 3 is staff; branch B1 and the user id are what the class and
        // post requests use.
        prefs.saveToInt(RuntimeEnvironment.getApplication(), "USER_ROLE", role);
        prefs.saveToSharedPreference(RuntimeEnvironment.getApplication(), "branch_code", "B1");
        new LoginHelper(RuntimeEnvironment.getApplication()).saveString("user_id", userId);
    }

    /** Lays the list out and returns the row shown at the position. */
    static View row(RecyclerView list, int position) {
        // The list is laid out at 8000 px tall so every row of these short lists is attached;
        // findViewByPosition gives null for a row that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String title(RecyclerView posts, int position) {
        return ((TextView) row(posts, position).findViewById(R.id.postTitleTVID)).getText().toString();
    }

    static int count(RecyclerView list) {
        // Returns -1 while there is no adapter, so conditions such as count == 2 can be polled
        // before the screen sets its adapter, without a null pointer.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Types a title into the post form and taps Post; returns the feed intent it hands back. */
    private Intent post(Intent form, String title) {
        // The form is built from the intent the feed started, so it keeps that intent's type
        // (TEXT, IMAGE or CALENDAR).
        CommSelectActivity select = Robolectric.buildActivity(CommSelectActivity.class, form).setup().get();
        ((EditText) select.findViewById(R.id.postTitleTVID)).setText(title);
        // Tapping logoutTVID submits the form, which must then start the feed with call_get_posts
        // set and finish itself.
        select.findViewById(R.id.logoutTVID).performClick();
        Intent back = next(select, NewCommunicationActivity.class);
        assertTrue(back.getBooleanExtra("call_get_posts", false));
        assertTrue(select.isFinishing());
        return back;
    }

    private Map<String, Object> postTitled(String title) {
        // Takes the first stored post with the given title, or null when there is none; the
        // deletion check relies on the null.
        for (Map<String, Object> row : server.table("posts")) {
            if (title.equals(row.get("title"))) return row;
        }
        return null;
    }

    @Test
    public void staffPostsATextAndTwoPicturesSeesThemNewestFirstAndDeletesTheText() throws Exception {
        signIn(3, "u2");
        CommClassesActivity tab = Robolectric.buildActivity(CommClassesActivity.class).setup().get();
        RecyclerView classes = (RecyclerView) tab.findViewById(R.id.recyclerViewID);
        // Staff see two classes; tapping the first must store class_id c1 and close the tab.
        waitFor(() -> count(classes) == 2);
        row(classes, 0).performClick();
        assertEquals("c1", prefs.getFromSharedPreference(tab, "class_id"));
        assertTrue(tab.isFinishing());

        // The feed is built from the intent the tab started, and its controller is kept so
        // newIntent can deliver later results.
        ActivityController<NewCommunicationActivity> feed =
                Robolectric.buildActivity(NewCommunicationActivity.class, next(tab, NewCommunicationActivity.class)).setup();
        RecyclerView posts = (RecyclerView) feed.get().findViewById(R.id.postsRecyclerViewID);
        waitFor(() -> count(posts) == 2);

        feed.get().findViewById(R.id.textPostTVID).performClick();
        Intent text = next(feed.get(), CommSelectActivity.class);
        assertEquals("TEXT", text.getType());
        // Delivering the form's intent to the running feed makes it fetch posts again, which
        // raises the count from 2 to 3.
        feed.newIntent(post(text, "Picnic"));
        waitFor(() -> count(posts) == 3);

        // two pictures picked in the gallery go with one post
        feed.get().findViewById(R.id.imagePostTVID).performClick();
        // Both queues are drained: the for-result entry supplies the request intent for
        // receiveResult, and the plain entry shows the gallery action and leaves the queue empty
        // for the next check.
        ShadowActivity.IntentForResult gallery = shadowOf(feed.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(feed.get()).getNextStartedActivity().getAction());
        File[] drawings = {new File(feed.get().getCacheDir(), "sun.png"), new File(feed.get().getCacheDir(), "tree.png")};
        ClipData picked = null;
        for (File drawing : drawings) {
            // Each file holds its own name as bytes, so an upload can later be compared byte for
            // byte.
            Files.write(drawing.toPath(), drawing.getName().getBytes("UTF-8"));
            ClipData.Item item = new ClipData.Item(Uri.parse(drawing.getPath()));
            // The first picked file creates the ClipData and the second is appended, giving one
            // result with two items.
            if (picked == null) picked = new ClipData("pictures", new String[]{"image/*"}, item);
            else picked.addItem(item);
        }
        Intent answer = new Intent();
        answer.setClipData(picked);
        // receiveResult matches the request by its intent and delivers RESULT_OK with the two
        // picked items.
        shadowOf(feed.get()).receiveResult(gallery.intent, Activity.RESULT_OK, answer);
        Intent image = next(feed.get(), CommSelectActivity.class);
        assertEquals("IMAGE", image.getType());
        feed.newIntent(post(image, "Drawings"));
        waitFor(() -> count(posts) == 4);

        Map<String, Object> pictures = postTitled("Drawings");
        assertEquals("c1", pictures.get("class_id"));
        assertEquals("u2", pictures.get("created_by"));
        List<?> urls = (List<?>) pictures.get("url");
        // The second stored URL holds tree.png's bytes, so the pictures are uploaded in the order
        // they were picked.
        assertArrayEquals("tree.png".getBytes("UTF-8"), server.file(String.valueOf(urls.get(1))));
        // the two new posts (posted within a second) come before the class's older ones
        assertEquals("Sports day", title(posts, 2));
        assertEquals("Class photo", title(posts, 3));
        // The two new posts can land in either order, so drawn is the index that holds Drawings
        // and the text post is at 1 - drawn. For example, if drawn is 0, then Picnic is at 1.
        int drawn = title(posts, 0).equals("Drawings") ? 0 : 1;
        assertEquals("Picnic", title(posts, 1 - drawn));
        // Two pictures in one post show as a single image plus a badge of +1.
        assertEquals("+1", ((TextView) row(posts, drawn).findViewById(R.id.imagesCountTVID)).getText().toString());

        // the author long-presses the text post, taps the bin and confirms
        row(posts, 1 - drawn).performLongClick();
        row(posts, 1 - drawn).findViewById(R.id.trashIVID).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The feed drops back to 3 posts, and the server no longer has a post titled Picnic.
        waitFor(() -> count(posts) == 3);
        assertNull(postTitled("Picnic"));
        assertEquals("Drawings", title(posts, 0));
    }

    @Test
    public void aParentsKidChoiceOpensTheKidsClassFeedWhereAPictureIsShared() {
        signIn(2, "u1");
        CommClassesActivity tab = Robolectric.buildActivity(CommClassesActivity.class).setup().get();
        RecyclerView kids = (RecyclerView) tab.findViewById(R.id.recyclerViewID);
        // A parent's tab lists the kids; choosing Ravi must store both his class name LKG and
        // class id c1.
        waitFor(() -> count(kids) == 2);
        assertEquals("Ravi", ((TextView) row(kids, 0).findViewById(R.id.classTitleTVID)).getText().toString());
        row(kids, 0).performClick();
        assertEquals("LKG", prefs.getFromSharedPreference(tab, "pref_learning_class"));
        assertEquals("c1", prefs.getFromSharedPreference(tab, "class_id"));

        NewCommunicationActivity feed = Robolectric.buildActivity(NewCommunicationActivity.class,
                next(tab, NewCommunicationActivity.class)).setup().get();
        RecyclerView posts = (RecyclerView) feed.findViewById(R.id.postsRecyclerViewID);
        waitFor(() -> count(posts) == 2);
        assertEquals("Sports day", title(posts, 0));
        // A parent sees no post-creation area and no bin on the posts.
        assertEquals(View.GONE, feed.findViewById(R.id.createPostLLID).getVisibility());
        assertEquals(View.GONE, row(posts, 0).findViewById(R.id.trashIVID).getVisibility());

        ImageView photo = (ImageView) row(posts, 1).findViewById(R.id.postImageIVID);
        // Waits until the row's picture has loaded as a BitmapDrawable before tapping share.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        row(posts, 1).findViewById(R.id.sharePictureIVID).performClick();
        Intent chooser = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream URI must point to a file that exists on
        // disk.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
    }

    @Test
    public void withoutSignInTheTabOffersSignIn() {
        // Nothing is signed in here, so the tab shows its sign-in offer.
        CommClassesActivity tab = Robolectric.buildActivity(CommClassesActivity.class).setup().get();
        View offer = tab.findViewById(R.id.noLoginTVID);
        assertEquals(View.VISIBLE, offer.getVisibility());
        offer.performClick();
        // The sign-in screen is asked for screen_type 3; 0 would mean the extra was missing.
        assertEquals(3, next(tab, NewCommonLoginActivity.class).getIntExtra("screen_type", 0));
        assertTrue(tab.isFinishing());
    }

    /** The feed of class LKG, which a staff member chose earlier. */
    private ActivityController<NewCommunicationActivity> staffFeed() {
        signIn(3, "u2");
        // Presets the class so the feed opens for LKG without going through the class tab.
        prefs.saveToSharedPreference(RuntimeEnvironment.getApplication(), "pref_learning_class", "LKG");
        prefs.saveToSharedPreference(RuntimeEnvironment.getApplication(), "class_id", "c1");
        return Robolectric.buildActivity(NewCommunicationActivity.class).setup();
    }

    @Test
    public void anEventPostCarriesItsDateToTheFeed() {
        ActivityController<NewCommunicationActivity> feed = staffFeed();
        feed.get().findViewById(R.id.calendarPostTVID).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 0 is January. The event extra shows "15/1/2027", with
        // the month plus one and unpadded, while the feed shows 2027-01-15.
        picker.updateDate(2027, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent event = next(feed.get(), CommSelectActivity.class);
        assertEquals("CALENDAR", event.getType());
        assertEquals("15/1/2027", event.getStringExtra("event_details"));
        feed.newIntent(post(event, "Parents meeting"));

        // The timestamp extra produced by the date pick is stored unchanged as the post's
        // calendar_timestamp.
        assertEquals(event.getStringExtra("event_time_stamp"), postTitled("Parents meeting").get("calendar_timestamp"));
        RecyclerView posts = (RecyclerView) feed.get().findViewById(R.id.postsRecyclerViewID);
        // The count is 3: the class's two posts plus the event.
        waitFor(() -> count(posts) == 3);
        assertEquals("2027-01-15", ((TextView) row(posts, 0).findViewById(R.id.eventDateTVID)).getText().toString());
    }

    @Test
    public void aPostWithoutATitleIsRefused() {
        NewCommunicationActivity feed = staffFeed().get();
        feed.findViewById(R.id.textPostTVID).performClick();
        CommSelectActivity select = Robolectric.buildActivity(CommSelectActivity.class,
                next(feed, CommSelectActivity.class)).setup().get();
        select.findViewById(R.id.logoutTVID).performClick();
        // Idling lets any posted work run before the test checks that nothing was sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please enter title", ((EditText) select.findViewById(R.id.postTitleTVID)).getError().toString());
        assertFalse(select.isFinishing());
        // The upload request would appear as "POST /api/v1/asset/put", so its absence shows no
        // post was sent.
        assertFalse(server.requests().contains("POST /api/v1/asset/put"));
    }

    @Test
    public void withNoClassChosenAPostFromAPushedFeedIsNotSent() {
        signIn(3, "u2");
        // A notification-typed feed with an empty SELECTED_CLASS; posting from it must fail with a
        // toast and send nothing.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NewCommunicationActivity.class)
                .putExtra("SELECTED_CLASS", "").putExtra("SELECTED_CLASS_ID", "c1").setType("notification");
        NewCommunicationActivity feed = Robolectric.buildActivity(NewCommunicationActivity.class, push).setup().get();
        feed.findViewById(R.id.textPostTVID).performClick();
        CommSelectActivity select = Robolectric.buildActivity(CommSelectActivity.class,
                next(feed, CommSelectActivity.class)).setup().get();
        ((EditText) select.findViewById(R.id.postTitleTVID)).setText("Picnic");
        select.findViewById(R.id.logoutTVID).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Failed !", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        assertFalse(server.requests().contains("POST /api/v1/asset/put"));
    }

    @Test
    public void aGroupCreatedWithAPictureAndRenamedShowsInTheClassGroupsAndOpensItsWeeks() throws Exception {
        signIn(3, "u2");
        // The extras the classes screen passes when it opens a class's groups.
        Intent fromClasses = new Intent(RuntimeEnvironment.getApplication(), GroupsListActivity.class)
                .putExtra("class_id", "c1").putExtra("clazz", "LKG").putExtra("term", "LKG").putExtra("title", "LKG");
        ActivityController<GroupsListActivity> groups = Robolectric.buildActivity(GroupsListActivity.class, fromClasses).setup();
        RecyclerView list = (RecyclerView) groups.get().findViewById(R.id.recyclerViewID);
        // The noLoginTVID view is visible while the class has no groups yet.
        assertEquals(View.VISIBLE, groups.get().findViewById(R.id.noLoginTVID).getVisibility());

        groups.get().findViewById(R.id.logoutPartLLID).performClick();
        Intent create = next(groups.get(), GroupCreateActivity.class);
        assertEquals("create", create.getStringExtra("type"));
        GroupCreateActivity form = Robolectric.buildActivity(GroupCreateActivity.class, create).setup().get();
        ((EditText) form.findViewById(R.id.nameETID)).setText("Painters");
        ((EditText) form.findViewById(R.id.descETID)).setText("Likes colours");
        // Picks a picture for the group icon through the image picker helper.
        pickPicture(form, form.findViewById(R.id.updateIconIVID));
        form.findViewById(R.id.btndone).performClick();
        assertTrue(form.isFinishing());

        // Pause and resume rebuild the list after the form has finished, and the new group then
        // appears.
        groups.pause().resume();
        assertEquals(View.GONE, groups.get().findViewById(R.id.noLoginTVID).getVisibility());
        assertEquals(1, count(list));
        assertEquals("Painters", ((TextView) row(list, 0).findViewById(R.id.grpNameTVID)).getText().toString());
        // The group is stored locally for user u2 and class c1, with a profile picture path ending
        // in .png.
        assertTrue(new DatabaseHelper(form).getGroups("u2", "c1").get(0).getGrp_profile_pic().endsWith(".png"));

        // its edit button opens it filled in, and a new name is saved in its place
        row(list, 0).findViewById(R.id.editIVID).performClick();
        Intent edit = next(groups.get(), GroupCreateActivity.class);
        assertEquals("update", edit.getStringExtra("type"));
        GroupCreateActivity update = Robolectric.buildActivity(GroupCreateActivity.class, edit).setup().get();
        EditText name = (EditText) update.findViewById(R.id.nameETID);
        assertEquals("Painters", name.getText().toString());
        name.setText("Little painters");
        update.findViewById(R.id.btndone).performClick();
        groups.pause().resume();
        // Still one group after the rename, so the update replaced the group rather than adding
        // one.
        assertEquals(1, count(list));

        row(list, 0).performClick();
        // Opening the group must start the weeks screen for class c1 and store the group's new
        // name.
        assertEquals("c1", next(groups.get(), WeeksListActivity.class).getStringExtra("class_id"));
        assertEquals("Little painters", prefs.getFromSharedPreference(groups.get(), "group_name"));
    }
}
