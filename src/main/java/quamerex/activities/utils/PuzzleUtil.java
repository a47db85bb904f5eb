/*
 * Works out what a puzzle page should do when it loads, is selected, succeeds or fails, and plays
 * the result. Each lookup starts from an empty Interaction and merges the matching interaction
 * models of the page's source objects, destination objects and, for success and failure, the page
 * itself, keeping earlier audio and letting later non-empty values replace a "none" action or
 * animation. onPageLoadEvents picks the load interaction by puzzle type and activity name, then
 * plays its audio, may vibrate and hands any sprite to playComponentSprite. The last audio path
 * played is kept in a static field shared by every instance, so each new sound stops the one
 * before it.
 */
package quamerex.activities.utils;

import quamerex.activities.BaseActivity;
import quamerex.activities.model.Interaction;
import quamerex.activities.model.PageProperties;
import quamerex.eventhandlers.MusicMixEventHandler;
import quamerex.eventhandlers.MusicTapEventHandler;
import quamerex.eventhandlers.TapToPlayEventHandler;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.DestinationObject;
import quamerex.parser.models.OnFaliureInteraction;
import quamerex.parser.models.OnLoadInteraction;
import quamerex.parser.models.OnSelectionInteraction;
import quamerex.parser.models.OnSuccessInteraction;
import quamerex.parser.models.SourceObject;
import quamerex.parser.models.Sprite;

import android.app.Activity;
import android.text.TextUtils;

import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.visitor.IntersectObject;
import com.velbevel.activities.visitor.SpriteListener;

import java.io.File;

public class PuzzleUtil extends BaseActivity {
    public static final String TAG = "PuzzleUtil";
    public static final String SPRITE = "sprite";
    public static final String APPEAR = "appear";
    public static final String NONE = "none";
    public static final String VIBRATE = "vibrate";
    private Activity activity;
    /**
     * Static, so it is shared by all instances; it stays null until playAudio plays a non-empty
     * audio name and then holds that absolute path until the next play.
     */
    public static String previousAudioPath = null;
    private ActivityPage activityPage;

    /**
     * Returns the static previous audio path, not this page's path, so when nothing new is played
     * the caller gets whatever was played last. The page is looked up by using the page number as
     * the index into the book's activity pages.
     */
    public String onPageLoadEvents(String parentName, String childName, PageProperties pageProperties, SpriteListener
            spriteListener) {
        Interaction interaction = null;
        MediaManager mediaManager = pageProperties.getMediaManager();
        File destinationFile = pageProperties.getDestinationFile();
        pageProperties.getPageNo();
        activity = pageProperties.getContext();
        Activity context = pageProperties.getContext();
        activityPage = pageProperties.getActivityBook().getGameContents().getActivityPages().get(pageProperties
                .getPageNo());
        pageProperties.getPage();
        int puzzleType = pageProperties.getActivityBook().getPuzzleType();
        // Types 1, 8, 12 and 13 use this class's own merge; 2, 10 and 11 go to the matching event
        // handler; any other type leaves the interaction null, so nothing plays unless the
        // activity name below matches.
        switch (puzzleType){
            case 1:
            case 8:
            case 12:
            case 13:
                interaction = getOnPageLoadInteractions(activityPage);
                break;
            case 2:
                interaction = TapToPlayEventHandler.getOnLoadInteractions(activityPage);
                break;
            case 10:
                interaction = MusicTapEventHandler.getOnLoadInteractions(activityPage);
                break;
            case 11:
                interaction = MusicMixEventHandler.getOnLoadInteractions(activityPage);
                break;
        }
        // The activity name overrides the interactions chosen by puzzle type
        String title = activityPage.getActivityName();
        if (title != null) {
            switch (title) {
                case "Tap to Play":
                    interaction = TapToPlayEventHandler.getOnLoadInteractions(activityPage);
                    break;
                case "Sorting Game":
                case "Step Activity":
                    interaction = getOnPageLoadInteractions(activityPage);
                    break;
            }
        }
        // A null interaction gives an empty audio name, which playAudio treats as nothing to play.
        String audio;
        if (interaction != null) {
            audio = interaction.getAudio();
        } else {
            audio = "";
        }
        String audioPath;
        // With an empty audio name the path is the destination directory itself; it is built
        // anyway but only used when audio is non-empty.
        audioPath = new File(destinationFile, audio).getAbsolutePath();

        if (interaction != null) {
            interaction.getAnimation();
        }

        playAudio(mediaManager, audio, audioPath);

        // The parent name, compared without case, decides vibration, independently of the
        // interaction found.
        if (VIBRATE.equalsIgnoreCase(parentName)) {
            MediaManager.vibrate(context);
        }

        // Only a sprite that the merge actually produced is passed on, together with the parent
        // name.
        if (interaction != null && interaction.getSprite() != null) {
            playComponentSprite(pageProperties, activityPage, parentName, interaction.getSprite());
        }
        return previousAudioPath;
    }

