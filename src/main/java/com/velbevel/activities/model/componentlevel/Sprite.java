/*
 * Holds the settings of a sprite animation as raw strings: frame count, size, loop value, name,
 * location and a sprite count. Height, width, loop and sprite count are parsed on each read
 * through parseString, so missing or malformed text becomes 0, while frame count, name and
 * location are returned unchanged.
 */
package com.velbevel.activities.model.componentlevel;

public class Sprite {
    private String frame_count;

    private String height;

    private String loop;

    private String sprite_name;

    private String sprite_loc;
    private String width;
    private String spritecount;

    public String getFrame_count() {
        return frame_count;
    }

    public void setFrame_count(String frame_count) {
        this.frame_count = frame_count;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public float getHeight() {
        return parseString(height);
    }

    public float getWidth() {
        return parseString(width);
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public int getLoop() {
        // Parsed as float and then truncated, so "2.7" gives 2 and a missing value gives 0.
        return (int) parseString(loop);
    }

    public void setLoop(String loop) {
        this.loop = loop;
    }

    public String getSprite_name() {
        return sprite_name;
    }

    public void setSprite_name(String sprite_name) {
        this.sprite_name = sprite_name;
    }

    public String getSprite_loc() {
        return sprite_loc;
    }

    public void setSprite_loc(String sprite_loc) {
        this.sprite_loc = sprite_loc;
    }

    @Override
    public String toString() {
        // Omits spritecount.
        return "ClassPojo [frame_count = " + frame_count + ", height = " + height + ", width = " + width + ", loop = "
                + loop + ", sprite_name = " + sprite_name + ", sprite_loc = " + sprite_loc + "]";
    }

    /**
     * Truncated the same way as getLoop: "5.9" gives 5.
     */
    public int getSpritecount() {
        return (int)parseString(spritecount);
    }

    public void setSpritecount(String spritecount) {
        this.spritecount = spritecount;
    }

    // Returns 0 for null or unparsable values
    public float parseString(String str) {
        float floatNum = 0;
        try {
            floatNum = Float.parseFloat(str);
        } catch (Exception e) {
        }
        return floatNum;

    }
}
