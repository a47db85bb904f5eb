/*
 * Prepares a page for one puzzle and hands it to the matching activity class. startPuzzle looks up
 * the page's ActivityPage, sorts its source and destination objects by z-index in place, and
 * clears the page view. It then sets a background and a title ImageBox from image files under the
 * destination directory, and dispatches on the book's puzzle type, or on the page's activity name
 * when the type is 9. The image helpers catch and print any exception, so a failed image load
 * never stops the puzzle from starting.
 */
package quamerex.eventhandlers;

import quamerex.activities.FlipActivity;
import quamerex.activities.JigsawActivity;
import quamerex.activities.MemoryMatchActivity;
import quamerex.activities.SortingActivity;
import quamerex.activities.StepActivity;
import quamerex.activities.TapToPlayActivity;
import quamerex.activities.TwoPlayerActivity;
import quamerex.activities.model.PageProperties;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.DestinationObject;
import quamerex.parser.models.Puzzle;
import quamerex.parser.models.SourceObject;
import quamerex.parser.models.Title;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.velbevel.activities.visitor.BitmapUtil;
import com.velbevel.activities.widgets.ImageBox;
import com.velbevel.activities.widgets.Page;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PuzzleEventHandler {

    /**
     * Start the puzzle activities
     * @param pageProperties
     */
    public static void startPuzzle(PageProperties pageProperties) {
        // A null argument does nothing. The page is looked up by its page number in the book's
        // activity pages, and a null entry leaves the view untouched.
        if (null == pageProperties) return;

        ActivityPage activityPage = pageProperties.getActivityBook().getGameContents().getActivityPages().get(pageProperties.getPageNo());

        if (null != activityPage) {
            List<SourceObject> sourceObject = activityPage.getSourceObject();
            List<DestinationObject> destinationObject = activityPage.getDestinationObject();


            // Sorting happens in place before any activity starts, so every activity receives
            // these same list objects already ordered by ascending z-index.
            if (null != sourceObject) {
                sortSourceList(sourceObject);
            }

            if (null != destinationObject) {
                sortDestinationList(destinationObject);
            }

            Page page = pageProperties.getPage();

            if (null != page) {
                // Clearing first removes every existing child view, so the title ImageBox becomes
                // the first child added for this puzzle.
                page.removeAllViews();

                File destinationFile = pageProperties.getDestinationFile();
                // The image path is resolved relative to the destination directory. A page
                // without puzzle_bg keeps no background.
                if (activityPage.getPuzzle() != null && activityPage.getPuzzle().getPuzzleBg() != null) {
                    setPageBackground(page, destinationFile, activityPage.getPuzzle().getPuzzleBg().getImageSrc());
                }
                Activity context = pageProperties.getContext();

                Puzzle puzzle = activityPage.getPuzzle();

                if (puzzle != null) {
                    Title title = puzzle.getTitle();
                    if (title != null) {
                        setTitleBackground(context, page, destinationFile, title);
                    }
                }

                // Type 9 switches on the activity name instead of the number, and the name match
                // is exact and case-sensitive. Unlisted names or types start nothing, even though
                // the page has already been cleared and decorated by then.
                int type = pageProperties.getActivityBook().getPuzzleType();

                if (type == 9) {
                    /**
                     * Pick the activity by the page's activity name
                     */
                    switch (activityPage.getActivityName()) {
                        case "Sorting Game":
                            new SortingActivity().startPuzzle(pageProperties, sourceObject, destinationObject);
                            break;

                        case "Jigsaw":
                            new JigsawActivity().startPuzzle(pageProperties, sourceObject, destinationObject);
                            break;

                        case "Memory Match":
                            new MemoryMatchActivity().startPuzzle(pageProperties, sourceObject, destinationObject);

                            break;

                        // "Sorting Game" and "Match" share SortingActivity, just as types 1 and 4
                        // do.
                        case "Match":
                            new SortingActivity().startPuzzle(pageProperties, sourceObject, destinationObject);
                            break;

                        // This is the only activity started without the source and destination
                        // lists.
                        case "Tap to Play":
                            new TapToPlayActivity().startPuzzle(pageProperties);
                            break;

                        case "Step Activity":
                            new StepActivity().startPuzzle(pageProperties, sourceObject, destinationObject);
                            break;
                        case "TWO_PLAYER_ACTIVITY":
                            new TwoPlayerActivity().startPuzzle(pageProperties, sourceObject, destinationObject);
                            break;

                        default:
                            break;
                    }
                } else {
                    /**
                     *  Go with regular implementation
                     */
                    switch (type) {
                        case 1:
                            new SortingActivity().startPuzzle(pageProperties, sourceObject, destinationObject);
                            break;

                        case 6:
                            new JigsawActivity().startPuzzle(pageProperties, sourceObject, destinationObject);
                            break;

                        case 3:
                            new MemoryMatchActivity().startPuzzle(pageProperties, sourceObject, destinationObject);
                            break;

                        case 4:
                            new SortingActivity().startPuzzle(pageProperties, sourceObject, destinationObject);
                            break;

                        case 8:
                            new StepActivity().startPuzzle(pageProperties, sourceObject, destinationObject);
                            break;
                        // FlipActivity can be reached only through type 13, since no activity name
                        // maps to it.
                        case 13:
                            new FlipActivity().startPuzzle(pageProperties, sourceObject, destinationObject);
                            break;
                        case 12:
                            new TwoPlayerActivity().startPuzzle(pageProperties, sourceObject, destinationObject);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Decodes the title image from the destination directory plus the title's relative path and
     * adds it to the page as an ImageBox. The image is loaded, sized and positioned only when
     * width and height are both non-empty; otherwise an empty ImageBox is still added.
     */
    private static void setTitleBackground(Activity context, Page page, File destinationFile, Title title) {
        try {
            Bitmap bitmap = BitmapUtil.decodeFile(new File(destinationFile, title.getImageSrc()), 768);
            ImageBox imageBox = new ImageBox(context);
            if (!TextUtils.isEmpty(title.getWidth()) && !TextUtils.isEmpty(title.getHeight())) {
                // Float.valueOf throws on null or non-numeric text, and the x and y positions are
                // parsed even though only width and height were checked. Any such failure jumps to
                // the catch, so the ImageBox is never added.
                imageBox.loadImage(bitmap, Float.valueOf(title.getWidth()), Float.valueOf(title.getHeight()), Float.valueOf(title.getXPos()), Float.valueOf(title.getYPos()));
            }
            page.addView(imageBox);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The decoded bitmap becomes the page background; if decoding throws, the error is printed and
     * no background is set.
     */
    private static void setPageBackground(Page page, File destinationFile, String backgroudImageSrc) {
        try {
            Bitmap bitmap = BitmapUtil.decodeFile(
                    new File(destinationFile, backgroudImageSrc),
                    768);
            page.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sortSourceList(List<SourceObject> sourceObject) {
        Collections.sort(sourceObject, new Comparator<SourceObject>() {
            @Override
            public int compare(SourceObject lhs, SourceObject rhs) {
                // Subtraction gives ascending order: z-indices 3, 1, 2 sort to 1, 2, 3.
                // Collections.sort is stable, so objects with equal z-index keep their parsed
                // order.
                return lhs.getZIndex() - rhs.getZIndex();
            }
        });
    }

    private static void sortDestinationList(List<DestinationObject> sourceObject) {
        Collections.sort(sourceObject, new Comparator<DestinationObject>() {
            @Override
            public int compare(DestinationObject lhs, DestinationObject rhs) {
                // Destinations use the same ascending, stable z-index order as the sources.
                return lhs.getZIndex() - rhs.getZIndex();
            }
        });
    }
}
