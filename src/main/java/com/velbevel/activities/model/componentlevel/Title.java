/*
 * Holds a text element's title, text, image name and font style, and keeps its size, position and
 * stacking order as raw strings. The numeric getters convert these on each call through
 * parseString, so a missing or malformed value reads as zero instead of throwing.
 */
package com.velbevel.activities.model.componentlevel;

public class Title {
    private String text;
    private String title;
    private String height;
    private String image_src;
    private String y_pos;
    private String width;
    private String x_pos;
    private String fontStyle;
    private String z_index;


    /**
     * The cast truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3.
     */
    public int getZ_index() {
        return (int) parseString(z_index);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getHeight() {
        return parseString(height);
    }


    public String getImage_src() {
        return image_src;
    }

    public void setImage_src(String image_src) {
        this.image_src = image_src;
    }

    public float getY_pos() {
        return parseString(y_pos);
    }

    public float getWidth() {
        return parseString(width);
    }

    public float getX_pos() {
        return parseString(x_pos);
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }


    /**
     * Float.parseFloat throws on null as well as on non-numeric text, and both are caught here:
     * "22.5" gives 22.5, while null or "abc" give 0.
     */
    public float parseString(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception ex) {
            return 0f;
        }
    }
}
