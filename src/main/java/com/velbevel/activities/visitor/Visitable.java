package com.velbevel.activities.visitor;

/**
 * Implemented by page elements that pass themselves to a Visitor with an extra argument.
 */
public interface Visitable<T> {
    /**
     * It accepts the visitor and visits it. Each element of Composite object needs to implement this method and delegate
     * itself to visitor.
     *
     * @param visitor target visitor that will return the needed result.
     * @param obj     user defined object to be processed, if required.
     */
    void accept(final Visitor visitor, final T obj);
}
