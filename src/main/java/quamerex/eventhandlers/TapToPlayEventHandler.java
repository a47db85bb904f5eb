/*
 * Builds Interaction objects (action type, animation, sprite and audio) for tap-to-play hotspots
 * on failure, success, selection and load, from the parsed hotspot and page models. The list
 * methods fold several hotspots into one Interaction: the first usable value wins for action type,
 * animation and audio, the last non-null sprite wins, and the failure and success variants then
 * fill gaps from the page-level interaction. The single-hotspot methods copy one hotspot's fields.
 * The action-type helpers turn case-insensitive action strings into ActionType, and some defer to
 * the page when the hotspot says "none". Everything is static and no state is kept between calls.
 */
package quamerex.eventhandlers;

import quamerex.activities.TapToPlayActivity.ActionType;
import quamerex.activities.model.Interaction;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.HotSpots;
import quamerex.parser.models.Sprite;

import android.text.TextUtils;

import java.util.List;

public class TapToPlayEventHandler {

    /**
     * Action strings are compared with these values through equalsIgnoreCase, so "Appear" and
     * "APPEAR" match alike; how an unmatched string is treated differs per helper below.
     */
    public static final String APPEAR = "appear";
    public static final String DISAPPEAR = "disappear";
    public static final String NONE = "none";

