/*
 * Builds an interactive music-mix page. It draws a background, a title and tappable hot spots from
 * the current page's data, and plays a hot spot's sound when it is tapped. While recording is on,
 * each sound played is logged as its file path plus the milliseconds since recording began.
 * Stopping uploads those files and offsets as a multipart form. A returned url is downloaded, and
 * the play button then plays that mix while a seek bar follows it each second. The done button
 * plays puzzle and pack completion audio or sprites, then sends local broadcasts. startPuzzle must
 * run first, because it sets the page properties, media manager, buttons and seek bar that every
 * listener and callback here reads.
 */
package quamerex.activities;

import quamerex.activities.model.Interaction;
import quamerex.activities.model.PageProperties;
import quamerex.activities.utils.PuzzleUtil;
import quamerex.eventhandlers.MusicMixEventHandler;
import quamerex.http.IHTTPCallBack;
import quamerex.http.MyHandler;
import quamerex.parser.ActivityBook;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.HotSpots;
import quamerex.parser.models.OnPackCompletion;
import quamerex.parser.models.OnPuzzleCompletion;
import quamerex.parser.models.OnSuccessInteraction;
import quamerex.parser.models.Sprite;
import quamerex.parser.models.Title;
import quamerex.ui.ActivitiesHomeActivity;
import quamerex.util.ActivityUtils;
import quamerex.util.ApiConstants;
import quamerex.util.DownloaderCallback;
import quamerex.util.FileDownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.velbevel.activities.R;
import com.velbevel.activities.model.OnLoadBean;
import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.visitor.BitmapUtil;
import com.velbevel.activities.visitor.SpriteListener;
import com.velbevel.activities.widgets.HotSpotBox;
import com.velbevel.activities.widgets.ImageBox;
import com.velbevel.activities.widgets.Page;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback roles: resultService and error receive the upload reply, onClick
 * handles the start and play buttons by view id, and onFinish receives the downloaded mix path.
 */
public class MusicMixActivity extends BaseActivity implements IHTTPCallBack, OnClickListener, DownloaderCallback {

    /**
     * Hot spot views keyed by hot spot id; a repeated id replaces the earlier map entry, though
     * both views stay on the page.
     */
    TreeMap<String, ImageBox> viewsList = new TreeMap<String, ImageBox>();
    List<String> clickedItems = new ArrayList<String>();
    List<HotSpots> imageHotSpotsList;
    OnPackCompletion onPackCompletion;
    OnPuzzleCompletion onPuzzleCompletion;
    ImageView startBtn;
    ImageView playBtn;

    Handler seekHandler = new Handler();
    ProgressDialog dialog;
    private ActivityBook activityBook;
    private ActivityPage activityPage;
    String latestFilePath;
    MediaPlayer mediaPlayer;
    private ImageView doneBtnIV;
    private boolean recordStarted = false;
    /**
     * Absolute paths of every sound played since the last clear, recorded or not, so the done
     * button and the stop action can silence them all together.
     */
    Set<String> audioPaths = new HashSet<>();
    // From audio path to the times (ms since recording started) it was played
    TreeMap<String, List<Long>> millis = new TreeMap<>();
    /**
     * startMillis is the base for every offset stored in millis; it is reset each time recording
     * starts.
     */
    long startMillis, endMillis;

    MediaManager mediaManager;
    /**
     * Action names from the page data, compared case-insensitively when choosing whether a hot
     * spot's image is drawn.
     */
    public static final String NONE = "none";
    public static final String APPEAR = "appear";