    /**
     * Both BaseActivity's previous path and this class's static one are stopped when present, so a
     * sound started through either is not left running. A new path is played and recorded only for
     * non-empty audio; with empty audio the old sounds are still stopped and the recorded path is
     * left unchanged.
     */
    private void playAudio(MediaManager mediaManager, String audio, String audioPath) {
        String audiopath = BaseActivity.getPreviousAudioPath();
        if (audiopath != null) {
            mediaManager.stopAudio(audiopath);
        }
        if (!TextUtils.isEmpty(audio)) {
            // Inside this class the unqualified call resolves to the static getPreviousAudioPath
            // declared here, not the BaseActivity one called above.
            if (getPreviousAudioPath() != null) {
                mediaManager.stopAudio(getPreviousAudioPath());
            }
            mediaManager.playAudio(audioPath);
            previousAudioPath = audioPath;
        }
    }

    public static String getPreviousAudioPath() {
        return previousAudioPath;
    }


    /**
     * The position indexes both the source and destination lists in parallel. Nothing is merged
     * unless a source exists at that position; the destination and the page-level success
     * interaction are only added after it. The page-level sprite takes the id of the intersect
     * object's getDest2x() entry, so intersectObject must be non-null in that case.
     */
    public Interaction getOnSuccessInteractions(ActivityPage activityPage, int position, IntersectObject intersectObject) {
        Interaction onSuccess = new Interaction();
        if (activityPage.getSourceObject() != null && activityPage.getSourceObject().size() > position) {
            SourceObject sourceObject = activityPage.getSourceObject().get(position);
            onSuccessEvents(onSuccess, sourceObject.getOnSuccessInteraction(), sourceObject.getId());
            if (activityPage.getDestinationObject() != null && activityPage.getDestinationObject().size() > position) {
                DestinationObject destinationObject = activityPage.getDestinationObject().get(position);
                onSuccessEvents(onSuccess, destinationObject.getOnSuccessInteraction(), destinationObject.getId());
            }
            onSuccessEvents(onSuccess, activityPage.getOnSuccessInteraction(), intersectObject.getDest2x().getId());
        }
        return onSuccess;
    }


    /**
     * Unlike the success lookup, the destination at the position is merged even when no source
     * exists there. Because selection sprites overwrite, the destination's sprite wins when both
     * have one.
     */
    public Interaction getOnSelectionInteractions(ActivityPage activityPage, int position) {
        Interaction onSelection = new Interaction();
        if (activityPage.getSourceObject() != null && activityPage.getSourceObject().size() > position) {
            SourceObject sourceObject = activityPage.getSourceObject().get(position);
            onSelectionEvents(onSelection, sourceObject.getOnSelectionInteraction(), sourceObject.getId());
        }
        if (activityPage.getDestinationObject() != null && activityPage.getDestinationObject().size() > position) {
            DestinationObject destinationObject = activityPage.getDestinationObject().get(position);
            onSelectionEvents(onSelection, destinationObject.getOnSelectionInteraction(), destinationObject.getId());
        }
        return onSelection;
    }

