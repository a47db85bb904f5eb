package com.velbevel.activities.visitor;

import com.velbevel.activities.model.componentlevel.PuzzlesList;
import com.velbevel.activities.widgets.Page;

/**
 * Visits puzzle pages to build their views.
 */
public interface Visitor {

    /**
     * Visits the given visitable for the Activity page(Content) Level contents.
     *
     * @param visitable User defined object to be processed, if any.
     * @param obj User defined object to be processed, if any.
     */
    void visit(final int componentId, final Page container, final int pageNo, final PuzzlesList visitable, final Object obj);

    /**
     * Visits the given visitable for the Activity page(Content) Level contents.
     *
     * @param visitable User defined object to be processed, if any.
     * @param obj User defined object to be processed, if any.
     */
    void visitV1(final int componentId, final Page container, final int pageNo, final com.velbevel.activities.model.puzzles.PuzzlesList visitable, final Object obj);

    /**
     * Visits the given visitable for the Activity page(Content) Level contents.
     *
     * @param visitable User defined object to be processed, if any.
     * @param obj User defined object to be processed, if any.
     */
    void visitV1(final int componentId, final Page container, final int pageNo, final com.velbevel.activities.model.taptoplay.PuzzlesList visitable, final Object obj);

}
