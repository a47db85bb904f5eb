/*
 * Ties one Puzzle to its tappable areas: two Hotspots lists and a list of strings, all exposed
 * read-only, while id and puzzle have setters.
 */
package com.velbevel.activities.model.taptoplay;

import java.util.List;

public class PuzzlesList {
	private String id;

	private Puzzle puzzle;

	/**
	 * No setters exist for the three lists; this class never fills them, so each stays null until
	 * written from outside its methods.
	 */
	private List<Hotspots> hotspots;

	private List<String> random_game_objects;

	private List<Hotspots> image_hotspots;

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

	public List<Hotspots> getHotspots() {
		return hotspots;
	}

	public List<String> getRandom_game_objects() {
		return random_game_objects;
	}

	public List<Hotspots> getImage_hotspots() {
		return image_hotspots;
	}

	@Override
	public String toString() {
		return "ClassPojo [id = " + id + ", puzzle = " + puzzle
				+ ", hotspots = " + hotspots + ", random_game_objects = "
				+ random_game_objects + ", image_hotspots = " + image_hotspots
				+ "]";
	}
}
