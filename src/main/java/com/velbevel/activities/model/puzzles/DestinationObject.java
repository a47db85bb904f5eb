/*
 * Holds one destination object's id, category, image name, stacking order, placement and a list of
 * source ids. Its numbers are kept in float and int fields rather than strings, so unlike Puzzle
 * and Title nothing is parsed on read. Height and width are set as int and read back as int.
 */
package com.velbevel.activities.model.puzzles;

import java.util.Collections;
import java.util.List;

public class DestinationObject {
    /**
     * id : Unique id
     * z_index : Z index
     * category :  Puzzle category
     * height :  Puzzle height
     * image_src :  Image file name
     * y_pos :  Y position on the canvas
     * source_id : [array of source IDs]
     * width :  Puzzle width
     * x_pos :  X position on the canvas
     */

    private String id;
    private int z_index;
    private String category;
    private float height;
    private String image_src;
    private float y_pos;
    private List<String> source_id;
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
     * Truncates the stored float toward zero, so 12.9 would read as 12. A value set through
     * setHeight is already whole, but an int above 16777216 may be rounded when it widens to
     * float.
     */
    public int getHeight() {
        return (int) height;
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
     * Returns an immutable empty list when nothing was set, so callers can loop without a null
     * check but cannot add to the result. Otherwise it returns the stored list itself, so changes
     * made to it show up here.
     */
    public List<String> getSource_id() {

        if(source_id == null) {
            return Collections.emptyList();
        }

      return source_id;
    }

    public void setSource_id(List<String> source_id) {
        this.source_id = source_id;
    }

    /**
     * Truncates the same way as getHeight.
     */
    public int getWidth() {
        return (int) width;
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
        return "ClassPojo [id = "+id+", z_index = "+z_index+", category = "+category+", height = "+height+", image_src = "+image_src+", y_pos = "+y_pos+", source_id = "+source_id+", width = "+width+", x_pos = "+x_pos+"]";
    }
}
