/*
 * Builds a Flip page of nine body parts in three segments and three destination pictures, then
 * opens it in the host. The test taps the head area to change that segment and taps the last image
 * to colour the result. It then checks that the colouring screen opens on the matching picture
 * file with no page arrows.
 */
package quamerex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.velbevel.activities.R;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import quamerex.ui.ActivitiesHomeActivity;
import quamerex.ui.MyNewColorActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class FlipActivityTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aTappedSegmentChangesAndColourItOpensTheMatchingPicture() throws Exception {
        // The colour-it sound is an app asset.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        GamePack pack = new GamePack(dir.getRoot(), "FLIP_ACTIVITY");
        JSONObject page = pack.page("Flip");
        JSONArray parts = new JSONArray();
        // Three segments of three images give parts s11 to s33, each tagged with its segment
        // number from 1 to 3.
        for (int segment = 1; segment <= 3; segment++) {
            for (int image = 1; image <= 3; image++) {
                parts.put(pack.object("s" + segment + image, 0, 0, 100).put("segment", segment));
            }
        }
        page.put("source_object", parts);
        JSONArray pictures = new JSONArray();
        // Each picture id is d plus its path, so the PNG for path 211 is d211.png.
        for (String path : new String[]{"111", "211", "311"}) {
            pictures.put(pack.object("d" + path, 0, 0, 100).put("path", path));
        }
        page.put("destination_object", pictures);
        ActivitiesHomeActivity host = pack.open();
        // The host has taken the FLIP_ACTIVITY sub-category as flip mode.
        assertTrue(host.isFromFlipActivity);

        ImageView head = host.findViewById(R.id.headPartIV);
        Drawable before = head.getDrawable();
        GamePack.tap(host.findViewById(R.id.headPartRLID));
        assertNotEquals(before, head.getDrawable());

        List<ImageView> images = pack.find(ImageView.class);
        // The last image in tree order is tapped; the 400 ms idle covers the 300 ms the provider
        // gives each sound, after which the next activity must already have been started.
        GamePack.tap(images.get(images.size() - 1));
        GamePack.idle(400);
        Intent colouring = shadowOf(host).getNextStartedActivity();
        assertEquals(MyNewColorActivity.class.getName(), colouring.getComponent().getClassName());
        assertTrue(colouring.getBooleanExtra("FROM_FLIP", false));
        String picture = new File(colouring.getStringExtra("FLIP_FILE_PATH")).getName();
        // d111.png is not accepted, so the head tap must have moved the first segment away from 1;
        // either 2 or 3 passes.
        assertTrue(picture, picture.equals("d211.png") || picture.equals("d311.png"));

        // The colouring screen opens on that one picture, with no page arrows.
        MyNewColorActivity colour = Robolectric.buildActivity(MyNewColorActivity.class, colouring).setup().get();
        // The full path from the extra, not just the file name, is what the colouring view paints.
        assertEquals(colouring.getStringExtra("FLIP_FILE_PATH"), colour.colorGFX.paintBitmapName);
        assertEquals(View.GONE, colour.findViewById(R.id.ibRight).getVisibility());
        assertEquals(View.GONE, colour.findViewById(R.id.ibLeft).getVisibility());
    }
}
