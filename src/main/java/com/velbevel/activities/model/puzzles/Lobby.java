/*
 * Holds the lobby settings that GameContents refers to: a required flag, a background image, a
 * music file and a button background. All four are strings, set and returned as given, with no
 * parsing or defaults.
 */
package com.velbevel.activities.model.puzzles;

public class Lobby {
    /**
     * is_required : yes or no
     * lobby_bg : image
     * lobby_music : music file
     */

    private String is_required;
    private String lobby_bg;
    private String lobby_music;
    /**
     * Missing from the field list above, but set, read and printed like the others.
     */
    private String button_bg;

    /**
     * Returns the raw flag string; this class never compares it with "yes", and null means it was
     * never set.
     */
    public String getIs_required() {
        return is_required;
    }

    public void setIs_required(String is_required) {
        this.is_required = is_required;
    }

    public String getLobby_bg() {
        return lobby_bg;
    }

    public void setLobby_bg(String lobby_bg) {
        this.lobby_bg = lobby_bg;
    }

    public String getLobby_music() {
        return lobby_music;
    }

    public void setLobby_music(String lobby_music) {
        this.lobby_music = lobby_music;
    }

    public String getButton_bg() {
        return button_bg;
    }

    public void setButton_bg(String button_bg) {
        this.button_bg = button_bg;
    }

    @Override
    public String toString() {
        return "ClassPojo [is_required = " + is_required + ", lobby_bg = " + lobby_bg + ", lobby_music = " + lobby_music + ", button_bg = " + button_bg + "]";
    }
}
