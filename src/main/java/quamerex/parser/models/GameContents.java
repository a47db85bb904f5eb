/*
 * Top-level content of a level as read by Gson. It holds the activity pages under puzzles_list in
 * JSON array order, the lobby settings, the interaction for pack completion, and the timing
 * fields. Field and getter names differ from the JSON keys, so search for the @SerializedName
 * strings when tracing a key.
 */
package quamerex.parser.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GameContents {


    @SerializedName("puzzles_list")
    @Expose
    private List<ActivityPage> activityPage = null;
    @SerializedName("on_pack_completion")
    @Expose
    private OnPackCompletion onPackCompletion;
    /**
     * timeDuration and totalPuzzlesInLevel are boxed Integers, so a missing time_duration or
     * total_puzzles_in_level gives null, and unboxing that into an int throws
     * NullPointerException. The declared total is never compared with the size of the page list.
     */
    @SerializedName("time_duration")
    @Expose
    private Integer timeDuration;
    @SerializedName("time_based")
    @Expose
    private String timeBased;
    @SerializedName("total_puzzles_in_level")
    @Expose
    private Integer totalPuzzlesInLevel;
    @SerializedName("lobby")
    @Expose
    private Lobby lobby;

    public OnPackCompletion getOnPackCompletion() {
        return onPackCompletion;
    }

    public void setOnPackCompletion(OnPackCompletion onPackCompletion) {
        this.onPackCompletion = onPackCompletion;
    }

    public Integer getTimeDuration() {
        return timeDuration;
    }

    public void setTimeDuration(Integer timeDuration) {
        this.timeDuration = timeDuration;
    }

    public String getTimeBased() {
        return timeBased;
    }

    public void setTimeBased(String timeBased) {
        this.timeBased = timeBased;
    }

    public Integer getTotalPuzzlesInLevel() {
        return totalPuzzlesInLevel;
    }

    public void setTotalPuzzlesInLevel(Integer totalPuzzlesInLevel) {
        this.totalPuzzlesInLevel = totalPuzzlesInLevel;
    }

    public List<ActivityPage> getActivityPages() {
        return activityPage;
    }

    public void setActivityPages(List<ActivityPage> activityPage) {
        this.activityPage = activityPage;
    }

    public Lobby getLobby() {
        return lobby;
    }

    public void setLobby(Lobby lobby) {
        this.lobby = lobby;
    }

}
