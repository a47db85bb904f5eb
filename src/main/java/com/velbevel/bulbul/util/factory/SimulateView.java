package com.velbevel.bulbul.util.factory;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.util.Random;

/**
 * Draws one bitmap whose position comes from a single-particle Verlet simulation, from touch
 * drags, or from a fixed start position. startAnimation also rotates and translates the whole
 * view.
 */
public class SimulateView  extends View  implements SensorEventListener
{

	public static final int ANIM_DURATION = 10000;

	public static final int MAX_DELAY = 6000;

	private final ParticleSystem mParticleSystem = new ParticleSystem();
	private SensorManager mSensorManager;
	private Display mDisplay;
	private Bitmap mBitmap;
	private float mXOrigin;
	private float mYOrigin;
	private float mSensorX;
	private float mSensorY;
	private long mSensorTimeStamp;
	private long mCpuTimeStamp;
	private float mHorizontalBound;
	private float mVerticalBound;
	private boolean mtouch;
	private float mMetersToPixelsX;
	private float mMetersToPixelsY;
	private float touchX;
	private float touchY;
	private long mLastT;
	private float mLastDeltaT;
	private float mXPosition;
	private float mYPosition;
	private boolean mIsShakePerformed = false;
	private boolean mIsTouchMovePerformed = false;
	private float mXDpi;

	private float mYDpi;

	private Rect mDisplaySize = new Rect(); //the display size of the screen we receive
	private float mScale; //the scale of the view
	Context context;
	private static final float sBallDiameter = 0.004f;
	private static final float sBallDiameter2 = sBallDiameter * sBallDiameter;

	private static final float sFriction = 0.9f;

	public SimulateView(Context context,SensorManager mSensorManager ,Display mDisplay) {
		super(context);
		this.context=context;
		this.mSensorManager=mSensorManager;
		this.mDisplay=mDisplay;

		int sensorType = Sensor.TYPE_ACCELEROMETER;

		mAccelerometer = mSensorManager.getDefaultSensor(sensorType);

		DisplayMetrics metrics = new DisplayMetrics();

		mDisplay.getMetrics(metrics);

		mXDpi=metrics.xdpi;
		mYDpi=metrics.ydpi;

		// 0.0254 m per inch turns dots per inch into pixels per meter; 160 dpi gives about 6299
		// px/m.
		mMetersToPixelsX = mXDpi / 0.0254f;
		mMetersToPixelsY = mYDpi / 0.0254f;


		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	private Sensor mAccelerometer;

	public void setInitialPosition(float xOrigin,float yOrigin){
		mXOrigin=xOrigin;
		mYOrigin=yOrigin;
		mXPosition=mXOrigin;
		mYPosition=mYOrigin;

	}

	public void setImage(Bitmap bitmap){
		this.mBitmap=bitmap;
	}


	public void startSimulation() {
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
		startAnimation();
	}





	public void stopSimulation() {
		// make sure to turn our sensor off when the activity is paused
		mSensorManager.unregisterListener(this);
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if(mBitmap!=null){
			// compute the origin of the screen relative to the origin of
			// the bitmap
			mXOrigin = (w - mBitmap.getWidth()) * 0.5f;
			mYOrigin = (h - mBitmap.getHeight()) * 0.5f;
			// The bound is half the free space in meters. For example, width 1080, bitmap 200 and
			// 6299 px/m give about 0.0699 m either side of the center.
			mHorizontalBound = ((w / mMetersToPixelsX - mBitmap.getWidth() / mMetersToPixelsX) * 0.5f);
			mVerticalBound = ((h / mMetersToPixelsY - mBitmap.getHeight() / mMetersToPixelsY) * 0.5f);
		}

	}


	//======================================================================
	//SensorListener


	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;
		/*
		 * Record the accelerometer data. We need to take into account how
		 * the screen is rotated with respect to the sensors (which always
		 * return data in a coordinate space aligned to with the screen in
		 * its native orientation).
		 */

		switch (mDisplay.getRotation()) {
		case Surface.ROTATION_0:
			mSensorX = event.values[0];
			mSensorY = event.values[1];
			break;
		case Surface.ROTATION_90:
			mSensorX = -event.values[1];
			mSensorY = event.values[0];
			break;
		case Surface.ROTATION_180:
			mSensorX = -event.values[0];
			mSensorY = -event.values[1];
			break;
		case Surface.ROTATION_270:
			mSensorX = event.values[1];
			mSensorY = -event.values[0];
			break;
		}


	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}


