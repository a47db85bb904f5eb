/*
 * Builds one tap-to-play page inside a Page container from a TapToPlayResponse and wires what each
 * tap does. visitPuzzle clears the container, sets the background, adds the title and then one
 * HotSpotBox per hotspot in z_index order. All hotspot listeners of the page share one counter of
 * right answers left. A tap plays audio, may run a sprite at the hotspot and may reveal the
 * hotspot image, then disables the box. The tap that uses up the last right answer of the last
 * page also plays the pack completion audio and hands over to onPackCompletion for its animation.
 */
package com.velbevel.activities.visitor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.velbevel.activities.Constants;
import com.velbevel.activities.model.taptoplay.Hotspots;
import com.velbevel.activities.model.taptoplay.PuzzlesList;
import com.velbevel.activities.model.taptoplay.Sprite;
import com.velbevel.activities.model.taptoplay.TapToPlayResponse;
import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.widgets.HotSpotBox;
import com.velbevel.activities.widgets.ImageBox;
import com.velbevel.activities.widgets.Page;
import com.velbevel.activities.widgets.SpriteAnimationListener;
import com.velbevel.activities.widgets.SpriteImageBox;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Only static methods live here, so all per-page state is held in the locals that visitPuzzle's
 * listeners capture.
 */
public class TapToPlayVisitorHelper {
    /**
     * Here simple we will visit and prepare the view for Activity Puzzle.
     */
    public static void visitPuzzle(final int componentId, final Activity activity, final File destDir,
                                   final int pageNo, final Page container, final PuzzlesList puzzle,
                                   final Object response, final MediaManager mediaManager) {
        // The cast throws ClassCastException if response is not a TapToPlayResponse; the response
        // supplies the interactions and the page count, while puzzle supplies the layout and the
        // hotspots.
        final TapToPlayResponse puzzleResponse = (TapToPlayResponse) response;
        // Only one of the two lists is used for a page: a non-empty hotspots list wins, even if
        // image hotspots are also present, and then no hotspot decodes an image of its own.
        List<Hotspots> secondPageHotspots = null;
        boolean isImageHotSpot = false;

        // If the hotspots list is empty, the image hotspots are used.
        if (puzzle.getHotspots().isEmpty()) {
            secondPageHotspots = puzzle.getImage_hotspots();
            isImageHotSpot = true;
        } else {
            secondPageHotspots = puzzle.getHotspots();
        }

        // Total page count.
        final int totlePageCount = puzzleResponse.getGame_contents().getPuzzles_list().size();

        /**
         * We will sort the list based on the z_index value.
         */
        Collections.sort(secondPageHotspots, new Comparator<Hotspots>() {
            @Override
            public int compare(final Hotspots s1, final Hotspots s2) {
                // Ascending z_index order: for z_index 3 against 1 this returns 2, so the 3 is
                // placed after the 1. Boxes are added in this order and later children draw over
                // earlier ones, so a higher z_index ends up on top; Collections.sort is stable, so
                // equal values keep their list order.
                return s1.getZ_index() - s2.getZ_index();
            }

        });

        // Get the background file name
        final String back_ground_file_name = puzzle.getPuzzle().getPuzzle_bg().getImage_src();


        // First Removed all the subview.
        container.removeAllViews();
        // A missing or undecodable background file is caught and printed, and the page is still
        // built without a background.
        try {
            final Bitmap bitmap = BitmapUtil.decodeFile(new File(destDir, puzzle.getPuzzle().getPuzzle_bg()
                    .getImage_src()), 768);
            final Drawable drawable = new BitmapDrawable(bitmap);
            container.setBackgroundDrawable(drawable);

        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Now we will add the title image.
        try {
            // If the title image fails, the exception skips the whole title box and the hotspots
            // are still added.
            final Bitmap bitmap2 = BitmapUtil.decodeFile(
                    new File(destDir, puzzle.getPuzzle().getTitle().getImage_src()), 768);

            final ImageBox imageBox2 = new ImageBox(activity);

            imageBox2.loadImage(bitmap2, puzzle.getPuzzle().getTitle().getWidth(), puzzle.getPuzzle().getTitle().getHeight(),
                    puzzle.getPuzzle().getTitle().getX_pos(), puzzle.getPuzzle().getTitle().getY_pos());

            // The title is added before the hotspot boxes, so hotspots are drawn over it.
            container.addView(imageBox2);

        } catch (final Exception e) {
            e.printStackTrace();
        }


        // Here we will get the Action which we will perfrom on Page.
        final String action = puzzleResponse.getGame_contents().getOn_success_interaction().getAction();
        // A final copy, so the sprite listener further down can read the image-hotspot flag.
        final boolean imageHotspot = isImageHotSpot;

        // Total Number of correct answer for this page.
        int totalRightAnswers = 0;
        // The comparison ignores case, so "TRUE" also counts; any other value, null included,
        // counts as a wrong answer.
        for (final Hotspots object : secondPageHotspots) {
            if ("true".equalsIgnoreCase(object.getRight_answer())) {
                totalRightAnswers++;
            }
        }
        // The listeners of this page all share this counter, and each right tap decrements it
        // once. If the page has no right answers it starts at 0 and no tap ever decrements it, so
        // neither puzzle nor pack completion happens on that page.
        final AtomicInteger rightAnswersLeft = new AtomicInteger(totalRightAnswers);

        for (final Hotspots object : secondPageHotspots) {
            final ImageBox imageBox = new HotSpotBox(activity);
            Bitmap temp = null;
            // A BitmapDrawable built without a bitmap returns null here, so a box starts with no
            // image unless an image hotspot replaces it.
            Bitmap bitmap = new BitmapDrawable().getBitmap();
            if (isImageHotSpot) {
                try {
                    // If the file fails to decode, temp stays null: the box stays empty and a
                    // later reveal sets no image.
                    temp = BitmapUtil.decodeFile(new File(destDir, object.getImage_src()),
                            768);
                    // With the appear action the image is only shown after the tap.
                    if (!"appear".equalsIgnoreCase(action)) {
                        bitmap = temp;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Captured for the listener; it is null for plain hotspots and for failed decodes.
            final Bitmap finalImageHot = temp;
            imageBox.loadImage(bitmap, object.getWidth(), object.getHeight(), object.getX_pos(), object.getY_pos());
            // Save the same object into Tag
            imageBox.setTag(object);
            // Each tap is handled once, because the box is disabled at the end of this method.
            imageBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    String path;
                    String spiteAnimation;
                    // Set only by the right tap that brings rightAnswersLeft to 0.
                    boolean completesPuzzle = false;

                    // Right taps take their animation from on_success_interaction, and their audio
                    // from on_puzzle_completion for the last right answer or from
                    // on_success_interaction otherwise; wrong taps take both from
                    // on_faliure_interaction.
                    if ("true".equalsIgnoreCase(object.getRight_answer())) {
                        spiteAnimation = puzzleResponse.getGame_contents().getOn_success_interaction().getAnimation();

                        // After Correct click this line will check that if this will be last one correct answer then we
                        // will show the audio of onPuzzleCompletion.
                        if (rightAnswersLeft.decrementAndGet() == 0) {
                            // Example: with 3 right answers the counter goes 2, 1, 0, and only the
                            // third right tap reaches this line.
                            completesPuzzle = true;
                            // Get the audio file.
                            final String puzzleCompletionAudioFile = puzzleResponse.getGame_contents().getOn_puzzle_completion().getAudio();
                            path = new File(destDir, puzzleCompletionAudioFile).getPath();

                        } else {
                            // Get the audio file.
                            final String puzzleCompletionAudioFile = puzzleResponse.getGame_contents().getOn_success_interaction().getAudio();
                            path = new File(destDir, puzzleCompletionAudioFile).getPath();
                        }

                    } else {
                        spiteAnimation = puzzleResponse.getGame_contents().getOn_faliure_interaction().getAnimation();

                        // Get the audio file.
                        final String interactionAudio = puzzleResponse.getGame_contents().getOn_faliure_interaction().getAudio();
                        path = new File(destDir, interactionAudio).getPath();
                    }

                    /**
                     * The pack is completed when this is the last page and no right answers are left.
                     */
                    boolean isPackCompleted = false;
                    // pageNo is zero-based: with 5 puzzles only pageNo 4 gives 5 - 5 = 0. Only the
                    // tap that uses up the last right answer of the last page completes the pack.
                    if (totlePageCount - (pageNo + 1) == 0 && completesPuzzle) {
                        isPackCompleted = true;
                    }

                    // Play Audio of a user interaction.
                    mediaManager.playAudio(path);

                    // The tap audio has already started. With a sprite, the reveal and pack
                    // completion wait for the sprite to end; without one they happen at once.
                    if ("sprite".equalsIgnoreCase(spiteAnimation)) {
                        // The sprite comes from the same interaction as spiteAnimation.
                        final Sprite sprite = ("true".equalsIgnoreCase(object.getRight_answer())
                                ? puzzleResponse.getGame_contents().getOn_success_interaction()
                                : puzzleResponse.getGame_contents().getOn_faliure_interaction()).getSprite();

                        if (sprite == null) {
                            if ("appear".equalsIgnoreCase(action)) {
                                imageBox.setImageBitmap(finalImageHot);
                            }
                            // Without a sprite, pack completion follows the tap at once and the
                            // hotspot is disabled before returning.
                            if (isPackCompleted) {
                                mediaManager.playAudio(new File(destDir, puzzleResponse.getGame_contents().getOn_pack_completion().getAudio()).getPath());
                                onPackCompletion(container, activity, destDir, puzzleResponse, puzzleResponse.getGame_contents().getOn_pack_completion().getAnimation());
                            }
                            v.setEnabled(false);
                            return;
                        }

                        // The sprite's origin is the hotspot's x and y as converted by
                        // Constants.getScaledPoint.
                        final Point point = Constants.getScaledPoint(object.getX_pos(), object.getY_pos(), false);
                        final SpriteImageBox spriteImageBox = new SpriteImageBox(activity, destDir, sprite, null, destDir.getName(),
                                point.x, point.y);
                        // Added after every hotspot box, so it draws over them until
                        // onAnimationEnd removes it.
                        container.addView(spriteImageBox);
                        // A final copy, so the animation listener can read the pack-completion
                        // result of this tap.
                        final boolean packCompleted = isPackCompleted;
                        spriteImageBox.setSpriteAnimationListener(new SpriteAnimationListener() {
                            @Override
                            public void onAnimationEnd() {
                                // The finished sprite is removed before the image is revealed and
                                // before any pack sprite is added.
                                container.removeView(spriteImageBox);

                                // Only image hotspots reveal here, since finalImageHot is null for
                                // the others.
                                if (imageHotspot && "appear".equalsIgnoreCase(action)) {
                                    imageBox.setImageBitmap(finalImageHot);
                                }

                                // Pack completion starts only after the tap sprite ends, so its
                                // audio and animation follow the tap sprite instead of overlapping
                                // it.
                                if (packCompleted) {
                                    final String packCompletionAudioFile = puzzleResponse.getGame_contents().getOn_pack_completion().getAudio();
                                    final String audioPath = new File(destDir, packCompletionAudioFile).getPath();

                                    mediaManager.playAudio(audioPath);
                                    final String packAnimation = puzzleResponse.getGame_contents().getOn_pack_completion().getAnimation();
                                    onPackCompletion(container, activity, destDir, puzzleResponse, packAnimation);
                                }
                            }

                            @Override
                            public void onAnimationRepeat() {

                            }

                            @Override
                            public void onAnimationStart() {

                            }
                        });

                        // The listener is set before the animation starts, so onAnimationEnd can
                        // reach it.
                        spriteImageBox.startAnimation(null);

                    } else {
                        if ("appear".equalsIgnoreCase(action)) {
                            imageBox.setImageBitmap(finalImageHot);
                        }
                        if (isPackCompleted) {
                            // Get the audio file.
                            final String packCompletionAudioFile = puzzleResponse.getGame_contents().getOn_pack_completion().getAudio();
                            final String audioPath = new File(destDir, packCompletionAudioFile).getPath();

                            mediaManager.playAudio(audioPath);
                            final String packAnimation = puzzleResponse.getGame_contents().getOn_pack_completion().getAnimation();
                            onPackCompletion(container, activity, destDir, puzzleResponse, packAnimation);
                        }
                    }
                    // Taps on a disabled view do not reach the click listener, so a right hotspot
                    // cannot decrement the counter twice; in the sprite path this runs right after
                    // the sprite starts, not when it ends.
                    v.setEnabled(false);
                }

            });
            container.addView(imageBox);
        }
    }

    /**
     * Plays the on_pack_completion animation.
     */
    private static void onPackCompletion(final Page container, final Activity activity, final File destDir,
                                         final TapToPlayResponse response, String animation) {
        // The action is read from on_pack_completion and decides only whether the pack sprite
        // stays in the container after it ends.
        final String action = response.getGame_contents().getOn_pack_completion().getAction();
        // Only a "sprite" animation with a sprite present adds anything; any other animation
        // value, or a null sprite, leaves the page as it is.
        if ("sprite".equalsIgnoreCase(animation)) {
            final Sprite sprite = response.getGame_contents().getOn_pack_completion().getSprite();
            if (sprite == null) {
                return;
            }

            // The pack sprite's origin is the point (0, 0) as converted by
            // Constants.getScaledPoint.
            final Point point = Constants.getScaledPoint(0, 0, false);
            final SpriteImageBox spriteImageBox = new SpriteImageBox(activity, destDir, sprite, null, destDir.getName(),
                    point.x, point.y);
            container.addView(spriteImageBox);
            spriteImageBox.setSpriteAnimationListener(new SpriteAnimationListener() {
                @Override
                public void onAnimationEnd() {
                    // Remove the sprite unless the action is appear.
                    if (!"appear".equalsIgnoreCase(action)) {
                        container.removeView(spriteImageBox);
                        // clearElements runs only together with the removal, so a sprite kept for
                        // "appear" is not cleared.
                        spriteImageBox.clearElements();
                    }
                }

                @Override
                public void onAnimationStart() {
                    // Not implemented this methods
                }

                @Override
                public void onAnimationRepeat() {
                    // Not implemented this methods
                }
            });

            spriteImageBox.startAnimation(null);

        } else {
            final boolean appear = "appear".equalsIgnoreCase(action);
        }
    }
}
