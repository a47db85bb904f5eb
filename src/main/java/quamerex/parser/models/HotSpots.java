/*
 * Describes one hotspot of a page: its position, size, stacking order, image and right-answer
 * flag, plus the interactions for load, selection, release, success and failure. Trace drawing
 * settings sit in the nested data object. None of these fields carry @Expose, so only a Gson
 * instance that does not exclude unexposed fields fills them. Absent numeric keys read as zero and
 * absent booleans as false.
 */
package quamerex.parser.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HotSpots {
    /**
     * image_source and the later image_src are separate JSON keys with separate accessors,
     * getImage_source and getImageSrc. Content may set either one, so a reader has to check which
     * one is present.
     */
    @SerializedName("image_source")
    private String image_source;

    public String getType() {
        return  type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage_source() {
        return image_source;
    }

    public void setImage_source(String image_source) {
        this.image_source = image_source;
    }

    @SerializedName("type")
    private String type;

    /**
     * Bound to the key data. It holds the trace drawing settings and stays null when that key is
     * absent.
     */
    @SerializedName("data")
    private TraceData traceData;

    /**
     * Returns the nested object itself, so changing it changes this hotspot.
     */
    public TraceData getTraceData() {
        return traceData;
    }

    /**
     * A non-static, package-private inner class. Each instance is therefore tied to an enclosing
     * HotSpots, and code outside this package cannot name the type returned by getTraceData.
     * lineRaidus and lineColor are kept as raw strings, and turning them into a number or a colour
     * is left to the caller.
     */
    class TraceData implements Serializable {
        @SerializedName("imgSrc")
        private String imgSrc;

        public String getLineRaidus() {
            return lineRaidus;
        }

        public void setLineRaidus(String lineRaidus) {
            this.lineRaidus = lineRaidus;
        }

        public String getLineColor() {
            return lineColor;
        }

        public void setLineColor(String lineColor) {
            this.lineColor = lineColor;
        }

        public String getImgSrc() {
            return imgSrc;
        }

        public void setImgSrc(String imgSrc) {
            this.imgSrc = imgSrc;
        }

        @SerializedName("lineRaidus")
        private String lineRaidus;

        @SerializedName("lineColor")
        private String lineColor;

        class TraceDataPoint implements Serializable {
            public float getX() {
                return x;
            }

            public void setX(float x) {
                this.x = x;
            }

            public float getY() {
                return y;
            }

            public void setY(float y) {
                this.y = y;
            }

            @SerializedName("x")
            float x;

            @SerializedName("y")
            float y;
        }

    }

    public void setTraceData(TraceData traceData) {
        this.traceData = traceData;
    }

    @SerializedName("id")
    private String id;
    @SerializedName("category")
    private String category;
    /**
     * z_index is an int, so a missing key gives 0. In PuzzleBg the same key is a String.
     */
    @SerializedName("z_index")
    private int z_index;
    /**
     * getRightAnswer returns false unless the JSON explicitly sets right_answer to true.
     */
    @SerializedName("right_answer")
    private boolean right_answer;
    /**
     * Size is stored as double and position as float. Both are copied exactly as written in the
     * JSON, with no unit conversion here.
     */
    @SerializedName("height")
    private double height;
    @SerializedName("width")
    private double width;
    @SerializedName("y_pos")
    private float y_pos;
    @SerializedName("x_pos")
    private float x_pos;
    @SerializedName("image_src")
    private String image_src;

    public OnLoadInteraction getOnLoadInteraction() {
        return onLoadInteraction;
    }

    public void setOnLoadInteraction(OnLoadInteraction onLoadInteraction) {
        this.onLoadInteraction = onLoadInteraction;
    }

    /**
     * Each interaction key maps to its own EventInteraction subtype. As a result, the load,
     * selection, release, success and failure handlers decode into different classes that share
     * the same base fields.
     */
    @SerializedName("on_load_interaction")
    private OnLoadInteraction onLoadInteraction;

    public OnFaliureInteraction getOnFaliureInteraction() {
        return onFaliureInteraction;
    }

    public void setOnFaliureInteraction(OnFaliureInteraction onFaliureInteraction) {
        this.onFaliureInteraction = onFaliureInteraction;
    }

    public OnSuccessInteraction getOnSuccessInteraction() {
        return onSuccessInteraction;
    }

    public void setOnSuccessInteraction(OnSuccessInteraction onSuccessInteraction) {
        this.onSuccessInteraction = onSuccessInteraction;
    }

    @SerializedName("on_faliure_interaction")
    private OnFaliureInteraction onFaliureInteraction;
    @SerializedName("on_success_interaction")
    private OnSuccessInteraction onSuccessInteraction;

    public OnReleaseInteraction getOnReleaseInteraction() {
        return onReleaseInteraction;
    }

    public void setOnReleaseInteraction(OnReleaseInteraction onReleaseInteraction) {
        this.onReleaseInteraction = onReleaseInteraction;
    }

    public OnSelectionInteraction getOnSelectionInteraction() {
        return onSelectionInteraction;
    }

    public void setOnSelectionInteraction(OnSelectionInteraction onSelectionInteraction) {
        this.onSelectionInteraction = onSelectionInteraction;
    }

    @SerializedName("on_release_interaction")
    private OnReleaseInteraction onReleaseInteraction;
    @SerializedName("on_selection_interaction")
    private OnSelectionInteraction onSelectionInteraction;

    public boolean getRightAnswer() {
        return right_answer;
    }

    public void setRightAnswer(boolean right_answer) {
        this.right_answer = right_answer;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getZIndex() {
        return z_index;
    }

    public void setZIndex(int zIndex) {
        this.z_index = zIndex;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public float getYPos() {
        return y_pos;
    }

    public void setYPos(float yPos) {
        this.y_pos = yPos;
    }

    public float getXPos() {
        return x_pos;
    }

    public void setXPos(float xPos) {
        this.x_pos = xPos;
    }

    public String getImageSrc() {
        return image_src;
    }

    public void setImageSrc(String imageSrc) {
        this.image_src = imageSrc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    private  int hotspotPos;


}
