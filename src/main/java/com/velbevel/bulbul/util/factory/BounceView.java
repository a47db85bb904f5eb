package com.velbevel.bulbul.util.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A View that draws a bitmap at the position of a BouncingModel ball moved by the accelerometer,
 * redrawing every frame.
 */
public class BounceView extends View implements SensorEventListener{

	/**
	 * Diameter of the bouncing ball, in screen/pixel units, diameter
	 * is specified as a fraction of the minimum dimension (width vs height)
	 */
	private static final float sBallDiameter = 0.004f;

	/**
	 * The diameter squared...
	 */
	private static final float sBallDiameter2 = sBallDiameter*sBallDiameter;
	/**
	 * The friction of the virtual table and the air.
	 */
	private static final float sFriction = 0.9f;

	private BouncingModel model;
	private Paint ballPaint ;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private Display mDisplay;
	private float mHorizontalBound;
	private float mVerticalBound;
	Frame mFrame = null;
	Context context;
	private boolean mtouch;
	private Bitmap mBitmap;
	private float touchX;
	private float touchY;
	
	/**
	 * sm and d may be null; layer may not. The frame size is used as the image size until setImage
	 * supplies a bitmap.
	 */
	public BounceView(Context context, SensorManager sm, Display d,JSONObject layer) {
		super(context);
		this.context = context;
		ballPaint = new Paint();
		ballPaint.setColor(Color.RED);
		ballPaint.setAntiAlias(true);
		mSensorManager = sm;
		mDisplay = d;
		if(sm != null){
			mAccelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);	
		}

		DisplayMetrics metrics = new DisplayMetrics();
		if(d != null){
			d.getMetrics(metrics);	
		}
		// Get Frame Details
		if(layer.has("Frame")){
			try {
				mFrame = new Frame(layer.getJSONObject("Frame"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(mFrame != null && mFrame.frameSize_X > 0 && mFrame.frameSize_Y > 0){
			model = new BouncingModel(mFrame.frameSize_X,mFrame.frameSize_Y);
		} else {
			// Without a usable frame the image is taken as 200x200, giving 100 px half sizes.
			model = new BouncingModel(200, 200);
		}
		// Compute the boundaries of the screen
		if(d != null){
			// The display size bounds the ball until onSizeChanged reports the view's own size.
			model.setSize(d.getWidth(), d.getHeight());
		}

	}
	public void setInitialPosition(float x,float y){
		System.out.println("Set Initial position");
		if(model!=null){
			model.ballPixelX = x;
			model.ballPixelY = y;
		}
	}
	public void setImage(Bitmap bitmap){
		mBitmap = bitmap;
		if(model != null && mBitmap != null){
			model.setImageDimentions(mBitmap.getWidth(),mBitmap.getHeight());	
		}
	}
	public void startSimulation(){
		if(mSensorManager != null){
			mSensorManager.registerListener(this, mAccelerometer,
					SensorManager.SENSOR_DELAY_UI);	
		}
	}
	/**
	 * Must be called to end updates; otherwise the sensor registration keeps delivering events to
	 * this view.
	 */
	public void stopSimulation(){
		if(mSensorManager != null){
			mSensorManager.unregisterListener(this);	
		}
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		if(model != null){
			model.setSize(w,h);	
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}

		/*
		 * Take into account how the screen is rotated with respect to the
		 * sensors (which always return data in a coordinate space aligned
		 * to the screen in its native orientation).
		 */

		switch (mDisplay != null ? mDisplay.getRotation() : Surface.ROTATION_0) {
		// Each quarter turn turns the mapping with it, so that the ball rolls downhill.
		// Without a display the natural orientation (rotation 0) is assumed.
		case Surface.ROTATION_0:
			if(model != null){

				model.setAccel(-event.values[0], -event.values[1]);	
			}

			break;
		case Surface.ROTATION_90:
			if(model != null){
				model.setAccel(event.values[1], -event.values[0]);
			}

			break;
		case Surface.ROTATION_180:
			if(model != null){
				model.setAccel(event.values[0], event.values[1]);	
			}

			break;
		case Surface.ROTATION_270:
			if(model != null){
				model.setAccel(-event.values[1], event.values[0]);
			}

			break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas){
		canvas.drawColor(Color.TRANSPARENT);
		if(model != null){
			// One physics step runs per drawn frame, and each step uses elapsed wall time rather
			// than a frame count.
			model.updatePhysics();
		}

		Bitmap bitmap = mBitmap;
		float touchX = 0;
		float touchY = 0;

		if(model != null){
			//Center Image
			synchronized (model.LOCK) {  
				touchX = model.ballPixelX ;
				touchY = model.ballPixelY;
			}
		}

		if(bitmap != null){
			// The bitmap is centred on the ball: an 80x60 bitmap at (200, 150) is drawn from (160,
			// 120).
			canvas.drawBitmap(bitmap, touchX-(bitmap.getWidth()/2),touchY-(bitmap.getHeight()/2),null);
		}

      // Requesting another draw from onDraw keeps the simulation stepping for as long as the view
      // is drawn.
      invalidate();
	}
}
