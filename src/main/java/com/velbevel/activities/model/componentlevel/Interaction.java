package com.velbevel.activities.model.componentlevel;

/**
 * One event of a componentlevel page or hotspot: the action on the view, the animation, the
 * audio file and the sprite to play.
 */
public class Interaction {
    private String action;

    private String animation;

    private String audio;

    private Sprite sprite;

    public String getAction() {
        return action;
    }

    public String getAnimation() {
        return animation;
    }

    public String getAudio() {
        return audio;
    }

    public Sprite getSprite() {
        return sprite;
    }
}
