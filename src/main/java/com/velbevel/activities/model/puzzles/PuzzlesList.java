/*
 * Ties one puzzle entry together: an id, the Puzzle with its prompt and settings, the destination
 * and source objects, and a list of extra object strings. The destination and source getters never
 * return null; they hand back an immutable empty list when unset. getRandom_game_objects returns
 * the field as is and can be null.
 */
package com.velbevel.activities.model.puzzles;

import java.util.Collections;
import java.util.List;

public class PuzzlesList {
    /**
     * id : Unique puzzle ID
     * puzzle : {"text":"","audio":"audio file","height":"8","hasSwapping":"false","image_src":"image file","y_pos":"2","width":"90","isImage":"false","fontStyle":{"color":"#000000"},"x_pos":"22.5"}
     * destination_object : [List of objects]
     * random_game_objects : [List of objects]
     * source_object : [List of objects]
     */

    private String id;
    private Puzzle puzzle;
    private List<DestinationObject> destination_object;
    private List<String> random_game_objects;
    private List<SourceObject> source_object;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Puzzle getPuzzle() {
        return puzzle;
    }

    public void setPuzzle(Puzzle puzzle) {
        this.puzzle = puzzle;
    }

    /**
     * When a list was set, the same instance is returned, so changes made through it alter this
     * object. The empty fallback throws UnsupportedOperationException if a caller tries to add to
     * it.
     */
    public List<DestinationObject> getDestination_object() {
        if(destination_object == null) {
            return Collections.emptyList();
        }

        return destination_object;
    }

    public void setDestination_object(List<DestinationObject> destination_object) {
        this.destination_object = destination_object;
    }

    /**
     * There is no empty-list fallback here, unlike the two object lists, so check for null before
     * iterating.
     */
    public List<String> getRandom_game_objects() {
        return random_game_objects;
    }

    public void setRandom_game_objects(List<String> random_game_objects) {
        this.random_game_objects = random_game_objects;
    }

    public List<SourceObject> getSource_object() {
        if(source_object == null) {
            return Collections.emptyList();
        }

        return source_object;
    }

    public void setSource_object(List<SourceObject> source_object) {
        this.source_object = source_object;
    }




    @Override
    public String toString(){
        return "ClassPojo [id = "+id+", puzzle = "+puzzle+", destination_object = "+destination_object+", random_game_objects = "+random_game_objects+", source_object = "+source_object+"]";
    }
}
