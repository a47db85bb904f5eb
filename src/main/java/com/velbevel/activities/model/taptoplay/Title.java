/*
 * Holds a puzzle heading: text, title and font as settable strings, plus an image whose position,
 * size and z_index are stored as text and parsed on every read.
 */
package com.velbevel.activities.model.taptoplay;

public class Title {
	private String text;
	
	private String fontStyle;
 
    private String height;
    
    private String z_index;
    
    private String image_src;
    
    private String y_pos;
    
    private String width;
    
    private String x_pos;
    
    private String title;

	/**
	 * The float is cast to int, so "4.6" gives 4, and unparseable text gives 0.
	 */
	public int getZ_index() {
		return (int) parseString(z_index);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public float getHeight() {
		return parseString(height);
	}


	public String getImage_src() {
		return image_src;
	}

	public void setImage_src(String image_src) {
		this.image_src = image_src;
	}

	public float getY_pos() {
		return parseString(y_pos);
	}

	public float getWidth() {
		return parseString(width);
	}

	public float getX_pos() {
		return parseString(x_pos);
	}

	public String getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}

	/**
	 * Public here, unlike the private copy in Hotspots and Puzzle_bg; null, empty or non-numeric
	 * text returns 0.
	 */
	public float parseString(String f) {
		try {
			return Float.parseFloat(f);
		} catch (Exception e) {}
		
		return 0;
		
	}
}