    /**
     * Merge rules shared by all four merge methods: audio is taken only while none is set yet, so
     * the first non-empty audio wins. Action and animation are replaced when still empty, even by
     * an empty or null value, or when they are "none" and the new value is non-empty. Example:
     * source action "none", destination action "jump" gives "jump"; source "walk", destination
     * "jump" keeps "walk". The onSuccess argument is dereferenced without a check and must not be
     * null.
     */
    private void onSuccessEvents(Interaction interaction, OnSuccessInteraction onSuccess, String id) {
        if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils.isEmpty(onSuccess
                .getAudio())) {
            interaction.setAudio(onSuccess.getAudio());
        }
        if (TextUtils.isEmpty(interaction.getAction()) || (NONE.equalsIgnoreCase(interaction.getAction()) && !TextUtils
                .isEmpty(onSuccess.getAction()))) {
            interaction.setAction(onSuccess.getAction());
        }
        Sprite sprite = onSuccess.getSprite();
        // The model's sprite object is given this id in place, even when it is not kept.
        if (sprite != null) {
            sprite.setId(id);
            // Success keeps the first sprite found, replacing an existing one only when it reports
            // itself empty; the load, failure and selection merges instead let the last sprite
            // win.
            if(interaction.getSprite()==null||interaction.getSprite().isEmpty()) {
                interaction.setSprite(sprite);
            }

        }
        if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase(interaction.getAnimation()) &&
                !TextUtils
                .isEmpty(onSuccess.getAnimation()))) {
            interaction.setAnimation(onSuccess.getAnimation());
        }
    }

    /**
     * Same merge as onSuccessEvents except that any non-null failure sprite replaces the current
     * one, so the last one merged wins.
     */
    private void onFailureEvents(Interaction interaction, OnFaliureInteraction onFaliure, String id) {
        if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils.isEmpty(onFaliure
                .getAudio())) {
            interaction.setAudio(onFaliure.getAudio());
        }
        if (TextUtils.isEmpty(interaction.getAction()) || (NONE.equalsIgnoreCase(interaction.getAction()) && !TextUtils
                .isEmpty(onFaliure.getAction()))) {
            interaction.setAction(onFaliure.getAction());
        }
        Sprite sprite = onFaliure.getSprite();
        if (sprite != null) {
            sprite.setId(id);
            interaction.setSprite(sprite);
        }
        if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase(interaction.getAnimation()) &&
                !TextUtils
                .isEmpty(onFaliure.getAnimation()))) {
            interaction.setAnimation(onFaliure.getAnimation());
        }
    }

    /**
     * Same merge as onFailureEvents, applied to load interactions; the onLoad argument must not be
     * null.
     */
    private void onLoadEvents(Interaction interaction, OnLoadInteraction onLoad, String id) {
        if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils.isEmpty(onLoad
                .getAudio())) {
            interaction.setAudio(onLoad.getAudio());
        }
        if (TextUtils.isEmpty(interaction.getAction()) || (NONE.equalsIgnoreCase(interaction.getAction()) && !TextUtils
                .isEmpty(onLoad.getAction()))) {
            interaction.setAction(onLoad.getAction());
        }
        Sprite sprite = onLoad.getSprite();
        if (sprite != null) {
            sprite.setId(id);
            interaction.setSprite(sprite);
        }
        if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase
                (interaction.getAnimation()) &&
                !TextUtils
                        .isEmpty
                                (onLoad.getAnimation()))) {
            interaction.setAnimation(onLoad.getAnimation());
        }
    }

    /**
     * Same merge as onFailureEvents, applied to selection interactions; the last non-null sprite
     * wins after being given this object's id.
     */
    private void onSelectionEvents(Interaction interaction, OnSelectionInteraction onSelection, String id) {
        if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils
                .isEmpty(onSelection.getAudio())) {
            interaction.setAudio(onSelection.getAudio());
        }
        if (TextUtils.isEmpty(interaction.getAction()) || (NONE.equalsIgnoreCase(interaction.getAction()) && !TextUtils
                .isEmpty(onSelection.getAction()))) {
            interaction.setAction(onSelection.getAction());
        }
        if (onSelection.getSprite() != null) {
            Sprite sprite = onSelection.getSprite();
            sprite.setId(id);
            interaction.setSprite(sprite);
        }
        if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase
                (interaction
                        .getAnimation()) &&
                !TextUtils
                        .isEmpty
                                (onSelection.getAnimation()))) {
            interaction.setAnimation(onSelection.getAnimation());
        }
    }


    public Interaction getOnFailureInteractions(ActivityPage activityPage, int pos) {
        //onFailureInteraction
        Interaction onFailure = new Interaction();
        // Stays empty when no source exists at pos, so a page-level failure sprite then gets an
        // empty id.
        String id = "";
        if (activityPage.getSourceObject() != null && activityPage.getSourceObject().size() > pos) {
            onFailureEvents(onFailure, activityPage.getSourceObject().get(pos).getOnFaliureInteraction(), activityPage
                    .getSourceObject().get(pos)
                    .getId());
            id = activityPage.getSourceObject().get(pos).getId();
        }
        if (activityPage.getDestinationObject() != null && activityPage.getDestinationObject().size() > pos) {
            onFailureEvents(onFailure, activityPage.getDestinationObject().get(pos).getOnFaliureInteraction(),
                    activityPage.getDestinationObject().get(pos).
                            getId());
        }
        // Merged last, so the page-level failure audio is used only when neither object supplied
        // audio, while its sprite, if any, always replaces theirs.
        onFailureEvents(onFailure, activityPage.getOnFaliureInteraction(), id);
        return onFailure;
    }

    /**
     * This Method collects all the onLoadInteractions from sourceObjects and destinationObjects
     */
    public Interaction getOnPageLoadInteractions(ActivityPage activityPage) {
        // Sources are merged before destinations, so a source's audio wins over a destination's,
        // and the last object with a load sprite supplies the final sprite. Every object must have
        // a non-null load interaction.
        Interaction onPageLoadInteraction = new Interaction();
        if (activityPage.getSourceObject() != null) {
            for (SourceObject sourceObject : activityPage.getSourceObject()) {
                onLoadEvents(onPageLoadInteraction, sourceObject.getOnLoadInteraction(), sourceObject.getId());
            }
        }
        if (activityPage.getDestinationObject() != null) {
            for (DestinationObject destinationObject : activityPage.getDestinationObject()) {
                onLoadEvents(onPageLoadInteraction, destinationObject.getOnLoadInteraction(), destinationObject.getId
                        ());
            }
        }
        return onPageLoadInteraction;
    }


    /**
     * This Method collects all the onLoadInterations from Source Object and Destination Object
     */
    public Interaction pageLoadEvents(ActivityPage activityPage) {
        Interaction interaction = new Interaction();
        boolean audioSet = false;
        boolean actionSet = false;
        boolean animationSet = false;

        if (activityPage != null && activityPage.getSourceObject() != null) {
            for (SourceObject srcObject : activityPage.getSourceObject()) {
                OnLoadInteraction onLoadInteraction = srcObject.getOnLoadInteraction();
                if (onLoadInteraction != null) {
                    String audio = onLoadInteraction.getAudio();
                    String animation = onLoadInteraction.getAnimation();
                    String action = onLoadInteraction.getAction();
                    Sprite sprite = onLoadInteraction.getSprite();

                    if (!TextUtils.isEmpty(audio) && !audioSet) {
                        interaction.setAudio(audio);
                        audioSet = true;
                    }
                    if ((!TextUtils.isEmpty(action) && !"none".equalsIgnoreCase(action)) && !actionSet) {
                        interaction.setAction(action);
                        actionSet = true;
                    }
                    if ((!TextUtils.isEmpty(animation) && !"none".equalsIgnoreCase(animation)) && !animationSet) {
                        interaction.setAnimation(animation);
                        animationSet = true;
                    }
                    // No flag guards the sprite, so each non-null load sprite overwrites the
                    // previous one and the last destination that has one wins.
                    if (sprite != null) {
                        interaction.setSprite(sprite);
                    }
                }
            }
        }
        // The flags carry over from the source loop, so destinations fill only the fields that no
        // source set.
        if (activityPage != null && activityPage.getDestinationObject() != null) {
            for (DestinationObject desObject : activityPage.getDestinationObject()) {
                OnLoadInteraction onLoadInteraction = desObject.getOnLoadInteraction();
                if (onLoadInteraction != null) {
                    String audio = onLoadInteraction.getAudio();
                    String animation = onLoadInteraction.getAnimation();
                    String action = onLoadInteraction.getAction();
                    Sprite sprite = onLoadInteraction.getSprite();

                    if (!TextUtils.isEmpty(audio) && !audioSet) {
                        interaction.setAudio(audio);
                        audioSet = true;
                    }
                    if ((!TextUtils.isEmpty(action) && !"none".equalsIgnoreCase(action)) && !actionSet) {
                        interaction.setAction(action);
                        actionSet = true;
                    }
                    if ((!TextUtils.isEmpty(animation) && !"none".equalsIgnoreCase(animation)) && !animationSet) {
                        interaction.setAnimation(animation);
                        animationSet = true;
                    }
                    if (sprite != null) {
                        interaction.setSprite(sprite);
                    }

                }
            }
        }
        // A fresh Interaction is returned on each call and no state in this class is changed.
        return interaction;
    }


}