	/**
	 * Methods for the ParticleSystem
	 *
	 *
	 */
	class ParticleSystem {
		/**
		 * With a single particle the j loop never runs, so only the wall clamp changes positions.
		 */
		static final int NUM_PARTICLES = 1;

		private Particle mBalls[] = new Particle[NUM_PARTICLES];

		/**
		 * Initialize the Particles to be sprites
		 */
		ParticleSystem() {
			/*
			 * Initially our particles have no speed or acceleration
			 */
			for(int i=0 ; i<mBalls.length ; i++) {
				mBalls[i] = new Particle();
			}
		}

		/*
		 * Update the position of each particle in the system using the
		 * Verlet Integration method.
		 */
		private void updatePositions(float sx, float sy, long timestamp) {
			final long t = timestamp;
			// The first call only records the time and the second only records dT. Integration
			// starts on the third call, because dTC needs the previous dT.
			if (mLastT != 0) {
				// Nanoseconds to seconds. Steps of 16 ms then 20 ms give dT 0.020 and dTC 1.25.
				final float dT = (float) (t - mLastT) * (1.0f / 1000000000.0f);
				if (mLastDeltaT != 0) {
					final float dTC = dT / mLastDeltaT;
					final int count = mBalls.length;
					for (int i = 0; i < count; i++) {
						Particle ball = mBalls[i];
						ball.computePhysics(sx, sy, dT, dTC);
					}
				}
				mLastDeltaT = dT;
			}
			mLastT = t;
		}



		public void update(float sx, float sy, long now) {
			// update the system's positions
			updatePositions(sx, sy, now);
			// We do no more than a limited number of iterations
		
			final int NUM_MAX_ITERATIONS = 10;

			/*
			 * Resolve collisions, each particle is tested against every
			 * other particle for collision. If a collision is detected the
			 * particle is moved away using a virtual spring of infinite
			 * stiffness.
			 */
			boolean more = true;
			final int count = mBalls.length;
			for (int k=0 ; k<NUM_MAX_ITERATIONS && more ; k++) {
				more = false;
				for (int i=0 ; i<count ; i++) {
					Particle curr = mBalls[i];
					for (int j=i+1 ; j<count ; j++) {
						Particle ball = mBalls[j];
						float dx = ball. mPosX - curr. mPosX;
						float dy = ball. mPosY - curr. mPosY;
						float dd = dx*dx + dy*dy;
						// Check for collisions
						if (dd <= sBallDiameter2) {
							/*
							 * add a little bit of entropy, after nothing
							 * is perfect in the universe.
							 */
							dx += ((float) Math.random() - 0.5f) * 0.0001f;
							dy += ((float) Math.random() - 0.5f) * 0.0001f;
							dd = dx*dx + dy*dy;
							// simulate the spring
							final float d = (float) Math.sqrt(dd);
							final float c = (0.5f * (sBallDiameter - d)) / d;
							curr. mPosX -= dx * c;
							curr. mPosY -= dy * c;
							ball.mPosX  += dx * c;
							ball.mPosY  += dy * c;
							more = true;
						}
					}
					/*
					 * Finally make sure the particle doesn't intersects
					 * with the walls.
					 */
					curr.resolveCollisionWithBounds();
				}
			}
		}

		public int getParticleCount() {
			return mBalls.length;
		}

		public float getPosX(int i) {
			return mBalls[i].mPosX;
		}

		public float getPosY(int i) {
			return mBalls[i].mPosY;
		}

		public void setPosX(int i,float mposx) {
			mBalls[i].mPosX=mposx;
		}

		public void setPosY(int i,float mposy) {
			mBalls[i].mPosY=mposy;
		}
	}

	/**
	 * Particle class
	 *
	 *
	 */
	class Particle {
		private float mPosX;
		private float mPosY;
		private float mAccelX;
		private float mAccelY;
		private float mLastPosX;
		private float mLastPosY;
		/**
		 * Multiplies the previous displacement each step, so it damps the particle's carried
		 * speed.
		 */
		private float mOneMinusFriction = 0.15000002f;

