/*
 * Holds one puzzle's prompt and settings: text, audio, front and back image names, font style,
 * layout strings, swapping flag, option, move and shadow counts, plus a Title and a Puzzle_bg from
 * the taptoplay package. Layout strings are converted on each read. getHeight, getWidth, getX_pos
 * and getY_pos give floats and getNum_of_shadows gives an int, each falling back to zero when the
 * string is missing or not a number. Other values, including num_of_options and moves_ToComplete,
 * come back unparsed.
 */
package com.velbevel.activities.model.puzzles;

import com.velbevel.activities.model.taptoplay.Puzzle_bg;
import com.velbevel.activities.model.taptoplay.Title;

public class Puzzle {

    /**
     * Num_of_shadows : 8
     * isImage : false
     * text :
     * title : Drag the Balloons to their shadows
     * fontStyle : {"color":"#e82a2a"}
     * y_pos : 56
     * x_pos : 22.5
     */

    private String text;
    private String audio;
    private String height;

    /**
     * Kept in string form such as "false", so callers compare text rather than a boolean.
     */
    private String isImage;
    private String fontStyle;

    private String image_src ;

    private String y_pos;
    private String width ;

    private String x_pos;


    private String hasSwapping;
    private String num_of_options;

    private String moves_ToComplete;
    private String num_of_shadows;
    private String image_src_back;
    /**
     * Typed as the taptoplay Title imported above, not the componentlevel Title class.
     */
    private Title title;

    private String z_index;

    public String getZ_index() {
        return z_index;
    }
    public void setZ_index(String z_index) {
        this.z_index = z_index;
    }

    public Puzzle_bg getPuzzle_bg() {
        return puzzle_bg;
    }

    public void setPuzzle_bg(Puzzle_bg puzzle_bg) {
        this.puzzle_bg = puzzle_bg;
    }

    private Puzzle_bg puzzle_bg;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Parses the same way as parseString: "8" gives 8.0, and null or non-numeric text gives 0.
     */
    public float getHeight() {
        try {
            return Float.parseFloat(height);
        }catch (Exception ex){
            return 0;
        }
    }

    public void setHeight(String  height) {
        this.height = height;
    }

    public String  getHasSwapping() {
        return hasSwapping;
    }
    public void setHasSwapping( String hasSwapping) {
        this.hasSwapping = hasSwapping;
    }
    public String getAudio(){
        return audio;
    }
    public void setAudio(String audio){
        this.audio=audio;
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

    public void setWidth(String width) {
        this.width = width;
    }

    public String getIsImage() {
        return isImage;
    }

    public void setIsImage(String isImage) {
        this.isImage = isImage;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public float getX_pos() {
        return parseString(x_pos);
    }


    public String getNum_of_options() {
        return num_of_options;
    }
    public void setNum_of_options( String num_of_options) {
        this.num_of_options = num_of_options;
    }
    public String  getMoves_ToComplete() {
        return moves_ToComplete;
    }
    public void setMoves_ToComplete( String moves_ToComplete) {
        this.moves_ToComplete = moves_ToComplete;
    }


    @Override
    public String toString(){
        return "ClassPojo [z_index = "+z_index+", text = "+text+", height = "+height+", hasSwapping = "+hasSwapping+", audio = "+audio+", image_src = "+image_src+", y_pos = "+y_pos+", width = "+width+", isImage = "+isImage+", fontStyle = "+fontStyle+", x_pos = "+x_pos+", num_of_options = "+num_of_options+", moves_ToComplete = "+moves_ToComplete+"]";
    }

    /**
     * Integer.parseInt accepts only whole numbers, so "8" gives 8, while "8.0", "8.5", an empty
     * string or null all give 0.
     */
    public int getNum_of_shadows() {
        try {
            return Integer.parseInt(num_of_shadows);
        }catch (Exception ex){
            return  0;
        }
    }

    public void setNum_of_shadows(String num_of_shadows) {
        this.num_of_shadows = num_of_shadows;
    }

    public String getImage_src_back() {
        return image_src_back;
    }

    public void setImage_src_back(String image_src_back) {
        this.image_src_back = image_src_back;
    }


    public Title getTitle() {
        return title;
    }

    /**
     * Used by getY_pos, getWidth and getX_pos. Catching Exception covers both the
     * NullPointerException for a missing value and the NumberFormatException for text like "abc".
     */
    public float parseString(String value){
        try {
            return Float.parseFloat(value);
        }catch (Exception ex){
            return 0f;
        }
    }
}
