/*
 * Gives the background image and its placement for a puzzle; the image source is returned as
 * stored, while position, size and z_index are parsed on each read, with 0 for missing or bad
 * text.
 */
package com.velbevel.activities.model.taptoplay;

public class Puzzle_bg {
	private String image_src;
	
	private String z_index;
	
	private String height;
	
	private String y_pos;
	
	private String width;
	
	private String x_pos;

	public String getImage_src() {
		return image_src;
	}


	/**
	 * Truncated toward zero by the cast, so "2.7" becomes 2.
	 */
	public int getZ_index() {
		return (int) parseString(z_index);
	}

	public float getHeight() {
		return parseString(height);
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

	@Override
	public String toString() {
		return "ClassPojo [z_index = " + z_index + ", height = " + height
				+ ", image_src = " + image_src + ", y_pos = " + y_pos
				+ ", width = " + width + ", x_pos = " + x_pos + "]";
	}


	private float parseString(String f) {
		try {
			return Float.parseFloat(f);
		} catch (Exception e) {
		}

		return 0;

	}
}
