/*
 * Drives the summer module screen by screen under Robolectric, against a BackendServer that is
 * started before each test and stopped after it. Each screen is built from the Intent its
 * predecessor started, read from that activity's shadow, so the test walks the user's path from
 * the package screen to the kingdom list, the sign-in options and the login screen. The test then
 * feeds results back up that chain. It expects the same list row to open the activity host once
 * the purchase flag is saved.
 */
package in.nortavan.bulbulapplication.activity;

import static in.nortavan.bulbulapplication.activity.BooksJobTest.waitFor;
import static in.nortavan.bulbulapplication.activity.CurriculumJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.PackageCategory;
import in.nortavan.utils.NortavanUtils;
import stubs.server.BackendServer;

/**
 * The summer module from its screen against the backend stand-in: the summer package opens
 * Alphabet Kingdom, whose third item leads to the summer sign-in until the user has signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SummerModuleJobTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        // Storage read and write are granted on the application's shadow before any activity is
        // built, so a screen that checks them at runtime finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aLockedSummerItemLeadsToTheSummerSignInThenOpens() throws Exception {
        final SummerModuleActivity summer = Robolectric.buildActivity(SummerModuleActivity.class).setup().get();
        // Waiting for the package-details request in the server's log means the screen has asked
        // for its data before the kingdom tile is clicked.
        waitFor(() -> server.requests().contains("GET /api/v1/package/details/summer_module"));
        // A one-element array lets the lambda below hand back the Intent it captures, since a
        // lambda cannot assign a local variable.
        final Intent[] kingdom = new Intent[1];
        waitFor(() -> {
            // The click sits inside the check, so every run of the check clicks again until the
            // shadow reports a started activity.
            summer.findViewById(R.id.kingdom_layout).performClick();
            return (kingdom[0] = shadowOf(summer).getNextStartedActivity()) != null;
        });
        assertEquals(SMKingdomActivity.class.getName(), kingdom[0].getComponent().getClassName());
        // The PackageCategory passed under "data" must carry the id summer_module, the same
        // package whose details were requested above.
        assertEquals("summer_module", ((PackageCategory) kingdom[0].getSerializableExtra("data")).getId());

        final SMKingdomActivity screen = Robolectric.buildActivity(SMKingdomActivity.class, kingdom[0]).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // Exactly three rows are awaited, because row index 2 used below is the third item.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        row(list, 2).performClick();
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        assertEquals(SMLoginOptionsActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("summer_module", false));

        SMLoginOptionsActivity options = Robolectric.buildActivity(SMLoginOptionsActivity.class, signIn).setup().get();
        options.findViewById(R.id.sm_sign_in).performClick();
        Intent login = shadowOf(options).getNextStartedActivity();
        assertEquals(NewCommonLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen's summer branch stores the purchase flag and answers RESULT_OK.
        NortavanUtils.getInstance().saveBoolean(options, "user_purchased", true);
        // The options screen gets RESULT_OK for the login Intent and is expected to set RESULT_OK
        // as its own result.
        shadowOf(options).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        // The kingdom list then receives the sign-in result, as it would once the options screen
        // finishes.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, null);

        // The same third row is clicked again; with the purchase flag now saved, it is expected to
        // start the host rather than sign-in.
        row(list, 2).performClick();
        final Intent[] host = new Intent[1];
        waitFor(() -> (host[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // The host is matched by class name as a string, not through a class literal.
        assertEquals("quamerex.ui.ActivitiesHomeActivity", host[0].getComponent().getClassName());
        assertEquals("Sound Hunt", host[0].getStringExtra("ActivityName"));
    }
}
