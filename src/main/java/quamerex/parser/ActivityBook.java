/*
 * Models one activity record read from JSON by Gson, with each field mapped to a JSON key through
 * @SerializedName and getters and setters that only store values. getPuzzleType is the only logic,
 * turning activity_sub_category into a numeric puzzle type. The class is Serializable, so Java
 * serialization of an instance also needs the nested GameContents to be serializable.
 */
package quamerex.parser;

import quamerex.parser.models.GameContents;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityBook implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("activity_category")
    @Expose
    private String activityCategory;
    @SerializedName("activity_cover")
    @Expose
    private String activityCover;
    @SerializedName("activity_publisher_id")
    @Expose
    private String activityPublisherId;
    @SerializedName("activity_sub_category")
    @Expose
    private String activitySubCategory;
    @SerializedName("activity_type")
    @Expose
    private String activityType;
    @SerializedName("activity_title")
    @Expose
    private String activityTitle;
    @SerializedName("editor_version")
    @Expose
    private String editorVersion;
    @SerializedName("game_contents")
    @Expose
    private GameContents gameContents;
    /**
     * Kept as the raw String from JSON; nothing in this class converts it to a number.
     */
    @Expose
    @SerializedName("numberOfInstructions")
    private String numberOfInstructions;
    @Expose
    @SerializedName("instructionMode")
    private String instructionMode;

    public String getInstructionMode() {
        return instructionMode;
    }
    public void setInstructionMode(String instructionMode) {
        this.instructionMode = instructionMode;
    }
    public String getNumberOfInstructions() {
        return numberOfInstructions;
    }

    public void setNumberOfInstructions(String numberOfInstructions) {
        this.numberOfInstructions = numberOfInstructions;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GameContents getGameContents() {
        return gameContents;
    }

    public void setGameContents(GameContents gameContents) {
        this.gameContents = gameContents;
    }

    public String getActivitySubCategory() {
        return activitySubCategory;
    }

    public void setActivitySubCategory(String activitySubCategory) {
        this.activitySubCategory = activitySubCategory;
    }

    public String getActivityCategory() {
        return activityCategory;
    }

    public void setActivityCategory(String activityCategory) {
        this.activityCategory = activityCategory;
    }

    public String getActivityCover() {
        return activityCover;
    }

    public void setActivityCover(String activityCover) {
        this.activityCover = activityCover;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getActivityPublisherId() {
        return activityPublisherId;
    }

    public void setActivityPublisherId(String activityPublisherId) {
        this.activityPublisherId = activityPublisherId;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getEditorVersion() {
        return editorVersion;
    }

    public void setEditorVersion(String editorVersion) {
        this.editorVersion = editorVersion;
    }

    /**
     * Compares the sub category ignoring case, so "memory match" gives 3 and "JIGSAW" gives 6,
     * while a null or unknown value matches nothing. Each check compares the whole string, so
     * MATCH being tested before MEMORY_MATCH cannot capture "Memory Match".
     */
    public int getPuzzleType() {
        String subCategory = getActivitySubCategory();
        if (ActivitySubCategories.MATCH.equalsIgnoreCase(subCategory)) {
            return 4;
        } else if (ActivitySubCategories.MEMORY_MATCH.equalsIgnoreCase(subCategory)) {
            return 3;
        } else if (ActivitySubCategories.JIGSAW.equalsIgnoreCase(subCategory)) {
            return 6;
        } else if (ActivitySubCategories.SORTING_GAME.equalsIgnoreCase(subCategory)) {
            return 1;
        } else if (ActivitySubCategories.TAP_TO_PALY.equalsIgnoreCase(subCategory)) {
            return 2;
        } else if ("Colouring".equalsIgnoreCase(subCategory)) {
            return 7;
        } else if (ActivitySubCategories.STEP_ACTIVITY.equalsIgnoreCase(subCategory)) {
            return 8;
        } else if (ActivitySubCategories.ACTIVITY_BUNDLE_STEP_ACTIVITY.equalsIgnoreCase(subCategory)) {
            return 9;
        } else if (ActivitySubCategories.MUSICAL_KAROAKE.equalsIgnoreCase(subCategory)) {
            return 10;
        } else if (ActivitySubCategories.MUSICAL_MIX.equalsIgnoreCase(subCategory)) {
            return 11;
        } else if (ActivitySubCategories.TWO_PLAYER_ACTIVITY.equalsIgnoreCase(subCategory)) {
            return 12;
        } else if (ActivitySubCategories.FLIP_ACTIVITY.equalsIgnoreCase(subCategory)) {
            return 13;
        } else if (ActivitySubCategories.TRACING_ACTIVITY.equalsIgnoreCase(subCategory)) {
            return 14;
        }
        // -1 is the only result outside 1 to 14, so it marks any sub category not listed above.
        return -1;
    }

}
