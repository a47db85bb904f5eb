/*
 * Holds the content of one puzzle: an id, a Title and a Puzzle_bg for its heading and background,
 * plus text, audio, font and option settings. Every field has a plain getter and setter, and
 * unlike the layout classes nothing here is parsed, so numeric and yes/no values reach callers as
 * raw strings or null.
 */
package com.velbevel.activities.model.taptoplay;

public class Puzzle {
	 private String id;
	 
     private Title title;

     private String text;
     
     /**
      * A flag kept as text with no conversion here, so callers compare the string themselves; the
      * same holds for isImage.
      */
     private String hasSwapping;
     
     private Puzzle_bg puzzle_bg;
     
     private String audio;
    
     private String isImage;
     
     private String fontStyle;
     
     /**
      * Counts stored as strings with no parsing here, unlike the geometry in Puzzle_bg and Title;
      * a caller needing a number must convert it and handle null or bad text.
      */
     private String num_of_options;
     
     private String moves_ToComplete;
     

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	    public Title getTitle ()
	    {
	        return title;
	    }

	    public void setTitle (Title title)
	    {
	        this.title = title;
	    }

	    public String getText ()
	    {
	        return text;
	    }

	    public void setText (String text)
	    {
	        this.text = text;
	    }

	

	public String getHasSwapping() {
		return hasSwapping;
	}

	public void setHasSwapping(String hasSwapping) {
		this.hasSwapping = hasSwapping;
	}

	public Puzzle_bg getPuzzle_bg() {
		return puzzle_bg;
	}

	public void setPuzzle_bg(Puzzle_bg puzzle_bg) {
		this.puzzle_bg = puzzle_bg;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getIsImage() {
		return isImage;
	}

	public void setIsImage(String isImage) {
		this.isImage = isImage;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}

	public String getNum_of_options() {
		return num_of_options;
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

	@Override
	public String toString() {
		return "ClassPojo [id = " + id + ", title = " + title + ", text = "
				+ text + ", hasSwapping = " + hasSwapping + ", puzzle_bg = "
				+ puzzle_bg + ", audio = " + audio + ", isImage = " + isImage
				+ ", fontStyle = " + fontStyle + ", num_of_options = "
				+ num_of_options + ", moves_ToComplete = " + moves_ToComplete
				+ "]";
	}
}
