/*
 * Describes one tappable area of a puzzle: position, size and layering arrive as strings and
 * become numbers only when read, through parseString, while id, category and right_answer stay
 * text with setters.
 */
package com.velbevel.activities.model.taptoplay;

public class Hotspots {
	private String id;
	
	private String z_index;
	
	private String category;
	
	private String height;
	
	private String right_answer;
	
	private String y_pos;
	
	private String width;
	
	private String x_pos;

	private String image_src;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The cast truncates toward zero, so a stored "3.9" gives 3 and "-1.5" gives -1.
	 */
	public int getZ_index() {
		return (int) parseString(z_index);
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public float getHeight() {
		return parseString(height);
	}

	public String getRight_answer() {
		return right_answer;
	}

	public void setRight_answer(String right_answer) {
		this.right_answer = right_answer;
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
		return "ClassPojo [id = " + id + ", z_index = " + z_index
				+ ", category = " + category + ", height = " + height
				+ ", right_answer = " + right_answer + ", y_pos = " + y_pos
				+ ", width = " + width + ", x_pos = " + x_pos + "]";
	}

	public String getImage_src() {
		return image_src;
	}

	/**
	 * Any string Float.parseFloat rejects, including null, empty or "abc", yields 0, so a missing
	 * size reads as zero rather than failing.
	 */
	private float parseString(String f) {
		try {
			return Float.parseFloat(f);
		} catch (Exception e) {}
		
		return 0;
		
	}
}
