/*
 * Outermost of the model types here: one activity with its category, sub-category, id, title,
 * intro text, font style, image and layout values, plus the GameContents that hold the puzzles.
 * Layout values are stored as strings. getWidth and getHeight parse and truncate them to int,
 * getX_pos and getY_pos parse them to float, and z_index is returned unparsed. Callers reach
 * puzzles through GameContents, then PuzzlesList entries, then Puzzle, DestinationObject and
 * SourceObject.
 */
package com.velbevel.activities.model.puzzles;

public class PuzzleResponse {
    /**
     * activity_category : puzzle
     * activity_sub_category : dragdroptext
     * id : Unique game ID
     * title : Unique ID
     * game_contents : {"puzzles_list":[]}
     * fontStyle : {"color":"#fff"}
     * x_pos : 22.5
     * width : 90
     * text : Introduction text
     * y_pos : 3
     * height : 8
     */

    private String activity_category;
    private String activity_sub_category;
    private String fontStyle;
    private GameContents game_contents;
    private String height;
    private String id;
    private String image_src;
    private String text;
    private String title;
    private String width;
    private String x_pos;
    private String y_pos;
    private String z_index;

    /**
     * Unlike the layout getters, this returns the raw string, so callers must parse it themselves;
     * it is null if never set.
     */
    public String getZ_index() {
        return z_index;
    }

    public void setZ_index(String z_index) {
        this.z_index = z_index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getActivity_category() {
        return activity_category;
    }

    public void setActivity_category(String activity_category) {
        this.activity_category = activity_category;
    }

    /**
     * Parses and then truncates: "90" gives 90, "22.5" gives 22, and a missing or non-numeric
     * value gives 0.
     */
    public int getWidth() {
        return (int) parseString(width);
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
     * Can be null when unset, and the puzzles list inside GameContents can also be null, so both
     * need checking.
     */
    public GameContents getGame_contents() {
        return game_contents;
    }

    public void setGame_contents(GameContents game_contents) {
        this.game_contents = game_contents;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getHeight() {
        return  (int)parseString(height);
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

    public String getActivity_sub_category() {
        return activity_sub_category;
    }

    public void setActivity_sub_category(String activity_sub_category) {
        this.activity_sub_category = activity_sub_category;
    }


    @Override
    public String toString() {
        // Prints width, height, x_pos and y_pos as the stored strings, not the parsed numbers, so
        // an unset value shows as "null" where the getter would give 0.
        return "ClassPojo [z_index = " + z_index + ", text = " + text + ", activity_category = " + activity_category + ", width = " + width + ", x_pos = " + x_pos + ", fontStyle = " + fontStyle + ", game_contents = " + game_contents + ", id = " + id + ", title = " + title + ", height = " + height + ", image_src = " + image_src + ", y_pos = " + y_pos + ", activity_sub_category = " + activity_sub_category + "]";
    }

    /**
     * Same fallback as in Puzzle: any exception from Float.parseFloat, including on null, yields
     * 0f.
     */
    public float parseString(String value){
        try {
            return Float.parseFloat(value);
        }catch (Exception ex){
            return 0f;
        }
    }
}
