/*
 * Builds one tap-to-play puzzle page from a parsed activity book and reacts to taps on its hotspot
 * boxes. startPuzzle must run first: it reads the page, lays out the background, the title, one
 * HotSpotBox per image hotspot and the optional camera and done buttons, and it works out in
 * advance which hotspots overlap. A tap first runs the events of the hotspot overlapping the
 * tapped one, then the tapped hotspot's own success, selection or failure events, playing sprites
 * and audio files resolved against the page's destination directory. All hotspot listeners share
 * one counter of correct answers still untapped. When it reaches zero, the page's
 * puzzle-completion sprite and audio run, followed by local broadcasts and, on the last page, the
 * pack-completion sequence. The shared audioPath field holds the last clip started, so completion
 * can wait for it to finish.
 */
package quamerex.activities;

import quamerex.activities.model.Interaction;
import quamerex.activities.model.PageProperties;
import quamerex.activities.utils.PuzzleUtil;
import quamerex.eventhandlers.TapToPlayEventHandler;
import quamerex.parser.ActivityBook;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.DestinationObject;
import quamerex.parser.models.DoneButtonObject;
import quamerex.parser.models.HotSpots;
import quamerex.parser.models.OnFaliureInteraction;
import quamerex.parser.models.OnPackCompletion;
import quamerex.parser.models.OnPuzzleCompletion;
import quamerex.parser.models.OnSuccessInteraction;
import quamerex.parser.models.PictureObject;
import quamerex.parser.models.SourceObject;
import quamerex.parser.models.Sprite;
import quamerex.parser.models.Title;
import quamerex.ui.ActivitiesHomeActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velbevel.activities.R;
import com.velbevel.activities.model.OnLoadBean;
import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.visitor.BitmapUtil;
import com.velbevel.activities.visitor.SpriteListener;
import com.velbevel.activities.widgets.AnimImageView;
import com.velbevel.activities.widgets.HotSpotBox;
import com.velbevel.activities.widgets.ImageBox;
import com.velbevel.activities.widgets.Page;
import com.velbevel.activities.widgets.SpriteAnimationListener;
import com.velbevel.activities.widgets.SpriteImageBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The playAudio, playSprite, playComponentSprite and playPageLevelSprite helpers called here are
 * not declared in this class, so they come from BaseActivity or its supertypes. This class only
 * decides which of them to call, with which data, and in what order.
 */
public class TapToPlayActivity extends BaseActivity {

    /**
     * Parsed book; its game contents give the list of pages indexed by pageNo and the
     * pack-completion settings read by the done buttons and executeOnPackCompletion.
     */
    private ActivityBook activityBook;
    /**
     * Plays clips by absolute path and lets a completion listener be attached to a path; taken
     * from pageProperties in startPuzzle and shared by every listener on the page.
     */
    private MediaManager mediaManager;
    MediaPlayer.OnCompletionListener listener = null;
    /**
     * Absolute path of the last clip started by a hotspot tap or page-level event. It starts empty
     * and keeps its value across taps, so the completion block may see a clip from an earlier tap.
     * Completion checks whether it names an existing file to decide whether to wait for that clip
     * before playing its own events.
     */
    String audioPath = "";
    /**
     * Hotspot id to its box on the page, filled as the boxes are created; getIntersectedIB finds
     * partner boxes here, so it holds every box before any tap can arrive.
     */
    TreeMap<String, ImageBox> viewsList = new TreeMap<>();
    /**
     * Image hotspots of the current page, kept in the order the parser gave them; this order
     * decides overlap pairing and first-match lookups.
     */
    List<HotSpots> imageHotSpotsList;
    /**
     * Hotspot id to the first other hotspot whose rectangle overlaps it, or to null when none
     * does; built by sortCouples before any box exists.
     */
    TreeMap<String, HotSpots> intercetedList = new TreeMap<>();
    /**
     * Recomputed on each tap from the remaining-correct counter; isPackCompleted is set true only
     * when the puzzle is done on the last page of the book.
     */
    boolean isPuzzleCompleted = false;
    boolean isPackCompleted = false;
    /**
     * Optional camera and done buttons, created only when the page data defines them.
     */
    private ImageBox takePictureIV;
    private ImageBox doneButtonIV;
    private File destDir;
    /**
     * Built-in done icon, created only for the Sing Along activity.
     */
    ImageView doneBtnIV;
    /**
     * Ids of correct hotspots already counted. A repeat tap, or a hotspot already counted through
     * an overlapping partner, then leaves the counter unchanged.
     */
    List<String> clickedItems = new ArrayList<>();
    private boolean multiLayerExisted = false;
    private ActivityPage activityPage;
    /**
     * Action names compared case-insensitively with a hotspot's on-load, success, failure and
     * selection actions when deciding whether its box starts with its own image.
     */
    public static final String NONE = "none";
    public static final String APPEAR = "appear";
    /**
     * Context taken from pageProperties; used to create views and as the LocalBroadcastManager
     * context for the completion broadcasts.
     */
    private Activity activity;
    /**
     * Completion settings, read again from the page or the book each time a completion path runs,
     * so they always reflect the current data.
     */
    OnPuzzleCompletion onPuzzleCompletion;
    OnPackCompletion onPackCompletion;
    String activityName;

