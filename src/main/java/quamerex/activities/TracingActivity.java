/*
 * Builds one tracing page. It looks up the page's entry in the book's activity pages by page
 * number, clears the page view, sets the puzzle background image, adds the title image, queues the
 * page's load interaction with the home screen, and finally adds a MyTracingView. The helpers read
 * the activityPage field, which startPuzzle sets before calling any of them, so they depend on
 * that order.
 */
package quamerex.activities;

import quamerex.activities.model.Interaction;
import quamerex.activities.model.PageProperties;
import quamerex.activities.utils.PuzzleUtil;
import quamerex.parser.ActivityBook;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.OnPackCompletion;
import quamerex.parser.models.OnPuzzleCompletion;
import quamerex.parser.models.Title;
import quamerex.ui.ActivitiesHomeActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;

import com.velbevel.activities.model.OnLoadBean;
import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.visitor.BitmapUtil;
import com.velbevel.activities.widgets.ImageBox;
import com.velbevel.activities.widgets.Page;

import java.io.File;
import java.util.List;

public class TracingActivity extends BaseActivity {
    private ActivityBook activityBook;

    MediaPlayer.OnCompletionListener listener = null;
    private ActivityPage activityPage;
    OnPackCompletion onPackCompletion;
    OnPuzzleCompletion onPuzzleCompletion;

    public void startPuzzle(PageProperties pageProperties) {
        this.pageProperties = pageProperties;
        activityBook = pageProperties.getActivityBook();
        List<ActivityPage> activityPages = activityBook.getGameContents().getActivityPages();
        int pageNo = pageProperties.getPageNo();

        // pageNo must be a valid index into the book's activity pages, since get throws
        // IndexOutOfBoundsException otherwise. This lookup runs before the null-page check, so a
        // null page returns with activityPage already set and nothing drawn.
        activityPage = activityPages.get(pageNo);

        final File destinationFile = pageProperties.getDestinationFile();
        Activity context = pageProperties.getContext();
        MediaManager mediaManager = pageProperties.getMediaManager();
        Page page = pageProperties.getPage();


        DisplayMetrics displayMetrics = new DisplayMetrics();
        pageProperties.getContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int count = activityPages.size();
        if (page == null) {
            return;
        }
        // Views are cleared first and the tracing view is added last, so it sits above the title
        // image. The background is a drawable on the page itself, not a child view.
        page.removeAllViews();

        addPuzzleBackground(destinationFile, page);
        addTitleBackground(destinationFile, context, page);
        playOnLoadEvents(pageProperties, context,   pageNo);
        page.addView(new MyTracingView(pageProperties.getContext()));
    }

    /**
     * Builds the page's load interaction through PuzzleUtil and queues it on the home screen under
     * this page number. When the context is any other activity, the interaction is built but not
     * registered.
     */
    private void playOnLoadEvents(PageProperties pageProperties, Activity context,   int pageNo) {
        PuzzleUtil puzzleUtil = new PuzzleUtil();
        Interaction interaction = puzzleUtil.pageLoadEvents(activityPage);
        if (context instanceof ActivitiesHomeActivity) {
            OnLoadBean onLoadBean = new OnLoadBean(pageProperties, interaction, null);

            (( ActivitiesHomeActivity) context).addLoadEvents(pageNo, onLoadBean);
        }
    }

    /**
     * Decodes the title image from the destination folder and places it in an ImageBox at the
     * title's position and size. Any failure, such as a missing title or image file, is printed,
     * and the page goes without a title.
     */
    private void addTitleBackground(File destinationFile, Activity context, Page page) {
        try {
            Title title = this.activityPage.getPuzzle().getTitle();
            Bitmap originalBmp = BitmapUtil.
                    decodeFile(new File(destinationFile, title.getImageSrc()), 768);
            ImageBox sectionBox = new ImageBox(context);
            sectionBox.loadImage(originalBmp,
                    Float.valueOf(title.getWidth()), Float.valueOf(title.getHeight()),
                    Float.valueOf(title.getXPos()),
                    Float.valueOf(title.getYPos()));
            page.addView(sectionBox);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Any failure while decoding is printed and leaves the page without this background.
     */
    private void addPuzzleBackground(File destinationFile, Page page) {
        try {
            Bitmap originalBmp = BitmapUtil.
                    decodeFile(new File(destinationFile, activityPage.getPuzzle().getPuzzleBg().getImageSrc()), 768);
            page.setBackgroundDrawable(new BitmapDrawable(originalBmp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
