package quamerex.parser.models;

import java.util.List;

/**
 * One karaoke sentence of a music tap page; timeStamp holds the time in ms at which each word is
 * highlighted.
 */
public class MusicKaroake {
    private String sentence;
    private List<Integer> timeStamp;

    public String getSentence() {
        return sentence;
    }

    public List<Integer> getTimeStamp() {
        return timeStamp;
    }
}
