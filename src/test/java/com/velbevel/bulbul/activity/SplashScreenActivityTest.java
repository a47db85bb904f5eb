/*
 * Robolectric test that starts the splash screen and checks that its video view plays the raw
 * splash_screen resource. It then fires the video's completion listener directly and checks that
 * PageActivity is started with TabIndex 0 and that the splash finishes itself.
 */
package com.velbevel.bulbul.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.velbevel.bulbul.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void theSplashOpensTheReaderWhenItsVideoEnds() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        VideoView video = (VideoView) splash.findViewById(R.id.splashVideo);
        // The video URI ends with the raw resource's numeric id.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.splash_screen));
        // Calls the listener directly with no player, since it only needs to react to the end of
        // the video.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 separates a missing extra from the expected 0.
        assertEquals(0, next.getIntExtra("TabIndex", -1));
        assertTrue(splash.isFinishing());
    }
}
