/*
 * Holds the settings of one puzzle as read by Gson. These include counts of shadows, objects and
 * options, swap and move settings, audio, text and font style, front and back images, an isImage
 * flag, and nested background and title objects. Most values are kept as the strings found in the
 * JSON and are neither parsed nor checked here.
 */
package quamerex.parser.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Puzzle {
    @SerializedName("id")
    private String id;
    public String getImage_src_back() {
        return image_src_back;
    }

    public void setImage_src_back(String image_src_back) {
        this.image_src_back = image_src_back;
    }

    @SerializedName("image_src_back")
    private String image_src_back;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * num_of_shadows is the only count typed int, so a missing key gives 0. The other counts below
     * are strings and stay null when absent.
     */
    @SerializedName("num_of_shadows")
    @Expose
    private int numOfShadows;
    /**
     * num_of_objects, moves_ToComplete and num_of_options are Strings. Gson stores the text of a
     * JSON number here, so 4 becomes "4". A caller that needs a number must parse it:
     * Integer.parseInt("4") gives 4, while a null or non-numeric value throws
     * NumberFormatException.
     */
    @SerializedName("num_of_objects")
    @Expose
    private String numOfObjects;
    /**
     * hasSwapping is text, not a boolean. Gson turns a JSON true into the string "true", so
     * callers must compare strings.
     */
    @SerializedName("hasSwapping")
    @Expose
    private String hasSwapping;
    @SerializedName("moves_ToComplete")
    @Expose
    private String movesToComplete;
    @SerializedName("num_of_options")
    @Expose
    private String numOfOptions;
    @SerializedName("audio")
    @Expose
    private String audio;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("fontStyle")
    @Expose
    private String fontStyle;
    @SerializedName("image_src")
    @Expose
    private String imageSrc;
    /**
     * isImage is likewise a String, so callers compare its text rather than testing a boolean.
     */
    @SerializedName("isImage")
    @Expose
    private String isImage;
    @SerializedName("puzzle_bg")
    @Expose
    private PuzzleBg puzzleBg;
    @SerializedName("title")
    @Expose
    private Title title;

    public int getNumOfShadows() {
        return numOfShadows;
    }

    public void setNumOfShadows(int numOfShadows) {
        this.numOfShadows = numOfShadows;
    }

    public String getNumOfObjects() {
        return numOfObjects;
    }

    public void setNumOfObjects(String numOfObjects) {
        this.numOfObjects = numOfObjects;
    }

    public String getHasSwapping() {
        return hasSwapping;
    }

    public void setHasSwapping(String hasSwapping) {
        this.hasSwapping = hasSwapping;
    }

    public String getMovesToComplete() {
        return movesToComplete;
    }

    public void setMovesToComplete(String movesToComplete) {
        this.movesToComplete = movesToComplete;
    }

    public String getNumOfOptions() {
        return numOfOptions;
    }

    public void setNumOfOptions(String numOfOptions) {
        this.numOfOptions = numOfOptions;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public String getIsImage() {
        return isImage;
    }

    public void setIsImage(String isImage) {
        this.isImage = isImage;
    }

    public PuzzleBg getPuzzleBg() {
        return puzzleBg;
    }

    public void setPuzzleBg(PuzzleBg puzzleBg) {
        this.puzzleBg = puzzleBg;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

}
