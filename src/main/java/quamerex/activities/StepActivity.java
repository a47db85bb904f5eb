/*
 * Runs a step-by-step drag-and-drop puzzle page. startPuzzle places the page's objects: record,
 * camera and done hotspots (each only when the page defines it), draggable sources, and
 * destinations tagged with their data. It then plays the first step's audio after a delay. Each
 * source gets an IntersectListener from createIntersectListener, which accepts a drop only when
 * the source's index is one past the shared stepCount and it lands on a destination that lists its
 * id. A successful drop advances stepCount, counts down a shared AtomicInteger, and plays success
 * audio and sprites. It then either plays the next step through playStep or, when the count
 * reaches zero, runs the puzzle-completion sequence and, on the last page, the pack-completion
 * sequence, each ending in local broadcasts. The done button drives the same ending by hand
 * through executeOnPackCompletion, which needs onPackCompletion set first.
 */
package quamerex.activities;

import quamerex.activities.model.Interaction;
import quamerex.activities.model.PageProperties;
import quamerex.activities.utils.PuzzleUtil;
import quamerex.parser.ActivityBook;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.AudioObject;
import quamerex.parser.models.DestinationObject;
import quamerex.parser.models.DoneButtonObject;
import quamerex.parser.models.OnPackCompletion;
import quamerex.parser.models.OnPuzzleCompletion;
import quamerex.parser.models.PictureObject;
import quamerex.parser.models.SourceObject;
import quamerex.parser.models.Sprite;
import quamerex.ui.ActivitiesHomeActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Relies on fields and helpers inherited from BaseActivity (pageProperties, isCompleted,
 * isOnPuzzleCompletionFinished and the play methods). stepCount and the step list are fields
 * shared by every listener that createIntersectListener builds, so a new startPuzzle call replaces
 * them for all of those listeners.
 */
public class StepActivity extends BaseActivity {

    private MediaManager mediaManager;
    private File destDir;
    private Activity activity;
    private List<DestinationObject> destinationObjectList;
    /**
     * Sorted source list from the last startPuzzle call; checkRectIntersect scans it to pick the
     * drop type.
     */
    private List<SourceObject> sourceObjectList;
    /**
     * Number of accepted drops on this page so far. The next accepted source must have index
     * stepCount + 1, and playStep(stepCount) plays the prompt for it.
     */
    private int stepCount;
    private ActivityBook activityBook;
    private ActivityPage activityPage;
    /**
     * Completion settings read from the book. onPackCompletion is assigned only in the done button
     * click, and it must be set before executeOnPackCompletion reads it.
     */
    OnPuzzleCompletion onPuzzleCompletion;
    OnPackCompletion onPackCompletion;
    /**
     * Hotspot boxes that stay null when the page defines no matching object. The record and camera
     * boxes start GONE, and onComplete shows or hides them for each dropped source.
     */
    private ImageBox recordAudioIV;
    private ImageBox takePictureIV;
    private ImageBox doneButtonIV;


    /**
     * Action names, compared without regard to case against interaction actions in onStart,
     * onComplete and onFailed.
     */
    public static final String DISAPPEAR = "disappear";
    public static final String APPEAR = "appear";
    public static final String VIBRATE = "vibrate";

     /**
      * Completion callback built for the drop that finishes the page. It is kept in a field so the
      * callback can register itself again on the puzzle-completion audio and move through its two
      * stages.
      */
     MediaPlayer.OnCompletionListener listener = null;
    /**
     * The ordered steps: the sorted sources that pass the filter in startPuzzle. playStep indexes
     * into this list with stepCount.
     */
    private List<SourceObject> exactSourceObjList = new ArrayList<>();
    /**
     * Request code sent with the camera permission request from the camera hotspot.
     */
    private int RQS_RECORDING=1;