    /**
     * Rebuilds the page from scratch: it removes all views, sets the background and title,
     * registers on-load events, adds one HotSpotBox per hot spot, then adds the start, play, seek
     * bar and done controls on top in that order. The screen size read here only sizes the seek
     * bar and the done button.
     */
    public void startPuzzle(final PageProperties pageProperties, MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;

        // Get the current display metrics
        DisplayMetrics displayMetrics = new DisplayMetrics();
        pageProperties.getContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        ImageBox imageBox;
        this.pageProperties = pageProperties;
        activityBook = pageProperties.getActivityBook();
        List<ActivityPage> pages = activityBook.getGameContents().getActivityPages();
        int pageNo = pageProperties.getPageNo();
        // The page number indexes the book's page list directly, so it must lie between 0 and the
        // number of pages minus 1.
        activityPage = pages.get(pageNo);
        final File destDir = pageProperties.getDestinationFile();
        Activity self = pageProperties.getContext();
        mediaManager = pageProperties.getMediaManager();
        Page page = pageProperties.getPage();

        // Playback and recording fields such as mediaPlayer, activityPage and mediaManager are
        // already set by this point, even when the method returns early below because there is no
        // page.
        clickedItems.clear();

        int questionSize = pages.size();

        imageHotSpotsList = activityPage.getImageHotSpots();

        final boolean isImageHotSpots = isImageHotSpots(imageHotSpotsList);
        if (page == null) {
            return;
        }
        // Clears views left from an earlier call, so calling this method again does not stack a
        // second set of controls.
        page.removeAllViews();

      // Background then title: the title box is added as a view above the background, and a
      // failure in either is only printed, so the page still loads.
      addPuzzleBackground(destDir, page);
        addTitleBackground(destDir, self, page);


        playOnLoadEvents(pageProperties, self, pageNo);

        AtomicInteger counting = new AtomicInteger(imageHotSpotsList.size());
        int i = 0;
        for (HotSpots s : imageHotSpotsList) {
            if (s.getRightAnswer()) {
                i++;
            }
        }
        AtomicInteger rightAnswerCount = new AtomicInteger(i);
        for (final HotSpots hotSpot : imageHotSpotsList) {
            final ImageBox ib = new HotSpotBox(self, hotSpot);

            // Default image for a hot spot that does not qualify below: the bitmap of an empty
            // BitmapDrawable.
            Bitmap bitmap = new BitmapDrawable().getBitmap();
            // With hot spots present, the image is decoded first and then dropped again unless the
            // load action says it should be visible.
            if (isImageHotSpots) {
                bitmap = BitmapUtil.decodeFile(new File(destDir, hotSpot.getImageSrc()), 768);
                String onLoadActionType = hotSpot.getOnLoadInteraction().getAction();
                String onSuccessActionType = hotSpot.getOnSuccessInteraction().getAction();
                String onFailureActionType = hotSpot.getOnFaliureInteraction().getAction();
                String onSelectionActionType = hotSpot.getOnSelectionInteraction().getAction();
                // Keeps the decoded image when the load action is "appear", or when the load
                // action is "none" and any of the success, failure or selection actions is
                // "appear". For example, load "none" with success "appear" keeps it, while load
                // "disappear" always falls to the else branch. A null action never matches.
                if ((onLoadActionType != null && onLoadActionType.equalsIgnoreCase(APPEAR))
                        || (onLoadActionType != null && onLoadActionType.equalsIgnoreCase(NONE)
                && ((onSuccessActionType != null && onSuccessActionType.equalsIgnoreCase(APPEAR))
                        || (onFailureActionType != null && onFailureActionType.equalsIgnoreCase(APPEAR))
                        || (onSelectionActionType != null && onSelectionActionType.equalsIgnoreCase(APPEAR)))
            )) {
                } else {
                   bitmap = new BitmapDrawable().getBitmap();
                }
            }

            float w = (float) hotSpot.getWidth();
            float h = (float) hotSpot.getHeight();
            float x = Float.valueOf(hotSpot.getXPos());
            float y = Float.valueOf(hotSpot.getYPos());
            imageBox = ib;

            // Positions and sizes the box from the hot spot's own width, height and x/y values.
            imageBox.loadImage(bitmap, w, h, x, y);
            ib.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final HotSpots hotSpot1 = hotSpot;
                    final ImageBox ib1 = ib;
                    // The shared media manager's earlier sound is stopped before this tap's sounds
                    // start.
                    stopPreviousAudio(mediaManager);
                    playAllEvents(ib1, hotSpot1, v);
                }

                // A right answer can trigger two sounds, the page-level success audio and then the
                // hot spot's success audio. A wrong answer plays only the audio of the interaction
                // returned by getOnSelectionInteraction. Each path played is added to audioPaths,
                // and while recording its offset is also added to millis.
                private void playAllEvents(ImageBox ib, HotSpots hotSpot, View v) {
                    final boolean isRightAnswer = hotSpot.getRightAnswer();
                    Interaction onSuccessInteraction = MusicMixEventHandler.getOnSuccessInteraction(hotSpot, activityPage);
                    Interaction onFailureInteraction = MusicMixEventHandler.getOnSelectionInteraction(hotSpot);
                    if (isRightAnswer) {
                        OnSuccessInteraction onSuccessInteraction1 = activityPage.getOnSuccessInteraction();
                        if (onSuccessInteraction1 != null) {
                            // Both a null and an empty audio name skip playback, so no file path
                            // is built from a missing name.
                            if (onSuccessInteraction1.getAudio() != null
                                    && !TextUtils.isEmpty(onSuccessInteraction1.getAudio())) {
                                File onSuccessInteractionFile = new File(destDir, onSuccessInteraction1.getAudio());
                                String absolutePath = onSuccessInteractionFile.getAbsolutePath();
                                playAudioAsynchronous(mediaManager, absolutePath);

                                // Every played path goes into audioPaths so it can be stopped
                                // later, and while recording into millis so it can be uploaded with its offsets.
                                audioPaths.add(absolutePath);
                                // Offsets are logged only while recording. Example: with
                                // startMillis at 10,000 and a tap at 11,500, 1500 is appended to
                                // that path's list. A second tap at 13,000 appends 3000 to the
                                // same list.
                                if (recordStarted) {
                                List<Long> position = millis.get(absolutePath);
                                if (position == null || position.isEmpty()) {
                                    position = new ArrayList<>();
                                    position.add(System.currentTimeMillis() - startMillis);
                                    millis.put(absolutePath, position);
                                } else {
                                    position.add(System.currentTimeMillis() - startMillis);
                                    millis.remove(absolutePath);
                                    millis.put(absolutePath, position);
                                }
                                }
                            }
                        }

                        if (onSuccessInteraction != null) {
                            // The hot spot's own success audio plays only when its action type is
                            // APPEAR or DISAPPEAR; NONE skips the sound.
                            if (onSuccessInteraction.getMusicMixActionType() == ActionType.APPEAR ||
                                    onSuccessInteraction.getMusicMixActionType() == ActionType.DISAPPEAR) {
                                String absolutePath;
                                if (onSuccessInteraction.getAudio() != null && !onSuccessInteraction.getAudio().isEmpty()) {
                                    File onSuccessInteractionFile = new File(destDir, onSuccessInteraction.getAudio());
                                    absolutePath = onSuccessInteractionFile.getAbsolutePath();
                                    playAudioAsynchronous(mediaManager, absolutePath);

                                    audioPaths.add(absolutePath);
                                    if (recordStarted) {
                                    List<Long> position = millis.get(absolutePath);
                                    if (position == null || position.isEmpty()) {
                                        position = new ArrayList<>();
                                        position.add(System.currentTimeMillis() - startMillis);
                                        millis.put(absolutePath, position);
                                    } else {
                                        position.add(System.currentTimeMillis() - startMillis);
                                        millis.remove(absolutePath);
                                        millis.put(absolutePath, position);
                                    }
                                    }
                                }
                            }

                        }
                    } else {

                        // This branch needs onFailureInteraction to be non-null, because it reads
                        // the audio without a null check.
                        if (onFailureInteraction.getAudio() != null && !onFailureInteraction.getAudio().isEmpty()) {
                            File onFailureInteractionFile = new File(destDir, onFailureInteraction.getAudio());
                            String absolutePath = onFailureInteractionFile.getAbsolutePath();

                            playAudioAsynchronous(mediaManager, absolutePath);

                            audioPaths.add(absolutePath);
                            if (recordStarted) {
                            List<Long> position = millis.get(absolutePath);
                            if (position == null || position.isEmpty()) {
                                position = new ArrayList<>();
                                position.add(System.currentTimeMillis() - startMillis);
                                millis.put(absolutePath, position);
                            } else {
                                position.add(System.currentTimeMillis() - startMillis);
                                millis.remove(absolutePath);
                                millis.put(absolutePath, position);
                            }
                            }

                        }

                    }

                }
            });

            // Hot spots are added in list order, so a later hot spot draws above an earlier one
            // where they overlap.
            page.addView(imageBox);
            viewsList.put(hotSpot.getId(), imageBox);
        }

        startBtn = new ImageView(pageProperties.getContext());
        // Id 100 is the value onClick switches on to route this view to the start/stop branch; 102
        // and 103 below play the same role.
        startBtn.setId(100);
        startBtn.setImageResource(R.drawable.start_icon);
        // Fixed 200 by 100 pixel button with its top-left corner at (150, 50); the play button
        // sits 200 pixels to its right at (350, 50).
        FrameLayout.LayoutParams startBtnLayoutParams = new FrameLayout.LayoutParams(200, 100);
        startBtn.setLayoutParams(startBtnLayoutParams);
        startBtn.setOnClickListener(this);
        page.addView(startBtn);
        FrameLayout.LayoutParams startBtnParams = (FrameLayout.LayoutParams) startBtn.getLayoutParams();
        startBtnParams.leftMargin = 150;
        startBtnParams.topMargin = 50;
        startBtn.setLayoutParams(startBtnParams);
        // Each page build starts outside recording mode, matching the start icon set above.
        recordStarted = false;

        playBtn = new ImageView(pageProperties.getContext());
        playBtn.setId(102);
        playBtn.setImageResource(R.drawable.play_icon);
        FrameLayout.LayoutParams playBtnLayoutParams = new FrameLayout.LayoutParams(200, 100);
        playBtn.setLayoutParams(playBtnLayoutParams);
        playBtn.setOnClickListener(this);
        page.addView(playBtn);
        FrameLayout.LayoutParams playBtnParams = (FrameLayout.LayoutParams) playBtn.getLayoutParams();
        playBtnParams.leftMargin = 350;
        playBtnParams.topMargin = 50;
        playBtn.setLayoutParams(playBtnParams);

        // The play button toggles this between DEFAULT, meaning ready to play, and PLAYING.
        currentPlayMode = PlayMode.DEFAULT;

        seekBar = new SeekBar(pageProperties.getContext());
        seekBar.setProgressDrawable(pageProperties.getContext().getDrawable(R.drawable.seekbar_style));
        seekBar.setThumb(pageProperties.getContext().getDrawable(R.drawable.custom_thumb));
        seekBar.setMinimumHeight(5);
        seekBar.setPadding(30, 10, 30, 10);
        seekBar.setId(103);
        // Seek bar spans the screen width less 200 pixels and starts at (150, 150), below the two
        // buttons.
        seekBar.setLayoutParams(new FrameLayout.LayoutParams(screenWidth - 200, FrameLayout.LayoutParams.WRAP_CONTENT));
        page.addView(seekBar);
        FrameLayout.LayoutParams seekBtnParams = (FrameLayout.LayoutParams) seekBar.getLayoutParams();
        seekBtnParams.leftMargin = 150;
        seekBtnParams.topMargin = 150;
        seekBar.setLayoutParams(seekBtnParams);

        doneBtnIV = new ImageView(pageProperties.getContext());
        doneBtnIV.setImageResource(R.drawable.music_done_icon);
        // Done button is one twelfth of the screen width by one eighth of its height, pinned to
        // the bottom-right corner. Example: on 1920 by 1080 it is 160 by 135 at left 1760, top
        // 945.
        FrameLayout.LayoutParams doneBtnLayoutParams = new FrameLayout.LayoutParams(screenWidth / 12, screenHeight / 8);
        doneBtnIV.setLayoutParams(doneBtnLayoutParams);

        page.addView(doneBtnIV);
        FrameLayout.LayoutParams doneBtnParams = (FrameLayout.LayoutParams) doneBtnIV.getLayoutParams();
        doneBtnParams.leftMargin = screenWidth - (screenWidth / 12);
        doneBtnParams.topMargin = screenHeight - (screenHeight / 8);
        doneBtnIV.setLayoutParams(doneBtnParams);
        doneBtnIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = pageProperties.getContext();

                // Silences every sound played on this page before the completion media starts.
                mediaManager.stopAudios(audioPaths);

                onPackCompletion = activityBook.getGameContents().getOnPackCompletion();

                onPuzzleCompletion = activityPage.getOnPuzzleCompletion();
                // The puzzle completion sprite starts with no end listener, so it runs in parallel
                // with the completion audio below.
                if (onPuzzleCompletion.getSprite() != null) {
                    List<Sprite> sprites = new ArrayList<>();
                    sprites.add(onPuzzleCompletion.getSprite());
                    playSprite(pageProperties, onPuzzleCompletion.getAnimation(), sprites, null);
                }

                // When the completion audio file exists, the puzzle_completion broadcast and pack
                // completion wait for that audio to finish. When the name is missing, or the file
                // is absent, both run at once.
                if (onPuzzleCompletion.getAudio() != null && !TextUtils.isEmpty(onPuzzleCompletion.getAudio())) {
                    String onPuzzleCompletionFile = new File(destDir, activityPage.getOnPuzzleCompletion().getAudio()).getAbsolutePath();

                    if (onPuzzleCompletionFile != null && new File(onPuzzleCompletionFile).isFile()) {
                        playAudio(mediaManager, onPuzzleCompletionFile);
                        mediaManager.setOnCompletionListener(onPuzzleCompletionFile, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // The puzzle_completion broadcast goes out 500 ms later, but
                                // executeOnPackCompletion runs right away. So with no pack sprite,
                                // the pack_completion broadcast is sent before this one.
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

            // Plays the pack completion audio if its file exists. If the pack has a sprite,
            // pack_completion is broadcast from the sprite's onEnd; otherwise it is broadcast at
            // once. A sprite still plays when the audio file is missing.
            private void executeOnPackCompletion() {
                final Activity activity = pageProperties.getContext();
                // A null audio name gives a null path, which skips the isFile check and the audio.
                String onPackCompletionFile = onPackCompletion.getAudio() == null ? null : new File(destDir, onPackCompletion.getAudio()).getAbsolutePath();
                if (onPackCompletionFile != null && new File(onPackCompletionFile).isFile()) {
                    playAudio(mediaManager, onPackCompletionFile);

                    if (onPackCompletion.getSprite() != null) {
                        List<Sprite> sprites = new ArrayList<Sprite>();
                        sprites.add(onPackCompletion.getSprite());
                        playSprite(pageProperties, onPackCompletion.getAnimation(), sprites, new SpriteListener() {
                            @Override
                            public void onEnd() {
                                Intent intent = new Intent("from_pack_completion_class");
                                intent.putExtra("message", "This is my message!");
                                intent.putExtra("from_completion", "pack_completion");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            }
                        });
                    } else {
                        Intent intent = new Intent("from_pack_completion_class");
                        intent.putExtra("message", "This is my message!");
                        intent.putExtra("from_completion", "pack_completion");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }


                } else if (onPackCompletion.getSprite() != null) {
                    List<Sprite> sprites = new ArrayList<Sprite>();
                    sprites.add(onPackCompletion.getSprite());
                    playSprite(pageProperties, onPackCompletion.getAnimation(), sprites, new SpriteListener() {
                        @Override
                        public void onEnd() {
                            Intent intent = new Intent("from_pack_completion_class");
                            intent.putExtra("message", "This is my message!");
                            intent.putExtra("from_completion", "pack_completion");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    });
                } else {
                    Intent intent = new Intent("from_pack_completion_class");
                    intent.putExtra("message", "This is my message!");
                    intent.putExtra("from_completion", "pack_completion");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }
        });

    }

    /**
     * Returns the area of the union of two rectangles, each given by its corners (x1, y1) and (x2,
     * y2): the sum of both areas minus their overlap. Example: (0,0)-(2,2) and (1,1)-(3,3) give 4
     * + 4 = 8, an overlap of 1 by 1 = 1, and a result of 7.
     */
    public static float mostlyIntersects(float r1x1,
                                         float r1y1,
                                         float r1x2,
                                         float r1y2,
                                         float r2x1,
                                         float r2y1,
                                         float r2x2,
                                         float r2y2) {
        float totalArea = (r1x2 - r1x1) * (r1y2 - r1y1) + (r2x2 - r2x1) * (r2y2 - r2y1);
        // Clamping at zero makes separated rectangles overlap by 0 instead of a negative length.
        float xOverlap = Math.max(0.0F, Math.min(r1x2, r2x2) - Math.max(r1x1, r2x1));
        float yOverlap = Math.max(0.0F, Math.min(r1y2, r2y2) - Math.max(r1y1, r2y1));
        float intersectionArea = (xOverlap * yOverlap);
        return totalArea - intersectionArea;
    }

    /**
     * Builds the page's load interaction and registers it under the page number. This happens only
     * when the host activity is ActivitiesHomeActivity; any other host gets no load events from
     * here.
     */
    private void playOnLoadEvents(PageProperties properties, Activity self, int pageNo) {
        PuzzleUtil puzzleUtil = new PuzzleUtil();
        Interaction onLoadInteraction = puzzleUtil.pageLoadEvents(activityPage);
        if (self instanceof ActivitiesHomeActivity) {
            OnLoadBean onLoadBean = new OnLoadBean(properties, onLoadInteraction, null);
            ((ActivitiesHomeActivity) self).addLoadEvents(pageNo, onLoadBean);

        }
    }

    private void addTitleBackground(File destDir, Activity self, Page page) {
        try {
            // Any failure while reading title data or decoding the image is caught below, so a
            // page without a title still builds.
            Title title = activityPage.getPuzzle().getTitle();
            Bitmap titleBitmap = BitmapUtil.decodeFile(new File(destDir, title.getImageSrc()), 768);
            ImageBox titleBox = new ImageBox(self);
            titleBox.loadImage(titleBitmap, Float.valueOf(title.getWidth()), Float.valueOf(title.getHeight()), Float.valueOf(title.getXPos()), Float.valueOf(title.getYPos()));
            page.addView(titleBox);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addPuzzleBackground(File destDir, Page page) {
        try {
            // The decoded bitmap becomes the page's background drawable, not a child view, so
            // removeAllViews does not clear it.
            Bitmap questionBitmap = BitmapUtil.decodeFile(new File(destDir, activityPage.getPuzzle().getPuzzleBg().getImageSrc()), 768);
            page.setBackgroundDrawable(new BitmapDrawable(questionBitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean isImageHotSpots(List<HotSpots> imageHotSpots) {
        return (imageHotSpots != null && !imageHotSpots.isEmpty());
    }

    /**
     * Uploads the current recording. Each entry of millis gives two "music" parts: the file itself
     * as audio/mpeg under its file name, and its full path as text. The form also carries
     * "user_id" and a "music_notes" field. Offline, it only resets the start button and shows a
     * toast.
     */
    private void callMusicMix() {
        if (ActivityUtils.isConnected(pageProperties.getContext())) {
            dialog = new ProgressDialog(pageProperties.getContext());
            dialog.setMessage("Loading..");
            dialog.show();
            MultipartBody.Builder mb = new MultipartBody.Builder();
            mb.setType(MultipartBody.FORM);
            mb.addFormDataPart("user_id", ActivityUtils.userID);
            // millis is a TreeMap, so entries are sent in path order rather than in play order.
            Iterator musicListIterator = millis.entrySet().iterator();
            JSONObject jsonObjectJsonObject;

            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                while (musicListIterator.hasNext()) {
                    Map.Entry pair = (Map.Entry) musicListIterator.next();
                    File photo = new File((String) pair.getKey());
                    mb.addFormDataPart("music", photo.getName(), RequestBody.create(MediaType.parse("audio/mpeg"), photo));
                    mb.addFormDataPart("music", (String) pair.getKey());
                    List<Long> values = (List<Long>) pair.getValue();
                    // One note object per logged play. Example: a file played at 0 and 1200 ms
                    // adds {"file": name, "ms": 0} and {"file": name, "ms": 1200}. All notes go
                    // under "note" in the single music_notes field.
                    for (Long value : values) {
                        jsonObjectJsonObject = new JSONObject();
                        jsonObjectJsonObject.put("file", new File((String) pair.getKey()).getName());
                        jsonObjectJsonObject.put("ms", value);
                        jsonArray.put(jsonObjectJsonObject);
                    }
                }
                jsonObject.put("note", jsonArray);
                mb.addFormDataPart("music_notes", jsonObject.toString());
            } catch (JSONException ignore) {
            }

            // The body is fully built before this method returns, which is why onClick can clear
            // millis right after calling it.
            RequestBody requestBody = mb.build();
            // AUDIO_MIX_CODE is the request type resultService checks.
            new MyHandler(this, in.nortavan.http.ServerConstants.at("https://mix-server.example/api/v1/api/assets/mixAudio"), ApiConstants.MULTIPART, "", ApiConstants.AUDIO_MIX_CODE, requestBody, pageProperties.getContext());
        } else {
            // Offline, recording ends here without uploading. onClick then clears the logged data
            // as well.
            recordStarted = false;
            startBtn.setImageResource(R.drawable.start_icon);
            Toast.makeText(pageProperties.getContext(), "Network is not available !", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void resultService(String result, int requestType) {
        // Only replies tagged with the mix request type are handled; other request types are
        // ignored.
        if (requestType == ApiConstants.AUDIO_MIX_CODE) {
            dialog.dismiss();
            try {
                JSONObject jsonObjectResult = new JSONObject(result);
                // Success means a non-null "statusCode" whose string form equals "200", ignoring
                // case. A missing or null code counts as failure.
                boolean isSuccess = jsonObjectResult.has("statusCode") && !jsonObjectResult.isNull("statusCode") ?
                        jsonObjectResult.getString("statusCode").equalsIgnoreCase("200") ? true : false : false;
                if (isSuccess) {
                    ActivityUtils.showToast(pageProperties.getContext(), "Successfully posted !");
                    // A missing "result" object throws JSONException, which is printed below. A
                    // result without "url" shows success but downloads nothing.
                    jsonObjectResult = jsonObjectResult.getJSONObject("result");
                    if (jsonObjectResult.has("url") && !jsonObjectResult.isNull("url")) {
                        downloadAndSave(jsonObjectResult.getString("url"));
                    }
                } else {
                    ActivityUtils.showToast(pageProperties.getContext(), "Failed !");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Recording state and the start icon are reset for every mix reply, whether it
            // succeeded or failed.
            recordStarted = false;
            startBtn.setImageResource(R.drawable.start_icon);
        }
    }

    private void downloadAndSave(String downloadUrl) {
        // Saves into a MixStudio/MusicMix folder under external storage, creating it if it is
        // missing. The downloader then reports back through onFinish, onProgress and onError on
        // this object.
        File dirLocation = new File(Environment.getExternalStorageDirectory() + "/MixStudio/MusicMix");
        if (!dirLocation.exists()) {
            dirLocation.mkdirs();
        }
        FileDownloader downloader = new FileDownloader(dirLocation.getAbsolutePath(), downloadUrl);
        downloader.setDownloaderCallback(this);
        downloader.start();
    }

    @Override
    public void error(String result) {
        // dialog is null when no upload was ever started, hence the check.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes by the ids given at creation: 100 is the start/stop button and 102 is the play
        // button. Other ids fall through and do nothing.
        switch (v.getId()) {
            case 100:
                // Stopping records endMillis, silences the sounds, uploads the log, resets the
                // button and then clears the log. clearData must stay after callMusicMix, which
                // reads millis to build the request.
                if (recordStarted) {
                    endMillis = System.currentTimeMillis();
                    ActivityUtils.showToast(pageProperties.getContext(), "Stopped");
                    mediaManager.stopAudios(audioPaths);
                    callMusicMix();
                    recordStarted = false;
                    startBtn.setImageResource(R.drawable.start_icon);
                    clearData();
                } else {
                    startMillis = System.currentTimeMillis();
                    // Starting a recording blanks the previous mix path, so the play button shows
                    // "Loading" until the new download finishes.
                    latestFilePath = "";
                    ActivityUtils.showToast(pageProperties.getContext(), "Started");
                    recordStarted = true;
                    startBtn.setImageResource(R.drawable.stop_icon);
                }
                break;
            case 102:
                // TextUtils.isEmpty also covers null, the value before any recording has started.
                if (TextUtils.isEmpty(latestFilePath)) {
                    ActivityUtils.showToast(pageProperties.getContext(), "Loading");
                } else {
                    if (currentPlayMode == PlayMode.DEFAULT) {
                        currentPlayMode = PlayMode.PLAYING;
                        playBtn.setImageResource(R.drawable.play_stop_icon);
                        playMixAudio();
                    } else {
                        currentPlayMode = PlayMode.DEFAULT;
                        playBtn.setImageResource(R.drawable.play_icon);
                        // Clearing isRunning stops the seek loop at its next tick. reset returns
                        // the player to its idle state, which a later setDataSource needs.
                        isRunning = false;
                        mediaPlayer.reset();
                        seekBar.setProgress(0);
                    }
                }
                break;
        }
    }

    /**
     * Empties the log and the played-path set, so the next recording starts with no offsets.
     */
    private void clearData() {
        millis.clear();
        audioPaths.clear();
    }

    private void playMixAudio() {
        // Stop and reset the media player if it is playing
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        try{
            // setDataSource needs the player idle; the reset calls above, in the completion
            // listener and in onClick's stop branch, keep it that way between plays.
            mediaPlayer.setDataSource(latestFilePath);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    isRunning = true;
                    // The seek bar's range is the mix duration in milliseconds, so progress values
                    // are playback positions in ms.
                    seekBar.setMax(mediaPlayer.getDuration());
                    updateSeek();
                }
            });
            mediaPlayer.prepare(); // might take long! (for buffering, etc)
            mediaPlayer.start();
            // When playback ends, the player is reset, the seek bar goes back to 0, and the play
            // button returns to DEFAULT with its play icon.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    isRunning = false;
                    mediaPlayer.reset();
                    seekBar.setProgress(0);
                    currentPlayMode = PlayMode.DEFAULT;
                    playBtn.setImageResource(R.drawable.play_icon);
                }
            });
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Self-rescheduling loop: each pass sets progress to the current position and posts run to
     * call it again after 1000 ms. The loop ends at the first pass where isRunning is false.
     */
    private void updateSeek() {
        if (isRunning) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            seekHandler.postDelayed(run, 1000);
        }
    }

    Runnable run = new Runnable() {
        @Override
        public void run() {
            updateSeek();
        }
    };
    boolean isRunning = false;
    SeekBar seekBar;
    private PlayMode currentPlayMode;

    @Override
    public void onFinish(final String filePath) {
        // The downloader calls back on its own thread; the toast needs the UI thread.
        pageProperties.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Storing the path is what enables the play button; until then it only shows
                // "Loading".
                latestFilePath = filePath;
                ActivityUtils.showToast(pageProperties.getContext(), "Now play the audio");
            }
        });
    }

    @Override
    public void onProgress(int percentage) {

    }

    @Override
    public void onError(String message) {

    }


    /**
     * Values compared against the hot spot success interaction's music-mix action type; only
     * APPEAR and DISAPPEAR let that sound play.
     */
    public enum ActionType {
        APPEAR, DISAPPEAR, NONE
    }

    /**
     * Play button state, checked in onClick to decide between starting playback and resetting the
     * player.
     */
    private enum PlayMode {
        DEFAULT,
        PLAYING,
        PAUSED,
        STOPPED,
    }
}
