/*
 * Wraps one of two animated views, a SimulateView or a BounceView, in a Layer and drives it from a
 * page's JSON element. Each constructor parses the element's "Frame" first, because the frame
 * gives the view its starting position and gives getImageBitmap its target size. It then loads the
 * named image from the page's download folder, hands it to the view, records the onload and shake
 * actions, and adds the view as this layer's child. startSimulation and stopSimulation forward to
 * whichever view was supplied. Without a Frame of positive size, the view receives a null bitmap.
 */
package com.velbevel.bulbul.util.factory;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.velbevel.bulbul.activity.PageActivity;
import quamerex.util.GlobalClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class GravityBox extends Layer {

	// VARIABLE DECLERATION
	private SimulateView mSimulateView;
	private BounceView mBounceView;
	private Frame mFrame;
	private PageActivity mContext;
	private Bitmap imageBitmap;
	private String bookid;
	private String action;

	private Dialog mDialog;
	private TextView message;

	private int LIGHT = 0;
	private int MEDIUM = 1;
	private int HARD = 2;

	/**
	 * The context is cast to PageActivity, so any other Context type throws ClassCastException
	 * here.
	 */
	public GravityBox(Context context, JSONObject element,
			SimulateView bubbleView, String bokid, String pageid) {
		super(context);
		mContext = (PageActivity) context;
		setPageId(pageid);
		this.bookid = bokid;
		this.mSimulateView = bubbleView;
		// Any failure while reading the frame leaves mFrame null, which in turn makes
		// getImageBitmap return null.
		try {
			if (element.has("Frame")) {
				JSONObject jsonFrame = element.getJSONObject("Frame");
				mFrame = new Frame(jsonFrame);
				mSimulateView.setInitialPosition(mFrame.framePosition_X,
						mFrame.framePosition_Y);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This must run after the frame is parsed, because the bitmap is scaled to mFrame's size.
		imageBitmap = getImageBitmap(element);
		bubbleView.setImage(imageBitmap);
		hasOnLoadPageEffect(element);
		this.addView(bubbleView);
	}

	public GravityBox(Context context, JSONObject element,
			BounceView bounceView, String bookid, String pageid) {
		super(context);
		setPageId(pageid);
		this.mBounceView = bounceView;
		this.bookid = bookid;
		mContext = (PageActivity) context;
		try {
			if (element.has("Frame")) {
				JSONObject jsonFrame = element.getJSONObject("Frame");
				mFrame = new Frame(jsonFrame);
				mBounceView.setInitialPosition(mFrame.framePosition_X,
						mFrame.framePosition_Y);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		imageBitmap = getImageBitmap(element);
		bounceView.setImage(imageBitmap);
		hasOnLoadPageEffect(element);
		this.addView(bounceView);
	}

	/**
	 * Reads pagefx.onload.action into setPageAction and accelerometerfx.shake.action into
	 * setAcceleremeterAction; any missing level skips that action. Both blocks share one try, so a
	 * JSONException in the pagefx block also skips the shake block.
	 */
	private void hasOnLoadPageEffect(JSONObject element) {
		if (element != null) {
			try {
				if (element.has("pagefx")) {
					JSONObject data = element.getJSONObject("pagefx");
					if (data != null) {
						if (data.has("onload")) {
							JSONObject data2 = data.getJSONObject("onload");
							if (data2 != null) {
								if (data2.has("action")) {
									String Action = data2.getString("action");
									if (Action != null) {
										setPageAction(Action);
									}
								}
							}
						}
					}
				}
				if (element.has("accelerometerfx")) {
					JSONObject shake = element.getJSONObject("accelerometerfx");
                    System.out.println( "Shake event set for image");
					if (shake != null) {
						if (shake.has("shake")) {
							JSONObject data2 = shake.getJSONObject("shake");
							if (data2 != null) {
								if (data2.has("action")) {
									String Action = data2.getString("action");
									if (Action != null) {
										setAcceleremeterAction(Action);
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the path as DOWNLOAD_ROOT + page id + "/" + ImageName, so with page id "p1" and
	 * "ball.png" it is DOWNLOAD_ROOT + "p1/ball.png"; no separator is added after the root. It
	 * returns null for a missing or empty name, a failed decode, or a frame without positive size.
	 */
	private Bitmap getImageBitmap(JSONObject element) {

		String bmpName = null;
		try {
			if (element.has("ImageName")) {
				bmpName = element.getString("ImageName");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (bmpName != null) {
			if (!bmpName.equals("")) {
				String imgPath = String.format("%s%s/%s",
						GlobalClass.DOWNLOAD_ROOT, getPageId(), bmpName);
				if (new File(imgPath).exists()) {
					Bitmap bmp_new = null;
					try {
						Bitmap bitmap = null;
						if (imgPath != null && imgPath.length() > 0) {
							bitmap = DecodeFile(new File(imgPath), 768);
						}
						if (bitmap != null) {
							// Scaling is the only route to a non-null result, so an absent or
							// zero-sized frame yields no image even when decoding succeeded.
							if (mFrame != null && mFrame.frameSize_X > 0
									&& mFrame.frameSize_Y > 0) {
								bmp_new = Bitmap.createScaledBitmap(bitmap,
										mFrame.frameSize_X, mFrame.frameSize_Y,
										true);
							}
						} else {
							bmp_new = null;
						}
						if (bmp_new != null) {
							System.out.println("bmp size is "
									+ bmp_new.getWidth() + "--,--"
									+ bmp_new.getHeight());
						}
						return bmp_new;
						
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					} catch (OutOfMemoryError er) {
						er.printStackTrace();
						return null;
					}
					
					
				} else {
					// When the file is missing, a decode is attempted only if the element carries
					// an "Image" field, and it is again scaled only for a positive frame.
					if (element != null) {
						if (element.has("Image")) {
							try {
								String imageData = element.getString("Image");
								writeImageData(imageData, imgPath);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								Bitmap bitmap = null;
								if (new File(imgPath).exists()) {
									bitmap = DecodeFile(new File(imgPath), 768);
								} else {
									bitmap = DecodeFile(new File(imgPath + "/"
											+ bmpName), 768);
								}
								if (bitmap != null) {
									if (mFrame != null
											&& mFrame.frameSize_X > 0
											&& mFrame.frameSize_Y > 0) {
										return Bitmap.createScaledBitmap(bitmap,
												mFrame.frameSize_X,
												mFrame.frameSize_Y, true);
									}
								} else {
									return null;
								}
							} catch (Exception e) {
								e.printStackTrace();
								System.err
										.println(" Caught an exception setting default image");
							} catch (OutOfMemoryError er) {
								er.printStackTrace();
							}
						}
					}
					return null;
				}
			} else {
				return null;
			}

		} else {
			return null;
		}

	}
	private void writeImageData(String file, String fileName) {
	       
       
	}

	/**
	 * Decodes in two passes: first the bounds alone, then the pixels with a power-of-two sample
	 * size. Example with reqSize 768 and a 3000x2000 file: at scale 1 the halved size 1500x1000 is
	 * still at least 768, so scale becomes 2; at scale 2, 3000/2/2 = 750 < 768, so the loop stops
	 * and the decoded bitmap is 1500x1000.
	 */
	private Bitmap DecodeFile(File f, int reqSize) {

		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With bounds-only decoding, only outWidth and outHeight are filled in and no pixel
			// memory is allocated.
			o.inJustDecodeBounds = true;
			FileInputStream boundsStream = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(boundsStream, null, o);
			} finally {
				boundsStream.close();
			}
			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = reqSize;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// The loop stops as soon as either dimension, halved once more, would fall below the
			// requested size, so images already smaller than that keep scale 1.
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

			// A fresh stream is opened because the first one was read and closed during the bounds
			// pass.
			FileInputStream imageStream = new FileInputStream(f);
			try {
				return BitmapFactory.decodeStream(imageStream, null, o2);
			} finally {
				imageStream.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Starts the SimulateView / BounceView.
	 */
	public void startSimulation() {
		// If both views were somehow set, only the SimulateView would be driven.
		if (mSimulateView != null) {
			mSimulateView.startSimulation();
		} else if (mBounceView != null) {
			mBounceView.startSimulation();
		}
	}

	/**
	 * Stops SimulateView / BounceView
	 */
	public void stopSimulation() {
		if (mSimulateView != null) {
			mSimulateView.stopSimulation();
		} else if (mBounceView != null) {
			mBounceView.stopSimulation();
		}
	}

	/**
	 * @return the action
	 */
	@Override
	public String getAction() {
		// Returns whatever setAction last stored; neither constructor sets it, so it starts as
		// null.
		return action;
	}

	/**
	 * @param action
	 *            the action to set
	 */
	@Override
	public void setAction(String action) {
		this.action = action;
	}

	
}
