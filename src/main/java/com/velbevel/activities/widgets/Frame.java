/*
 * Plain holder for a frame's integer size and float position, used by SpriteImageBox to size and
 * place its sprite view; the setters store values as given, with no checks.
 */
package com.velbevel.activities.widgets;

public class Frame {
	private int frameSizeX, frameSizeY;
	private float framePositionX, framePositionY;

	/**
	 * Integer positions are widened to float when stored, and each pair setter just calls the two
	 * single-axis setters.
	 */
	public Frame(int sizeX, int sizeY, int posX, int posY) {
		setFrameSizeX(sizeX);
		setFrameSizeY(sizeY);
		setFramePositionX(posX);
		setFramePositionY(posY);
	}

	public void setFrameSize(int sizeX, int sizeY) {
		setFrameSizeX(sizeX);
		setFrameSizeY(sizeY);
	}

	public void setFramePosition(float posX, float posY) {
		setFramePositionX(posX);
		setFramePositionY(posY);
	}

	public int getFrameSizeX() {
		return frameSizeX;
	}

	public void setFrameSizeX(int frameSizeX) {
		this.frameSizeX = frameSizeX;
	}

	public int getFrameSizeY() {
		return frameSizeY;
	}

	public void setFrameSizeY(int frameSizeY) {
		this.frameSizeY = frameSizeY;
	}

	public float getFramePositionX() {
		return framePositionX;
	}

	public void setFramePositionX(float framePositionX) {
		this.framePositionX = framePositionX;
	}

	public float getFramePositionY() {
		return framePositionY;
	}

	public void setFramePositionY(float framePositionY) {
		this.framePositionY = framePositionY;
	}
}
