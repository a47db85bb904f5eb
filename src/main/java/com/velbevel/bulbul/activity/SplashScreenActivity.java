/*
 * Plays a bundled splash video and, when it ends, opens PageActivity with TabIndex 0 and finishes
 * itself.
 */
package com.velbevel.bulbul.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.velbevel.bulbul.R;

public class SplashScreenActivity extends Activity {

    // Flag to keep track of active state
    protected boolean active = true;
    protected int splashTime = 2000; //2 seconds

    boolean isUserWatchTaketour = false;

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashscreen);

        VideoView videoView = (VideoView) findViewById(R.id.splashVideo);
        // The android.resource URI points to the raw resource by its integer ID within this
        // package.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash_screen));
        videoView.requestFocus();
        videoView.start();

        // open the pages once the splash video has finished
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Built from the application context, but startActivity is called on this
                // activity.
                Intent pageIntent = new Intent(getApplicationContext(), PageActivity.class);
                pageIntent.putExtra("TabIndex",0);
                startActivity(pageIntent);
                // finish takes the splash out of the back stack, so Back from the pages does not
                // play it again.
                finish();
            }
        });
    }




}
