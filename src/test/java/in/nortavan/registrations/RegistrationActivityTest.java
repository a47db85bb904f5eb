/*
 * Drives RegistrationActivity under Robolectric against a BackendServer started and stopped around
 * each test. Sign-up by each provider clicks its button, confirms the shared account dialog, and
 * waits for the screen to finish. It then checks that the server holds a user with that provider's
 * account and that the user's id and name were stored locally. A screen created after a user id is
 * already stored must finish during setup.
 */
package in.nortavan.registrations;

import static com.velbevel.smacx.login.api.ui.LoginActivityTest.accountDialog;
import static com.velbevel.smacx.login.api.ui.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.velbevel.bulbultv.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/** The registration screen as a user drives it, against the backend stand-in's registration server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void googleSignUpPostsTheProfileStoresTheUserAndFinishes() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        activity.findViewById(R.id.gPlus_button).performClick();
        // The account dialog comes from the login tests, and its positive button confirms the
        // offered account.
        accountDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);

        Map<String, Object> user = userWithAccount("GPLUS");
        // The locally stored user id must be the id the server gave that user.
        assertEquals(user.get("user_id"), AppPropertiesUtil.getUserID(activity));
        assertEquals("Sam Standin", AppPropertiesUtil.getUserName(activity));
    }

    @Test
    public void facebookSignUpPostsTheProfileStoresTheUserAndFinishes() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        activity.findViewById(R.id.facebook_button).performClick();
        accountDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);

        Map<String, Object> user = userWithAccount("FACEBOOK");
        assertEquals(user.get("user_id"), AppPropertiesUtil.getUserID(activity));
        assertEquals("Sam Standin", AppPropertiesUtil.getUserName(activity));
    }

    @Test
    public void aRecreatedScreenStillSignsUp() {
        // Recreating the activity before any click checks that sign-up still works after a
        // recreate.
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().recreate().get();
        activity.findViewById(R.id.facebook_button).performClick();
        accountDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);

        // Only the lookup's AssertionError matters here, so its return value is ignored.
        userWithAccount("FACEBOOK");
    }

    @Test
    public void aStoredUserClosesTheScreenAtOnce() {
        // A user id stored before the activity is built should make the screen finish during
        // setup.
        AppPropertiesUtil.setUserID(RuntimeEnvironment.getApplication(), "u1");

        assertTrue(Robolectric.buildActivity(RegistrationActivity.class).setup().get().isFinishing());
    }

    /**
     * Returns the first server user whose accounts value, turned into a string, contains the
     * provider name. When no user has one, it throws an AssertionError naming the provider.
     */
    private Map<String, Object> userWithAccount(String provider) {
        for (Map<String, Object> user : server.table("users")) {
            if (String.valueOf(user.get("accounts")).contains(provider)) return user;
        }
        throw new AssertionError("no user with a " + provider + " account");
    }
}
