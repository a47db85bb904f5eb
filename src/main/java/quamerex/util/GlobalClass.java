/*
 * Holds app-wide constants and mutable static state, plus stateless helpers. Coordinates laid out
 * for a 1024x768 design are mapped to the real screen size in RESULT_X and RESULT_Y by
 * getScalledPoint, getScallingFactor and spriteScalingFactor, which read those fields on every
 * call. The other helpers read a stored token from shared preferences, check network state, delete
 * file trees, decode images downsampled by powers of two, and format page prefixes from the
 * zero-based currentPage.
 */
package quamerex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;

public  class GlobalClass {
	
	/**
	 * Design-space size that coordinates are written against; dividing RESULT_X and RESULT_Y by
	 * these gives the per-axis scale factors.
	 */
	public static final float ASSUMED_X = 1024f;
	public static final float ASSUMED_Y = 768f;
	
	public static boolean DEBUG = true;
	
	public static String TAG = "RESOLUTION";
	
	public static final String FABULA_PREFERENCES ="fabula_preferences";
	public static final String FACEBOOK_USER_NAME="facebook_user_name";
	public static final String FABULA_TOKEN = "fabula_token";
	
	public static String GOOGLE_ACCOUNT = "googleAccount";
	
	public static String FIRSTLAUNCH_AFTER_INSTALL ="isFirstLaunch";
	
	public static String FIRSTLAUNCH_FOR_LOGIN ="isFirstLaunchForLogin";
	
    public static String FIRSTLAUNCH_FOR_USERBOOKSLIST ="isFirstLaunchForUserBooksList";
	
	public static String FIRSTLAUNCH_FOR_SHARE ="isFirstLaunchForShare";
	
	public static String PREVIOUS_NEXT_SWIPE_ANIMATION = "isFirstTimePageNavigation";
	
	/**
	 * Target size read by the scaling helpers on every call, so changing these changes all later
	 * results.
	 */
	public static int RESULT_X = 1080;
	public static int RESULT_Y = 600;
	public static int RESULT_DPI = 1;
	public static final boolean bounce = true;
	public static boolean resolution = true;
	
	public static int BASE_URL = 0;
	
	public static int numberOfPages = 0;
	/**
	 * Zero-based, since getPageNo() adds one when formatting.
	 */
	public static int currentPage = 0;
	public static String DOWNLOAD_ROOT = "/mnt/sdcard/.fabula/";
	public static boolean EXCEPTION_HANDLER = true;
	
	public static final int TEXT_BG_COLOR = Color.parseColor("#55f1e97e");
	
	public static final boolean IS_ANALYTICS_ENABLE = true;
	
	/**
	 * Scales each axis separately by RESULT/ASSUMED in float and truncates to int; with the
	 * default values, (512, 384) becomes (540, 300).
	 */
	public static Point getScalledPoint(float x, float y,boolean addPadding) {
		Point point = new Point();
		Log.i(TAG, "before x ---->" + x + " y---->" + y);
		Log.i(TAG, "Result x ---->" + RESULT_X + " y---->" + RESULT_Y);
		Log.i(TAG, "ASSUMED x ---->" + ASSUMED_X + " y---->" + ASSUMED_Y);
		if (addPadding) {
			point.x = (int) ((x) * (RESULT_X / ASSUMED_X));
			point.y = (int) ((y) * (RESULT_Y / ASSUMED_Y));

		} else {
			point.x = (int) ((x) * (RESULT_X / ASSUMED_X));
			point.y = (int) ((y) * (RESULT_Y / ASSUMED_Y));
		}
		Log.i(TAG, "after x ---->" + point.x + " y---->" + point.y + " addPadding -->"+ addPadding);
		return point;

	}
	
	/**
	 * Deletes depth-first so each directory is already emptied when its own delete runs;
	 * exceptions are printed and swallowed, so the caller gets no failure signal.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
	    
		try { 
		if (fileOrDirectory.isDirectory()) {
	        for (File child : fileOrDirectory.listFiles()) {
	            DeleteRecursive(child);
	            
	        }
		}	
	    fileOrDirectory.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Horizontal factor only; with the default values it is 1080/1024 = 1.0546875.
	 */
	public static float getScallingFactor() {
		return (RESULT_X / ASSUMED_X);
	}
	
	public static String getFabulaToken(Context ctx) {
		// Mode 0 is private mode; the result is null when no token was ever stored.
		SharedPreferences settings = ctx.getSharedPreferences(FABULA_PREFERENCES, 0); 
		String token = settings.getString(FABULA_TOKEN, null); 
		//get the token from preferences here
		return token;
	}
	
	/**
	 * Returns false when there is no active network or when the lookup throws.
	 */
	public static boolean checkConnectivity(Context ctx) {
		boolean isOnline = false;
		try {
			ConnectivityManager conMgr = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null) {
				activeNetwork.getState();
				isOnline = activeNetwork.isConnected();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOnline;
	}
	
	
	/**
	 * Design aspect divided by screen aspect: with the default values (1024/768)*600/1080 ≈ 0.741,
	 * below 1 because the screen is wider than 4:3.
	 */
	public static float spriteScalingFactor()
	{
		return (ASSUMED_X/ASSUMED_Y)*RESULT_Y/RESULT_X;
	}
	
	public static Bitmap decodeBitmap(String imagePath,int requiredSize,int scale)
	{
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// This first pass reads only the dimensions, without allocating pixels.
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, bitmapOptions);
		int  srcWidth= bitmapOptions.outWidth;
		int srcHeight = bitmapOptions.outHeight;
		int scaledown = scale;
		// Doubles the sample size, starting from scale, while halving both sides keeps each at
		// least requiredSize; e.g. 2000x1500 with requiredSize 400 and scale 1 ends at 2, because
		// a further halving gives 375 < 400.
		while(true)
		{
			if(srcWidth/2<requiredSize||srcHeight/2<requiredSize)
				break;
			srcWidth/=2;
			srcHeight/=2;
			scaledown*=2;
		}
		
		BitmapFactory.Options dstoptions = new BitmapFactory.Options();
		dstoptions.inSampleSize=scaledown;
		return BitmapFactory.decodeFile(imagePath, dstoptions);
	}
	
	/**
	 * currentPage 0 gives p01_; the number is padded to at least two digits, so 123 gives p123_.
	 */
	public static String getPageNo()
	{
		return String.format("p%02d_", currentPage+1);
	}

	
	/**
	 * Uses pageNo as given, without adding one, so 7 gives p07_.
	 */
	public static String getPageNo(int pageNo)
	{	
		return String.format("p%02d_", pageNo);
	}
}
