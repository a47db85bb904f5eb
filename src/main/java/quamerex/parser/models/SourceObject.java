/*
 * Holds one on-screen item read from JSON by Gson: its position and size, stacking order, image,
 * category and id, five optional interaction objects, and media and text fields such as audio,
 * instruction and text. Each field is bound to a JSON key through @SerializedName and marked
 * @Expose, so it is still read when Gson is built to skip unannotated fields. Keys absent from the
 * JSON leave the Java defaults of 0, false or null, so callers must expect nulls for strings and
 * interactions. Objects sort by their index field through compareTo.
 */
package quamerex.parser.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SourceObject implements Comparable<SourceObject> {
	/**
	 * Keys mix snake_case and camelCase (x_pos beside recordAudio and takePicture); each must
	 * match the JSON key character for character, or the field stays at its default.
	 */
	@SerializedName("x_pos")
	@Expose
	private float xPos;
	@SerializedName("y_pos")
	@Expose
	private float yPos;
	@SerializedName("width")
	@Expose
	private float width;
	@SerializedName("height")
	@Expose
	private float height;
	/**
	 * Stacking order for drawing; sorting does not use it, since compareTo reads index instead.
	 */
	@SerializedName("z_index")
	@Expose
	private int zIndex;
	@SerializedName("image_src")
	@Expose
	private String imageSrc;
	@SerializedName("category")
	@Expose
	private String category;
	@SerializedName("id")
	@Expose
	private String id;
	@SerializedName("on_load_interaction")
	@Expose
	private OnLoadInteraction onLoadInteraction;
	/**
	 * The serialized key is spelled on_faliure_interaction, and JSON using any other spelling will
	 * not fill this field.
	 */
	@SerializedName("on_faliure_interaction")
	@Expose
	private OnFaliureInteraction onFaliureInteraction;
	@SerializedName("on_success_interaction")
	@Expose
	private OnSuccessInteraction onSuccessInteraction;
	@SerializedName("on_release_interaction")
	@Expose
	private OnReleaseInteraction onReleaseInteraction;
	@SerializedName("on_selection_interaction")
	@Expose
	private OnSelectionInteraction onSelectionInteraction;
	/**
	 * Sole sort key used by compareTo.
	 */
	@SerializedName("index")
	@Expose
	private int index;
	@SerializedName("instruction")
	@Expose
	private String instruction;

	@SerializedName("audio")
	@Expose
	private String audio;

	@SerializedName("recordAudio")
	@Expose
	private boolean recordAudio;

	@SerializedName("segment")
	@Expose
	private int segment;


	@SerializedName("text")
	@Expose
	private String text;

	@SerializedName("takePicture")
	@Expose
	private boolean takePicture;

	@SerializedName("player")
	@Expose
	private String player;

	public int getSegment() {
		return segment;
	}

	public void setSegment(int segment) {
		this.segment = segment;
	}

	public String getPlayer() {
		return player;
	}

	public void setPlayer(String player) {
		this.player = player;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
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


	public OnLoadInteraction getOnLoadInteraction() {
		return onLoadInteraction;
	}

	public void setOnLoadInteraction(OnLoadInteraction onLoadInteraction) {
		this.onLoadInteraction = onLoadInteraction;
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

	public OnReleaseInteraction getOnReleaseInteraction() {
		return onReleaseInteraction;
	}

	public void setOnReleaseInteraction(OnReleaseInteraction onReleaseInteraction) {
		this.onReleaseInteraction = onReleaseInteraction;
	}

	public OnSelectionInteraction getOnSelectionInteraction() {
		return onSelectionInteraction;
	}

	public void setOnSelectionInteraction(OnSelectionInteraction onSelectionInteraction) {
		this.onSelectionInteraction = onSelectionInteraction;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getZIndex() {
		return zIndex;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getYPos() {
		return yPos;
	}

	public void setYPos(float Y_pos) {
		this.yPos = Y_pos;
	}

	public float getXPos() {
		return xPos;
	}

	public void setXPos(float X_pos) {
		this.xPos = X_pos;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String Background) {
		this.imageSrc = Background;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public int compareTo(@NonNull SourceObject sourceObject) {
		if (index > sourceObject.getIndex()) return 1;
		if (index < sourceObject.getIndex()) return -1;
		return 0;
	}
}
