/*
 * Holds a puzzle background image and its placement: image source plus z-index, position and size,
 * all as plain strings with matching getters and setters. Unlike Hotspots, nothing here parses the
 * numbers, so callers get the text exactly as set, or null if never set.
 */
package com.velbevel.activities.model.componentlevel;

public class Puzzle_bg {
	private String z_index;

	private String height;

	private String image_src;

	private String y_pos;

	private String width;

	private String x_pos;

	public String getZ_index ()
	{
		return z_index;
	}

	public void setZ_index (String z_index)
	{
		this.z_index = z_index;
	}

	public String getHeight ()
	{
		return height;
	}

	public void setHeight (String height)
	{
		this.height = height;
	}

	public String getImage_src ()
	{
		return image_src;
	}

	public void setImage_src (String image_src)
	{
		this.image_src = image_src;
	}

	public String getY_pos ()
	{
		return y_pos;
	}

	public void setY_pos (String y_pos)
	{
		this.y_pos = y_pos;
	}

	public String getWidth ()
	{
		return width;
	}

	public void setWidth (String width)
	{
		this.width = width;
	}

	public String getX_pos ()
	{
		return x_pos;
	}

	public void setX_pos (String x_pos)
	{
		this.x_pos = x_pos;
	}

	@Override
	public String toString()
	{
		return "ClassPojo [z_index = "+z_index+", height = "+height+", image_src = "+image_src+", y_pos = "+y_pos+", width = "+width+", x_pos = "+x_pos+"]";
	}
}
