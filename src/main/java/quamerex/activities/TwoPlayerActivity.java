/*
 * Runs a two-player drag-and-drop puzzle page. startPuzzle builds draggable source images and
 * target destination images from the page data, assigns each source to player 1 or player 2 by its
 * player field, adds one bulb per player that is selected while that player has the turn, and sets
 * up the book's instruction mode. Each source gets its own IntersectListener from
 * createIntersectListener: its checkRectIntersect accepts only the current step's piece over a
 * destination that lists its id, and its onComplete plays success effects, counts down a shared
 * AtomicInteger and advances the turn. The turn flag, step counters, wheel draw and per-player
 * used values are fields shared by all listeners, the wheel and playStep. When the counter reaches
 * zero, a completion chain plays puzzle and pack effects and sends local broadcasts; the done
 * button runs a similar chain.
 */
package quamerex.activities;

import quamerex.activities.model.Interaction;
import quamerex.activities.model.PageProperties;
import quamerex.activities.utils.PuzzleUtil;
import quamerex.model.LuckyItem;
import quamerex.parser.ActivityBook;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.DestinationObject;
import quamerex.parser.models.DoneButtonObject;
import quamerex.parser.models.OnPackCompletion;
import quamerex.parser.models.OnPuzzleCompletion;
import quamerex.parser.models.SourceObject;
import quamerex.parser.models.Sprite;
import quamerex.ui.ActivitiesHomeActivity;
import quamerex.views.LuckyWheelView;
import quamerex.views.PielView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbevel.activities.R;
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
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class TwoPlayerActivity extends BaseActivity {
    public static final String VIBRATE = "vibrate";
    public static final String APPEAR = "appear";
    public static final String DISAPPEAR = "disappear";
    /**
     * Built anew in onComplete when the last piece lands; it hands itself to the media manager, so
     * the puzzle-completion audio calls it a second time.
     */
    MediaPlayer.OnCompletionListener listener = null;
    /**
     * Source views in creation order, which is the sorted order of the page's source objects.
     */
    List<ImageBox> source;
    private List<DestinationObject> destinationObjectList;
    private Activity activity;
    private ActivityPage activityPage;
    private ActivityBook activityBook;
    private MediaManager mediaManager;
    private File destDir;
    /**
     * Sorted source objects; checkRectIntersect scans all of them to choose the intersect type.
     */
    private List<SourceObject> sourceObjectList;
    private ImageBox doneButtonIV;
    OnPuzzleCompletion onPuzzleCompletion;
    OnPackCompletion onPackCompletion;
    private int RQS_RECORDING = 1;
    private boolean isPlayer1 = true;
    /**
     * Sources whose player field is "player1" in any letter case; position i here is step i, so
     * the step counters and playStep indexes are zero-based positions in these lists.
     */
    private List<SourceObject> player1List = new ArrayList<>();
    /**
     * Every source with a non-empty player field other than "player1" lands here, so any other
     * name counts as player 2.
     */
    private List<SourceObject> player2List = new ArrayList<>();
    /**
     * Wheel values each player has already completed in RANDOM mode; getRandomValue redraws values
     * found here, and onComplete appends currentValue after a correct drop.
     */
    private List<Integer> player1RandomNumbers = new ArrayList<>();
    private List<Integer> player2RandomNumbers = new ArrayList<>();

    /**
     * Views of each player's sources, toggled together by enableDisableSources; sources with no
     * player field are in neither list and keep the draggable state they were created with.
     */
    private List<ImageBox> player1IBS = new ArrayList<>();
    private List<ImageBox> player2IBS = new ArrayList<>();
    /**
     * Instruction mode from the book; the switch statements compare it exactly against the three
     * constants below, while playStep compares ignoring case.
     */
    private String playType;
    private final String CONTINUES = "CONTINUOUS";
    private final String SEQUENTIAL = "SEQUENTIAL";
    private final String RANDOM = "RANDOM";
    /**
     * In RANDOM mode, the zero-based step of the current player, set from the wheel result in
     * rotateDone.
     */
    private int stepCount;
    /**
     * Number of wheel items, equal to player 1's source count.
     */
    private int instructionsCount;

    LuckyWheelView fortuneWheel;

    private boolean wheelTaped = false;
    /**
     * Eight colour values, one per wheel item in order; item i takes entry i - 1, so there are
     * colours for at most eight items.
     */
    private int[] wheelColors = new int[]{-138167, -473086, -350715, -661881, -1180322, -1724155, -265053, -5258};
    List<LuckyItem> data = new ArrayList<>();
    /**
     * In SEQUENTIAL and CONTINUOUS modes, the zero-based index of each player's next step; a value
     * equal to that player's list size means the player is done.
     */
    private int player1StepCount;
    private int player2StepCount;
    private ImageView player1BulbIV;
    private ImageView player2BulbIV;
    /**
     * Inclusive range for wheel draws; setWheelItems raises max to player 1's source count.
     * currentValue keeps the last draw.
     */
    int max = 3;
    int min = 1;
    int currentValue = 1;

    private enum PlayType {
        SEQUENCE, RANDOM, CONTINUES
    }

    /**
     * Builds the page and starts play; it fills the lists and fields that the listeners, the wheel
     * and the done button read later, so it must run before any of them fire.
     */
    public void startPuzzle(PageProperties pageProperties, List<SourceObject> sourceObjectList,
                            List<DestinationObject> destinationObjectList) {
        // Screen size in pixels sizes the bulbs and positions the second bulb and the wheel.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        pageProperties.getContext().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;

        final List<ImageBox> dest = new ArrayList<ImageBox>();
        // Reset before play so that the first call of the completion listener in onComplete takes
        // the puzzle-completion branch rather than the pack branch.
        isOnPuzzleCompletionFinished = Boolean.FALSE;
        source = new ArrayList<ImageBox>();
        this.destinationObjectList = destinationObjectList;

        // Sorting fixes the order in which source views get indexes 0, 1, 2 and enter source,
        // player1IBS and player2IBS.
        Collections.sort(sourceObjectList);

        this.sourceObjectList = sourceObjectList;
        this.pageProperties = pageProperties;
        activity = pageProperties.getContext();
        activityBook = pageProperties.getActivityBook();
        activityPage = pageProperties.getActivityBook().getGameContents().getActivityPages().get(pageProperties.getPageNo());

        Page page = pageProperties.getPage();
        int pageNo = pageProperties.getPageNo();
        destDir = pageProperties.getDestinationFile();
        mediaManager = pageProperties.getMediaManager();
        playType = pageProperties.getActivityBook().getInstructionMode();


        // Collects, for each destination, each listed source id that matches a source object
        // ignoring case; an id listed by two destinations is added twice.
        List<String> bothPlayerSrcIds = new ArrayList<>();

        for (DestinationObject destinationObject : destinationObjectList) {
            List<String> sourceIds = destinationObject.getSourceId();

            for (String sourceId : sourceIds) {
                for (SourceObject sourceObject : sourceObjectList) {
                    if (sourceId.equalsIgnoreCase(sourceObject.getId())) {
                        bothPlayerSrcIds.add(sourceId);
                        break;
                    }
                }
            }
        }

        // The set drops only exact duplicates, so the counter is the number of distinct matched
        // ids as spelled in the destinations. Example: destination A lists s1 and s2, B lists s2
        // and s3, and all three exist as sources; the list has four entries, the set three, so
        // three correct drops finish the puzzle.
        Set<String> bothPlayerSrcIdsSet = new HashSet<>(bothPlayerSrcIds);

        // One counter shared by every source's listener; each onComplete decrements it, and zero
        // marks the puzzle complete.
        AtomicInteger s = new AtomicInteger(bothPlayerSrcIdsSet.size());


        int index = 0;
        for (SourceObject sourceObject : sourceObjectList) {
            ImageBox imageBox = new ImageBox(activity, index, true);
            File imageFile = new File(destDir, sourceObject.getImageSrc());
            Bitmap bitmap = BitmapUtil.decodeFile(imageFile, 768);
            float x = sourceObject.getXPos();
            float y = sourceObject.getYPos();
            imageBox.loadImage(bitmap, sourceObject.getWidth(), sourceObject.getHeight(), x, y);


            // All sources start draggable; the mode setup further down then enables only the
            // player whose turn it is, or none in RANDOM mode.
            imageBox.setDraggableEnable(true);
            // The dest list is still empty here; every listener holds this same list object, which
            // the destination loop below fills later in this call.
            imageBox.setIntersectListener(createIntersectListener(pageProperties, dest, s,
                    sourceObject));
            source.add(imageBox);
            page.addView(imageBox);
            index++;

            // A source with a null or empty player field belongs to neither player; "player1" in
            // any case goes to player 1 and any other name to player 2, the same rule splitList
            // applies.
            if (sourceObject.getPlayer() != null && !TextUtils.isEmpty(sourceObject.getPlayer())) {
                if (sourceObject.getPlayer().equalsIgnoreCase("player1")) {
                    player1IBS.add(imageBox);
                } else {
                    player2IBS.add(imageBox);
                }
            }
        }

        PuzzleUtil puzzleUtil = new PuzzleUtil();
        Interaction interaction = puzzleUtil.pageLoadEvents(activityPage);
        OnLoadBean onLoadBean;

        // Page-load events are handed to the host only when the context is the home activity.
        if (activity instanceof ActivitiesHomeActivity) {
            onLoadBean = new OnLoadBean(pageProperties, interaction, null);
            ((ActivitiesHomeActivity) activity).addLoadEvents(pageNo, onLoadBean);
        }

        index = 0;
        for (DestinationObject destinationObject : destinationObjectList) {
            ImageBox imageBox = new ImageBox(activity, index);
            File imageFile = new File(destDir, destinationObject.getImageSrc());
            Bitmap bitmap = BitmapUtil.decodeFile(imageFile, 768);
            float x = destinationObject.getXPos();
            float y = destinationObject.getYPos();
            imageBox.loadImage(bitmap, destinationObject.getWidth(), destinationObject.getHeight(), x, y);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 10, 10, 0);
            imageBox.setLayoutParams(layoutParams);

            // The tag carries the destination object that checkRectIntersect reads back to learn
            // which source ids it accepts.
            imageBox.setTag(destinationObject);
            dest.add(imageBox);
            page.addView(imageBox);
            index++;

        }
        // Fills player1List and player2List with the same grouping used for the views, keeping the
        // sorted order.
        splitList(sourceObjectList);

        Collections.sort(player1List);
        Collections.sort(player2List);

        stepCount = 0;
        // Each bulb is screenWidth/6.4 by screenHeight/3.6 pixels; on a 1280 by 720 screen that is
        // 200 by 200.
        player1BulbIV = new ImageView(pageProperties.getContext());
        player1BulbIV.setImageResource(R.drawable.bulb_selector);
        player1BulbIV.setLayoutParams(new FrameLayout.LayoutParams((int) (screenWidth / 6.4), (int) (screenHeight / 3.6)));
        page.addView(player1BulbIV);

        player2BulbIV = new ImageView(pageProperties.getContext());
        player2BulbIV.setImageResource(R.drawable.bulb_selector);
        player2BulbIV.setLayoutParams(new FrameLayout.LayoutParams((int) (screenWidth / 6.4), (int) (screenHeight / 3.6)));
        page.addView(player2BulbIV);

        FrameLayout.LayoutParams layoutParamsBulb1 = (FrameLayout.LayoutParams) player1BulbIV.getLayoutParams();
        layoutParamsBulb1.leftMargin = 100;
        layoutParamsBulb1.topMargin = 10;
        player1BulbIV.setLayoutParams(layoutParamsBulb1);

        FrameLayout.LayoutParams layoutParamsBulb2 = (FrameLayout.LayoutParams) player2BulbIV.getLayoutParams();
        // Player 2's bulb sits 350 pixels in from the right edge, so on a 1280-wide screen its
        // left margin is 930.
        layoutParamsBulb2.leftMargin = screenWidth - 350;
        layoutParamsBulb2.topMargin = 10;
        player2BulbIV.setLayoutParams(layoutParamsBulb2);

        // Player 1 always starts, matching the initial isPlayer1 value.
        player1BulbIV.setSelected(true);
        player2BulbIV.setSelected(false);


        // Exact string switch on the mode: a null mode throws NullPointerException, and a value
        // matching none of the cases sets up no mode at all.
        switch (playType) {
            // SEQUENTIAL and CONTINUOUS start the same way: both counters at zero, player 1
            // enabled and their first instruction played.
            case SEQUENTIAL:
                player1StepCount = 0;
                player2StepCount = 0;
                enableDisableSources("player1");
                playStep("player1", player1StepCount);
                break;
            case RANDOM:
                // In RANDOM mode no source is draggable until the wheel stops and rotateDone
                // enables the current player's pieces.
                enableDisableSources("all");
                fortuneWheel = new LuckyWheelView(pageProperties.getContext());
                fortuneWheel.setLayoutParams(new FrameLayout.LayoutParams(400, 400));
                fortuneWheel.setPieBackgroundColor(Color.parseColor("#FF9800"));
                fortuneWheel.setPieTextColor(Color.parseColor("#263238"));
                fortuneWheel.setPieCenterImage(pageProperties.getContext().getResources().getDrawable(R.drawable.wheel2));
                fortuneWheel.setPieCurserImage(pageProperties.getContext().getResources().getDrawable(R.drawable.ic_cursor));
                fortuneWheel.startInitialization();
                fortuneWheel.pielView.setPieRotateListener(new PielView.PieRotateListener() {
                    @Override
                    public void rotateDone(int index) {
                        // index - 1 turns the wheel value into a list position, so a value of 3
                        // selects position 2 of the current player's list and plays that step's
                        // audio.
                        if (isPlayer1) {
                            stepCount = index - 1;
                            enableDisableSources("player1");
                            playStep("player1", stepCount);
                        } else {
                            stepCount = index - 1;
                            enableDisableSources("player2");
                            playStep("player2", stepCount);
                        }
                    }
                });
                fortuneWheel.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Each touch event draws a value for the current player and starts a spin
                        // toward it; the event's action is not checked, and returning false leaves
                        // the event unconsumed.
                        final int index = getRandomValue();
                        fortuneWheel.startLuckyWheelWithTargetIndex(index);
                        return false;
                    }
                });
                page.addView(fortuneWheel);
                FrameLayout.LayoutParams layoutParamsWheel = (FrameLayout.LayoutParams) fortuneWheel.getLayoutParams();
                // The 400-pixel wheel is centred horizontally: on a 1280-wide screen its left
                // margin is 640 - 200 = 440.
                layoutParamsWheel.leftMargin = (screenWidth / 2) - 200;
                layoutParamsWheel.topMargin = 25;
                fortuneWheel.setLayoutParams(layoutParamsWheel);
                // Needs player1List already filled by splitList, since the item count comes from
                // it.
                setWheelItems();
                break;
            case CONTINUES:
                player1StepCount = 0;
                player2StepCount = 0;
                enableDisableSources("player1");
                playStep("player1", player1StepCount);
                break;
        }

        // The done button is optional; without it the page ends only through the completion chain
        // in onComplete.
        DoneButtonObject doneObj = activityPage.getDoneButtonObject();
        if (doneObj != null) {
            doneButtonIV = new HotSpotBox(activity, doneObj);
            File imageFile = new File(destDir, doneObj.getImageSrc());
            Bitmap bitmap = BitmapUtil.decodeFile(imageFile, 768);
            doneButtonIV.loadImage(bitmap, doneObj.getWidth(), doneObj.getHeight(), doneObj.getxPos(), doneObj.getyPos());
            doneButtonIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These fields are assigned on click and read by executeOnPackCompletion, so
                    // that method must run only after this assignment.
                    onPackCompletion = activityBook.getGameContents().getOnPackCompletion();
                    onPuzzleCompletion = activityPage.getOnPuzzleCompletion();
                    // The sprite starts at once and runs alongside the audio and broadcast below.
                    if (onPuzzleCompletion.getSprite() != null) {
                        List<Sprite> spriteList = new ArrayList<>();
                        spriteList.add(onPuzzleCompletion.getSprite());
                        playSprite(pageProperties, onPuzzleCompletion.getAnimation(), spriteList, null);
                    }

                    // Three paths: audio file present, audio named but missing on disk, or no
                    // audio. Each sends puzzle_completion 500 ms later and runs the pack
                    // completion; with audio present, both wait until the audio finishes.
                    if (onPuzzleCompletion.getAudio() != null && !TextUtils.isEmpty(onPuzzleCompletion.getAudio())) {
                        String audioPath = new File(destDir, activityPage
                                .getOnPuzzleCompletion().getAudio()).getAbsolutePath();
                        if (audioPath != null && new File(audioPath).isFile()) {

                            playAudio(mediaManager, audioPath);
                            mediaManager.setOnCompletionListener(audioPath, new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            // from_completion tells receivers of this local
                                            // broadcast whether the puzzle or the pack finished.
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

    }

    private void setWheelItems() {
        // The wheel shows 1..player1List.size(); player2's draws are also capped by player2's list size.
        max = player1List.size();

        instructionsCount = player1List.size();
        // Items are labelled 1 to n; with three player 1 sources the wheel shows 1, 2 and 3 in the
        // first three colours.
        for (int i = 1; i <= instructionsCount; i++) {
            LuckyItem obj = new LuckyItem();
            obj.text = i + "";
            obj.type = "text";
            obj.color = wheelColors[i - 1];
            data.add(obj);
        }
        fortuneWheel.setData(data);
        // The round count comes from getRandomRound.
        fortuneWheel.setRound(getRandomRound());
    }

    /**
     * 获取大转盘的旋转圈数
     *
     * @return
     */
    private int getRandomRound() {
        // nextInt(10) yields 0 to 9, so the wheel turns 15 to 24 rounds before stopping.
        Random r = new Random();
        return r.nextInt(10) + 15;
    }

    /**
     * 获取大转盘的指定奖品index
     *
     * @return
     */

    private int getRandomValue() {
        Random random = new Random();
        // The range is inclusive: min 1 and max 3 give 1, 2 or 3. A value the current player has
        // already completed is redrawn by recursion, unless every value is done. As a side effect,
        // currentValue holds the last pick, which onComplete records only after a successful drop.
        int top = isPlayer1 ? max : Math.min(max, player2List.size());
        int randomValue = random.nextInt(top - min + 1) + min;
        List<Integer> used = isPlayer1 ? player1RandomNumbers : player2RandomNumbers;
        // Checks every value in the range against the player's used list; without this check, a
        // player who has used every value would recurse without end.
        boolean allUsed = true;
        for (int v = min; v <= top && allUsed; v++) {
            allUsed = used.contains(v);
        }
        if (allUsed) {
            currentValue = randomValue;
            return randomValue;
        }
        if (isPlayer1) {
            if (!player1RandomNumbers.contains(randomValue)) {
                currentValue = randomValue;
                return randomValue;
            } else {
                // The recursion reads the same isPlayer1 and used lists, which do not change
                // during the draw, so it keeps drawing for the same player until a free value
                // comes up.
                randomValue = getRandomValue();
            }
        } else {
            if (!player2RandomNumbers.contains(randomValue)) {
                currentValue = randomValue;
                return randomValue;
            } else {
                randomValue = getRandomValue();
            }
        }
        // Reached only after recursion, which has already stored this same value in currentValue.
        currentValue = randomValue;
        return randomValue;
    }


    /**
     * "player1" or "player2" (ignoring case) enables that player's sources and disables the
     * other's; any other name, such as the "all" used here, disables both.
     */
    private void enableDisableSources(String playerName) {

        if (playerName.equalsIgnoreCase("player1")) {
            for (int i = 0; i < player1IBS.size(); i++) {
                player1IBS.get(i).setDraggableEnable(true);
            }
            for (int i = 0; i < player2IBS.size(); i++) {
                player2IBS.get(i).setDraggableEnable(false);
            }
        } else if (playerName.equalsIgnoreCase("player2")) {
            for (int i = 0; i < player2IBS.size(); i++) {
                player2IBS.get(i).setDraggableEnable(true);
            }
            for (int i = 0; i < player1IBS.size(); i++) {
                player1IBS.get(i).setDraggableEnable(false);
            }
        } else {
            for (int i = 0; i < player2IBS.size(); i++) {
                player2IBS.get(i).setDraggableEnable(false);
            }
            for (int i = 0; i < player1IBS.size(); i++) {
                player1IBS.get(i).setDraggableEnable(false);
            }
        }
    }

    /**
     * Case-insensitive membership test, matching how destination ids were matched to sources in
     * startPuzzle.
     */
    private boolean containsIgnoreCase(List<String> ids, String id) {
        for (String each : ids) {
            if (each.equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the same grouping rule as the view loop in startPuzzle to the data objects,
     * appending to the existing lists.
     */
    private void splitList(List<SourceObject> sourceObjectList) {
        for (SourceObject sourceObject : sourceObjectList) {
            if (sourceObject.getPlayer() != null && !TextUtils.isEmpty(sourceObject.getPlayer())) {
                if (sourceObject.getPlayer().equalsIgnoreCase("player1")) {
                    player1List.add(sourceObject);
                } else {
                    player2List.add(sourceObject);
                }
            }
        }
    }

    /**
     * Plays the step's instruction audio without waiting for it to finish, in RANDOM, SEQUENTIAL
     * and CONTINUOUS modes. The index must be within the player's list, or get throws
     * IndexOutOfBoundsException.
     */
    private void playStep(String playerName, int index) {
        if (playType.equalsIgnoreCase(RANDOM)) {
            SourceObject source = null;
            if (playerName.equalsIgnoreCase("player1")) {
                source = player1List.get(index);
            } else {
                source = player2List.get(index);
            }
            MediaManager mediaManager = pageProperties.getMediaManager();
            File destinationFile = pageProperties.getDestinationFile();
            // Missing or empty audio leaves the step silent; the path is resolved against the
            // page's destination folder.
            if (source.getAudio() != null && !TextUtils.isEmpty(source.getAudio())) {
                String audioPath = new File(destinationFile, source.getAudio()).
                        getAbsolutePath();
                playAudioAsynchronous(mediaManager, audioPath);
            }
        } else if (playType.equalsIgnoreCase(SEQUENTIAL) || playType.equalsIgnoreCase(CONTINUES)) {
            SourceObject source = null;
            if (playerName.equalsIgnoreCase("player1")) {
                source = player1List.get(index);
            } else {
                source = player2List.get(index);
            }
            MediaManager mediaManager = pageProperties.getMediaManager();
            File destinationFile = pageProperties.getDestinationFile();
            if (source.getAudio() != null && !TextUtils.isEmpty(source.getAudio())) {
                String audioPath = new File(destinationFile, source.getAudio()).
                        getAbsolutePath();
                playAudioAsynchronous(mediaManager, audioPath);
            }
        }

    }

    /**
     * Builds the drag callbacks for one source. The listener closes over that source object, the
     * shared destination list and the shared counter, but reads the turn state from fields at call
     * time, so every listener sees the current player.
     */
    @NonNull
    public IntersectListener createIntersectListener(final PageProperties pageProperties,
                                                     final List<ImageBox> dest,
                                                     final AtomicInteger s,
                                                     final SourceObject sourceObject) {
        final Page page = pageProperties.getPage();
        final int pageNo = pageProperties.getPageNo();
        final MediaManager mediaManager = pageProperties.getMediaManager();
        final ActivityBook activityBook = pageProperties.getActivityBook();
        final File destDir = pageProperties.getDestinationFile();
        final Activity activity = pageProperties.getContext();
        final ActivityPage currentPage = pageProperties.getActivityBook().
                getGameContents().getActivityPages().get(pageNo);

        return new IntersectListener() {

            @Override
            public Object checkRectIntersect(RectF srcRec) {

                // The step the current player is on: stepCount in RANDOM mode, otherwise that
                // player's counter; it stays 0 for a mode matching no case.
                int stepCountIndex = 0;

                switch (playType) {
                    case RANDOM:
                        stepCountIndex = stepCount;
                        break;
                    case SEQUENTIAL:
                        stepCountIndex = isPlayer1 ? player1StepCount : player2StepCount;
                        break;
                    case CONTINUES:
                        stepCountIndex = isPlayer1 ? player1StepCount : player2StepCount;
                        break;
                }

                // Source indexes are one-based step numbers, so with the counter at 0 only the
                // source whose index is 1 can match; any other piece falls through to the miss
                // handling.
                if (sourceObject.getIndex() == stepCountIndex + 1) {
                    for (ImageBox imageBox : dest) {
                        if (RectF.intersects(srcRec, imageBox.getRect())) {
                            DestinationObject destinationObject = (DestinationObject) imageBox.getTag();
                            // The piece must overlap a destination and be listed among that
                            // destination's source ids; the first destination meeting both
                            // conditions wins.
                            if (containsIgnoreCase(destinationObject.getSourceId(), sourceObject.getId())) {
                                // Type 1 when some source has the same size as the destination
                                IntersectObject intersectObject = new IntersectObject(imageBox.getRect(), destinationObject);
                                // Type is 1 when any source on the page has exactly the
                                // destination's width and height, else 0; the check covers all
                                // sources, not only the dropped one.
                                intersectObject.setType(0);
                                for (SourceObject source : sourceObjectList) {
                                    if (destinationObject.getWidth() == source.getWidth()
                                            && destinationObject.getHeight() == source.getHeight()) {
                                        intersectObject.setType(1);
                                    }
                                }
                                // A success interaction whose action is "Goto" in any case marks
                                // the result, so onComplete places its sprites at the dropped
                                // piece rather than at the destination.
                                if (sourceObject.getOnSuccessInteraction() != null) {
                                    if (sourceObject.getOnSuccessInteraction().getAction() != null
                                            && sourceObject.getOnSuccessInteraction().getAction().equalsIgnoreCase("Goto")) {
                                        intersectObject.setGotoType(true);
                                    }
                                }
                                return intersectObject;
                            }
                        }
                    }
                }

                // Wrong piece or no matching destination: hand the turn over
                switch (playType) {
                    // In SEQUENTIAL mode a wrong drop keeps the turn with the same player and
                    // step.
                    case SEQUENTIAL:
                        break;
                    case RANDOM:
                        // In RANDOM mode a wrong drop passes the turn and locks all pieces, so the
                        // next player must spin; the missed value is not recorded and can be drawn
                        // again.
                        if (isPlayer1) {
                            isPlayer1 = false;
                            enableDisableSources("all");
                            player1BulbIV.setSelected(false);
                            player2BulbIV.setSelected(true);
                        } else {
                            isPlayer1 = true;
                            enableDisableSources("all");
                            player1BulbIV.setSelected(true);
                            player2BulbIV.setSelected(false);
                        }
                        break;
                    case CONTINUES:
                        // In CONTINUOUS mode a wrong drop passes the turn only if the other player
                        // still has steps; otherwise the same player keeps trying the same step.
                        if (isPlayer1) {
                            if (player2StepCount < player2List.size()) {
                                isPlayer1 = false;
                                enableDisableSources("player2");
                                player1BulbIV.setSelected(false);
                                player2BulbIV.setSelected(true);
                                playStep("player2", player2StepCount);
                            }

                        } else {
                            if (player1StepCount < player1List.size()) {
                                isPlayer1 = true;
                                enableDisableSources("player1");
                                player1BulbIV.setSelected(true);
                                player2BulbIV.setSelected(false);
                                playStep("player1", player1StepCount);
                            }
                        }
                        break;
                }

                // Every rejected drop returns null; only accepted drops return the
                // IntersectObject.
                return null;
            }

            @Override
            public void onStart(View source) {
                //execute the onSelect listener
                PuzzleUtil puzzleUtil = new PuzzleUtil();
                // The view's tag is cast to Integer here and selects this piece's selection
                // interaction.
                Interaction interaction = puzzleUtil.getOnSelectionInteractions(activityPage, (Integer) source.getTag());

                // The path is built before the emptiness check, so interaction.getAudio() must not
                // be null: File throws NullPointerException on a null child.
                String audioPath = new File(destDir, interaction.getAudio()).getAbsolutePath();
                if (!TextUtils.isEmpty(interaction.getAudio())) {
                    playAudio(mediaManager, audioPath);
                }
                playComponentSprite(pageProperties, activityPage, interaction.getAnimation(),
                        interaction.getSprite());

                if (APPEAR.equalsIgnoreCase(interaction.getAction())) {
                    source.setVisibility(View.VISIBLE);
                } else if (DISAPPEAR.equalsIgnoreCase(interaction.getAction())) {
                    source.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onComplete(final View source, Object obj) {
                // Each accepted drop takes one off the shared counter; with three matched ids, the
                // third drop reaches 0.
                int remaining = s.decrementAndGet();
                IntersectObject intersectObject = (IntersectObject) obj;

                // isCompleted is the static BaseActivity flag that the completion listener below
                // also reads and clears.
                isCompleted = false;
                if (remaining == 0) {
                    isCompleted = true;
                }

                // Last page of the pack and last piece of the puzzle
                boolean isOnPuzzleCompletion = activityBook.getGameContents().getActivityPages().size() - (pageNo + 1) == 0
                        && remaining == 0;

                //execute the onSuccess listener
                PuzzleUtil puzzleUtil = new PuzzleUtil();
                // The success interaction is chosen by the piece's Integer tag and the intersect
                // result.
                Interaction interaction = puzzleUtil.getOnSuccessInteractions(activityPage, (Integer) source.getTag(), intersectObject);

                String action = interaction.getAction();
                String animation = interaction.getAnimation();
                String audio = null;
                // Success audio starts at once; its path is kept so that the completion listener
                // can be chained to its end below.
                if (interaction.getAudio() != null
                        && !TextUtils.isEmpty(interaction.getAudio())) {
                    audio = new File(destDir, interaction.getAudio()).getAbsolutePath();
                    playAudio(mediaManager, audio);
                }

                // Goto results place each sprite at the dropped view's current position; other
                // results centre it on the destination.
                if (intersectObject.isGotoType()) {
                    List<Sprite> sprites = interaction.getSprite();
                    for (Sprite sprite : sprites) {
                        // Sprites without both a width and a height are skipped, here and in the
                        // branch below.
                        if (sprite.getWidth() != null && sprite.getHeight() != null) {
                            SpriteImageBox spriteIb =
                                    new SpriteImageBox(pageProperties.getContext(), pageProperties.getDestinationFile(),
                                            sprite, null, pageProperties.getDestinationFile().getName(), (int) source.getX(), (int) source.getY(), true);
                            pageProperties.getPage().addView(spriteIb);
                            spriteIb.setSpriteAnimationListener(new SpriteAnimationListener() {
                                @Override
                                public void onAnimationStart() {
                                }

                                @Override
                                public void onAnimationEnd() {
                                    // Each sprite view removes itself from the page when its
                                    // animation ends.
                                    pageProperties.getPage().removeView(spriteIb);
                                }

                                @Override
                                public void onAnimationRepeat() {
                                }
                            });
                            spriteIb.startAnimation(null);
                        }
                    }
                } else {
                    // Destination coordinates are stored for a 1024 by 768 layout and scaled to
                    // the display: on a 2048 by 1536 display, an xPos of 300 becomes 600.
                    int canvasHeight = pageProperties.getContext().getWindowManager().getDefaultDisplay().getHeight();
                    int canvasWidth = pageProperties.getContext().getWindowManager().getDefaultDisplay().getWidth();

                    float halfWidth = intersectObject.getDest2x().getWidth();
                    float halfHeight = intersectObject.getDest2x().getHeight();
                    float x = intersectObject.getDest2x().getXPos() * ((float) canvasWidth / 1024);
                    float y = intersectObject.getDest2x().getYPos() * ((float) canvasHeight / 768);

                    List<Sprite> sprites = interaction.getSprite();
                    for (Sprite sprite : sprites) {
                        if (sprite.getWidth() != null && sprite.getHeight() != null) {
                            // Centres the sprite on the destination: with width 200, scaled x 400
                            // and sprite width 100, the left edge is 100 + 400 - 50 = 450. Width
                            // and height enter unscaled; only the position is scaled.
                            int modifiedX = (int) ((halfWidth / 2) + x - (sprite.getWidth() / 2.0F));
                            int modifiedY = (int) ((halfHeight / 2) + y - (sprite.getHeight() / 2.0F));

                            SpriteImageBox spriteIb =
                                    new SpriteImageBox(pageProperties.getContext(), pageProperties.getDestinationFile(),
                                            sprite, null, pageProperties.getDestinationFile().getName(), modifiedX, modifiedY, true);
                            pageProperties.getPage().addView(spriteIb);
                            spriteIb.setSpriteAnimationListener(new SpriteAnimationListener() {
                                @Override
                                public void onAnimationStart() {
                                }

                                @Override
                                public void onAnimationEnd() {
                                    pageProperties.getPage().removeView(spriteIb);
                                }

                                @Override
                                public void onAnimationRepeat() {
                                }
                            });
                            spriteIb.startAnimation(null);
                        }
                    }


                }

                // Vibration follows the success action; visibility is decided further down from
                // action, which the completion branch may replace.
                if (VIBRATE.equalsIgnoreCase(interaction.getAction())) {
                    MediaManager.vibrate(activity);
                }

                // Runs only for the drop that emptied the counter; the listener built here then
                // starts after the success audio, or at once when there is none.
                if (BaseActivity.isCompleted) {
                    OnPuzzleCompletion onPuzzleCompletion = activityPage.getOnPuzzleCompletion();
                    // From here on, action comes from the puzzle completion, so the visibility
                    // change below follows it instead of the success interaction.
                    animation = onPuzzleCompletion.getAnimation();
                    onPuzzleCompletion.getSprite();
                    action = onPuzzleCompletion.getAction();
                    boolean finalIsOnPuzzleCompletion = isOnPuzzleCompletion;
                    listener = new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Second pass on the last page: the first pass has set the finished
                            // flag, so this branch clears both flags, plays the pack audio and
                            // sprite, and sends pack_completion after 4000 ms. Clearing
                            // isCompleted makes any later call of this listener do nothing.
                            if (BaseActivity.isCompleted && finalIsOnPuzzleCompletion && BaseActivity.isOnPuzzleCompletionFinished) {

                                BaseActivity.isOnPuzzleCompletionFinished = false;
                                BaseActivity.isCompleted = false;

                                OnPackCompletion onPackCompletionNew = activityBook.getGameContents().getOnPackCompletion();
                                if (onPackCompletionNew.getAudio() != null) {
                                    playAudioAsynchronous(mediaManager, new File(destDir, onPackCompletionNew.getAudio()).getAbsolutePath());
                                }

                                List<Sprite> spriteList = new ArrayList<>();
                                spriteList.add(onPackCompletionNew.getSprite());
                                playSprite(pageProperties, onPackCompletionNew.getAnimation(), spriteList, null);

                                new Handler().postDelayed(new Runnable() { //packCompletion

                                    @Override
                                    public void run() {
                                        Intent intent = new Intent("from_pack_completion_class");
                                        intent.putExtra("message", "This is my message!");
                                        intent.putExtra("from_completion", "pack_completion");
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    }
                                }, 4000);


                            } else if (BaseActivity.isCompleted && !BaseActivity.isOnPuzzleCompletionFinished) {
                                // First pass: marks puzzle completion as started, plays its sprite
                                // and audio (each calls this listener again when done) and sends
                                // puzzle_completion after 2000 ms. On a page that is not the last,
                                // a second call matches neither branch.
                                BaseActivity.isOnPuzzleCompletionFinished = true;
                                String auduPath = onPuzzleCompletion.getAudio() == null ? null : new File(destDir, onPuzzleCompletion.getAudio()).getAbsolutePath();


                                if (onPuzzleCompletion.getSprite() != null) {
                                    List<Sprite> spriteList = new ArrayList<>();
                                    spriteList.add(onPuzzleCompletion.getSprite());
                                    playSprite(pageProperties, onPuzzleCompletion.getAnimation(), spriteList, new SpriteListener() {
                                        @Override
                                        public void onEnd() {
                                            onCompletion(mp);
                                        }
                                    });
                                }
                                if (auduPath != null && new File(auduPath).isFile()) {
                                    playAudio(mediaManager, auduPath);
                                    // Passing the listener itself means the end of this audio
                                    // re-enters onCompletion, which takes the pack branch on the
                                    // last page.
                                    mediaManager.setOnCompletionListener(auduPath, listener);
                                } else {
                                    // With no audio file this calls back synchronously, so on the
                                    // last page the pack completion starts while the puzzle sprite
                                    // may still be playing.
                                    onCompletion(mp);
                                }
                                if (VIBRATE.equalsIgnoreCase(onPuzzleCompletion.getAction())) {
                                    MediaManager.vibrate(activity);
                                }

                                new Handler().postDelayed(new Runnable() { //puzzlecompletion

                                    @Override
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
                    // Chains the listener to the success audio when that file exists; otherwise it
                    // runs now with a null player, which it only passes back to itself.
                    if (audio != null && new File(audio).isFile()) {
                        mediaManager.setOnCompletionListener(audio, listener);
                    } else {
                        listener.onCompletion(null);
                    }

                }

                // For a non-final drop this is the success action; for the final drop it is the
                // puzzle-completion action.
                if (APPEAR.equalsIgnoreCase(action)) {
                    source.setVisibility(View.VISIBLE);
                } else if (DISAPPEAR.equalsIgnoreCase(action)) {
                    source.setVisibility(View.INVISIBLE);
                }

                switch (playType) {
                    case SEQUENTIAL:
                        // SEQUENTIAL: the player's counter advances and isPlayer1 flips; the other
                        // player's pieces and instruction follow only if that player still has
                        // steps. With two steps each, turns go p1 step 0, p2 step 0, p1 step 1, p2
                        // step 1, and then both counters equal 2 and nothing more is enabled.
                        if (isPlayer1) {
                            player1StepCount++;
                            isPlayer1 = false;
                            if (player2StepCount < player2List.size()) {
                                enableDisableSources("player2");
                                player1BulbIV.setSelected(false);
                                player2BulbIV.setSelected(true);
                                playStep("player2", player2StepCount);
                            }

                        } else {
                            isPlayer1 = true;
                            player2StepCount++;
                            if (player1StepCount < player1List.size()) {
                                enableDisableSources("player1");
                                player1BulbIV.setSelected(true);
                                player2BulbIV.setSelected(false);
                                playStep("player1", player1StepCount);
                            }
                        }
                        break;
                    case RANDOM:
                        // RANDOM: the turn passes, all pieces stay locked until the next spin, and
                        // the value the finishing player just completed goes into that player's
                        // used list.
                        if (isPlayer1) {
                            isPlayer1 = false;
                            enableDisableSources("all");
                            player1BulbIV.setSelected(false);
                            player2BulbIV.setSelected(true);
                            player1RandomNumbers.add(currentValue);
                        } else {
                            isPlayer1 = true;
                            enableDisableSources("all");
                            player1BulbIV.setSelected(true);
                            player2BulbIV.setSelected(false);
                            player2RandomNumbers.add(currentValue);
                        }
                        break;
                    case CONTINUES:
                        // CONTINUOUS: the same player plays their next step while any remain; when
                        // they run out, the turn passes if the other player has steps. A player
                        // with two steps who drops both correctly plays them back to back.
                        if (isPlayer1) {
                            player1StepCount++;
                            if (player1StepCount < player1List.size()) {
                                playStep("player1", player1StepCount);
                            } else {
                                if (player2StepCount < player2List.size()) {
                                    isPlayer1 = false;
                                    enableDisableSources("player2");
                                    player1BulbIV.setSelected(false);
                                    player2BulbIV.setSelected(true);
                                    playStep("player2", player2StepCount);
                                }
                            }

                        } else {
                            player2StepCount++;
                            if (player2StepCount < player2List.size()) {
                                playStep("player2", player2StepCount);
                            } else {
                                if (player1StepCount < player1List.size()) {
                                    isPlayer1 = true;
                                    enableDisableSources("player1");
                                    player1BulbIV.setSelected(true);
                                    player2BulbIV.setSelected(false);
                                    playStep("player1", player1StepCount);
                                }
                            }
                        }
                        break;
                }


            }

            @Override
            public void onFailed(View source) {
                //execute the onFailure listener
                PuzzleUtil puzzleUtil = new PuzzleUtil();
                // Vibration, appear and disappear are exclusive here, unlike onComplete, where
                // vibration is checked separately from visibility.
                Interaction interaction = puzzleUtil.getOnFailureInteractions(activityPage, (Integer) source.getTag());

                if (VIBRATE.equalsIgnoreCase(interaction.getAction())) {
                    MediaManager.vibrate(activity);
                } else if (APPEAR.equalsIgnoreCase(interaction.getAction())) {
                    source.setVisibility(View.VISIBLE);
                } else if (DISAPPEAR.equalsIgnoreCase(interaction.getAction())) {
                    source.setVisibility(View.INVISIBLE);
                }


                // Same non-null rule for the audio name as in onStart.
                String audioPath = new File(destDir, interaction.getAudio()).getAbsolutePath();
                if (!TextUtils.isEmpty(interaction.getAudio())) {
                    playAudio(mediaManager, audioPath);
                }
                playComponentSprite(pageProperties, activityPage, interaction.getAnimation(),
                        interaction.getSprite());
            }
        };
    }

    /**
     * Reads onPackCompletion, which only the done button's click assigns. Audio and sprite start
     * together; pack_completion is sent when the sprite ends, or at once when there is no sprite.
     * The two outer branches differ only in whether audio plays.
     */
    private void executeOnPackCompletion() {
        String audioPath = onPackCompletion.getAudio() == null ? null : new File(destDir, onPackCompletion.getAudio()).getAbsolutePath();
        if (audioPath != null && new File(audioPath).isFile()) {
            playAudio(mediaManager, audioPath);
            if (onPackCompletion.getSprite() != null) {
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
            } else {
                Intent intent = new Intent("from_pack_completion_class");
                intent.putExtra("message", "This is my message!");
                intent.putExtra("from_completion", "pack_completion");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        } else {
            if (onPackCompletion.getSprite() != null) {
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
            } else {
                Intent intent = new Intent("from_pack_completion_class");
                intent.putExtra("message", "This is my message!");
                intent.putExtra("from_completion", "pack_completion");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }
    }
}
