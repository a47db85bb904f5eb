package quamerex.parser.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop target of a drag game. source_id lists the sources that may be dropped on it; path names
 * the picture a flip page picks by its segment choice.
 */
public class DestinationObject {
    @SerializedName("id")
    @Expose
    private String id;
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
    @SerializedName("z_index")
    @Expose
    private int zIndex;
    @SerializedName("source_id")
    @Expose
    private List<String> sourceId;
    @SerializedName("path")
    @Expose
    private String path;
    @SerializedName("on_load_interaction")
    @Expose
    private OnLoadInteraction onLoadInteraction;
    @SerializedName("on_success_interaction")
    @Expose
    private OnSuccessInteraction onSuccessInteraction;
    @SerializedName("on_faliure_interaction")
    @Expose
    private OnFaliureInteraction onFaliureInteraction;
    @SerializedName("on_selection_interaction")
    @Expose
    private OnSelectionInteraction onSelectionInteraction;

    public String getId() {
        return id;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public float getXPos() {
        return xPos;
    }

    public float getYPos() {
        return yPos;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getZIndex() {
        return zIndex;
    }

    /**
     * An absent source_id gives an empty list, so no source matches this destination.
     */
    public List<String> getSourceId() {
        return sourceId == null ? new ArrayList<String>() : sourceId;
    }

    public String getPath() {
        return path;
    }

    public OnLoadInteraction getOnLoadInteraction() {
        return onLoadInteraction;
    }

    public OnSuccessInteraction getOnSuccessInteraction() {
        return onSuccessInteraction;
    }

    public OnFaliureInteraction getOnFaliureInteraction() {
        return onFaliureInteraction;
    }

    public OnSelectionInteraction getOnSelectionInteraction() {
        return onSelectionInteraction;
    }
}
