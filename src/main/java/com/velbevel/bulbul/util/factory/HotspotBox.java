/*
 * Builds a hotspot layer made of a 60x60 icon and a vertical callout that holds an image above a
 * text. The callout is hidden at the start by the R.anim.gone animation and is revealed through
 * the CustomEventListener attached to the icon. The constructor reads the frame, scale, offset,
 * image name, text, tap effect and shake effect from the JSON element. It then loads the callout
 * image at a fixed 250x150, and positions the whole layer with padding, either above or below the
 * icon and either to the right or to the left of it, depending on the frame position and
 * GlobalClass.RESULT_X. clearElements releases the held bitmap and child views.
 */
package com.velbevel.bulbul.util.factory;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.activity.PageActivity;
import com.velbevel.bulbul.listener.CustomEventListener;
import com.velbevel.bulbul.listener.ShakeEventListener;
import quamerex.util.GlobalClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class HotspotBox extends Layer {

	// VARIABLE DECLERATION
	private PageActivity mContext;
	/**
	 * Stays null when the element has no "Frame"; layout then falls through to the branch that
	 * sets no padding.
	 */
	private Frame mFrame;
	private String imageName;
	private TextView mTextBox;
	private ImageView mImageBox;
	private ImageView mTransparentImage;
	private LinearLayout mCallOutLayout;
	private FrameLayout mHotSpotLayout;
	private int offset_X;
	private int offset_Y;
	/**
	 * Is 1 when "scale" is absent, but stays 0 if reading the frame failed, because both are read
	 * in the same try.
	 */
	private int scale;
	private String mCalloutText;
	/**
	 * Holds the scaled callout image only while it is being applied.
	 */
	Bitmap mImageBoxBitmap;
	
	private Dialog mDialog;
	private TextView message;

	

	public HotspotBox(PageActivity context, JSONObject element, String bookid, String pageid) {
		super(context);
		this.mContext = context;
		setPageId(pageid);
		mTextBox = new TextView(mContext);
		mImageBox = new ImageView(mContext);
		mTransparentImage = new ImageView(mContext);
		mCallOutLayout = new LinearLayout(mContext);
		mHotSpotLayout = new FrameLayout(mContext);
		mCalloutText = "";
		
		if (element != null) {
			try {
				// getJSONObject throws if "Frame" is missing, which also skips the scale and
				// offset parsing below.
				JSONObject jsonFrame = element.getJSONObject("Frame");
				mFrame = new Frame(jsonFrame);
				
				// scale and offset parameters
				if ( element.has("scale") ) {
					this.scale =  element.getInt("scale");						
				} else {
					this.scale = 1;
				}
				if ( element.has("offset") ) {
					// Parsing the floating type data into (integer) 
					String  temp = element.getString("offset");
					// The offset is an "x,y" string; each part is tried as an int first, then
					// parsed as a float and truncated, so "12.7, 4" gives 12 and 4.
					try {
					    this.offset_X = Integer.parseInt( temp.split(",")[0].trim() );
					} catch (NumberFormatException e) {
					    this.offset_X = (int)Float.parseFloat( temp.split(",")[0].trim() );
					}
					try {
					    this.offset_Y = Integer.parseInt( temp.split(",")[1].trim() );
					} catch (NumberFormatException e) {
					    this.offset_Y = (int)Float.parseFloat( temp.split(",")[1].trim() );
					}
					this.offset_X = 0;
					this.offset_Y = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				if (element.has("ImageName")) {
					imageName = element.getString("ImageName");
				}
				if (element.has("Text")) {
					mCalloutText = element.getString("Text");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Installs a default "appear" listener bound to the callout. A tap effect below
			// replaces it, because a view keeps only the most recent touch listener.
			try {
				if (mTransparentImage != null) {
					CustomEventListener listner = new CustomEventListener("",
							"appear", "", mContext, getPageId());
					if (mCallOutLayout != null) {
						// Fill-after keeps the callout in the animation's end state, so it stays
						// hidden until the listener acts on it.
						Animation out = AnimationUtils.loadAnimation(mContext,
								R.anim.gone);
						out.setFillEnabled(true);
						out.setFillAfter(true);
						mCallOutLayout.startAnimation(out);
						listner.setCallOut(mCallOutLayout);
					}
					mTransparentImage.setOnTouchListener(listner);
				}
				// A "tap" with an action replaces the default listener; type and data may stay
				// null if their keys are absent.
				if (element.has("touchfx")) {
					isEffect(true);
					JSONObject touchfx = element.getJSONObject("touchfx");
					if (touchfx.has("tap")) {
						JSONObject tap = touchfx.getJSONObject("tap");
						String type = null, action = null, data = null;
						if (tap.has("type")) {
							type = tap.getString("type");
						}
						if (tap.has("action")) {
							action = tap.getString("action");
							if (action.equals("appear")) {
								Animation out = AnimationUtils.loadAnimation(
										mContext, R.anim.gone);
								out.setFillEnabled(true);
								out.setFillAfter(true);
								if (mCallOutLayout != null) {
									mCallOutLayout.startAnimation(out);
								}
							}
						}
						if (tap.has("data")) {
							data = tap.getString("data");
						}
						if (action != null) {
							CustomEventListener listner = new CustomEventListener(
									type, action, data, mContext, getPageId());
							if (mTransparentImage != null) {
							if (mCallOutLayout != null) {
								listner.setCallOut(mCallOutLayout);
							}
							mTransparentImage.setOnTouchListener(listner);
							}
							Log.e("CustomeEventListener",
									"Added CustomeEventListener listener for HotSpot");
						}
					}
				}
				// For a shake effect, the action is stored via setAction, and an "appear" action
				// runs the gone animation on this whole layer rather than on the callout.
				if(element.has("accelerometerfx")) {
					isEffect(true);
					String action = null;
					JSONObject shake = element.getJSONObject("accelerometerfx");
                    System.out.println( "Shake event set for image");
					if (shake.has("shake")) {
						JSONObject data2 = shake.getJSONObject("shake");
						if (data2.has("action")) {

							action = data2.getString("action");
							if (action.equals("appear")) {
								Animation out = AnimationUtils.loadAnimation(
										mContext, R.anim.gone);
								out.setFillEnabled(true);
								out.setFillAfter(true);
								this.startAnimation(out);
							}
						}
                        System.out.println( "Shake event set for image");
						Log.e("CustomeEventListener",
								"Added CustomeEventListener listener");
						if (action != null) {
							setAction(action);
						}
						// The layer is registered whenever a "shake" object exists, even if it has
						// no action.
						ShakeEventListener.views.add(this);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The callout image is always scaled to 250x150, regardless of the frame size.
		if (imageName != null) {
			if (!imageName.equals("")) {
				String imgPath = String.format("%s%s/%s",
						GlobalClass.DOWNLOAD_ROOT, getPageId(), imageName);
				if (new File(imgPath).exists()) {
					Bitmap bmp = null;
					try {
						Bitmap bitmap = null;
						if (imgPath != null && imgPath.length() > 0) {
							bitmap = DecodeFile(new File(imgPath), 768);
						}
						if (bitmap != null) {
							bmp = Bitmap.createScaledBitmap(bitmap, 250, 150,
									true);
						}
						if (mImageBox != null) {
			                    // CENTER shows the bitmap at its own size without scaling it, so
			                    // the 250x150 size set above is what appears.
			                    mImageBox.setScaleType(ImageView.ScaleType.CENTER);
							mImageBox.setImageBitmap(bmp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError er) {
						er.printStackTrace();
					}
				} else {
					// When the file is missing, a decode is attempted only if an "Image" field is
					// present.
					if (element != null) {
						if (element.has("Image")) {
							try {
								String imageData = element.getString("Image");
								writeImageData(imageData, imgPath);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								Bitmap bitmap = DecodeFile(new File(imgPath),
										768);
								mImageBoxBitmap = null;
								if (bitmap != null) {
									mImageBoxBitmap = Bitmap
											.createScaledBitmap(bitmap, 250,
													150, true);
								}
								if (mImageBox != null) {
				                    mImageBox.setScaleType(ImageView.ScaleType.CENTER);
									if (mImageBoxBitmap != null) {
										mImageBox
												.setImageBitmap(mImageBoxBitmap);
										System.out
												.println("bmp size is "
														+ mImageBoxBitmap
																.getWidth()
														+ "--,--"
														+ mImageBoxBitmap
																.getHeight());
									}
								}
									mImageBoxBitmap = null;
							} catch (Exception e) {
								e.printStackTrace();
								System.err
										.println(" Caught an exception setting default image");
							} catch (OutOfMemoryError er) {
								er.printStackTrace();
							}
						}
					}
				}
			}
		} else {
			System.out.println("Image Not found so setting default image");
		}

		if (mTextBox != null) {
			if (mCalloutText != null) {
				mTextBox.setText(mCalloutText);
			}
			mTextBox.setTextColor(Color.BLACK);
			GlobalClass.getScallingFactor();
			mTextBox.setTextSize(12);
		}

		// Finally set the proper X and Y points corresponding to every
		// resolution.

		float resultArea = (mFrame != null ? (mFrame.framePosition_Y-210) : -1);
		if (resultArea >= 0) {

			// The 350-pixel test checks whether the callout fits to the right of X within
			// RESULT_X. Example: with RESULT_X 1024 and a frame at (500, 400), 850 <= 1024, so the
			// padding is (500, 190) and the icon sits bottom-left. At X 800, 1150 > 1024, so the
			// left padding becomes 450 and the icon sits bottom-right.
			if ((mFrame.framePosition_X + 350) <= GlobalClass.RESULT_X) {
				setPadding((int) Math.floor(mFrame.framePosition_X),
						Math.round(mFrame.framePosition_Y) - 210, 0, 0);
				resultArea = 1;
			} else {
				setPadding((int) Math.floor(mFrame.framePosition_X) - 350,
						Math.round(mFrame.framePosition_Y) - 210, 0, 0);
				resultArea = -1;
			}
			if (mTextBox != null) {
				mTextBox.setGravity(Gravity.CENTER);
				mTextBox.setPadding(20, 0, 20, 10);
				mTextBox.setWidth(300);
			}
			if (mImageBox != null) {
				mImageBox.setPadding(0, 10, 0, 0);
			}
			if (mContext != null) {
				if (mCallOutLayout != null) {
					mCallOutLayout.setOrientation(LinearLayout.VERTICAL);
					// The icon is laid out at 60x60, and its gravity pins it to the corner
					// matching the side the callout extends toward.
					FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
							60, 60);
					if (resultArea == 1) {
						lparams.gravity = Gravity.BOTTOM | Gravity.LEFT;
					} else if (resultArea == -1) {
						lparams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
					}

					// The index order puts the image above the text in the vertical callout.
					mCallOutLayout.addView(mImageBox, 0);
					mCallOutLayout.addView(mTextBox, 1);
					mTransparentImage.setImageResource(R.drawable.hotspot_icon);
					mHotSpotLayout.addView(mCallOutLayout);
					mHotSpotLayout.addView(mTransparentImage, lparams);
					this.addView(mHotSpotLayout);
				}
			}
		} else {

			// This branch covers Y below 210 or no frame. The callout hangs below the icon with
			// the icon at the top, and with no frame no padding is set and the icon sits top-left.
			if (mFrame == null) {
				resultArea = 1;
			} else if ((mFrame.framePosition_X + 350) <= GlobalClass.RESULT_X) {
				setPadding((int) Math.floor(mFrame.framePosition_X),
						Math.round(mFrame.framePosition_Y), 0, 0);
				resultArea = 1;
			} else {
				setPadding((int) Math.floor(mFrame.framePosition_X - 350),
						Math.round(mFrame.framePosition_Y), 0, 0);
				resultArea = -1;
			}
			if (mTextBox != null) {
				mTextBox.setGravity(Gravity.CENTER);
				mTextBox.setPadding(20, 0, 20, 10);
				mTextBox.setWidth(300);
			}
			if (mImageBox != null) {
				mImageBox.setPadding(0, 10, 0, 0);
			}
			if (mContext != null) {

				if (mCallOutLayout != null) {
					mCallOutLayout.setOrientation(LinearLayout.VERTICAL);
					FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
							60, 60);
					if (resultArea == 1) {
						lparams.gravity = Gravity.TOP | Gravity.LEFT;
					} else if (resultArea == -1) {
						lparams.gravity = Gravity.TOP | Gravity.RIGHT;
					}

					mCallOutLayout.addView(mImageBox, 0);
					mCallOutLayout.addView(mTextBox, 1);
					mTransparentImage.setImageResource(R.drawable.hotspot_icon);
					mHotSpotLayout.addView(mCallOutLayout);
					mHotSpotLayout.addView(mTransparentImage, lparams);
					this.addView(mHotSpotLayout);
				}
			}
		}

	}

	/**
	 * Works like a power-of-two subsampling decode, applying the same bound to both dimensions.
	 * Example with 768 and a 2048x1536 file: at scale 1 the halves are 1024x768, and neither is
	 * below 768, so scale becomes 2; 2048/2/2 = 512 < 768 stops the loop, and the result is
	 * 1024x768. Errors, including OutOfMemoryError, return null.
	 */
	private Bitmap DecodeFile(File f, int width) {

		try {
			Bitmap bitmap = null;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream boundsStream = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(boundsStream, null, o);
			} finally {
				boundsStream.close();
			}
			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = width;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE
						|| height_tmp / scale / 2 < REQUIRED_SIZE) {
					break;
				}

				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			FileInputStream decodeStream = new FileInputStream(f);
			try {
				bitmap = BitmapFactory.decodeStream(decodeStream, null,
						o2);
			} finally {
				decodeStream.close();
			}
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError er) {
			er.printStackTrace();
		}
		return null;

	}

	private void writeImageData(String file, String fileName) {

	}

	/**
	 * Recycles mImageBoxBitmap only if it is still held and not yet recycled, then detaches all
	 * child views; the layer cannot be shown again afterwards without being rebuilt.
	 */
	public void clearElements() {
		if(mImageBoxBitmap != null && !mImageBoxBitmap.isRecycled()){
			mImageBoxBitmap.recycle();
			mImageBoxBitmap = null;
		}
		removeAllViews();
		// System.gc only requests a collection; it does not guarantee one runs.
		System.gc();
	}

	

}
