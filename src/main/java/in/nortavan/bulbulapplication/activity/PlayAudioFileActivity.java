/*
 * Splash screen that plays a bundled intro video, then sends the user on to the dashboard or the
 * intro slider. It shows the stored school logo and calls Utils.startDownload before playback
 * begins. The video ending, failing to start, or the skip button tapped all lead to
 * navigateScreen. The video-end and failure paths go through mHandler so that onDestroy can cancel
 * them. Category results arriving through the ResultCallBack methods also end in navigateScreen.
 * When the app is not yet marked as launched, navigateScreen also registers the device with its
 * push token on a background thread.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.velbevel.smacx.login.model.DeviceDetails;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.iid.InstanceID;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.BulBulApplication;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.asynctask.GetCategoryAsyncTask;
import in.nortavan.bulbulapplication.bean.Category;
import in.nortavan.bulbulapplication.bean.CategoryResponse;
import in.nortavan.bulbulapplication.interfaces.ResultCallBack;
import in.nortavan.bulbulapplication.manager.DbManager;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.image.NortavanImage;
import in.nortavan.registrations.AppPropertiesUtil;
import in.nortavan.utils.NortavanUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayAudioFileActivity extends BaseActivity implements ResultCallBack {
    private static final String TAG = PlayAudioFileActivity.class.getSimpleName();
    /**
     * Built during activity construction on the main thread, so the posted runnable runs on the UI
     * thread; onDestroy removes any post that has not run yet.
     */
    private Handler mHandler = new Handler();
    private int currentOrientation;
    private GetCategoryAsyncTask getCategoryAsyncTask;
    private ImageView logoView;
    private ImageView skipIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_audio_file);
        // Captured once here; it decides which video URI is used below.
        currentOrientation = this.getResources().getConfiguration().orientation;
        logoView = (ImageView) findViewById(R.id.logo);
        String local_logo_url = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_LOGO");
        // With no stored logo URL the layout's own logo image stays in place.
        if(!TextUtils.isEmpty(local_logo_url) && logoView != null){
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(local_logo_url, logoView, NortavanImage.getInstance().getDisplayImageOption(this, R.drawable.logo_bulbul_kidstv, "", ""), animateFirstListener);
        }
        Utils.startDownload(this);

        final VideoView videoView = (VideoView) findViewById(R.id.video_view);
        // Phones and tablets are locked to portrait, while TV devices keep whatever orientation
        // they report.
        if(Utils.isTv(getApplicationContext()) == false) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {
            // An android.resource URI lets VideoView play a raw resource packaged in the APK
            // without copying it out.
            Uri uri = Uri.parse("android.resource://"
                    + getPackageName() + "/"
                    + R.raw.device_intro_video_1);
            Uri landscape_uri = Uri.parse("android.resource://"
                    + getPackageName() + "/"
                    + R.raw.device_intro_video_1);
            if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE){
                videoView.setVideoURI(landscape_uri);
            }else {
                videoView.setVideoURI(uri);
            }
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    jump();
                }
            });
            videoView.start();
        }
        catch(Exception e){
            jump();
        }
        // getToken blocks on network I/O, so it runs off the main thread; the token is handed to
        // the Facebook events logger, and an IOException is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String senderId = "YOUR_GCM_SENDER_ID";
                    String route = "GCM";
                    String data = InstanceID.getInstance(PlayAudioFileActivity.this).
                            getToken(senderId, route, null);
                    AppEventsLogger.setPushNotificationsRegistrationId(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        skipIV = (ImageView) findViewById(R.id.skipVideoIVID);
        // Skip navigates at once instead of posting through mHandler, so onDestroy's
        // removeCallbacks does not cover this path.
        skipIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateScreen();
            }
        });
    }

    /**
     * Posting rather than calling navigateScreen directly keeps navigation on the UI thread and
     * lets onDestroy cancel it.
     */
    private void jump() {
        mHandler.post(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(runnable);
    }

    private Runnable runnable = new Runnable() {
        public void run() {
            navigateScreen();
        }
    };  

    /**
     * Collects cached category names from the database and starts the fetch task only if none
     * exists yet. With a non-empty cache it answers itself at once with code 2000, so navigation
     * need not wait for the network; the task's result later arrives in onResultListener(Object).
     */
    private void makeCategoryRequest() {
        List<Category> categoryArrayList = DbManager.getInstance(this).getCategorys();
        List<String> categoryList = new ArrayList<>();
        if(categoryArrayList != null) {
            for (Category c : categoryArrayList) {
                categoryList.add(c.getName());
            }
        }
        if (getCategoryAsyncTask == null) {
            getCategoryAsyncTask = new GetCategoryAsyncTask(this, this, false);
            getCategoryAsyncTask.execute();
        }
        if(!categoryList.isEmpty()){
            onResultListener(categoryList, 2000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(Utils.isTv(getApplicationContext()) == false) {
            return;
        }
    }

    @Override
    public void onResultListener(Object result) {
        // Each result row is expected to be a list whose first element is the category name. For
        // rows [["Fables", …], ["Songs", …]] the list becomes ["Fables", "Songs"], and it is
        // stored both in the application and in the database.
        if(result instanceof CategoryResponse){
            CategoryResponse category = (CategoryResponse)result;
            if(category.getResult() != null ) {
                if(category.getResult().size() > 0){
                   List<Object> js = category.getResult();
                    List<String> list = new ArrayList<>();
                    List<Category> categoryArrayList = new ArrayList<>();
                    for (int i = 0; i < js.size(); i++) {
                        // Unchecked cast: a row that is not a List<String> throws a
                        // ClassCastException here.
                        String name = ((List<String>) js.get(i)).get(0);
                        list.add(name);
                        Category c = new Category();
                        c.setName(name);
                        categoryArrayList.add(c);
                    }
                    if (list.size() > 0) {
                        BulBulApplication.getInstance().setCategoryList(list);
                        DbManager.getInstance(getApplicationContext()).addCategorys(categoryArrayList);
                    }
                }
            }
        }
        // Navigation happens even when the result is not a CategoryResponse or is empty; the
        // isFinishing check avoids starting a second screen after this one is closing.
        if (!isFinishing()) {
            navigateScreen();
        }
    }

    @Override
    public void onResultListener(Object result, int resultCode) {
        // Only 2000, the code makeCategoryRequest uses for cached names, is handled; any other
        // code is ignored.
        if (resultCode == 2000) {
            List<String> list = (List<String>) result;
                BulBulApplication.getInstance().setCategoryList(list);
                navigateScreen();
        }
    }

    private void navigateScreen() {
        String isAppFirstLaunch = NortavanUtils.getInstance().getFromSharedPreference(this, "APP_LAUNCH_FIRST_TIME");
        // parseBoolean is true only for "true" in any case, so a missing preference (null) leads
        // to the intro slider branch.
        if (Boolean.parseBoolean(isAppFirstLaunch)) {
            Intent intent = new Intent(PlayAudioFileActivity.this, DashboardActivity.class);
            // NEW_TASK with CLEAR_TASK drops this splash from the back stack, so Back cannot
            // return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            final DeviceDetails deviceDetails = new DeviceDetails();
            // The device record starts with its MAC id, filled from this context.
            deviceDetails.setDevice_mac_id(this);
            // getToken does network I/O, so the lookup and registration run off the main thread.
            // A failed token lookup is logged; the device is still registered, just without a
            // push id.
            // Registration runs asynchronously and navigation does not wait for it; a failed call
            // is ignored.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String senderId = "YOUR_GCM_SENDER_ID";
                        String route = "GCM";
                        String data = InstanceID.getInstance(getApplicationContext()).
                                getToken(senderId, route, null);
                        deviceDetails.setPush_id(data);
                        // The token is also persisted through AppPropertiesUtil, alongside being
                        // set on the device record.
                        AppPropertiesUtil.setGcmId(getApplicationContext(), data);
                    } catch (Exception e) {
                        Log.e(TAG, "Token lookup failed", e);
                    }
                    // Reached whether or not the token lookup succeeded.
                    createDevice(deviceDetails);
                }
            }).start();
            Intent intent = new Intent(PlayAudioFileActivity.this, IntroSliderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Sends the registration through the Retrofit service asynchronously; only a successful
     * response is logged.
     */
    private void createDevice(DeviceDetails deviceDetails) {
        Call<ResponseBody> call = mService.createDevice(deviceDetails);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.i(TAG, "Device added");
                }
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * The error text is shown as a toast when present, and the user is still moved on, so a failed
     * request never stalls the splash.
     */
    @Override
    public void onErrorListener(Object result) {
        if(result != null){
            MyDialog.makeToast(this,result.toString());
        }
        navigateScreen();
    }
}
