package com.velbevel.bulbul.util.factory;

import android.os.Vibrator;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds ball position and velocity inside a pixel surface. The centre is clamped to half the image
 * size from each edge, so the whole image stays inside.
 */
public class BouncingModel {

	/**
	 * This object must be locked when using internal state
	 */
	public final Object LOCK = new Object();

	/**
	 * Velocity at which we stop bouncing
	 */
	private static final float STOP_BOUNCING_VELOCITY = 2.f;

	/**
	 * Scale applied to acceleration and velocity, and how much velocity is kept after a bounce.
	 */
	private float pixelsPerMeter = 5f;
	/**
	 * The fraction of velocity kept, with its sign reversed, after hitting an edge.
	 */
	private float rebound = 0.5f;
	
	/**
	 * Current ball position in pixel units
	 */
	public float ballPixelX, ballPixelY;

	/**
	 * accelerometer readings
	 */
	private float accelX, accelY;

	/**
	 * Current ball velocity
	 */
	private float velocityX, velocityY;

	/**
	 * drawnig dimensions transmitted to us
	 */
	private int pixelWidth, pixelHeight;

	// Image Dimensions

	private int ImageHalfWidth;
	private int ImageHalfHeight;


	/**
	 * last timestamp the model was computed
	 */
	private volatile long lastTimeMs = -1;

	/**
	 * Vibrator used when the ball bounces, kept atomically so it
	 * can be set from another thread.
	 */
	private AtomicReference<Vibrator> vibratorRef = new AtomicReference<Vibrator>();

	/**
	 * The halves use integer division, so a 75 px wide image gives 37.
	 */
	public BouncingModel(int imageWidth, int imageHeight){
		this.ImageHalfWidth = imageWidth/2;
		this.ImageHalfHeight = imageHeight/2;
	}
	/**
	 * Set accelerometer latest readings
	 * @param x In meters/sec**2
	 * @param y In meters/sec**2
	 */
	public void setAccel(float x, float y) {
		synchronized (LOCK) {
			accelX = x;
			accelY = y;
		}
	}

	/**
	 * Set information about the drawing surface in pixel
	 * coordinates.
	 * @param width
	 * @param height
	 */
	public void setSize(int width, int height) {
		synchronized (LOCK) {
			pixelWidth = width;
			pixelHeight = height;
		}
	}

	/**
	 * Set information about image dimentions 

	 */
	public void setImageDimentions(int width, int height) {
			// Written without LOCK, unlike the other setters.
			this.ImageHalfWidth = width/2;
			this.ImageHalfHeight = height/2;
		
	}

	/**
	 * Moves the ball to the given position with no velocity.
	 */
	public void moveBall(int x, int y) {
		synchronized (LOCK) {
			ballPixelX = x;
			ballPixelY = y;
			velocityX = velocityY = 0;
		}
	}
	/**
	 * Computes the physical model for our ball. Namely, update velocity
	 * and direction (if it bounces off a wall) of the ball based on
	 * the elapsed time and the latest accelerometer information.
	 */
	public void updatePhysics() {

		float ax, ay;
		float pH, pW;
		float velX, velY;
		float dX, dY;

		synchronized (LOCK) {
			// State is copied under the lock, stepped outside it and written back at the end.
			pW = pixelWidth;
			pH = pixelHeight;
			dX = ballPixelX;
			dY = ballPixelY;
			velX = velocityX;
			velY = velocityY;
			ax = accelX ;
			// accelY is negated, so a positive y reading moves the ball toward smaller pixel y.
			ay = -accelY;
		}

		// No step runs until a size is known, and the clock is not started either.
		if (pW <= 0 || pH <= 0)
			return;

		final long now = System.currentTimeMillis();

		// This can occur the first time we get called
		if (lastTimeMs < 0) {
			// The first call only records the time, so the ball does not move on it.
			lastTimeMs = now;
			return;
		}
		// dT is in milliseconds of wall time, so a long gap between calls produces one large step.
		final float dT = (float)(now - lastTimeMs);
		lastTimeMs = now;

		// compute the new position and velocity of the ball
		velX += ax * dT/1000.f * pixelsPerMeter;
		velY += ay * dT/1000.f * pixelsPerMeter;
		// With pixelsPerMeter 5 and a 16 ms step, an acceleration of 9.8 adds 0.784 to the
		// velocity, and a velocity of 10 moves the ball 0.8 px.
		dX += velX * dT/1000.f * pixelsPerMeter;
		dY += velY * dT/1000.f * pixelsPerMeter;

		boolean bouncedY = false;
		// Make bottom of Image touching to horrizontal axis of display.

		if (dY - ImageHalfHeight < 0) { // Top

			// The ball is clamped to the edge and its velocity reversed. With rebound 0.5, a
			// velocity of -10 becomes 5.
			dY = ImageHalfHeight;
			velY = -velY * rebound;
			bouncedY = true;
		}else if (dY + ImageHalfHeight  > pH) { //Bottom

			dY = pH - ImageHalfHeight;
			velY = -velY * rebound;
			bouncedY = true;
		}

		if (bouncedY) {
			// Zero-out a small velocity so the ball doesn't keep bouncing.
			if (Math.abs(velY) < STOP_BOUNCING_VELOCITY) {
				// A rebound slower than 2 stops the ball on that axis and does not count as a
				// bounce. With rebound 0.5, a velocity of 3 becomes -1.5 and then 0.
				bouncedY = false;
				velY = 0;
			}
		}

		boolean bouncedX = false;

		// Uses the same clamping and damping as the y axis.
		if (dX - ImageHalfWidth < 0 ) { // left

			dX = ImageHalfWidth;
			velX = -velX * rebound;
			bouncedX = true;
		} else if (dX + ImageHalfWidth > pW) { //right

			dX = pW - ImageHalfWidth;
			velX = -velX * rebound;
			bouncedX = true;
		}

		if (bouncedX) {
			// Zero-out a small velocity so the ball doesn't keep bouncing.
			if (Math.abs(velX) < STOP_BOUNCING_VELOCITY) {
				bouncedX = false;
				velX = 0;
			}
		}

		synchronized (LOCK) {
			ballPixelX = dX;
			ballPixelY = dY;
			velocityX = velX;
			velocityY = velY;
		}

		// Vibrates only when a bounce kept its velocity, and only if a vibrator was set.
		if (bouncedX || bouncedY) {
			Vibrator v = vibratorRef.get();
			if (v != null)
				v.vibrate(0);
		}
	}



	/**
	 * Sets a vibrator to be used when the ball bounces off a wall.
	 * @param v
	 */
	public void setVibrator(Vibrator v) {
		vibratorRef.set(v);
	}

	/**
	 * 0 is light, 1 medium and 2 heavy; any other value falls back to medium. A heavier type
	 * scales motion down and keeps less speed after a bounce: heavy keeps 20%.
	 */
	public void setBounceType(int bounceType) {
		switch (bounceType){
		case 0: // Light
			pixelsPerMeter = 8f;
			rebound = 0.8f;
			break;
		case 1: // Medium
			pixelsPerMeter = 5f;
			rebound = 0.5f;
			break;
		case 2: // Heavy
			pixelsPerMeter = 2f;
			rebound = 0.2f;
			break;
		default:
			pixelsPerMeter = 5f;
			rebound = 0.5f;
		}
	}

}
