/*
 * Routes a book page to the puzzle class that draws it. visit validates the three stored
 * dependencies and reads the book's puzzle type. It then builds a fresh PageProperties from the
 * activity, destination folder and media manager and hands it to a new puzzle instance. Types 2,
 * 14, 10 and 11 go to their own classes, and every other type goes to PuzzleEventHandler.
 */
package quamerex.activities;

import quamerex.activities.model.PageProperties;
import quamerex.eventhandlers.PuzzleEventHandler;
import quamerex.parser.ActivityBook;
import quamerex.parser.models.ActivityPage;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;

import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.widgets.Page;

import java.io.File;

public class VisitorImpl implements Visitor {
    private Activity mActivity;
    private MediaManager mMediaManager;
    private File dest;
    /**
     * Set only by the four-argument constructor. Otherwise it is null, and it is then passed as
     * null to the music tap and music mix puzzles.
     */
    private MediaPlayer mediaPlayer;

    public VisitorImpl(@NonNull Activity context, @NonNull MediaManager mediaManager, @NonNull File dest) {
        this.mActivity = context;
        this.mMediaManager = mediaManager;
        this.dest = dest;
    }

    public VisitorImpl(@NonNull Activity context, @NonNull MediaManager mediaManager, @NonNull File dest, MediaPlayer mediaPlayer) {
        this.mActivity = context;
        this.mMediaManager = mediaManager;
        this.dest = dest;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void visit(Page page, int pageNo, ActivityBook activityBook) {
        // Runs before the switch, so a missing dependency fails here with IllegalStateException
        // instead of later inside a puzzle.
        checkActivityCondition();

        int puzzleType = activityBook.getPuzzleType();

        switch (puzzleType) {

            // tap to play
            case 2:
                new TapToPlayActivity().startPuzzle(getProperties(page, pageNo, activityBook));
                break;

            // tracing
            case 14:
                new TracingActivity().startPuzzle(getProperties(page, pageNo, activityBook));
                break;

            // music tap
            case 10:
                new MusicTapActivity().startPuzzle(getProperties(page, pageNo, activityBook), mediaPlayer);
                break;

            // music mix
            case 11:
                new MusicMixActivity().startPuzzle(getProperties(page, pageNo, activityBook), mediaPlayer);
                break;
            default:
                PuzzleEventHandler.startPuzzle(getProperties(page, pageNo, activityBook));
        }

    }

    /**
     * Each call returns a new object. The media player is not set on it, so puzzles receive it
     * only through the extra startPuzzle argument.
     */
    @NonNull
    private PageProperties getProperties(Page page, int pageNo, ActivityBook activityBook) {
        PageProperties properties = new PageProperties();
        properties.setContext(mActivity);
        properties.setDestinationFile(dest);
        properties.setMediaManager(mMediaManager);
        properties.setPageNo(pageNo);
        properties.setActivityBook(activityBook);
        properties.setPage(page);
        return properties;
    }

    @Override
    public void visitV1(int bookId, Page page, int pageNo, ActivityPage activityPage) {
        // Only validates the dependencies; it draws nothing and ignores its arguments.
        checkActivityCondition();
    }

    /**
     * Check activity condition
     */
    private void checkActivityCondition() throws IllegalStateException {
        // The @NonNull annotations on the constructors do not stop nulls at runtime, so they are
        // rejected here, checked in the order activity, destination, media manager.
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
