/*
 * Holds the lobby settings as read by Gson: button and background image names, background music,
 * and the is_required flag. All four fields are strings, including is_required, so callers must
 * compare its text rather than read a boolean. Absent keys give null.
 */
package quamerex.parser.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Lobby {

    @SerializedName("button_bg")
    @Expose
    private String buttonBg;
    @SerializedName("lobby_bg")
    @Expose
    private String lobbyBg;
    @SerializedName("lobby_music")
    @Expose
    private String lobbyMusic;

    @SerializedName("is_required")
    @Expose
    private String  isRequired;


    public String getButtonBg() {
        return buttonBg;
    }

    public void setButtonBg(String buttonBg) {
        this.buttonBg = buttonBg;
    }

    public String getLobbyMusic() {
        return lobbyMusic;
    }

    public void setLobbyMusic(String lobbyMusic) {
        this.lobbyMusic = lobbyMusic;
    }

    public String getLobbyBg() {
        return lobbyBg;
    }

    public void setLobbyBg(String lobbyBg) {
        this.lobbyBg = lobbyBg;
    }

    public String getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(String  isRequired) {
        this.isRequired = isRequired;
    }


}
