package quamerex.parser.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A sprite sheet of an interaction: cells of width x height pixels in the image at sprite_loc,
 * frame_count of them played, looping when loop is not 0. Width and height stay null when absent.
 */
public class Sprite {
    @SerializedName("sprite_name")
    @Expose
    private String spriteName;
    @SerializedName("sprite_loc")
    @Expose
    private String spriteLoc;
    @SerializedName("width")
    @Expose
    private Integer width;
    @SerializedName("height")
    @Expose
    private Integer height;
    @SerializedName("frame_count")
    @Expose
    private int frameCount;
    @SerializedName("loop")
    @Expose
    private int loop;
    @SerializedName("spritecount")
    @Expose
    private int spritecount;
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSpriteLoc() {
        return spriteLoc;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getLoop() {
        return loop;
    }

    public int getSpritecount() {
        return spritecount;
    }

    public void setSpritecount(int spritecount) {
        this.spritecount = spritecount;
    }
}
