/*
 * Shared base for puzzle screens that switches audio and plays sprite animations on a page. Audio
 * goes through a MediaManager, and the last path started is kept in a static field shared by every
 * subclass instance and coordinated with the path PuzzleUtil keeps. Each sprite helper works out a
 * position, then a SpriteImageBox is created, added to the page and started. Views built by
 * playSpriteAnimation remove themselves through dismissAnimation when their animation ends. The
 * component helpers position sprites by matching sprite ids against the page's destination, source
 * and hotspot objects.
 */
package quamerex.activities;

import quamerex.activities.model.PageProperties;
import quamerex.activities.utils.PuzzleUtil;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.DestinationObject;
import quamerex.parser.models.HotSpots;
import quamerex.parser.models.SourceObject;
import quamerex.parser.models.Sprite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.View;

import com.velbevel.activities.Constants;
import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.visitor.SpriteListener;
import com.velbevel.activities.widgets.Page;
import com.velbevel.activities.widgets.SpriteAnimationListener;
import com.velbevel.activities.widgets.SpriteImageBox;

import java.io.File;
import java.util.List;

/**
 * Base class for all activities.
 */
public class BaseActivity {

    protected static final String SPRITE = "sprite";
    /**
     * Last path started by playAudio; because it is static, the next screen that calls playAudio
     * sees and stops this screen's clip.
     */
    protected static String previousAudioPath;
    protected PageProperties pageProperties;
    protected static boolean isCompleted;
    /**
     * Static completion flag; FlipActivity.startPuzzle sets it to false each time a puzzle starts.
     */
    protected static boolean isOnPuzzleCompletionFinished;

    /**
     * Gives other classes the path last started through playAudio, or null if none has been
     * started.
     */
    public static String getPreviousAudioPath() {
        return previousAudioPath;
    }

    /**
     * Plays the given audio and stops the previously running audio.
     *
     * @param mediaManager
     * @param audioPath
     */
    protected void playAudio(MediaManager mediaManager, String audioPath) {
        // Both tracked paths are stopped before the new clip starts. PuzzleUtil's path is left
        // set, so a later stopPreviousAudio may stop it again.
        if (previousAudioPath != null) {
            mediaManager.stopAudio(previousAudioPath);
        }

        if (PuzzleUtil.getPreviousAudioPath() != null) {
            mediaManager.stopAudio(PuzzleUtil.getPreviousAudioPath());
        }

        mediaManager.playAudio(audioPath);
        // Recorded only after playing, so the next call stops this clip.
        previousAudioPath = audioPath;
    }

    /**
     * Stops the previously running audio.
     *
     * @param mediaManager
     */
    protected void stopPreviousAudio(MediaManager mediaManager) {
        // Only the PuzzleUtil path is stopped and cleared; the path kept by playAudio in this
        // class stays set.
        if (PuzzleUtil.getPreviousAudioPath() != null) {
            mediaManager.stopAudio(PuzzleUtil.getPreviousAudioPath());
            PuzzleUtil.previousAudioPath = null;
        }
    }

    /**
     * Plays the given audio without stopping any audio that is still being played.
     *
     * @param mediaManager
     * @param audioPath
     */
    protected void playAudioAsynchronous(MediaManager mediaManager, String audioPath) {
        // Nothing is recorded, so later playAudio or stopPreviousAudio calls do not stop this clip
        // unless the same path was recorded.
        mediaManager.playAudio(audioPath);
    }

