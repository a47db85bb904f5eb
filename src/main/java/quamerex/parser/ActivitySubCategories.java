/*
 * Lists the strings that ActivityBook.getPuzzleType compares, ignoring case, against
 * activity_sub_category; changing a value changes which JSON strings map to each puzzle number.
 */
package quamerex.parser;

public class ActivitySubCategories {
    public static final String SORTING_GAME = "Sorting Game";
    public static final String TAP_TO_PALY = "Tap to Play";
    public static final String MEMORY_MATCH = "Memory Match";
    public static final String MATCH = "Match";
    public static final String JIGSAW = "Jigsaw";
    public static final String TRACING_ACTIVITY = "Traceable";
    public static final String ACTIVITY_BUNDLE_STEP_ACTIVITY = "Activity Bundle";
    public static final String STEP_ACTIVITY = "Step Activity";
    /**
     * These last four are upper-case identifiers, but matching ignores case, so "musical_karoake"
     * matches too.
     */
    public static final String MUSICAL_KAROAKE = "MUSICAL_KAROAKE";
    public static final String MUSICAL_MIX = "MUSICAL_MIX";
    public static final String TWO_PLAYER_ACTIVITY = "TWO_PLAYER_ACTIVITY";
    public static final String FLIP_ACTIVITY = "FLIP_ACTIVITY";
}
