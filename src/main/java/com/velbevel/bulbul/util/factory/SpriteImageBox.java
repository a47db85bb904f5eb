/*
 * Builds a page layer that plays a sprite-sheet animation described by a JSON element. The
 * constructor reads the frame geometry and picks an effect block and trigger. It registers the
 * action on the layer, and for the "sprite" action it reads the frame count, loop flag, sheet file
 * name and frame size. It then decodes the sheet from the page's download folder, wraps it in a
 * SpriteImageView sized and padded from the Frame, and adds that view as the child. Animation
 * calls and cleanup are passed on to the child view.
 */
package com.velbevel.bulbul.util.factory;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.bulbul.activity.PageActivity;
import com.velbevel.bulbul.listener.CustomEventListener;
import com.velbevel.bulbul.parentialcheck.Logger;
import quamerex.util.GlobalClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class SpriteImageBox extends Layer{
	private PageActivity mContext;
	private Frame mFrame;
	private String imageDisplayName;
	JSONObject imgobj;
	private Dialog mDialog;
	private TextView message;
	String action = null;
	String audioUrl;
	 int width;
	    int height;
	    String sWidth;
	    String sHeight;
	    boolean loop;
	    JSONObject tapObject;
	    int sCount;
	private SpriteImageView mImageBox;

	public SpriteImageBox(PageActivity context, JSONObject imobj,
			String pageName,String pageId) {
		super(context);
		setPageId(pageId);
		this.mContext = context;
		this.imgobj = imobj;
		
		JSONObject imgFx=null;
		if (imobj != null) {
			try {
				// Any JSONException or parse failure in this block goes to the outer catch, so
				// fields read after the failing key keep their defaults and no sprite view may be
				// built.
				mFrame = new Frame(imobj.getJSONObject("Frame"));
				
				System.out.println("JSON"+imobj);
				isEffect(true);
				System.out.println("JSON--->"+imobj);
				
				// A touchfx block wins over pagefx, and inside it tap wins over onload; which
				// block was used also decides below whether the action is set as a touch action or
				// a page action.
				if(imobj.has("touchfx")){
					imgFx = imobj .getJSONObject("touchfx");
				}
				else if(imobj.has("pagefx")){
					imgFx = imobj .getJSONObject("pagefx");
				}
				if (imgFx != null) {
					if (imgFx.has("tap")) {
						 tapObject = imgFx.getJSONObject("tap");
					} else if (imgFx.has("onload")) {
						tapObject= imgFx.getJSONObject("onload");
					}
					 
					System.out.println("SPRITEIMAGEBOX:::::::::::::::::::::::::tapped");
					
					if (tapObject != null ) {
						if(tapObject.has("action")){
							action = tapObject.getString("action");
							if(imobj.has("touchfx"))
							setAction(action);
							else
							setPageAction(action);
						System.out.println("SPRITEIMAGEBOX:::::::::::::::::::::::::"+action);
								if (action.equals("sprite")) {
									if (tapObject.has("sprite")) {
										sCount = tapObject.getInt("spritecount");
										// A loop value of 1 plays the sheet once; any other
										// integer makes the animation repeat.
										loop = tapObject.getInt("loop") != 1;
										if (tapObject.has("spritename")) {
											imageDisplayName = tapObject.getString("spritename");
											imageDisplayName = imageDisplayName.toLowerCase();
										} else {
											System.out.println("SpriteIMAGEBOX-null");
										}

										System.out.println("SpriteIMAGEBOX:::::::::::::::::::::::::"+imageDisplayName);
										   try {
									            sWidth = tapObject.getString("width");
									            // Sizes may arrive as decimal strings: for "64.7"
									            // parseInt fails and the fallback truncates to 64.
									            width = Integer.parseInt(sWidth);
									        } catch (NumberFormatException e) {
									            width = (int) Float.parseFloat(sWidth);
									        }
										   try {
									            sHeight = tapObject.getString("height");
									            height = Integer.parseInt(sHeight);
									        } catch (NumberFormatException e) {
									            height = (int) Float.parseFloat(sHeight);
									        }
									}
								}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		System.out.println("Sprite file1"+imageDisplayName);
		if (imageDisplayName != null && !imageDisplayName.equals("")) {
			String filePath = String.format("%s%s/%s", GlobalClass.DOWNLOAD_ROOT,getPageId(), imageDisplayName);
			File file = new File(filePath);
			
			System.out.println("Sprite file"+filePath+file.exists());
			
			// Cuts the name at the first dot, so "walk.png" becomes "walk" before the page number
			// is prefixed; the file path above was already built from the full name.
			String imgName = imageDisplayName.substring(0,
					imageDisplayName.indexOf("."));
			imgName = imgName.toLowerCase();
			imageDisplayName = imgName;
			imageDisplayName=GlobalClass.getPageNo()+imageDisplayName;
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inScaled = true;
			bfo.inDither = false;
			bfo.inPreferredConfig = Bitmap.Config.RGB_565; 
			bfo.inPreferQualityOverSpeed = false;
			bfo.inPurgeable = true;
			bfo.inInputShareable = true;
			   Bitmap bp = null;
			   
				  try {
		                System.gc();
		            bp = BitmapFactory.decodeFile(filePath, bfo);
					}catch (OutOfMemoryError e) {
						Logger.logStackTrace(e);			}

				if (bp != null) {
					
					System.out.println("bp "+bp.getHeight()+","+bp.getWidth());
					try {
						// For "fl_1a" the view is built with check false, which skips the first
						// column of every sprite row; a missing ImageName throws and leaves
						// mImageBox null.
						if(imobj.getString("ImageName").equalsIgnoreCase("fl_1a")){
							mImageBox = new SpriteImageView(bp, context,loop,sCount,width,height,mFrame,0,0,false);
						}else{
							mImageBox = new SpriteImageView(bp, context,loop,sCount,width,height,mFrame,0,0,true);
				           	}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (mImageBox != null) mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);
					if (action != null) {
						setAction(action);
						CustomEventListener listener = new CustomEventListener(null, action, null, mContext,getPageId());
						if(mImageBox != null){
						// Touches are read on the sprite view rather than the layer, so the view's
						// size set below decides the touch area.
						mImageBox.setOnTouchListener(listener);
						Log.e("CustomeEventListener",  "Added CustomeEventListener listener for SpriteImageBox(" + action + ")");
						}
						if(action!=null){
							setAction(action);
						}
						Log.e("CustomeEventListener",  "Added CustomeEventListener listener for SpriteImageBox(" + action + ")");
					}

				}
				if (mImageBox != null) {
					System.out.println("sprite framesize is "+mFrame.frameSize_X+"--,--"+mFrame.frameSize_Y);
					mImageBox.setScaleType(ImageView.ScaleType.FIT_XY);
					RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
							mFrame.frameSize_X,
							mFrame.frameSize_Y);
					mImageBox.setLayoutParams(layParam);
					if (mFrame != null) {
						// Position is applied as left and top padding inside the layer; X is
						// floored while Y is rounded.
						setPadding((int)Math.floor(mFrame.framePosition_X), Math.round(mFrame.framePosition_Y), 0, 0);
					}
					addView(mImageBox);
				}
		}
		
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	/**
	 * Picks a power-of-two sample size that keeps both sides at least idealSize: a 1000x800 file
	 * with idealSize 200 doubles scale to 2, then 4, and stops because 125 < 200, decoding at
	 * 250x200. Any failure returns null.
	 */
	private Bitmap DecodeFile(File f, int idealSize) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			int scale = 1;
			while (o.outWidth / scale / 2 >= idealSize
					&& o.outHeight / scale / 2 >= idealSize) {
				scale *= 2;
			}

			// decode with in sampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return null;
	}

	
	private void writeImageData(String imageDisplayName2, String imageName) {
	}

	
	@Override
	public void startAnimation(Animation animation) {
		if (mImageBox != null) mImageBox.startAnimation();
	}

	@Override
	public void clearAnimation() {
		if (mImageBox != null) mImageBox.clearAnimation();
		}
	

	public void clearElements(){
		// Removing the child first lets its detach handling stop the frame thread, if the view was
		// attached, before the sprite sheet is recycled.
		removeAllViews();
		if(mImageBox != null){
			mImageBox.clearElements();	
		}
	}
}
