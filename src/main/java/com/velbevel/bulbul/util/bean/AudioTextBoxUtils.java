package com.velbevel.bulbul.util.bean;

/**
 * One sentence of an AudioTextBox: its text, its audio clip and its place in the reading order.
 */
public class AudioTextBoxUtils {

    private String text;
    private String audio;
    private String url;
    private String audioType;
    private int seqNo;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }
}
