/*
 * Holds one entry of a level's puzzle list as Gson reads it from JSON. The entry carries the
 * puzzle definition, on-screen objects and hotspots, audio and picture capture flags, and the
 * interactions for completion, success and failure. Each field is bound to its JSON key by
 * @SerializedName, so renaming a Java field is harmless, but changing a key string stops existing
 * content from being read. Gson fills the fields directly, so the setters matter only for code
 * that builds pages by hand. Keys missing from the JSON leave object fields null and boolean
 * fields false.
 */
package quamerex.parser.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActivityPage {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("activityName")
    @Expose
    private String activityName;
    /**
     * Bound to the key spelled exactly "randamization". The content files must use that spelling,
     * or the flag silently reads as false.
     */
    @SerializedName("randamization")
    @Expose
    private boolean randamization;
    @SerializedName("puzzle")
    @Expose
    private Puzzle puzzle;
    @SerializedName("recordAudio")
    @Expose
    private boolean recordAudio;
    @SerializedName("takePicture")
    @Expose
    private boolean takePicture;
    /**
     * Both this list and objects on the next line are typed List<Object>, so Gson gives each
     * element its generic form. A JSON object becomes a LinkedTreeMap, a number becomes a Double
     * and a string stays a String, so callers must check each element and cast it. The = null
     * initializers only matter when the key is absent.
     */
    @SerializedName("random_puzzle_objects")
    @Expose
    private List<Object> randomPuzzleObjects = null;@SerializedName("objects")
    @Expose
    private List<Object> objects = null;
    /**
     * hotspots and image_hotspots are two separate keys decoded into the same HotSpots type.
     * Neither field has an initializer, so each stays null rather than empty when its key is
     * missing.
     */
    @SerializedName("hotspots")
    @Expose
    private List<HotSpots> hotSports;
    @SerializedName("image_hotspots")
    @Expose
    private List<HotSpots> imageHotSports;
    @SerializedName("shadows")
    @Expose
    private List<Object> shadows = null;
    @SerializedName("audio")
    @Expose
    private String audio;
    @SerializedName("audioObject")
    @Expose
    private AudioObject audioObject;
    @SerializedName("pictureObject")
    @Expose
    private PictureObject pictureObject;
    /**
     * Completion, failure and success handlers are distinct EventInteraction subtypes. Each key
     * therefore decodes into its own class while sharing the action, animation, audio and sprite
     * fields.
     */
    @SerializedName("on_puzzle_completion")
    @Expose
    private OnPuzzleCompletion onPuzzleCompletion;
    @SerializedName("on_faliure_interaction")
    @Expose
    private OnFaliureInteraction onFaliureInteraction;
    @SerializedName("on_success_interaction")
    @Expose
    private OnSuccessInteraction onSuccessInteraction;
    /**
     * Destination and source objects arrive as independent lists. Nothing here pairs them or
     * checks that their sizes match.
     */
    @SerializedName("destination_object")
    @Expose
    private List<DestinationObject> destinationObject = null;
    @SerializedName("source_object")
    @Expose
    private List<SourceObject> sourceObject = null;
    @SerializedName("doneButton")
    @Expose
    private boolean doneButton;

    @SerializedName("doneButtonObject")
    @Expose
    private DoneButtonObject doneButtonObject;


    /**
     * Returns the stored list itself, not a copy, so any change a caller makes to its contents
     * shows up in this page.
     */
    public List<HotSpots> getImageHotSpots() {
        return imageHotSports;
    }

    public void setImageHotSports(List<HotSpots> imageHotSports) {
        this.imageHotSports = imageHotSports;
    }

    public List<HotSpots> getHotSports() {
        return hotSports;
    }

    public void setHotSports(List<HotSpots> hotSports) {
        this.hotSports = hotSports;
    }


    public AudioObject getAudioObject() {
        return audioObject;
    }

    public void setAudioObject(AudioObject audioObject) {
        this.audioObject = audioObject;
    }

    public PictureObject getPictureObject() {
        return pictureObject;
    }

    public void setPictureObject(PictureObject pictureObject) {
        this.pictureObject = pictureObject;
    }

    public boolean isRandamization() {
        return randamization;
    }

    public void setRandamization(boolean randamization) {
        this.randamization = randamization;
    }

    public OnPuzzleCompletion getOnPuzzleCompletion() {
        return onPuzzleCompletion;
    }

    public void setOnPuzzleCompletion(OnPuzzleCompletion onPuzzleCompletion) {
        this.onPuzzleCompletion = onPuzzleCompletion;
    }

    public OnFaliureInteraction getOnFaliureInteraction() {
        return onFaliureInteraction;
    }

    public void setOnFaliureInteraction(OnFaliureInteraction onFaliureInteraction) {
        this.onFaliureInteraction = onFaliureInteraction;
    }

    public OnSuccessInteraction getOnSuccessInteraction() {
        return onSuccessInteraction;
    }

    public void setOnSuccessInteraction(OnSuccessInteraction onSuccessInteraction) {
        this.onSuccessInteraction = onSuccessInteraction;
    }

    public List<Object> getRandomPuzzleObjects() {
        return randomPuzzleObjects;
    }

    public void setRandomPuzzleObjects(List<Object> randomPuzzleObjects) {
        this.randomPuzzleObjects = randomPuzzleObjects;
    }

    public List<DestinationObject> getDestinationObject() {
        return destinationObject;
    }

    public void setDestinationObject(List<DestinationObject> destinationObject) {
        this.destinationObject = destinationObject;
    }

    public List<SourceObject> getSourceObject() {
        return sourceObject;
    }

    public void setSourceObject(List<SourceObject> sourceObject) {
        this.sourceObject = sourceObject;
    }


    public Puzzle getPuzzle() {
        return puzzle;
    }

    public void setPuzzle(Puzzle puzzle) {
        this.puzzle = puzzle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public boolean isRecordAudio() {
        return recordAudio;
    }

    public void setRecordAudio(boolean recordAudio) {
        this.recordAudio = recordAudio;
    }

    public boolean isTakePicture() {
        return takePicture;
    }

    public void setTakePicture(boolean takePicture) {
        this.takePicture = takePicture;
    }


    public DoneButtonObject getDoneButtonObject() {
        return doneButtonObject;
    }

    public void setDoneButtonObject(DoneButtonObject doneButtonObject) {
        this.doneButtonObject = doneButtonObject;
    }

}
