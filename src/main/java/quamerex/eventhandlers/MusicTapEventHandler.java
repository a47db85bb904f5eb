/*
 * Builds Interaction objects from the failure, selection, success and on-load settings that were
 * parsed for a page's hot spots, either for a single hot spot or merged across a list. The list
 * variants fold every hot spot into one fresh Interaction using fixed precedence rules: a NONE
 * action type gives way to the first real one, the first non-empty audio sticks, the last non-null
 * sprite wins, and only a real value replaces a "none" animation. The failure and success list
 * variants then fill the remaining gaps from the page-level interaction. The action-type methods
 * turn action strings into MusicTapActivity.ActionType, and the single and on-load builders stamp
 * each sprite with its hot spot's id.
 */
package quamerex.eventhandlers;

import quamerex.activities.MusicTapActivity;
import quamerex.activities.model.Interaction;
import quamerex.parser.models.ActivityPage;
import quamerex.parser.models.HotSpots;
import quamerex.parser.models.Sprite;

import android.text.TextUtils;

import java.util.List;

public class MusicTapEventHandler {
    /**
     * Action strings are matched against these constants case-insensitively, so "Appear" also
     * counts. NONE also marks an animation as a placeholder that a later real animation may
     * replace.
     */
    public static final String APPEAR = "appear";
    public static final String DISAPPEAR = "disappear";
    public static final String NONE = "none";

    /**
     * Merges the failure settings of every hot spot, then fills the remaining gaps from the page's
     * own failure interaction, so an empty list yields page values alone. Each hot spot's failure
     * interaction is read without a null check.
     */
    public static Interaction getOnFilureInteractions(List<HotSpots> list, ActivityPage activityPage) {
        Interaction interaction = new Interaction();
        for (HotSpots iterator : list) {
            MusicTapActivity.ActionType actionType = getFailureActionType(iterator, activityPage);
            String animation = iterator.getOnFaliureInteraction().getAnimation();
            Sprite sprite = iterator.getOnFaliureInteraction().getSprite();
            String audio = iterator.getOnFaliureInteraction().getAudio();

            // Only a NONE type is overwritten, so the first hot spot with a real action type
            // decides the result.
            if (interaction.getMusicActionType() == MusicTapActivity.ActionType.NONE && actionType != MusicTapActivity.ActionType.NONE) {
                interaction.setMusicActionType(actionType);
            }

            // Starting from an empty animation, hot spots with "none", "shake" and "spin" end with
            // "shake": "none" fills the empty slot, "shake" replaces the placeholder, and "spin"
            // cannot replace a real value.
            if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase(interaction.getAnimation()) && !TextUtils.isEmpty(animation))) {
                interaction.setAnimation(animation);
            }

            // The sprite is overwritten on every non-null value, so the last hot spot that has a
            // sprite wins.
            if (null != sprite) {
                interaction.setSprite(sprite);
            }

