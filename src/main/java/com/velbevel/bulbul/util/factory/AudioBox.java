/*
 * The constructor builds the icon, sizes and places it from the element's Frame, and keeps the
 * list of layers it was given, without copying it. That means layers the caller adds to the list
 * afterwards are still found when the icon is tapped.
 */
package com.velbevel.bulbul.util.factory;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.activity.PageActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import quamerex.util.GlobalClass;

/**
 * A play icon at the element's "Frame". A tap reads the page aloud: every AudioTextBox among the
 * page's layers plays its sentence clips with the word highlight.
 */
public class AudioBox extends Layer implements View.OnClickListener {

    private ArrayList<Layer> layers;

    public AudioBox(PageActivity context, JSONObject element, String bookID, String pageId, ArrayList<Layer> layers) {
        super(context);
        setPageId(pageId);
        this.layers = layers;
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.video_play_icon);
        try {
            // A missing or malformed "Frame" leaves the icon at its default size and position, and
            // it can still be tapped.
            Frame frame = new Frame(element.getJSONObject("Frame"));
            icon.setLayoutParams(new LayoutParams(frame.frameSize_X, frame.frameSize_Y));
            setPosition(frame.framePosition_X, frame.framePosition_Y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        icon.setOnClickListener(this);
        addView(icon);
    }

    @Override
    public void onClick(View v) {
        // Each AudioTextBox gets its own new MediaPlayer along with the page position that
        // PageActivity.showPage last stored in GlobalClass.currentPage.
        for (Layer layer : layers) {
            if (layer instanceof AudioTextBox) {
                try {
                    ((AudioTextBox) layer).startVoiceSyncing(GlobalClass.currentPage, new MediaPlayer());
                } catch (IOException e) {
                    // A box whose audio fails is skipped, and the boxes after it still play.
                    e.printStackTrace();
                }
            }
        }
    }
}
