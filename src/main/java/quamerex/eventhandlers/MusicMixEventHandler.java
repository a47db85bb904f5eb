/*
 * Builds the Interaction (action type, animation, sprite, audio) that a music-mix page plays for a
 * failure, selection, success or load event, from the interaction data of its hotspots and, for
 * failure and success, of the page. The list methods fold many hotspots into one result, the
 * single-hotspot methods copy one hotspot's data, and the four action-type methods map action
 * strings to MusicMixActivity.ActionType with their own fallbacks. Several methods write the
 * hotspot id into the hotspot's own Sprite, so the parsed page objects are changed by the call.
 */
package quamerex.eventhandlers;

import quamerex.activities.MusicMixActivity;
import quamerex.activities.model.Interaction;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.HotSpots;
import quamerex.parser.models.Sprite;

import android.text.TextUtils;

import java.util.List;

public class MusicMixEventHandler {

    /**
     * Compared without regard to case against the action strings read from hotspots and pages.
     */
    public static final String APPEAR = "appear";
    public static final String NONE = "none";
    public static final String DISAPPEAR = "disappear";

    /**
     * Folds each hotspot's failure interaction in list order, then fills what is still missing
     * from the page's failure interaction; an empty list leaves only page values. Each hotspot's
     * failure interaction is read without a null check, so every hotspot in the list needs one.
     */
    public static Interaction getOnFilureInteractions(List<HotSpots> lstHotSpots, ActivityPage page) {
        Interaction cumulativeInteraction = new Interaction();
        for (HotSpots hotspot : lstHotSpots) {
            MusicMixActivity.ActionType actionType = getFailureActionType(hotspot, page);
            String animationType = hotspot.getOnFaliureInteraction().getAnimation();
            Sprite sprite = hotspot.getOnFaliureInteraction().getSprite();
            String audio = hotspot.getOnFaliureInteraction().getAudio();

            // The type is set only while the collected one equals NONE and this hotspot's is not
            // NONE, so the first hotspot with APPEAR or DISAPPEAR decides it.
            if (cumulativeInteraction.getMusicMixActionType() ==
                    MusicMixActivity.ActionType.NONE && actionType != MusicMixActivity.ActionType.NONE) {
                cumulativeInteraction.setMusicMixActionType(actionType);
            }

            // && binds tighter than ||: while the collected animation is empty each hotspot
            // overwrites it, even with an empty value; once it is "none" only a non-empty value
            // replaces it; any other value is kept. Starting empty, hotspots with null, "none",
            // "fade" end at "fade", and "fade", "none" stays "fade".
            if (TextUtils.isEmpty(cumulativeInteraction.getAnimation()) ||
                    "none".equalsIgnoreCase(cumulativeInteraction.getAnimation()) && !TextUtils.isEmpty(animationType)) {
                cumulativeInteraction.setAnimation(animationType);
            }

            // Unlike the other fields, the sprite is taken from every hotspot that has one, so the
            // last non-null sprite in the list wins.
            if (sprite != null) {
                cumulativeInteraction.setSprite(sprite);
            }

            // Audio comes from the first hotspot with a non-empty value and is never replaced
            // after that.
            if (TextUtils.isEmpty(cumulativeInteraction.getAudio()) && !TextUtils.isEmpty(audio)) {
                cumulativeInteraction.setAudio(audio);
            }
        }

        //Updating master level interaction if animation is null in case of multiple or single hotspots
        if (TextUtils.isEmpty(cumulativeInteraction.getAction()) || "none".equalsIgnoreCase(cumulativeInteraction.getAction())) {
            // The loop sets only the enum type, never this string action, so it comes from the
            // page's failure action whenever it is still empty or "none".
            cumulativeInteraction.setAction(page.getOnFaliureInteraction().getAction());
        }

        if (TextUtils.isEmpty(cumulativeInteraction.getAnimation()) || "none".equalsIgnoreCase(cumulativeInteraction.getAnimation())) {
            cumulativeInteraction.setAnimation(page.getOnFaliureInteraction().getAnimation());
        }

        // A non-null page sprite replaces any hotspot sprite, whereas a hotspot's animation and
        // audio take priority over the page's.
        Sprite sprite = page.getOnFaliureInteraction().getSprite();
        if (sprite != null) {
            cumulativeInteraction.setSprite(sprite);
        }

        // Audio falls back to the page only when empty; unlike animation and action, a "none"
        // value is kept.
        if (TextUtils.isEmpty(cumulativeInteraction.getAudio())) {
            cumulativeInteraction.setAudio(page.getOnFaliureInteraction().getAudio());
        }

        return cumulativeInteraction;
    }

