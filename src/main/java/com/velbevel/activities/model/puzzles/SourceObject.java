package com.velbevel.activities.model.puzzles;

/**
 * Holds one source object's id, category, image name, stacking order and placement, stored as
 * numbers so nothing is parsed on read. It mirrors DestinationObject without source_id. Here
 * getHeight and getWidth return the stored float untruncated, while their setters still take int.
 */
public class SourceObject {

    /**
     * id : Unique id
     * z_index : Z index
     * category :  Puzzle category
     * height :  Puzzle height
     * image_src :  Image file name
     * y_pos :  Y position on the canvas
     * width :  Puzzle width
     * x_pos :  X position on the canvas
     */

    private String id;
    private int z_index;
    private String category;
    private float height;
    private String image_src;
    private float y_pos;
    private float width;
    private float x_pos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getZindex() {
        return z_index;
    }

    public void setZ_index(int z_index) {
        this.z_index = z_index;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Returns the float as stored. A value set through setHeight is whole, but an int above
     * 16777216 may be rounded when it widens to float.
     */
    public float getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImage_src() {
        return image_src;
    }

    public void setImage_src(String image_src) {
        this.image_src = image_src;
    }

    public float getY_pos() {
        return y_pos;
    }

    public void setY_pos(float y_pos) {
        this.y_pos = y_pos;
    }

    /**
     * Like getHeight, returns the float unchanged, whereas DestinationObject truncates its width
     * to int.
     */
    public float getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public float getX_pos() {
        return x_pos;
    }

    public void setX_pos(float x_pos) {
        this.x_pos = x_pos;
    }

    @Override
    public String toString(){
        return "ClassPojo [id = "+id+", z_index = "+z_index+", category = "+category+", height = "+height+", image_src = "+image_src+", y_pos = "+y_pos+", width = "+width+", x_pos = "+x_pos+"]";
    }
}