		public void computePhysics(float sx, float sy, float ddT, float ddTC) {
			// Force of gravity applied to our virtual object
			final float m = 1000.0f; // mass of our virtual object
			// The mass cancels, so ax is just -sx; sx 9.8 gives -9.8 m/s².
			final float gx = -sx * m;
			final float gy = -sy * m;

			/*
			 * <pre>
			 * F = mA
			 * <p>
			 * F = gravity force.
			 * A = acceleration.
			 * <p>
			 * A = F * (1/m)
			 * <p>
			 *  ( a = d(v)/dt )
			 *  dv/dt = velocity
			 * </pre>
			 */
			final float invm = 1.0f / m;
			final float ax = gx * invm;
			final float ay = gy * invm;

			/*
			 * Time-corrected Verlet integration with friction. The position
			 * Verlet integrator is defined as  xi+1 = xi + (xi - xi-1) + a * t2
			 * The problem is that this assumes a constant time interval t
			 * between iterations, which is not necessarily the case here. We
			 * therefore rewrite the above equation as:
			 *
			 *                        t2[i]
			 * xi+1 = xi + f * --------- * (xi - xi-1) + a * t2[i]
			 *                       t2[i -1]
			 *
			 * x is position, t is time, a is acceleration and f is the
			 * friction factor.
			 */

			final float dTdT = ddT * ddT;
			final float x = mPosX + mOneMinusFriction * ddTC * (mPosX - mLastPosX) + mAccelX * dTdT;
			final float y = mPosY + mOneMinusFriction * ddTC * (mPosY - mLastPosY) + mAccelY * dTdT;
			mLastPosX = mPosX;
			mLastPosY = mPosY;
			mPosX = x;
			mPosY = y;
			// The acceleration stored here is applied on the next step, not this one.
			mAccelX = ax;
			mAccelY = ay;
		}