    /**
     * The list and every element must be non-null, and each hotspot and the page need a non-null
     * failure interaction, because their getters are called without checks.
     */
    public static Interaction getOnFilureInteractions(List<HotSpots> hotspots, ActivityPage activityPage) {
        Interaction interaction = new Interaction();

        for (HotSpots hotSpot : hotspots) {
            ActionType actionType = getFailureActionType(hotSpot, activityPage);
            String anim = hotSpot.getOnFaliureInteraction().getAnimation();
            Sprite sprite = hotSpot.getOnFaliureInteraction().getSprite();
            String audio = hotSpot.getOnFaliureInteraction().getAudio();
            // Only the first hotspot whose resolved type is not NONE sets the type; later hotspots
            // cannot change it.
            if (interaction.getActionType() == ActionType.NONE && actionType != ActionType.NONE) {
                interaction.setActionType(actionType);
            }

            // An empty animation is always replaced, while "none" is replaced only by a non-empty
            // value. With hotspots "none", "shake", "bounce" the result goes "none", then "shake",
            // and "bounce" is ignored.
            if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase(interaction.getAnimation()) && !TextUtils.isEmpty(anim))) {
                interaction.setAnimation(anim);
            }
            // Every non-null sprite overwrites the previous one, so the last hotspot with a sprite
            // wins here, unlike audio, where the first wins.
            if (sprite != null) {
                interaction.setSprite(sprite);
            }
            // The first non-empty audio is kept and later hotspots cannot replace it.
            if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils.isEmpty(audio)) {
                interaction.setAudio(audio);
            }
        }
        // The loop sets only the action type and never the action string, so this page-level
        // string fills the action whenever it is still empty or "none".
        if (TextUtils.isEmpty(interaction.getAction()) || NONE.equalsIgnoreCase(interaction.getAction())) {
            interaction.setAction(activityPage.getOnFaliureInteraction().getAction());
        }
        // A hotspot animation is kept unless it is empty or "none", so the page value only fills
        // gaps.
        if (TextUtils.isEmpty(interaction.getAnimation()) || NONE.equalsIgnoreCase(interaction.getAnimation())) {
            interaction.setAnimation(activityPage.getOnFaliureInteraction().getAnimation());

        }
        // A non-null page sprite overrides any sprite taken from the hotspots.
        Sprite sprite = activityPage.getOnFaliureInteraction().getSprite();
        if (sprite != null) {
            interaction.setSprite(sprite);

        }

        // Page audio fills the gap only when no hotspot supplied one.
        if (TextUtils.isEmpty(interaction.getAudio())) {
            interaction.setAudio(activityPage.getOnFaliureInteraction().getAudio());

        }

        return interaction;

    }


    /**
     * Copies one hotspot's failure fields as they are, with no page fallback except in the action
     * type, which getFailureActionType may take from the page. A null sprite is also stored.
     */
    public static Interaction getOnFilureInteraction(HotSpots hotSpot, ActivityPage activityPage) {
        Interaction interaction = new Interaction();
        ActionType actionType = getFailureActionType(hotSpot, activityPage);
        String anim = hotSpot.getOnFaliureInteraction().getAnimation();
        Sprite sprite = hotSpot.getOnFaliureInteraction().getSprite();
        // Writes the hotspot id into the sprite before it is attached, so the receiver can tell
        // which hotspot it belongs to.
        if (sprite != null) sprite.setId(hotSpot.getId());
        String audio = hotSpot.getOnFaliureInteraction().getAudio();
        interaction.setActionType(actionType);
        interaction.setAnimation(anim);
        interaction.setSprite(sprite);
        interaction.setAudio(audio);
        return interaction;
    }


    /**
     * Uses the same merge rules as the failure list, but nothing falls back to the page
     * afterwards, so empty fields stay as the hotspots left them.
     */
    public static Interaction getOnSelectionInteractions(List<HotSpots> hotspots, ActivityPage activityPage) {
        Interaction interaction = new Interaction();
        for (HotSpots hotSpot : hotspots) {
            ActionType actionType = getSeletionActionType(hotSpot);
            String anim = hotSpot.getOnSelectionInteraction().getAnimation();
            Sprite sprite = hotSpot.getOnSelectionInteraction().getSprite();
            String audio = hotSpot.getOnSelectionInteraction().getAudio();
            if (interaction.getActionType() == ActionType.NONE && actionType != ActionType.NONE) {
                interaction.setActionType(actionType);
            }

            if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase(interaction.getAnimation()) && !TextUtils.isEmpty(anim))) {
                interaction.setAnimation(anim);
            }
            if (sprite != null) {
                interaction.setSprite(sprite);
            }
            if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils.isEmpty(audio)) {
                interaction.setAudio(audio);
            }
        }

        return interaction;
    }

    public static Interaction getOnSelectionInteraction(HotSpots hotSpot) {
        Interaction interaction = new Interaction();
        // A null hotspot yields a fresh Interaction with nothing set.
        if (hotSpot != null) {
            ActionType actionType = getSeletionActionType(hotSpot);
            String anim = hotSpot.getOnSelectionInteraction().getAnimation();
            Sprite sprite = hotSpot.getOnSelectionInteraction().getSprite();
            String audio = hotSpot.getOnSelectionInteraction().getAudio();
            if (interaction.getActionType() == ActionType.NONE && actionType != ActionType.NONE) {
                interaction.setActionType(actionType);
            }

            if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase(interaction.getAnimation()) && !TextUtils.isEmpty(anim))) {
                interaction.setAnimation(anim);
            }
            if (sprite != null) {
                // The sprite is stamped with this hotspot's id, which the list version does not
                // do.
                sprite.setId(hotSpot.getId());
                interaction.setSprite(sprite);
            }
            // Audio is copied only when non-empty.
            if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils.isEmpty(audio)) {
                interaction.setAudio(audio);
            }
        }
        return interaction;
    }


    /**
     * Follows the failure list method step by step, but reads the success interactions of the
     * hotspots and the page.
     */
    public static Interaction getOnSuccessInteractions(List<HotSpots> hotspots, ActivityPage activityPage) {
        Interaction interaction = new Interaction();
        for (HotSpots hotSpot : hotspots) {
            ActionType actionType = getSuccessActionType(hotSpot, activityPage);
            String anim = hotSpot.getOnSuccessInteraction().getAnimation();
            Sprite sprite = hotSpot.getOnSuccessInteraction().getSprite();
            String audio = hotSpot.getOnSuccessInteraction().getAudio();
            if (interaction.getActionType() == ActionType.NONE && actionType != ActionType.NONE) {
                interaction.setActionType(actionType);
            }

            if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase(interaction.getAnimation()) && !TextUtils.isEmpty(anim))) {
                interaction.setAnimation(anim);
            }
            if (sprite != null) {
                interaction.setSprite(sprite);
            }
            if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils.isEmpty(audio)) {
                interaction.setAudio(audio);
            }
        }
        if (TextUtils.isEmpty(interaction.getAction()) || NONE.equalsIgnoreCase(interaction.getAction())) {
            interaction.setAction(activityPage.getOnSuccessInteraction().getAction());
        }
        if (TextUtils.isEmpty(interaction.getAnimation()) || NONE.equalsIgnoreCase(interaction.getAnimation())) {
            interaction.setAnimation(activityPage.getOnSuccessInteraction().getAnimation());

        }
        Sprite sprite = activityPage.getOnSuccessInteraction().getSprite();
        if (sprite != null) {
            interaction.setSprite(sprite);

        }

        if (TextUtils.isEmpty(interaction.getAudio())) {
            interaction.setAudio(activityPage.getOnSuccessInteraction().getAudio());

        }

        return interaction;

    }


    /**
     * Unlike the failure version, the sprite is set and stamped with the hotspot id only when
     * non-null.
     */
    public static Interaction getOnSuccessInteraction(HotSpots hotSpot, ActivityPage activityPage) {
        Interaction interaction = new Interaction();
        ActionType actionType = getSuccessActionType(hotSpot, activityPage);
        String anim = hotSpot.getOnSuccessInteraction().getAnimation();
        Sprite sprite = hotSpot.getOnSuccessInteraction().getSprite();
        String audio = hotSpot.getOnSuccessInteraction().getAudio();
        interaction.setActionType(actionType);
        interaction.setAnimation(anim);
        if (sprite != null) {
            sprite.setId(hotSpot.getId());
            interaction.setSprite(sprite);
        }
        interaction.setAudio(audio);
        return interaction;
    }


    /**
     * Merges the load interactions of the image hotspots first and then the text hotspots. Either
     * list may be null and is then skipped, and there is no page fallback.
     */
    public static Interaction getOnLoadInteractions(ActivityPage activityPage) {
        List<HotSpots> imageHotspots = activityPage.getImageHotSpots();
        List<HotSpots> textHotSpots = activityPage.getHotSports();
        Interaction interaction = new Interaction();
        ActionType actionType;
        if (imageHotspots != null) {
            for (HotSpots hotSpot : imageHotspots) {
                actionType = getOnLoadActionType(hotSpot, activityPage);
                String anim = hotSpot.getOnLoadInteraction().getAnimation();
                Sprite sprite = hotSpot.getOnLoadInteraction().getSprite();
                String audio = hotSpot.getOnLoadInteraction().getAudio();
                if (interaction.getActionType() == ActionType.NONE && actionType != ActionType.NONE) {
                    interaction.setActionType(actionType);
                }

                if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase(interaction.getAnimation()) && !TextUtils.isEmpty(anim))) {
                    interaction.setAnimation(anim);
                }
                // Each non-null sprite gets its own hotspot id before it overwrites the previous
                // one.
                if (sprite != null) {
                    sprite.setId(hotSpot.getId());
                    interaction.setSprite(sprite);
                }
                if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils.isEmpty(audio)) {
                    interaction.setAudio(audio);
                }

            }
        }

        // Image hotspots have already claimed the action type, animation and audio, so text
        // hotspots fill only what is still empty or "none". Their sprites, coming last, override
        // image sprites.
        if (textHotSpots != null) {
            for (HotSpots hotSpot : textHotSpots) {
                actionType = getOnLoadActionType(hotSpot, activityPage);
                String anim = hotSpot.getOnLoadInteraction().getAnimation();
                Sprite sprite = hotSpot.getOnLoadInteraction().getSprite();
                String audio = hotSpot.getOnLoadInteraction().getAudio();
                if (interaction.getActionType() == ActionType.NONE && actionType != ActionType.NONE) {
                    interaction.setActionType(actionType);
                }

                if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase(interaction.getAnimation()) && !TextUtils.isEmpty(anim))) {
                    interaction.setAnimation(anim);
                }
                if (sprite != null) {
                    sprite.setId(hotSpot.getId());
                    interaction.setSprite(sprite);
                }
                if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils.isEmpty(audio)) {
                    interaction.setAudio(audio);
                }

            }
        }

        return interaction;
    }

    public static ActionType getFailureActionType(HotSpots hotSpot, ActivityPage activityPage) {
        // A missing hotspot or failure interaction counts as NONE, so the list merge skips this
        // hotspot for the action type.
        if (hotSpot == null || hotSpot.getOnFaliureInteraction() == null) {
            return ActionType.NONE;
        }

        String action = hotSpot.getOnFaliureInteraction().getAction();
        if (APPEAR.equalsIgnoreCase(action)) {
            return ActionType.APPEAR;

        }

        // Anything that is neither "appear" nor "none", including null, empty or unknown strings,
        // resolves to DISAPPEAR. For example, an action of "" returns DISAPPEAR without looking at
        // the page.
        if (!NONE.equalsIgnoreCase(action)) {
            return ActionType.DISAPPEAR;
        }

        // The hotspot defers to the page-level failure action
        action = activityPage.getOnFaliureInteraction().getAction();
        // Only "appear" or "disappear" on the page is mapped; any other page value gives NONE.
        // Hotspot "NONE" with page "Disappear" returns DISAPPEAR.
        if (APPEAR.equalsIgnoreCase(action)) {
            return ActionType.APPEAR;
        } else if (DISAPPEAR.equalsIgnoreCase(action)) {
            return ActionType.DISAPPEAR;
        }
        return ActionType.NONE;
    }

    /**
     * Mirrors getFailureActionType using the success interactions of the hotspot and the page.
     */
    public static ActionType getSuccessActionType(HotSpots hotSpot, ActivityPage activityPage) {

        if (hotSpot == null || hotSpot.getOnSuccessInteraction() == null) {
            return ActionType.NONE;
        }

        String action = hotSpot.getOnSuccessInteraction().getAction();
        if (APPEAR.equalsIgnoreCase(action)) {
            return ActionType.APPEAR;

        }

        if (!NONE.equalsIgnoreCase(action)) {
            return ActionType.DISAPPEAR;
        }

        // The hotspot defers to the page-level success action
        action = activityPage.getOnSuccessInteraction().getAction();
        if (APPEAR.equalsIgnoreCase(action)) {
            return ActionType.APPEAR;
        } else if (DISAPPEAR.equalsIgnoreCase(action)) {
            return ActionType.DISAPPEAR;
        }

        return ActionType.NONE;
    }

    public static ActionType getOnLoadActionType(HotSpots hotSpot, ActivityPage activityPage) {
        if (hotSpot == null || hotSpot.getOnLoadInteraction() == null) {
            return ActionType.NONE;
        }

        // There is no page fallback here: every value except "appear", "none" and null included,
        // resolves to DISAPPEAR.
        String action = hotSpot.getOnLoadInteraction().getAction();
        if (APPEAR.equalsIgnoreCase(action)) {
            return ActionType.APPEAR;

        }

        return ActionType.DISAPPEAR;
    }

    public static ActionType getSeletionActionType(HotSpots hotSpot) {

        if (hotSpot == null || hotSpot.getOnSelectionInteraction() == null) {
            return ActionType.NONE;
        }

        // "none" maps to NONE here, while null, empty or any other string maps to DISAPPEAR.
        String action = hotSpot.getOnSelectionInteraction().getAction();
        if (APPEAR.equalsIgnoreCase(action)) {
            return ActionType.APPEAR;

        } else if (NONE.equalsIgnoreCase(action)) {
            return ActionType.NONE;
        }

        return ActionType.DISAPPEAR;
    }


}
