/*
 * Top-level object of a tap-to-play activity, carrying identifying text fields and a Game_contents
 * that holds the puzzles, lobby and interactions. Every field has a plain getter and setter and
 * nothing is checked, so getGame_contents returns null when never set and callers reaching into
 * puzzles must guard for that.
 */
package com.velbevel.activities.model.taptoplay;

public class TapToPlayResponse {
	private String id;
	
	/**
	 * Kept as a string; this class never compares or interprets it.
	 */
	private String editor_version;
	
	private String activity_category;
	
	private Game_contents game_contents;
	
	private String activity_sub_category;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEditor_version() {
		return editor_version;
	}

	public void setEditor_version(String editor_version) {
		this.editor_version = editor_version;
	}

	public String getActivity_category() {
		return activity_category;
	}

	public void setActivity_category(String activity_category) {
		this.activity_category = activity_category;
	}

	public Game_contents getGame_contents() {
		return game_contents;
	}

	public void setGame_contents(Game_contents game_contents) {
		this.game_contents = game_contents;
	}

	public String getActivity_sub_category() {
		return activity_sub_category;
	}

	public void setActivity_sub_category(String activity_sub_category) {
		this.activity_sub_category = activity_sub_category;
	}

	@Override
	public String toString() {
		return "ClassPojo [id = " + id + ", editor_version = "
				+ editor_version + ", activity_category = "
				+ activity_category + ", game_contents = " + game_contents
				+ ", activity_sub_category = " + activity_sub_category + "]";
	}
}
