/*
 * Success event model that adds a list of MusicKaroake entries.
 */
package quamerex.parser.models;

import java.util.List;

public class OnSuccessInteraction extends EventInteraction {

    public List<MusicKaroake> getKaraoke_notes() {
        return karaoke_notes;
    }

    public void setKaraoke_notes(List<MusicKaroake> karoake_notes) {
        this.karaoke_notes = karoake_notes;
    }

    private List<MusicKaroake> karaoke_notes;

    public String toString(){
        return  super.toString();
    }
}