    /**
     * Builds the page and starts the step sequence. It creates Handlers, so it must run on a
     * thread with a Looper. The sources list is sorted in place, so the caller's list changes
     * order.
     */
    public void startPuzzle(final PageProperties pageProperties, final List<SourceObject> sourceObjectList, List<DestinationObject> destinationObjectList) {
        final List<ImageBox> destBoxes = new ArrayList<>();
        // Cleared so that the completion listener built in onComplete starts at its puzzle stage,
        // not its pack stage.
        isOnPuzzleCompletionFinished=false;

        List<ImageBox> sourceBoxes = new ArrayList<>();
        this.destinationObjectList = destinationObjectList;
        // Sorts in place by SourceObject's own ordering. This order sets each source box's index i
        // and the order of the steps.
        Collections.sort(sourceObjectList);
        this.sourceObjectList = sourceObjectList;

        // Steps skip sources that have no audio and index 0
        exactSourceObjList.clear();
        for (SourceObject obj : sourceObjectList) {
            if (obj.getAudio() != null || obj.getIndex()!= 0) {
                exactSourceObjList.add(obj);
            }
        }

        this.pageProperties=pageProperties;
        activity = pageProperties.getContext();
        activityBook = pageProperties.getActivityBook();
        // Looks up this page's model by page number; an out-of-range number makes List.get throw.
        activityPage = pageProperties.getActivityBook().getGameContents().getActivityPages().get(pageProperties.getPageNo());

        Page page = pageProperties.getPage();
        final int pageNo = pageProperties.getPageNo();
        destDir = pageProperties.getDestinationFile();
        mediaManager = pageProperties.getMediaManager();

        // Collects, with duplicates, each source id listed by a destination that matches some
        // source's id; ids with no matching source are dropped. Example: destinations listing [s1,
        // s2] and [s2, s3], with sources s1 and s2, give [s1, s2, s2].
        List<String> totalSourceId = new ArrayList<>();
        for (DestinationObject destAudio : destinationObjectList) {
            List<String> id = destAudio.getSourceId();
            for (String value : id) {
                for (SourceObject sourceObject : sourceObjectList) {
                    if (value.equals(sourceObject.getId())) {
                        totalSourceId.add(value);
                        break;
                    }
                }
            }
        }

        // Continuing the example, the set is {s1, s2}, so the countdown starts at 2. With no
        // matches it starts at 0; decrementAndGet in onComplete then goes negative, so remaining
        // == 0 is never reached.
        Set<String> unique = new HashSet<String>(totalSourceId);

        // One successful drop is expected per matched source id
        final AtomicInteger atomicInteger = new AtomicInteger(unique.size());

        AudioObject audioObject = activityPage.getAudioObject();
        if (audioObject != null) {
            // Record hotspot, built and added hidden. onComplete shows it only after a drop of a
            // source with isRecordAudio set.
            recordAudioIV = new HotSpotBox(activity, audioObject);
            Bitmap audioBitmap = BitmapUtil.decodeFile(new File(destDir, audioObject.getImageSrc()),768);
            recordAudioIV.loadImage(audioBitmap, audioObject.getWidth(), audioObject.getHeight(), audioObject.getxPos(), audioObject.getyPos());
            recordAudioIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launch the record screen
                    ((ActivitiesHomeActivity)pageProperties.getContext()).isFromStepActivity=true;
                    // Marks the host before leaving for the system recorder; the cast above needs
                    // the context to be an ActivitiesHomeActivity. NEW_TASK lets the intent start
                    // from outside a task stack, and REORDER_TO_FRONT brings an already running
                    // recorder forward.
                    Intent recordAudioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                    recordAudioIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    pageProperties.getContext().startActivity(recordAudioIntent);
                }
            });
            recordAudioIV.setVisibility(View.GONE);
            page.addView(recordAudioIV);
        }

        PictureObject pictureObject = activityPage.getPictureObject();

        if (pictureObject != null ) {
            // Camera hotspot, hidden until a drop of a source with isTakePicture set.
            takePictureIV = new HotSpotBox(activity, pictureObject);
            Bitmap imageBitmap = BitmapUtil.decodeFile(new File(destDir, pictureObject.getImageSrc()),768);
            takePictureIV.loadImage(imageBitmap, pictureObject.getWidth(), pictureObject.getHeight(), pictureObject.getxPos(), pictureObject.getyPos());
            takePictureIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launch the camera
                    String imagePath = Environment.getExternalStorageDirectory() + "/ExampleKids/img" + System.currentTimeMillis() + ".jpg";
                    // The file name includes the current time in milliseconds, so each capture
                    // gets a new file in the app folder on external storage.
                    File file = new File(imagePath);
                    // The content Uri is made through FileProvider with authority packageName +
                    // ".fileprovider", which must match a provider the app declares.
                    // FLAG_GRANT_WRITE_URI_PERMISSION on the intent lets the camera app write to
                    // it.
                    Uri outputFileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    // Creates the parent folder if it is absent, so the camera has somewhere to
                    // write.
                    File outDir = new File(file.getParent());
                    if (!outDir.exists()) {
                        outDir.mkdirs();
                    }
                    ((ActivitiesHomeActivity)pageProperties.getContext()).isFromStepActivity=true;
                    // From API 23 the camera permission is checked at run time. Without it, only
                    // the permission request is made and the camera is not launched, so the user
                    // has to tap again after granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (pageProperties.getContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                            imageCaptureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            pageProperties.getContext().startActivity(imageCaptureIntent);
                        }
                        else {
                            // Ask for the camera permission
                            pageProperties.getContext().requestPermissions( new String[]{Manifest.permission.CAMERA}, RQS_RECORDING);
                        }
                    } else {
                        ((ActivitiesHomeActivity)pageProperties.getContext()).isFromStepActivity=true;
                        // Below API 23 the permission is granted at install, so the camera starts
                        // straight away.
                        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        imageCaptureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        pageProperties.getContext().startActivity(imageCaptureIntent);
                    }
                }
            });
            takePictureIV.setVisibility(View.GONE);
            page.addView(takePictureIV);

        }



        // Each source box gets its position i in the sorted list and a listener bound to that
        // source. All listeners share destBoxes, which is still empty here; it is filled below in
        // the same call, before any drag can be handled.
        int i = 0;
        for (SourceObject sourceObject : sourceObjectList ) {
            ImageBox sourceBox= new ImageBox(activity, i,true);
            Bitmap sourceBitmap = BitmapUtil.decodeFile(new File(destDir, sourceObject.getImageSrc()),768);
            float xPos=sourceObject.getXPos();
            float yPos=sourceObject.getYPos();
            sourceBox.loadImage(sourceBitmap, sourceObject.getWidth(), sourceObject.getHeight(), xPos, yPos);
            sourceBox.setDraggableEnable(true);
            sourceBox.setIntersectListener(createIntersectListener(pageProperties,destBoxes,atomicInteger, sourceObject));
            sourceBoxes.add(sourceBox);
            page.addView(sourceBox);
            i++;
        }

        // Hands the page's load interaction to the host, keyed by page number, but only when the
        // host is an ActivitiesHomeActivity.
        PuzzleUtil puzzleUtils = new PuzzleUtil();
        Interaction onLoadInteraction = puzzleUtils.pageLoadEvents(activityPage);

        if (activity instanceof ActivitiesHomeActivity){
            OnLoadBean onLoadBean = new OnLoadBean(pageProperties,onLoadInteraction,null);
            ((ActivitiesHomeActivity)activity).addLoadEvents(pageNo,onLoadBean);
        }

        // Destination boxes carry their DestinationObject as tag; checkRectIntersect casts the tag
        // back to read the listed source ids.
        int j = 0;
        for (DestinationObject destinationObject : destinationObjectList ) {
            ImageBox destBox = new ImageBox(activity, j);
            Bitmap poolBitmap = BitmapUtil.decodeFile(new File(destDir, destinationObject.getImageSrc()),768);
            float xPos=destinationObject.getXPos();
            float yPos=destinationObject.getYPos();
            destBox.loadImage(poolBitmap, destinationObject.getWidth(), destinationObject.getHeight(), xPos,yPos);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,10,10,0);
            destBox.setLayoutParams(layoutParams);
            destBox.setTag(destinationObject);
            destBoxes.add(destBox);
            page.addView(destBox);
            j++;
        }
        // stepCount is reset here and read by every listener. The first prompt, for
        // exactSourceObjList[0], plays after 2000 ms.
        final int duration = 2000;
        stepCount = 0;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Play the first step after the delay
                playStep(stepCount);
            }
        }, duration);

        DoneButtonObject doneButtonObject = activityPage.getDoneButtonObject();

        // Done button: finishes the page by hand, running puzzle completion and then pack
        // completion whatever the drop count is.
        if (doneButtonObject != null) {
            doneButtonIV = new HotSpotBox(activity, doneButtonObject);
            Bitmap audioBitmap = BitmapUtil.decodeFile(new File(destDir, doneButtonObject.getImageSrc()),768);
            doneButtonIV.loadImage(audioBitmap, doneButtonObject.getWidth(), doneButtonObject.getHeight(), doneButtonObject.getxPos(), doneButtonObject.getyPos());
            doneButtonIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads both completion settings on each click; executeOnPackCompletion relies
                    // on onPackCompletion being set here.
                    onPackCompletion = activityBook.getGameContents().getOnPackCompletion();
                    onPuzzleCompletion = activityPage.getOnPuzzleCompletion();
                    // The puzzle sprite starts at once, without waiting for any audio.
                    if (onPuzzleCompletion.getSprite() != null) {
                        List<Sprite> sprites=new ArrayList<>();

                        sprites.add(onPuzzleCompletion.getSprite());
                        playSprite(pageProperties, onPuzzleCompletion.getAnimation(),sprites,null);
                    }

                    // With no puzzle audio, the puzzle_completion broadcast is posted 500 ms ahead
                    // while executeOnPackCompletion runs now. So when the pack has no sprite, the
                    // pack_completion broadcast goes out before the puzzle_completion one.
                    if (onPuzzleCompletion.getAudio() == null || TextUtils.isEmpty(onPuzzleCompletion.getAudio())) {
                        final Handler handler = new Handler();
                        final int duration = 500;
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent("from_pack_completion_class");
                                intent.putExtra("message", "This is my message!");
                                intent.putExtra("from_completion","puzzle_completion");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            }
                        }, duration);
                        executeOnPackCompletion();
                    } else {
                        // The audio name is resolved under destDir. If that file exists, its end
                        // triggers the same broadcast and pack sequence; otherwise both run as
                        // though no audio were set.
                        String filePath = new File(destDir, (activityPage.getOnPuzzleCompletion().getAudio())).getAbsolutePath();
                        if (filePath != null && new File(filePath).isFile()) {
                            playAudio(mediaManager, filePath);
                            // The pack sequence waits until the puzzle audio finishes.
                            mediaManager.setOnCompletionListener(filePath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    final Handler handler = new Handler();
                                    final int duration = 500;
                                    handler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            Intent intent = new Intent("from_pack_completion_class");
                                            intent.putExtra("message", "This is my message!");
                                            intent.putExtra("from_completion","puzzle_completion");
                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                        }
                                    }, duration);
                                    executeOnPackCompletion();
                                }
                            });

                        } else {
                            final Handler handler = new Handler();
                            final int duration = 500;
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Intent intent = new Intent("from_pack_completion_class");
                                    intent.putExtra("message", "This is my message!");
                                    intent.putExtra("from_completion","puzzle_completion");
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                }
                            }, duration);
                            executeOnPackCompletion();
                        }
                    }
                }
            });
            page.addView(doneButtonIV);
        }
    }



    /**
     * Plays the prompt audio for step audioIndex, which must be below the size of
     * exactSourceObjList; the callers in onComplete check this first. A step with no audio plays
     * nothing, and the sequence waits for the next accepted drop.
     */
    private void playStep(int audioIndex) {
        SourceObject object = exactSourceObjList.get(audioIndex);
        MediaManager mediaManager = pageProperties.getMediaManager();
        File destDir = pageProperties.getDestinationFile();

        if (object.getAudio() != null && !TextUtils.isEmpty(object.getAudio())) {
            playAudio(mediaManager, new File(destDir, object.getAudio()).getAbsolutePath());
        }
    }

    /**
     * Builds the drag callbacks for one source box. Page data is captured once here. stepCount,
     * the step list and the completion flags are read from fields at call time, so every source's
     * listener sees the same progress.
     */
    @NonNull
    public IntersectListener createIntersectListener(final PageProperties pageProperties, final List<ImageBox> dest, final AtomicInteger atomicInteger,final SourceObject sourceObject) {
        pageProperties.getPage();
        final int pageNo = pageProperties.getPageNo();
        final MediaManager mediaManager = pageProperties.getMediaManager();
        final ActivityBook activityBook = pageProperties.getActivityBook();
        final File destDir = pageProperties.getDestinationFile();
        final Activity activity = pageProperties.getContext();
        // Captured page model. Only the page-level success action near the end of onComplete reads
        // it; the other callbacks read the activityPage field.
        final ActivityPage currentPage = pageProperties.getActivityBook().getGameContents().getActivityPages().get(pageNo);
        return new IntersectListener() {
            @Override
            public Object checkRectIntersect(RectF srcRect) {
                // Only the source of the next step may be dropped
                if (sourceObject.getIndex() != stepCount + 1) {
                    // Returning null rejects the drop. For example, with stepCount 0 only index 1
                    // is accepted, and after one success only index 2.
                    return null;
                }
                // Destinations are tried in list order. An overlap with a destination that does
                // not list this source falls through to the next one.
                for (ImageBox destination : dest) {
                    if (RectF.intersects(srcRect, destination.getRect())) {
                        DestinationObject obj = (DestinationObject)destination.getTag();
                        // Only the first destination that both overlaps and lists this id is
                        // returned. This check is case-sensitive, as is the count in startPuzzle.
                        if (obj.getSourceId().contains(sourceObject.getId())) {
                            // Type 0 by default. It becomes 1 if any source on the page, not only
                            // the dragged one, has exactly the destination's width and height.
                            IntersectObject intersectObject = new IntersectObject(destination.getRect(), obj);
                            intersectObject.setType(0);
                            // This loop variable hides the captured sourceObject; after the loop
                            // the name refers to the dragged source again.
                            for (SourceObject sourceObject : sourceObjectList) {
                                if (obj.getWidth() == sourceObject.getWidth() && obj.getHeight() == sourceObject.getHeight()) {
                                    intersectObject.setType(1);
                                }
                            }
                            // A success action of Goto, in any case, marks the drop so that
                            // onComplete places sprites at the dragged view instead of centering
                            // them on the destination.
                            if (sourceObject.getOnSuccessInteraction() != null && sourceObject.getOnSuccessInteraction().getAction() != null) {
                                if (sourceObject.getOnSuccessInteraction().getAction().equalsIgnoreCase("Goto")) {
                                    intersectObject.setGotoType(true);
                                }
                            }
                            return intersectObject;
                        }
                    }
                }
                return null;
            }

            @Override
            public void onStart(View view) {
                PuzzleUtil puzzleUtil = new PuzzleUtil();
                // The selection interaction is looked up by the view's tag, which must be an
                // Integer for the cast to work.
                Interaction interaction = puzzleUtil.getOnSelectionInteractions(activityPage, (int) view.getTag());
                // The path is built before the emptiness check; only a non-empty audio name is
                // played.
                String pageAudioFilePath = new File(destDir, (interaction.getAudio())).getAbsolutePath();
                if (!TextUtils.isEmpty(interaction.getAudio())) {
                    playAudio(mediaManager, pageAudioFilePath);
                }

                playComponentSprite(pageProperties, activityPage, interaction.getAnimation(), interaction.getSprite());

                if (APPEAR.equalsIgnoreCase(interaction.getAction())) {
                    view.setVisibility(View.VISIBLE);
                } else if (DISAPPEAR.equalsIgnoreCase(interaction.getAction())) {
                    view.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onComplete(final View view, Object object) {
                // stepCount rises on every accepted drop. For example, after the first drop
                // stepCount is 1, so checkRectIntersect accepts index 2 and playStep prompts
                // exactSourceObjList[1].
                stepCount = stepCount + 1;
                int remaining = atomicInteger.decrementAndGet();
                final IntersectObject intersectObject = (IntersectObject) object;

                boolean packCompletion = false;
                // isCompleted is an inherited flag. It is reset on each drop and set only when the
                // countdown reaches exactly 0.
                isCompleted = false;
                if (remaining == 0) {
                    isCompleted = true;
                }
                int noOfPages = activityBook.getGameContents().getActivityPages().size();
                // Pages left after this one. For example, 5 pages with pageNo 4 give 0, so
                // finishing that page also finishes the pack.
                int count = noOfPages - (pageNo + 1);

                if (count == 0 && remaining == 0) {
                    packCompletion = true;
                }


                PuzzleUtil puzzleUtil = new PuzzleUtil();
                Interaction interaction = puzzleUtil.getOnSuccessInteractions(activityPage, (int) view.getTag(), intersectObject);
                String action = interaction.getAction();
                interaction.getAnimation();
                // Stays null when the success interaction has no audio. The branches below use it
                // to decide whether to wait for the audio before going on.
                String pageAudioFilePath = null;
                //play Page component Audio
                if (interaction.getAudio() != null && !TextUtils.isEmpty(interaction.getAudio())) {
                    pageAudioFilePath = new File(destDir, (interaction.getAudio())).getAbsolutePath();
                    playAudio(mediaManager, pageAudioFilePath);
                }
                List<Sprite> allSprites = interaction.getSprite();

                // Goto drops place each sprite at the dragged view's current position. Sprites
                // without a width or height are skipped in both branches.
                if (intersectObject.isGotoType()) {
                    for (final Sprite eachSprite : allSprites) {
                        if (eachSprite.getWidth() == null || eachSprite.getHeight() == null) {
                            continue;
                        }
                        SpriteImageBox spriteImageBox = new SpriteImageBox(pageProperties.getContext(), pageProperties.getDestinationFile(), eachSprite,null, pageProperties.getDestinationFile().getName(), (int) view.getX(), (int) view.getY(), true);
                        pageProperties.getPage().addView(spriteImageBox);
                        spriteImageBox.setSpriteAnimationListener(new SpriteAnimationListener() {
                            // Each sprite view removes itself from the page when its animation
                            // ends.
                            private void removeView() {
                                pageProperties.getPage().removeView(spriteImageBox);
                            }
                            @Override
                            public void onAnimationStart() {

                            }

                            @Override
                            public void onAnimationEnd() {
                                removeView();
                            }

                            @Override
                            public void onAnimationRepeat() {

                            }
                        });
                        spriteImageBox.startAnimation(null);
                    }

                } else {
                    // Center each sprite on the destination, scaled from 1024x768 to the screen
                    int width=pageProperties.getContext().getWindowManager().getDefaultDisplay().getWidth();
                    int height=pageProperties.getContext().getWindowManager().getDefaultDisplay().getHeight();
                    // Only the destination's position is scaled from the 1024x768 layout; its
                    // width and height are used as stored.
                    float dstWidth=intersectObject.getDest2x().getWidth();
                    float dstHeight=intersectObject.getDest2x().getHeight();
                    float left=intersectObject.getDest2x().getXPos()*(width/1024f);
                    float top=intersectObject.getDest2x().getYPos()*(height/768f);
                    for (final Sprite eachSprite : allSprites) {
                        if (eachSprite.getWidth() == null || eachSprite.getHeight() == null) {
                            continue;
                        }
                        // Example: on a 2048x1536 screen, a destination at (100, 200) sized
                        // 300x100 gives left 200 and top 400. A 50x40 sprite then gets x = 150 +
                        // 200 - 25 = 325 and y = 50 + 400 - 20 = 430.
                        int x=(int)(dstWidth/2f+left-eachSprite.getWidth()/2f);
                        int y=(int)(dstHeight/2f+top-eachSprite.getHeight()/2f);
                        SpriteImageBox spriteImageBox = new SpriteImageBox(pageProperties.getContext(), pageProperties.getDestinationFile(), eachSprite, null,pageProperties.getDestinationFile().getName(), x, y, true);
                        pageProperties.getPage().addView(spriteImageBox);
                        spriteImageBox.setSpriteAnimationListener(new SpriteAnimationListener() {
                            private void removeView() {
                                pageProperties.getPage().removeView(spriteImageBox);
                            }

                            @Override
                            public void onAnimationStart() {

                            }

                            @Override
                            public void onAnimationEnd() {
                                removeView();
                            }

                            @Override
                            public void onAnimationRepeat() {

                            }
                        });
                        spriteImageBox.startAnimation(null);
                    }
                }

                if (VIBRATE.equalsIgnoreCase(action)) {
                    MediaManager.vibrate(activity);
                }

                // Last drop of the page: builds the two-stage completion listener.
                if (isCompleted) {
                    final OnPuzzleCompletion onPuzzleCompletion = activityPage.getOnPuzzleCompletion();
                    onPuzzleCompletion.getAnimation();
                    onPuzzleCompletion.getSprite();
                    onPuzzleCompletion.getAction();

                    // Copied to a final local so the listener can read it.
                    final boolean b = packCompletion;
                    // Stored in the field so the puzzle-audio branch below can register this same
                    // listener again. First call: plays the puzzle sprite and audio and schedules
                    // puzzle_completion. Later call: if the page ends the pack, plays the pack
                    // audio and sprite and schedules pack_completion after 4000 ms; otherwise it
                    // does nothing.
                    listener = new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(final MediaPlayer mp) {
                            // Both flags are cleared, so any later call falls through both
                            // branches.
                            if (isCompleted && b && isOnPuzzleCompletionFinished) {
                                isOnPuzzleCompletionFinished = false;
                                isCompleted = false;

                                OnPackCompletion onPackCompletion = activityBook.getGameContents().getOnPackCompletion();
                                if (onPackCompletion.getAudio() != null) {
                                    playAudioAsynchronous(mediaManager, new File(destDir, onPackCompletion.getAudio()).getAbsolutePath());
                                }
                                List<Sprite> sprites=new ArrayList<>();
                                sprites.add(onPackCompletion.getSprite());
                                playSprite(pageProperties, onPackCompletion.getAnimation(),sprites,null);
                                final Handler handler = new Handler();
                                final int duration = 4000;
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        Intent intent = new Intent("from_pack_completion_class");
                                        intent.putExtra("message", "This is my message!");
                                        intent.putExtra("from_completion","pack_completion");
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    }
                                }, duration);
                            } else if (isCompleted && !isOnPuzzleCompletionFinished) {
                                // Set first so that the nested calls below reach the pack stage
                                // instead of repeating this one.
                                isOnPuzzleCompletionFinished = true;
                                String onPuzzleAudioFile = onPuzzleCompletion.getAudio() == null ? null : new File(destDir, onPuzzleCompletion.getAudio())
                                        .getAbsolutePath();

                               if (onPuzzleCompletion.getSprite() != null) {
                                    List<Sprite> sprites=new ArrayList<>();
                                    sprites.add(onPuzzleCompletion.getSprite());
                                   // The sprite's end calls this listener again. When the page
                                   // ends the pack, whichever call comes first (sprite end, audio
                                   // end or the direct call below) runs the pack stage, and the
                                   // rest find the flags cleared.
                                   playSprite(pageProperties, onPuzzleCompletion.getAnimation(),sprites, new SpriteListener() {
                                       @Override
                                       public void onEnd() {
                                           onCompletion(mp);
                                       }
                                   });
                                }

                                if (onPuzzleAudioFile != null && new File(onPuzzleAudioFile).isFile())  {
                                    playAudio(mediaManager, onPuzzleAudioFile);
                                    mediaManager.setOnCompletionListener(onPuzzleAudioFile, listener);
                                } else {
                                    // With no puzzle audio file, moves on to the second stage at
                                    // once, passing the same MediaPlayer argument, which may be
                                    // null.
                                    onCompletion(mp);
                                }
                                if (VIBRATE.equalsIgnoreCase(onPuzzleCompletion.getAction())) {
                                    MediaManager.vibrate(activity);
                                }

                                // The puzzle_completion broadcast is posted even when the pack
                                // stage has already run inside the calls above.
                                final Handler handler = new Handler();
                                final int duration = 2000;
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        Intent intent = new Intent("from_pack_completion_class");
                                        intent.putExtra("message", "This is my message!");
                                        intent.putExtra("from_completion","puzzle_completion");
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    }
                                }, duration);
                          }
                        }
                    };

                    // With a page audio file, completion waits for that audio to finish. Otherwise
                    // the listener runs at once with a null MediaPlayer.
                    if (pageAudioFilePath != null && new File(pageAudioFilePath).isFile()) {
                        mediaManager.setOnCompletionListener(pageAudioFilePath, listener);
                    } else {
                        listener.onCompletion(null);
                    }
                } else if (pageAudioFilePath != null && new File(pageAudioFilePath).isFile()) {
                    // Not the last drop: the next prompt starts when the success audio ends, and
                    // the bound check stops prompting once every step has been played.
                    mediaManager.setOnCompletionListener(pageAudioFilePath, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (stepCount < exactSourceObjList.size()) {
                                playStep(stepCount);
                            }
                        }
                    });
                } else {
                    // Without success audio, the next prompt follows after 1000 ms.
                    final Handler handler = new Handler();
                    final int duration = 1000;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (stepCount < exactSourceObjList.size()) {
                                playStep(stepCount);
                            }
                        }

                    }, duration);

                }


                // The page-level success action is applied after the interaction's own effects, so
                // it decides the dragged view's final visibility.
                if (APPEAR.equalsIgnoreCase(currentPage.getOnSuccessInteraction().getAction())) {
                    view.setVisibility(View.VISIBLE);
                } else if (DISAPPEAR.equalsIgnoreCase(currentPage.getOnSuccessInteraction().getAction())) {
                    view.setVisibility(View.INVISIBLE);
                }

                // The record and camera hotspots follow the most recently dropped source: shown
                // when its flag is set, hidden otherwise.
                if (recordAudioIV != null) {
                    if (sourceObject.isRecordAudio()) {
                        recordAudioIV.setVisibility(View.VISIBLE);
                    } else {
                        recordAudioIV.setVisibility(View.GONE);
                    }
                }

                if (takePictureIV != null) {
                    if (sourceObject.isTakePicture()) {
                        takePictureIV.setVisibility(View.VISIBLE);
                    } else {
                        takePictureIV.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailed(View view) {
                // Vibrate, appear and disappear are exclusive here, unlike onComplete where
                // vibrate stands apart. The failure audio and sprite run in every case.
                PuzzleUtil puzzleUtil = new PuzzleUtil();
                Interaction interaction = puzzleUtil.getOnFailureInteractions(activityPage, (int) view.getTag());
                if (VIBRATE.equalsIgnoreCase(interaction.getAction())) {
                    MediaManager.vibrate(activity);
                } else if (APPEAR.equalsIgnoreCase(interaction.getAction())) {
                    view.setVisibility(View.VISIBLE);
                } else if (DISAPPEAR.equalsIgnoreCase(interaction.getAction())) {
                    view.setVisibility(View.INVISIBLE);
                }
                String pageAudioFilePath = new File(destDir, (interaction.getAudio())).getAbsolutePath();
                if (!TextUtils.isEmpty(interaction.getAudio())) {
                    playAudio(mediaManager, pageAudioFilePath);
                }
                playComponentSprite(pageProperties, activityPage, interaction.getAnimation(), interaction.getSprite());
            }
        };
    }

    /**
     * Plays the pack-completion audio and sprite and sends the pack_completion broadcast;
     * onPackCompletion must already be set by the done button click. With a sprite, the broadcast
     * waits for the sprite to end. Without one it goes out at once, even while the pack audio is
     * still playing.
     */
    private void executeOnPackCompletion() {
        String onPackAudioFilePath = onPackCompletion.getAudio() == null ? null : new File(destDir, onPackCompletion.getAudio()).getAbsolutePath();

        // The two outer branches differ only in whether the audio file exists and is played first.
        if (onPackAudioFilePath != null && new File(onPackAudioFilePath).isFile()) {
            playAudio(mediaManager, onPackAudioFilePath);
            if (onPackCompletion.getSprite() != null) {
                List<Sprite> sprites=new ArrayList<>();
                sprites.add(onPackCompletion.getSprite());
                playSprite(pageProperties, onPackCompletion.getAnimation(),sprites, new SpriteListener() {
                    @Override
                    public void onEnd() {
                        Intent intent = new Intent("from_pack_completion_class");
                        intent.putExtra("message", "This is my message!");
                        intent.putExtra("from_completion","pack_completion");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                });
            } else {
                Intent intent = new Intent("from_pack_completion_class");
                intent.putExtra("message", "This is my message!");
                intent.putExtra("from_completion","pack_completion");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        } else {
            if (onPackCompletion.getSprite() != null) {
                List<Sprite> sprites=new ArrayList<>();
                sprites.add(onPackCompletion.getSprite());
                playSprite(pageProperties, onPackCompletion.getAnimation(),sprites, new SpriteListener() {
                    @Override
                    public void onEnd() {
                        Intent intent = new Intent("from_pack_completion_class");
                        intent.putExtra("message", "This is my message!");
                        intent.putExtra("from_completion","pack_completion");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                });
            } else {
                Intent intent = new Intent("from_pack_completion_class");
                intent.putExtra("message", "This is my message!");
                intent.putExtra("from_completion","pack_completion");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }
    }
}
