/*
 * Runs a full-screen colouring screen. It reads a JSON book of pages from the launching intent, or
 * in flip mode a single image path, and decodes the page image into a ColorGFX drawing view. The
 * user can switch between fill, erase and three brush widths, pick colours from one palette, and
 * step between pages with arrow buttons. Each page load resets the view, the arrows, the
 * background, the looping music and the on-load audio. A done button plays the page's completion
 * effects and then the pack's before finishing, and onStop reports elapsed time and the share of
 * pages visited to the caller's ResultReceiver.
 */
package quamerex.ui;

import quamerex.activities.model.Interaction;
import quamerex.activities.utils.PuzzleUtil;
import quamerex.parser.ActivityBook;
import quamerex.parser.BulBulActivitiesParser;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.DoneButtonObject;
import quamerex.parser.models.HotSpots;
import quamerex.parser.models.OnPackCompletion;
import quamerex.parser.models.OnPuzzleCompletion;
import quamerex.parser.models.Sprite;
import quamerex.util.ColorGFX;
import quamerex.util.ColorGfxData;
import quamerex.util.ColorPalette;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velbevel.activities.R;
import com.velbevel.activities.model.puzzles.PuzzleResponse;
import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.util.Utility;
import com.velbevel.activities.visitor.BitmapUtil;
import com.velbevel.activities.visitor.SpriteListener;
import com.velbevel.activities.widgets.HotSpotBox;
import com.velbevel.activities.widgets.ImageBox;
import com.velbevel.activities.widgets.SpriteAnimationListener;
import com.velbevel.activities.widgets.SpriteImageBox;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The activity is its own click listener, so a single onClick handles the arrows, the tool
 * buttons, the mute area and the share button, telling them apart by view id.
 */
public class MyNewColorActivity extends Activity implements View.OnClickListener {

    /**
     * These lower-case action names are matched against hotspot data with equalsIgnoreCase. NONE
     * also marks an animation value that a later hotspot may replace in getOnLoadInteractions.
     */
    public static final String NONE = "none";
    public static final String APPEAR = "appear";
    public static final String DISAPPEAR = "disappear";
    /**
     * Set at the start of onCreate and read in onStop, where the difference in milliseconds is
     * reported as TIME.
     */
    protected long startTime;
    protected long endTime;
    private final String TAG = "MyNewColorActivity";
    /**
     * This field is static, so the colour that fill mode restores outlives this activity instance.
     * It starts as black and is overwritten only when the erase button switches from fill mode to
     * painting white.
     */
    public static int previousColor = Color.BLACK;
    private LinearLayout mLlColorPaletteLeft2;
    private LinearLayout mLlColorPaletteLeft;
    private RelativeLayout mainBgRL;
    private ImageButton mIbLeft;
    private ImageButton mIbRight;
    private MediaPlayer player;
    private int mMinImageId;
    /**
     * Exclusive upper bound on page indexes: the page count in book mode, or 1 in flip mode. The
     * arrow logic treats mMaxImageId - 1 as the last page.
     */
    private int mMaxImageId;
    private boolean mContinueMusic = true;
    private ImageView mTbFillMode;
    private ImageView mTbEraseMode;
    private ImageView brushModeIV1;
    private ImageView brushModeIV2;
    private ImageView brushModeIV3;
    private ImageView lobbyHintIconIV;
    private FrameLayout lobbyMainIV;
    private FrameLayout mFlColorBody;
    private MediaManager mediaManager;
    public ColorGFX colorGFX;
    /**
     * True while restored state from a configuration change should be applied. Either arrow clears
     * it, so pages reached later start without the saved drawing.
     */
    private boolean isSavedState = false;
    private ColorGfxData savedData = null;
    /**
     * Index into activityPages of the page on screen. It is carried across configuration changes
     * in ColorGfxData.currentImageId.
     */
    private int sCurrentImageId = 0;
    public boolean isDirectionRight = true;
    public HashMap<String, ColorPalette> hmPalette = new HashMap<>();
    /**
     * Records whether a brush was the last tool chosen. The erase button uses it to choose between
     * clearing pixels and painting white.
     */
    private boolean brushselected = false;
    public ProgressBar pbFloodFill;
    private MaskFilter mBlur;

    ImageView shareIV;
    ImageView menuIV1;
    ImageView menuMuteIV1;
    RelativeLayout bgRL;

    /**
     * These static size flags of this class choose only the spinner margins in onCreate. They are
     * separate from the Utility flags that onCreate fills from resources.
     */
    public static boolean sIsTablet;
    public static boolean sIsSmall;
    public static boolean sIsLarge;
    public static boolean sIsNormal;
    public static boolean sIsExtraLarge;
    /**
     * True when the intent asks for flip mode. That mode shows one image from FLIP_FILE_PATH, with
     * no book, no arrows and a bundled voiceover.
     */
    private boolean fromFLip = false;
    /**
     * Holds the bundled flip-mode voiceover. It is kept apart from the looping page music held in
     * player.
     */
    private MediaPlayer mediaPlayer;
    List<HotSpots> imageHotSpotsList;

    private ResultReceiver resultReceiver;

    FrameLayout container;

    private ImageBox doneButtonIV;

    private ActivityPage activityPage;
    OnPuzzleCompletion onPuzzleCompletion;
    OnPackCompletion onPackCompletion;
    private String previousAudioPath;

    private ActivityBook activityBook;
    private List<ActivityPage> activityPages;

    /**
     * The resolved kind of an on-load hotspot action. It is NONE when a hotspot or its interaction
     * is missing.
     */
    public enum ActionType {
        APPEAR,
        DISAPPEAR,
        NONE
    }

