package com.velbevel.activities.visitor;

import android.app.Activity;

import com.velbevel.activities.model.puzzles.PuzzlesList;
import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.widgets.Page;

import java.io.File;

/**
 * Version 1 puzzle pages. The host sends every drag game to quamerex's page builders, so no page
 * of this model reaches visitPuzzle and it builds nothing.
 */
public class PuzzleVisitorHelper {
    public static void visitPuzzle(int componentId, Activity activity, File destDir, int pageNo, Page container,
                                   PuzzlesList puzzle, Object response, MediaManager mediaManager) {
    }
}
