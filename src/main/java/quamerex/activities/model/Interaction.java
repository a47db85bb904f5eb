/*
 * Holds one interaction from puzzle data: an id, audio, animation, action, karaoke notes, a sprite
 * list, and a separate action type for each puzzle kind, each starting at NONE. The sprite list
 * keeps raw objects, because entries can be strings, Sprite instances added through setSprite, or
 * map-shaped entries. getSprite turns these into Sprite objects on every read.
 */
package quamerex.activities.model;

import quamerex.activities.MusicMixActivity;
import quamerex.activities.MusicTapActivity;
import quamerex.activities.TapToPlayActivity;
import quamerex.parser.models.MusicKaroake;
import quamerex.parser.models.Sprite;
import quamerex.ui.MyNewColorActivity;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Interaction {
    private String id;
    private List<MusicKaroake> karaoke_notes;
    /**
     * String fields default to empty rather than null, while id and karaoke_notes stay null until
     * set.
     */
    private String audio = "";
    /**
     * Typed as Object so that entries of any shape can be stored. Read it through getSprite, not
     * directly.
     */
    private ArrayList<Object> sprite = new ArrayList<>();
    private String animation = "";
    private String action = "";

    private TapToPlayActivity.ActionType actionType = TapToPlayActivity.ActionType.NONE;
    private MusicTapActivity.ActionType musicActionType = MusicTapActivity.ActionType.NONE;
    private MusicMixActivity.ActionType musicMixActionType = MusicMixActivity.ActionType.NONE;
    private MyNewColorActivity.ActionType coloringActionType = MyNewColorActivity.ActionType.NONE;

    public List<MusicKaroake> getKaraoke_notes() {
        return karaoke_notes;
    }

    public void setKaraoke_notes(List<MusicKaroake> karaoke_notes) {
        this.karaoke_notes = karaoke_notes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MyNewColorActivity.ActionType getColoringActionType() {
        return coloringActionType;
    }

    public void setColoringActionType(MyNewColorActivity.ActionType coloringActionType) {
        this.coloringActionType = coloringActionType;
    }

    public TapToPlayActivity.ActionType getActionType() {
        return actionType;
    }

    public void setActionType(TapToPlayActivity.ActionType actionType) {
        this.actionType = actionType;
    }

    public MusicTapActivity.ActionType getMusicActionType() {
        return musicActionType;
    }

    public void setMusicActionType(MusicTapActivity.ActionType musicActionType) {
        this.musicActionType = musicActionType;
    }

    public MusicMixActivity.ActionType getMusicMixActionType() {
        return musicMixActionType;
    }

    public void setMusicMixActionType(MusicMixActivity.ActionType musicMixActionType) {
        this.musicMixActionType = musicMixActionType;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    /**
     * Builds a new list on every call. String entries are dropped, Sprite entries are kept as they
     * are, and other entries are rebuilt as Sprite. Rebuilt sprites are new objects each time, so
     * changes made to them are not kept between calls, and changes to the returned list never
     * reach the stored one.
     */
    public ArrayList<Sprite> getSprite() {

        Sprite ret;
        ArrayList<Sprite> sprites = new ArrayList<>();

        for (Object o : sprite) {
            if (o instanceof String) {
                continue;
            }

            ret = null;

            if (o instanceof Sprite) {
                ret = (Sprite) o;
            } else {
                // entries parsed by Gson arrive as maps and are converted to Sprite here
                LinkedTreeMap<String, String> stringMap = null;
                stringMap = (LinkedTreeMap<String, String>) o;
                JSONObject retMap = null;
                if (stringMap != null) {
                    // The map is turned into JSON text and parsed again by Gson, so its keys fill
                    // Sprite's fields by name.
                    retMap = new JSONObject(stringMap);

                    Gson gson = new Gson();
                    ret = gson.fromJson(retMap.toString(), Sprite.class);

                    // frame_count is read separately and overrides the sprite count. If it is not
                    // an integer, the JSONException is printed and Gson's value stays.
                    if (retMap.has("frame_count"))
                        try {
                            ret.setSpritecount(retMap.getInt("frame_count"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }

            }
            if (ret != null) {
                sprites.add(ret);
            }
        }
        return sprites;
    }

    /**
     * Appends rather than replaces, so calling it twice leaves two sprites.
     */
    public void setSprite(Sprite sprite) {
        this.sprite.add(sprite);
    }

    public String getAnimation() {
        return animation;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
