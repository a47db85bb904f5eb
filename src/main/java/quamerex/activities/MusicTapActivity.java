/*
 * Builds and runs one music-tap puzzle page. startPuzzle puts the background, title, a karaoke
 * text box, one tappable HotSpotBox per image hotspot and a done button on the supplied Page. A
 * hotspot tap first stops the current audio and highlighting. It then applies the hotspot's
 * selection, success or failure interaction: showing or removing its image, playing sprites, and
 * for a right answer loading karaoke notes and playing the success audio with word-by-word
 * highlighting. Highlighting runs through setKaroakeAndPlay, playSyncAudio, startAudio and
 * startAnimating, which share the sentence, timestamp and index fields. Counters shared by all
 * hotspot listeners decide when the page or the pack is complete, and each completion is announced
 * with a local broadcast.
 */
package quamerex.activities;

import quamerex.activities.model.Interaction;
import quamerex.activities.model.PageProperties;
import quamerex.activities.utils.PuzzleUtil;
import quamerex.eventhandlers.MusicTapEventHandler;
import quamerex.parser.ActivityBook;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.HotSpots;
import quamerex.parser.models.MusicKaroake;
import quamerex.parser.models.OnFaliureInteraction;
import quamerex.parser.models.OnPackCompletion;
import quamerex.parser.models.OnPuzzleCompletion;
import quamerex.parser.models.OnSuccessInteraction;
import quamerex.parser.models.Sprite;
import quamerex.parser.models.Title;
import quamerex.ui.ActivitiesHomeActivity;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Property;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velbevel.activities.R;
import com.velbevel.activities.model.OnLoadBean;
import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.visitor.BitmapUtil;
import com.velbevel.activities.visitor.SpriteListener;
import com.velbevel.activities.widgets.Frame;
import com.velbevel.activities.widgets.HotSpotBox;
import com.velbevel.activities.widgets.ImageBox;
import com.velbevel.activities.widgets.Page;
import com.velbevel.activities.widgets.TextBox;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Driven through startPuzzle with a caller-supplied PageProperties and MediaPlayer. The
 * pageProperties field it assigns is not declared in this class, so it comes from BaseActivity;
 * every later helper reads the destination folder and context from it.
 */
public class MusicTapActivity extends BaseActivity {
    /**
     * Both constants are compared case-insensitively against hotspot action strings in
     * startPuzzle, to decide whether a hotspot's image is drawn when the page loads.
     */
    public static final String APPEAR = "appear";
    public static final String NONE = "none";

    private ActivityBook activityBook;
    private ActivityPage activityPage;
    private ImageView doneBtnIV;
    /**
     * Keyed by hotspot id and filled as each HotSpotBox is added to the page; within this class it
     * is only written.
     */
    TreeMap<String, ImageBox> viewsList = new TreeMap<String, ImageBox>();
    /**
     * Ids of right-answer hotspots already counted, so a second tap on the same correct hotspot
     * does not lower the remaining count again; cleared at the start of each startPuzzle.
     */
    List<String> clickedItems = new ArrayList();
    private boolean multiLayerExisted=false;
    /**
     * Static so that the static AnimatedColorSpan can read screenHeight, together with myTypeFace,
     * when it sizes highlighted text.
     */
    static int screenHeight, screenWidth;
    private static float dpHeight, dpWidth;
    private static int textSize;

    /**
     * Duration in milliseconds of the current karaoke track, taken when the player is prepared and
     * used as the CountDownTimer length, so highlighting stops when the track does.
     */
    private long NUMBER_MILLIS = 0L;
    /**
     * The running highlight timer; resetText cancels it so that no further ticks change the text.
     */
    CountDownTimer timer;

    OnPackCompletion onPackCompletion;
    OnPuzzleCompletion onPuzzleCompletion;

    /**
     * Lets ObjectAnimator drive AnimatedColorSpan's translateXPercentage; startAnimating animates
     * it from 0 to 100 for each highlighted word.
     */
    private static final Property<AnimatedColorSpan, Float> ANIMATED_COLOR_SPAN_FLOAT_PROPERTY =
            new Property<AnimatedColorSpan, Float>(Float.class, "ANIMATED_COLOR_SPAN_FLOAT_PROPERTY") {
                @Override
                public void set(AnimatedColorSpan span, Float value) {
                    span.setTranslateXPercentage(value);
                }

                @Override
                public Float get(AnimatedColorSpan span) {
                    return span.getTranslateXPercentage();
                }
            };

    /**
     * Player handed in by startPuzzle; it plays the karaoke audio, and its completion listener is
     * replaced by startAudio and by the completion code in the hotspot listener.
     */
    MediaPlayer mediaPlayer;
    /**
     * One span per startAnimating run, reused for every word of that run.
     */
    AnimatedColorSpan span;
    /**
     * The sentence currently on screen; it is rebuilt for each word, so only the current word
     * carries the span.
     */
    SpannableString spannableString;
    ObjectAnimator objectAnimator;

