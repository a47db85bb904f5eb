/*
 * Describes one hotspot area of a puzzle: id, category, right answer, image and five Interaction
 * slots, with position, size and stacking order held as raw strings. The numeric getters convert
 * those strings on every call through parseString, so a missing or malformed value reads as 0
 * instead of throwing. Only id, category, right answer and the selection interaction have setters.
 */
package com.velbevel.activities.model.componentlevel;

public class Hotspots {
    private String id;

    /**
     * Geometry is kept as strings, so a value such as "12.5" or a bad one such as "abc" is
     * accepted and only interpreted when read.
     */
    private String z_index;

    private String category;

    private String height;

    private String right_answer;

    private String y_pos;

    private String width;

    private String x_pos;

    private String image_src;

    private Interaction on_load_interaction;
    private Interaction on_selection_interaction;

    public Interaction getOn_selection_interaction() {
        return on_selection_interaction;
    }

    public void setOn_selection_interaction(Interaction on_selection_interaction) {
        this.on_selection_interaction = on_selection_interaction;
    }

    private Interaction on_success_interaction;
    private Interaction on_faliure_interaction;
    private Interaction on_puzzle_completion;

    public String getId ()
    {
        return id;
    }

    public void setId (String id)
    {
        this.id = id;
    }

    /**
     * Parses as float and then truncates toward zero, so "3.9" gives 3 and "-2.5" gives -2.
     */
    public int getZ_index ()
    {
        return (int)parseString(z_index);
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
        return parseString(height);
    }



    public String getRight_answer ()
    {
        return right_answer;
    }

    public void setRight_answer (String right_answer)
    {
        this.right_answer = right_answer;
    }

    public float getY_pos ()
    {
        return parseString(y_pos);
    }



    public float getWidth ()
    {
        return parseString(width);
    }



    public float getX_pos ()
    {
        return parseString(x_pos);
    }


    @Override
    public String toString()
    {
        // Omits image_src and every interaction field.
        return "ClassPojo [id = "+id+", z_index = "+z_index+", category = "+category+", height = "+height+", right_answer = "+right_answer+", y_pos = "+y_pos+", width = "+width+", x_pos = "+x_pos+"]";
    }

    public String getImage_src() {
        return image_src;
    }

    // Returns 0 for null or unparsable values
    private float parseString(String str)
    {
        // Float.parseFloat throws on null and on bad text, and both are swallowed so this starting
        // 0 is returned; surrounding whitespace is accepted, so " 7 " gives 7.0.
        float floatNum = 0;
        try {
            floatNum = Float.parseFloat(str);
        }
        catch (Exception e) {
        }
        return floatNum;

    }

    public Interaction getOn_load_interaction() {
        return on_load_interaction;
    }

    public Interaction getOn_success_interaction() {
        return on_success_interaction;
    }

    public Interaction getOn_faliure_interaction() {
        return on_faliure_interaction;
    }

    public Interaction getOn_puzzle_completion() {
        return on_puzzle_completion;
    }
}
