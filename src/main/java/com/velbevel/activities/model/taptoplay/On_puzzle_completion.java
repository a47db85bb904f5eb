package com.velbevel.activities.model.taptoplay;

/**
 * Played when the last right hotspot of a page is tapped.
 */
public class On_puzzle_completion extends On_success_interaction {
}
