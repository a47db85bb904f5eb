/*
 * Drives NortavanUtils through a round of saves and reads. A user name change is checked against a
 * live learning screen, then booleans, longs and integers are read back as strings and null saves
 * remove values. Last, a kid profile parsed with Gson is stored as an object and read back by its
 * type.
 */
package in.nortavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import in.nortavan.bulbulapplication.activity.LearningTermsActivity;
import in.nortavan.bulbulapplication.bean.KidProfileResponseNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The preferences contract: values saved through NortavanUtils reach the change listener that
 * BaseActivity registers on getSharedPreference, and read back the way the screens parse them.
 */
@RunWith(RobolectricTestRunner.class)
public class NortavanUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NortavanUtils utils = NortavanUtils.getInstance();

    @Test
    public void aUserNameSavedHereClosesTheLearningScreenAndValuesParseBack() {
        // BaseActivity registers on getSharedPreference: a learning screen closes when the user
        // name changes with no user role (1).
        Activity learning = Robolectric.buildActivity(LearningTermsActivity.class).setup().get();
        // setup() has already taken the screen through create, start and resume, so it starts out
        // running and not finishing.
        assertFalse(learning.isFinishing());
        utils.saveToSharedPreference(context, "USER_NAME", "Asha");
        // Draining the main looper lets any work the preference change posted, the finish
        // included, run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(learning.isFinishing());

        // Values of every type come back from getFromSharedPreference as strings, so the Boolean
        // and the Long are parsed back and the Integer 12 reads as "12".
        utils.saveToSharedPreference(context, "BG_MUSIC", true);
        utils.saveToSharedPreference(context, "START_TIME", 1700000000000L);
        utils.saveObjectToSharedPreference(context, "class_id", 12);
        assertEquals("Asha", utils.getFromSharedPreference(context, "USER_NAME"));
        assertTrue(Boolean.parseBoolean(utils.getFromSharedPreference(context, "BG_MUSIC")));
        assertEquals(1700000000000L, Long.parseLong(utils.getFromSharedPreference(context, "START_TIME")));
        assertEquals("12", utils.getFromSharedPreference(context, "class_id"));

        // Logging out saves null, which removes the value; the login module reads the session from
        // the same default preferences.
        utils.saveToSharedPreference(context, "USER_NAME", null);
        utils.saveToSharedPreference(context, "sessionId", "sid=1");
        assertNull(utils.getFromSharedPreference(context, "USER_NAME"));
        // SOUND_EFFECTS is never saved in this test, and Boolean.parseBoolean gives false both for
        // null and for any string other than "true".
        assertFalse(Boolean.parseBoolean(utils.getFromSharedPreference(context, "SOUND_EFFECTS")));
        assertEquals("sid=1", PreferenceManager.getDefaultSharedPreferences(context).getString("sessionId", null));
    }

    @Test
    public void selectedKidProfileReadsBackFromItsJson() {
        // The profile is parsed with Gson from response JSON; its nested "class" object surfaces
        // through getMclass().
        KidProfileResponseNew response = new com.google.gson.Gson().fromJson(
                "{\"statusCode\":200,\"result\":[{\"kid_id\":\"k1\",\"name\":\"Ravi\",\"kid_class\":\"LKG\","
                        + "\"class\":{\"id\":\"c9\",\"name\":\"LKG\"}}]}", KidProfileResponseNew.class);
        utils.saveObjectToPreferences(context, "selected_kids_profile", response.getResult().get(0));

        // The object is rebuilt from its stored form with the class passed in, so both the
        // top-level kid_id and the nested class id must survive the round trip.
        KidProfileResponseNew.KidsProfile kid = utils.getObjectFromPreferences(context, "selected_kids_profile",
                KidProfileResponseNew.KidsProfile.class);
        assertEquals("k1", kid.getKid_id());
        assertEquals("c9", kid.getMclass().getId());

        // Saving a null object clears the key, so a typed read afterwards answers null.
        utils.saveObjectToPreferences(context, "selected_kids_profile", null);
        assertNull(utils.getObjectFromPreferences(context, "selected_kids_profile", KidProfileResponseNew.KidsProfile.class));
    }
}