            // The first non-empty audio wins, and later hot-spot audio is ignored.
            if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils.isEmpty(audio)) {
                interaction.setAudio(audio);
            }

        }

        // The loop never sets the string action, so this step takes the page's failure action
        // whenever the action is still empty or "none".
        if (TextUtils.isEmpty(interaction.getAction()) || NONE.equalsIgnoreCase(interaction.getAction())) {
            interaction.setAction(activityPage.getOnFaliureInteraction().getAction());
        }

        // A hot-spot animation survives only if it is non-empty and not "none"; otherwise the
        // page's animation is used, even when that is empty too.
        if (TextUtils.isEmpty(interaction.getAnimation()) || NONE.equalsIgnoreCase(interaction.getAnimation())) {
            interaction.setAnimation(activityPage.getOnFaliureInteraction().getAnimation());
        }

        Sprite sprite = activityPage.getOnFaliureInteraction().getSprite();

        // A non-null page sprite replaces any sprite the hot spots supplied, so the page takes
        // precedence for the sprite but only acts as a fallback for audio and animation.
        if (null != sprite) {
            interaction.setSprite(sprite);
        }

        if (TextUtils.isEmpty(interaction.getAudio())) {
            interaction.setAudio(activityPage.getOnFaliureInteraction().getAudio());
        }
        return interaction;
    }

    /**
     * Copies one hot spot's failure values with no merging and no page fallback; activityPage is
     * used only for the action-type lookup. A null sprite is still written to the Interaction.
     */
    public static Interaction getOnFilureInteraction(HotSpots spots, ActivityPage activityPage) {
        Interaction interaction = new Interaction();
        MusicTapActivity.ActionType actionType = getFailureActionType(spots, activityPage);
        String animation = spots.getOnFaliureInteraction().getAnimation();
        Sprite sprite = spots.getOnFaliureInteraction().getSprite();

        if (null != sprite) {
            // This modifies the parsed Sprite object itself, so the hot spot's id stays on it for
            // anyone who later reads the same sprite.
            sprite.setId(spots.getId());
        }
        String audio = spots.getOnFaliureInteraction().getAudio();
        interaction.setMusicActionType(actionType);

        interaction.setAnimation(animation);
        interaction.setSprite(sprite);
        interaction.setAudio(audio);
        return interaction;
    }

    /**
     * Applies the same merge as getOnFilureInteractions to the selection settings, but no
     * page-level fallback follows, so any gaps the hot spots leave stay unfilled.
     */
    public static Interaction getOnSelectionInteractions(List<HotSpots> spots, ActivityPage activityPage) {
        Interaction interaction = new Interaction();

        for (HotSpots iterator : spots) {
            MusicTapActivity.ActionType actionType = getSeletionActionType(iterator);
            String animation = iterator.getOnSelectionInteraction().getAnimation();
            Sprite sprite = iterator.getOnSelectionInteraction().getSprite();
            String audio = iterator.getOnSelectionInteraction().getAudio();

            if (interaction.getMusicActionType() == MusicTapActivity.ActionType.NONE && actionType != MusicTapActivity.ActionType.NONE) {
                interaction.setMusicActionType(actionType);
            }

            if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase(interaction.getAnimation()) && !TextUtils.isEmpty(animation))) {
                interaction.setAnimation(animation);
            }

            if (null != sprite) {
                interaction.setSprite(sprite);
            }
            if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils.isEmpty(audio)) {
                interaction.setAudio(audio);
            }

        }

        return interaction;
    }

    /**
     * Null spots returns a fresh, unfilled Interaction. Otherwise the hot spot's selection values
     * go through the same checks as the list merge, and its sprite is stamped with the hot spot's
     * id.
     */
    public static Interaction getOnSelectionInteraction(HotSpots spots) {
        Interaction interaction = new Interaction();

        if (null != spots) {
            MusicTapActivity.ActionType actionType = getSeletionActionType(spots);
            String animation = spots.getOnSelectionInteraction().getAnimation();
            Sprite sprite = spots.getOnSelectionInteraction().getSprite();
            String audio = spots.getOnSelectionInteraction().getAudio();

            if (interaction.getMusicActionType() == MusicTapActivity.ActionType.NONE && actionType != MusicTapActivity.ActionType.NONE) {
                interaction.setMusicActionType(actionType);
            }

            if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase(interaction.getAnimation()) && !TextUtils.isEmpty(animation))) {
                interaction.setAnimation(animation);
            }

            if (null != sprite) {
                sprite.setId(spots.getId());

                interaction.setSprite(sprite);
            }
            if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils.isEmpty(audio)) {
                interaction.setAudio(audio);
            }
        }

        return interaction;
    }

    /**
     * Merges the success settings the way getOnFilureInteractions merges failure settings,
     * including the page fallback and the page sprite overriding hot-spot sprites.
     */
    public static Interaction getOnSuccessInteractions(List<HotSpots> spots, ActivityPage activityPage) {
        Interaction interaction = new Interaction();

        for (HotSpots iterator : spots) {
            MusicTapActivity.ActionType actionType = getSuccessActionType(iterator, activityPage);
            String animation = iterator.getOnSuccessInteraction().getAnimation();
            Sprite sprite = iterator.getOnSuccessInteraction().getSprite();
            String audio = iterator.getOnSuccessInteraction().getAudio();

            if (interaction.getMusicActionType() == MusicTapActivity.ActionType.NONE && actionType != MusicTapActivity.ActionType.NONE) {
                interaction.setMusicActionType(actionType);
            }

            if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase(interaction.getAnimation()) && !TextUtils.isEmpty(animation))) {
                interaction.setAnimation(animation);
            }

            if (null != sprite) {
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

        if (null != sprite) {
            interaction.setSprite(sprite);
        }

        if (TextUtils.isEmpty(interaction.getAudio())) {
            interaction.setAudio(activityPage.getOnSuccessInteraction().getAudio());
        }


        return interaction;
    }

    /**
     * Copies one hot spot's success values plus its karaoke notes, which no other builder here
     * carries over. Unlike the failure variant, a null sprite is never written.
     */
    public static Interaction getOnSuccessInteraction(HotSpots spots, ActivityPage activityPage) {
        Interaction interaction = new Interaction();
        MusicTapActivity.ActionType actionType = getSuccessActionType(spots, activityPage);
        String animation = spots.getOnSuccessInteraction().getAnimation();
        Sprite sprite = spots.getOnSuccessInteraction().getSprite();
        String audio = spots.getOnSuccessInteraction().getAudio();

        interaction.setKaraoke_notes(spots.getOnSuccessInteraction().getKaraoke_notes());
        interaction.setMusicActionType(actionType);

        interaction.setAnimation(animation);

        if (null != sprite) {
            sprite.setId(spots.getId());

            interaction.setSprite(sprite);
        }

        interaction.setAudio(audio);

        return interaction;
    }

    /**
     * Merges the on-load settings of the image hot spots first and then the regular hot spots,
     * with no page fallback; a null list is skipped. Because image hot spots come first they win
     * the action type and audio, while the later regular hot spots win the sprite.
     */
    public static Interaction getOnLoadInteractions(ActivityPage activityPage) {
        List<HotSpots> imageHotSpots = activityPage.getImageHotSpots();
        List<HotSpots> hotSpots = activityPage.getHotSports();

        Interaction interaction = new Interaction();

        if (null != imageHotSpots) {
            for (HotSpots iterator : imageHotSpots) {
                MusicTapActivity.ActionType actionType = getOnLoadActionType(iterator, activityPage);
                String animation = iterator.getOnLoadInteraction().getAnimation();
                Sprite sprite = iterator.getOnLoadInteraction().getSprite();
                String audio = iterator.getOnLoadInteraction().getAudio();

                // getOnLoadActionType never returns NONE for a hot spot that has an on-load
                // interaction, so when the Interaction starts at NONE, the first hot spot
                // processed fixes the type.
                if (interaction.getMusicActionType() == MusicTapActivity.ActionType.NONE && actionType != MusicTapActivity.ActionType.NONE) {
                    interaction.setMusicActionType(actionType);
                }

                if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase(interaction.getAnimation()) && !TextUtils.isEmpty(animation))) {
                    interaction.setAnimation(animation);
                }

                if (null != sprite) {
                    // Each sprite gets its own hot spot's id before it is stored, so the surviving
                    // sprite carries the id of the hot spot it came from.
                    sprite.setId(iterator.getId());

                    interaction.setSprite(sprite);
                }
                if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils.isEmpty(audio)) {
                    interaction.setAudio(audio);
                }

            }
        }

        if (null != hotSpots) {
            for (HotSpots iterator : hotSpots) {
                MusicTapActivity.ActionType actionType = getOnLoadActionType(iterator, activityPage);
                String animation = iterator.getOnLoadInteraction().getAnimation();
                Sprite sprite = iterator.getOnLoadInteraction().getSprite();
                String audio = iterator.getOnLoadInteraction().getAudio();

                if (interaction.getMusicActionType() == MusicTapActivity.ActionType.NONE && actionType != MusicTapActivity.ActionType.NONE) {
                    interaction.setMusicActionType(actionType);
                }

                if (TextUtils.isEmpty(interaction.getAnimation()) || (NONE.equalsIgnoreCase(interaction.getAnimation()) && !TextUtils.isEmpty(animation))) {
                    interaction.setAnimation(animation);
                }

                if (null != sprite) {
                    sprite.setId(iterator.getId());

                    interaction.setSprite(sprite);
                }
                if (TextUtils.isEmpty(interaction.getAudio()) && !TextUtils.isEmpty(audio)) {
                    interaction.setAudio(audio);
                }

            }
        }

        return interaction;
    }


    /**
     * Resolves the type in two steps. A hot-spot action of "appear" gives APPEAR, and any other
     * value, including null or an unknown word, gives DISAPPEAR. Only an explicit "none" falls
     * through to the page action, where only "appear" or "disappear" map and anything else gives
     * NONE. Example: hot spot "none" with page "Disappear" gives DISAPPEAR, while hot spot "fade"
     * gives DISAPPEAR without consulting the page.
     */
    public static MusicTapActivity.ActionType getFailureActionType(HotSpots spots, ActivityPage activityPage) {
        if (spots != null && spots.getOnFaliureInteraction() != null) {
            String action = spots.getOnFaliureInteraction().getAction();

            if (APPEAR.equalsIgnoreCase(action)) {
                return MusicTapActivity.ActionType.APPEAR;
            } else if (!NONE.equalsIgnoreCase(action)) {
                return MusicTapActivity.ActionType.DISAPPEAR;
            }

            // The page's failure interaction is read unchecked, so it must exist whenever a hot
            // spot says "none".
            action = activityPage.getOnFaliureInteraction().getAction();

            if (APPEAR.equalsIgnoreCase(action)) {
               return  MusicTapActivity.ActionType.APPEAR;
            } else if (DISAPPEAR.equalsIgnoreCase(action)) {
               return  MusicTapActivity.ActionType.DISAPPEAR;
            }

        }

        return MusicTapActivity.ActionType.NONE;
    }

    /**
     * Applies the same two-step rule as getFailureActionType to the success interactions.
     */
    public static MusicTapActivity.ActionType getSuccessActionType(HotSpots spots, ActivityPage activityPage) {

        if (spots != null && spots.getOnSuccessInteraction() != null) {
            String action = spots.getOnSuccessInteraction().getAction();

            if (APPEAR.equalsIgnoreCase(action)) {
                return MusicTapActivity.ActionType.APPEAR;
            } else if (!NONE.equalsIgnoreCase(action)) {
                return MusicTapActivity.ActionType.DISAPPEAR;
            }

            action = activityPage.getOnSuccessInteraction().getAction();

            if (APPEAR.equalsIgnoreCase(action)) {
                return MusicTapActivity.ActionType.APPEAR;
            } else if (DISAPPEAR.equalsIgnoreCase(action)) {
                return MusicTapActivity.ActionType.DISAPPEAR;
            }
        }

        return MusicTapActivity.ActionType.NONE;
    }

    /**
     * There is no "none" case here: anything other than "appear", including "none" and null, gives
     * DISAPPEAR. NONE comes only from a null hot spot or a missing on-load interaction.
     */
    public static MusicTapActivity.ActionType getOnLoadActionType(HotSpots spots, ActivityPage activityPage) {
        if (spots != null && spots.getOnLoadInteraction() != null) {
            String action = spots.getOnLoadInteraction().getAction();

            if (APPEAR.equalsIgnoreCase(action)) {
                return MusicTapActivity.ActionType.APPEAR;
            } else {
                return MusicTapActivity.ActionType.DISAPPEAR;
            }
        }

        return MusicTapActivity.ActionType.NONE;
    }

    /**
     * Maps three ways with no page fallback: "appear" gives APPEAR, "none" gives NONE, and every
     * other value, null included, gives DISAPPEAR.
     */
    public static MusicTapActivity.ActionType getSeletionActionType(HotSpots spots) {
        if (spots != null && spots.getOnSelectionInteraction() != null) {
            String action = spots.getOnSelectionInteraction().getAction();

            if (APPEAR.equalsIgnoreCase(action)) {
                return MusicTapActivity.ActionType.APPEAR;
            } else if (NONE.equalsIgnoreCase(action)) {
                return MusicTapActivity.ActionType.NONE;
            }else {
                return MusicTapActivity.ActionType.DISAPPEAR;
            }

        }
        return MusicTapActivity.ActionType.NONE;
    }

}
