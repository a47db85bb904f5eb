/*
 * Builds one page element from its JSON description and shows it as an image inside this layer.
 * The constructor reads the frame size and position, the scale, the offset and the image name,
 * then the touchfx, pagefx and accelerometerfx effect blocks. It then loads the bitmap into an
 * AnimImageView and adds that view as this layer's child. The image comes from the downloaded file
 * under the download root and page id when that file exists, otherwise from a drawable named from
 * the page number and image name. The action strings are stored on the Layer base.
 */
package com.velbevel.bulbul.util.factory;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.activities.widgets.AnimImageView;
import com.velbevel.bulbul.R;
import com.velbevel.bulbul.activity.PageActivity;
import com.velbevel.bulbul.listener.CustomEventListener;
import com.velbevel.bulbul.listener.ShakeEventListener;
import com.velbevel.bulbul.util.BitmapUtil;
import quamerex.util.GlobalClass;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageBox extends Layer {

	private AnimImageView mImageBox;
	private int scale;
	private int offset_X, offset_Y;
	private Dialog mDialog;
	private String imageName;
	private TextView message;
	private PageActivity mContext;
	private Frame mFrame;
	JSONObject spriteBoxJson;
	String audioUrl;
	String bookId;

	/**
	 * Holds the whole JSON text of a pagefx onload block whose action is "audio"; it stays null
	 * otherwise.
	 */
	String voiceUrl;



	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	/**
	 * A null pageObject skips all parsing, so no image, frame or padding is set, but an empty
	 * AnimImageView is still added.
	 */
	public ImageBox(final PageActivity context, JSONObject pageObject,String bookId, String pageId){
		super(context);
		this.mContext = context;
		setPageId(pageId);  
		mImageBox = new AnimImageView(mContext);
		this.spriteBoxJson = pageObject;
		this.bookId = bookId;


		Bitmap bmp = null;
		if(pageObject!=null){
			try {
				// getJSONObject throws when "Frame" is missing, which jumps past scale and offset
				// parsing, leaving both at 0 and mFrame null.
				mFrame = new Frame(pageObject.getJSONObject("Frame"));
				if(pageObject.has("scale")){
					scale = pageObject.getInt("scale");
				}else{
					scale = 1;
				}

				// offset is given as "x,y", either as integers or as decimals
				if(pageObject.has("offset")){
					String offset = pageObject.getString("offset");
					try
					{
						// Example: "12,7.5" gives offset_X 12 from parseInt; offset_Y is 7,
						// because parseInt fails on "7.5" and the float fallback truncates it.
						offset_X = Integer.parseInt(offset.split(",")[0].trim());
					}
					catch(NumberFormatException ex)
					{
						offset_X =(int)Float.parseFloat(offset.split(",")[0].trim());
					}

					try
					{
						offset_Y = Integer.parseInt(offset.split(",")[1].trim());
					}
					catch(NumberFormatException ex)
					{
						offset_Y =(int)Float.parseFloat(offset.split(",")[1].trim());
					}
				}
				else{offset_X = 0;offset_Y = 0;}


			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// Read in its own try block, so a bad Frame block does not stop the image name from
			// being read.
			try{
				if(pageObject.has("ImageName")){
					imageName = pageObject.getString("ImageName");
				}				

			} catch (JSONException e){
				e.printStackTrace();
			}
			
			try {
				
				// Only the "tap" entry of touchfx is read; its type, action and data go to a
				// CustomEventListener that becomes the image view's touch listener.
				if(pageObject.has("touchfx")){
					isEffect(true);
					JSONObject jSonTouchFx=pageObject.getJSONObject("touchfx");
					JSONObject jSonTap;
					if(jSonTouchFx.has("tap")){
						jSonTap=jSonTouchFx.getJSONObject("tap");
						String actionType=null,actionTapSkip=null;
						if(jSonTap.has("type")){
							actionType=jSonTap.getString("type");
						}

						if(jSonTap.has("action")){
							actionTapSkip=jSonTap.getString("action");
							if(actionTapSkip.equals("appear")){

								// Fill-after keeps the animation's final state on the image view
								// after it ends.
								Animation anim = AnimationUtils.loadAnimation(context, R.anim.gone);
								anim.setFillEnabled(true);
								anim.setFillAfter(true);
								mImageBox.startAnimation(anim);
							}

							if (actionTapSkip.equals("sprite")) {
							}
						}
						String actionData=null;
						if(jSonTap.has("data")){
							actionData=jSonTap.getString("data");
						}

						// A listener is attached only when the tap has an action; a tap with only
						// a type or data attaches nothing.
						if(actionTapSkip!=null){
							setAction(actionTapSkip);
							CustomEventListener listener=new CustomEventListener(actionType,actionTapSkip,actionData, mContext,getPageId());
							if(mImageBox != null)
							{
								mImageBox.setOnTouchListener(listener);
							}
							if(actionTapSkip!=null){
								setAction(actionTapSkip);
							}
							Log.e("CustomeEventListener", "Added CustomeEventListener listener for ImageBox");
						}
					}
					// only tap requests are handled for now
				}

				// Only the onload entry is read, and its action is stored as the page action,
				// separate from the tap action.
				if(pageObject.has("pagefx")){
					isEffect(true);
					JSONObject jSonTouchFx=pageObject.getJSONObject("pagefx");
					JSONObject jSonTap;
					if(jSonTouchFx.has("onload")){
						jSonTap=jSonTouchFx.getJSONObject("onload");
						String actionTapSkip=null;
						
						if(jSonTap.has("action")){
							actionTapSkip=jSonTap.getString("action");
						}

						Log.e("CustomeEventListener", "Added CustomeEventListener listener");
						// An audio onload event keeps its JSON as the voice URL
						if("audio".equals(actionTapSkip))
						{
							// getString throws when "data" is missing, which skips the rest of
							// this try block, including accelerometerfx.
							String audiodata = jSonTap.getString("data");

							voiceUrl=jSonTap.toString();
						}
						if(actionTapSkip!=null){
							setPageAction(actionTapSkip);
						}
					}
				}

				// A shake entry adds this box to the static ShakeEventListener.views list even
				// without an action, and its action overwrites any stored tap action.
				if(pageObject.has("accelerometerfx")){
					isEffect(true);
					JSONObject jSonTouchFx=pageObject.getJSONObject("accelerometerfx");
					JSONObject jSonTap;
					if(jSonTouchFx.has("shake")){
						jSonTap=jSonTouchFx.getJSONObject("shake");
						
						if(jSonTap.has("action")){
							setAction(null);
							String actionTapSkip=jSonTap.getString("action");

							if (actionTapSkip.equals("appear")) {

								Animation anim = AnimationUtils.loadAnimation(
										context, R.anim.gone);
								anim.setFillEnabled(true);
								anim.setFillAfter(true);
								// Here the animation runs on the whole layer, not on the inner
								// image view as in the tap case.
								startAnimation(anim);
							}
						
						if(actionTapSkip!=null){
							setAction(actionTapSkip);
						}
						}

						Log.e("CustomeEventListener", "Added CustomeEventListener listener");
						ShakeEventListener.views.add(this);
						
					}						
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}		
		}
		if(imageName!=null && !imageName.equals("")){
			// Example: page id p3 and image cat.png give DOWNLOAD_ROOT followed by "p3/cat.png".
			String fileName = String.format("%s%s/%s", GlobalClass.DOWNLOAD_ROOT, getPageId(), imageName);
			File f = new File(fileName);
			if(!f.exists()){


				if(pageObject!=null){
					if(pageObject.has("ImageName")){
						try{
							// The drawable name is the page number plus the image name up to its
							// first dot, lower-cased, so page 4 and "Cat.png" give drawable/4cat.
							// A name without a dot makes substring throw, and the catch below
							// handles it.
							Bitmap originalbitmap = BitmapFactory.decodeResource(
									getResources(), context.getResources().getIdentifier("drawable/"+GlobalClass.getPageNo()+imageName.substring(0,imageName.indexOf(".")).toLowerCase(), null, mContext.getPackageName()));
							if(originalbitmap!=null){
								// bmp stays null unless the frame has a positive size, so with no
								// frame or a zero-sized one the view is given a null bitmap.
								if(mFrame!=null && mFrame.frameSize_X>0 && mFrame.frameSize_Y>0){
									bmp =Bitmap.createScaledBitmap(originalbitmap, mFrame.frameSize_X, mFrame.frameSize_Y, true);
								}
							}
							if(mImageBox != null){
								mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);
								if(originalbitmap!=null){
									mImageBox.setImageBitmap(bmp);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							System.err.println(" Caught an exception setting default image");
						} catch (OutOfMemoryError ee) {
							ee.printStackTrace();
						}	


					}

				}
			}else{
				try{
					bmp = null;
					if (fileName != null && fileName.length() > 0) {
						// The decoded file bitmap is what the view shows; FIT_XY together with the
						// frame-sized layout params stretches it to the frame.
						bmp = BitmapUtil.decodeFile(new File(fileName), 768);
					}
					if(bmp!=null){
						if(mFrame!=null && mFrame.frameSize_X>0 && mFrame.frameSize_Y>0){
							// This scaled copy is used only for the log line below.
							Bitmap xxx=Bitmap.createScaledBitmap(bmp, mFrame.frameSize_X, mFrame.frameSize_Y, true);
							if(xxx!=null){
								System.out.println("Resized Image Name :" + imageName+ "bmp size is " + xxx.getWidth()+ "--,--" + xxx.getHeight());
							}
						}
					}

					if(mImageBox != null){
						mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);
						mImageBox.setImageBitmap(bmp);
					}
				}catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError ee) {
					ee.printStackTrace();
				}
			}
		}

		// Layout size comes from the frame even when no image loaded, and the frame position
		// becomes the left and top padding of this layer.
		if(mImageBox != null && mFrame != null){
			LayoutParams imgParam =new LayoutParams(mFrame.frameSize_X, mFrame.frameSize_Y);
			mImageBox.setLayoutParams(imgParam);
		}
if(mFrame!=null){
		// X is floored and Y rounded: a position of 10.6,10.6 gives 10 left and 11 top padding.
		setPadding((int) Math.floor(mFrame.framePosition_X), Math.round(mFrame.framePosition_Y), 0, 0);
}

		addView(mImageBox);
	}


	/**
	 * Decodes in two passes: first bounds only, then with a power-of-two inSampleSize. The sample
	 * size doubles while both halved sides stay at or above REQUIRED_SIZE. Example: 2000x1500 with
	 * 400 halves once to 1000x750, then stops because 375 < 400, giving scale 2. Returns null on
	 * an exception or out of memory.
	 */
	private Bitmap DecodeFile(String file,int REQUIRED_SIZE) {
		try{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.getResources(), mContext.getResources().getIdentifier("drawable/"+GlobalClass.getPageNo()+imageName, null, mContext.getPackageName()),o);
		int width_tmp = o.outWidth, height_tmp = o.outHeight;

		// halve the sample size until the image is just above the required size
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE
					|| height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;

		return BitmapFactory.decodeResource(this.getResources(), mContext.getResources().getIdentifier("drawable/"+GlobalClass.getPageNo()+imageName, null, mContext.getPackageName()),o2);

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ee) {
			ee.printStackTrace();
		}
		return null;


	}

	/**
	 * Detaches the image view from this layer, then lets the AnimImageView clear its own contents.
	 */
	public void clearElements()
	{
		this.removeAllViews();
		if(mImageBox != null)
			mImageBox.clearElements();

	}

	private void writeImageData(String string, String string2) {
	}
}
