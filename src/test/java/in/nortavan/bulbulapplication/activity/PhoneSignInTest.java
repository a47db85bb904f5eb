/*
 * Drives phone sign-in, the summer-module sign-in, the kid picker and the account screen end to
 * end under Robolectric, against a BackendServer started fresh for each test. submit() opens the
 * sign-in screen, types a number and builds the code screen from the intent it starts. enterCode()
 * then types the code read from the server's users table, hands the reply intent back to the same
 * sign-in controller and returns the screen it routes to. The login and code fields carry those
 * controllers between the two helpers, so enterCode must follow submit. Assertions check shared
 * preferences, the server's tables, request log and stored files, and the activities each screen
 * starts.
 */
package in.nortavan.bulbulapplication.activity;

import static com.velbevel.smacx.login.api.ui.LoginActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.smacx.login.LoginHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowToast;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.service.NotificationService;
import in.nortavan.utils.NortavanUtils;
import stubs.server.BackendServer;

/**
 * Phone sign-in with the code the server sends, the summer module's sign-in, the kid picker and
 * the account screen (pictures from the gallery or the camera), as a user drives them against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {
    /**
     * The tests expect this number to sign in with role 2, as user u1 with two kids, and the next
     * one with role 3; each is ten digits long.
     */
    private static final String PARENT = "9000000001";
    private static final String STAFF = "9000000002";

    private BackendServer server;
    /**
     * Set by submit() and reused by enterCode(), which delivers the code screen's reply to this
     * same controller through newIntent.
     */
    private ActivityController<NewCommonLoginActivity> login;
    private ActivityController<ParentLoginVerificationActivity> code;
    private final NortavanUtils prefs = NortavanUtils.getInstance();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        // Only tests that reached the code screen have a controller to destroy; it goes before the
        // server stops.
        if (code != null) code.destroy();
        server.stop();
    }

    @Test
    public void aParentSignsInWithTheCodeAndPicksAKid() {
        ParentLoginVerificationActivity otp = submit(PARENT);
        // The role chosen for the number is passed to the code screen before any code is typed.
        assertEquals(2, otp.getIntent().getIntExtra("USER_ROLE", 0));
        assertEquals("SUN01", prefs.getFromSharedPreference(otp, "SCHOOL_CODE"));
        // The session id is already stored at this point, before the code is typed.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(otp).getString("sessionId", null));

        // sentCode reads the code from the server's users row, so the test types exactly what the
        // server issued.
        Intent picker = enterCode(otp, sentCode(PARENT), ParentChildrenListActivity.class);
        assertEquals("u1", new LoginHelper(otp).getString("user_id", null));
        assertEquals(2, prefs.getInt(otp, "USER_ROLE", 1));
        assertTrue(prefs.getBoolean(otp, "user_purchased"));
        // Signing in as a parent also starts NotificationService, which is the next started
        // service.
        assertEquals(NotificationService.class.getName(), shadowOf(otp).getNextStartedService().getComponent().getClassName());

        ParentChildrenListActivity kids = Robolectric.buildActivity(ParentChildrenListActivity.class, picker).setup().get();
        LinearLayout rows = (LinearLayout) kids.findViewById(R.id.container);
        // The rows arrive asynchronously; waitFor polls until both kids are added, and index 1
        // holds Tara.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Tara", ((TextView) rows.getChildAt(1).findViewById(R.id.classTitleTVID)).getText().toString());
        rows.getChildAt(1).performClick();
        // Tapping a kid opens its weeks with the kid's class id, stores the class name and id and
        // finishes the picker.
        Intent weeks = next(kids, WeeksListActivity.class);
        assertEquals("c2", weeks.getStringExtra("class_id"));
        assertEquals("UKG", prefs.getFromSharedPreference(kids, "pref_learning_class"));
        assertEquals("c2", prefs.getFromSharedPreference(kids, "class_id"));
        assertTrue(kids.isFinishing());
    }

    @Test
    public void staffSignInStoresTheSchoolAndOpensTheClassPicker() {
        ParentLoginVerificationActivity otp = submit(STAFF);
        assertEquals(3, otp.getIntent().getIntExtra("USER_ROLE", 0));
        assertEquals("B1", prefs.getFromSharedPreference(otp, "branch_code"));
        // The watermark is stored as an absolute address built on the server's base URL, so the
        // expected value is derived from baseUrl() as well.
        assertEquals(server.baseUrl() + "/content/images/watermark.png", prefs.getFromSharedPreference(otp, "SCHOOL_WATER_MARK"));

        Intent classes = enterCode(otp, sentCode(STAFF), LearningTermsActivity.class);
        assertEquals(3, prefs.getInt(otp, "USER_ROLE", 1));
        GridView grid = (GridView) Robolectric.buildActivity(LearningTermsActivity.class, classes).setup().get()
                .findViewById(R.id.gridView);
        // The grid's adapter is filled asynchronously; the test polls until it holds both classes.
        waitFor(() -> grid.getAdapter().getCount() == 2);
    }

    @Test
    public void aWrongCodeIsRefusedAndResendSendsANewOne() {
        // an Indian number on a phone in a US network
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkCountryIso("us");
        ParentLoginVerificationActivity otp = submit(PARENT);
        String sent = sentCode(PARENT);
        EditText typed = (EditText) otp.findViewById(R.id.et_schoolverificncode);
        // Picks a code sure to differ from the sent one: if the server sent 00000 the test types
        // 11111, otherwise 00000.
        typed.setText(sent.equals("00000") ? "11111" : "00000");
        // Runs the pending main-looper work so the refusal dialog is shown before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(otp.getString(R.string.please_enter_valid_code), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("", typed.getText().toString());
        // A refused code starts no screen and stores no user id.
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertNull(new LoginHelper(otp).getString("user_id", null));

        // resend asks again with the country picked on the sign-in screen (India), and the new code signs in
        otp.findViewById(R.id.btn_resend).performClick();
        // Polls until the server holds a new code and the screen's verificationCode field matches
        // it, so enterCode types the fresh code and not the refused one.
        waitFor(() -> !sent.equals(sentCode(PARENT)) && sentCode(PARENT).equals(otp.verificationCode));
        enterCode(otp, sentCode(PARENT), ParentChildrenListActivity.class);
    }

    @Test
    public void aShortNumberIsRefused() {
        // Built without the screen_type extra, since only the length check is under test here.
        login = Robolectric.buildActivity(NewCommonLoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.etUserId)).setText("900000001");
        login.get().findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please enter valid phone number", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any network call: the request log holds no signin POST.
        assertFalse(server.requests().contains("POST /api/v1/user/action/signin"));
        assertNull(shadowOf(login.get()).getNextStartedActivity());
    }

    @Test
    public void anEnterKeySendsTheNumberOnce() {
        login = Robolectric.buildActivity(NewCommonLoginActivity.class).setup();
        EditText number = (EditText) login.get().findViewById(R.id.etUserId);
        number.setText(PARENT);
        // Enter is sent as a down and an up event; the frequency check below requires that only
        // one of the two submits the number.
        number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        next(login.get(), ParentLoginVerificationActivity.class);
        assertEquals(1, Collections.frequency(server.requests(), "POST /api/v1/user/action/signin"));
    }

    @Test
    public void theSummerModuleSignsInWithoutACode() {
        // The summer_module extra makes the sign-in skip the code screen.
        Intent options = new Intent(RuntimeEnvironment.getApplication(), SMLoginOptionsActivity.class).putExtra("summer_module", true);
        SMLoginOptionsActivity offer = Robolectric.buildActivity(SMLoginOptionsActivity.class, options).setup().get();
        offer.findViewById(R.id.sm_sign_in).performClick();
        // The sign-in button starts the login screen for a result; its intent is used to build the
        // summer login below.
        ShadowActivity.IntentForResult forLogin = shadowOf(offer).getNextStartedActivityForResult();
        shadowOf(offer).getNextStartedActivity();
        NewCommonLoginActivity summer = Robolectric.buildActivity(NewCommonLoginActivity.class, forLogin.intent).setup().get();
        ((EditText) summer.findViewById(R.id.etUserId)).setText(PARENT);
        summer.findViewById(R.id.btnSubmit).performClick();
        // The summer login finishes on its own once the server answers, with no code screen in
        // between.
        waitFor(summer::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(summer).getResultCode());
        assertNull(shadowOf(summer).getNextStartedActivity());
        assertTrue(prefs.getBoolean(summer, "user_purchased"));
        assertEquals("u1", new LoginHelper(summer).getString("user_id", null));
        // Delivering RESULT_OK back to the offer screen makes it finish with RESULT_OK in turn.
        shadowOf(offer).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
        assertTrue(offer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(offer).getResultCode());
    }

    @Test
    public void theAccountUploadsTheOwnAndAKidsPictureAndOpensTheKidsCurriculum() throws Exception {
        NewAccountActivity account = openAccount();
        RecyclerView kids = (RecyclerView) account.findViewById(R.id.recyclerViewID);
        // The adapter is attached only once the kids load, so the poll checks for null before
        // counting.
        waitFor(() -> kids.getAdapter() != null && kids.getAdapter().getItemCount() == 2);

        byte[] own = pickPicture(account, account.findViewById(R.id.updateIconIVID));
        assertOwnPictureUploaded(account, own);

        // A RecyclerView creates no child views until it is measured and laid out; 1000 by 2000
        // leaves room for both rows, so child 0 is the first kid, k1.
        kids.measure(0, 0);
        kids.layout(0, 0, 1000, 2000);
        ViewGroup ravi = (ViewGroup) kids.getChildAt(0);
        byte[] kid = pickPicture(account, ravi.findViewById(R.id.classPicIVID));
        // The kid's picture is confirmed on the server side: the k1 row's photo address moves
        // under /uploads/ once the upload lands.
        waitFor(() -> String.valueOf(user("kids", "kid_id", "k1").get("photo")).contains("/uploads/"));
        assertArrayEquals(kid, server.file(String.valueOf(user("kids", "kid_id", "k1").get("photo"))));
        assertEquals("Uploaded Successfully !", ShadowToast.getTextOfLatestToast());

        // Tapping the kid's row opens that kid's weeks, with class c1 and the class name LKG
        // stored.
        ravi.performClick();
        Intent weeks = next(account, WeeksListActivity.class);
        assertEquals("c1", weeks.getStringExtra("class_id"));
        assertEquals("LKG", prefs.getFromSharedPreference(account, "pref_learning_class"));
    }

    @Test
    public void theAccountUploadsAPictureFromTheCamera() throws Exception {
        NewAccountActivity account = openAccount();
        account.findViewById(R.id.updateIconIVID).performClick();
        // Item 1 of the picture dialog is the camera; pickPicture uses item 0 for the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent must grant write access so the camera can write to the output address.
        assertTrue((camera.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());

        // the camera writes the picture through the address it was given
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 4 by 4 bitmap compressed to JPEG at quality 90 gives the bytes the upload must
        // reproduce.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        try (OutputStream out = account.getContentResolver().openOutputStream(output)) {
            out.write(photo.toByteArray());
        }
        // The result carries no data intent, so the screen has to read the picture from the output
        // address it handed out.
        shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertOwnPictureUploaded(account, photo.toByteArray());
    }

    @Test
    public void logoutClearsTheUserAndClosesTheLearningScreens() {
        // Signing in and building the picker first lets the test check that logout also finishes
        // the picker.
        Intent picker = enterCode(submit(PARENT), sentCode(PARENT), ParentChildrenListActivity.class);
        ParentChildrenListActivity kids = Robolectric.buildActivity(ParentChildrenListActivity.class, picker).setup().get();
        NewAccountActivity account = Robolectric.buildActivity(NewAccountActivity.class).setup().get();
        assertEquals("Logout", ((TextView) account.findViewById(R.id.logoutTVID)).getText().toString());
        account.findViewById(R.id.logoutTVID).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the logout click before the screens and preferences are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(account.isFinishing());
        assertTrue(kids.isFinishing());
        assertNull(new LoginHelper(account).getString("user_id", null));
        // The role reads 1, which is also getInt's fallback here, so both a reset and a removal
        // pass.
        assertEquals(1, prefs.getInt(account, "USER_ROLE", 1));
        assertFalse(prefs.getBoolean(account, "user_purchased"));
    }

    /** Signs a parent in, grants the camera and storage and opens the account screen. */
    private NewAccountActivity openAccount() {
        // The sign-in leaves user u1 stored, which the account screen loads.
        enterCode(submit(PARENT), sentCode(PARENT), ParentChildrenListActivity.class);
        // Granted up front so no permission request interrupts the picture dialogs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(NewAccountActivity.class).setup().get();
    }

    /** The own picture the account screen uploaded: the stand-in holds these bytes at the user's new address. */
    private void assertOwnPictureUploaded(Activity account, byte[] picture) {
        // Before the upload, the stored picture address lies under /content/images/; the poll
        // waits until it points elsewhere.
        waitFor(() -> !prefs.getFromSharedPreference(account, "profile_picture").contains("/content/images/"));
        String url = prefs.getFromSharedPreference(account, "profile_picture");
        // The address stored on the device must match the one the server saved for u1, and the
        // server must hold exactly the uploaded bytes there.
        assertEquals(url, user("users", "user_id", "u1").get("profile_picture"));
        assertArrayEquals(picture, server.file(url));
    }

    /** Opens the sign-in screen from the learning tile, types the number and submits it; returns the code screen. */
    private ParentLoginVerificationActivity submit(String mobile) {
        // screen_type 3 is the extra the dashboard's learning tile passes, as StartJobTest checks.
        Intent fromLearning = new Intent(RuntimeEnvironment.getApplication(), NewCommonLoginActivity.class).putExtra("screen_type", 3);
        login = Robolectric.buildActivity(NewCommonLoginActivity.class, fromLearning).setup();
        ((EditText) login.get().findViewById(R.id.etUserId)).setText(mobile);
        login.get().findViewById(R.id.btnSubmit).performClick();
        // next() waits for the sign-in screen to start the code screen and consumes that start;
        // the code screen is built from that intent.
        Intent otp = next(login.get(), ParentLoginVerificationActivity.class);
        code = Robolectric.buildActivity(ParentLoginVerificationActivity.class, otp).setup();
        return code.get();
    }

    /**
     * Types the code; the sign-in screen (singleTop, so CLEAR_TOP hands it the intent) routes on;
     * returns the screen it opens.
     */
    private Intent enterCode(ParentLoginVerificationActivity otp, String sent, Class<?> expected) {
        ((EditText) otp.findViewById(R.id.et_schoolverificncode)).setText(sent);
        // Typing the full code makes the code screen start the sign-in screen with is_success and
        // CLEAR_TOP.
        Intent back = next(otp, NewCommonLoginActivity.class);
        assertTrue(back.getBooleanExtra("is_success", false));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        try {
            // The launch mode comes from the manifest; getActivityInfo throws a checked exception,
            // which is rethrown as an AssertionError so helpers need no throws clause.
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, otp.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // newIntent hands the reply to the existing sign-in controller, as a singleTop screen
        // under CLEAR_TOP would receive it.
        login.newIntent(back);
        Intent routed = next(login.get(), expected);
        // After routing on, the sign-in screen finishes itself.
        assertTrue(login.get().isFinishing());
        return routed;
    }

    /** The code the server sent to the number (the text message the user reads). */
    private String sentCode(String mobile) {
        // String.valueOf turns a number or a missing code into text; a missing code reads "null".
        return String.valueOf(user("users", "mobile", mobile).get("verification_code"));
    }

    /**
     * Scans the server table in order and returns the first row whose column equals value;
     * value.equals keeps a null column from throwing, and no match fails the test.
     */
    private Map<String, Object> user(String table, String key, String value) {
        for (Map<String, Object> row : server.table(table)) {
            if (value.equals(row.get(key))) return row;
        }
        throw new AssertionError("no " + value + " in " + table);
    }

    /**
     * Taps the picture, picks the gallery and hands back a picture. NortavanImage passes the picked
     * Uri on and the account screen uploads it as a file path, so the picker answers with the path.
     */
    static byte[] pickPicture(Activity account, android.view.View picture) throws Exception {
        picture.performClick();
        // Item 0 of the picture dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult gallery = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // nanoTime makes each file name unique, so two picks in one test write different bytes and
        // the byte comparisons can tell them apart.
        File file = new File(account.getCacheDir(), "picked" + System.nanoTime() + ".png");
        // The content is text naming the file rather than an image; the test only compares bytes.
        byte[] bytes = ("picture " + file.getName()).getBytes("UTF-8");
        Files.write(file.toPath(), bytes);
        // The data Uri is the bare file path, as the comment above requires.
        shadowOf(account).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(file.getPath())));
        return bytes;
    }

    static Intent next(Activity from, Class<?> expected) {
        // peekNextStartedActivity does not consume the start, so the poll can repeat;
        // getNextStartedActivity then removes it, and each call to next consumes exactly one
        // start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