    TextBox myTextBox;
    static Typeface myTypeFace;
    /**
     * Start time in milliseconds of each word, for all sentences in order; index i walks it in
     * step with list, so it needs at least one entry per word.
     */
    List<Integer> wordInMills = new ArrayList<Integer>();


    String[] listOfWords;
    List<String> list;
    /**
     * i is the next word in list and wordInMills, j the current sentence in listOFSentences and
     * wordsLength, and k the number of words already highlighted in sentence j.
     */
    int i = 0, j = 0, k = 0;
    /**
     * tempText is the current sentence with already-highlighted words blanked out; mySong is every
     * sentence joined, each prefixed with a space.
     */
    String myText, tempText, mySong;
    List<String> listOFSentences = new ArrayList<String>();
    /**
     * Token count of each sentence from split on whitespace; the leading space gives an empty
     * first token, so " a b" counts 3, hence the minus one in startAnimating.
     */
    List<Integer> wordsLength = new ArrayList<Integer>();
    List<HotSpots> imageHotSpotsList;

    /**
     * Screen metrics and the text box are set up before the null-page check, so they are stored
     * even when the method then returns without adding any views.
     */
    public void startPuzzle(final PageProperties pageProperties,MediaPlayer mediaPlayerObj) {
        this.mediaPlayer=mediaPlayerObj;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        (pageProperties.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        final float density = displayMetrics.density;
        dpHeight = screenHeight / density;
        dpWidth = screenWidth / density;
        int totalWidth = screenWidth;

        // For a 1920x1080 screen, height is 864 and width 1600; these values and screenHeight / 5
        // (216) are passed to Frame.
        int height = screenHeight - (screenHeight / 5);
        int width = totalWidth - (totalWidth / 6);

        textSize = (int) (pageProperties.getContext().getResources().getDimension(R.dimen.karoake_highlight_textsize));
        Frame frame = new Frame(width, screenHeight / 5, 200, height);
        myTextBox = new TextBox(pageProperties.getContext());
        myTextBox.setmFrame(frame);

        try {
            // If the font asset fails to load, the error is only logged and setTypeFace receives
            // whatever the static field already held, which is null on the first run.
            myTypeFace = Typeface.createFromAsset(pageProperties.getContext().getAssets(), "kkel_textsync_font.ttf");
        } catch (Exception e) {
            Log.e("MyActivity", "Error to get typeface: " + e.getMessage());
        }
        myTextBox.setTypeFace(myTypeFace);

        this.pageProperties = pageProperties;
        activityBook = pageProperties.getActivityBook();
        List<ActivityPage> activityPageList = this.activityBook.getGameContents().getActivityPages();
        int pageNo = pageProperties.getPageNo();
        // pageNo indexes the book's page list directly, so an out-of-range page number throws
        // here.
        activityPage = activityPageList.get(pageNo);
        final File destinationFile = pageProperties.getDestinationFile();
        final Activity activity = pageProperties.getContext();
        final MediaManager mediaManager = pageProperties.getMediaManager();
        Page page = pageProperties.getPage();
        // Cleared so that ids counted on an earlier run do not count as already tapped on this
        // page.
        clickedItems.clear();
        final int totalPagesCount = activityPageList.size();
        imageHotSpotsList = activityPage.getImageHotSpots();
        // True only for a non-null, non-empty list; hotspot images are decoded only when it holds.
        boolean isImageHotSpot = isImageHotSpots(imageHotSpotsList);
        if (page == null) {
            return;
        }
        // Order matters: old views are removed, then the background, title, load events and text
        // box are set up, and the hotspot boxes are added after the text box so they come later in
        // the page's child order.
        page.removeAllViews();
        addPuzzleBackground(destinationFile, page);
        addTitleBackground(destinationFile, activity, page);
        playOnLoadEvents(pageProperties, activity, pageNo);
        myTextBox.addToLayer();
        page.addView(myTextBox);


        int count = 0;
        // Starts at the number of hotspots and is lowered on each wrong tap.
        final AtomicInteger totalCount = new AtomicInteger(imageHotSpotsList.size());
        for (HotSpots hotSpots1 : imageHotSpotsList) {
            if (hotSpots1.getRightAnswer())
                count = count + 1;
        }

        // Remaining right answers: with 5 hotspots of which 2 are right, this starts at 2 and
        // reaches 0 after both right hotspots are tapped. AtomicInteger lets the final captured
        // value be changed inside the listeners.
        final AtomicInteger correctItemCount = new AtomicInteger(count);
        for (final HotSpots hotSpot : imageHotSpotsList) {
            // A box is created for every hotspot even when its bitmap ends up null, so taps are
            // still received at the hotspot's position.
            final ImageBox imageBox = new HotSpotBox(activity, hotSpot);
            Bitmap bitmap =null;
            if (isImageHotSpot) {
                bitmap =BitmapUtil.decodeFile(new File(destinationFile, hotSpot.getImageSrc()), 768);
                // Each hotspot is expected to carry all four interactions; only their action
                // strings may be null, and every null action counts as neither appear nor none.
                String onloadActionType = hotSpot.getOnLoadInteraction().getAction();
                String onSuccessActionType = hotSpot.getOnSuccessInteraction().getAction();
                String onFailureActionType = hotSpot.getOnFaliureInteraction().getAction();
                String onSelectionActionType = hotSpot.getOnSelectionInteraction().getAction();
                boolean appearsOnLoad = onloadActionType!=null&&onloadActionType.equalsIgnoreCase(APPEAR);

                // check appear
                boolean appearsOnEvent = onloadActionType!=null&&onloadActionType.equalsIgnoreCase(NONE)&&((onSuccessActionType!=null&&onSuccessActionType.equalsIgnoreCase(APPEAR))||(onFailureActionType!=null&&onFailureActionType.equalsIgnoreCase(APPEAR))||(onSelectionActionType!=null&&onSelectionActionType.equalsIgnoreCase(APPEAR)));

                // the image is only shown for hotspots that appear on load or on a later event
                if (!appearsOnLoad && !appearsOnEvent) {
                    bitmap = null;
                }


            }

            imageBox.loadImage(bitmap, (float) hotSpot.getWidth(), (float) hotSpot.getHeight(),
                    Float.valueOf(hotSpot.getXPos()), Float.valueOf(hotSpot.getYPos()));

            // Each tap stops mediaManager audio, cancels highlighting and resets the karaoke
            // player first, so a new tap always cuts off the previous one. reset returns the
            // player to the idle state it needs before it can take a new data source.
            imageBox.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopPreviousAudio(mediaManager);
                            HotSpots hotspot = hotSpot;

                            ImageBox imageBoxView = imageBox;
                            resetText();
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                            }
                            playAllEvents(imageBoxView, hotspot, v);

                        }

                        // Resolves the hotspot's selection, success and failure interactions
                        // through MusicTapEventHandler, applies the matching one, and then checks
                        // the shared counters for page or pack completion.
                        private void playAllEvents(ImageBox imageBox, HotSpots hotspot, View v) {
                            Bitmap hotSpotBitmap = (BitmapUtil.decodeFile(new File(destinationFile, hotspot.getImageSrc()), 768));
                            boolean isRightAnswer = hotspot.getRightAnswer();
                            String audioPath = "";
                            Interaction onSelectionEvent = MusicTapEventHandler.getOnSelectionInteraction(hotspot);
                            Interaction onSuccessEvent = MusicTapEventHandler.getOnSuccessInteraction(hotspot, activityPage);
                            Interaction onFailureEvent = MusicTapEventHandler.getOnFilureInteraction(hotspot, activityPage);
                            if (isRightAnswer) {

                                // Only the first tap on each right hotspot is counted. Once every
                                // right hotspot is in clickedItems, no further decrement happens,
                                // so the -1 set after page completion stays in place.
                                if (correctItemCount.get() != 0 && !clickedItems.contains(hotspot.getId())) {
                                    correctItemCount.decrementAndGet();
                                    clickedItems.add(hotspot.getId());
                                }

                                OnSuccessInteraction onSuccessInteraction = activityPage.getOnSuccessInteraction();



                                if (onSuccessInteraction != null && onSuccessInteraction.getAudio() != null && !TextUtils.isEmpty(onSuccessInteraction.getAudio())) {
                                    File file = new File(destinationFile, onSuccessInteraction.getAudio());
                                    String path = file.getAbsolutePath();

                                }


                                // Only success actions of type APPEAR or DISAPPEAR change
                                // anything; a NONE or null event gives this tap no image change,
                                // sprite or karaoke.
                                if (onSuccessEvent != null && (onSuccessEvent.getMusicActionType() == ActionType.APPEAR || onSuccessEvent.getMusicActionType() == ActionType.DISAPPEAR)) {
                                    File file = new File(destinationFile, onSuccessEvent.getAudio());
                                    audioPath = (file.getAbsolutePath());
                                    if (onSuccessEvent.getMusicActionType() == ActionType.APPEAR) {
                                        if (imageBox != null) {
                                            imageBox.setImageBitmap(hotSpotBitmap);
                                        }

                                    } else {
                                        // DISAPPEAR removes the box from the page, so it can no
                                        // longer be tapped; it still stays in viewsList.
                                        page.removeView(imageBox);
                                    }

                                    // When the hotspot's own success event has no sprites, the
                                    // page-level success sprite is used instead, with the
                                    // hotspot's size and position passed along.
                                    if (onSuccessEvent.getSprite().isEmpty()) {

                                        if (activityPage.getOnSuccessInteraction() != null) {
                                            List<Sprite> sprites = new ArrayList<>();
                                            Sprite sprite = activityPage.getOnSuccessInteraction().getSprite();
                                            if (sprite != null) {
                                                sprites.add(sprite);
                                            }

                                            if (!sprites.isEmpty()) {
                                                playPageLevelSprite(pageProperties, activityPage.getOnSuccessInteraction().getAnimation(), sprites, hotspot.getWidth(), hotspot.getHeight(), hotspot.getXPos(), hotspot.getYPos());
                                            }

                                        }


                                    } else {
                                        playComponentSprite(pageProperties, activityPage, onSuccessEvent.getAnimation(), onSuccessEvent.getSprite());
                                    }


                                    // Karaoke starts only for success events that carry audio.
                                    // This is what sets mediaPlayer playing, and the completion
                                    // check below relies on that.
                                    if (onSuccessEvent.getAudio() != null && !onSuccessEvent.getAudio().isEmpty()) {
                                        setKaroakeAndPlay(onSuccessEvent);
                                    }

                                }

                            } else {
                                // For a wrong tap, the selection event is applied when it appears
                                // or disappears; otherwise the failure event is applied.
                                totalCount.decrementAndGet();
                                if (onSelectionEvent.getMusicActionType() == ActionType.APPEAR || onSelectionEvent.getMusicActionType() == ActionType.DISAPPEAR) {
                                    File file = new File(destinationFile, onSelectionEvent.getAudio());
                                    audioPath = (file.getAbsolutePath());
                                    if (onSelectionEvent.getMusicActionType() == ActionType.APPEAR) {
                                        if (imageBox != null) {
                                            imageBox.setImageBitmap(hotSpotBitmap);
                                        }
                                    } else {
                                        page.removeView(imageBox);
                                    }
                                    // animation
                                    playComponentSprite(pageProperties, activityPage, onSelectionEvent.getAnimation(), onSelectionEvent.getSprite());
                                    // Selection audio is not played on this path; audioPath is
                                    // only computed.
                                    if (onSelectionEvent.getAudio() != null) {
                                        if (!onSelectionEvent.getAudio().isEmpty()) {

                                        }
                                    }
                                } else {
                                    String audio = onFailureEvent.getAudio();
                                    File file = new File(destinationFile, audio);
                                    audioPath = (file.getAbsolutePath());
                                    // A failure action other than APPEAR or DISAPPEAR leaves the
                                    // box as it is.
                                    if (onFailureEvent.getMusicActionType() == ActionType.APPEAR) {
                                        if (imageBox != null) {
                                            imageBox.setImageBitmap(hotSpotBitmap);
                                        }
                                    } else if (onFailureEvent.getMusicActionType() == ActionType.DISAPPEAR) {
                                        page.removeView(imageBox);
                                    }

                                    // As with success, an empty hotspot sprite list falls back to
                                    // the page-level failure sprite placed at the hotspot.
                                    if (onFailureEvent.getSprite().isEmpty()) {
                                        if (activityPage.getOnFaliureInteraction() != null && activityPage.getOnFaliureInteraction() != null) {
                                            List<Sprite> sprites = new ArrayList<>();
                                            OnFaliureInteraction onFaliureInteraction = activityPage.getOnFaliureInteraction();
                                            Sprite sprite = onFaliureInteraction.getSprite();
                                            if (sprite != null) {
                                                sprites.add(sprite);
                                            }
                                            if (!sprites.isEmpty()) {
                                                playPageLevelSprite(pageProperties, activityPage.getOnFaliureInteraction().getAnimation(), sprites, hotspot.getWidth(), hotspot.getHeight(), hotspot.getXPos(), hotspot.getYPos());
                                            }
                                        }
                                    } else {
                                        playComponentSprite(pageProperties, activityPage, onFailureEvent.getAnimation(), onFailureEvent.getSprite());
                                    }


                                    if (audio != null) {
                                        if (!audio.isEmpty()) {

                                        }
                                    }
                                }
                                // The page-level failure interaction runs on every wrong tap, on
                                // top of the hotspot's own events: its audio goes through
                                // mediaManager and its sprite plays with no end listener.
                                OnFaliureInteraction onFailureInteraction = activityPage.getOnFaliureInteraction();
                                if (onFailureInteraction != null) {

                                    if (onFailureInteraction.getAudio() != null && !TextUtils.isEmpty(onFailureInteraction.getAudio())) {
                                        File file = new File(destinationFile, onFailureInteraction.getAudio());
                                        String path = file.getAbsolutePath();
                                        playAudio(mediaManager, path);
                                    }

                                    if (onFailureInteraction.getSprite() != null) {
                                        List<Sprite> sprites = new ArrayList<>();
                                        sprites.add(onFailureInteraction.getSprite());
                                        if (!sprites.isEmpty()) {
                                            playSprite(pageProperties, onFailureInteraction.getAnimation(), sprites, null);
                                        }
                                    }
                                }
                            }


                            // currentPage is one-based, so with 3 pages and pageNo 2 it is 3, and
                            // 3 - 3 == 0 marks the last page. The pack completes on the last page
                            // once every right hotspot is tapped; on other pages the same
                            // condition only completes the page.
                            int currentPage = pageNo + 1;
                            boolean check = (correctItemCount.get() == 0);
                            boolean isLastPage = (totalPagesCount - currentPage == 0);
                            final boolean isPuzzleCompleted = isLastPage && (correctItemCount.get() == 0);

                            if (isPuzzleCompleted) {
                                final OnPackCompletion onPackCompletion = activityBook.getGameContents().getOnPackCompletion();
                                // The pack completion must be non-null here.
                                final String audioPackCompletionPath = onPackCompletion.getAudio() == null ? null : new File(destinationFile, onPackCompletion.getAudio()).getAbsolutePath();
                                // Pack completion waits for the karaoke player, which plays this
                                // tap's audio, to finish.
                                MediaPlayer.OnCompletionListener packCompletionListener = new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        if (audioPackCompletionPath != null) {
                                            playAudio(mediaManager, audioPackCompletionPath);
                                        }

                                        if (onPackCompletion.getSprite() != null) {
                                            List<Sprite> sprites = new ArrayList<>();
                                            sprites.add(onPackCompletion.getSprite());
                                            playSprite(pageProperties, onPackCompletion.getAnimation(), sprites, null);
                                        }
                                    }
                                };
                                // When karaoke audio is still playing, pack completion waits for
                                // it. This replaces the completion listener set in startAudio, so
                                // the highlight restart there does not happen for this track.
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.setOnCompletionListener(packCompletionListener);
                                } else {
                                    packCompletionListener.onCompletion(mediaPlayer);
                                }


                            } else if (check) {
                                // Set to -1 so that check is false on later taps and page
                                // completion fires only once.
                                correctItemCount.set(-1);
                                final OnPuzzleCompletion onPuzzleCompletion = activityPage.getOnPuzzleCompletion();

                                // Puzzle completion is assumed non-null here; without audio, only
                                // the delayed broadcast below runs.
                                if (onPuzzleCompletion.getAudio() != null && !TextUtils.isEmpty(onPuzzleCompletion.getAudio())) {

                                    final String audioOnCompletionPath = new File(destinationFile, activityPage.getOnPuzzleCompletion().getAudio()).getAbsolutePath();

                                    // Completion audio and sprite wait for the karaoke player's
                                    // next completion; if the player is not playing, this listener
                                    // fires only when it next completes.
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {

                                            OnPuzzleCompletion onPuzzleCompletion = activityPage.getOnPuzzleCompletion();

                                            playAudio(mediaManager, audioOnCompletionPath);
                                            if (onPuzzleCompletion.getSprite() != null) {
                                                List<Sprite> sprites = new ArrayList<>();
                                                sprites.add(onPuzzleCompletion.getSprite());
                                                playSprite(pageProperties, onPuzzleCompletion.getAnimation(), sprites, null);
                                            }
                                        }
                                    });
                                }
                                // Sent 4 seconds after the last right tap, whether or not the
                                // completion audio has played yet; the "puzzle_completion" extra
                                // marks a page end, as opposed to "pack_completion".
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent("from_pack_completion_class");
                                        intent.putExtra("message", "This is my message!");
                                        intent.putExtra("from_completion", "puzzle_completion");
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    }
                                }, 4000L);

                            }
                        }


                    }
            );

            page.addView(imageBox);
            viewsList.put(hotSpot.getId(), imageBox);
        }


        doneBtnIV = new ImageView(pageProperties.getContext());
        doneBtnIV.setImageResource(R.drawable.music_done_icon);
        // Button is one twelfth of the screen wide and one eighth high; on 1920x1080 that is
        // 160x135.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((screenWidth / 12)
                , (screenHeight / 8));
        doneBtnIV.setLayoutParams(layoutParams);
        page.addView(doneBtnIV);

        FrameLayout.LayoutParams btnLayoutParam= (FrameLayout.LayoutParams) doneBtnIV.getLayoutParams();
        // Margins equal to screen size minus button size place it in the bottom-right corner, for
        // example left 1760 and top 945 on 1920x1080, so its right and bottom edges meet the
        // screen edges.
        btnLayoutParam.leftMargin=(screenWidth-(screenWidth/12));
        btnLayoutParam.topMargin=(screenHeight-(screenHeight/8));
        doneBtnIV.setLayoutParams(btnLayoutParam);

        // The done button ends the page at any time, whatever the counters say. It stops karaoke,
        // plays the page completion sprite and audio, sends the puzzle_completion broadcast after
        // 500 ms, and then runs pack completion.
        doneBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetText();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                // Stored in fields because executeOnPackCompletion, a member of this listener,
                // reads onPackCompletion from the field.
                onPackCompletion = activityBook.getGameContents().getOnPackCompletion();
                onPuzzleCompletion = activityPage.getOnPuzzleCompletion();

                if (onPuzzleCompletion.getSprite() != null) {
                    List<Sprite> sprites = new ArrayList<>();
                    sprites.add(onPuzzleCompletion.getSprite());
                    playSprite(pageProperties, onPuzzleCompletion.getAnimation(), sprites, null);
                }

                if (onPuzzleCompletion.getAudio() != null && !TextUtils.isEmpty(onPuzzleCompletion.getAudio())) {
                    final String audioOnCompletionPath = new File(destinationFile, activityPage.getOnPuzzleCompletion().getAudio()).getAbsolutePath();
                    // Audio plays only when the file exists; the broadcast and pack completion are
                    // then chained to that file's completion in mediaManager, so they wait for it
                    // to finish.
                    if (audioOnCompletionPath != null && new File(audioOnCompletionPath).isFile()) {
                        playAudio(mediaManager, audioOnCompletionPath);
                        mediaManager.setOnCompletionListener(audioOnCompletionPath, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent("from_pack_completion_class");
                                        intent.putExtra("message", "This is my message!");
                                        intent.putExtra("from_completion", "puzzle_completion");
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    }
                                }, 500L);
                                executeOnPackCompletion();
                            }
                        });
                    } else {
                        // With no completion audio file, the puzzle_completion broadcast is
                        // scheduled and pack completion runs at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("from_pack_completion_class");
                                intent.putExtra("message", "This is my message!");
                                intent.putExtra("from_completion", "puzzle_completion");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            }
                        }, 500L);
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
                    }, 500L);
                    executeOnPackCompletion();
                }

            }

            // There are four cases, depending on whether the pack audio file exists and whether a
            // sprite is set. With a sprite, the pack_completion broadcast waits for the sprite's
            // onEnd; without one, it is sent at once. Audio is played alongside the sprite and
            // never waited on.
            private void executeOnPackCompletion() {
                final String audioPackCompletionPath = onPackCompletion.getAudio() == null ? null : new File(destinationFile, onPackCompletion.getAudio()).getAbsolutePath();
                if (audioPackCompletionPath != null && new File(audioPackCompletionPath).isFile()) {
                    playAudio(mediaManager, audioPackCompletionPath);
                    if (onPackCompletion.getSprite() != null) {
                        List<Sprite> sprites = new ArrayList<>();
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
                } else {
                    if (onPackCompletion.getSprite() != null) {
                        List<Sprite> sprites = new ArrayList<>();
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
            }
        });
    }

    // Area covered by the union of rectangle a from (ax1, ay1) to (ax2, ay2)
    // and rectangle b from (bx1, by1) to (bx2, by2).
    public static float mostlyIntersects(float ax1, float ay1, float ax2, float ay2, float bx1, float by1, float bx2, float by2) {
        // These four bounds are the overlap rectangle: the larger of the left and top edges and
        // the smaller of the right and bottom edges.
        float ux1 = Math.max(ax1, bx1);
        float ux2 = Math.min(ax2, bx2);
        float uy1 = Math.max(ay1, by1);
        float uy2 = Math.min(ay2, by2);
        // For a from (0,0) to (2,2) and b from (1,1) to (3,3), areas is 4 + 4 = 8 and the overlap
        // is 1x1, giving 7. Without overlap, the negative widths clamp to 0 and the result is the
        // plain sum.
        float areas = ((ax2 - ax1) * (ay2 - ay1)) + ((bx2 - bx1) * (by2 - by1));
        return areas - (Math.max(0f, ux2 - ux1) * Math.max(0f, uy2 - uy1));

    }

    /**
     * Resolves the page's load interaction with PuzzleUtil and passes it, keyed by page number, to
     * the home activity to play. When the context is not ActivitiesHomeActivity, nothing happens.
     */
    private void playOnLoadEvents(PageProperties pageProperties, Activity context, int page) {
        PuzzleUtil puzzleUtil = new PuzzleUtil();
        Interaction onloadEvent = puzzleUtil.pageLoadEvents(activityPage);
        if (context instanceof ActivitiesHomeActivity) {
            OnLoadBean onLoadBean = new OnLoadBean(pageProperties, onloadEvent, null);
            ((ActivitiesHomeActivity) context).addLoadEvents(page, onLoadBean);
        }
    }

    /**
     * Any failure, such as a missing title or image, is printed and skipped, so the rest of the
     * page is still built.
     */
    private void addTitleBackground(File destinationFile, Activity activity, Page page) {
        try {
            Title title = activityPage.getPuzzle().getTitle();
            File file = new File(destinationFile, title.getImageSrc());
            Bitmap decodedFile = BitmapUtil.decodeFile(file, 768);
            ImageBox imageView = new ImageBox(activity);
            imageView.loadImage(decodedFile, Float.valueOf(title.getWidth()), Float.valueOf(title.getHeight()), Float.valueOf(title.getXPos()), Float.valueOf(title.getYPos()));
            page.addView(imageView);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * The background is decoded from the puzzle's image and set as the page's background drawable;
     * failures are printed and the page keeps no new background.
     */
    private void addPuzzleBackground(File destinationFile, Page page) {
        try {

            Bitmap backgroundBitmap = (BitmapUtil.decodeFile(new File(destinationFile, activityPage.getPuzzle().getPuzzleBg().getImageSrc()), 768));
            BitmapDrawable bitmapDrawable = new BitmapDrawable(backgroundBitmap);
            page.setBackgroundDrawable(bitmapDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isImageHotSpots(List<HotSpots> imageHotSpotsList) {
        boolean isImageHotSpots = false;
        if (imageHotSpotsList != null && !imageHotSpotsList.isEmpty()) {
            isImageHotSpots = true;
        }
        return isImageHotSpots;
    }

    /**
     * Resets the word, sentence and in-sentence indices to the first word, then splits mySong into
     * words. The trim drops the leading space, so " a b c" gives 3 words, matching one timestamp
     * per word. setKaroakeAndPlay must fill mySong first.
     */
    private void playSyncAudio(String audioSrc) {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                mediaPlayer.stop();
                mediaPlayer.reset();
            }

            i = 0;
            j = 0;
            k = 0;

            myText = mySong;

            tempText = mySong;

            listOfWords = myText.trim().split("\\s+");
            list = Arrays.asList(listOfWords);

            // A second reset puts the player in the idle state even when it was prepared but not
            // playing, since setDataSource is only accepted in that state.
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }

            startAudio(audioSrc);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The path is resolved under the page's destination folder; prepare runs synchronously before
     * start. The prepared listener records the track length and starts highlighting.
     */
    private void startAudio(String audioSrc) throws IOException {
        File file = new File(pageProperties.getDestinationFile(), audioSrc);
        String path = file.getAbsolutePath();
        mediaPlayer.setDataSource(path);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                NUMBER_MILLIS = mediaPlayer.getDuration();
                startAnimating();
            }
        });
        mediaPlayer.prepare();
        mediaPlayer.start();

        // On completion, the text is cleared and another highlight run is started.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                resetText();
                startAnimating();
            }
        });
    }

    //audio play
    private void start(String mySong) throws IOException {
        // Plays an app asset through its file descriptor, using its offset and length within the
        // package file.
        AssetFileDescriptor fileDescriptor = pageProperties.getContext().getAssets().openFd(mySong);
        long offset = fileDescriptor.getStartOffset();
        long length = fileDescriptor.getLength();
        mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), offset, length);
        mediaPlayer.prepare();
        mediaPlayer.start();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                NUMBER_MILLIS = mediaPlayer.getDuration();
                startAnimating();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                resetText();
                startAnimating();
            }
        });
    }

    /**
     * A CountDownTimer lasting the track length ticks every 50 ms. Each tick highlights at most
     * one word, once playback reaches that word's timestamp. With timestamps [0, 400, 900], a tick
     * at position 420 highlights word 1, and word 2 waits until position 900 or later.
     */
    private void startAnimating() {
        span = new AnimatedColorSpan(pageProperties.getContext());
        timer = new CountDownTimer(NUMBER_MILLIS, 50) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Ticks do nothing once every word has been used.
                if (i != list.size()) {
                    if (mediaPlayer.getCurrentPosition() >= wordInMills.get(i)) {

                        // While fewer than the sentence's word count (wordsLength minus one) have
                        // been shown, the word belongs to sentence j. Once k reaches that count,
                        // the display moves to sentence j + 1 and k restarts at 0. For " a b" then
                        // " c", words a and b stay in sentence 0, and c switches to sentence 1.
                        if (k < wordsLength.get(j) - 1) {
                            spannableString = new SpannableString(listOFSentences.get(j));
                        } else {
                            spannableString = new SpannableString(listOFSentences.get(j + 1));

                            if (k == wordsLength.get(j) - 1) {
                                myText = listOFSentences.get(j + 1);
                                tempText = listOFSentences.get(j + 1);
                                k = 0;
                            }
                            j++;
                        }

                        String str = " " + list.get(i);

                        // The leading space matches the space before each word. In " la la", the
                        // first lookup finds index 0; after blanking, the second finds index 3, so
                        // repeated words are highlighted in turn.
                        int start = tempText.indexOf(str);
                        // When the word is not in the current sentence, the display skips to the
                        // next sentence and searches there.
                        if (start == -1) {
                            j++;
                            spannableString = new SpannableString(listOFSentences.get(j));
                            myText = listOFSentences.get(j);
                            tempText = listOFSentences.get(j);
                            start = tempText.indexOf(str);
                            k = 0;
                        }

                        // The span covers the word and its leading space. The blanking keeps the
                        // text length, so these indices also fit the unmodified sentence in
                        // spannableString.
                        int end = start + str.length();

                        spannableString.setSpan(span, start, end, 0);

                        // blank out the highlighted word so the next lookup finds its following occurrence
                        char[] chars = new char[str.length()];
                        Arrays.fill(chars, ' ');

                        tempText = tempText.replaceFirst(Pattern.quote(str), new String(chars));

                        // The animator moves the span's shift from 0 to 100 over 180 seconds,
                        // repeated once. Each update sets the text again so the span is redrawn.
                        objectAnimator = ObjectAnimator.ofFloat(span, ANIMATED_COLOR_SPAN_FLOAT_PROPERTY, 0, 100);
                        objectAnimator.setEvaluator(new FloatEvaluator());
                        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {

                                myTextBox.getTextView().setText(spannableString);


                            }
                        });
                        objectAnimator.setInterpolator(new LinearInterpolator());
                        objectAnimator.setDuration(180000);
                        objectAnimator.setRepeatCount(1);
                        objectAnimator.start();
                        i = i + 1;
                        k = k + 1;
                    }

                }
            }

            // When the track-length timer runs out, the highlight is removed and the text box
            // emptied.
            @Override
            public void onFinish() {

                if (spannableString != null && span != null) {
                    spannableString.removeSpan(span);
                }

                if (myTextBox != null) {
                    myTextBox.setText("");
                    myTextBox.getTextView().setText("");
                }

                if (objectAnimator != null) {
                    objectAnimator.removeAllUpdateListeners();
                }
            }
        }.start();
    }

    /**
     * Styles the highlighted characters: fill style, the shared font, and a text size of
     * screenHeight / 13.5, which is 80 px on a 1080-pixel-high screen. The paint colour is the
     * fixed value set at the end of updateDrawState.
     */
    private static class AnimatedColorSpan extends CharacterStyle implements UpdateAppearance {
        private Shader shader = null;
        private Matrix matrix = new Matrix();
        private float translateXPercentage = 0;

        private final int[] colors;

        public AnimatedColorSpan(Context context) {
            colors = context.getResources().getIntArray(R.array.rainbow);
        }

        public void setTranslateXPercentage(float percentage) {
            translateXPercentage = percentage;
        }

        public float getTranslateXPercentage() {
            return translateXPercentage;
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTypeface(myTypeFace);
            textPaint.setTextSize((screenHeight / 13.5f));

            // The gradient length is text size times colour count; with 80 px text and a
            // hypothetical 7 colours, it is 560.
            float width = textPaint.getTextSize() * colors.length;

            // The shader is built once per span and reused, with MIRROR tiling.
            if (shader == null) {
                shader = new LinearGradient(0, 0, 0, width, colors, null, Shader.TileMode.MIRROR);
            }

            // The matrix is rebuilt on each draw: a 90-degree rotation, then a shift of width
            // times the animated percentage, which runs from 0 to 100.
            matrix.reset();
            matrix.setRotate(90);
            matrix.postTranslate(width * translateXPercentage, 0);
            shader.setLocalMatrix(matrix);
            textPaint.setColor(Color.parseColor("#00A1FC"));
        }
    }

    /**
     * Stops highlighting completely: it cancels the timer so no tick repaints, drops the span,
     * empties both text views and detaches animator listeners so an animator still running stops
     * re-setting old text. It is called before every tap, on the done button and on track
     * completion.
     */
    private void resetText() {
        if (timer != null) {
            timer.cancel();
        }
        if (spannableString != null && span != null) {
            spannableString.removeSpan(span);
            spannableString = new SpannableString("");
            myTextBox.getTextView().setText(spannableString);
        }

        if (myTextBox != null) {
            myTextBox.setText("");
            myTextBox.getTextView().setText("");
        }

        if (objectAnimator != null) {
            objectAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * Rebuilds sentences, timestamps and word counts from the event's karaoke notes, clearing the
     * previous ones first. Notes "hi there" [0,500] and "bye" [1200] give sentences [" hi there",
     * " bye"], wordInMills [0,500,1200], wordsLength [3,2] and mySong " hi there bye".
     */
    private void setKaroakeAndPlay(Interaction onSuccessEvent) {
        List<MusicKaroake> karaoke_notes = onSuccessEvent.getKaraoke_notes();
        StringBuffer sentences = new StringBuffer("");
        listOFSentences.clear();
        wordInMills.clear();
        wordsLength.clear();
        for (MusicKaroake karaoke : karaoke_notes) {
            sentences.append(" " + karaoke.getSentence());
            listOFSentences.add(" " + karaoke.getSentence());


            for (Integer timeStamps : karaoke.getTimeStamp()) {
                int timeStamp = timeStamps.intValue();
                wordInMills.add(timeStamp);
            }
        }


        for (String sentence : listOFSentences) {
            // This count includes the empty token from the leading space.
            wordsLength.add(sentence.split("\\s+").length);
        }

        mySong = sentences.toString();

        if (onSuccessEvent.getAudio() != null && !TextUtils.isEmpty(onSuccessEvent.getAudio())) {
            final String audioPath = onSuccessEvent.getAudio();
            // The audio path is relative; startAudio resolves it under the destination folder.
            playSyncAudio(audioPath);
        }
    }

    /**
     * Compared by identity against Interaction.getMusicActionType in playAllEvents. NONE changes
     * nothing for success and failure events, and for a selection event it passes handling on to
     * the failure event.
     */
    public enum ActionType {APPEAR, DISAPPEAR, NONE}

}
