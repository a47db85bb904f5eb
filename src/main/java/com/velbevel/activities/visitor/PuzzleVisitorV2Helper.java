package com.velbevel.activities.visitor;

import android.app.Activity;

import com.velbevel.activities.model.componentlevel.PuzzlesList;
import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.widgets.Page;

import java.io.File;

/**
 * Puzzle pages of the componentlevel model, and the last audio path that tap-to-play pages share.
 * The host sends every drag game (sorting, match, jigsaw, memory) to quamerex's page builders, so
 * no page of this model reaches visitPuzzle and it builds nothing.
 */
public class PuzzleVisitorV2Helper {
    public static String previousAudioPath;

    public static void visitPuzzle(int componentId, Activity activity, File destDir, int pageNo, Page container,
                                   PuzzlesList puzzle, Object response, MediaManager mediaManager) {
    }
}
