/*
 * Holds the size, position, stacking order and image of a puzzle background as read by Gson. Width
 * and height are boxed Integers that are null when absent. x_pos, y_pos and z_index are Strings,
 * unlike the numeric fields with the same keys in HotSpots, so callers must parse them before
 * doing arithmetic.
 */
package quamerex.parser.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PuzzleBg {

    @SerializedName("height")
    @Expose
    private Integer height;
    @SerializedName("width")
    @Expose
    private Integer width;
    @SerializedName("y_pos")
    @Expose
    private String yPos;
    @SerializedName("x_pos")
    @Expose
    private String xPos;
    @SerializedName("z_index")
    @Expose
    private String zIndex;
    @SerializedName("image_src")
    @Expose
    private String imageSrc;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public String getYPos() {
        return yPos;
    }

    public void setYPos(String yPos) {
        this.yPos = yPos;
    }

    public String getXPos() {
        return xPos;
    }

    public void setXPos(String xPos) {
        this.xPos = xPos;
    }

    public String getZIndex() {
        return zIndex;
    }

    public void setZIndex(String zIndex) {
        this.zIndex = zIndex;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

}