    /**
     * Visited flag per page index, kept in index order. onStop counts the true values to compute
     * the reported read percentage.
     */
    TreeMap<Integer, Boolean> pagesStatusList = new TreeMap<>();
    File subRoot;
    String destDir;
    /**
     * Builds the screen in a fixed order: window flags, layout, screen metrics, view sizing,
     * launch-mode setup, then canvas, palette, tools and page defaults, and finally the home,
     * restart and done buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        // After a configuration change the drawing, colour and page come back from
        // onRetainNonConfigurationInstance.
        savedData = (ColorGfxData) getLastNonConfigurationInstance();
        isSavedState = savedData != null;
        if (isSavedState)
            sCurrentImageId = savedData.currentImageId;

        // Window features must be requested before setContentView, so these two calls come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //  mContentView should be initialized, before anything else is called.
        setContentView(R.layout.coloring_main_layout);

        // Screen size has to be stored in Utility before the sizing code below, because every size
        // divides Utility.getScreenWidth or getScreenHeight.
        setDimensions();

        // This call also looks up the share, menu and mute views, so it can only run after
        // setContentView.
        setVoiceOptions();

        Utility.sIsSmall = getResources().getBoolean(R.bool.isSmall);
        Utility.sIsNormal = getResources().getBoolean(R.bool.isNormal);
        Utility.sIsLarge = getResources().getBoolean(R.bool.isLarge);
        Utility.sIsExtraLarge = getResources().getBoolean(R.bool.isExtraLarge);

        RelativeLayout rlWrapperLeft = findViewById(R.id.rlWrapperLeft);
        RelativeLayout rlWrapperRight = findViewById(R.id.rlWrapperRight);

        // Each side panel takes a fifth of the screen width, for example 384 px on a 1920 px wide
        // screen, which leaves three fifths for the canvas.
        rlWrapperLeft.getLayoutParams().width = Utility.getScreenWidth() / 5;
        rlWrapperRight.getLayoutParams().width = Utility.getScreenWidth() / 5;

        mIbLeft = findViewById(R.id.ibLeft);
        mLlColorPaletteLeft = findViewById(R.id.llColorPaletteLeft);
        mLlColorPaletteLeft2 = findViewById(R.id.llColorPaletteLeft2);
        mTbFillMode = findViewById(R.id.tbFillMode);
        mIbRight = findViewById(R.id.ibRight);

        // Each arrow is a tenth of the height by a twenty-fourth of the width, for example 108 by
        // 80 px on a 1920x1080 screen.
        mIbLeft.getLayoutParams().height = Utility.getScreenHeight() / 10;
        mIbLeft.getLayoutParams().width = Utility.getScreenWidth() / 24;

        mIbRight.getLayoutParams().height = Utility.getScreenHeight() / 10;
        mIbRight.getLayoutParams().width = Utility.getScreenWidth() / 24;

        mTbEraseMode = findViewById(R.id.tbEraseMode);
        mFlColorBody = findViewById(R.id.flColorBody);

        brushModeIV1 = (ImageView) findViewById(R.id.brushModeIV1ID);
        brushModeIV2 = (ImageView) findViewById(R.id.brushModeIV2ID);
        brushModeIV3 = (ImageView) findViewById(R.id.brushModeIV3ID);

        // Starting tool sizes. loadDefaults later enlarges the fill button to show that it is
        // selected.
        mTbFillMode.getLayoutParams().height = Utility.getScreenHeight() / 10;
        mTbFillMode.getLayoutParams().width = Utility.getScreenWidth() / 10;

        mTbEraseMode.getLayoutParams().height = Utility.getScreenHeight() / 10;
        mTbEraseMode.getLayoutParams().width = Utility.getScreenWidth() / 10;

        brushModeIV1.getLayoutParams().height = Utility.getScreenHeight() / 14;
        brushModeIV1.getLayoutParams().width = Utility.getScreenWidth() / 10;

        brushModeIV2.getLayoutParams().height = Utility.getScreenHeight() / 14;
        brushModeIV2.getLayoutParams().width = Utility.getScreenWidth() / 10;

        brushModeIV3.getLayoutParams().height = Utility.getScreenHeight() / 14;
        brushModeIV3.getLayoutParams().width = Utility.getScreenWidth() / 10;

        mainBgRL = (RelativeLayout) findViewById(R.id.rlColorGlobal);

        container = findViewById(R.id.containerID);

        // An indeterminate spinner centred over the canvas. It starts as GONE and is added to
        // mFlColorBody in loadColorCanvas.
        pbFloodFill = new ProgressBar(this);
        FrameLayout.LayoutParams pbParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pbParams.gravity = Gravity.CENTER;

        // A non-tablet gets 10 px on every side. A tablet that matches none of the four size flags
        // is given no margin.
        if (sIsTablet) {
            if (sIsSmall) {
                pbParams.setMargins(16, 16, 16, 16);
            } else if (sIsNormal) {
                pbParams.setMargins(20, 20, 20, 20);
            } else if (sIsLarge) {
                pbParams.setMargins(24, 24, 24, 24);
            } else if (sIsExtraLarge) {
                pbParams.setMargins(28, 28, 28, 28);
            }
        } else {
            pbParams.setMargins(10, 10, 10, 10);
        }

        pbFloodFill.setLayoutParams(pbParams);
        pbFloodFill.setIndeterminate(true);
        pbFloodFill.setVisibility(View.GONE);

        mFlColorBody.requestFocus();

        mIbLeft.setOnClickListener(this);
        mIbRight.setOnClickListener(this);

        mTbFillMode.setOnClickListener(this);
        mTbEraseMode.setOnClickListener(this);

        brushModeIV1.setOnClickListener(this);
        brushModeIV2.setOnClickListener(this);
        brushModeIV3.setOnClickListener(this);

        // There are two launch modes. Flip mode plays the voiceover and needs only FLIP_FILE_PATH.
        // Otherwise DEST_FILE_PATH names the JSON book and DEST_DIR names the folder that every
        // asset path in the book is resolved against.
        if(null != getIntent()){
            if(getIntent().getBooleanExtra("FROM_FLIP",false)){
                fromFLip = true;
                playAudio();
            }else {

                // A receiver is read only in book mode, so a flip-mode launch sends no report from
                // onStop.
                resultReceiver = getIntent().getParcelableExtra("receiver");
                Bundle bundle = getIntent().getExtras();
                String path =  bundle.getString("DEST_FILE_PATH");
                destDir = bundle.getString("DEST_DIR");
                subRoot = new File(destDir);
                // This call may shuffle pages that are flagged for it, and it already calls
                // finish() when nothing parses. The null check below also returns, so no later
                // step in onCreate touches the missing book.
                parseActivityBookFromDisk(path);
                if(activityBook!=null){
                    activityPages = activityBook.getGameContents().getActivityPages();
                    // On a restored instance sCurrentImageId comes from the saved data, so the
                    // same page is reopened.
                    activityPage = activityPages.get(sCurrentImageId);
                    imageHotSpotsList = activityPage.getImageHotSpots();
                }else {
                    finish();
                    return;
                }
            }
        }

        // Flip mode is a single page at index 0. Book mode covers every page, and only page 0
        // starts marked as visited, even on a restored instance.
        if(fromFLip){
            mMinImageId = 0;
            mMaxImageId = 1;
            sCurrentImageId = 0;
        }else {
            mMinImageId = 0;
            mMaxImageId = activityPages.size();
            // A fresh start opens page 0, while a restored instance keeps the index read from
            // savedData above.
            if (!isSavedState)
                sCurrentImageId = 0;
            for (int i = 0; i < activityPages.size(); i++) {
                if (i == 0) {
                    pagesStatusList.put(i, true);
                } else {
                    pagesStatusList.put(i, false);
                }
            }
        }

        // The order matters here. loadColorCanvas creates colorGFX, which loadBrushes and
        // loadDefaults then configure, and setInitializations creates mediaManager before
        // playDefaultsFromJSON plays audio through it.
        loadColorCanvas();

        loadColorPalettes();
        loadPaletteButtons();
        loadBrushes();
        loadDefaults();
        setInitializations();

        // Flip mode has only one page, so the arrows are hidden and no page music, background or
        // on-load audio is loaded.
        if(fromFLip){
            mIbRight.setVisibility(View.GONE);
            mIbLeft.setVisibility(View.GONE);
        }else {
            playDefaultsFromJSON(sCurrentImageId);
        }

        findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Restart reloads the current page image, which clears the existing drawing through
        // loadImage. In book mode it then replays the page's arrows, music and audio.
        findViewById(R.id.btn_restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = "";

                if(!fromFLip){
                    if(!imageHotSpotsList.isEmpty()){
                        path= imageHotSpotsList.get(0).getImageSrc();
                    }
                }else {
                    Intent intent = getIntent();
                    path = intent.getStringExtra("FLIP_FILE_PATH");
                }

                // In flip mode subRoot is null, and java.io.File then treats the child string
                // alone as the path, so FLIP_FILE_PATH is used exactly as given.
                File imageFile = new File(subRoot, path);
                loadImage(imageFile.getAbsolutePath());
                if(!fromFLip){
                    playDefaultsFromJSON(sCurrentImageId);
                }
            }
        });


        // The done button is added only when the page shown at creation has one. Its listener
        // reads the activityPage field when clicked, so it uses whichever page is current at that
        // time.
        if(activityPage!=null && activityPage.getDoneButtonObject()!=null) {
            DoneButtonObject doneButtonObject = activityPage.getDoneButtonObject();

            doneButtonIV = new HotSpotBox(this, doneButtonObject);
            // The image path is resolved under destDir and decoded with the same 768 argument that
            // the page background uses.
            Bitmap bm = BitmapUtil.decodeFile(new File(destDir, doneButtonObject.getImageSrc()), 768);
            doneButtonIV.loadImage(bm, doneButtonObject.getWidth(), doneButtonObject.getHeight(), doneButtonObject.getxPos(), doneButtonObject.getyPos());
            doneButtonIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both completion objects are looked up at click time. onPackCompletion is
                    // stored in a field because executeOnPackCompletion reads it from there.
                    onPackCompletion = activityBook.getGameContents().getOnPackCompletion();

                    onPuzzleCompletion = activityPage.getOnPuzzleCompletion();

                    // The page sprite plays without a listener, so its end does not hold back pack
                    // completion.
                    if (onPuzzleCompletion.getSprite() != null) {
                        List<Sprite> sprites = new ArrayList<>();
                        sprites.add(onPuzzleCompletion.getSprite());

                        MyNewColorActivity.this.playSprite(onPuzzleCompletion.getAnimation(), sprites, null);
                    }
                    // When the page's completion audio names a file that exists, pack completion
                    // waits for that clip to finish. A missing file, or no audio at all, runs pack
                    // completion at once.
                    if (onPuzzleCompletion.getAudio() != null && !TextUtils.isEmpty(onPuzzleCompletion.getAudio())) {

                        String path = new File(destDir, activityPage.getOnPuzzleCompletion().getAudio()).getAbsolutePath();

                        if (path != null && new File(path).isFile()) {
                            playAudio(mediaManager, path);
                            mediaManager.setOnCompletionListener(path, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    executeOnPackCompletion();
                                }
                            });
                        } else {
                            executeOnPackCompletion();
                        }
                    } else {
                        executeOnPackCompletion();
                    }
                }
            });
            container.addView(doneButtonIV);
        }
    }

    /**
     * Reads the file as text and maps it onto ActivityBook with Gson. If reading or parsing
     * throws, the same text is tried as a PuzzleResponse, only to read its sub-category, and
     * activityBook stays null. Whenever the book ends up null the activity is finished.
     */
    public void parseActivityBookFromDisk(String path) {
        try {
            Gson gson = new Gson();
            String activityBookInJson = BulBulActivitiesParser.convertFileToString(path);
            activityBook = gson.fromJson(activityBookInJson, ActivityBook.class);

            if (activityBook != null) {
                getCurrentEdtorVersion(activityBook.getEditorVersion());

                // Pages are shuffled at load time only when gameContents exists and its page list
                // is not empty.
                if(activityBook.getGameContents() != null && !activityBook.getGameContents().getActivityPages().isEmpty()){
                    setRandamizedList(activityBook.getGameContents().getActivityPages());
                }
            }

        } catch (JsonSyntaxException | IOException e) {
            try {
                Gson gson = new Gson();
                String activityBookInJson = BulBulActivitiesParser.convertFileToString(path);
                PuzzleResponse puzzleResponse = gson.fromJson(activityBookInJson, PuzzleResponse.class);
                if (puzzleResponse != null) {
                    puzzleResponse.getActivity_sub_category();
                }

            } catch (JsonSyntaxException | IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();

        }

        if (activityBook == null) {
            finish();
        }
    }

    /**
     * Shuffles only the pages whose isRandamization flag is set, among the positions those pages
     * already hold, and every other page keeps its index. For pages A*, B, C*, D*, where a star
     * marks a flagged page, slots 0, 2 and 3 receive A, C and D in random order while B stays at
     * 1. The list is changed in place and stored back on the book.
     */
    private void setRandamizedList(List<ActivityPage> activityPages) {

        Map<Integer,ActivityPage> randamizedMap = new HashMap<>();

        int c = 0;

        for (ActivityPage  activityPage : activityPages) {
            if(activityPage.isRandamization()){
                randamizedMap.put(c,activityPage);
            }
            c++;
        }

        if(randamizedMap.isEmpty()){
            return;
        }

        // values() and entrySet() iterate the same unchanged HashMap in the same order. The i-th
        // shuffled page therefore lands in the i-th recorded slot, and each flagged page is placed
        // exactly once.
        List<ActivityPage> shuffleactivityPage = new ArrayList<>(randamizedMap.values());

        Collections.shuffle(shuffleactivityPage);

        int i = 0;

        for (Map.Entry<Integer,ActivityPage> entry : randamizedMap.entrySet()) {

            activityPages.set(entry.getKey(),shuffleactivityPage.get(i));
            i++;
        }

        activityBook.getGameContents().setActivityPages(activityPages);
    }

    /**
     * GetCurrentVersion of Editor
     *
     * @param editorVersion : Current Version
     */
    private int getCurrentEdtorVersion(String editorVersion) {

        // Maps the editor version text to a number: 2 for "2.0.0" in any letter case, 1 for any
        // other non-null text, and 0 for null.
        if(editorVersion != null && editorVersion.equalsIgnoreCase("2.0.0")){
            return 2;
        }if(editorVersion != null ){
            return 1;
        }else {
            return 0;
        }
    }

    /**
     * Plays the bundled voiceover once from the app's assets. The asset descriptor supplies the
     * offset and length inside the package, and it is closed once setDataSource has returned. On
     * an IOException the trace is printed and nothing plays.
     */
    private void playAudio() {
        try {
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor descriptor = getAssets().openFd("dino_color_voiceover.mp3");
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the display's pixel size in Utility's static fields, which every layout size in this
     * class is computed from.
     */
    private void setDimensions() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Utility.setScreenWidth(displaymetrics.widthPixels);
        Utility.setScreenHeight(displaymetrics.heightPixels);
    }

    /**
     * Resets the shared background-music flag to enabled each time the screen is created, so a
     * mute from an earlier visit does not carry over. It then sizes the share and menu icons and
     * wires the share button and the mute toggle area.
     */
    private void setVoiceOptions() {

        ActivitiesHomeActivity.bgMusicEnabled = true;

        shareIV = (ImageView) findViewById(R.id.shareIVID);
        menuIV1 = (ImageView) findViewById(R.id.menu1IVID);
        menuMuteIV1 = (ImageView) findViewById(R.id.menu1MuteIVID);

        shareIV.getLayoutParams().height = Utility.getScreenHeight() / 10;
        shareIV.getLayoutParams().width = Utility.getScreenWidth() / 24;

        menuIV1.getLayoutParams().height = Utility.getScreenHeight() / 10;
        menuIV1.getLayoutParams().width = Utility.getScreenWidth() / 24;

        menuMuteIV1.getLayoutParams().height = Utility.getScreenHeight() / 10;
        menuMuteIV1.getLayoutParams().width = Utility.getScreenWidth() / 24;

        bgRL = (RelativeLayout) findViewById(R.id.bgRLID);
        bgRL.setOnClickListener(this);
        shareIV.setOnClickListener(this);
    }

    private void setInitializations() {
        mediaManager = new MediaManager(this);
    }

    /**
     * Stops and frees the looping page-music player. stop() can throw IllegalStateException in
     * some player states; catching it lets release() still run and the field be cleared. The
     * method does nothing when player is null.
     */
    private void stopMediaPlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
    }

    /**
     * Applies a page's defaults: arrow visibility, looping music, background image and one-shot
     * on-load audio. The argument only chooses the arrows, while the audio and background come
     * from the activityPage field, so callers must set that field first.
     */
    private void playDefaultsFromJSON(int sCurrentImageId) {

        // With mMaxImageId = 3, page 0 shows only the right arrow, page 2 only the left, and page
        // 1 both. With a single page the first two tests fail on mMaxImageId > 1, and 0 < 0 fails
        // too, so both arrows are hidden.
        if (mMinImageId == sCurrentImageId && mMaxImageId > 1) {
            mIbRight.setVisibility(View.VISIBLE);
            mIbLeft.setVisibility(View.GONE);
        } else if (mMaxImageId - 1 == sCurrentImageId && mMaxImageId > 1) {
            mIbRight.setVisibility(View.GONE);
            mIbLeft.setVisibility(View.VISIBLE);
        } else if (mMinImageId < sCurrentImageId && sCurrentImageId < mMaxImageId) {
            mIbLeft.setVisibility(View.VISIBLE);
            mIbRight.setVisibility(View.VISIBLE);
        } else {
            mIbRight.setVisibility(View.GONE);
            mIbLeft.setVisibility(View.GONE);
        }

        String path;
        // The old loop is stopped and replaced only when this page names music.
        if(!TextUtils.isEmpty(activityPage.getPuzzle().getAudio())){
            path = new File(destDir, activityPage.getPuzzle().getAudio()).getAbsolutePath();
            stopMediaPlayer();
            player = mediaManager.playAudioInLoop(path);
        }

        // Any exception while resolving or decoding the background is printed, and the rest of the
        // page still loads.
        try {
            Bitmap bm = BitmapUtil.decodeFile(new File(destDir, activityPage.getPuzzle().getPuzzleBg().getImageSrc()), 768);
            mainBgRL.setBackgroundDrawable(new BitmapDrawable(bm));
        }catch (Exception e){
            e.printStackTrace();
        }


        // On-load audio from the merged hotspot interactions plays once through mediaManager,
        // after the looping music has started.
        Interaction interaction = getOnLoadInteractions(activityPage);

        String audio = "";

        if(interaction != null){
            audio = interaction.getAudio();
        }

        path = new File(destDir, audio).getAbsolutePath();

        if (!TextUtils.isEmpty(audio)) {
            playAudio(mediaManager,path);
        }
    }

    /**
     * Selects fill as the starting tool. It sets normal blending with the blur mask, turns the
     * fill flag on, enlarges the fill button to an eighth of the screen and takes the colour from
     * previousColor. It must run after loadBrushes, because mBlur is created there.
     */
    private void loadDefaults() {
        colorGFX.paint.setXfermode(null);
        colorGFX.paint.setMaskFilter(mBlur);
        colorGFX.isEraseModeEnabled = false;
        colorGFX.isFillModeEnabled = true;

        mTbFillMode.setSelected(true);
        mTbEraseMode.setSelected(false);

        mTbFillMode.getLayoutParams().height = Utility.getScreenHeight() / 8;
        mTbFillMode.getLayoutParams().width = Utility.getScreenWidth() / 8;

        mTbEraseMode.getLayoutParams().height = Utility.getScreenHeight() / 10;
        mTbEraseMode.getLayoutParams().width = Utility.getScreenWidth() / 10;

        brushModeIV1.getLayoutParams().height = Utility.getScreenHeight() / 14;
        brushModeIV1.getLayoutParams().width = Utility.getScreenWidth() / 10;

        brushModeIV2.getLayoutParams().height = Utility.getScreenHeight() / 14;
        brushModeIV2.getLayoutParams().width = Utility.getScreenWidth() / 10;

        brushModeIV3.getLayoutParams().height = Utility.getScreenHeight() / 14;
        brushModeIV3.getLayoutParams().width = Utility.getScreenWidth() / 10;

        invalidateViews();

        colorGFX.selectedColor = previousColor;
    }

    /**
     * Re-lays out the mode and brush buttons after their sizes changed.
     */
    private void invalidateViews() {
        mTbFillMode.requestLayout();
        mTbEraseMode.requestLayout();
        brushModeIV1.requestLayout();
        brushModeIV2.requestLayout();
        brushModeIV3.requestLayout();
    }

    /**
     * Passes the drawing bitmap, paint, colour, mode flags and page index to the next instance
     * after a configuration change. onCreate reads this object back with
     * getLastNonConfigurationInstance. The bitmap and paint are handed over as references.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        ColorGfxData colorValues = new ColorGfxData();
        colorValues.selectedColor = colorGFX.selectedColor;
        colorValues.isFillModeEnabled = colorGFX.isFillModeEnabled;
        colorValues.isEraseModeEnabled = colorGFX.isEraseModeEnabled;
        colorValues.bitmap = colorGFX.bitmap;
        colorValues.paint = colorGFX.paint;
        colorValues.currentImageId = sCurrentImageId;
        return colorValues;
    }


    /**
     * Builds a new round-capped, round-joined stroke paint in the current colour, 30 px wide, with
     * a normal blur of radius 8. It replaces any paint the view already had, including a restored
     * one. mBlur is kept so the tool buttons can restore the blur after the eraser removes it.
     */
    public void loadBrushes() {
        colorGFX.paint = new Paint();
        colorGFX.paint.setAntiAlias(true);
        colorGFX.paint.setDither(true);
        colorGFX.paint.setColor(colorGFX.selectedColor);
        colorGFX.paint.setStyle(Paint.Style.STROKE);
        colorGFX.paint.setStrokeJoin(Paint.Join.ROUND);
        colorGFX.paint.setStrokeCap(Paint.Cap.ROUND);
        colorGFX.paint.setStrokeWidth(30);
        mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        colorGFX.paint.setMaskFilter(mBlur);
    }

    /**
     * Builds the single twelve-colour palette, keyed "1" to "12". On a restored instance the
     * palette is given the saved selected colour.
     */
    private void loadColorPalettes() {
        HashMap<String, Integer> colorsPal1 = new HashMap<String, Integer>();

        colorsPal1.put("1", Color.rgb(136, 195, 63));
        colorsPal1.put("2", Color.rgb(70, 175, 74));
        colorsPal1.put("3", Color.rgb(255, 236, 22));
        colorsPal1.put("4", Color.rgb(255, 152, 0));
        colorsPal1.put("5", Color.rgb(247, 202, 172));
        colorsPal1.put("6", Color.rgb(245, 64, 44));
        colorsPal1.put("7", Color.rgb(242, 83, 161));
        colorsPal1.put("8", Color.rgb(158, 22, 197));
        colorsPal1.put("9", Color.rgb(61, 77, 183));
        colorsPal1.put("10", Color.rgb(16, 147, 245));
        colorsPal1.put("11", Color.rgb(0, 0, 0));
        colorsPal1.put("12", Color.rgb(157, 157, 157));

        ColorPalette palette;
        if (isSavedState)
            palette = new ColorPalette(this, colorsPal1, isSavedState, savedData.selectedColor);
        else
            palette = new ColorPalette(this, colorsPal1);
        hmPalette.put("Palette1", palette);
    }

    /**
     * Every palette sizes and creates its buttons, but only Palette1 is attached, to the left
     * column. This relies on loadColorPalettes having stored the entry named Palette1.
     */
    private void loadPaletteButtons() {
        for (String key : hmPalette.keySet()) {
            hmPalette.get(key).calculateButtonSize();
            hmPalette.get(key).createButtons();
        }
        hmPalette.get("Palette1").addToView(mLlColorPaletteLeft);
    }

    /**
     * Resolves the page's first image hotspot, or the flip path, and loads it into colorGFX. The
     * view is then added, centred and sized to the decoded bitmap, followed by the spinner, so the
     * spinner is drawn on top. A page with no image hotspots resolves to subRoot itself.
     */
    private void loadColorCanvas() {

        String path = "";

        if(!fromFLip) {
            if (!imageHotSpotsList.isEmpty()) {
                path = imageHotSpotsList.get(0).getImageSrc();
            }
        }else {
            Intent intent = getIntent();
            path = intent.getStringExtra("FLIP_FILE_PATH");
        }

        File imageFile = new File(subRoot, path);
        loadImage(imageFile.getAbsolutePath());
        colorGFX.setTag(0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(colorGFX.imageWidth, colorGFX.imageHeight);
        params.gravity = Gravity.CENTER;
        colorGFX.setLayoutParams(params);
        mFlColorBody.addView(colorGFX);
        mFlColorBody.addView(pbFloodFill);
    }

    /**
     * Decodes the image, then either creates colorGFX at the bitmap's size, passing the saved
     * bitmap when restoring, or clears the existing drawing when the view already has a path
     * canvas. The decoded picture is handed over as pictureBitmapBuffer, with isNextImage raised
     * for the view.
     */
    private void loadImage(String aPaintBitmapName) {
        Bitmap freshDrawableBitmap = decodeImageFromFile(aPaintBitmapName);
        if (colorGFX == null) {
            if (isSavedState && savedData != null) {
                colorGFX = new ColorGFX(this, freshDrawableBitmap.getWidth(), freshDrawableBitmap.getHeight(), isSavedState, savedData.bitmap);
            } else {
                colorGFX = new ColorGFX(this, freshDrawableBitmap.getWidth(), freshDrawableBitmap.getHeight());
            }

        } else if (colorGFX.pathCanvas != null) {
            colorGFX.clear();
        }
        colorGFX.isNextImage = true;
        colorGFX.pictureBitmapBuffer = freshDrawableBitmap;
        colorGFX.paintBitmapName = aPaintBitmapName;
    }

    /**
     * Decodes in two passes: first bounds only, then pixels with a sample size, and finally a
     * stretch to a fixed share of the screen. On a 1920x1080 display a 4000x3000 image gives a
     * scale of (int)(3000/1080) = 2, decodes at 2000x1500 and is scaled to 1324x981 (width/1.45,
     * height/1.1). The scale uses height alone, so a source that is wider but shorter than the
     * screen gives 0, which BitmapFactory treats as 1.
     */
    private Bitmap decodeImageFromFile(String filePath) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float maxWidth = metrics.widthPixels;
        float maxHeight = metrics.heightPixels;


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        int scale = 1;
        if (srcWidth > maxWidth || srcHeight > maxHeight) {
            scale = (int) (srcHeight / maxHeight);
        }

        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (maxWidth / 1.45), (int) (maxHeight / 1.1), true);
        return bitmap;
    }