    /**
     * Plays every non-null sprite centred on the screen, each in its own SpriteImageBox added to
     * the page. When a sprite's animation ends, the listener's onEnd runs and then that box is
     * removed. With several sprites, onEnd fires once per sprite.
     */
    protected static void playSprite(final PageProperties pageProperties,
                                     String event,
                                     List<Sprite> spriteList, final SpriteListener spriteListener) {

        for (Sprite sprite : spriteList) {
            if (sprite == null) continue;

            // Screen size is read inside the loop, once per sprite.
            final Display display = pageProperties.getContext().getWindowManager().getDefaultDisplay();

            final Point point = new Point();
            display.getSize(point);

            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();

            // Center the sprite on the screen.
            int posX = (screenWidth - sprite.getWidth()) / 2;
            int posY = (screenHeight - sprite.getHeight()) / 2;

            // For a 1080 by 1920 screen and a 200 by 100 sprite, the box starts at (440, 910);
            // integer division drops a half pixel when the difference is odd.
            final SpriteImageBox spriteImageBox = new SpriteImageBox(pageProperties.getContext(),
            pageProperties.getDestinationFile(), sprite, null, pageProperties.getDestinationFile().getName(), posX, posY, true);
            pageProperties.getPage().addView(spriteImageBox);

            spriteImageBox.setSpriteAnimationListener(new SpriteAnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationRepeat() {

                }

                @Override
                public void onAnimationEnd() {
                    if (spriteListener != null) {
                        spriteListener.onEnd();
                    }

                    // Removal happens after onEnd, so the listener still finds the box on the
                    // page.
                    pageProperties.getPage().removeView(spriteImageBox);
                }
            });

            spriteImageBox.startAnimation(null);
        }
    }


    /**
     * Centres each sprite inside a drop rectangle whose top-left is (dropXPos, dropYPos). For a
     * 200-wide drop at x 50 and a 100-wide sprite, x is 50 + (200 - 100) / 2 = 100. A sprite
     * larger than the drop gets a negative offset and starts left of or above the drop.
     */
    protected void playJigsawSprite(PageProperties pageProperties, String event, List<Sprite> spriteList, float dropWidth,
                                    float dropHeight, float dropXPos, float dropYPos) {

        final File destinationFile = pageProperties.getDestinationFile();
        final Activity context = pageProperties.getContext();
        final Page page = pageProperties.getPage();

        for (Sprite sprite : spriteList) {
            if (sprite == null) continue;
            float spriteXPos = (dropWidth - sprite.getWidth()) / 2;
            float spriteYPos = (dropHeight - sprite.getHeight()) / 2;
            spriteXPos = dropXPos + spriteXPos;
            spriteYPos = dropYPos + spriteYPos;
            playSpriteAnimation(destinationFile, context, page, sprite, spriteXPos, spriteYPos);
        }
    }


    /**
     * Offsets each sprite from (dropXPos, dropYPos) by a quarter of the difference between the
     * given size and the sprite size. That amount is scaled by the device size in
     * density-independent units and divided by fixed constants.
     */
    protected void playPageLevelSprite(PageProperties pageProperties, String event, List<Sprite> spriteList,
                                       double width, double height, float dropXPos, float dropYPos) {

        final File destinationFile = pageProperties.getDestinationFile();
        final Activity context = pageProperties.getContext();
        final Page page = pageProperties.getPage();

        for (Sprite sprite : spriteList) {
            if (sprite == null) continue;

            int dropWidth = Constants.getDeviceWidth();
            int dropHeight = Constants.getDeviceHeight();
            float density = pageProperties.getContext().getResources().getDisplayMetrics().density;

            // Example: device width 1462 px at density 2 gives 731, and width 200 with a 100-wide
            // sprite gives 25. The offset is then 731 * 25 / 731 = 25, so x becomes dropXPos + 25.
            float spriteXPos = (float) (dropWidth / density * ((width - sprite.getWidth()) * 0.25)) / 731.0F;
            float spriteYPos = (float) (dropHeight / density * ((height - sprite.getHeight()) * 0.25)) / 411.0F;
            spriteXPos = dropXPos + spriteXPos;
            spriteYPos = dropYPos + spriteYPos;

            playSpriteAnimation(destinationFile, context, page, sprite, spriteXPos, spriteYPos);
        }

    }

    /**
     * For each sprite, looks for objects with the same id, ignoring case, in the page's
     * destination objects, source objects, image hotspots and hotspots, in that order. Only the
     * first match in each list is used, and the sprite plays at that object's x and y without
     * centring. A sprite whose id appears in several lists plays once per list.
     */
    protected void playComponentSprite(PageProperties pageProperties, ActivityPage activityPage, String event,
                                       List<Sprite> spriteList) {

        final List<DestinationObject> destinationObjectList = activityPage.getDestinationObject();
        final List<SourceObject> sourceObjectList = activityPage.getSourceObject();
        final List<HotSpots> imageHotSpotList = activityPage.getImageHotSpots();
        final List<HotSpots> hotSpotList = activityPage.getHotSports();

        final File destinationFile = pageProperties.getDestinationFile();
        final Activity context = pageProperties.getContext();
        final Page page = pageProperties.getPage();

        for (Sprite sprite : spriteList) {
            if (sprite == null) continue;

            // A null list skips that kind of object; an object whose id is null throws a
            // NullPointerException.
            if (destinationObjectList != null) {
                for (DestinationObject destinationObject : destinationObjectList) {
                    if (destinationObject.getId().equalsIgnoreCase(sprite.getId())) {

                        float dropXPos = destinationObject.getXPos();
                        float dropYPos = destinationObject.getYPos();

                        float dropWidth = destinationObject.getWidth();
                        float spriteWidth = sprite.getWidth();
                        float dropHeight = destinationObject.getHeight();
                        float spriteHeight = sprite.getHeight();

                        // The break stops at the first matching destination, so later objects with
                        // the same id are ignored.
                        playSpriteAnimation(destinationFile, context, page, sprite, dropXPos, dropYPos);
                        break;
                    }
                }
            }

            if (sourceObjectList != null) {
                for (SourceObject sourceObject : sourceObjectList) {
                    if (sourceObject.getId().equalsIgnoreCase(sprite.getId())) {

                        float dropXPos = sourceObject.getXPos();
                        float dropYPos = sourceObject.getYPos();

                        float dropWidth = sourceObject.getWidth();
                        float spriteWidth = sprite.getWidth();
                        float dropHeight = sourceObject.getHeight();
                        float spriteHeight = sprite.getHeight();

                        playSpriteAnimation(destinationFile, context, page, sprite, dropXPos, dropYPos);
                        break;
                    }
                }
            }

            if (imageHotSpotList != null) {
                for (HotSpots hotSpots : imageHotSpotList) {
                    if (hotSpots.getId().equalsIgnoreCase(sprite.getId())) {

                        float dropXPos = hotSpots.getXPos();
                        float dropYPos = hotSpots.getYPos();

                        float dropWidth = (float) hotSpots.getWidth();
                        float spriteWidth = sprite.getWidth();
                        float dropHeight = (float) hotSpots.getHeight();
                        float spriteHeight = sprite.getHeight();

                        playSpriteAnimation(destinationFile, context, page, sprite, dropXPos, dropYPos);
                        break;
                    }
                }
            }

            if (hotSpotList != null) {
                for (HotSpots hotSpots : hotSpotList) {
                    if (hotSpots.getId().equalsIgnoreCase(sprite.getId())) {

                        float dropXPos = hotSpots.getXPos();
                        float dropYPos = hotSpots.getYPos();

                        float dropWidth = (float) hotSpots.getWidth();
                        float spriteWidth = sprite.getWidth();
                        float dropHeight = (float) hotSpots.getHeight();
                        float spriteHeight = sprite.getHeight();

                        playSpriteAnimation(destinationFile, context, page, sprite, dropXPos, dropYPos);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Unlike playComponentSprite, every matching destination plays, not only the first, and the
     * sprite is centred inside it. A sprite whose id matches a source object is instead played at
     * the top-left of each destination whose id equals sourceId.
     */
    protected void playSuccessComponentSprite(PageProperties pageProperties, ActivityPage activityPage, String event,
                                       List<Sprite> spriteList, String sourceId) {

        final List<DestinationObject> destinationObjectList = activityPage.getDestinationObject();
        final List<SourceObject> sourceObjectList = activityPage.getSourceObject();

        final File destinationFile = pageProperties.getDestinationFile();
        final Activity context = pageProperties.getContext();
        final Page page = pageProperties.getPage();

        int drawWidth = Constants.getDeviceWidth();
        int drawHeight = Constants.getDeviceHeight();

        // Converts the device size in pixels to density-independent units; for example, 2560 px at
        // density 2 gives 1280.
        float deviceHeight = (drawHeight / pageProperties.getContext().getResources().getDisplayMetrics().density);
        float deviceWidth = (drawWidth / pageProperties.getContext().getResources().getDisplayMetrics().density);

        for (Sprite sprite : spriteList) {
            if (sprite == null) continue;

                if (destinationObjectList != null) {
                    for (DestinationObject destinationObject : destinationObjectList) {
                        if (destinationObject.getId().equalsIgnoreCase(sprite.getId())) {

                            float dropXPos = destinationObject.getXPos();
                            float dropYPos = destinationObject.getYPos();

                            float dropWidth = destinationObject.getWidth();
                            float spriteWidth = sprite.getWidth();
                            float dropHeight = destinationObject.getHeight();
                            float spriteHeight = sprite.getHeight();

                            // Example: with deviceWidth 1280, a 300-wide drop and a 100-wide
                            // sprite, the offset is (200 * 1280 / 2) / 1280 = 100, which centres
                            // the sprite. Other device widths scale the offset in proportion.
                            float spriteXPos = dropXPos + ((dropWidth - spriteWidth) * deviceWidth / 2) / 1280f;
                            float spriteYPos = dropYPos + ((dropHeight - spriteHeight) * deviceHeight / 2) / 752f;

                            playSpriteAnimation(destinationFile, context, page, sprite, spriteXPos, spriteYPos);
                        }
                    }
                }

            // Skipped when either list is null, because the target position comes from the
            // destination list.
            if (sourceObjectList != null && destinationObjectList != null) {
                for (SourceObject sourceObject : sourceObjectList) {
                    if (sourceObject.getId().equalsIgnoreCase(sprite.getId())) {
                        for (DestinationObject destinationObject : destinationObjectList) {
                            if (destinationObject.getId().equalsIgnoreCase(sourceId)) {

                                float dropXPos = destinationObject.getXPos();
                                float dropYPos = destinationObject.getYPos();

                                float dropWidth = destinationObject.getWidth();
                                float spriteWidth = sprite.getWidth();
                                float dropHeight = destinationObject.getHeight();
                                float spriteHeight = sprite.getHeight();

                                // Placed at the destination's own x and y, with no centring.
                                playSpriteAnimation(destinationFile, context, page, sprite, dropXPos, dropYPos);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Plays one sprite at (xPos, yPos) and removes its view when the animation ends. The image is
     * read from the sprite location under destinationFile, and BitmapFactory.decodeFile returns
     * null when the file cannot be decoded.
     */
    protected void playSpriteAnimation(File destinationFile, Activity context, final Page page, Sprite sprite, float xPos, float yPos) {
        final SpriteImageBox spriteImageBox = new SpriteImageBox(context,
                destinationFile, sprite, null, destinationFile.getName(), 0, 0, false);

        Bitmap spriteImage = BitmapFactory.decodeFile(new File(destinationFile, sprite.getSpriteLoc()).getAbsolutePath());

        // The position is passed here; the box itself was constructed at 0, 0.
        spriteImageBox.loadImage(context, spriteImage, sprite, xPos, yPos, true);
        page.addView(spriteImageBox);

        spriteImageBox.setSpriteAnimationListener(new SpriteAnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationRepeat() {

            }

            @Override
            public void onAnimationEnd() {
                // Runs once the animation ends, so each box removes itself from the page.
                dismissAnimation(spriteImageBox, page);
            }
        });

        spriteImageBox.startAnimation(null);
    }

    /**
     * Does nothing unless page is non-null and v is a SpriteImageBox; any other view stays on the
     * page.
     */
    protected void dismissAnimation(final View v, final Page page) {
        if (page != null && v instanceof SpriteImageBox) {
            SpriteImageBox spritebox = (SpriteImageBox) v;
            page.removeView(spritebox);
            // Elements are cleared only after the view has left the page.
            spritebox.clearElements();
        }
    }
}
