/*
 * Represents one puzzle in a pack, tying a Puzzle description to its source objects, destination
 * objects, hotspots, an array of random puzzle object ids and three outcome interactions for
 * success, failure and completion. The source and destination getters replace a missing list with
 * an empty one, so callers can loop without null checks, while the two hotspot getters and the
 * array getter return null when unset. None of the lists has a setter.
 */
package com.velbevel.activities.model.componentlevel;

import java.util.Collections;
import java.util.List;

public class PuzzlesList {
    private String id;

    private Puzzle puzzle;

    private Interaction on_success_interaction;

    private List<DestinationObject> destination_object;

    private Interaction on_faliure_interaction;

    private Interaction on_puzzle_completion;

    private String[] random_puzzle_objects;

    private List<SourceObject> source_object;

    /**
     * Both image_hotspots and hotspots hold Hotspots, so entries under either key share the same
     * parsing getters.
     */
    private List<Hotspots> image_hotspots;

    private List<Hotspots> hotspots;

    public List<Hotspots> getImage_hotspots() {

        return image_hotspots;
    }
    public List<Hotspots> getHotspots() {

        return hotspots;
    }

    public String getId ()
    {
        return id;
    }

    public void setId (String id)
    {
        this.id = id;
    }

    public Puzzle getPuzzle ()
    {
        return puzzle;
    }

    public void setPuzzle (Puzzle puzzle)
    {
        this.puzzle = puzzle;
    }

    public Interaction getOn_success_interaction ()
    {
        return on_success_interaction;
    }

    public void setOn_success_interaction (Interaction on_success_interaction)
    {
        this.on_success_interaction = on_success_interaction;
    }

    public List<DestinationObject> getDestination_object ()
    {
        // Collections.emptyList is immutable: adding to the result throws
        // UnsupportedOperationException, and it is never stored back into the field.
        if(destination_object ==null)
            return Collections.emptyList();
        return destination_object;
    }

    public Interaction getOn_faliure_interaction ()
    {
        return on_faliure_interaction;
    }

    public void setOn_faliure_interaction (Interaction on_faliure_interaction)
    {
        this.on_faliure_interaction = on_faliure_interaction;
    }

    public Interaction getOn_puzzle_completion ()
    {
        return on_puzzle_completion;
    }

    public void setOn_puzzle_completion (Interaction on_puzzle_completion)
    {
        this.on_puzzle_completion = on_puzzle_completion;
    }

    public String[] getRandom_puzzle_objects ()
    {
        return random_puzzle_objects;
    }

    public void setRandom_puzzle_objects (String[] random_puzzle_objects)
    {
        this.random_puzzle_objects = random_puzzle_objects;
    }

    public List<SourceObject> getSource_object ()
    {
        if(source_object ==null)
            return Collections.emptyList();
        return source_object;
    }


    @Override
    public String toString()
    {
        // The array is printed by Java's default array toString, which shows its type and hash
        // rather than its elements, and both hotspot lists are left out.
        return "ClassPojo [id = "+id+", puzzle = "+puzzle+", on_success_interaction = "+on_success_interaction+", destination_object = "+ destination_object +", on_faliure_interaction = "+on_faliure_interaction+", on_puzzle_completion = "+on_puzzle_completion+", random_puzzle_objects = "+random_puzzle_objects+", source_object = "+ source_object +"]";
    }

}
