/*
 * Implements Visitor by passing each visit to a static helper that builds the page, together with
 * the activity, media manager and destination directory given at construction. visit picks the
 * component-level tap-to-play helper for component id 2 and the component-level puzzle helper
 * otherwise. The two visitV1 overloads serve the older puzzle and tap-to-play models.
 */
package com.velbevel.activities.visitor;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.velbevel.activities.model.componentlevel.PuzzlesList;
import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.widgets.Page;

import java.io.File;

public class VisitorImpl implements Visitor {

    private Activity mActivity;

    private MediaManager mMediaManager;

    private File dest;

    public VisitorImpl(@NonNull Activity activity, @NonNull MediaManager mediaManager, @NonNull File dest) {
        mActivity = activity;
        mMediaManager = mediaManager;
        this.dest = dest;
    }


    @Override
    public void visit(final int componentId, final Page container, final int pageNo, final PuzzlesList visitable, final Object obj) {
        checkActivityCondition();
        /**
         * Component id 2 builds a tap to play page, all others a puzzle page.
         */
        if (componentId == 2) {
            TapToPlayVisitorV2Helper.visitPuzzle(componentId, mActivity, dest, pageNo, container, visitable, obj, mMediaManager);
        } else {
            PuzzleVisitorV2Helper.visitPuzzle(componentId, mActivity, dest, pageNo, container, visitable, obj, mMediaManager);
        }
    }

    @Override
    public void visitV1(int componentId, Page container, int pageNo, com.velbevel.activities.model.puzzles.PuzzlesList visitable, Object obj) {
        checkActivityCondition();
        PuzzleVisitorHelper.visitPuzzle(componentId, mActivity, dest, pageNo, container, visitable, obj, mMediaManager);
    }

    @Override
    public void visitV1(int componentId, Page container, int pageNo, com.velbevel.activities.model.taptoplay.PuzzlesList visitable, Object obj) {
        checkActivityCondition();
        TapToPlayVisitorHelper.visitPuzzle(componentId, mActivity, dest, pageNo, container, visitable, obj, mMediaManager);
    }


    /**
     * Runs at the start of every visit, so a null dependency fails before any page views are
     * changed.
     */
    private void checkActivityCondition() {
        if (mActivity == null) {
            throw new IllegalStateException("activity should not be null.");
        }

        if (dest == null) {
            throw new IllegalStateException("Destination should not be null.");
        }

        if (mMediaManager == null) {
            throw new IllegalStateException("MediaManager should not be null.");
        }
    }
}
