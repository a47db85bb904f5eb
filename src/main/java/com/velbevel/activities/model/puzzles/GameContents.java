/*
 * Groups one game's configuration besides layout. It holds audio file names, sprite and
 * interaction settings for success, failure, completion and pack completion, the Lobby and main
 * background as nested objects, timing values, and the list of PuzzlesList entries. Every value is
 * kept exactly as set, with no parsing or defaults, so any getter can return null.
 */
package com.velbevel.activities.model.puzzles;

import java.util.List;

public class GameContents {
    private String correct_answer_audio;
    /**
     * onFailureInteraction : empty or touch
     * correct_answer_audio : audio file
     * onPackCompletionInteration : Interaction type
     * lobby : {"is_required":"yes or no","lobby_bg":"image","lobby_music":"music file"}
     * time_duration : Milliseconds
     * total_puzzles_in_level : Total number of puzzles
     * onCompletionSprite : animation
     * onFailureSprite : animation
     * wrong_answer_audio : audio file
     * onCompletionInteraction : empty or touch
     * onPackCompletionSprite : animation
     * on_completion_audio : audio file
     * main_game_bg : Main game background
     * time_based : yes or no
     * puzzles_list : [List of Puzzles]
     */

    private String onFailureInteraction;
    private String onPackCompletionInteration;
    private Lobby lobby;
    /**
     * Kept as a string and never parsed here, so a caller that needs a number must convert it and
     * handle a missing or bad value itself.
     */
    private String time_duration;
    /**
     * A separate string count; nothing here compares it with the size of puzzles_list, so the two
     * can disagree.
     */
    private String total_puzzles_in_level;
    /**
     * Typed Object, so the getter returns whatever was stored, while the setter below stores only
     * a String; callers must check or cast the type. The same holds for onFailureSprite and
     * onPackCompletionSprite.
     */
    private Object onCompletionSprite;
    private Object onFailureSprite;
    private String wrong_answer_audio;
    private String onCompletionInteraction;
    private Object onPackCompletionSprite;
    private String on_completion_audio;
    private MainGameBg main_game_bg;
    /**
     * A string flag rather than a boolean, so any spelling is accepted and stored as given.
     */
    private String time_based;
    private List<PuzzlesList> puzzles_list;
    /**
     * These three success and pack-completion fields are absent from the field list above, but
     * they are set, read and printed like the rest.
     */
    private String onSuccessSprite;
    private String onSuccessInteraction;
    private String on_PackCompletion_audio;

    /**
     * Returns the stored list itself, or null when none was set. Unlike the list getters in
     * PuzzlesList, it does not substitute an empty list.
     */
    public List<PuzzlesList> getPuzzles_list() {
        return puzzles_list;
    }

    public void setPuzzles_list(List<PuzzlesList> puzzles_list) {
        this.puzzles_list = puzzles_list;
    }
    public String getOnFailureInteraction() {
        return onFailureInteraction;
    }

    public void setOnFailureInteraction(String onFailureInteraction) {
        this.onFailureInteraction = onFailureInteraction;
    }

    public String getCorrect_answer_audio() {
        return correct_answer_audio;
    }

    public void setCorrect_answer_audio(String correct_answer_audio) {
        this.correct_answer_audio = correct_answer_audio;
    }

    public String getOnPackCompletionInteration() {
        return onPackCompletionInteration;
    }

    public void setOnPackCompletionInteration(String onPackCompletionInteration) {
        this.onPackCompletionInteration = onPackCompletionInteration;
    }

    public Lobby getLobby() {
        return lobby;
    }

    public void setLobby(Lobby lobby) {
        this.lobby = lobby;
    }

    public String getTime_duration() {
        return time_duration;
    }

    public void setTime_duration(String time_duration) {
        this.time_duration = time_duration;
    }

    public String getTotal_puzzles_in_level() {
        return total_puzzles_in_level;
    }

    public void setTotal_puzzles_in_level(String total_puzzles_in_level) {
        this.total_puzzles_in_level = total_puzzles_in_level;
    }

    public Object getOnCompletionSprite() {
        return onCompletionSprite;
    }

    /**
     * Accepts only a String, even though the field and getter are typed Object.
     */
    public void setOnCompletionSprite(String onCompletionSprite) {
        this.onCompletionSprite = onCompletionSprite;
    }

    public Object getOnFailureSprite() {
        return onFailureSprite;
    }

    public void setOnFailureSprite(String onFailureSprite) {
        this.onFailureSprite = onFailureSprite;
    }

    public String getWrong_answer_audio() {
        return wrong_answer_audio;
    }

    public void setWrong_answer_audio(String wrong_answer_audio) {
        this.wrong_answer_audio = wrong_answer_audio;
    }

    public String getOnCompletionInteraction() {
        return onCompletionInteraction;
    }

    public void setOnCompletionInteraction(String onCompletionInteraction) {
        this.onCompletionInteraction = onCompletionInteraction;
    }

    public Object getOnPackCompletionSprite() {
        return onPackCompletionSprite;
    }

    public void setOnPackCompletionSprite(String onPackCompletionSprite) {
        this.onPackCompletionSprite = onPackCompletionSprite;
    }

    public String getOn_completion_audio() {
        return on_completion_audio;
    }

    public void setOn_completion_audio(String on_completion_audio) {
        this.on_completion_audio = on_completion_audio;
    }

    public MainGameBg getMain_game_bg() {
        return main_game_bg;
    }

    public void setMain_game_bg(MainGameBg main_game_bg) {
        this.main_game_bg = main_game_bg;
    }

    public String getTime_based() {
        return time_based;
    }

    public void setTime_based(String time_based) {
        this.time_based = time_based;
    }

    public String getOnSuccessSprite() {
        return onSuccessSprite;
    }

    public void setOnSuccessSprite(String onSuccessSprite) {
        this.onSuccessSprite = onSuccessSprite;
    }

    public String getOnSuccessInteraction() {
        return onSuccessInteraction;
    }

    public void setOnSuccessInteraction(String onSuccessInteraction) {
        this.onSuccessInteraction = onSuccessInteraction;
    }


    public String getOn_PackCompletion_audio() {
        return on_PackCompletion_audio;
    }

    public void setOn_PackCompletion_audio(String on_PackCompletion_audio) {
        this.on_PackCompletion_audio = on_PackCompletion_audio;
    }


    @Override
    public String toString() {
        // Concatenates nested members through their own toString. Lobby and each PuzzlesList
        // entry, and in turn each Puzzle and object list, are expanded inline, so a long puzzle
        // list gives a long string. A null member prints as "null".
        return "ClassPojo [onFailureInteraction = " + onFailureInteraction + ", correct_answer_audio = " + correct_answer_audio + ", onPackCompletionInteration = " + onPackCompletionInteration + ", lobby = " + lobby + ", time_duration = " + time_duration + ", total_puzzles_in_level = " + total_puzzles_in_level + ", onCompletionSprite = " + onCompletionSprite + ", onFailureSprite = " + onFailureSprite + ", wrong_answer_audio = " + wrong_answer_audio + ", onCompletionInteraction = " + onCompletionInteraction + ", onPackCompletionSprite = " + onPackCompletionSprite + ", on_completion_audio = " + on_completion_audio + ", main_game_bg = " + main_game_bg + ", time_based = " + time_based + ", puzzles_list = " + puzzles_list + ", onSuccessSprite = " + onSuccessSprite + ", onSuccessInteraction = " + onSuccessInteraction + ", on_PackCompletion_audio = " + on_PackCompletion_audio + "]";
    }
}
