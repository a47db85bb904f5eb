/*
 * Adds action, sprite value and name to the component-level Sprite; getSprite parses its text
 * through the overridden parseString, giving 0 when null or unparseable.
 */
package com.velbevel.activities.model.taptoplay;

public class Sprite extends com.velbevel.activities.model.componentlevel.Sprite{
	 private String action;
     
     private String sprite;
     
     private String spritename;

	public String getAction() {
		return action;
	}



public float getSprite() {
	return parseString(sprite);
}

	public String getSpritename() {
		return spritename;
	}

	@Override
	public float parseString(String f) {
		try {
			return Float.parseFloat(f);
		} catch (Exception e) {}
		
		return 0;
	}
}
