/*
 * Holds a hotspot's attributes entirely as strings, with a getter and setter for each and no
 * conversion or checks. Gson's SerializedName annotation lets a hyphenated key fill one of the
 * Java fields.
 */
package com.velbevel.activities.model.componentlevel;

import com.google.gson.annotations.SerializedName;

public class Image_hotspots {

	/**
	 * Gson fills this field from the key "z-index", while z_index below is filled from "z_index";
	 * the two are independent, so to find a stacking value given under either spelling, check both
	 * getZindex and getZ_index.
	 */
	@SerializedName("z-index")
	private String zindex;

	private String id;

	private String z_index;

	private String category;

	private String height;

	private String right_answer;

	private String y_pos;

	private String width;

	private String x_pos;

	private String image_src;

	public String getId ()
	{
		return id;
	}

	public void setId (String id)
	{
		this.id = id;
	}

	public String getZ_index ()
	{
		return z_index;
	}

	public void setZ_index (String z_index)
	{
		this.z_index = z_index;
	}

	public String getCategory ()
	{
		return category;
	}

	public void setCategory (String category)
	{
		this.category = category;
	}

	public String getHeight ()
	{
		return height;
	}

	public void setHeight (String height)
	{
		this.height = height;
	}

	public String getRight_answer ()
	{
		return right_answer;
	}

	public void setRight_answer (String right_answer)
	{
		this.right_answer = right_answer;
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

	public String getZindex ()
	{
		return zindex;
	}

	public void setZindex (String zindex)
	{
		this.zindex = zindex;
	}

	@Override
	public String toString()
	{
		return "ClassPojo [id = "+id+", z_index = "+z_index+", category = "+category+", height = "+height+", right_answer = "+right_answer+", image_src = "+image_src+", y_pos = "+y_pos+", width = "+width+", x_pos = "+x_pos+", z-index = "+zindex+"]";
	}
}
