/*
 * Builds a memory-match grid of flip cards on a page and plays the configured feedback as the
 * player turns cards over. startPuzzle lays out one card per source object and wires each card's
 * click to compare it with the other face-up cards. A match goes to onSuccessFlip and a miss goes
 * to onFailFlip. onSuccessFlip counts down the remaining pairs, and on the last pair it builds a
 * completion listener that plays the puzzle-completion effects and, on the final page, the
 * pack-completion effects. Each stage ends in a local broadcast. An optional done button plays the
 * puzzle-completion effects and then calls executeOnPackCompletion, which reads the
 * onPackCompletion field that the button's handler assigns first.
 */
package quamerex.activities;

import quamerex.activities.model.Interaction;
import quamerex.activities.model.PageProperties;
import quamerex.parser.ActivityBook;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.DestinationObject;
import quamerex.parser.models.DoneButtonObject;
import quamerex.parser.models.OnFaliureInteraction;
import quamerex.parser.models.OnPackCompletion;
import quamerex.parser.models.OnPuzzleCompletion;
import quamerex.parser.models.OnSuccessInteraction;
import quamerex.parser.models.Puzzle;
import quamerex.parser.models.SourceObject;
import quamerex.parser.models.Sprite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.visitor.BitmapUtil;
import com.velbevel.activities.visitor.SpriteListener;
import com.velbevel.activities.widgets.FlipImageBox;
import com.velbevel.activities.widgets.HotSpotBox;
import com.velbevel.activities.widgets.ImageBox;
import com.velbevel.activities.widgets.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MemoryMatchActivity extends BaseActivity {

    /**
     * These action names are compared case-insensitively against the action strings of the
     * configured success, failure and completion interactions.
     */
    public static final String DISAPPEAR = "disappear";
    public static final String VIBRATE = "vibrate";
    public static final String APPEAR = "appear";
    static private AtomicInteger successCount;
    /**
     * Built in onSuccessFlip only when the last pair is matched. It registers itself again as the
     * completion callback of the puzzle-completion clip, so a single instance steps through the
     * puzzle stage and then the pack stage.
     */
    private MediaPlayer.OnCompletionListener listener = null;
    /**
     * Assigned by the done button's click handler and read by executeOnPackCompletion, so that
     * method depends on a done-button click having happened first.
     */
    OnPackCompletion onPackCompletion;
    OnPuzzleCompletion onPuzzleCompletion;
    private ActivityBook activityBook;
    private ActivityPage activityPage;
    private File destDir;
    private MediaManager mediaManager;
    private Activity activity;
    private ImageBox doneButtonIV;

    /**
     * Shuffles the caller's sources list in place, so its order changes after the call. It must
     * hold at least rows × columns entries, because cards take sources in sequence. It stores the
     * book, page, directory, media manager and activity in fields that the click handlers,
     * onSuccessFlip and executeOnPackCompletion read later.
     */
    public void startPuzzle(final PageProperties pageProperties, List<SourceObject> sources, List<DestinationObject> destObjects) {
        List<ImageBox> listView = new ArrayList<>();
        isOnPuzzleCompletionFinished = false;
        final List<ImageBox> boxes = new ArrayList<>();
        successCount = new AtomicInteger(sources.size());
        int pageNo = pageProperties.getPageNo();
        this.activityBook = pageProperties.getActivityBook();
        this.activityPage = activityBook.getGameContents().getActivityPages().get(pageNo);
        this.destDir = pageProperties.getDestinationFile();
        this.mediaManager = pageProperties.getMediaManager();
        this.activity = pageProperties.getContext();
        destDir = pageProperties.getDestinationFile();
        final Page page = pageProperties.getPage();
        Puzzle puzzle = activityBook.getGameContents().getActivityPages().get(pageNo).getPuzzle();
        float width = 0;
        float height = 0;
        int noOfRow = 4;
        int noOfColumns = 0;
        int numOfShadows = puzzle.getNumOfShadows();
        // Grid layout depends on the total number of cards (two per pair)
        int i = numOfShadows * 2;
        // Example: 6 shadows make 12 cards, which gives 3 rows of 4 cards at 160 px each.
        switch (i) {
            case 10:
                noOfRow = 2;
                width = 140; // shape width
                height = 140; // shape height
                noOfColumns = 5;
                break;
            case 12:
                noOfRow = 3;
                width = 160; // shape width
                height = 160; // shape height
                noOfColumns = 4;
                break;
            case 20:
                noOfRow = 4;
                width = 140; // shape width
                height = 140; // shape height
                noOfColumns = 5;
                break;
            // This case leaves noOfRow at its initial 4, so 24 cards form a 4 × 6 grid of 120 px
            // cards.
            case 24:
                width = 120; // shape width
                height = 120; // shape height
                noOfColumns = 6;
                break;
            // Any other card total gives zero rows, so no cards are laid out and only the done
            // button can appear.
            default:
                noOfRow = 0;
                break;
        }
        // Shuffling changes which source lands in each grid cell; k then walks the shuffled list
        // row by row.
        Collections.shuffle(sources);
        // Counts pairs, not cards. Each match decrements it once, so it reaches 0 only when every
        // pair is matched.
        final AtomicInteger remainingCount = new AtomicInteger(puzzle.getNumOfShadows());
        float leftMargin = 170;
        float topMargin = 200;
        int k = 0;
        // xPos restarts at 170 on every row, and yPos takes the current topMargin. For 12 cards,
        // the rows sit at y = 200, 360 and 520, and the columns at x = 170, 340, 510 and 680.
        for (int i2 = 0; i2 < noOfRow; i2++) {
            float xPos = leftMargin;
            float yPos = topMargin;
            for (int i1 = 0; i1 < noOfColumns; i1++) {
                final SourceObject object = sources.get(k++);
                FlipImageBox imageBox = new FlipImageBox(activity);
                // The shared back image is decoded again for every card, and both images are
                // decoded with the same limit of 768.
                final Bitmap backBitmap = BitmapUtil.decodeFile(new File(this.destDir, puzzle.getImage_src_back()), 768);
                final Bitmap frontBitmap = BitmapUtil.decodeFile(new File(this.destDir, object.getImageSrc()), 768);
                // The face shown first is the puzzle's shared back image, so every card starts
                // face down. The source's own picture is set as the side that a flip reveals.
                imageBox.setFront(backBitmap);
                imageBox.setBack(frontBitmap);
                final FlipImageBox currentBox = imageBox;
                imageBox.loadImage(backBitmap, width, height, xPos, yPos);
                // Records the card's position on its source object.
                object.setXPos(xPos);
                object.setYPos(yPos);
                final AtomicInteger counter = remainingCount;
                ImageBox imageBox1 = imageBox;
                imageBox1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SourceObject sourceFromBox = object;
                        String currentElementId = sourceFromBox.getId();
                        boolean isMatch = false;
                        boolean isAtleastOneFlipped = false;
                        // The loop looks only at the other cards. It notes whether any other card
                        // is face up, and it stops at the first face-up card whose source id
                        // matches this one.
                        for (ImageBox other : boxes) {
                            FlipImageBox fib = (FlipImageBox) other;
                            if (other.equals(currentBox)) {
                                continue;
                            }
                            if (fib.isShowBackCard()) {
                                isAtleastOneFlipped = true;
                            }
                            if (fib.isShowBackCard()) {
                                // Two cards form a pair when their sources share an id, compared
                                // ignoring case. The source comes from the tag set further down.
                                if (((SourceObject) other.getTag()).getId().equalsIgnoreCase(currentElementId)) {
                                    // Disabling flip on both cards keeps a matched pair from being
                                    // turned again.
                                    fib.setEnableFlip(false);
                                    currentBox.setEnableFlip(false);
                                    isMatch = true;
                                    break;
                                }
                            }
                        }
                        // When no other card is face up, this click is the first of a turn, and
                        // nothing else happens.
                        if (isAtleastOneFlipped) {
                            if (isMatch) {
                                onSuccessFlip(object, v, counter, pageProperties);
                            } else {
                                // On a miss, every card is sent back through flipBack, not just
                                // the two cards just turned.
                                for (ImageBox imageBox : boxes) {
                                    FlipImageBox fib = (FlipImageBox) imageBox;
                                    fib.flipBack();
                                }
                                onFailFlip(pageProperties, currentElementId);
                            }
                        }
                    }
                });
                // The tag is the only way the click loop finds the source behind each other card.
                imageBox1.setTag(object);
                boxes.add(imageBox1);
                page.addView(imageBox1);
                xPos += width + 10;
            }
            // Rows are stacked exactly one card height apart with no gap, while columns are spaced
            // with a 10 px gap.
            topMargin += height;
        }
        // The done button is optional. Without it, nothing here triggers executeOnPackCompletion.
        DoneButtonObject doneButtonObject = activityPage.getDoneButtonObject();
        if (doneButtonObject != null) {
            doneButtonIV = new HotSpotBox(this.activity, doneButtonObject);
            Bitmap bitmap = BitmapUtil.decodeFile(new File(this.destDir, doneButtonObject.getImageSrc()), 768);
            doneButtonIV.loadImage(bitmap, doneButtonObject.getWidth(), doneButtonObject.getHeight(), doneButtonObject.getxPos(), doneButtonObject.getyPos());
            doneButtonIV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // These fields must be set here because executeOnPackCompletion reads
                    // onPackCompletion rather than taking it as a parameter.
                    onPackCompletion = activityBook.getGameContents().getOnPackCompletion();
                    onPuzzleCompletion = activityPage.getOnPuzzleCompletion();
                    if (onPuzzleCompletion.getSprite() != null) {
                        List<Sprite> sprites = new ArrayList<Sprite>();
                        sprites.add(onPuzzleCompletion.getSprite());
                        playSprite(pageProperties, onPuzzleCompletion.getAnimation(), sprites, null);
                    }
                    // If puzzle-completion audio is configured, the broadcast and the pack
                    // completion wait for that clip to finish, but only when the file exists on
                    // disk.
                    if (onPuzzleCompletion.getAudio() != null && !TextUtils.isEmpty(onPuzzleCompletion.getAudio())) {
                        String audioPath = new File(destDir, activityPage.getOnPuzzleCompletion().getAudio()).getAbsolutePath();
                        if(audioPath !=null && new File(audioPath).isFile()){

                            playAudio(mediaManager, audioPath);
                            mediaManager.setOnCompletionListener(audioPath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // The puzzle_completion broadcast is posted 500 ms later,
                                    // while executeOnPackCompletion runs straight away inside the
                                    // completion callback.
                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    Intent intent = new Intent("from_pack_completion_class");
                                                    intent.putExtra("message", "This is my message!");
                                                    intent.putExtra("from_completion","puzzle_completion");
                                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                                }
                                            },
                                            500);
                                    executeOnPackCompletion();
                                }
                            });
                        }else{
                            // When the configured audio file is absent, the code runs the same
                            // broadcast-and-pack sequence at once instead of waiting for audio.
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            Intent intent = new Intent("from_pack_completion_class");
                                            intent.putExtra("message", "This is my message!");
                                            intent.putExtra("from_completion","puzzle_completion");
                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                        }
                                    },
                                    500);
                            executeOnPackCompletion();
                        }
                    }
                    else{
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent("from_pack_completion_class");
                                        intent.putExtra("message", "This is my message!");
                                        intent.putExtra("from_completion","puzzle_completion");
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    }
                                },
                                500);
                        executeOnPackCompletion();
                    }

                }
            });
            page.addView(doneButtonIV);
        }

    }

    /**
     * Plays the page's failure interaction: it vibrates for the vibrate action, plays the failure
     * clip if one is named, and plays the failure sprite if one exists.
     */
    private void onFailFlip(PageProperties pageProperties, String currentElementId) {
        ActivityPage activityPage = pageProperties.getActivityBook().getGameContents().getActivityPages().get(pageProperties.getPageNo());
        Activity activity = pageProperties.getContext();
        MediaManager mediaManager = pageProperties.getMediaManager();
        File destinationFile = pageProperties.getDestinationFile();
        OnFaliureInteraction onFaliureInteraction = activityPage.getOnFaliureInteraction();
        String action = onFaliureInteraction.getAction();
        if (VIBRATE.equalsIgnoreCase(action)) {
            MediaManager.vibrate(activity);
        }
        if (!TextUtils.isEmpty(onFaliureInteraction.getAudio())) {
            mediaManager.playAudio(new File(destinationFile, onFaliureInteraction.getAudio()).getAbsolutePath());
        }
        List<Sprite> sprites = new ArrayList<Sprite>();
        String animation = onFaliureInteraction.getAnimation();
        Sprite sprite = onFaliureInteraction.getSprite();
        if (sprite != null) {
            // Before playing, the shared failure sprite is given the clicked card's id.
            sprite.setId(currentElementId);
            sprites.add(sprite);
            playComponentSprite(pageProperties, activityPage, animation, sprites);
        }
    }

    /**
     * Handles one matched pair. It decrements the pair counter, plays the success interaction on
     * the clicked card, and on the last pair starts the puzzle and pack completion sequence
     * through the listener field.
     */
    private void onSuccessFlip(SourceObject object, final View v, AtomicInteger remainingCount, final PageProperties pageProperties) {
        final ActivityBook activityBook = pageProperties.getActivityBook();
        final MediaManager mediaManager = pageProperties.getMediaManager();
        final File destDir = pageProperties.getDestinationFile();
        final int pageNo = pageProperties.getPageNo();
        final Activity activity = pageProperties.getContext();
        final Page page = pageProperties.getPage();
        ActivityPage activityPage = pageProperties.getActivityBook().getGameContents().getActivityPages().get(pageProperties.getPageNo());
        int totalNumberOfPages = activityBook.getGameContents().getActivityPages().size();
        // Example: with 6 pairs, the sixth match brings the counter to 0 and sets isCompleted.
        int remainingCountInside = remainingCount.decrementAndGet();
        isCompleted = false;
        if (remainingCountInside == 0) {
            isCompleted = true;
        }
        // True only on the last page with every pair matched. For example, with 5 pages and pageNo
        // 4, 5 − 5 = 0.
        final boolean isPackCompleted = totalNumberOfPages - (pageNo + 1) == 0 && remainingCountInside == 0;
        // The interactions are read from the activityPage field set by startPuzzle, not from the
        // local variable looked up above.
        OnSuccessInteraction onSuccessInteraction = this.activityPage.getOnSuccessInteraction();
        String action = onSuccessInteraction.getAction();
        String animation = onSuccessInteraction.getAnimation();
        // Holds the absolute path of the success clip, or an empty string when none is configured.
        String audio1 = TextUtils.isEmpty(onSuccessInteraction.getAudio()) ? "" : new File(destDir, onSuccessInteraction.getAudio()).getAbsolutePath();
        Sprite onSuccessSprite = onSuccessInteraction.getSprite();

        if (isCompleted) {
            final OnPuzzleCompletion onPuzzleCompletion = this.activityPage.getOnPuzzleCompletion();
            // The listener is a two-stage state machine keyed on isOnPuzzleCompletionFinished. The
            // first call plays the puzzle-completion effects and sets the flag. A later call, on
            // the last page only, plays the pack-completion effects.
            listener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer mp) {
                    // This is the pack stage. It needs the puzzle stage to have run already and
                    // this to be the pack's final page.
                    if (isCompleted && isPackCompleted && isOnPuzzleCompletionFinished) {
                        // Clearing both flags makes any further call (from the clip end or the
                        // sprite end) match neither branch, so the pack stage runs once.
                        isOnPuzzleCompletionFinished = false;
                        isCompleted = false;
                        final OnPackCompletion onPackCompletion = activityBook.getGameContents().getOnPackCompletion();
                        if (!TextUtils.isEmpty(onPackCompletion.getAudio())) {
                            playAudio(mediaManager, new File(destDir, onPackCompletion.getAudio()).getAbsolutePath());
                        }
                        List<Sprite> sprites = new ArrayList<Sprite>();
                        // The pack sprite is added even when it is null; only the puzzle stage
                        // checks its sprite for null.
                        sprites.add(onPackCompletion.getSprite());
                        playSprite(pageProperties, onPackCompletion.getAnimation(), sprites, null);
                        // The pack_completion broadcast is posted 4000 ms later.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent("from_pack_completion_class");
                                        intent.putExtra("message", "This is my message!");
                                        intent.putExtra("from_completion","pack_completion");
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    }
                                },
                                4000);
                    } else if (isCompleted && !isOnPuzzleCompletionFinished) {
                        // The flag is set before chaining, so the re-entrant calls below go to the
                        // pack branch instead of repeating this stage.
                        isOnPuzzleCompletionFinished = true;
                        if (!TextUtils.isEmpty(onPuzzleCompletion.getAudio())) {
                            String audioPath = new File(destDir, onPuzzleCompletion.getAudio()).getAbsolutePath();
                            playAudio(mediaManager, audioPath);
                            // This reuses the same listener, so the end of the puzzle-completion
                            // clip triggers the pack stage.
                            mediaManager.setOnCompletionListener(audioPath, listener);
                        } else {
                            // Without a clip, the listener calls itself directly, so on the last
                            // page the pack stage runs immediately.
                            onCompletion(mp);
                        }
                        if (onPuzzleCompletion.getSprite() != null) {
                            List<Sprite> sprites = new ArrayList<Sprite>();
                            sprites.add(onPuzzleCompletion.getSprite());
                            // The end of the sprite also calls back into the listener. Either the
                            // clip end or the sprite end can start the pack stage, and the cleared
                            // flags stop the second call.
                            playSprite(pageProperties, onPuzzleCompletion.getAnimation(), sprites, new SpriteListener() {
                                @Override
                                public void onEnd() {
                                    onCompletion(mp);
                                }
                            });
                        }
                        if (VIBRATE.equalsIgnoreCase(onPuzzleCompletion.getAction())) {
                            MediaManager.vibrate(activity);
                        }
                        // The puzzle_completion broadcast is posted 2000 ms later, whether or not
                        // the pack stage follows.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent("from_pack_completion_class");
                                        intent.putExtra("message", "This is my message!");
                                        intent.putExtra("from_completion","puzzle_completion");
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    }
                                },
                                2000);
                    }
                }
            };
        }
        // The success action is applied to the clicked card's view: it vibrates, shows the view,
        // or hides it.
        if (VIBRATE.equalsIgnoreCase(action)) {
            MediaManager.vibrate(activity);
        } else if (APPEAR.equalsIgnoreCase(onSuccessInteraction.getAction())) {
            v.setVisibility(View.VISIBLE);
        } else if (DISAPPEAR.equalsIgnoreCase(onSuccessInteraction.getAction())) {
            v.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(onSuccessInteraction.getAudio())) {
            playAudio(mediaManager, audio1);
        }
        // The completion sequence starts when this match's clip finishes, or at once without one.
        if (isCompleted) {
            // When audio1 names an existing file, the sequence waits for that clip. Otherwise it
            // starts at once with a null player, which the listener only passes along to itself.
            if (new File(audio1).isFile()) {
                mediaManager.setOnCompletionListener(audio1, listener);
            } else {
                listener.onCompletion(null);
            }
        }
        List<Sprite> sprites = new ArrayList<Sprite>();
        if (onSuccessSprite != null) {
            // The shared success sprite is given the matched source's id before
            // playComponentSprite plays it.
            onSuccessSprite.setId(object.getId());
            sprites.add(onSuccessSprite);
            playComponentSprite(pageProperties, this.activityPage, animation, sprites);
        }
    }

    /**
     * Copies the four values into a new Interaction. The sprite is set only when it is non-null,
     * so a null sprite leaves the Interaction's default in place.
     */
    @NonNull
    private Interaction getInteraction(String audio, String action, String animation, Sprite sprite) {
        Interaction interaction = new Interaction();
        interaction.setAudio(audio);
        interaction.setAction(action);
        interaction.setAnimation(animation);
        if (sprite != null) {
            interaction.setSprite(sprite);
        }
        return interaction;
    }

    /**
     * Plays the interaction's audio from the destDir field set by startPuzzle, plays all of its
     * sprites together when there are any, and then applies its action to the given view.
     */
    private void onPuzzleCompleationActions(Interaction onCompletionInteraction, PageProperties pageProperties, View v) {
        String audioPath = new File(destDir, onCompletionInteraction.getAudio()).getAbsolutePath();
        playAudio(mediaManager, audioPath);
        List<Sprite> sprites = new ArrayList<Sprite>();
        if (onCompletionInteraction.getSprite() != null && onCompletionInteraction.getSprite().size() > 0) {
            for (Sprite sprite : onCompletionInteraction.getSprite()) {
                sprites.add(sprite);
            }
            playSprite(pageProperties, onCompletionInteraction.getAnimation(), sprites, null);
        }
        if (VIBRATE.equalsIgnoreCase(onCompletionInteraction.getAction())) {
            MediaManager.vibrate(activity);
        } else if (APPEAR.equalsIgnoreCase(onCompletionInteraction.getAction())) {
            v.setVisibility(View.VISIBLE);
        } else if (DISAPPEAR.equalsIgnoreCase(onCompletionInteraction.getAction())) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Plays the pack-completion effects and sends a pack_completion broadcast. If a pack sprite
     * exists, the broadcast waits for that sprite to end; otherwise it is sent at once. The audio
     * only plays and never delays the broadcast.
     */
    private void executeOnPackCompletion() {
        final String packCompletionPath = TextUtils.isEmpty(onPackCompletion.getAudio()) ? null : new File(destDir, onPackCompletion.getAudio()).getAbsolutePath();
        // The audio plays only when a path is configured and the file exists. Both outer branches
        // then handle the sprite and the broadcast the same way.
        if (packCompletionPath != null && new File(packCompletionPath).isFile()) {
            playAudio(mediaManager, packCompletionPath);
            if (onPackCompletion.getSprite() != null) {
                List<Sprite> sprites = new ArrayList<Sprite>();
                sprites.add(onPackCompletion.getSprite());
                playSprite(pageProperties, onPackCompletion.getAnimation(), sprites, new SpriteListener() {
                    @Override
                    public void onEnd() {
                        Intent intent = new Intent("from_pack_completion_class");
                        intent.putExtra("message", "This is my message!");
                        intent.putExtra("from_completion","pack_completion");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                });
            }else {
                Intent intent = new Intent("from_pack_completion_class");
                intent.putExtra("message", "This is my message!");
                intent.putExtra("from_completion","pack_completion");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        } else {
            if (onPackCompletion.getSprite() != null) {
                List<Sprite> sprites = new ArrayList<Sprite>();
                sprites.add(onPackCompletion.getSprite());
                playSprite(pageProperties, onPackCompletion.getAnimation(), sprites, new SpriteListener() {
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
