/*
 * The activity reads the book in onCreate, builds the adapter over its page objects and shows the
 * first page inside one FrameLayout that takes swipes. Each showPage call pauses audio, attaches
 * or reuses the page view, swaps the static shake list of ShakeEventListener to that page's layers
 * and starts a chain of on-load voices that continues through onEventFinished. GlobalClass carries
 * the screen size, the media root and the current page, which other views read. The shake listener
 * is registered in onResume and removed in onPause. finish sends at most one result, and onDestroy
 * stops every built page's simulations and releases all players.
 */
package com.velbevel.bulbul.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.velbevel.bulbul.listener.CustomEventInterface;
import com.velbevel.bulbul.listener.IResultCallBack;
import com.velbevel.bulbul.listener.ShakeEventListener;
import com.velbevel.bulbul.listener.SwipeListener;
import com.velbevel.bulbul.parentialcheck.ParentalCheckDialog;
import com.velbevel.bulbul.parentialcheck.ParentalCheckInterface;
import com.velbevel.bulbul.parentialcheck.ParentialConstants;
import com.velbevel.bulbul.util.CustomDialog;
import com.velbevel.bulbul.util.Mp3Loader;
import com.velbevel.bulbul.util.factory.GravityBox;
import com.velbevel.bulbul.util.factory.Layer;
import com.velbevel.bulbul.util.factory.Page;
import com.velbevel.bulbul.util.factory.SpriteImageBox;
import com.velbevel.bulbul.util.factory.SpriteImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import quamerex.util.GlobalClass;

/**
 * The book reader. Opens the book file in the "book_json" extra, {"id": ..., "pages": [page, ...]},
 * with its media in the "dest_path" folder, one sub-folder per page id. Shows one page at a
 * time, moves by swipe and by the next/previous page actions, plays each page's on-load voices,
 * runs the page actions and, when it finishes, sends the reading result (code 200) to the
 * "receiver" extra.
 */
