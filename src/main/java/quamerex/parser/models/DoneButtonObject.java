package quamerex.parser.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An image button placed on a page ("doneButtonObject"); AudioObject and PictureObject have the
 * same shape.
 */
public class DoneButtonObject {
    @SerializedName("image_src")
    @Expose
    private String imageSrc;
    @SerializedName("x_pos")
    @Expose
    private float xPos;
    @SerializedName("y_pos")
    @Expose
    private float yPos;
    @SerializedName("width")
    @Expose
    private float width;
    @SerializedName("height")
    @Expose
    private float height;

    public String getImageSrc() {
        return imageSrc;
    }

    public float getxPos() {
        return xPos;
    }

    public float getyPos() {
        return yPos;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
