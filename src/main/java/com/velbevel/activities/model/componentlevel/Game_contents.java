/*
 * Holds the body of a component-level activity: the Lobby settings, timing values, an Interaction
 * for pack completion, and the list of PuzzlesList entries with a count of puzzles. Timing and
 * count values stay as raw strings with no parsing, so callers must convert them themselves.
 */
package com.velbevel.activities.model.componentlevel;

import java.util.List;

public class Game_contents {
    private Lobby lobby;

    private String time_based;

    private String time_duration;

    public Interaction getOn_pack_completion() {
        return on_pack_completion;
    }

    private Interaction on_pack_completion;

    /**
     * Has a getter but no setter, and getPuzzles_list returns it as is, so callers get null rather
     * than an empty list when it was never filled.
     */
    private List<PuzzlesList> puzzles_list;

    private String total_puzzles_in_level;

    public Lobby getLobby ()
    {
        return lobby;
    }

    public void setLobby (Lobby lobby)
    {
        this.lobby = lobby;
    }

    public String getTime_based ()
    {
        return time_based;
    }

    public void setTime_based (String time_based)
    {
        this.time_based = time_based;
    }

    public List<PuzzlesList> getPuzzles_list ()
    {
        return puzzles_list;
    }

    public String getTime_duration() {
        return time_duration;
    }

    public void setTime_duration(String time_duration) {
        this.time_duration = time_duration;
    }
    public  void  setOn_pack_completion(Interaction on_pack_completion)
    {
        this.on_pack_completion=on_pack_completion;
    }

    public String getTotal_puzzles_in_level() {
        return total_puzzles_in_level;
    }

    public void setTotal_puzzles_in_level(String total_puzzles_in_level) {
        this.total_puzzles_in_level = total_puzzles_in_level;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [lobby = "+lobby+", time_based = "+time_based+", time_duration = "+time_duration+", on_pack_completion = "+on_pack_completion+", puzzles_list = "+puzzles_list+", total_puzzles_in_level = "+total_puzzles_in_level+"]";
    }
}