		/*
		 * Resolving constraints and collisions with the Verlet integrator
		 * can be very simple, we simply need to move a colliding or
		 * constrained particle in such way that the constraint is
		 * satisfied.
		 */
		public void resolveCollisionWithBounds() {
			// Clamps to plus or minus the bound around the center. Both bounds are 0 until
			// onSizeChanged runs with a bitmap, which pins the particle at the origin.
			final float xmax = mHorizontalBound;
			final float ymax = mVerticalBound;
			final float x = mPosX;
			final float y = mPosY;
			if (x > xmax) {
				mPosX = xmax;
			} else if (x < -xmax) {
				mPosX = -xmax;
			}
			if (y > ymax) {
				mPosY = ymax;
			} else if (y < -ymax) {
				mPosY = -ymax;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawColor(Color.TRANSPARENT);

		final float sx = mSensorX;
		final float sy = mSensorY;
		// With both timestamps left at 0, now equals System.nanoTime().
		final long now = mSensorTimeStamp + (System.nanoTime() - mCpuTimeStamp);



		final ParticleSystem particleSystem = mParticleSystem;
		particleSystem.update(sx, sy, now);

		// Draw the balls
		final float xc = mXOrigin;
		final float yc = mYOrigin;
		final float xs = mMetersToPixelsX;
		final float ys = mMetersToPixelsY;
		final Bitmap bitmap = mBitmap;
		final int count = particleSystem.getParticleCount();
		for (int i = 0; i < count; i++) {
			/*
			 * We transform the coordinates so that the coordinate system matches
			 * the sensors coordinate system with the origin in the center
			 * of the screen and the unit is the meter.
			 */
			final float x = xc + particleSystem.getPosX(i) * xs;
			// Screen y grows downward, so the sensor-space y is subtracted.
			final float y = yc - particleSystem.getPosY(i) * ys;

			if(bitmap!=null){
				// A touch-down position wins. Before any drag or shake, the fixed start position
				// is drawn. After one, the simulated position is used.
				if(mtouch){
					canvas.drawBitmap(bitmap, touchX , touchY, null);
				}else if(!mIsShakePerformed){

					if(mIsTouchMovePerformed){
						canvas.drawBitmap(bitmap, x, y, null);
					}else{
						canvas.drawBitmap(bitmap, mXPosition, mYPosition, null);
					}

				}else{
					canvas.drawBitmap(bitmap, x, y, null);
				}
			}




		}


		// Schedules the next frame, so the simulation advances once per draw and never stops.
		invalidate();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Indicates the type of user event.
		int eventAction = event.getAction();

		// Current x co-ordinate for user touch or move of png image.
		float currentX = event.getX();

		// Current y co-ordinate for user touch or move of png image.
		float currentY = event.getY();


		switch (eventAction) {

		case MotionEvent.ACTION_DOWN:

			// case when user touch anywhere on the canvas.

			// Current on-screen position of the ball.
			float ballXPosition=mXPosition;
			float ballYPosition=mYPosition;

			// Height of png image
			float bitmapHeight = 0;
			// Width of png image
			float bitmapWidth = 0;
			if(mBitmap!=null){
				bitmapWidth=mBitmap.getWidth();
				bitmapHeight=mBitmap.getHeight();
			}

			// The hit test adds the particle offset to mXPosition and mYPosition, not to the
			// origin.
			float value=mParticleSystem.getPosX(0)*mMetersToPixelsX;
			float pvalue=mParticleSystem.getPosY(0)*mMetersToPixelsY;
			if(mIsTouchMovePerformed || mIsShakePerformed){
				ballXPosition +=value;
				ballYPosition -=pvalue;
			}


			// case when user touched an particluar png image shown in the canvas.
			if ((currentX > ballXPosition 
					&& currentX < (ballXPosition + bitmapWidth))
					&& (currentY > ballYPosition
					&& currentY < (ballYPosition + bitmapHeight))) {
				// TouchX and TouchY is the co-ordinate of mobile screen.

				touchX = currentX-bitmapWidth/2f;
				touchY = currentY-bitmapHeight/2f;

				float x=(touchX - mXOrigin) / mMetersToPixelsX;

				float y=(mYOrigin-(touchY)) / mMetersToPixelsY;

				mParticleSystem.setPosX(0, x);
				mParticleSystem.setPosY(0, y);

				mtouch = true;


				// Returning true only on a hit claims the gesture, so MOVE and UP follow. A miss
				// returns false, and the rest of that gesture is not delivered.
				return true;

			} else {

				// case when user touch an blank area of the canvas.

				// Draw the same png image co-ordinate.
				mtouch = false;

			}
			return false;



		case MotionEvent.ACTION_UP:

			// Again set the touch false to restore it as previous.
			mtouch = false;

			break;

		case MotionEvent.ACTION_MOVE:

			// Indicates the listener that View is slipping on screen.
			mIsTouchMovePerformed = true;

			// A drag resets the base position to the centered origin.
			mXPosition=mXOrigin;
			mYPosition=mYOrigin;
			if(mBitmap!=null){

				// Integer division here, so width 101 gives 50.
				touchX =currentX- mBitmap.getWidth()/2;
				touchY =currentY- mBitmap.getHeight()/2;
			}

			float x1=(touchX - mXOrigin) / mMetersToPixelsX;

			float y1=(mYOrigin-(touchY)) / mMetersToPixelsY;

			mParticleSystem.setPosX(0, x1);
			mParticleSystem.setPosY(0, y1);

			break;

		default:

			break;
		}




		return false;

	}


	/**
	 * Animate the view
	 */
	public void startAnimation()
	{
		new Random().nextInt(MAX_DELAY);

		final ValueAnimator a = ValueAnimator.ofFloat(0, 1);
		a.setDuration(ANIM_DURATION);
		// Starts slowly and speeds up over the 10-second run.
		a.setInterpolator(new AccelerateInterpolator());
		a.setStartDelay(0);

		// The context must be an Activity, or this cast throws.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

		display.getRectSize(mDisplaySize);

		final DisplayMetrics metrics = new DisplayMetrics();

		display.getMetrics(metrics);

		mScale = metrics.density;
		// getWidth() is 0 before layout, which would put the pivot at the corner.
		this.setPivotX(this.getWidth() / 2);
		this.setPivotY(this.getHeight() / 2);

		//constant by which to limit the amount the view moves in the x direction
		final int movelimit = 120;

		final SimulateView currentView = this;

		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			//random rotation angle and amount to move in x direction
			int angle = 80+(int)(Math.random()*101);
			// right is the display width, so movex is in [0, width); a width of 0 makes nextInt
			// throw. movex 500 ends at a translation of 440 px.
			int movex = new Random().nextInt(mDisplaySize.right);
			@Override
			public void onAnimationUpdate(ValueAnimator va)
			{
				final float value = ((Float) va.getAnimatedValue()).floatValue();
				currentView.setRotation(angle * value);
				currentView.setTranslationX((movex-movelimit/2) * value);


				// Width 1080 and density 3 give 1080 + 750 = 1830 px at the end.
				currentView.setTranslationY(( currentView.mDisplaySize.right+250f* mScale) * value);

			}
		});
		a.start();




	}

}
