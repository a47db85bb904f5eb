/*
 * Describes one source object of a puzzle: id, category, image, position, size and stacking order,
 * plus five Interaction slots for load, selection, success, failure and puzzle completion. Every
 * interaction has a getter but no setter, so none of them can be assigned through this class. Size
 * is stored and read as float, yet the size setters only accept int.
 */
package com.velbevel.activities.model.componentlevel;

public class SourceObject {

    private String id;

    private int z_index;

    private String category;

    private float height;

    private String image_src;

    private float y_pos;

    private float width;

    private float x_pos;

    private Interaction on_success_interaction;

    public Interaction getOn_faliure_interaction() {
        return on_faliure_interaction;
    }

    private Interaction on_faliure_interaction;

    public Interaction getOn_puzzle_completion() {
        return on_puzzle_completion;
    }

    private Interaction on_puzzle_completion;

    public Interaction getOn_selection_interaction() {
        return on_selection_interaction;
    }

    private Interaction on_selection_interaction;

    public Interaction getOn_load_interaction() {
        return on_load_interaction;
    }

    private Interaction on_load_interaction;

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

    public float getHeight ()
    {
        return height;
    }

    /**
     * Takes an int, so a height set through here is always whole, for example setHeight(48) reads
     * back as 48.0.
     */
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

    public float getWidth ()
    {
        return width;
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
        return "ClassPojo [id = "+id+", z_index = "+z_index+", category = "+category+", height = "+height+", image_src = "+image_src+", y_pos = "+y_pos+", width = "+width+", x_pos = "+x_pos+"]";
    }
    public Interaction getOn_success_interaction() {
        return on_success_interaction;
    }

}