    /**
     * Copies one hotspot's failure interaction without the fold rules: every field is set even
     * when null or empty, and the page matters only through getFailureActionType. A non-null
     * sprite gets the hotspot's id written into it.
     */
    public static Interaction getOnFilureInteraction(HotSpots hotspot, ActivityPage page) {
        Interaction interaction = new Interaction();
        MusicMixActivity.ActionType actionType = getFailureActionType(hotspot, page);
        String animationType = hotspot.getOnFaliureInteraction().getAnimation();
        Sprite sprite = hotspot.getOnFaliureInteraction().getSprite();
        if (sprite != null) {
            sprite.setId(hotspot.getId());
        }
        String audio = hotspot.getOnFaliureInteraction().getAudio();
        interaction.setMusicMixActionType(actionType);
        interaction.setAnimation(animationType);
        interaction.setSprite(sprite);
        interaction.setAudio(audio);
        return interaction;
    }

    /**
     * Same fold as getOnFilureInteractions over selection data, but with no page fallback and no
     * sprite ids; an empty list returns a fresh Interaction as constructed.
     */
    public static Interaction getOnSelectionInteractions(List<HotSpots> lstHotSpots, ActivityPage page) {
        Interaction cumulativeInteraction = new Interaction();
        for (HotSpots hotspot : lstHotSpots) {
            MusicMixActivity.ActionType actionType = getSeletionActionType(hotspot);
            String animationType = hotspot.getOnSelectionInteraction().getAnimation();
            Sprite sprite = hotspot.getOnSelectionInteraction().getSprite();
            String audio = hotspot.getOnSelectionInteraction().getAudio();

            if (cumulativeInteraction.getMusicMixActionType() ==
                    MusicMixActivity.ActionType.NONE && actionType != MusicMixActivity.ActionType.NONE) {
                cumulativeInteraction.setMusicMixActionType(actionType);
            }

            if (TextUtils.isEmpty(cumulativeInteraction.getAnimation()) ||
                    "none".equalsIgnoreCase(cumulativeInteraction.getAnimation()) && !TextUtils.isEmpty(animationType)) {
                cumulativeInteraction.setAnimation(animationType);
            }

            if (sprite != null) {
                cumulativeInteraction.setSprite(sprite);
            }

            if (TextUtils.isEmpty(cumulativeInteraction.getAudio()) && !TextUtils.isEmpty(audio)) {
                cumulativeInteraction.setAudio(audio);
            }
        }
        return cumulativeInteraction;
    }

