/*
 * Base RelativeLayout for page elements, holding state that subclasses such as ImageBox set while
 * parsing. It holds the page id, the tap action, the page action, an accelerometer action, whether
 * any effect is configured, and a stacking index.
 */
package com.velbevel.bulbul.util.factory;

import android.content.Context;
import android.widget.RelativeLayout;

public class Layer extends  RelativeLayout{


	public boolean isHasEffect() {
		return hasEffect;
	}

	public void setHasEffect(boolean hasEffect) {
		this.hasEffect = hasEffect;
	}

	public String getAcceleremeterAction() {
		return acceleremeterAction;
	}

	public void setAcceleremeterAction(String acceleremeterAction) {
		this.acceleremeterAction = acceleremeterAction;
	}



	public int zIndex;
	private String pageId;
	private String action;
	private String pageAction;
	private boolean hasEffect;

	public boolean hasEffect() {
		return hasEffect;
	}

	/**
	 * Writes the same flag as setHasEffect; ImageBox calls this whenever a touchfx, pagefx or
	 * accelerometerfx block is present.
	 */
	public void isEffect(boolean hasEffect) {
		this.hasEffect = hasEffect;
	}

	private String acceleremeterAction;

	/**
	 * Also makes the layer fill its parent; the one-argument constructor sets no layout params and
	 * leaves zIndex at 0.
	 */
	public Layer(Context context,int zIndex) {
		super(context);
		this.zIndex = zIndex;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
	}
	public Layer(Context context) {
		super(context);

	}
	
	public void setPosition(float frameX, float frameY) {		
		
		// Both coordinates are floored, so 10.6,10.6 gives 10 left and 10 top padding.
		setPadding((int) Math.floor(frameX), (int) Math.floor(frameY), 0, 0);
	}
	
	public int getzIndex() {
		return zIndex;
	}
	
	/**
	 * zIndex:<br>
	 * Specifies where the overlay appears in the vertical stacking of a page.
	 * @param zIndex
	 */
	public void setzIndex(int zIndex) {
		this.zIndex = zIndex;
	}


	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}



	public String getPageAction() {
		return pageAction;
	}

	public void setPageAction(String pageAction) {
		this.pageAction = pageAction;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
}
