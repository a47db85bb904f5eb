/*
 * Describes what an event triggers: an action name, animation, audio and a sprite, and serves as
 * the base of the On...Interaction models. The sprite may be plain text or a nested object, and
 * getSprite rebuilds a Sprite only for the object form.
 */
package quamerex.parser.models;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventInteraction {
    @SerializedName("action")
    @Expose
    private String action;
    @SerializedName("animation")
    @Expose
    private String animation;
    @SerializedName("audio")
    @Expose
    private String audio;

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    /**
     * Builds a new Sprite on each call. The Gson map is wrapped in a JSONObject, written back to
     * JSON text and parsed into a Sprite. frame_count is then copied through getInt, which turns a
     * value Gson stored as a Double, such as 12.0, into 12. On a JSONException the trace is
     * printed and the Sprite is returned without the count.
     */
    public Sprite getSprite() {
        // "sprite" is either a plain string or a JSON object parsed by Gson into a map
        if(sprite == null || sprite instanceof String){
            return null;
        }
        LinkedTreeMap<String, Object> treeMap = (LinkedTreeMap<String, Object>) sprite;
        JSONObject jsonObject = new JSONObject(treeMap);
        Sprite spr = new Gson().fromJson(jsonObject.toString(), Sprite.class);
        try{
            if(jsonObject.has("frame_count")) {
                spr.setSpritecount(jsonObject.getInt("frame_count"));
            }
        }catch (JSONException jex){
            jex.printStackTrace();
        }

        return  spr;
    }

    public void setSprite(Object sprite) {
        this.sprite = sprite;
    }

    @SerializedName("sprite")
    @Expose
    private Object sprite;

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
