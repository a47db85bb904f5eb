/*
 * Describes one destination target of a puzzle: its id, category, image, position, size, stacking
 * order, the ids of the source objects tied to it, and five Interaction slots for load, selection,
 * success, failure and puzzle completion. Position is kept and returned as float, while height and
 * width are stored as float but only read and written as int. The load and selection interactions
 * have getters but no setters, so nothing in this class can assign them.
 */
package com.velbevel.activities.model.componentlevel;

import java.util.ArrayList;
import java.util.List;

public class DestinationObject {
    private String id;

    private int z_index;

    private String category;

    /**
     * Stored as float although its accessors use int; getHeight truncates toward zero, so a stored
     * 40.9 reads back as 40.
     */
    private float height;

    private String image_src;

    private float y_pos;

    private List<String> source_id;

    private Interaction on_success_interaction;

    public Interaction getOn_faliure_interaction() {
        return on_faliure_interaction;
    }

    public void setOn_faliure_interaction(Interaction on_faliure_interaction) {
        this.on_faliure_interaction = on_faliure_interaction;
    }

    private Interaction on_faliure_interaction;

    public Interaction getOn_puzzle_completion() {
        return on_puzzle_completion;
    }

    public void setOn_puzzle_completion(Interaction on_puzzle_completion) {
        this.on_puzzle_completion = on_puzzle_completion;
    }

    private Interaction on_puzzle_completion;

    public Interaction getOn_load_interaction() {
        return on_load_interaction;
    }

    private Interaction on_load_interaction;

    private float width;

    private float x_pos;

    public Interaction getOn_selection_interaction() {
        return on_selection_interaction;
    }

    private Interaction on_selection_interaction;

    public String getId ()
    {
        return id;
    }

    public void setId (String id)
    {
        this.id = id;
    }

    /**
     * The getter is getZindex while the setter is setZ_index; both work on the same field.
     */
    public int getZindex ()
    {
        return z_index;
    }

    public void setZ_index (int z_index)
    {
        this.z_index = z_index;
    }

    public String getCategory ()
    {
        return category;
    }

    public void setCategory (String category)
    {
        this.category = category;
    }

    public int getHeight ()
    {
        return (int)height;
    }

    public void setHeight (int height)
    {
        this.height = height;
    }

    public String getImage_src ()
    {
        return image_src;
    }

    public void setImage_src (String image_src)
    {
        this.image_src = image_src;
    }

    public float getY_pos ()
    {
        return y_pos;
    }

    public void setY_pos (float y_pos)
    {
        this.y_pos = y_pos;
    }

    /**
     * When no list has been set this returns a fresh empty ArrayList on each call without storing
     * it, so items added to that result are lost; use setSource_id to keep a list.
     */
    public List<String> getSource_id() {
        if (source_id == null)
            return new ArrayList<>();
        return source_id;
    }

    public void setSource_id(List<String> source_id) {
        this.source_id = source_id;
    }

    public int getWidth ()
    {
        return (int)width;
    }

    public void setWidth (int width)
    {
        this.width = width;
    }

    public float getX_pos ()
    {
        return x_pos;
    }

    public void setX_pos (float x_pos)
    {
        this.x_pos = x_pos;
    }

    @Override
    public String toString()
    {
        // Leaves out all five interaction fields.
        return "ClassPojo [id = "+id+", z_index = "+z_index+", category = "+category+", height = "+height+", image_src = "+image_src+", y_pos = "+y_pos+", source_id = "+source_id+", width = "+width+", x_pos = "+x_pos+"]";
    }

    public Interaction getOn_success_interaction() {
        return on_success_interaction;
    }

    public void setOn_success_interaction(Interaction on_success_interaction) {
        this.on_success_interaction = on_success_interaction;
    }

}
