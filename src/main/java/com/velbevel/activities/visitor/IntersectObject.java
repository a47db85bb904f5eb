package com.velbevel.activities.visitor;

import quamerex.parser.models.DestinationObject;

import android.graphics.RectF;

/**
 * A drop hit: the destination's rectangle on screen and its model. Type 0 centres the piece on
 * the destination, type 1 aligns it with the rectangle's top-left corner; a goto hit leaves the
 * piece where it was dropped.
 */
public class IntersectObject {
    public RectF rect;
    private DestinationObject dest2x;
    private int type;
    private boolean gotoType;

    public IntersectObject(RectF rect, DestinationObject dest2x) {
        this.rect = rect;
        this.dest2x = dest2x;
    }

    public DestinationObject getDest2x() {
        return dest2x;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isGotoType() {
        return gotoType;
    }

    public void setGotoType(boolean gotoType) {
        this.gotoType = gotoType;
    }
}
