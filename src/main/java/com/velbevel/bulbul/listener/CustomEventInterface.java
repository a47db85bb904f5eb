/*
 * Actions a page's touch handlers can ask the host to perform: open a URL, show text, show, hide
 * or animate a view, vibrate, play audio or a YouTube video, and turn pages. CustomEventListener
 * maps action names onto these calls.
 */
package com.velbevel.bulbul.listener;

import android.view.View;
import android.widget.LinearLayout;

public interface CustomEventInterface {
    void openBrowser(View v, String url);

    void showDialog(View v, String data);

    void appear(View v, LinearLayout callOut, int calloutStatus);

    void appear(View v);

    void sprite(View v);

    void disappear(View v);

    void vibrate(View v);

    void playSound(View v, String data, String pageId);

    void next();

    void previous();

    void playYoutubeVideo(String forVideoData);
}
