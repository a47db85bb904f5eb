package com.velbevel.activities.visitor;

/**
 * Told when a sprite animation has played to its end.
 */
public interface SpriteListener {
    void onEnd();
}
