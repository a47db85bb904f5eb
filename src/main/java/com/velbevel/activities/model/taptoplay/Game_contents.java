/*
 * Holds the game-level settings of a tap-to-play activity: lobby settings, timing values kept as
 * strings, the list of puzzles with their hotspots, and the interactions for success, failure,
 * pack completion and puzzle completion. Each field is reached through a plain getter, and every
 * field except puzzles_list also has a setter. No method parses or checks the values, so callers
 * get null for anything never set.
 */
package com.velbevel.activities.model.taptoplay;

import java.util.List;

public class Game_contents {
	private On_success_interaction  on_success_interaction;
	
	private Lobby lobby;
	
	private String time_based;
	
	private String time_duration;
	
	private On_success_interaction on_pack_completion;
	
	/**
	 * No setter exists and nothing in this class assigns it, so it stays null unless filled by
	 * code that writes fields directly; callers must handle null.
	 */
	private List<PuzzlesList> puzzles_list;
	
	/**
	 * Kept as a string and never compared with the size of puzzles_list here.
	 */
	private String total_puzzles_in_level;
	
	/**
	 * Typed as the base class, so the getter hands back an On_success_interaction even though the
	 * setter takes only On_faliure_interaction.
	 */
	private On_success_interaction on_faliure_interaction;
	
	private On_puzzle_completion on_puzzle_completion;
	
	

	public On_success_interaction getOn_success_interaction() {
		return on_success_interaction;
	}

	public void setOn_success_interaction(
			On_success_interaction on_success_interaction) {
		this.on_success_interaction = on_success_interaction;
	}

	public Lobby getLobby() {
		return lobby;
	}

	public void setLobby(Lobby lobby) {
		this.lobby = lobby;
	}

	public String getTime_based() {
		return time_based;
	}

	public void setTime_based(String time_based) {
		this.time_based = time_based;
	}

	public String getTime_duration() {
		return time_duration;
	}

	public void setTime_duration(String time_duration) {
		this.time_duration = time_duration;
	}

	public On_success_interaction getOn_pack_completion() {
		return on_pack_completion;
	}

	public void setOn_pack_completion(On_success_interaction on_pack_completion) {
		this.on_pack_completion = on_pack_completion;
	}

	public List<PuzzlesList> getPuzzles_list() {
		return puzzles_list;
	}

	public String getTotal_puzzles_in_level() {
		return total_puzzles_in_level;
	}

	public void setTotal_puzzles_in_level(String total_puzzles_in_level) {
		this.total_puzzles_in_level = total_puzzles_in_level;
	}

	public On_success_interaction getOn_faliure_interaction() {
		return on_faliure_interaction;
	}

	public void setOn_faliure_interaction(
			On_faliure_interaction on_faliure_interaction) {
		this.on_faliure_interaction = on_faliure_interaction;
	}

	public On_puzzle_completion getOn_puzzle_completion() {
		return on_puzzle_completion;
	}

	public void setOn_puzzle_completion(On_puzzle_completion on_puzzle_completion) {
		this.on_puzzle_completion = on_puzzle_completion;
	}

	@Override
	public String toString() {
		return "ClassPojo [on_success_interaction = "
				+ on_success_interaction + ", lobby = " + lobby
				+ ", time_based = " + time_based + ", time_duration = "
				+ time_duration + ", on_pack_completion = "
				+ on_pack_completion + ", puzzles_list = " + puzzles_list
				+ ", total_puzzles_in_level = " + total_puzzles_in_level
				+ ", on_faliure_interaction = " + on_faliure_interaction
				+ ", on_puzzle_completion = " + on_puzzle_completion + "]";
	}
}
