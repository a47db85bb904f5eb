/*
 * Shows a SimpleYoutubeFragment in the activity_player layout and passes the intent's "video_url"
 * extra to it as a fragment argument with the same key.
 */
package com.velbevel.bulbul.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.fragments.SimpleYoutubeFragment;

public class SimplePlayerActivity extends AppCompatActivity {

    private Fragment fragment = null;
    private Bundle bundle = new Bundle();
    private String videoLink = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A missing extra gives null, and null is still put into the bundle.
        videoLink = getIntent().getStringExtra("video_url");
        bundle.putString("video_url", videoLink);
        fragment = new SimpleYoutubeFragment();
        fragment.setArguments(bundle);
        // replace removes any fragment already in R.id.frameLayout, such as one restored after
        // recreation, before adding the new one.
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();

    }
}