    /**
     * A null hotspot yields a fresh Interaction. Otherwise the fold's guards run against a fresh
     * Interaction, so the type is stored only when not NONE and the audio only when non-empty, and
     * a non-null sprite is stamped with the hotspot's id.
     */
    public static Interaction getOnSelectionInteraction(HotSpots hotspot) {
        Interaction interaction = new Interaction();
        if (hotspot != null) {
            MusicMixActivity.ActionType actionType = getSeletionActionType(hotspot);
            String animationType = hotspot.getOnSelectionInteraction().getAnimation();
            Sprite sprite = hotspot.getOnSelectionInteraction().getSprite();

            String audio = hotspot.getOnSelectionInteraction().getAudio();

            if (interaction.getMusicMixActionType() ==
                    MusicMixActivity.ActionType.NONE && actionType != MusicMixActivity.ActionType.NONE) {
                interaction.setMusicMixActionType(actionType);
            }

            if (TextUtils.isEmpty(interaction.getAnimation()) ||
                    "none".equalsIgnoreCase(interaction.getAnimation()) && !TextUtils.isEmpty(animationType)) {
                interaction.setAnimation(animationType);
            }

            if (sprite != null) {
                sprite.setId(hotspot.getId());
                interaction.setSprite(sprite);
            }


            if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils.isEmpty(audio)) {
                interaction.setAudio(audio);
            }
        }
        return interaction;
    }

    /**
     * Success counterpart of getOnFilureInteractions: the same fold over the hotspots' success
     * interactions, then the same gap filling from the page's success interaction.
     */
    public static Interaction getOnSuccessInteractions(List<HotSpots> lstHotSpots, ActivityPage page) {
        Interaction cumulativeInteraction = new Interaction();
        for (HotSpots hotspot : lstHotSpots) {
            MusicMixActivity.ActionType actionType = getSuccessActionType(hotspot, page);
            String animationType = hotspot.getOnSuccessInteraction().getAnimation();
            Sprite sprite = hotspot.getOnSuccessInteraction().getSprite();

            String audio = hotspot.getOnSuccessInteraction().getAudio();

            if (cumulativeInteraction.getMusicMixActionType() ==
                    MusicMixActivity.ActionType.NONE && actionType != MusicMixActivity.ActionType.NONE) {
                cumulativeInteraction.setMusicMixActionType(actionType);
            }

            if (TextUtils.isEmpty(cumulativeInteraction.getAnimation()) ||
                    "none".equalsIgnoreCase(cumulativeInteraction.getAnimation()) && !TextUtils.isEmpty(animationType)) {
                cumulativeInteraction.setAnimation(animationType);
            }

            if (sprite != null) {
                cumulativeInteraction.setSprite(sprite);
            }

            if (TextUtils.isEmpty(cumulativeInteraction.getAudio()) && !TextUtils.isEmpty(audio)) {
                cumulativeInteraction.setAudio(audio);
            }
        }

        //Updating master level interaction if animation is null in case of multiple or single hotspots
        if (TextUtils.isEmpty(cumulativeInteraction.getAction()) || "none".equalsIgnoreCase(cumulativeInteraction.getAction())) {
            // As in the failure fold, the string action is never set in the loop, so it comes from
            // the page's success action whenever it is still empty or "none".
            cumulativeInteraction.setAction(page.getOnSuccessInteraction().getAction());
        }

        if (TextUtils.isEmpty(cumulativeInteraction.getAnimation()) || "none".equalsIgnoreCase(cumulativeInteraction.getAnimation())) {
            cumulativeInteraction.setAnimation(page.getOnSuccessInteraction().getAnimation());
        }

        Sprite sprite = page.getOnSuccessInteraction().getSprite();
        if (sprite != null) {
            cumulativeInteraction.setSprite(sprite);
        }

        if (TextUtils.isEmpty(cumulativeInteraction.getAudio())) {
            cumulativeInteraction.setAudio(page.getOnSuccessInteraction().getAudio());
        }


        return cumulativeInteraction;
    }

    /**
     * Copies one hotspot's success interaction; unlike the failure version, a null sprite leaves
     * the Interaction's sprite unset rather than setting it to null.
     */
    public static Interaction getOnSuccessInteraction(HotSpots hotspot, ActivityPage page) {
        Interaction interaction = new Interaction();
        MusicMixActivity.ActionType actionType = getSuccessActionType(hotspot, page);
        String animationType = hotspot.getOnSuccessInteraction().getAnimation();
        Sprite sprite = hotspot.getOnSuccessInteraction().getSprite();

        String audio = hotspot.getOnSuccessInteraction().getAudio();

        interaction.setMusicMixActionType(actionType);
        interaction.setAnimation(animationType);
        if (sprite != null) {
            sprite.setId(hotspot.getId());
            interaction.setSprite(sprite);
        }

        interaction.setAudio(audio);
        return interaction;
    }

    /**
     * Folds the image hotspots first and then the sprite hotspots with the same rules, so type,
     * animation and audio prefer image hotspots, while the last non-null sprite across both lists
     * wins. A null list is skipped and there is no page fallback; each non-null sprite is stamped
     * with its hotspot's id.
     */
    public static Interaction getOnLoadInteractions(ActivityPage activityPage) {

        List<HotSpots> lstImageHotspots = activityPage.getImageHotSpots();
        List<HotSpots> lstSpriteHotspots = activityPage.getHotSports();

        Interaction cumulativeInteraction = new Interaction();

        if (lstImageHotspots != null) {
            for (HotSpots hotspot : lstImageHotspots) {
                MusicMixActivity.ActionType actionType = getOnLoadActionType(hotspot, activityPage);
                String animationType = hotspot.getOnLoadInteraction().getAnimation();
                Sprite sprite = hotspot.getOnLoadInteraction().getSprite();
                String audio = hotspot.getOnLoadInteraction().getAudio();


                if (cumulativeInteraction.getMusicMixActionType() ==
                        MusicMixActivity.ActionType.NONE && actionType != MusicMixActivity.ActionType.NONE) {
                    cumulativeInteraction.setMusicMixActionType(actionType);
                }

                if (TextUtils.isEmpty(cumulativeInteraction.getAnimation()) ||
                        "none".equalsIgnoreCase(cumulativeInteraction.getAnimation()) && !TextUtils.isEmpty(animationType)) {
                    cumulativeInteraction.setAnimation(animationType);
                }

                if (sprite != null) {
                    sprite.setId(hotspot.getId());
                    cumulativeInteraction.setSprite(sprite);
                }

                if (TextUtils.isEmpty(cumulativeInteraction.getAudio()) && !TextUtils.isEmpty(audio)) {
                    cumulativeInteraction.setAudio(audio);
                }
            }
        }

        if (lstSpriteHotspots != null) {
            for (HotSpots hotspot : lstSpriteHotspots) {
                MusicMixActivity.ActionType actionType = getOnLoadActionType(hotspot, activityPage);
                String animationType = hotspot.getOnLoadInteraction().getAnimation();
                Sprite sprite = hotspot.getOnLoadInteraction().getSprite();
                String audio = hotspot.getOnLoadInteraction().getAudio();


                if (cumulativeInteraction.getMusicMixActionType() ==
                        MusicMixActivity.ActionType.NONE && actionType != MusicMixActivity.ActionType.NONE) {
                    cumulativeInteraction.setMusicMixActionType(actionType);
                }

                if (TextUtils.isEmpty(cumulativeInteraction.getAnimation()) ||
                        "none".equalsIgnoreCase(cumulativeInteraction.getAnimation()) && !TextUtils.isEmpty(animationType)) {
                    cumulativeInteraction.setAnimation(animationType);
                }

                if (sprite != null) {
                    sprite.setId(hotspot.getId());
                    cumulativeInteraction.setSprite(sprite);
                }

                if (TextUtils.isEmpty(cumulativeInteraction.getAudio()) && !TextUtils.isEmpty(audio)) {
                    cumulativeInteraction.setAudio(audio);
                }
            }
        }


        return cumulativeInteraction;
    }

    /**
     * Only an action of exactly "none", in any case, looks at the page; "appear" gives APPEAR and
     * any other value, including null, empty or unknown strings, gives DISAPPEAR. The page action
     * counts only when it is "appear" or "disappear", else NONE: hotspot "None" with page "Appear"
     * gives APPEAR, hotspot "none" with page null gives NONE. A null hotspot or failure
     * interaction gives NONE.
     */
    public static MusicMixActivity.ActionType getFailureActionType(HotSpots hotspot, ActivityPage activityPage) {

        if (hotspot != null && hotspot.getOnFaliureInteraction() != null) {
            String action = hotspot.getOnFaliureInteraction().getAction();
            if (APPEAR.equalsIgnoreCase(action)) {
                return MusicMixActivity.ActionType.APPEAR;
            } else if (!NONE.equalsIgnoreCase(action)) {
                return MusicMixActivity.ActionType.DISAPPEAR;
            } else {
                // Action is none now ditto general level
                //Now reading the action from the page level failure interaction
                String actionTypeActivity = activityPage.getOnFaliureInteraction().getAction();
                if (APPEAR.equalsIgnoreCase(actionTypeActivity)) {
                    return MusicMixActivity.ActionType.APPEAR;
                } else if (DISAPPEAR.equalsIgnoreCase(actionTypeActivity)) {
                    return MusicMixActivity.ActionType.DISAPPEAR;
                }
            }
        }
        return MusicMixActivity.ActionType.NONE;
    }

    /**
     * Same rules as getFailureActionType, reading the success interactions of hotspot and page.
     */
    public static MusicMixActivity.ActionType getSuccessActionType(HotSpots hotspot, ActivityPage activityPage) {

        if (hotspot != null && hotspot.getOnSuccessInteraction() != null) {
            String action = hotspot.getOnSuccessInteraction().getAction();
            if (APPEAR.equalsIgnoreCase(action)) {
                return MusicMixActivity.ActionType.APPEAR;
            } else if (!NONE.equalsIgnoreCase(action)) {
                return MusicMixActivity.ActionType.DISAPPEAR;
            } else {
                // Action is none now ditto general level
                //Now reading the action from the page level success interaction
                String actionTypeActivity = activityPage.getOnSuccessInteraction().getAction();
                if (APPEAR.equalsIgnoreCase(actionTypeActivity)) {
                    return MusicMixActivity.ActionType.APPEAR;
                } else if (DISAPPEAR.equalsIgnoreCase(actionTypeActivity)) {
                    return MusicMixActivity.ActionType.DISAPPEAR;
                }
            }
        }
        return MusicMixActivity.ActionType.NONE;
    }

    /**
     * Any action other than "appear", including "none" and null, gives DISAPPEAR; NONE comes only
     * from a null hotspot or a missing load interaction.
     */
    public static MusicMixActivity.ActionType getOnLoadActionType(HotSpots hotspot, ActivityPage activityPage) {
        if (hotspot != null && hotspot.getOnLoadInteraction() != null) {
            String action = hotspot.getOnLoadInteraction().getAction();
            if (APPEAR.equalsIgnoreCase(action)) {
                return MusicMixActivity.ActionType.APPEAR;
            } else {
                return MusicMixActivity.ActionType.DISAPPEAR;
            }
        }
        return MusicMixActivity.ActionType.NONE;
    }

    /**
     * No page fallback: "appear" and "none" map directly, and anything else, including null, gives
     * DISAPPEAR.
     */
    public static MusicMixActivity.ActionType getSeletionActionType(HotSpots hotspot) {

        if (hotspot != null && hotspot.getOnSelectionInteraction() != null) {
            String action = hotspot.getOnSelectionInteraction().getAction();
            if (APPEAR.equalsIgnoreCase(action)) {
                return MusicMixActivity.ActionType.APPEAR;
            } else if (NONE.equalsIgnoreCase(action)) {
                return MusicMixActivity.ActionType.NONE;
            } else {
                return MusicMixActivity.ActionType.DISAPPEAR;
            }
        }
        return MusicMixActivity.ActionType.NONE;
    }

}
