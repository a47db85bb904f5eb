/*
 * Robolectric tests that drive LoginActivity through its forms against a local test server. Each
 * test starts a new server and activity, then types into fields and clicks buttons. waitFor idles
 * the main looper until a condition holds, because answers arrive on other threads. Results are
 * checked through toasts, whether the activity finishes, the user stored by LoginHelper, and the
 * server's users table. Sign-in, wrong password, phone sign-in, sign-up, password reset, Facebook
 * sign-in and its cancellation, and a missing Facebook profile are covered.
 */
package com.velbevel.smacx.login.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.velbevel.smacx.login.GraphRequestUtil;
import com.velbevel.smacx.login.LoginHelper;
import com.velbevel.smacx.login.R;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** The sign-in screen as a user drives it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInWithTheRightPasswordStoresTheUserAndFinishes() {
        signIn("asha@mail.example", "asha-pass");
        // Finishing is the sign that the asynchronous sign-in has completed.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("u1", new LoginHelper(activity).getString(LoginHelper.USER_ID));
        assertEquals("Login success.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInWithAWrongPasswordShowsTheServersError() {
        signIn("asha@mail.example", "wrong-pass");
        // The first toast marks the end of the failed request.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Login failed, Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A failed sign-in stores no user id.
        assertNull(new LoginHelper(activity).getString(LoginHelper.USER_ID));
    }

    @Test
    public void signInWithAMobileNumberGoesToTheServerAsAPhone() {
        // An all-digit id is sent as a phone number and still reaches user u1.
        signIn("9000000001", "asha-pass");
        waitFor(activity::isFinishing);

        assertEquals("u1", new LoginHelper(activity).getString(LoginHelper.USER_ID));
    }

    @Test
    public void signUpCreatesTheAccountAndSignsIn() {
        // The switch link first turns the screen into the sign-up form.
        activity.findViewById(R.id.textView_signup).performClick();
        type(R.id.editText_email, "new.parent@mail.example");
        type(R.id.editText_create_pasward, "secret1");
        activity.findViewById(R.id.button_sign_up).performClick();
        waitFor(activity::isFinishing);

        // The new account must be in the server's users table with the typed password, and its
        // user_id must be the one stored locally.
        Map<String, Object> user = user("new.parent@mail.example");
        assertEquals("secret1", user.get("password"));
        assertEquals(user.get("user_id"), new LoginHelper(activity).getString(LoginHelper.USER_ID));
    }

    @Test
    public void passwordResetShowsTheServersAnswer() {
        activity.findViewById(R.id.textView_password).performClick();
        type(R.id.editText_mobile_emaail_foget, "nobody@mail.example");
        activity.findViewById(R.id.btn_foget_pass).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Password reset failed: No user with this e-mail or phone", ShadowToast.getTextOfLatestToast());

        type(R.id.editText_mobile_emaail_foget, "asha@mail.example");
        activity.findViewById(R.id.btn_foget_pass).performClick();
        // Waits for a second toast, because the first one stays the latest until the second is
        // shown.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Password reset: A reset link was sent", ShadowToast.getTextOfLatestToast());

        // closing the reset form shows sign-in again, and its switch offers sign-up
        activity.findViewById(R.id.textView_cancel).performClick();
        // After closing the reset form, the switch link reads sign-up again.
        assertEquals(activity.getString(R.string.signup), ((TextView) activity.findViewById(R.id.textView_signup)).getText().toString());
    }

    @Test
    public void facebookSignInSignsUpTheFacebookAccount() {
        activity.findViewById(R.id.imgFb_login).performClick();
        // The positive button picks the offered Facebook account.
        accountDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);

        assertEquals("Sam Standin", new LoginHelper(activity).getString(LoginHelper.USER_NAME));
        String userId = new LoginHelper(activity).getString(LoginHelper.USER_ID);
        boolean stored = false;
        for (Map<String, Object> user : server.table("users")) {
            // Scans all users, and |= keeps the match once one row has both the stored id and a
            // FACEBOOK account.
            stored |= userId.equals(user.get("user_id")) && String.valueOf(user.get("accounts")).contains("FACEBOOK");
        }
        assertTrue(stored);
    }

    @Test
    public void cancellingFacebookSignInStaysOnTheScreen() {
        activity.findViewById(R.id.imgFb_signup).performClick();
        accountDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling makes no network call, so a single idle is enough for the toast.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Facebook login cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFacebookProfileThatDoesNotComeShowsASignUpError() {
        // The token carries a user id the test server has no profile for, so no profile arrives.
        new GraphRequestUtil(activity, new AccessToken("token", "someone-else"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Facebook profile not received", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** The sign-in stand-in's account dialog, once it shows over the progress dialog. */
    public static AlertDialog accountDialog() {
        // A progress dialog shows first, so the wait skips it until a different alert dialog is
        // the latest one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void signIn(String id, String password) {
        type(R.id.editText_mobile_emaail, id);
        type(R.id.editText_password, password);
        activity.findViewById(R.id.button_login).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private Map<String, Object> user(String email) {
        for (Map<String, Object> user : server.table("users")) {
            // Finds the account by email, failing the test if there is none.
            if (email.equals(user.get("email"))) return user;
        }
        throw new AssertionError("no user " + email);
    }

    /** Runs the main looper until the condition holds, while the network answers on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline, after which the test fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs the callbacks that network threads have posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short sleep between checks gives the network threads time to answer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
