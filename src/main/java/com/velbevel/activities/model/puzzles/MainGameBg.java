package com.velbevel.activities.model.puzzles;

/**
 * Background image of the whole game (main_game_bg); nothing reads its fields.
 */
public class MainGameBg {
}
