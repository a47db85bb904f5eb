/*
 * Top-level holder for a component-level activity: a flat set of string attributes (id, editor
 * version, cover, category, sub-category, title, type, publisher id) plus one Game_contents object
 * that carries the game data. Every field is private with a plain getter and setter that neither
 * checks nor converts values, so any field not set reads back as null. The snake_case field and
 * accessor names are kept as they stand; renaming a field changes both its accessor pair and the
 * label toString prints.
 */
package com.velbevel.activities.model.componentlevel;

public class ComponentLevelResponse {

    private String id;

    private String editor_version;

    private String activity_cover;

    private String activity_category;

    private String activity_title;

    /**
     * The only nested object here; lobby, timing and the puzzle list are all reached through it,
     * and it is null until set.
     */
    private Game_contents game_contents;

    private String activity_type;

    private String activity_publisher_id;

    private String activity_sub_category;

    public String getId ()
    {
        return id;
    }

    public void setId (String id)
    {
        this.id = id;
    }

    public String getEditor_version ()
    {
        return editor_version;
    }

    public void setEditor_version (String editor_version)
    {
        this.editor_version = editor_version;
    }

    public String getActivity_cover ()
    {
        return activity_cover;
    }

    public void setActivity_cover (String activity_cover)
    {
        this.activity_cover = activity_cover;
    }

    public String getActivity_category ()
    {
        return activity_category;
    }

    public void setActivity_category (String activity_category)
    {
        this.activity_category = activity_category;
    }

    public String getActivity_title ()
    {
        return activity_title;
    }

    public void setActivity_title (String activity_title)
    {
        this.activity_title = activity_title;
    }

    public Game_contents getGame_contents ()
    {
        return game_contents;
    }

    public void setGame_contents (Game_contents game_contents)
    {
        this.game_contents = game_contents;
    }

    public String getActivity_type ()
    {
        return activity_type;
    }

    public void setActivity_type (String activity_type)
    {
        this.activity_type = activity_type;
    }

    public String getActivity_publisher_id ()
    {
        return activity_publisher_id;
    }

    public void setActivity_publisher_id (String activity_publisher_id)
    {
        this.activity_publisher_id = activity_publisher_id;
    }

    public String getActivity_sub_category ()
    {
        return activity_sub_category;
    }

    public void setActivity_sub_category (String activity_sub_category)
    {
        this.activity_sub_category = activity_sub_category;
    }

    @Override
    public String toString()
    {
        // Prints every field, with game_contents expanded through its own toString; the leading
        // label is a fixed string, not this class's name.
        return "ClassPojo [id = "+id+", editor_version = "+editor_version+", activity_cover = "+activity_cover+", activity_category = "+activity_category+", activity_title = "+activity_title+", game_contents = "+game_contents+", activity_type = "+activity_type+", activity_publisher_id = "+activity_publisher_id+", activity_sub_category = "+activity_sub_category+"]";
    }


}
