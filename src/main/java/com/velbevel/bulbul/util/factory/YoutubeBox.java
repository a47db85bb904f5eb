/*
 * Builds a page layer for a video linked by ID, laid out the same way as the local video layer but
 * with touch handling passed to a listener. The constructor reads the frame, offset, videoTitle
 * and videoID fields from the JSON. It then tries to decode a downloaded file named by the title
 * into a frame-sized background bitmap. Glide loads the videoThumbnail URL into a thumbnail view.
 * The VideoView, the thumbnail stacked over it and a centred play button are placed in a
 * RelativeLayout added to this layer. Touches on the VideoView and the button go to a
 * CustomEventListener built with the "youtube" type, the video ID and the page ID.
 */
package com.velbevel.bulbul.util.factory;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.activity.PageActivity;
import com.velbevel.bulbul.listener.CustomEventListener;
import quamerex.util.GlobalClass;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeBox extends Layer {

    private TextView message;
    private Dialog mDialog;
    private int scale;
    private int offset_X;
    private int offset_Y;
    private PageActivity mContext;
    private Frame mFrame;

    private String mVideoTitle;
    private VideoView mYoutubeBox;
    private ImageView mButton;
    private String mVideoID;
    private ImageView thumbNailIV;


    /**
     * The pageid is set before anything else because the download path and the event listener both
     * read it. The JSON supplies the keys Frame, scale, offset, videoTitle, videoID and
     * videoThumbnail.
     */
    public YoutubeBox(PageActivity context, JSONObject json, String bookid, String pageid) {

        super(context);
        this.setPageId(pageid);
        mContext = context;
        mYoutubeBox = new VideoView(mContext);
        mButton = new ImageView(mContext);
        thumbNailIV = new ImageView(mContext);

        mButton.setBackgroundResource(R.drawable.video_play_icon);

        if (json != null) {
            try {
                // If Frame is absent, getJSONObject throws and the rest of this block is skipped.
                // mFrame is then null, and scale and both offsets remain 0 instead of taking their
                // fallback values.
                mFrame = new Frame(json.getJSONObject("Frame"));

                if (json.has("scale"))
                    scale = json.getInt("scale");
                else
                    scale = 1;
                if (json.has("offset")) {
                    // The offset is expected as "x,y". Each half is trimmed and parsed as an
                    // integer first, so " 5 , 8" gives 5 and 8.
                    String temp = json.getString("offset");
                    try {

                        offset_X = Integer.parseInt((temp.split(",")[0]).trim());
                    } catch (NumberFormatException nfe) {
                        // When integer parsing fails, the half is parsed as a float and cast,
                        // which drops the fraction toward zero: "7.9" gives 7.
                        offset_X = (int) Float.parseFloat((temp.split(",")[0])
                                .trim());
                    }

                    try {
                        offset_Y = Integer.parseInt((temp.split(",")[1]).trim());
                    } catch (NumberFormatException nfe) {
                        offset_Y = (int) Float.parseFloat((temp.split(",")[1])
                                .trim());
                    }

                } else {
                    offset_X = 0;
                    offset_Y = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This is a separate try, so a bad Frame or offset above does not prevent the title
            // and video ID from being read.
            try {
                if (json.has("videoTitle"))
                    mVideoTitle = json.getString("videoTitle");
                if (json.has("videoID"))
                    mVideoID = json.getString("videoID");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // One listener instance serves both the VideoView and the play button, so a touch on
            // either is handled the same way, with the video ID read just above (null if the key
            // was absent).
            CustomEventListener cel = new CustomEventListener(null, "youtube", mVideoID, mContext, this.getPageId());

            if (mYoutubeBox != null) {
                mYoutubeBox.setOnTouchListener(cel);
                if (mButton != null) {
                    mButton.setOnTouchListener(cel);
                }
            }
        }

        Bitmap bmp = null;
        if (mVideoTitle != null && !mVideoTitle.equals("")) {

            // The download root and page ID are concatenated directly, and the title follows after
            // a slash. For example, "/d/" plus "p3" plus "clip.jpg" gives "/d/p3/clip.jpg".
            String path = String.format("%s%s/%s", GlobalClass.DOWNLOAD_ROOT,
                    this.getPageId(), mVideoTitle);

            File fileCheck = new File(path);
            boolean exists = fileCheck.exists();
            if (!exists) {

                if (json != null && json.has("videoThumbnail")) {

                    String url = "";
                    try {
                        url = json.getString("videoThumbnail");
                        writeVideoData(url, path);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }

                    try {

                        Bitmap bitmap = null;
                        // The file is checked again after writeVideoData, since the earlier
                        // existence test ran before it.
                        if (new File(path).exists()) {
                            bitmap = DecodeFile(new File(path), 256);

                        }
                        // Scaling needs a decoded bitmap and a frame with positive width and
                        // height. The result is stretched to the exact frame size without keeping
                        // the aspect ratio.
                        if (bitmap != null && mFrame != null
                                && mFrame.frameSize_X > 0
                                && mFrame.frameSize_Y > 0) {
                            bmp = Bitmap.createScaledBitmap(bitmap,
                                    mFrame.frameSize_X, mFrame.frameSize_Y,
                                    true);
                        }

                        if (mYoutubeBox != null) {

                            if (bmp != null) {

                                mYoutubeBox.setBackgroundDrawable(new BitmapDrawable(bmp));

                                System.out.println("bmp size is " + bmp.getWidth()
                                        + "--,--" + bmp.getHeight());
                            }
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();

                        System.err
                                .println(" Caught an exception setting default image");
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }

                }

            } else {

                try {
                    Bitmap bitmap = null;
                    if (path != null && path.length() > 0) {
                        // When the file exists, the decode aimed at 768 is discarded and replaced
                        // by one aimed at 256, and that smaller bitmap is the one scaled to the
                        // frame.
                        bitmap = DecodeFile(new File(path), 768);

                        if (new File(path).exists()) {
                            bitmap = DecodeFile(new File(path), 256);

                        }

                    }
                    if (bitmap != null && mFrame != null
                            && mFrame.frameSize_X > 0
                            && mFrame.frameSize_Y > 0) {
                        bmp = Bitmap.createScaledBitmap(bitmap,
                                mFrame.frameSize_X, mFrame.frameSize_Y, true);

                        if (bmp != null) {
                            System.out.println("bmp size is " + bmp.getWidth()
                                    + "--,--" + bmp.getHeight());
                        }
                    }
                    if (mYoutubeBox != null && bmp != null) {
                        mYoutubeBox.setBackgroundDrawable(new BitmapDrawable(bmp));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

            }

        } else {
            System.out.println("Image Not found so setting default image");

        }

        // Setting dimension of Image view
        if (mFrame != null) {
            System.out.println("imageview framesize is " + mFrame.frameSize_X
                    + "--,--" + mFrame.frameSize_Y);
        }

        if (mYoutubeBox != null) {

            if (mFrame != null) {
                System.out.println("imageview framesize is "
                        + mFrame.frameSize_X + "--,--" + mFrame.frameSize_Y);
                // The frame position becomes the layer's left and top padding, rounded down, so a
                // position of 20.5 and 40.2 gives padding 20 and 40.
                setPadding((int) Math.floor(mFrame.framePosition_X),
                        (int) Math.floor(mFrame.framePosition_Y), 0, 0);
            }

            // Glide image
            if (json.has("videoThumbnail") && !json.isNull("videoThumbnail")) {
                try {
                    String thumbnail_url = json.getString("videoThumbnail");

                    Glide.with(mContext).load(thumbnail_url).thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(thumbNailIV);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                thumbNailIV.setVisibility(View.GONE);
            }
            thumbNailIV.setScaleType(ImageView.ScaleType.FIT_XY);

            RelativeLayout container = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams lpLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(lpLayout);

            // When there is no frame, both views fall back to wrap-content sizing.
            RelativeLayout.LayoutParams vvLp = new RelativeLayout.LayoutParams(
                    mFrame != null ? mFrame.frameSize_X : RelativeLayout.LayoutParams.WRAP_CONTENT,
                    mFrame != null ? mFrame.frameSize_Y : RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The play button is a square whose side is half the frame height; a 640x360 frame
            // gives a 180x180 button.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    mFrame != null ? mFrame.frameSize_Y / 2 : RelativeLayout.LayoutParams.WRAP_CONTENT,
                    mFrame != null ? mFrame.frameSize_Y/2 : RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);


            // Add order sets drawing order: the thumbnail, sharing the video's size, covers the
            // VideoView, and the play button added last sits centred above both.
            container.addView(mYoutubeBox, vvLp);
            container.addView(thumbNailIV, vvLp);
            container.addView(mButton, params);
            addView(container);



        }
    }

    private void writeVideoData(String url, String path) {

    }

    // Decodes image and scales it to reduce memory consumption
    private Bitmap DecodeFile(File f, int newSize) {

        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(in, null, o);
            } finally {
                in.close();
            }

            // find scale ratio
            int scale = 1;
            // The sample size doubles only while both dimensions, halved again, stay at or above
            // newSize. For example, a 2000x1500 image with newSize 256 passes at 1, 2 and 4 and
            // stops at 8, because 1500/8/2 = 93 is below 256. It then decodes to 250x187.
            while (o.outWidth / scale / 2 >= newSize
                    && o.outHeight / scale / 2 >= newSize)
                scale *= 2;

            // decode with scaling option
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream in2 = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(in2, null, o2);
            } finally {
                in2.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return null;

    }

}
