/*
 * Describes the content of a single puzzle: display options such as font, image or text mode and
 * swapping, sizes, counts, audio and image sources, plus a nested Title and Puzzle_bg. Most values
 * are stored and returned as raw strings; only height, width and shadow count are converted on
 * read, each falling back to 0 when missing or malformed. Height, width, shadow count and the back
 * image have getters but no setters.
 */
package com.velbevel.activities.model.componentlevel;

public class Puzzle {
	private String fontStyle;
	private String isImage;
	private String moves_ToComplete;
	private String height;
	private String audio;
	private String hasSwapping;
	private String width;
	private String num_of_options;
	private String num_of_shadows;
	private String image_src_back;

	private String image_src;

	private Title title;

	private String text;

	private Puzzle_bg puzzle_bg;

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getHasSwapping() {
		return hasSwapping;
	}

	public void setHasSwapping(String hasSwapping) {
		this.hasSwapping = hasSwapping;
	}

	public Puzzle_bg getPuzzle_bg ()
	{
		return puzzle_bg;
	}

	public void setPuzzle_bg (Puzzle_bg puzzle_bg)
	{
		this.puzzle_bg = puzzle_bg;
	}

	public String getAudio ()
	{
		return audio;
	}

	public void setAudio (String audio)
	{
		this.audio = audio;
	}

	public String getImage_src ()
	{
		return image_src;
	}

	public void setImage_src (String image_src)
	{
		this.image_src = image_src;
	}

	public String getIsImage ()
	{
		return isImage;
	}

	public void setIsImage (String isImage)
	{
		this.isImage = isImage;
	}

	public String getFontStyle ()
	{
		return fontStyle;
	}

	public void setFontStyle (String fontStyle)
	{
		this.fontStyle = fontStyle;
	}

	public String getNum_of_options() {
		return num_of_options;
	}

	/**
	 * Uses Integer.parseInt, so a decimal such as "2.0" fails and gives 0, unlike the float
	 * getters, which accept it.
	 */
	public int getNum_of_shadows() {
		try{
			return Integer.parseInt(num_of_shadows);
		}catch (Exception e){
			return 0;
		}
	}
	public String getImage_src_back() {
		return image_src_back;
	}

	public void setNum_of_options(String num_of_options) {
		this.num_of_options = num_of_options;
	}
	public String getMoves_ToComplete() {
		return moves_ToComplete;
	}

	public void setMoves_ToComplete(String moves_ToComplete) {
		this.moves_ToComplete = moves_ToComplete;
	}

	/**
	 * Gives the same result as the parseString path that getWidth uses, written inline: null or
	 * bad text returns 0.
	 */
	public float getHeight() {

		try
		{
			return Float.parseFloat(height);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public float getWidth() {

		return parseString(width);
	}

	// Returns 0 for null or unparsable values
	public float parseString(String str)
	{
		// Public, so other classes can reuse this conversion with the same 0 fallback.
		float floatNum = 0;
		try {
			floatNum = Float.parseFloat(str);
		}
		catch (Exception e) {
		}
		return floatNum;

	}

	@Override
	public String toString() {
		// Omits height, width, num_of_shadows and image_src_back.
		return "ClassPojo [title = " + title + ", text = " + text
				+ ", hasSwapping = " + hasSwapping + ", puzzle_bg = "
				+ puzzle_bg + ", audio = " + audio + ", image_src = "
				+ image_src + ", isImage = " + isImage + ", fontStyle = "
				+ fontStyle + ", num_of_options = "+
				num_of_options + ", moves_ToComplete = " +
				moves_ToComplete+"]";
	}
}