    /**
     * Builds the page described by pageProperties and wires all its listeners. It must run before
     * any tap handling, because the listeners read the fields it sets. Calling it again clears the
     * page's views and the clicked list and recomputes overlaps, so the correct-answer count
     * starts again from the data.
     */
    public void startPuzzle(PageProperties pageProperties) {
        this.pageProperties = pageProperties;
        this.activityBook = pageProperties.getActivityBook();
        List<ActivityPage> activityPages = activityBook.getGameContents().getActivityPages();
        int pageNo = pageProperties.getPageNo();
        // pageNo indexes the book's page list, so it must lie in 0..size-1 or get throws before
        // anything is built.
        this.activityPage = activityPages.get(pageNo);
        destDir = pageProperties.getDestinationFile();
        // This activity is the context for every view, intent and broadcast created below.
        activity = pageProperties.getContext();
        mediaManager = pageProperties.getMediaManager();
        Page page = pageProperties.getPage();
        activityName = activityBook.getActivityTitle();
        // Screen size in pixels of the default display, used only to size and place the Sing Along
        // done icon.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        pageProperties.getContext().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // Cleared so that a rebuilt page counts each correct answer again.
        clickedItems.clear();
        // Compared with pageNo to tell the last page: with 3 pages and pageNo 2, 3 - (2 + 1) = 0
        // marks the last page.
        int pageSize = activityPages.size();
        boolean isImageHotSpots;
        imageHotSpotsList = activityPage.getImageHotSpots();
        isImageHotSpots = isImageHotSpots(imageHotSpotsList);
        // Overlaps are computed from the data before the null-page check, so the map is filled
        // even when no views are built.
        intercetedList = sortCouples(imageHotSpotsList);
        if (page == null) return;

        // Order matters here: old views go first, then the background and the title, and the
        // hotspot boxes are added after them.
        page.removeAllViews();
        addPuzzleBackground(destDir, page);
        addTitleBackground(destDir, activity, page);
        // On-load interactions are not played here; they are handed to the home activity under
        // this page's number.
        playOnLoadEvents(pageProperties, activity, pageNo);

        activityPage.getOnSuccessInteraction().getAction();
        AtomicInteger success = new AtomicInteger(imageHotSpotsList.size());
        // Counts hotspots marked as right answers. The puzzle completes once that many distinct
        // right hotspots have been counted. For example, with 5 hotspots of which 2 are right, the
        // tap that counts the second distinct right one completes it.
        int rightCount = 0;
        for (HotSpots ht : imageHotSpotsList) {
            if (ht.getRightAnswer())
                rightCount++;
        }
        // An AtomicInteger, because the anonymous listeners below must capture a final variable
        // yet change its value. The boxes on this page all share this one counter.
        final AtomicInteger remainingCorrect = new AtomicInteger(rightCount);
        for (final HotSpots object : imageHotSpotsList) {
            // One box per hotspot; the click listener below closes over object and imageBox.
            final ImageBox imageBox = new HotSpotBox(activity, object);
            // An empty BitmapDrawable holds no image, so a box given this bitmap starts with
            // nothing of its own to show.
            Bitmap blankBitmap = new BitmapDrawable().getBitmap();
            Bitmap bitmap;
            if (isImageHotSpots) {
                // Image file names in the data are resolved against destDir.
                File imagePath = new File(destDir, object.getImageSrc());
                bitmap = BitmapUtil.decodeFile(imagePath, 768);
                // Each of these getters is dereferenced at once, so every image hotspot must carry
                // all four interactions.
                String onLoadAction = object.getOnLoadInteraction().getAction();
                String successAction = object.getOnSuccessInteraction().getAction();
                String failureAction = object.getOnFaliureInteraction().getAction();
                String onSelectionAction = object.getOnSelectionInteraction().getAction();
                // The image is only shown when it appears on load, or is hidden on load but appears on an interaction
                if (onLoadAction != null && onLoadAction.equalsIgnoreCase(APPEAR))
                    ;
                else if (onLoadAction != null && onLoadAction.equalsIgnoreCase(NONE) &&
                        ((successAction != null && successAction.equalsIgnoreCase(APPEAR))
                        || (failureAction != null && failureAction.equalsIgnoreCase(APPEAR))
                        || (onSelectionAction != null && onSelectionAction.equalsIgnoreCase(APPEAR))));
                else
                    bitmap = blankBitmap;
            } else {
                bitmap = blankBitmap;
            }

            // Position and size come straight from the hotspot data; loadImage takes floats, hence
            // the casts and boxing.
            imageBox.loadImage(bitmap, (float) object.getWidth(), (float) object.getHeight(), Float.valueOf(object.getXPos()), Float.valueOf(object.getYPos()));
            imageBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The tap is ignored unless this hotspot's id belongs to the page the pager is
                    // showing now.
                    if (checkExistedInPage(object.getId())) {
                        final HotSpots hotSpots = object;
                        final ImageBox ib = imageBox;
                        ImageBox intersectedIB;
                        HotSpots intersectedImageHotSports = null;
                        // Overlap partner from the precomputed map. It is null when nothing
                        // overlaps this hotspot, and then only the tapped hotspot's own events
                        // run.
                        Map.Entry<String, ImageBox> intersectedImageBox = getIntersectedIB(object);
                        // Stays the empty bitmap when there is no partner.
                        Bitmap intersectedIBBitmap = new BitmapDrawable().getBitmap();
                        if (intersectedImageBox != null) {
                            // The entry key is the partner's image file name, not its id, so the
                            // partner is looked up below by image name.
                            String imageSrc = intersectedImageBox.getKey();
                            intersectedIB = intersectedImageBox.getValue();
                            File file = new File(destDir, imageSrc);
                            intersectedIBBitmap = BitmapUtil.decodeFile(file, 768);
                            // Finds the partner's data by matching image file names, ignoring
                            // case. The first match wins, so two hotspots sharing one image both
                            // resolve to the earlier one.
                            for (HotSpots ht : imageHotSpotsList) {
                                if (ht.getImageSrc().equalsIgnoreCase(imageSrc)) {
                                    intersectedImageHotSports = ht;
                                    break;
                                }
                            }

                            // Tapping a box also counts its overlapping partner as answered when
                            // the partner is a right answer not yet counted. The test for a
                            // non-zero counter keeps it from going below zero.
                            if (intersectedImageHotSports != null && intersectedImageHotSports.getRightAnswer() && remainingCorrect.get() != 0 &&
                                    !clickedItems.contains(intersectedImageHotSports.getId())) {
                                remainingCorrect.decrementAndGet();
                                clickedItems.add(intersectedImageHotSports.getId());
                            }
                            // The partner's events are chosen in this order: selection if it
                            // appears or disappears, else success if it is non-null and appears or
                            // disappears, else failure. Selection therefore wins even for a
                            // right-answer partner.
                            Interaction onSelectionInteraction = TapToPlayEventHandler.getOnSelectionInteraction(intersectedImageHotSports);
                            Interaction onSuccessInteraction = TapToPlayEventHandler.getOnSuccessInteraction(intersectedImageHotSports, activityPage);
                            Interaction onFailureInteraction = TapToPlayEventHandler.getOnFilureInteraction(intersectedImageHotSports, activityPage);
                            if (onSelectionInteraction.getActionType() == ActionType.APPEAR || onSelectionInteraction.getActionType() == ActionType.DISAPPEAR) {
                                String audio = onSelectionInteraction.getAudio();
                                // File(File, String) throws on a null child, so a missing audio
                                // name is replaced by an empty one.
                                final String audioPath = new File(destDir, audio == null ? "" : audio).getAbsolutePath();
                                // APPEAR shows the partner's own image in its box; DISAPPEAR
                                // removes the partner's box from the page.
                                if (onSelectionInteraction.getActionType() == ActionType.APPEAR) {
                                    if (intersectedIB != null)
                                        intersectedIB.setImageBitmap(intersectedIBBitmap);
                                } else
                                    page.removeView(intersectedIB);
                                playComponentSprite(pageProperties, activityPage, onSelectionInteraction.getAnimation(), onSelectionInteraction.getSprite());
                                // Audio plays only when the interaction names a non-empty file.
                                if (onSelectionInteraction.getAudio() != null && !onSelectionInteraction.getAudio().isEmpty()) {
                                    playAudio(mediaManager, audioPath);
                                }
                            } else if (onSuccessInteraction != null && (onSuccessInteraction.getActionType() == ActionType.APPEAR || onSuccessInteraction.getActionType() == ActionType.DISAPPEAR)) {
                                String audio = onSuccessInteraction.getAudio();
                                final String audioPath = new File(destDir, audio == null ? "" : audio).getAbsolutePath();
                                if (onSuccessInteraction.getActionType() == ActionType.APPEAR) {
                                    if (intersectedIB != null)
                                        intersectedIB.setImageBitmap(intersectedIBBitmap);
                                } else
                                    page.removeView(intersectedIB);
                                playComponentSprite(pageProperties, activityPage, onSuccessInteraction.getAnimation(), onSuccessInteraction.getSprite());
                                if (onSuccessInteraction.getAudio() != null && !onSuccessInteraction.getAudio().isEmpty()) {
                                    playAudio(mediaManager, audioPath);
                                }
                            } else {
                                // Fallback branch: unlike the two above, a failure action that is
                                // neither APPEAR nor DISAPPEAR leaves the partner box untouched,
                                // but its sprite and audio still play.
                                String audio = onFailureInteraction.getAudio();
                                final String audioPath = new File(destDir, audio == null ? "" : audio).getAbsolutePath();
                                if (onFailureInteraction.getActionType() == ActionType.APPEAR) {
                                    if (intersectedIB != null)
                                        intersectedIB.setImageBitmap(intersectedIBBitmap);
                                } else if (onFailureInteraction.getActionType() == ActionType.DISAPPEAR)
                                    page.removeView(intersectedIB);
                                playComponentSprite(pageProperties, activityPage, onFailureInteraction.getAnimation(), onFailureInteraction.getSprite());
                                if (audio != null && !audio.isEmpty()) {
                                    playAudio(mediaManager, audioPath);
                                }
                            }
                        }
                        // The tapped hotspot's own events always run after the partner's, and only
                        // they lead to the completion check.
                        playAllEvents(ib, hotSpots, view);
                    }
                }

                // Reads the pager position from the home activity and checks, ignoring case,
                // whether Id is among that page's image hotspots. A position past the last page
                // gives false. Any exception, such as a context that is not an
                // ActivitiesHomeActivity, is printed and also gives false, so the tap does
                // nothing.
                private boolean checkExistedInPage(String Id) {
                    try {
                        int currentPosition = ((ActivitiesHomeActivity) pageProperties.getContext()).viewPager.getCurrentItem();
                        if (currentPosition < activityPages.size()) {
                            ActivityPage activityPage = activityPages.get(currentPosition);
                            List<HotSpots> currentHS = activityPage.getImageHotSpots();
                            for (HotSpots ht : currentHS) {
                                if (ht.getId().equalsIgnoreCase(Id))
                                    return true;
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    return false;
                }

                // Runs the tapped hotspot's events and then the completion check. A right answer
                // counts toward completion and plays the page-level success events, then the
                // hotspot's own. Any other answer plays selection or failure events, then the
                // page-level failure events. Each clip started this way is stored in the audioPath
                // field so that completion can wait for it.
                private void playAllEvents(final ImageBox ib, final HotSpots hotSpots, View view) {
                    new BitmapDrawable().getBitmap();
                    File imagePath = new File(destDir, hotSpots.getImageSrc());
                    // The hotspot's own image, shown in its box when the chosen action is APPEAR.
                    final Bitmap imgBitmap = BitmapUtil.decodeFile(imagePath, 768);
                    boolean rightAnswer = hotSpots.getRightAnswer();
                    Interaction onSelectionInteraction = TapToPlayEventHandler.getOnSelectionInteraction(hotSpots);
                    Interaction onSuccessInteraction = TapToPlayEventHandler.getOnSuccessInteraction(hotSpots, activityPage);
                    Interaction onFailureInteraction = TapToPlayEventHandler.getOnFilureInteraction(hotSpots, activityPage);
                    if (rightAnswer) {
                        // Counts this hotspot once. A repeat tap, or one already counted through a
                        // partner, leaves the counter as it is.
                        if (remainingCorrect.get() != 0 && !clickedItems.contains(hotSpots.getId())) {
                            remainingCorrect.decrementAndGet();
                            clickedItems.add(hotSpots.getId());
                        }
                        // Page-level success audio plays on each right tap whose file exists,
                        // before the hotspot's own clip, and becomes the clip that completion
                        // waits for.
                        OnSuccessInteraction onSuccessPage = activityPage.getOnSuccessInteraction();
                        if (onSuccessPage != null) {
                            if (onSuccessPage.getAudio() != null && !TextUtils.isEmpty(onSuccessPage.getAudio())) {
                                File file = new File(destDir, onSuccessPage.getAudio());
                                String audioOnSuccessPagePath = file.getAbsolutePath();
                                if (new File(audioOnSuccessPagePath).isFile()) {
                                    audioPath = audioOnSuccessPagePath;
                                    playAudio(mediaManager, audioPath);
                                }
                            }
                        }
                        // Hotspot-level success runs only for APPEAR or DISAPPEAR; with any other
                        // action the right tap still counts but shows nothing more.
                        if (onSuccessInteraction != null && (onSuccessInteraction.getActionType() == ActionType.APPEAR || onSuccessInteraction.getActionType() == ActionType.DISAPPEAR)) {
                            String audio = onSuccessInteraction.getAudio();
                            final String audioPath = new File(destDir, audio == null ? "" : audio).getAbsolutePath();
                            if (onSuccessInteraction.getActionType() == ActionType.APPEAR) {
                                if (ib != null)
                                    ib.setImageBitmap(imgBitmap);
                            } else
                                page.removeView(ib);
                            // With no hotspot sprites, the page-level success sprite plays over
                            // this hotspot's rectangle instead. Otherwise each listed sprite is
                            // centred on its matching element and hides this box while it runs.
                            if (onSuccessInteraction.getSprite().isEmpty()) {
                                if (activityPage.getOnSuccessInteraction() != null) {
                                    List<Sprite> spriteList = new ArrayList<>();
                                    Sprite sprite = activityPage.getOnSuccessInteraction().getSprite();
                                    if (sprite != null)
                                        spriteList.add(sprite);
                                    if (!spriteList.isEmpty()) {
                                        playPageLevelSprite(pageProperties, activityPage.getOnSuccessInteraction().getAnimation(), spriteList, hotSpots.getWidth(), hotSpots.getHeight(), hotSpots.getXPos(), hotSpots.getYPos());
                                    }
                                }
                            } else {
                                playHideAndAppearSprite(pageProperties, activityPage, onSuccessInteraction.getAnimation(), onSuccessInteraction.getSprite(), ib);
                            }
                            // A missing name resolves to the destDir path itself, which isFile
                            // rejects while it is a directory. Then no clip plays and audioPath
                            // keeps its earlier value.
                            if (new File(audioPath).isFile()) {
                                TapToPlayActivity.this.audioPath = audioPath;
                                playAudio(mediaManager, TapToPlayActivity.this.audioPath);
                            }
                        }
                    } else {
                        success.decrementAndGet();
                        // A wrong tap whose selection action appears or disappears uses the
                        // selection interaction; otherwise the failure interaction applies.
                        if (onSelectionInteraction.getActionType() == ActionType.APPEAR || onSelectionInteraction.getActionType() == ActionType.DISAPPEAR) {
                            String audio = onSelectionInteraction.getAudio();
                            final String audioPath = new File(destDir, audio == null ? "" : audio).getAbsolutePath();
                            if (onSelectionInteraction.getActionType() == ActionType.APPEAR) {
                                if (ib != null)
                                    ib.setImageBitmap(imgBitmap);
                            } else
                                page.removeView(ib);
                            playHideAndAppearSprite(pageProperties, activityPage, onSelectionInteraction.getAnimation(), onSelectionInteraction.getSprite(), ib);
                            if (new File(audioPath).isFile()) {
                                TapToPlayActivity.this.audioPath = audioPath;
                                playAudio(mediaManager, TapToPlayActivity.this.audioPath);
                            }
                        } else {
                            String audio = onFailureInteraction.getAudio();
                            final String audioPath = new File(destDir, audio == null ? "" : audio).getAbsolutePath();
                            if (onFailureInteraction.getActionType() == ActionType.APPEAR) {
                                if (ib != null)
                                    ib.setImageBitmap(imgBitmap);
                            } else if (onFailureInteraction.getActionType() == ActionType.DISAPPEAR)
                                page.removeView(ib);
                            // Like the success case: an empty hotspot sprite list falls back to
                            // the page-level failure sprite, drawn over this hotspot's rectangle.
                            if (onFailureInteraction.getSprite().isEmpty()) {
                                if (activityPage.getOnFaliureInteraction() != null) {
                                    if (activityPage.getOnFaliureInteraction() != null) {
                                        List<Sprite> spriteList = new ArrayList<>();
                                        Sprite sprite = activityPage.getOnFaliureInteraction().getSprite();
                                        if (sprite != null)
                                            spriteList.add(sprite);
                                        if (!spriteList.isEmpty()) {
                                            playPageLevelSprite(pageProperties, activityPage.getOnFaliureInteraction().getAnimation(), spriteList, hotSpots.getWidth(), hotSpots.getHeight(), hotSpots.getXPos(), hotSpots.getYPos());
                                        }
                                    }
                                }
                            } else {
                                playComponentSprite(pageProperties, activityPage, onFailureInteraction.getAnimation(), onFailureInteraction.getSprite());
                            }
                            if (new File(audioPath).isFile()) {
                                TapToPlayActivity.this.audioPath = audioPath;
                                playAudio(mediaManager, TapToPlayActivity.this.audioPath);
                            }
                        }
                        // Page-level failure audio and sprite follow each wrong tap, after the
                        // hotspot's own events. This clip, when its file exists, replaces
                        // audioPath.
                        OnFaliureInteraction faliureInteraction = activityPage.getOnFaliureInteraction();

                        if (faliureInteraction != null) {
                            if (faliureInteraction.getAudio() != null && !TextUtils.isEmpty(faliureInteraction.getAudio())) {
                                File file = new File(destDir, faliureInteraction.getAudio());
                                String audioOnLoadPagePath = file.getAbsolutePath();
                                if (new File(audioOnLoadPagePath).isFile()) {
                                    audioPath = audioOnLoadPagePath;
                                    playAudio(mediaManager, audioPath);
                                }
                            }
                            if (faliureInteraction.getSprite() != null) {
                                List<Sprite> spriteList = new ArrayList<>();
                                spriteList.add(faliureInteraction.getSprite());
                                if (!spriteList.isEmpty()) {
                                    // Null listener: nothing waits for this sprite's end.
                                    playSprite(pageProperties, faliureInteraction.getAnimation(), spriteList, null);
                                }
                            }
                        }
                    }
                    // Recomputed on each tap. The counter only goes down, so once it is zero every
                    // later tap on this page runs the completion block again.
                    isPuzzleCompleted = false;
                    if (remainingCorrect.get() == 0)
                        isPuzzleCompleted = true;

                    if (isPuzzleCompleted) {
                        // Pack completion requires the last page. With pageSize 4 and pageNo 3, 4
                        // - 4 = 0 sets the pack flag; on any earlier page it is false.
                        if (pageSize - (pageNo + 1) != 0)
                            isPackCompleted = false;
                        else if ((remainingCorrect.get() == 0)) {
                            isPackCompleted = true;
                        }
                        // If audioPath names an existing file, whether the clip just started or an
                        // earlier one, completion waits for it through a completion listener.
                        // Otherwise the completion sprite and audio start at once.
                        onPuzzleCompletion = activityPage.getOnPuzzleCompletion();
                        if (audioPath == null || !new File(audioPath).isFile()) {
                            if (onPuzzleCompletion.getSprite() != null) {
                                List<Sprite> spriteList = new ArrayList<>();
                                spriteList.add(onPuzzleCompletion.getSprite());
                                playSprite(pageProperties, onPuzzleCompletion.getAnimation(), spriteList, null);
                            }

                            if (onPuzzleCompletion.getAudio() != null && !TextUtils.isEmpty(onPuzzleCompletion.getAudio())) {
                                File file = new File(destDir, activityPage.getOnPuzzleCompletion().getAudio());
                                String audioOnPuzzleCompletePath = file.getAbsolutePath();
                                if (audioOnPuzzleCompletePath != null && new File(audioOnPuzzleCompletePath).isFile()) {
                                    playAudio(mediaManager, audioOnPuzzleCompletePath);
                                    // After the completion clip ends, a puzzle_completion
                                    // broadcast is posted 500 ms later. Pack completion, if due,
                                    // starts at once, so its sprite and audio begin before that
                                    // broadcast.
                                    mediaManager.setOnCompletionListener(audioOnPuzzleCompletePath, new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            // new Handler() binds to the looper of the thread
                                            // running this callback, so the broadcast is posted
                                            // back onto that thread after the delay.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent("from_pack_completion_class");
                                                    intent.putExtra("message", "This is my message!");
                                                    intent.putExtra("from_completion", "puzzle_completion");
                                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                                }
                                            }, 500);
                                            if (isPackCompleted) {
                                                executeOnPackCompletion();
                                            }
                                        }
                                    });
                                } else {
                                    // Completion audio is named but its file does not exist: the
                                    // same broadcast and pack step follow without waiting.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent("from_pack_completion_class");
                                            intent.putExtra("message", "This is my message!");
                                            intent.putExtra("from_completion", "puzzle_completion");
                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                        }
                                    }, 500);
                                    if (isPackCompleted) {
                                        executeOnPackCompletion();
                                    }
                                }
                            } else {
                                // No completion audio at all: here the pack step is delayed 1000
                                // ms, so it follows the 500 ms puzzle broadcast instead of going
                                // before it.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent("from_pack_completion_class");
                                        intent.putExtra("message", "This is my message!");
                                        intent.putExtra("from_completion", "puzzle_completion");
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    }
                                }, 500);
                                if (isPackCompleted) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            executeOnPackCompletion();
                                        }
                                    }, 1000);
                                }
                            }

                        } else {
                            // Wait for the current audio to finish before playing the puzzle completion events
                            mediaManager.setOnCompletionListener(audioPath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    // Once the earlier clip finishes, the same steps run as in the
                                    // immediate branch above: completion sprite, completion audio,
                                    // then the broadcast and the pack step.
                                    if (onPuzzleCompletion.getSprite() != null) {
                                        List<Sprite> spriteList = new ArrayList<>();
                                        spriteList.add(onPuzzleCompletion.getSprite());
                                        playSprite(pageProperties, onPuzzleCompletion.getAnimation(), spriteList, null);
                                    }

                                    if (onPuzzleCompletion.getAudio() != null && !TextUtils.isEmpty(onPuzzleCompletion.getAudio())) {
                                        File file = new File(destDir, activityPage.getOnPuzzleCompletion().getAudio());
                                        String audioOnPuzzleCompletePath = file.getAbsolutePath();
                                        if (audioOnPuzzleCompletePath != null && new File(audioOnPuzzleCompletePath).isFile()) {
                                            playAudio(mediaManager, audioOnPuzzleCompletePath);
                                            mediaManager.setOnCompletionListener(audioOnPuzzleCompletePath, new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer completedPlayer) {
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Intent intent = new Intent("from_pack_completion_class");
                                                            intent.putExtra("message", "This is my message!");
                                                            intent.putExtra("from_completion", "puzzle_completion");
                                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                                        }
                                                    }, 500);
                                                    if (isPackCompleted) {
                                                        executeOnPackCompletion();
                                                    }
                                                }
                                            });
                                        } else {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent("from_pack_completion_class");
                                                    intent.putExtra("message", "This is my message!");
                                                    intent.putExtra("from_completion", "puzzle_completion");
                                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                                }
                                            }, 500);
                                            if (isPackCompleted) {
                                                executeOnPackCompletion();
                                            }
                                        }
                                    } else {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent("from_pack_completion_class");
                                                intent.putExtra("message", "This is my message!");
                                                intent.putExtra("from_completion", "puzzle_completion");
                                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                            }
                                        }, 500);
                                        if (isPackCompleted) {
                                            executeOnPackCompletion();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
            // Registered by id so that getIntersectedIB can find this box when a hotspot
            // overlapping it is tapped.
            page.addView(imageBox);
            viewsList.put(object.getId(), imageBox);
        }
        // Optional camera button built from the page's picture object.
        PictureObject pictureObject = activityPage.getPictureObject();
        if (pictureObject != null) {
            takePictureIV = new HotSpotBox(activity, pictureObject);
            Bitmap imgBitmap = BitmapUtil.decodeFile(new File(destDir, pictureObject.getImageSrc()), 768);
            takePictureIV.loadImage(imgBitmap, pictureObject.getWidth(), pictureObject.getHeight(), pictureObject.getxPos(), pictureObject.getyPos());
            takePictureIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap targets a new JPEG file in a folder on external storage, named with
                    // the current time in milliseconds, so separate taps write separate files.
                    String imgPath = Environment.getExternalStorageDirectory() + "/" + "ExampleStudio/" + "img" + System.currentTimeMillis() + ".jpg";
                    File file = new File(imgPath);
                    // The content URI uses the authority packageName + ".fileprovider"; the
                    // write-URI grant flag below lets the camera app write the picture to it.
                    Uri imgUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    File parent = new File(file.getParent());
                    if (!parent.exists())
                        parent.mkdirs();
                    ((ActivitiesHomeActivity) pageProperties.getContext()).isFromStepActivity = true;
                    // From Android M on, CAMERA is a runtime permission. Without it this tap only
                    // requests the permission with request code 1, and this listener does not
                    // launch the camera after the request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (pageProperties.getContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            pageProperties.getContext().startActivity(cameraIntent);
                        } else {
                            pageProperties.getContext().requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                        }
                    } else {
                        ((ActivitiesHomeActivity) pageProperties.getContext()).isFromStepActivity = true;
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                        cameraIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        pageProperties.getContext().startActivity(cameraIntent);
                    }
                }
            });
            // The button is always added to the page, but it is hidden with GONE unless the page
            // allows taking a picture.
            if (activityPage.isTakePicture())
                takePictureIV.setVisibility(View.VISIBLE);
            else
                takePictureIV.setVisibility(View.GONE);
            page.addView(takePictureIV);
        }
        // Optional done button that ends the page on demand. It runs puzzle completion and then
        // pack completion whether or not all correct answers were tapped, and on any page.
        DoneButtonObject doneButtonObject = activityPage.getDoneButtonObject();
        if (doneButtonObject != null) {
            doneButtonIV = new HotSpotBox(activity, doneButtonObject);
            Bitmap imgBitmap = BitmapUtil.decodeFile(new File(destDir, doneButtonObject.getImageSrc()), 768);
            doneButtonIV.loadImage(imgBitmap, doneButtonObject.getWidth(), doneButtonObject.getHeight(), doneButtonObject.getxPos(), doneButtonObject.getyPos());
            doneButtonIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPackCompletion = activityBook.getGameContents().getOnPackCompletion();
                    onPuzzleCompletion = activityPage.getOnPuzzleCompletion();
                    if (onPuzzleCompletion.getSprite() != null) {
                        List<Sprite> spriteList = new ArrayList<>();
                        spriteList.add(onPuzzleCompletion.getSprite());
                        playSprite(pageProperties, onPuzzleCompletion.getAnimation(), spriteList, null);
                    }

                    // Unlike the tap path, the pack step runs on every branch here: after the
                    // completion clip ends, or at once when there is no playable clip.
                    if (onPuzzleCompletion.getAudio() != null && !TextUtils.isEmpty(onPuzzleCompletion.getAudio())) {
                        File file = new File(destDir, activityPage.getOnPuzzleCompletion().getAudio());
                        String audioOnPuzzleCompletePath = file.getAbsolutePath();
                        if (audioOnPuzzleCompletePath != null && new File(audioOnPuzzleCompletePath).isFile()) {
                            playAudio(mediaManager, audioOnPuzzleCompletePath);
                            mediaManager.setOnCompletionListener(audioOnPuzzleCompletePath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent("from_pack_completion_class");
                                            intent.putExtra("message", "This is my message!");
                                            intent.putExtra("from_completion", "puzzle_completion");
                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                        }
                                    }, 500);
                                    executeOnPackCompletion();
                                }
                            });
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent("from_pack_completion_class");
                                    intent.putExtra("message", "This is my message!");
                                    intent.putExtra("from_completion", "puzzle_completion");
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                }
                            }, 500);
                            executeOnPackCompletion();
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("from_pack_completion_class");
                                intent.putExtra("message", "This is my message!");
                                intent.putExtra("from_completion", "puzzle_completion");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            }
                        }, 500);
                        executeOnPackCompletion();
                    }
                }
            });
            page.addView(doneButtonIV);
        }

        // Only for the activity with this exact title, ignoring case, is a built-in done icon
        // added. It behaves like the done button above.
        if (("Sing Along_level 1").equalsIgnoreCase(activityName)) {
            doneBtnIV = new ImageView(pageProperties.getContext());
            doneBtnIV.setImageResource(R.drawable.music_done_icon);
            // Sized to a twelfth of the screen width by an eighth of its height; on 1920x1080 that
            // is 160x135 pixels.
            doneBtnIV.setLayoutParams(new FrameLayout.LayoutParams(width / 12, height / 8));
            page.addView(doneBtnIV);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) doneBtnIV.getLayoutParams();
            // The margins pin it to the bottom-right corner: in that example left is 1920 - 160 =
            // 1760 and top is 1080 - 135 = 945. The params read back are the FrameLayout params
            // set above.
            params.leftMargin = width - params.width;
            params.topMargin = height - params.height;
            doneBtnIV.setLayoutParams(params);
            doneBtnIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPackCompletion = activityBook.getGameContents().getOnPackCompletion();
                    onPuzzleCompletion = activityPage.getOnPuzzleCompletion();
                    if (onPuzzleCompletion.getSprite() != null) {
                        List<Sprite> spriteList = new ArrayList<>();
                        spriteList.add(onPuzzleCompletion.getSprite());
                        playSprite(pageProperties, onPuzzleCompletion.getAnimation(), spriteList, null);
                    }

                    if (onPuzzleCompletion.getAudio() != null && !TextUtils.isEmpty(onPuzzleCompletion.getAudio())) {
                        File file = new File(destDir, activityPage.getOnPuzzleCompletion().getAudio());
                        String audioOnPuzzleCompletePath = file.getAbsolutePath();
                        if (audioOnPuzzleCompletePath != null && new File(audioOnPuzzleCompletePath).isFile()) {
                            playAudio(mediaManager, audioOnPuzzleCompletePath);
                            mediaManager.setOnCompletionListener(audioOnPuzzleCompletePath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent("from_pack_completion_class");
                                            intent.putExtra("message", "This is my message!");
                                            intent.putExtra("from_completion", "puzzle_completion");
                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                        }
                                    }, 500);
                                    executeOnPackCompletion();
                                }
                            });
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent("from_pack_completion_class");
                                    intent.putExtra("message", "This is my message!");
                                    intent.putExtra("from_completion", "puzzle_completion");
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                }
                            }, 500);
                            executeOnPackCompletion();
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("from_pack_completion_class");
                                intent.putExtra("message", "This is my message!");
                                intent.putExtra("from_completion", "puzzle_completion");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            }
                        }, 500);
                        executeOnPackCompletion();
                    }
                }
            });
        }
    }

    /**
     * For each hotspot, collects the other hotspots whose rectangles overlap it, with ids compared
     * ignoring case. It maps the hotspot's id to the first such hotspot in list order, or to null
     * when none overlaps. RectF.intersects needs an overlap of positive area, so rectangles that
     * only touch along an edge do not pair. Example: A at (0,0) 100x100 and B at (50,50) 100x100
     * give A->B and B->A, while a distant C maps to null.
     */
    private TreeMap<String, HotSpots> sortCouples(List<HotSpots> imageHotSpots) {
        List<HotSpots> hotSpotsList = new ArrayList<>();
        // A copy is used as the inner list, so the caller's list is never modified.
        hotSpotsList.addAll(imageHotSpots);
        TreeMap<String, HotSpots> strings = new TreeMap<>();
        for (HotSpots hotSpot : imageHotSpots) {
            List<HotSpots> images = new ArrayList<>();
            List<Float> acc = new ArrayList<>();
            boolean isImageExisted = false;
            for (HotSpots spot : hotSpotsList) {
                if (!spot.getId().equalsIgnoreCase(hotSpot.getId())) {
                    RectF imgRect = new RectF();
                    imgRect.set(hotSpot.getXPos(), hotSpot.getYPos(), (float) (hotSpot.getXPos() + hotSpot.getWidth()), (float) (hotSpot.getYPos() + hotSpot.getHeight()));
                    RectF rect2 = new RectF();
                    rect2.set(spot.getXPos(), spot.getYPos(), (float) (spot.getXPos() + spot.getWidth()), (float) (spot.getYPos() + spot.getHeight()));
                    boolean intersects = RectF.intersects(imgRect, rect2);
                    if (intersects) {
                        isImageExisted = true;
                        float accuray = mostlyIntersects(hotSpot.getXPos(), hotSpot.getYPos(), (float) (hotSpot.getXPos() + hotSpot.getWidth()), (float) (hotSpot.getYPos() + hotSpot.getHeight()),
                                spot.getXPos(), spot.getYPos(), (float) (spot.getXPos() + spot.getWidth()), (float) (spot.getYPos() + spot.getHeight()));
                        acc.add(accuray);
                        images.add(spot);
                    }
                }
            }
            for (HotSpots spot : images) {

            }
            // Pairing takes the first overlap in list order. The map is a TreeMap keyed by id in
            // case-sensitive order, and a repeated id keeps the last value written.
            if (!images.isEmpty()) {
                strings.put(hotSpot.getId(), images.get(0));
            }
            if (!isImageExisted) {
                strings.put(hotSpot.getId(), null);
            }
        }
        return strings;
    }

    /**
     * Walks the list by index and removes an entry whose id equals imgHotSpot's, ignoring case,
     * changing the passed list in place.
     */
    private void removeExisted(List<HotSpots> imageHotSpots, HotSpots imgHotSpot) {
        for (int i = 0; i < imageHotSpots.size(); i++) {
            HotSpots spot = imageHotSpots.get(i);
            if (imgHotSpot.getId().equalsIgnoreCase(spot.getId())) {
                imageHotSpots.remove(i);
            }
        }
    }

    /**
     * True when any hotspot in allLayers has this id, ignoring case; id must be non-null, since it
     * is the receiver of equalsIgnoreCase.
     */
    private boolean isExistedInLHS(List<HotSpots> allLayers, String id) {
        for (HotSpots ht : allLayers) {
            if (id.equalsIgnoreCase(ht.getId()))
                return true;
        }
        return false;
    }

    /**
     * Returns the area covered by either rectangle: both areas added, minus their overlap. Each
     * rectangle is given as left, top, right and bottom. Example: (0,0,10,10) and (5,5,15,15) give
     * 100 + 100 - 25 = 175; two rectangles that do not overlap give 100 + 100 = 200.
     */
    public static float mostlyIntersects(float x1, float y1, float x2, float y2, float xx1, float yy1, float xx2, float yy2) {
        float area1 = (x2 - x1) * (y2 - y1);
        float area2 = (xx2 - xx1) * (yy2 - yy1);
        float xInt = Math.max(x1, xx1);
        float xxInt = Math.min(x2, xx2);
        float yInt = Math.max(y1, yy1);
        float yyInt = Math.min(y2, yy2);
        // Overlap width and height are each floored at 0. Otherwise two separated axes would give
        // two negative numbers whose product is positive.
        float intersect = Math.max(0, xxInt - xInt) * Math.max(0, yyInt - yInt);
        return area1 + area2 - intersect;
    }

    /**
     * True when hotSpotsList already holds a hotspot with intersectedIHS's id, ignoring case.
     */
    private boolean alreadyExisted(List<HotSpots> hotSpotsList, HotSpots intersectedIHS) {
        for (HotSpots hotSpots : hotSpotsList) {
            if (hotSpots.getId().equalsIgnoreCase(intersectedIHS.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the tapped hotspot's overlap partner in intercetedList by id, ignoring case, and
     * returns the partner's image file name paired with its box from viewsList. It returns null
     * when the id is absent or maps to null. The box may be null if viewsList has no entry for the
     * partner's id. The scan is linear because the map is keyed case-sensitively but matched
     * ignoring case.
     */
    private Map.Entry<String, ImageBox> getIntersectedIB(HotSpots resourceHS) {
        Map.Entry<String, ImageBox> stringImageBoxEntry = null;
        Iterator<Map.Entry<String, HotSpots>> iterator = intercetedList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, HotSpots> stringEyes = iterator.next();
            String imgName = stringEyes.getKey();
            HotSpots intersectedHS = stringEyes.getValue();
            if (imgName.equalsIgnoreCase(resourceHS.getId()) && intersectedHS != null) {
                ImageBox ibImage = viewsList.get(intersectedHS.getId());
                stringImageBoxEntry = new MyEntry<>(intersectedHS.getImageSrc(), ibImage);
                return stringImageBoxEntry;
            }
        }

        return stringImageBoxEntry;
    }

    /**
     * Minimal Map.Entry used to return a name and box pair. It does not override equals or
     * hashCode, so entries compare by identity. The key is fixed; setValue replaces the value and
     * returns the old one. As an inner class, each instance holds a reference to the enclosing
     * object.
     */
    final class MyEntry<K, V> implements Map.Entry<K, V> {
        private final K key;
        private V value;

        public MyEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            V old = this.value;
            this.value = value;
            return old;
        }
    }

    /**
     * Applies a hotspot's success interaction to an AnimImageView and returns the absolute path of
     * its audio; the method itself plays no audio. The audio name must be non-null, since
     * File(File, String) throws on a null child. When this call brings success to zero, it
     * attaches a listener to that path, so the puzzle-completion clip and sprite play after that
     * clip ends.
     */
    @NonNull
    private String correctAnswer(final AnimImageView animImageView, Bitmap enlargedImg, final HotSpots hotSpots, File destDir, PageProperties pageProperties, AtomicInteger success, final MediaManager mediaManager) {
        Interaction onSuccessInteraction = TapToPlayEventHandler.getOnSuccessInteraction(hotSpots, activityPage);
        String audio = onSuccessInteraction.getAudio();
        final String audioPath = new File(destDir, audio).getAbsolutePath();
        if (onSuccessInteraction.getActionType() == ActionType.APPEAR) {
            animImageView.setImageBitmap(enlargedImg);
        } else if (onSuccessInteraction.getActionType() == ActionType.DISAPPEAR) {
            animImageView.setVisibility(View.GONE);
        }
        playComponentSprite(pageProperties, activityPage, onSuccessInteraction.getAnimation(), onSuccessInteraction.getSprite());
        // Only the call that takes the counter from 1 to 0 registers completion.
        if (success.decrementAndGet() == 0) {
            File file = new File(destDir, activityPage.getOnPuzzleCompletion().getAudio());
            final String audioOnPuzzleCompletePath = file.getAbsolutePath();
            mediaManager.setOnCompletionListener(audioPath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    OnPuzzleCompletion onPuzzleCompletion = activityPage.getOnPuzzleCompletion();
                    playAudio(mediaManager, audioOnPuzzleCompletePath);
                    if (onPuzzleCompletion.getSprite() != null) {
                        List<Sprite> spriteList = new ArrayList<>();
                        spriteList.add(onPuzzleCompletion.getSprite());
                        playSprite(pageProperties, onPuzzleCompletion.getAnimation(), spriteList, null);
                    }
                }
            });
        }
        return audioPath;
    }

    /**
     * Computes the page's on-load interaction with PuzzleUtil and hands it to the home activity
     * under pagePosition. With any other context type, nothing is registered and no on-load event
     * plays from here.
     */
    private void playOnLoadEvents(PageProperties prop, Activity context, int pagePosition) {
        PuzzleUtil puzzleUtil = new PuzzleUtil();
        Interaction interactionBean = puzzleUtil.pageLoadEvents(activityPage);
        if (context instanceof ActivitiesHomeActivity) {
            OnLoadBean loadBean = new OnLoadBean(prop, interactionBean, null);
            ((ActivitiesHomeActivity) context).addLoadEvents(pagePosition, loadBean);
        }
    }

    /**
     * Adds the title image as a plain ImageBox at its configured position. Any failure, such as a
     * page without a title or an image that cannot be read, is printed, and the page is built
     * without a title.
     */
    private void addTitleBackground(File baseDir, Activity context, Page page) {
        try {
            Title title = activityPage.getPuzzle().getTitle();
            Bitmap bgBitmap = BitmapUtil.decodeFile(new File(baseDir, title.getImageSrc()), 768);
            ImageBox imageBox = new ImageBox(context);
            imageBox.loadImage(bgBitmap, Float.valueOf(title.getWidth()), Float.valueOf(title.getHeight()),
                    Float.valueOf(title.getXPos()), Float.valueOf(title.getYPos()));
            page.addView(imageBox);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sets the puzzle background image as the page's background drawable. Failures are printed and
     * leave the background unchanged.
     */
    private void addPuzzleBackground(File baseDir, Page page) {
        try {
            /* to set the background of page to Page */
            Bitmap bgBitmap = BitmapUtil.decodeFile(new File(baseDir, activityPage.getPuzzle().getPuzzleBg().getImageSrc()), 768);
            page.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sorts the list in place by ascending zIndex, using the difference of the two values as the
     * comparison result.
     */
    private void sortImageHotSpots(List<HotSpots> imageHotSpots) {
        Collections.sort(imageHotSpots, new Comparator<HotSpots>() {
            @Override
            public int compare(HotSpots zIndex1, HotSpots zIndex2) {
                return zIndex1.getZIndex() - zIndex2.getZIndex();
            }
        });
    }

    /**
     * True only for a non-null, non-empty list.
     */
    private boolean isImageHotSpots(List<HotSpots> imageHotSpots) {
        return imageHotSpots != null && !imageHotSpots.isEmpty();
    }

    /**
     * Shows the pack-completion sprite in a SpriteImageBox, passing a quarter of the display width
     * and an eighth of its height (480 and 135 on 1920x1080). The box is added to the page and
     * started at once. Its animation callbacks do nothing, and this method plays no audio.
     */
    private void playPackCompleteSpriteAndAudio(OnPackCompletion packCompletion, PageProperties pageProperties) {
        Display display = pageProperties.getContext().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = display.getWidth();
        int height = display.getHeight();
        Sprite sprite = packCompletion.getSprite();
        if (sprite != null) {
            SpriteImageBox spriteImageBox = new SpriteImageBox(pageProperties.getContext(), pageProperties.getDestinationFile(), sprite, null, pageProperties.getDestinationFile().getName(), width / 4, height / 8, true);
            pageProperties.getPage().addView(spriteImageBox);
            if (spriteImageBox != null) {
                spriteImageBox.setSpriteAnimationListener(new SpriteAnimationListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }

                    @Override
                    public void onAnimationEnd() {

                    }
                });
                spriteImageBox.startAnimation(null);
            }
        }
    }

    /**
     * Plays one sprite over view. The sprite sheet is decoded from destinationFile at full size
     * and shown at (xPos, yPos). view stays hidden until the animation ends, when it is shown
     * again and the sprite box is dismissed. The listener is attached before startAnimation, so
     * the end callback is in place when the animation runs.
     */
    protected void playSpriteAnimation(final File destinationFile, final Activity context, final Page page, Sprite sprite, float xPos, float yPos, final View view) {
        File imgFile = new File(destinationFile, sprite.getSpriteLoc());
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        final SpriteImageBox spriteImageBox = new SpriteImageBox(context, destinationFile, sprite, null, destinationFile.getName(), 0, 0, false);
        spriteImageBox.loadImage(context, bitmap, sprite, xPos, yPos, true);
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
                view.setVisibility(View.VISIBLE);
                dismissAnimation(spriteImageBox, page);
            }
        });
        // Hidden only after the sprite box is on the page, so the sprite takes the view's place
        // while it runs.
        view.setVisibility(View.GONE);
        spriteImageBox.startAnimation(null);
    }

    /**
     * For each non-null sprite, finds the element with the same id, ignoring case, in four lists:
     * image hotspots, destination objects, source objects and other hotspots. It plays the sprite
     * centred on that element and hides view meanwhile. Each list is searched on its own and stops
     * at its first match, so an id found in two lists plays the sprite twice, and an id found in
     * none plays nothing. Null or empty lists are skipped.
     */
    private void playHideAndAppearSprite(PageProperties pageProperties, ActivityPage activityPage, String animation, List<Sprite> spriteList, View view) {
        List<DestinationObject> destinationObjectList = activityPage.getDestinationObject();
        List<SourceObject> sourceObjectList = activityPage.getSourceObject();
        List<HotSpots> hotSpotsList = activityPage.getImageHotSpots();
        List<HotSpots> hotSportsList = activityPage.getHotSports();
        float xpos, ypos;

        File destinationFile = pageProperties.getDestinationFile();
        Activity context = pageProperties.getContext();
        Page page = pageProperties.getPage();
        for (Sprite sprite : spriteList) {
            if (sprite != null) {
                if (hotSpotsList != null && !hotSpotsList.isEmpty()) {
                    for (HotSpots hotSpots : hotSpotsList) {
                        if (hotSpots.getId().equalsIgnoreCase(sprite.getId())) {
                            xpos = hotSpots.getXPos();
                            ypos = hotSpots.getYPos();

                            // Centring: x = xPos + (width - spriteWidth) / 2. A hotspot at x 100
                            // with width 200 and a sprite 120 wide gives 100 + 40 = 140; y works
                            // the same way with heights.
                            playSpriteAnimation(destinationFile, context, page, sprite, xpos + ((float) hotSpots.getWidth() - sprite.getWidth()) / 2, ypos + ((float) hotSpots.getHeight() - sprite.getHeight()) / 2, view);
                            break;
                        }
                    }
                }
                if (destinationObjectList != null && !destinationObjectList.isEmpty()) {
                    for (DestinationObject destinationObject : destinationObjectList) {
                        if (destinationObject.getId().equalsIgnoreCase(sprite.getId())) {
                            xpos = destinationObject.getXPos();
                            ypos = destinationObject.getYPos();

                            playSpriteAnimation(destinationFile, context, page, sprite, xpos + (destinationObject.getWidth() - sprite.getWidth()) / 2, ypos + (destinationObject.getHeight() - sprite.getHeight()) / 2, view);
                            break;
                        }
                    }
                }
                if (sourceObjectList != null && !sourceObjectList.isEmpty()) {
                    for (SourceObject sourceObject : sourceObjectList) {
                        if (sourceObject.getId().equalsIgnoreCase(sprite.getId())) {
                            xpos = sourceObject.getXPos();
                            ypos = sourceObject.getYPos();
                            playSpriteAnimation(destinationFile, context, page, sprite, xpos + (sourceObject.getWidth() - sprite.getWidth()) / 2, ypos + (sourceObject.getHeight() - sprite.getHeight()) / 2, view);
                            break;
                        }
                    }
                }
                if (hotSportsList != null && !hotSportsList.isEmpty()) {
                    for (HotSpots hotSpots : hotSportsList) {
                        if (hotSpots.getId().equalsIgnoreCase(sprite.getId())) {
                            xpos = hotSpots.getXPos();
                            ypos = hotSpots.getYPos();
                            playSpriteAnimation(destinationFile, context, page, sprite, xpos + ((float) hotSpots.getWidth() - sprite.getWidth()) / 2, ypos + ((float) hotSpots.getHeight() - sprite.getHeight()) / 2, view);
                            break;
                        }
                    }
                }

            }
        }

    }

    /**
     * Plays the pack completion audio and sprite together. It broadcasts pack_completion when the
     * sprite ends, or at once when there is no sprite; the broadcast does not wait for the audio.
     * A missing audio name counts as no audio.
     */
    private void executeOnPackCompletion() {
        onPackCompletion = activityBook.getGameContents().getOnPackCompletion();
        File file = new File(destDir, onPackCompletion.getAudio() == null ? "" : onPackCompletion.getAudio());
        String audioOnPackPath = file.getAbsolutePath();
        // getAbsolutePath never returns null, so the isFile test is what decides whether the pack
        // clip plays.
        if (audioOnPackPath != null && new File(audioOnPackPath).isFile()) {
            playAudio(mediaManager, audioOnPackPath);
            if (onPackCompletion.getSprite() != null) {
                List<Sprite> spriteList = new ArrayList<>();
                spriteList.add(onPackCompletion.getSprite());
                // The broadcast waits for the sprite's onEnd, not for the audio, which may still
                // be playing.
                playSprite(pageProperties, onPackCompletion.getAnimation(), spriteList, new SpriteListener() {
                    @Override
                    public void onEnd() {
                        Intent intent = new Intent("from_pack_completion_class");
                        // You can also include some extra data.
                        intent.putExtra("message", "This is my message!");
                        intent.putExtra("from_completion", "pack_completion");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                });
            } else {
                // No sprite: the broadcast goes out at once, while the clip is still playing.
                Intent intent = new Intent("from_pack_completion_class");
                // You can also include some extra data.
                intent.putExtra("message", "This is my message!");
                intent.putExtra("from_completion", "pack_completion");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        } else {
            // No playable clip: the same sprite-then-broadcast steps run without audio.
            if (onPackCompletion.getSprite() != null) {
                List<Sprite> spriteList = new ArrayList<>();
                spriteList.add(onPackCompletion.getSprite());
                playSprite(pageProperties, onPackCompletion.getAnimation(), spriteList, new SpriteListener() {
                    @Override
                    public void onEnd() {
                        Intent intent = new Intent("from_pack_completion_class");
                        // You can also include some extra data.
                        intent.putExtra("message", "This is my message!");
                        intent.putExtra("from_completion", "pack_completion");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                });
            } else {
                Intent intent = new Intent("from_pack_completion_class");
                // You can also include some extra data.
                intent.putExtra("message", "This is my message!");
                intent.putExtra("from_completion", "pack_completion");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }
    }

    /**
     * Kinds of interaction action. Only APPEAR and DISAPPEAR change a box here; the success paths
     * do nothing visual for NONE, and the failure paths leave the box in place.
     */
    public enum ActionType {
        APPEAR, DISAPPEAR, NONE
    }
}
