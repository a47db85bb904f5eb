/*
 * Builds one drag-and-drop sorting page: each source object becomes a draggable image box, and
 * each destination object becomes a target box tagged with its DestinationObject. Every source box
 * gets its own IntersectListener, and all of them share one AtomicInteger. A drop counts as
 * correct when it lands on an intersecting destination whose source-id list contains that source's
 * id. Each correct drop lowers the counter, and reaching zero starts the puzzle-completion chain,
 * plus the pack-completion chain on the book's last page. Both chains play audio and sprites, then
 * send local broadcasts with the action "from_pack_completion_class" and a "from_completion"
 * extra. The optional done button runs puzzle feedback and then executeOnPackCompletion, which
 * reads fields that startPuzzle and the click set, so startPuzzle must run first.
 */
package quamerex.activities;

import quamerex.activities.model.Interaction;
import quamerex.activities.model.PageProperties;
import quamerex.activities.utils.PuzzleUtil;
import quamerex.parser.ActivityBook;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.DestinationObject;
import quamerex.parser.models.DoneButtonObject;
import quamerex.parser.models.OnPackCompletion;
import quamerex.parser.models.OnPuzzleCompletion;
import quamerex.parser.models.SourceObject;
import quamerex.parser.models.Sprite;
import quamerex.ui.ActivitiesHomeActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.velbevel.activities.listeners.IntersectListener;
import com.velbevel.activities.model.OnLoadBean;
import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.visitor.BitmapUtil;
import com.velbevel.activities.visitor.IntersectObject;
import com.velbevel.activities.visitor.SpriteListener;
import com.velbevel.activities.widgets.HotSpotBox;
import com.velbevel.activities.widgets.ImageBox;
import com.velbevel.activities.widgets.Page;
import com.velbevel.activities.widgets.SpriteAnimationListener;
import com.velbevel.activities.widgets.SpriteImageBox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SortingActivity extends BaseActivity{

    /**
     * Kept so checkRectIntersect can compare a destination's size against every source on the
     * page, not only the one being dragged.
     */
    private List<SourceObject> sourceObjectList;
    private List<DestinationObject> destinationObjectList;
    private Activity activity;
    /**
     * Directory that every image, audio and sprite file name on the page is resolved against;
     * startPuzzle sets it from pageProperties.
     */
    private File destDir;
    private MediaManager mediaManager;
    /**
     * Action strings are compared with this and the two constants below case-insensitively, so
     * "Vibrate" or "APPEAR" also match.
     */
    public static final String VIBRATE = "vibrate";
    /**
     * Stays null unless the page defines a done button.
     */
    private ImageBox doneButtonIV;
    private ActivityPage activityPage;
    public static final String APPEAR = "appear";
    public static final String DISAPPEAR = "disappear";
    /**
     * Held in a field so the completion listener can register itself again with mediaManager for
     * the puzzle-completion audio, and so run a second pass.
     */
    MediaPlayer.OnCompletionListener listener = null;
    private ActivityBook activityBook;
    /**
     * Both completion fields are set only inside the done-button click; executeOnPackCompletion
     * reads onPackCompletion, so it must not run before that assignment.
     */
    OnPuzzleCompletion onPuzzleCompletion;
    OnPackCompletion onPackCompletion;

    /**
     * Lays out source boxes, then destination boxes, then the optional done button, and registers
     * the page-load interaction. It overwrites the shared fields each time, so the listeners see
     * the most recent page.
     */
    public void startPuzzle(final PageProperties pageProperties, List<SourceObject> sourceObjectList, final List<DestinationObject> destinationObjectList) {

        final List<ImageBox> destBoxes = new ArrayList<ImageBox>();
        // Resetting the flag lets the two-pass completion listener in onComplete start again from
        // its first pass on this page.
        isOnPuzzleCompletionFinished=false;
        final List<ImageBox> sourceBoxes = new ArrayList<ImageBox>();

        this.destinationObjectList = destinationObjectList;
        this.sourceObjectList = sourceObjectList;
        this.pageProperties = pageProperties;
        this.activity = pageProperties.getContext();
        this.activityBook = pageProperties.getActivityBook();
         // The page is looked up by index, so pageNo must be a valid index into the book's page
         // list.
         activityPage = pageProperties.getActivityBook().getGameContents().getActivityPages().get(pageProperties.getPageNo());
        final Page page = pageProperties.getPage();
        final int pageNo = pageProperties.getPageNo();
        destDir = pageProperties.getDestinationFile();
        this.mediaManager = pageProperties.getMediaManager();


        // Collects the ids that some destination accepts and that also exist as sources. The break
        // stops the scan at the first matching source object, but an id shared by two destinations
        // is still added twice here.
        List<String> sourceIds = new ArrayList<String>();
        for (DestinationObject destinationObject : destinationObjectList) {
            List<String> source = destinationObject.getSourceId();
            for (String s : source) {

                for (SourceObject sourceObject : sourceObjectList) {
                    if (s.equals(sourceObject.getId())) {
                        sourceIds.add(s);
                        break;
                    }
                }
            }

        }

        // Duplicates are removed before counting. For example, destinations accepting [a,b] and
        // [b,c] with sources a, b and c give the list [a,b,b,c] and a total of 3, so three correct
        // drops finish the puzzle. Sources that no destination accepts never count.
        HashSet<String> hashSet = new HashSet<>(sourceIds);
        int total = hashSet.size();
        // This one counter is shared by every listener built in the loop below, and onComplete
        // decrements it.
        final AtomicInteger atomicInteger = new AtomicInteger(total);
        int i = 0;
        // i is the source's position in sourceObjectList and is passed to each box; the listener
        // methods cast the view's tag to Integer to look up per-component interactions.
        for (final SourceObject objectBean : sourceObjectList) {
            ImageBox imageBox = new ImageBox(activity, i, true);
            String imageName = objectBean.getImageSrc();
            File imageFile = new File(destDir, imageName);
            Bitmap imageUri = BitmapUtil.decodeFile(imageFile,768);
            float xPos = objectBean.getXPos();
            float yPos = objectBean.getYPos();
            float width = objectBean.getWidth();
            float height = objectBean.getHeight();
            float componentWidth1 = objectBean.getWidth();
            float componentWidth2 = sourceObjectList.get(0).getWidth();
            float componentHeight1 = objectBean.getHeight();
            float componentHeight2 = sourceObjectList.get(0).getHeight();
            imageBox.loadImage(imageUri, width, height, xPos, yPos);
            imageBox.setDraggableEnable(true);
            // Each listener captures its own SourceObject, so the intersect test knows which id is
            // being dragged.
            imageBox.setIntersectListener(createIntersectListener(pageProperties, destBoxes, atomicInteger, objectBean));
            sourceBoxes.add(imageBox);
            page.addView(imageBox);
            i++;
        }
        // The page-load interaction is handed to the host only when the context is an
        // ActivitiesHomeActivity; in any other host it is computed and dropped.
        final PuzzleUtil puzzleUtil = new PuzzleUtil();
        Interaction interaction = puzzleUtil.pageLoadEvents(activityPage);
        if(activity instanceof ActivitiesHomeActivity){
            OnLoadBean onLoadBean = new OnLoadBean(pageProperties,interaction,null);
            ((ActivitiesHomeActivity) activity).addLoadEvents(pageNo,onLoadBean);
        }

        // Destination boxes are numbered from 0 again, independent of the source numbering.
        i = 0;
        for (DestinationObject objectBean : destinationObjectList) {
            ImageBox imageBox = new ImageBox(activity, i);
            String imageName = objectBean.getImageSrc();
            File imageFile = new File(destDir, imageName);
            Bitmap imageUri = BitmapUtil.decodeFile(imageFile,768);
            float xPos = objectBean.getXPos();
            float yPos = objectBean.getYPos();
            float width = objectBean.getWidth();
            float height = objectBean.getHeight();
            imageBox.loadImage(imageUri, width, height, xPos, yPos);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.setMargins(0, 10, 10, 0);
            imageBox.setLayoutParams(relativeLayoutParams);
            // checkRectIntersect casts this tag back to DestinationObject, so the tag must keep
            // holding that object.
            imageBox.setTag(objectBean);
            destBoxes.add(imageBox);
            page.addView(imageBox);
            i++;
        }

        DoneButtonObject doneButtonObject = activityPage.getDoneButtonObject();

        // Pages without a done button get no completion path from a button; only correct drops can
        // complete them.
        if(doneButtonObject != null) {
            doneButtonIV = new HotSpotBox(activity,doneButtonObject);
            String imageName = doneButtonObject.getImageSrc();
            File imageFile = new File(destDir, imageName);
            Bitmap imageUri = BitmapUtil.decodeFile(imageFile,768);
            doneButtonIV.loadImage(imageUri, doneButtonObject.getWidth(), doneButtonObject.getHeight(), doneButtonObject.getxPos(), doneButtonObject.getyPos());
            doneButtonIV.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // These are read at click time, not at setup, and the onPackCompletion
                    // assignment is what executeOnPackCompletion depends on.
                    onPackCompletion = activityBook.getGameContents().getOnPackCompletion();
                     onPuzzleCompletion = activityPage.getOnPuzzleCompletion();


                    // The page's OnPuzzleCompletion is dereferenced without a check, so such pages
                    // are expected to define it.
                    if (onPuzzleCompletion.getSprite() != null) {
                        List<Sprite> spriteList = new ArrayList<>();
                        spriteList.add(onPuzzleCompletion.getSprite());
                        playSprite(pageProperties, onPuzzleCompletion.getAnimation(), spriteList, null);

                    }
                    if (onPuzzleCompletion.getAudio() != null && !TextUtils.isEmpty(onPuzzleCompletion.getAudio())) {
                        String audioUri = new File(destDir, activityPage.getOnPuzzleCompletion().getAudio()).getAbsolutePath();
                        // The isFile check decides the path: a missing or non-file audio path
                        // falls through to the immediate-broadcast branch instead of waiting for
                        // playback.
                        if (audioUri != null && new File(audioUri).isFile()) {
                            playAudio(mediaManager, audioUri);

                            // With playable audio, the delayed broadcast and pack completion wait
                            // until the puzzle-completion sound finishes.
                            mediaManager.setOnCompletionListener(audioUri, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // The broadcast goes out 500 ms after the sound ends, while
                                    // executeOnPackCompletion runs right away, so pack feedback
                                    // can start before the puzzle_completion broadcast.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            Intent intent = new Intent("from_pack_completion_class");
                                            intent.putExtra("message", "This is my message!");
                                            intent.putExtra("from_completion","puzzle_completion");
                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                        }
                                    }, 500);
                                    executeOnPackCompletion();
                                }
                            });
                        } else {
                            // Same sequence as the audio case, but it starts at once because there
                            // is no audio file to wait for.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Intent intent = new Intent("from_pack_completion_class");
                                    intent.putExtra("message", "This is my message!");
                                    intent.putExtra("from_completion","puzzle_completion");
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                }
                            }, 500);
                            executeOnPackCompletion();
                        }
                    } else {
                        // No audio is named for puzzle completion, so the broadcast and pack
                        // completion start directly after the sprite request.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Intent intent = new Intent("from_pack_completion_class");
                                intent.putExtra("message", "This is my message!");
                                intent.putExtra("from_completion","puzzle_completion");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            }
                        }, 500);
                            executeOnPackCompletion();
                    }


                }
            });
            page.addView(doneButtonIV);
        }

    }

    @NonNull
    public IntersectListener createIntersectListener(final PageProperties pageProperties, final List<ImageBox> destBoxes, final AtomicInteger atomicInteger, final SourceObject soureObjectBean) {
        final Page page = pageProperties.getPage();
        final int pageNo = pageProperties.getPageNo();
        final MediaManager mediaManager = pageProperties.getMediaManager();
        final ActivityBook activityBook = pageProperties.getActivityBook();
        final File destDir = pageProperties.getDestinationFile();
        final Activity activity = pageProperties.getContext();
        // Used only for the page-level onSuccess visibility rule at the end of onComplete.
        final ActivityPage listenerPage = pageProperties.getActivityBook().getGameContents().getActivityPages().get(pageNo);


        return new IntersectListener() {
            @Override
            public Object checkRectIntersect(RectF rect) {
                // Destinations are checked in layout order. An intersecting destination that does
                // not accept this source is skipped, so a later overlapping one can still match,
                // and the first accepting one wins.
                for (ImageBox imageBox : destBoxes) {
                    RectF rectView = imageBox.getRect();
                    if (RectF.intersects(rect, rectView)) {
                        DestinationObject destinationObject = (DestinationObject) imageBox.getTag();
                        List<String> sourceIds = destinationObject.getSourceId();
                        if (sourceIds.contains(soureObjectBean.getId())) {
                            // It is dropped in the correct destination
                            IntersectObject intersectObject = new IntersectObject( imageBox.getRect(), destinationObject);
                            // Type 0 is the default. Type 1 is set when any source on the page has
                            // exactly the destination's width and height under float equality; for
                            // example, a 200x150 destination and one 200x150 source give type 1.
                            intersectObject.setType(0);

                            for (SourceObject sourceObjectBeans : sourceObjectList) {

                                if (destinationObject.getWidth() == sourceObjectBeans.getWidth() && destinationObject.getHeight() == sourceObjectBeans.getHeight()) {
                                    intersectObject.setType(1);
                                }
                            }

                            // A case-insensitive "Goto" action on the source's own success
                            // interaction marks the drop so onComplete places sprites at the
                            // dropped view instead of centring them on the destination.
                            if(soureObjectBean.getOnSuccessInteraction() != null
                                    && soureObjectBean.getOnSuccessInteraction().getAction() != null
                                    && soureObjectBean.getOnSuccessInteraction().getAction().equalsIgnoreCase("Goto")) {
                                intersectObject.setGotoType(true);
                            }
                            return intersectObject;
                        }
                    }

                }
                // Returned when no intersecting destination accepts this source id, including when
                // the rectangle touches nothing.
                return null;
            }

            @Override
            public void onStart(View view) {
                PuzzleUtil puzzleUtil = new PuzzleUtil();
                // Selection feedback is looked up by the dragged view's Integer tag; a tag of
                // another type would make this cast throw.
                Interaction onSelection = puzzleUtil.getOnSelectionInteractions(activityPage, (Integer) view.getTag());
                if (onSelection.getAudio() != null && !TextUtils.isEmpty(onSelection.getAudio())) {
                    String audioUri = new File(destDir, onSelection.getAudio()).getAbsolutePath();
                    playAudio(mediaManager, audioUri);

                }
                // The sprite is requested even when the interaction names no audio; only the audio
                // step is skipped for an empty name.
                playComponentSprite(pageProperties,activityPage,onSelection.getAnimation(),onSelection.getSprite());
                if (APPEAR.equalsIgnoreCase(onSelection.getAction())) {
                    view.setVisibility(View.VISIBLE);
                } else if (DISAPPEAR.equalsIgnoreCase(onSelection.getAction())) {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onComplete(final View view, Object dataObject) {
                // Each correct drop lowers the shared counter, and only the drop that makes it
                // exactly 0 completes the puzzle.
                int checkIfCompleted = atomicInteger.decrementAndGet();
                IntersectObject intersectObject = (IntersectObject) dataObject;
                // Cleared on every success so that only the final drop leaves isCompleted true for
                // the completion listener below.
                isCompleted = false;
                boolean isPackCompleted = false;
                if (checkIfCompleted == 0) {
                    isCompleted = true;
                }
                // True only on the last page: with 5 pages and pageNo 4, 5 - (4 + 1) = 0, and only
                // on the drop that completes that page.
                if ((activityBook.getGameContents().getActivityPages().size() - (pageNo + 1) == 0) && checkIfCompleted == 0) {
                    isPackCompleted = true;

                }

                PuzzleUtil puzzleUtil = new PuzzleUtil();
                Interaction onSuccess = puzzleUtil.getOnSuccessInteractions(activityPage, (Integer) view.getTag(),intersectObject);
                String action = onSuccess.getAction();
                String animation = onSuccess.getAnimation();
                String audioUri = null;
                // audioUri stays null when no success audio is named; the completion step uses
                // that to run its listener at once instead of waiting.
                if (onSuccess.getAudio() != null && !TextUtils.isEmpty(onSuccess.getAudio())) {
                    audioUri = new File(destDir, onSuccess.getAudio()).getAbsolutePath();
                    playAudio(mediaManager, audioUri);

                }
                // For Goto drops, each sprite is placed at the dropped view's current x and y,
                // truncated to int.
                if(intersectObject.isGotoType()) {
                    List<Sprite> spriteList = onSuccess.getSprite();
                    for (Sprite sprite : spriteList) {
                        // Sprites missing a width or a height are skipped in both branches.
                        if(sprite.getWidth() != null && sprite.getHeight() != null) {

                            final SpriteImageBox spriteImageBox = new SpriteImageBox(pageProperties.getContext(),pageProperties.getDestinationFile(),sprite,null,pageProperties.getDestinationFile().getName(),(int)view.getX(),(int)view.getY(),true);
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
                                    // Each sprite view removes itself from the page when its
                                    // animation ends, so repeated drops do not pile up views.
                                    pageProperties.getPage().removeView(spriteImageBox);
                                }
                            });
                            spriteImageBox.startAnimation(null);
                        }

                    }
                } else {
                    // Uses the full display size, not the page's size, to scale stored positions.
                    int actualSpriteParentViewWidth = pageProperties.getContext().getWindowManager().getDefaultDisplay().getWidth();
                    int actualSpriteParentViewHeight = pageProperties.getContext().getWindowManager().getDefaultDisplay().getHeight();
                    float imageBoxWidth = intersectObject.getDest2x().getWidth();
                    float imageBoxHeight = intersectObject.getDest2x().getHeight();
                    // Only the position is scaled, by display width over 1024 and height over 768,
                    // while width and height stay as stored. For example, on a 2048x1536 display a
                    // stored xPos of 100 becomes 200.
                    float imageBoxXPos = intersectObject.getDest2x().getXPos() *(actualSpriteParentViewWidth/1024f);
                    float imageBoxYPos = intersectObject.getDest2x().getYPos() *(actualSpriteParentViewHeight/768f);
                    List<Sprite> spriteList = onSuccess.getSprite();
                    for (final Sprite sprite : spriteList) {
                        if(sprite.getWidth() != null && sprite.getHeight() != null) {
                            // Center the sprite on the destination box
                            final int spriteBoxXPos = (int)(imageBoxWidth / 2 + imageBoxXPos - sprite.getWidth() / 2f);
                            final int spriteBoxYPos = (int)(imageBoxHeight / 2 + imageBoxYPos - sprite.getHeight() / 2f);
                            final SpriteImageBox spriteImageBox = new SpriteImageBox(pageProperties.getContext(),pageProperties.getDestinationFile(),sprite,null,pageProperties.getDestinationFile().getName(),spriteBoxXPos,spriteBoxYPos,true);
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
                                    pageProperties.getPage().removeView(spriteImageBox);
                                }
                            });
                            spriteImageBox.startAnimation(null);
                        }

                    }
                }

                // Vibration depends on the success action, so a success action of appear or
                // disappear does not vibrate here.
                if (VIBRATE.equalsIgnoreCase(action)) {
                    MediaManager.vibrate(activity);
                }


                // Runs only for the drop that emptied the counter; the listener below then does
                // the completion work in two passes.
                if(isCompleted) {
                    final OnPuzzleCompletion  onPuzzleCompletion  = activityPage.getOnPuzzleCompletion();

                    String animationname=  onPuzzleCompletion.getAnimation();
                    Sprite sprite=onPuzzleCompletion.getSprite();
                    String completionaction = onPuzzleCompletion.getAction();
                    // Copied into a final local because the anonymous listener cannot capture the
                    // reassigned isPackCompleted.
                    boolean finalIsPackCompletion=isPackCompleted;
                       // First pass: the finished flag is false, so it plays puzzle-completion
                       // feedback, sets the flag and schedules a puzzle_completion broadcast after
                       // 2000 ms. Second pass, entered when that audio or sprite ends: it runs
                       // pack completion only on the last page. On any other page neither branch
                       // matches, so the second pass does nothing.
                       listener = new MediaPlayer.OnCompletionListener() {
                           @Override
                           public void onCompletion(MediaPlayer mp) {
                             if(isCompleted && finalIsPackCompletion && isOnPuzzleCompletionFinished) {
                                 // Clearing both flags first means a second re-entry, such as the
                                 // sprite ending after the audio, matches neither branch and
                                 // cannot play pack completion twice.
                                 isOnPuzzleCompletionFinished= false;
                                 isCompleted = false;
                               OnPackCompletion onPackCompletion = activityBook.getGameContents().getOnPackCompletion();

                               // Pack audio plays without a completion hook; only the sprite and
                               // the fixed 4000 ms delay control when the pack_completion
                               // broadcast is sent.
                               if (onPackCompletion.getAudio() != null) {
                                   String packAudioUri = new File(destDir, onPackCompletion.getAudio()).getAbsolutePath();
                                   playAudioAsynchronous(mediaManager, packAudioUri);
                               }
                               List<Sprite> spriteList = new ArrayList<>();
                               spriteList.add(onPackCompletion.getSprite());
                               playSprite(pageProperties, onPackCompletion.getAnimation(), spriteList, null);
                               new Handler().postDelayed(new Runnable() {
                                   public void run() {
                                       Intent intent = new Intent("from_pack_completion_class");
                                       intent.putExtra("message", "This is my message!");
                                       intent.putExtra("from_completion", "pack_completion");
                                       LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                   }
                               }, 4000);
                             } else if(isCompleted && !isOnPuzzleCompletionFinished) {
                                 isOnPuzzleCompletionFinished=true;
                                 // A missing audio name gives a null path, which sends control to
                                 // the immediate re-entry below.
                                 String audioUri = onPuzzleCompletion.getAudio() == null ? null : new File(destDir, onPuzzleCompletion.getAudio()).getAbsolutePath();
                                 if(onPuzzleCompletion.getSprite()!=null) {

                                     List<Sprite> spriteList = new ArrayList<>();
                                     spriteList.add(onPuzzleCompletion.getSprite());
                                     playSprite(pageProperties, onPuzzleCompletion.getAnimation(), spriteList, new SpriteListener() {
                                         @Override
                                         public void onEnd() {
                                             // Re-entering when the sprite ends lets the pack
                                             // branch run even if the audio has already finished
                                             // or never played.
                                             onCompletion(mp);
                                         }
                                     });
                                 }
                               if (audioUri != null && new File(audioUri).isFile()) {
                                   playAudio(mediaManager, audioUri);
                                   // Registers this same listener for the completion audio, so the
                                   // end of that audio starts the second pass.
                                   mediaManager.setOnCompletionListener(audioUri, listener);
                               }else
                               {
                                   // With no playable audio, the second pass runs at once and
                                   // synchronously; the vibration and the 2000 ms broadcast below
                                   // still follow after it returns.
                                   onCompletion(mp);

                               }
                               if (VIBRATE.equalsIgnoreCase(onPuzzleCompletion.getAction())) {
                                   MediaManager.vibrate(activity);
                               }
                                 new android.os.Handler().postDelayed(new Runnable() {
                                     public void run() {
                                         Intent intent = new Intent("from_pack_completion_class");
                                         intent.putExtra("message", "This is my message!");
                                         intent.putExtra("from_completion", "puzzle_completion");
                                         LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                     }
                                 }, 2000);
                             }
                           }
                       };
                    // This audioUri is the success sound from above, so the first pass waits until
                    // the success audio finishes.
                    if (audioUri != null && new File(audioUri).isFile()) {
                        mediaManager.setOnCompletionListener(audioUri,listener);
                    } else {
                        // With no success audio file, the first pass runs immediately with a null
                        // MediaPlayer, which is forwarded unchanged into any re-entry.
                        listener.onCompletion(null);
                    }

                }

                // Visibility here follows the page-level success interaction, not the
                // source-specific one fetched above, and it is applied on every correct drop.
                if(APPEAR.equalsIgnoreCase(listenerPage.getOnSuccessInteraction().getAction())) {
                    view.setVisibility(View.VISIBLE);
                } else if(DISAPPEAR.equalsIgnoreCase(listenerPage.getOnSuccessInteraction().getAction())) {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailed(View view) {
                PuzzleUtil puzzleUtil = new PuzzleUtil();
                Interaction onFailure = puzzleUtil.getOnFailureInteractions(activityPage,(Integer) view.getTag());
                if (VIBRATE.equalsIgnoreCase(onFailure.getAction())) {
                    MediaManager.vibrate(activity);
                } else if(APPEAR.equalsIgnoreCase(onFailure.getAction())) {
                    view.setVisibility(View.VISIBLE);
                } else if(DISAPPEAR.equalsIgnoreCase(onFailure.getAction())) {
                    view.setVisibility(View.INVISIBLE);
                }
                // The path is built before the emptiness check, but audio plays only when the
                // failure interaction names a non-empty file.
                String audioUri = new File(destDir, onFailure.getAudio()).getAbsolutePath();
                if (!TextUtils.isEmpty(onFailure.getAudio())) {
                    playAudio(mediaManager,audioUri);
                }

                playComponentSprite(pageProperties,activityPage,onFailure.getAnimation(),onFailure.getSprite());

            }
        };
    }

    /**
     * Plays pack-completion feedback and sends exactly one pack_completion broadcast. Audio never
     * delays the broadcast: with a sprite it is sent when the sprite ends, and without one it is
     * sent at once. It relies on onPackCompletion and pageProperties having been set by the
     * done-button click and startPuzzle.
     */
    private void executeOnPackCompletion()
    {
        String audioUri = onPackCompletion.getAudio() == null ? null : new File(destDir, onPackCompletion.getAudio()).getAbsolutePath();
        // A missing or non-file audio path skips playback but follows the same sprite-or-immediate
        // broadcast rule as the audio branch.
        if (audioUri != null && new File(audioUri).isFile()) {
            playAudio(mediaManager, audioUri);
            if(onPackCompletion.getSprite()!=null) {
                List<Sprite> spriteList = new ArrayList<>();
                spriteList.add(onPackCompletion.getSprite());
                playSprite(pageProperties, onPackCompletion.getAnimation(), spriteList, new SpriteListener() {
                    @Override
                    public void onEnd() {
                        Intent intent = new Intent("from_pack_completion_class");
                        intent.putExtra("message", "This is my message!");
                        intent.putExtra("from_completion", "pack_completion");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                });
            }else{
                Intent intent = new Intent("from_pack_completion_class");
                intent.putExtra("message", "This is my message!");
                intent.putExtra("from_completion", "pack_completion");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }

        }else{
            if(onPackCompletion.getSprite()!=null) {
                List<Sprite> spriteList = new ArrayList<>();
                spriteList.add(onPackCompletion.getSprite());
                playSprite(pageProperties, onPackCompletion.getAnimation(), spriteList, new SpriteListener() {
                    @Override
                    public void onEnd() {
                        Intent intent = new Intent("from_pack_completion_class");
                        intent.putExtra("message", "This is my message!");
                        intent.putExtra("from_completion", "pack_completion");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                });
            }else{
                Intent intent = new Intent("from_pack_completion_class");
                intent.putExtra("message", "This is my message!");
                intent.putExtra("from_completion", "pack_completion");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }

        }

    }

}
