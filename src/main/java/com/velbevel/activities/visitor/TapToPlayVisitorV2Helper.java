/*
 * Builds one tap-to-play page inside a Page container from a component-level PuzzlesList and wires
 * its taps. Interactions come mostly from the puzzle itself, while the page count and pack
 * completion come from the ComponentLevelResponse. Hotspot boxes share one counter of right
 * answers left, and a hotspot's on_selection_interaction can override the action and the wrong-tap
 * interaction. The tap that empties the counter runs on_puzzle_completion through
 * onPuzzleOrPackCompletion, whose SpriteListener then starts pack completion on the last page.
 * Every clip started goes through the shared PuzzleVisitorV2Helper.previousAudioPath, which stops
 * a different previous clip first.
 */
package com.velbevel.activities.visitor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import quamerex.ui.ActivitiesHomeActivity;
import com.velbevel.activities.Constants;
import com.velbevel.activities.model.componentlevel.ComponentLevelResponse;
import com.velbevel.activities.model.componentlevel.Hotspots;
import com.velbevel.activities.model.componentlevel.Interaction;
import com.velbevel.activities.model.componentlevel.PuzzlesList;
import com.velbevel.activities.model.componentlevel.Sprite;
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

public class TapToPlayVisitorV2Helper {
    /**
     * Here simple we will visit and prepare the view for Activity Puzzle.
     */
    public static void visitPuzzle(final int componentId, final Activity activity, final File destDir,
                                   final int pageNo, final Page container, final PuzzlesList puzzle,
                                   final Object response, final MediaManager mediaManager) {
        // The cast throws ClassCastException if response is not a ComponentLevelResponse; it is
        // used only for the page count and on_pack_completion.
        final ComponentLevelResponse puzzleResponse = (ComponentLevelResponse) response;
        // A non-empty hotspots list wins over image hotspots, and only image hotspots decode an
        // image and may take a per-hotspot action.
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
                // Ascending z_index order: 3 against 1 returns 2, so the 3 comes later. Boxes
                // added later draw on top, and the sort is stable for equal values.
                return s1.getZ_index() - s2.getZ_index();
            }

        });

        // Get the background file name
        final String back_ground_file_name = puzzle.getPuzzle().getPuzzle_bg().getImage_src();


        // First Removed all the subview.
        container.removeAllViews();

        // Set the background image to the view.
        try {
            // A missing or undecodable background is caught and printed, and the page is still
            // built without it.
            final Bitmap bitmap = BitmapUtil.decodeFile(new File(destDir, puzzle.getPuzzle().getPuzzle_bg()
                    .getImage_src()), 768);
            final Drawable drawable = new BitmapDrawable(bitmap);
            container.setBackgroundDrawable(drawable);

        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Now we will add the title image.
        try {
            // A failed title decode skips the whole title box; the hotspots are still added.
            final Bitmap bitmap2 = BitmapUtil.decodeFile(
                    new File(destDir, puzzle.getPuzzle().getTitle().getImage_src()), 768);

            final ImageBox imageBox2 = new ImageBox(activity);

            imageBox2.loadImage(bitmap2, puzzle.getPuzzle().getTitle().getWidth(), puzzle.getPuzzle().getTitle().getHeight(),
                    puzzle.getPuzzle().getTitle().getX_pos(), puzzle.getPuzzle().getTitle().getY_pos());

            // Added before the hotspots, so hotspot boxes draw over the title.
            container.addView(imageBox2);

        } catch (final Exception e) {
            e.printStackTrace();
        }


        // Here we will get the Action which we will perfrom on Page.
        String currentAction = puzzle.getOn_success_interaction().getAction();
        final boolean imageHotspot = isImageHotSpot;

        // Total Number of correct answer for this page.
        int totalRightAnswers = 0;
        // Case-insensitive match, so "TRUE" counts and null counts as wrong.
        for (final Hotspots object : secondPageHotspots) {
            if ("true".equalsIgnoreCase(object.getRight_answer())) {
                totalRightAnswers++;
            }
            if (activity instanceof ActivitiesHomeActivity) {
            } else {
            }
        }
        // The listeners of this page all share this counter. With no right answers it starts at 0
        // and no tap decrements it, so no completion plays on that page.
        final AtomicInteger rightAnswersLeft = new AtomicInteger(totalRightAnswers);

        for (final Hotspots object : secondPageHotspots) {
            final ImageBox imageBox = new HotSpotBox(activity);
            // Starts as the puzzle's on_success_interaction action and can be replaced below for
            // this hotspot only.
            String hotspotAction = currentAction;
            Bitmap temp = null;
            // A BitmapDrawable built without a bitmap gives null, so the box starts empty unless
            // an image hotspot sets temp.
            Bitmap bitmap = new BitmapDrawable().getBitmap();
            if (isImageHotSpot) {
                try {
                    // The decode comes first in the try, so on failure temp stays null and the
                    // hotspot keeps the puzzle's action without any replacement.
                    temp = BitmapUtil.decodeFile(new File(destDir, object.getImage_src()),
                            768);
                    // With the appear action the image is only shown after the tap.
                    if (!"appear".equalsIgnoreCase(currentAction)) {
                        // Example: with puzzle action "none" and a hotspot whose
                        // on_selection_interaction action is "appear", the image stays hidden and
                        // action becomes "appear", so the tap reveals it; with a selection action
                        // of "none" the image shows at once.
                        if ("none".equalsIgnoreCase(currentAction) && object.getOn_selection_interaction() != null) {
                            // hotspotAction is declared inside the loop, so the replacement
                            // applies to this hotspot only.
                            hotspotAction = object.getOn_selection_interaction().getAction();
                            if (!"appear".equalsIgnoreCase(object.getOn_selection_interaction().getAction())) {
                                bitmap = temp;
                            }
                        } else {
                            // Any puzzle action other than "appear" or "none", or "none" without a
                            // selection interaction, shows the image at once.
                            bitmap = temp;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Captured for the listeners; it is null for plain hotspots and for failed decodes.
            final Bitmap finalImageHot = temp;
            // Captures the action as it stands for this hotspot.
            final String action = hotspotAction;

            // The hotspot object is also stored as the box's tag below, so code holding only the
            // view can get its data back.
            imageBox.loadImage(bitmap, object.getWidth(), object.getHeight(), object.getX_pos(), object.getY_pos());
            // Save the same object into Tag
            imageBox.setTag(object);
            imageBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // isElementCompleted marks the right tap that completes this puzzle;
                    // isPackCompleted matters only together with it.
                    boolean isElementCompleted = false;
                    boolean isPackCompleted = false;
                    String path;
                    String spiteAnimation;
                    // Right taps take their animation from the puzzle's on_success_interaction;
                    // the hotspot's own interactions do not change their audio.
                    if ("true".equalsIgnoreCase(object.getRight_answer())) {
                        spiteAnimation = puzzle.getOn_success_interaction().getAnimation();

                        // After Correct click this line will check that if this will be last one correct answer then we
                        // will show the audio of onPuzzleCompletion.
                        if (rightAnswersLeft.decrementAndGet() == 0) {
                            // Get the audio file.
                            isElementCompleted = true;
                            // Example: with 2 right answers the second right tap gets the counter
                            // to 0 and plays on_puzzle_completion audio instead of success audio.
                            final String puzzleCompletionAudioFile = puzzle.getOn_puzzle_completion().getAudio();
                            path = new File(destDir, puzzleCompletionAudioFile).getPath();
                        } else {
                            // Get the audio file.
                            final String puzzleCompletionAudioFile = puzzle.getOn_success_interaction().getAudio();
                            path = new File(destDir, puzzleCompletionAudioFile).getPath();
                        }

                    } else {
                        // Wrong taps use the hotspot's on_selection_interaction for animation and
                        // audio only when the puzzle's success action is "none" and the hotspot
                        // has one; otherwise they use the puzzle's on_faliure_interaction.
                        if ("none".equalsIgnoreCase(puzzle.getOn_success_interaction().getAction()) && (object.getOn_selection_interaction() != null)) {
                            final String actionCompletion = object.getOn_selection_interaction().getAction();
                            spiteAnimation = object.getOn_selection_interaction().getAnimation();
                            // Get the audio file.
                            final String interactionAudio = object.getOn_selection_interaction().getAudio();
                            path = new File(destDir, interactionAudio).getPath();
                        } else {
                            final Interaction interaction = puzzle.getOn_faliure_interaction();
                            spiteAnimation = interaction.getAnimation();
                            // Get the audio file.
                            final String interactionAudio = interaction.getAudio();
                            path = new File(destDir, interactionAudio).getPath();
                        }
                    }

                    /**
                     * The pack is completed when this is the last page and no right answers are left.
                     */
                    if (totlePageCount - (pageNo + 1) == 0 && rightAnswersLeft.get() == 0) {
                        // This checks the counter's current value, not this tap's result, but
                        // isPackCompleted is read only inside the isElementCompleted branches. So
                        // only the tap that empties the counter on the last page goes on to pack
                        // completion.
                        isPackCompleted = true;
                    }

                    // Play Audio of a user interaction.
                    if (PuzzleVisitorV2Helper.previousAudioPath != null) {
                        if (!PuzzleVisitorV2Helper.previousAudioPath.equalsIgnoreCase(path)) {
                            mediaManager.stopAudio(PuzzleVisitorV2Helper.previousAudioPath);
                        }
                    }
                    mediaManager.playAudio(path);
                    // Recorded so the next tap or completion step can stop this clip.
                    PuzzleVisitorV2Helper.previousAudioPath = path;
                    // Stays null unless the animation is "sprite", which sends the tap down the
                    // path without a sprite.
                    Sprite sprite = null;
                    if ("sprite".equalsIgnoreCase(spiteAnimation)) {
                        final String actionCompletion = puzzle.getOn_success_interaction().getAction();
                        // For every tap whose animation is "sprite", right or wrong, the sprite
                        // starts as the puzzle's on_success_interaction sprite.
                        final Sprite temSpriteObject = puzzle.getOn_success_interaction().getSprite();
                        sprite = temSpriteObject;
                        // When the puzzle's success action is "none" and the hotspot has both an
                        // on_selection_interaction and an on_success_interaction, the sprite comes
                        // from the hotspot's on_success_interaction instead of the puzzle's.
                        if ("none".equalsIgnoreCase(actionCompletion) && (object.getOn_selection_interaction() != null)
                                && (object.getOn_success_interaction() != null)) {
                            sprite = object.getOn_success_interaction().getSprite();
                        }
                    }
                    // Without a tap sprite, the path without a sprite below is taken.
                    if (sprite != null) {

                        // The sprite's origin is the hotspot's x and y as converted by
                        // Constants.getScaledPoint.
                        final Point point = Constants.getScaledPoint(object.getX_pos(), object.getY_pos(), false);
                        final SpriteImageBox spriteImageBox = new SpriteImageBox(activity, destDir, sprite, null, destDir.getName(),
                                point.x, point.y);
                        // Added after every hotspot box, so it draws over them until
                        // onAnimationEnd removes it.
                        container.addView(spriteImageBox);
                        // Final copies of this tap's results, for the anonymous listeners.
                        final boolean finalIsElementCompleted = isElementCompleted;
                        final boolean finalIsPackCompleted = isPackCompleted;
                        spriteImageBox.setSpriteAnimationListener(new SpriteAnimationListener() {
                            @Override
                            public void onAnimationEnd() {
                                // The finished sprite is removed before the reveal and before any
                                // completion sprite is added.
                                container.removeView(spriteImageBox);

                                // The reveal needs both an image hotspot and this hotspot's own
                                // action, which may come from its on_selection_interaction.
                                if (imageHotspot && "appear".equalsIgnoreCase(action)) {
                                    imageBox.setImageBitmap(finalImageHot);
                                }
                                // Puzzle completion starts only after the tap sprite ends.
                                if (finalIsElementCompleted) {
                                    final String puzzleCompletionAnimation = puzzle.getOn_puzzle_completion().getAnimation();
                                    // onEnd runs when the puzzle completion finishes, and also at
                                    // once when it has no sprite or uses another animation, so
                                    // pack completion always follows puzzle completion.
                                    onPuzzleOrPackCompletion(container, activity, destDir, puzzle.getOn_puzzle_completion(), puzzleCompletionAnimation, new SpriteListener() {
                                        @Override
                                        public void onEnd() {
                                            if (finalIsPackCompleted) {
                                                final String packCompletionAudioFile = puzzleResponse.getGame_contents().getOn_pack_completion().getAudio();
                                                final String audioPath = new File(destDir, packCompletionAudioFile).getPath();
                                                // Same audio hand-over as for the tap: a different
                                                // previous clip is stopped and the pack audio path
                                                // is recorded.
                                                if (PuzzleVisitorV2Helper.previousAudioPath != null) {
                                                    if (!PuzzleVisitorV2Helper.previousAudioPath.equalsIgnoreCase(audioPath)) {
                                                        mediaManager.stopAudio(PuzzleVisitorV2Helper.previousAudioPath);
                                                    }
                                                }
                                                mediaManager.playAudio(audioPath);
                                                PuzzleVisitorV2Helper.previousAudioPath = audioPath;
                                                final String packAnimation = puzzleResponse.getGame_contents().getOn_pack_completion().getAnimation();
                                                // A null listener ends the chain after the pack
                                                // animation.
                                                onPuzzleOrPackCompletion(container, activity, destDir, puzzleResponse.getGame_contents().getOn_pack_completion(), packAnimation, null);
                                            }
                                        }
                                    });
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
                        // For plain hotspots finalImageHot is null, so the box stays without an
                        // image.
                        if ("appear".equalsIgnoreCase(action)) {
                            imageBox.setImageBitmap(finalImageHot);
                        }
                        if (isElementCompleted) {
                            final String puzzleCompletionAnimation = puzzle.getOn_puzzle_completion().getAnimation();
                            final boolean finalIsPackCompleted = isPackCompleted;
                            // Puzzle completion runs right after the tap here, with pack
                            // completion chained through onEnd as in the sprite path.
                            onPuzzleOrPackCompletion(container, activity, destDir, puzzle.getOn_puzzle_completion(), puzzleCompletionAnimation, new SpriteListener() {
                                @Override
                                public void onEnd() {
                                    if (finalIsPackCompleted) {
                                        final String packCompletionAudioFile = puzzleResponse.getGame_contents().getOn_pack_completion().getAudio();
                                        final String audioPath = new File(destDir, packCompletionAudioFile).getPath();
                                        if (PuzzleVisitorV2Helper.previousAudioPath != null) {
                                            if (!PuzzleVisitorV2Helper.previousAudioPath.equalsIgnoreCase(audioPath)) {
                                                mediaManager.stopAudio(PuzzleVisitorV2Helper.previousAudioPath);
                                            }
                                        }
                                        mediaManager.playAudio(audioPath);
                                        PuzzleVisitorV2Helper.previousAudioPath = audioPath;
                                        final String packAnimation = puzzleResponse.getGame_contents().getOn_pack_completion().getAnimation();
                                        onPuzzleOrPackCompletion(container, activity, destDir, puzzleResponse.getGame_contents().getOn_pack_completion(), packAnimation, null);
                                    }
                                }
                            });
                        }
                    }
                    // Taps on a disabled view do not reach the click listener, so a right hotspot
                    // cannot decrement the counter twice; with a sprite this runs right after the
                    // sprite starts.
                    v.setEnabled(false);
                }

            });
            container.addView(imageBox);
        }
    }

    /**
     * Plays the animation of a puzzle or pack completion interaction, centred on the screen,
     * and notifies the listener when it is done.
     */
    private static void onPuzzleOrPackCompletion(final Page container,
                                                 final Activity activity,
                                                 final File destDir,
                                                 final Interaction onPuzzleOrPackCompletion,
                                                 final String animationType,
                                                 final SpriteListener listener) {
        // The action decides only whether the sprite stays in the container after it ends.
        final String action = onPuzzleOrPackCompletion.getAction();
        if ("sprite".equalsIgnoreCase(animationType)) {
            final Sprite sprite = onPuzzleOrPackCompletion.getSprite();
            // The listener is still called, so a missing sprite does not stop the completion
            // chain.
            if (sprite == null) {
                if (listener != null) {
                    listener.onEnd();
                }
                return;
            }
            // Centre of the screen; example: a 1280 by 800 device gives (640, 400).
            final Point pointTemp = new Point(Constants.getDeviceWidth() / 2, Constants.getDeviceHeight() / 2);
            // The cast applies before the division, so halving is integer division: a width of 401
            // gives 200.
            final Point point = new Point((int) sprite.getWidth() / 2, (int) sprite.getHeight() / 2);
            // The top-left is set so the sprite is centred: a 400 by 200 sprite on a 1280 by 800
            // device starts at (440, 300).
            final SpriteImageBox spriteImageBox = new SpriteImageBox(activity, destDir, sprite, null, destDir.getName(),
                    pointTemp.x - point.x, pointTemp.y - point.y);
            // Added last, so it draws over the hotspots and the title.
            container.addView(spriteImageBox);
            spriteImageBox.setSpriteAnimationListener(new SpriteAnimationListener() {
                @Override
                public void onAnimationEnd() {
                    // Remove the sprite unless the action is appear.
                    if (!"appear".equalsIgnoreCase(action)) {
                        // Removal and clearElements happen together; with "appear" the sprite
                        // stays in the container.
                        container.removeView(spriteImageBox);
                        spriteImageBox.clearElements();
                    }
                    // listeners methods calling.
                    if (listener != null) {
                        // Called after the sprite ends, whether or not it was removed.
                        listener.onEnd();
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
            // Non-sprite animations show nothing but still call the listener right away, so pack
            // completion is not held up.
            if (listener != null) {
                listener.onEnd();
            }
        }
    }
}
