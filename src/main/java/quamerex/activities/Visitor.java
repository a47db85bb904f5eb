/*
 * Contract for drawing a puzzle page onto a Page, from either the whole book or one activity page.
 */
package quamerex.activities;

import quamerex.parser.ActivityBook;
import quamerex.parser.models.ActivityPage;

import com.velbevel.activities.widgets.Page;

public interface Visitor {
    void visit(Page page,  int pageNo, ActivityBook activityBook);
    void visitV1( int bookId, Page page,  int pageNo, ActivityPage activityPage );
}
