package com.velbevel.bulbul.util.factory;

import android.graphics.Point;

import quamerex.util.GlobalClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Frame is used to define the size and position of a JSON sub element 
 */
public class Frame {
	
	/** The frame size_ x. */
	public int frameSize_X;
	
	/** The frame size_ y. */
	public int frameSize_Y;
	
	/** The frame position_ x. */
	public float framePosition_X;
	
	/** The frame position_ y. */
	public float framePosition_Y;
	
	/**
	 * Takes int positions and stores them in the float fields. Unlike the JSON constructor, it
	 * applies no resolution scaling.
	 */
	public Frame(int sizeX, int sizeY, int posX, int posY) {

		this.frameSize_X = sizeX;
		this.frameSize_Y = sizeY;
		this.framePosition_X = posX;
		this.framePosition_Y = posY;
		
	}

	/**
	 * Constructor of Class Frame. It reads the JSON object passed as parameter and extracts 
	 * the size and position from it.
	 * 
	 * @param jsonFrame The JSON object is passed, this is read and 
	 *  size and position of the view is extracted.
	 */
	public Frame(JSONObject jsonFrame) {	
	try {
			if (jsonFrame != null) {
			System.out.println(jsonFrame.toString());

			if (jsonFrame.has("FrameSize")) {
					String  temp = jsonFrame.getString("FrameSize");
				// The first and last characters are dropped, whatever they are. For example,
				// "{120, 80}" becomes "120, 80", and the comma then splits it into width and
				// height.
				temp = temp.substring(1,temp.length()-1);
				try {
					// An integer parse is tried first. A decimal such as "120.7" falls back to a
					// float parse and is truncated toward zero, giving 120.
					this.frameSize_X = Integer.parseInt( temp.split(",")[0].trim() );
				} catch (NumberFormatException e) {
					this.frameSize_X = (int)Float.parseFloat( temp.split(",")[0].trim() );
				}
				try {
					// With no comma in the value, index 1 throws ArrayIndexOutOfBoundsException.
					// Only NumberFormatException is caught here, so that error leaves the
					// constructor.
					this.frameSize_Y = Integer.parseInt( temp.split(",")[1].trim() );
				} catch (NumberFormatException e) {
					this.frameSize_Y = (int)Float.parseFloat( temp.split(",")[1].trim() );
				}
				// Sizes are scaled with the flag false and positions with true. Keep each flag
				// matched to the kind of value it scales.
				if (GlobalClass.resolution) {
					Point p = GlobalClass.getScalledPoint(frameSize_X, frameSize_Y, false);
					frameSize_X = p.x;
					frameSize_Y = p.y;
				}
			}
			
			if (jsonFrame.has("FramePosition")) {
					String  temp = jsonFrame.getString("FramePosition");
					temp = temp.substring(1,temp.length()-1);
					// A malformed position is swallowed. The fields keep what they held before,
					// and scaling below still runs on them.
					try {
						this.framePosition_X = Float.parseFloat( temp.split(",")[0].trim() );
						this.framePosition_Y = Float.parseFloat( temp.split(",")[1].trim() );						
					} catch (Exception e) {
					}
				System.out.println( "GlobalClass.resolution" + GlobalClass.resolution);
					if (GlobalClass.resolution) {
					Point p = GlobalClass.getScalledPoint(framePosition_X, framePosition_Y, true);
					framePosition_X = p.x;
					framePosition_Y = p.y;
				}
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 *  Set the frame Size for the view.
	 *  
	 * @param sizeX Width of the component
	 * @param sizeY Height of the component		
	 */
	public void setFrameSize(int sizeX, int sizeY) {
		this.frameSize_X = sizeX;
		this.frameSize_Y = sizeY;
	}

	/**
	 * Set the Frame Position for the view.
	 * 
	 * @param posX X axis of top left corner (origin)
	 * @param posY Y axis of top left corner (origin)
	 */
	public void setFramePosition(float posX, float posY) {
		this.framePosition_X = posX;
		this.framePosition_Y = posY;
	}
	
}