public class PageActivity extends Activity implements CustomEventInterface, ParentalCheckInterface,
        SwipeListener.SwipeListenerInterface, IResultCallBack {

    private static ParentialConstants.ParentalCheckAction mParentalCheckAction;

    private FrameLayout mPagesView;
    private PagesAdapter mPagesAdapter;
    private Mp3Loader mMp3Loader;
    private ShakeEventListener mShakeEventListener;
    private SensorManager mSensorManager;
    /**
     * Holds, per page position, a copy of ShakeEventListener.views taken right after that page's
     * view was first built, so it can be put back whenever the page is shown again.
     */
    private Map<Integer, List<Layer>> mShakeViews = new HashMap<Integer, List<Layer>>();
    /**
     * Positions shown at least once; finish uses its size to work out the read percentage.
     */
    private Set<Integer> mReadPages = new HashSet<Integer>();
    /**
     * Full paths of the shown page's on-load voices, in playing order; the voice index doubles as
     * the request code that comes back to onEventFinished.
     */
    private List<String> mVoices = new ArrayList<String>();
    private int mCurrentPage;
    private long mStartTime;
    private String mBookId;
    /**
     * The link waiting for the parental check to pass.
     */
    private String mPendingUrl;
    /**
     * Set once the result has been sent, or when the book fails to load, so finish sends at most
     * one result.
     */
    private boolean mResultSent;
    /**
     * Kept as a field so the dialog's own click listener can dismiss it.
     */
    private Dialog mAlertDialog;

    public static void setmParentalCheckAction(ParentialConstants.ParentalCheckAction action) {
        mParentalCheckAction = action;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reading time reported in finish is counted from this point.
        mStartTime = System.currentTimeMillis();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The screen size is stored in shared GlobalClass fields before any page is built.
        GlobalClass.RESULT_X = metrics.widthPixels;
        GlobalClass.RESULT_Y = metrics.heightPixels;

        Intent intent = getIntent();
        if (intent.getStringExtra("dest_path") != null) {
            // The trailing slash lets pageFile join the page id directly: dest_path "/x/book" and
            // page "p1" with "a.mp3" give "/x/book/p1/a.mp3". Without the extra, the earlier root
            // stays in place.
            GlobalClass.DOWNLOAD_ROOT = intent.getStringExtra("dest_path") + "/";
        }
        // The "book_id" extra takes priority; the book's own "id" is used only when that extra is
        // missing.
        mBookId = intent.getStringExtra("book_id");
        ArrayList<JSONObject> pages = new ArrayList<JSONObject>();
        try {
            File bookFile = new File(intent.getStringExtra("book_json"));
            // The whole file goes into one array sized by its length; readFully throws if the file
            // turns out shorter.
            byte[] bytes = new byte[(int) bookFile.length()];
            FileInputStream in = new FileInputStream(bookFile);
            new DataInputStream(in).readFully(bytes);
            in.close();
            JSONObject book = new JSONObject(new String(bytes, "UTF-8"));
            if (mBookId == null) {
                mBookId = book.optString("id");
            }
            // A missing "pages" key throws here and ends up in the catch block.
            JSONArray pageArray = book.getJSONArray("pages");
            for (int i = 0; i < pageArray.length(); i++) {
                pages.add(pageArray.getJSONObject(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A book that cannot be read is closed without a reading result.
            pages.clear();
            mResultSent = true;
        }

        // The adapter is built even from an empty list, so getCount returns 0 and both finish and
        // onDestroy still work.
        mPagesAdapter = new PagesAdapter(this, pages, mBookId);
        mMp3Loader = new Mp3Loader(this);
        mShakeEventListener = new ShakeEventListener(this);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mPagesView = new FrameLayout(this);
        mPagesView.setOnTouchListener(new SwipeListener(this));
        setContentView(mPagesView);
        // Because mResultSent is already true, this finish closes the activity without sending a
        // result.
        if (mResultSent) {
            finish();
        } else if (!pages.isEmpty()) {
            // "TabIndex" is capped at the last page, so 7 with five pages opens position 4. An
            // empty book shows nothing.
            showPage(Math.min(intent.getIntExtra("TabIndex", 0), pages.size() - 1));
        }
    }

    /**
     * Shows the page at this position and starts its entry animation, on-load sprites, float and
     * bounce boxes and voices. The shake targets become those of this page.
     */
    private void showPage(int position) {
        // Stops the previous page's sounds and drops its voice queue before the new page's voices
        // are collected.
        mMp3Loader.pauseAll();
        mVoices.clear();
        // This must be read before getView, which may build the page, to tell a first showing from
        // a later one.
        boolean built = mPagesAdapter.getItem(position) != null;
        Page page = (Page) mPagesAdapter.getView(position, null, mPagesView);
        if (built) {
            // The shake list is static and shared with the listener, so on a later showing it is
            // reset to this page's saved layers.
            ShakeEventListener.views.clear();
            ShakeEventListener.views.addAll(mShakeViews.get(position));
        } else {
            // On a first showing, the list as left by building the page is saved for later
            // showings.
            mShakeViews.put(position, new ArrayList<Layer>(ShakeEventListener.views));
        }
        // AudioBox reads this shared value when its play icon is tapped.
        GlobalClass.currentPage = position;
        mCurrentPage = position;
        // Using a set means a page shown again is counted only once.
        mReadPages.add(position);
        // Pages stay attached and only the shown one is visible, so hidden callouts and
        // disappeared layers keep their state when a page is shown again.
        if (page.getParent() == null) {
            // A page already attached from an earlier showing is not added a second time.
            mPagesView.addView(page);
        }
        for (int i = 0; i < mPagesView.getChildCount(); i++) {
            mPagesView.getChildAt(i).setVisibility(mPagesView.getChildAt(i) == page ? View.VISIBLE : View.GONE);
        }

        // The entry animation runs on every showing, not only the first.
        page.startAnim(R.anim.appear);
        if (page.getPageBean() != null) {
            // Only sprite boxes and float or bounce boxes start on load; all other layers are left
            // untouched here.
            for (Layer layer : page.getPageBean().layers) {
                // A sprite box whose sheet could not be read holds no sprite view to start.
                if (layer instanceof SpriteImageBox && layer.getChildCount() > 0 && "sprite".equals(layer.getPageAction())) {
                    layer.startAnimation(null);
                } else if (layer instanceof GravityBox
                        && ("float".equals(layer.getPageAction()) || "bounce".equals(layer.getPageAction()))) {
                    ((GravityBox) layer).startSimulation();
                }
            }
        }
        // Each voice entry is JSON text shaped as {"onload":{"data":name}}, with the name resolved
        // inside the page's folder. An entry that cannot be parsed is skipped and the rest still
        // play.
        for (String voice : page.getVoiceUrls()) {
            try {
                mVoices.add(pageFile(page.getPageBean().getId(), new JSONObject(voice).getJSONObject("onload").getString("data")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Starts the chain at the first voice; with no voices, nothing plays.
        playVoice(0);
    }

    /** Loads a voice only when it is played, so every player the loader releases has been started. */
    private void playVoice(int index) {
        // An index past the end closes the chain.
        if (index < mVoices.size()) {
            mMp3Loader.addMediaPlayer(mVoices.get(index));
            // The index is passed as the request code and comes back to onEventFinished, which
            // plays index + 1.
            mMp3Loader.play(mVoices.get(index), this, index);
        }
    }

    private String pageFile(String pageId, String name) {
        return GlobalClass.DOWNLOAD_ROOT + pageId + "/" + name;
    }

    /** Plays the page's next on-load voice once one ends. */
    @Override
    public void onEventFinished(String result, int requestCode) {
        playVoice(requestCode + 1);
    }

    @Override
    public void openBrowser(View v, String url) {
        // The link is held until the parental check calls parentalCheckStatus.
        mPendingUrl = url;
        new ParentalCheckDialog(this, this).show();
    }

    /** A passed parental check opens the link that waited for it. */
    @Override
    public void parentalCheckStatus(boolean status) {
        // The link is cleared whether or not the check passed, so a later check cannot open it.
        if (status && mPendingUrl != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mPendingUrl)));
        }
        mPendingUrl = null;
    }

    @Override
    public void showDialog(View v, String data) {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle(getString(R.string.book_alert_title));
        customDialog.setMessage(data);
        customDialog.setPositiveOnClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mAlertDialog is assigned below before show, so this click dismisses the dialog
                // built here.
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog = customDialog.buildDialogue();
        // The negative button is hidden only after buildDialogue, leaving a single OK button.
        customDialog.hideNegativeButton();
        mAlertDialog.show();
    }

    /** Status 0 shows the callout, -1 hides it again. */
    @Override
    public void appear(View v, LinearLayout callOut, int calloutStatus) {
        if (calloutStatus == 0) {
            callOut.clearAnimation();
        } else {
            disappear(callOut);
        }
    }

    @Override
    public void appear(View v) {
        // Clearing the animation ends a fill-after fade from disappear, so the view is seen again.
        v.clearAnimation();
    }

    @Override
    public void disappear(View v) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.gone);
        // Fill-after keeps the view in the animation's end state; its visibility stays as it was.
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    @Override
    public void sprite(View v) {
        if (v instanceof SpriteImageView) {
            ((SpriteImageView) v).startAnimation();
        }
    }

    @Override
    public void vibrate(View v) {
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
    }

    @Override
    public void playSound(View v, String data, String pageId) {
        // The sound path is built like a voice path, and the loader receives the player before
        // play is called.
        String file = pageFile(pageId, data);
        mMp3Loader.addMediaPlayer(file);
        mMp3Loader.play(file);
    }

    @Override
    public void next() {
        // On the last page a forward move does nothing, just as previous does nothing on the first
        // page.
        if (mCurrentPage + 1 < mPagesAdapter.getCount()) {
            showPage(mCurrentPage + 1);
        }
    }

    @Override
    public void previous() {
        if (mCurrentPage > 0) {
            showPage(mCurrentPage - 1);
        }
    }

    @Override
    public void playYoutubeVideo(String forVideoData) {
        // The video data goes to SimplePlayerActivity in the "video_url" extra.
        startActivity(new Intent(this, SimplePlayerActivity.class).putExtra("video_url", forVideoData));
    }

    @Override
    public void onRightToLeftSwipe() {
        next();
    }

    @Override
    public void onLeftToRightSwipe() {
        previous();
    }

    /**
     * Vertical swipes are ignored.
     */
    @Override
    public void onTopToBottomSwipe() {
    }

    @Override
    public void onBottomToTopSwipe() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener runs only while the activity is in the foreground; a device without an
        // accelerometer never registers it.
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            mSensorManager.registerListener(mShakeEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        // Unregistering the listener and pausing audio happen before the superclass pauses.
        mSensorManager.unregisterListener(mShakeEventListener);
        mMp3Loader.pauseAll();
        super.onPause();
    }

    /**
     * Sends the reading result once: code 200 with the time spent, the book and the percentage
     * of its pages shown, in the keys the main app reads.
     */
    @Override
    public void finish() {
        // With no receiver, or with a result already sent, the activity closes without sending
        // anything.
        ResultReceiver receiver = getIntent().getParcelableExtra("receiver");
        if (receiver != null && !mResultSent) {
            mResultSent = true;
            Intent intent = getIntent();
            String name = intent.getStringExtra("BookName");
            Bundle bundle = new Bundle();
            // TIME is given in milliseconds as a string.
            bundle.putString("TIME", Long.toString(System.currentTimeMillis() - mStartTime));
            // "BookName" takes priority over "ActivityName".
            bundle.putString("ActivityName", name != null ? name : intent.getStringExtra("ActivityName"));
            bundle.putString("book_id", mBookId);
            bundle.putString("book_type", intent.getBooleanExtra("is_fabula_activity", false) ? "ACTIVITY" : "STORY");
            int pageCount = mPagesAdapter.getCount();
            // Integer division: 3 of 8 pages shown gives 300 / 8 = 37. An empty book gives 0
            // rather than dividing by zero.
            bundle.putInt("item_read_status_percentage", pageCount == 0 ? 0 : mReadPages.size() * 100 / pageCount);
            bundle.putInt("activity_position", intent.getIntExtra("activity_position", 0));
            bundle.putBoolean("from_pack_completion", true);
            receiver.send(200, bundle);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Pages that were never built come back as null and are skipped.
        for (int i = 0; i < mPagesAdapter.getCount(); i++) {
            Page page = (Page) mPagesAdapter.getItem(i);
            if (page != null && page.getPageBean() != null) {
                for (Layer layer : page.getPageBean().layers) {
                    // Float and bounce simulations are stopped so they do not outlive the
                    // activity.
                    if (layer instanceof GravityBox) {
                        ((GravityBox) layer).stopSimulation();
                    }
                }
                page.clearElements();
            }
        }
        // Releases every player the loader still holds.
        mMp3Loader.clearAll();
        super.onDestroy();
    }
}
