package quamerex.parser.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The title image of a puzzle page; position and size stay text, as the book gives them.
 */
public class Title {
    @SerializedName("image_src")
    @Expose
    private String imageSrc;
    @SerializedName("x_pos")
    @Expose
    private String xPos;
    @SerializedName("y_pos")
    @Expose
    private String yPos;
    @SerializedName("width")
    @Expose
    private String width;
    @SerializedName("height")
    @Expose
    private String height;

    public String getImageSrc() {
        return imageSrc;
    }

    public String getXPos() {
        return xPos;
    }

    public String getYPos() {
        return yPos;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