    /**
     * The same two-pass decode for a drawable resource, except that the result fills half the
     * screen width and two thirds of its height, for example 960x720 on a 1920x1080 display.
     */
    private Bitmap decodeImage(int resId) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float maxWidth = metrics.widthPixels;
        float maxHeight = metrics.heightPixels;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);

        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        int scale = 1;
        if (srcWidth > maxWidth || srcHeight > maxHeight) {
            scale = (int) (srcHeight / maxHeight);
        }

        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (maxWidth / 2f), (int) (maxHeight / 1.5), true);
        return bitmap;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Releases both players and lets mediaManager clear its audio. mediaManager is null only when
     * onCreate returned before setInitializations.
     */
    protected void onDestroy() {
        stopMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaManager != null)
            mediaManager.clearAll();
        super.onDestroy();
    }

    /**
     * Pauses the drawing view and the page loop so that onResume can restart them. The flip
     * voiceover is stopped and reset instead, and onResume does not start it again.
     */
    protected void onPause() {
        super.onPause();
        colorGFX.pause();
        if (player != null) {
            try {
                player.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    protected void onResume() {
        super.onResume();
        colorGFX.resume();
        if (player != null) {
            try {

                player.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles every button registered with this listener. The two arrow branches mirror each
     * other. The tool branches set both the paint and the button sizes, with the chosen tool drawn
     * larger.
     */
    public void onClick(View aView) {

        if (aView.getId() == R.id.ibLeft) {
            isDirectionRight = false;
            // If a worker thread in colorGFX is still running, it is flagged before the image
            // under it is replaced.
            if (colorGFX.mThread != null && colorGFX.mThread.isAlive()) {
                colorGFX.isThreadBroken = true;
            }
            isSavedState = false;

            // On the first page the index stays the same and nothing reloads, but the current page
            // is still marked as visited below.
            if (mMinImageId != sCurrentImageId) {
                sCurrentImageId--;
                if (mMinImageId <= sCurrentImageId && sCurrentImageId < mMaxImageId) {
                    String path = "";

                    activityPage = activityPages.get(sCurrentImageId);
                    imageHotSpotsList = activityPage.getImageHotSpots();

                    if(!imageHotSpotsList.isEmpty()){
                        path= imageHotSpotsList.get(0).getImageSrc();
                    }

                    File imageFile = new File(subRoot, path);
                    loadImage(imageFile.getAbsolutePath());
                    playDefaultsFromJSON(sCurrentImageId);
                }
            }

            // Marks the page now shown as visited; onStop counts these flags.
            pagesStatusList.remove(sCurrentImageId);
            pagesStatusList.put(sCurrentImageId,true);

        } else if (aView.getId() == R.id.ibRight) {
            isDirectionRight = true;
            if (colorGFX.mThread != null && colorGFX.mThread.isAlive()) {
                colorGFX.isThreadBroken = true;
            }
            isSavedState = false;

            if (sCurrentImageId != mMaxImageId - 1) {
                // The last page is mMaxImageId - 1. A tap there changes nothing except marking
                // that page visited again.
                sCurrentImageId++;
                if (mMinImageId <= sCurrentImageId && sCurrentImageId < mMaxImageId) {
                    String path = "";

                    activityPage = activityPages.get(sCurrentImageId);
                    imageHotSpotsList = activityPage.getImageHotSpots();

                    if(!imageHotSpotsList.isEmpty()){
                        path= imageHotSpotsList.get(0).getImageSrc();

                    }

                    File imageFile = new File(subRoot, path);
                    loadImage(imageFile.getAbsolutePath());
                    playDefaultsFromJSON(sCurrentImageId);
                }
            }

            pagesStatusList.remove(sCurrentImageId);
            pagesStatusList.put(sCurrentImageId,true);

        } else if (aView.getId() == R.id.tbFillMode) {
            // Fill mode clears the brush flag, restores normal blending and the blur, and brings
            // back the colour kept in previousColor, which undoes the white set by the paint-white
            // erase.
            brushselected = false;
            colorGFX.paint.setXfermode(null);
            colorGFX.paint.setMaskFilter(mBlur);
            colorGFX.isEraseModeEnabled = false;
            colorGFX.isFillModeEnabled = true;
            colorGFX.selectedColor = previousColor;
            mTbFillMode.setSelected(true);
            mTbEraseMode.setSelected(false);

            brushModeIV1.setSelected(false);
            brushModeIV2.setSelected(false);
            brushModeIV3.setSelected(false);

            // The selected tool is drawn at an eighth of the screen and the others at a tenth, for
            // example 240x135 against 192x108 on a 1920x1080 screen.
            mTbFillMode.getLayoutParams().height = Utility.getScreenHeight() / 8;
            mTbFillMode.getLayoutParams().width = Utility.getScreenWidth() / 8;

            mTbEraseMode.getLayoutParams().height = Utility.getScreenHeight() / 10;
            mTbEraseMode.getLayoutParams().width = Utility.getScreenWidth() / 10;

            brushModeIV1.getLayoutParams().height = Utility.getScreenHeight() / 14;
            brushModeIV1.getLayoutParams().width = Utility.getScreenWidth() / 10;

            brushModeIV2.getLayoutParams().height = Utility.getScreenHeight() / 14;
            brushModeIV2.getLayoutParams().width = Utility.getScreenWidth() / 10;

            brushModeIV3.getLayoutParams().height = Utility.getScreenHeight() / 14;
            brushModeIV3.getLayoutParams().width = Utility.getScreenWidth() / 10;

            invalidateViews();

        } else if (aView.getId() == R.id.tbEraseMode) {
            // brushselected is not reset in this branch, so repeated erase taps after choosing a
            // brush keep the pixel-clearing eraser until fill is chosen.
            if (brushselected) {
                //if brush mode was selected previously, change it to eraser mode without changing the color
                brushModeIV3.setSelected(false);
                brushModeIV2.setSelected(false);
                brushModeIV1.setSelected(false);

                mTbFillMode.setSelected(false);
                mTbEraseMode.setSelected(true);

                mTbFillMode.getLayoutParams().height = Utility.getScreenHeight() / 10;
                mTbFillMode.getLayoutParams().width = Utility.getScreenWidth() / 10;

                mTbEraseMode.getLayoutParams().height = Utility.getScreenHeight() / 8;
                mTbEraseMode.getLayoutParams().width = Utility.getScreenWidth() / 8;

                brushModeIV1.getLayoutParams().height = Utility.getScreenHeight() / 14;
                brushModeIV1.getLayoutParams().width = Utility.getScreenWidth() / 10;

                brushModeIV2.getLayoutParams().height = Utility.getScreenHeight() / 14;
                brushModeIV2.getLayoutParams().width = Utility.getScreenWidth() / 10;

                brushModeIV3.getLayoutParams().height = Utility.getScreenHeight() / 14;
                brushModeIV3.getLayoutParams().width = Utility.getScreenWidth() / 10;

                invalidateViews();
                // The CLEAR transfer mode makes strokes wipe pixels to fully transparent, and
                // removing the mask filter gives the wiped stroke an unblurred edge.
                colorGFX.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                colorGFX.paint.setMaskFilter(null);
                colorGFX.isEraseModeEnabled = true;
                colorGFX.isFillModeEnabled = false;

            } else {
                //if fill mode was selected, change it to eraser mode with color white
                previousColor = colorGFX.selectedColor;
                colorGFX.paint.setXfermode(null);
                colorGFX.paint.setMaskFilter(mBlur);
                colorGFX.isEraseModeEnabled = false;
                colorGFX.isFillModeEnabled = true;
                colorGFX.selectedColor = Color.WHITE;
                mTbFillMode.setSelected(false);
                mTbEraseMode.setSelected(true);
                brushModeIV1.setSelected(false);
                brushModeIV2.setSelected(false);
                brushModeIV3.setSelected(false);

                mTbFillMode.getLayoutParams().height = Utility.getScreenHeight() / 10;
                mTbFillMode.getLayoutParams().width = Utility.getScreenWidth() / 10;

                mTbEraseMode.getLayoutParams().height = Utility.getScreenHeight() / 8;
                mTbEraseMode.getLayoutParams().width = Utility.getScreenWidth() / 8;

                brushModeIV1.getLayoutParams().height = Utility.getScreenHeight() / 14;
                brushModeIV1.getLayoutParams().width = Utility.getScreenWidth() / 10;

                brushModeIV2.getLayoutParams().height = Utility.getScreenHeight() / 14;
                brushModeIV2.getLayoutParams().width = Utility.getScreenWidth() / 10;

                brushModeIV3.getLayoutParams().height = Utility.getScreenHeight() / 14;
                brushModeIV3.getLayoutParams().width = Utility.getScreenWidth() / 10;

                invalidateViews();
            }


        } else if (aView.getId() == R.id.brushModeIV1ID) {
            //brush 1 selection
            brushselected = true;
            // Brushes 1 to 3 use stroke widths of 30, 20 and 10 px. Each brush sets the same mode
            // flags as the clearing eraser but keeps normal blending and the blur mask.
            colorGFX.paint.setStrokeWidth(30);
            brushModeIV2.setSelected(false);
            brushModeIV3.setSelected(false);
            brushModeIV1.setSelected(true);
            mTbFillMode.setSelected(false);
            mTbEraseMode.setSelected(false);

            mTbFillMode.getLayoutParams().height = Utility.getScreenHeight() / 10;
            mTbFillMode.getLayoutParams().width = Utility.getScreenWidth() / 10;

            mTbEraseMode.getLayoutParams().height = Utility.getScreenHeight() / 10;
            mTbEraseMode.getLayoutParams().width = Utility.getScreenWidth() / 10;

            // The chosen brush grows to a twelfth of the screen height and an eighth of its width,
            // while the other tools return to their normal sizes.
            brushModeIV1.getLayoutParams().height = Utility.getScreenHeight() / 12;
            brushModeIV1.getLayoutParams().width = Utility.getScreenWidth() / 8;

            brushModeIV2.getLayoutParams().height = Utility.getScreenHeight() / 14;
            brushModeIV2.getLayoutParams().width = Utility.getScreenWidth() / 10;

            brushModeIV3.getLayoutParams().height = Utility.getScreenHeight() / 14;
            brushModeIV3.getLayoutParams().width = Utility.getScreenWidth() / 10;

            invalidateViews();
            colorGFX.paint.setXfermode(null);
            colorGFX.paint.setMaskFilter(mBlur);
            colorGFX.isEraseModeEnabled = true;
            colorGFX.isFillModeEnabled = false;


        } else if (aView.getId() == R.id.brushModeIV2ID) {
            //brush 2 selection
            brushselected = true;
            colorGFX.paint.setStrokeWidth(20);

            brushModeIV1.setSelected(false);
            brushModeIV3.setSelected(false);
            brushModeIV2.setSelected(true);

            mTbFillMode.setSelected(false);
            mTbEraseMode.setSelected(false);

            mTbFillMode.getLayoutParams().height = Utility.getScreenHeight() / 10;
            mTbFillMode.getLayoutParams().width = Utility.getScreenWidth() / 10;

            mTbEraseMode.getLayoutParams().height = Utility.getScreenHeight() / 10;
            mTbEraseMode.getLayoutParams().width = Utility.getScreenWidth() / 10;

            brushModeIV1.getLayoutParams().height = Utility.getScreenHeight() / 14;
            brushModeIV1.getLayoutParams().width = Utility.getScreenWidth() / 10;

            brushModeIV2.getLayoutParams().height = Utility.getScreenHeight() / 12;
            brushModeIV2.getLayoutParams().width = Utility.getScreenWidth() / 8;

            brushModeIV3.getLayoutParams().height = Utility.getScreenHeight() / 14;
            brushModeIV3.getLayoutParams().width = Utility.getScreenWidth() / 10;

            invalidateViews();
            colorGFX.paint.setXfermode(null);
            colorGFX.paint.setMaskFilter(mBlur);
            colorGFX.isEraseModeEnabled = true;
            colorGFX.isFillModeEnabled = false;


        } else if (aView.getId() == R.id.brushModeIV3ID) {
            //brush 3 selection
            brushselected = true;
            colorGFX.paint.setStrokeWidth(10);

            brushModeIV1.setSelected(false);
            brushModeIV2.setSelected(false);
            brushModeIV3.setSelected(true);

            mTbFillMode.setSelected(false);
            mTbEraseMode.setSelected(false);

            mTbFillMode.getLayoutParams().height = Utility.getScreenHeight() / 10;
            mTbFillMode.getLayoutParams().width = Utility.getScreenWidth() / 10;

            mTbEraseMode.getLayoutParams().height = Utility.getScreenHeight() / 10;
            mTbEraseMode.getLayoutParams().width = Utility.getScreenWidth() / 10;

            brushModeIV1.getLayoutParams().height = Utility.getScreenHeight() / 14;
            brushModeIV1.getLayoutParams().width = Utility.getScreenWidth() / 10;

            brushModeIV2.getLayoutParams().height = Utility.getScreenHeight() / 14;
            brushModeIV2.getLayoutParams().width = Utility.getScreenWidth() / 10;

            brushModeIV3.getLayoutParams().height = Utility.getScreenHeight() / 12;
            brushModeIV3.getLayoutParams().width = Utility.getScreenWidth() / 8;

            invalidateViews();

            colorGFX.paint.setXfermode(null);
            colorGFX.paint.setMaskFilter(mBlur);
            colorGFX.isEraseModeEnabled = true;
            colorGFX.isFillModeEnabled = false;


        } else if (aView.getId() == R.id.lobbyMainFrameLLID) {
            lobbyMainIV.setVisibility(View.GONE);
        } else if (aView.getId() == R.id.shareIVID) {
            shareApp();
        }

        else if (aView.getId() == R.id.bgRLID) {
            // Toggles the shared music flag and shows the mute icon while muted. The volume of the
            // page loop is changed only if that loop is currently playing.
            if (ActivitiesHomeActivity.bgMusicEnabled) {
                menuMuteIV1.setVisibility(View.VISIBLE);
                ActivitiesHomeActivity.bgMusicEnabled = false;
                try {
                    if (player != null && player.isPlaying())
                        player.setVolume(0, 0);
                } catch (Exception e) {
                    if (e != null && e.getMessage() != null)
                        Log.v(TAG, e.getMessage());
                }
            } else {
                menuMuteIV1.setVisibility(View.GONE);
                ActivitiesHomeActivity.bgMusicEnabled = true;
                try {
                    if (player != null && player.isPlaying())
                        player.setVolume(1, 1);
                } catch (Exception e) {
                    if (e != null && e.getMessage() != null)
                        Log.v(TAG, e.getMessage());
                }
            }
        } else if (aView.getId() == R.id.menu1IVID) {

        }

    }

    /**
     * Flattens the drawing onto a white bitmap of the same size and writes it as a PNG named
     * image.png at the root of external storage. A toast reports success, and any exception along
     * the way ends in the error toast.
     */
    private void saveCanvas() {
        View view = colorGFX;
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap bmp = colorGFX.getDrawingCache();

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + "/image.png");

        try {
            myDir.createNewFile();
            FileOutputStream fos = new FileOutputStream(myDir);
            // RGB_565 has no alpha channel, so the white fill drawn first shows through every
            // transparent area of the drawing, such as erased strokes.
            Bitmap finalBitmap = Bitmap.createBitmap(colorGFX.getBitmap().getWidth(), colorGFX.getBitmap().getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(finalBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(colorGFX.getBitmap(), 0, 0, null);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            Toast.makeText(getApplicationContext(), "image saved", 5000).show();
        } catch (Exception ex) {

            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), "error", 5000).show();
        }
    }


    /**
     * Hands a fixed plain-text store link to whichever app handles ACTION_SEND.
     */
    private void shareApp() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.app");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);

    }

    /**
     * Finishes the activity after the pack's completion effects, in one of four ways. With an
     * audio file and a sprite it finishes when the sprite ends; with audio alone it starts the
     * clip and finishes at once; with a sprite alone it finishes when the sprite ends; with
     * neither it finishes immediately. The done button must have set onPackCompletion first.
     */
    private void executeOnPackCompletion() {
        String path =   onPackCompletion.getAudio() == null ? null : new File(destDir, onPackCompletion.getAudio()).getAbsolutePath();

        if( path != null && new File(path).isFile()){
            playAudio(mediaManager, path);

            if(onPackCompletion.getSprite() !=null){

                List<Sprite> list = new ArrayList<>();
                list.add(onPackCompletion.getSprite());

                MyNewColorActivity.this.playSprite(onPackCompletion.getAnimation(),list, new SpriteListener() {
                    @Override
                    public void onEnd() {
                        MyNewColorActivity.this.finish();
                    }
                });

            }else {
                MyNewColorActivity.this.finish();
            }
        }else if(onPackCompletion.getSprite()!=null){
            List<Sprite> list = new ArrayList<>();
            list.add(onPackCompletion.getSprite());

            MyNewColorActivity.this.playSprite(onPackCompletion.getAnimation(), list, new SpriteListener() {
                @Override
                public void onEnd() {
                    MyNewColorActivity.this.finish();
                }
            });
        }else {
            MyNewColorActivity.this.finish();
        }
    }

    /**
     * Adds one SpriteImageBox per non-null sprite, centred on the display. When each animation
     * ends, the listener is called first and the box is then removed. With several sprites the
     * listener runs once per sprite.
     */
    protected void playSprite(String defaultAnimation, List<Sprite> spriteList, final SpriteListener spriteListener) {

        for (Sprite sprite : spriteList) {

            if (sprite != null) {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // For example, a 1920x1080 display and a 400x300 sprite give an origin of (760,
                // 390).
                int originx = (display.getWidth() - sprite.getWidth())/2;
                int originy = (display.getHeight() - sprite.getHeight())/2;

                final SpriteImageBox spriteImageBox = new SpriteImageBox(this, subRoot.getAbsoluteFile(), sprite, null, subRoot.getName(), originx,originy , true);
                container.addView(spriteImageBox);
                spriteImageBox.setSpriteAnimationListener(new SpriteAnimationListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        if (spriteListener != null)
                            spriteListener.onEnd();
                        container.removeView(spriteImageBox);
                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });
                spriteImageBox.startAnimation(null);
            }
        }
    }


    /**
     * Stops the clip this activity played last and the path PuzzleUtil reports before starting the
     * new clip, then remembers the new path for the next call.
     */
    protected void playAudio(MediaManager manager, String aurl) {
        if (this.previousAudioPath != null) {
            manager.stopAudio(this.previousAudioPath);
        }
        if (PuzzleUtil.getPreviousAudioPath() != null) {
            manager.stopAudio(PuzzleUtil.getPreviousAudioPath());
        }
        manager.playAudio(aurl);
        this.previousAudioPath = aurl;
    }

    /**
     * Merges the on-load interactions of the image hotspots, then those of the other hotspots,
     * into one Interaction. The first action that is not NONE is kept, the first non-empty audio
     * is kept, and the last non-null sprite is kept, tagged with its hotspot id. Each hotspot's
     * on-load interaction is read directly, so hotspots in these lists are expected to carry one.
     */
    public Interaction getOnLoadInteractions(ActivityPage activityPage) {
        List<HotSpots> imageHotSpots = activityPage.getImageHotSpots();
        List<HotSpots> hotSpots = activityPage.getHotSports();
        Interaction onLoadInteraction = new Interaction();
        String animation = null;
        Sprite sprite = null;
        String audio = null;
        ActionType action = ActionType.NONE;
        if (imageHotSpots != null) {
            for (HotSpots hotSpot : imageHotSpots) {
                action = getOnLoadActionType(hotSpot, activityPage);
                animation = hotSpot.getOnLoadInteraction().getAnimation();
                sprite = hotSpot.getOnLoadInteraction().getSprite();
                audio = hotSpot.getOnLoadInteraction().getAudio();

                if (onLoadInteraction.getColoringActionType() == ActionType.NONE && action != ActionType.NONE)
                    onLoadInteraction.setColoringActionType(action);

                // && binds tighter than ||, so an empty current animation is overwritten by
                // whatever value comes next, even an empty one, while "none" is replaced only by a
                // non-empty value.
                if (TextUtils.isEmpty(onLoadInteraction.getAnimation()) || (NONE.equalsIgnoreCase(onLoadInteraction.getAnimation())) && !TextUtils.isEmpty(animation))
                    onLoadInteraction.setAnimation(animation);

                if (sprite != null) {
                    sprite.setId(hotSpot.getId());
                    onLoadInteraction.setSprite(sprite);
                }
                if (TextUtils.isEmpty(onLoadInteraction.getAudio()) && !TextUtils.isEmpty(audio))
                    onLoadInteraction.setAudio(audio);

            }
        }
        if (hotSpots != null) {
            for (HotSpots hotSpot : hotSpots) {
                action = getOnLoadActionType(hotSpot, activityPage);
                animation = hotSpot.getOnLoadInteraction().getAnimation();
                sprite = hotSpot.getOnLoadInteraction().getSprite();
                audio = hotSpot.getOnLoadInteraction().getAudio();

                if (onLoadInteraction.getColoringActionType() == ActionType.NONE && action != ActionType.NONE)
                    onLoadInteraction.setColoringActionType(action);

                if (TextUtils.isEmpty(onLoadInteraction.getAnimation()) || (NONE.equalsIgnoreCase(onLoadInteraction.getAnimation())) && !TextUtils.isEmpty(animation))
                    onLoadInteraction.setAnimation(animation);
                if (sprite != null) {
                    sprite.setId(hotSpot.getId());
                    onLoadInteraction.setSprite(sprite);
                }
                if (TextUtils.isEmpty(onLoadInteraction.getAudio()) && !TextUtils.isEmpty(audio))
                    onLoadInteraction.setAudio(audio);
            }
        }
        return onLoadInteraction;
    }

    /**
     * Returns NONE for a missing hotspot or interaction, APPEAR for the action "appear" in any
     * letter case, and DISAPPEAR for anything else, including a null or unknown action. The page
     * argument is not read.
     */
    public ActionType getOnLoadActionType(HotSpots ActivityPage, ActivityPage activityPage) {
        ActionType action = ActionType.NONE;
        if (ActivityPage == null || ActivityPage.getOnLoadInteraction() == null)
            return action;

        if (APPEAR.equalsIgnoreCase(ActivityPage.getOnLoadInteraction().getAction())) {
            action = ActionType.APPEAR;
        } else {
            action = ActionType.DISAPPEAR;
        }
        return action;
    }

    /**
     * Reports to the launching component through the ResultReceiver with code 200. The report
     * carries values passed through from the intent, the time since onCreate and the percentage of
     * pages visited, and the optional contact fields are added only when non-empty. This runs on
     * every stop, not only when the activity finishes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (resultReceiver != null) {

            Intent intent = getIntent();
            String schoolCode = intent.getStringExtra("SchoolCode");
            String packagename = intent.getStringExtra("PackageName");
            String schoolEmail = intent.getStringExtra("SchoolEmail");
            String role = intent.getStringExtra("ROLE");
            String parentPhone = intent.getStringExtra("ParentPhone");
            String parentEmail = intent.getStringExtra("ParentEmail");
            String activityName = intent.getStringExtra("ActivityName");
            String skillType = intent.getStringExtra("SkillType");
            // When the intent has no position, it defaults to 0.
            int position = intent.getIntExtra("activity_position", 0);
            String itemId = intent.getStringExtra("ItemId");

            endTime = System.currentTimeMillis();
            Bundle bundle = new Bundle();
            bundle.putString("SchoolCode", schoolCode);
            // Elapsed milliseconds as text, for example "95000" after one minute and 35 seconds.
            bundle.putString("TIME", Long.toString(endTime - startTime));
            bundle.putString("ActivityName", activityName);
            bundle.putString("PackageName", packagename);
            bundle.putString("book_type", "ACTIVITY");
            bundle.putInt("activity_position", position);
            bundle.putBoolean("from_pack_completion", true);
            bundle.putString("SkillType", skillType);
            bundle.putString("ItemId", itemId);

            if (!TextUtils.isEmpty(role))
                bundle.putString("ROLE", role);
            if (!TextUtils.isEmpty(schoolEmail))
                bundle.putString("SchoolEmail", schoolEmail);
            if (!TextUtils.isEmpty(parentEmail))
                bundle.putString("ParentEmail", parentEmail);
            if (!TextUtils.isEmpty(parentPhone))
                bundle.putString("ParentPhone", parentPhone);

            bundle.putString("book_id", intent.getStringExtra("book_id"));

            int readPercentage = 0;

            if(activityPages != null && !pagesStatusList.isEmpty()){
                // Integer division rounds down, so 2 of 4 pages visited gives 50 and 1 of 3 gives
                // 33.
                readPercentage = Collections.frequency(pagesStatusList.values(), true) * 100 / activityPages.size();
            }

            bundle.putInt("item_read_status_percentage", readPercentage);

            resultReceiver.send(200, bundle);
        }
    }

}
