/*
 * Lists push notifications stored in the local database and keeps them in step with the server. On
 * creation it shows the stored rows at once, then for a signed-in user resets the server's
 * notification state, downloads the user's notifications into the database and reloads the list.
 * Tapping a row marks it read on the server, then opens a school package, starts a zip download
 * derived from the row's URL, or does nothing for a plain message. Package details are fetched by
 * id and cached under the id plus a suffix, so later taps or a launch from a push reuse the cached
 * response.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.Notifications;
import in.nortavan.bulbulapplication.bean.PackageCategory;
import in.nortavan.bulbulapplication.bean.PackageListResponse;
import in.nortavan.bulbulapplication.bean.PushNotificationResponse;
import in.nortavan.bulbulapplication.download.SMACxApplication;
import in.nortavan.bulbulapplication.interfaces.OnEventListener;
import in.nortavan.bulbulapplication.interfaces.RetrofitCallBack;
import in.nortavan.bulbulapplication.manager.DbManager;
import in.nortavan.bulbulapplication.receiver.DownloadPackageService;
import in.nortavan.bulbulapplication.service.NotificationService;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.utils.CacheHelper;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Its own item-click listener; the inner adapter supplies the rows that onItemClick reads back by
 * position.
 */
public class NotificationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private NotificationAdapter adapter;
    private TextView emptyView;
    private String user_id;
    /**
     * Holds package responses keyed as packageId + PACKAGE_PREFIX; entries are written only by
     * navigateToPackage, after a non-empty result.
     */
    private CacheHelper<PackageListResponse> mCacheHelper;
    private final String PACKAGE_PREFIX = "_notification";
    /**
     * True when the activity was launched from a push, read from the "from_push_notification"
     * extra (false when absent).
     */
    boolean fromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before the push-launch branch below and before any row tap, since both read
        // from it.
        mCacheHelper = new CacheHelper<>(this, PackageListResponse.class);

        listView = (ListView) findViewById(R.id.listView);
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        emptyView = (TextView) findViewById(R.id.emptyView);
        adapter = new NotificationAdapter(this);
        listView.setAdapter(adapter);

        // Shows the stored rows immediately, before any server result arrives.
        fetchDataFromDB();

        user_id = mLoginHelper.getString("user_id", null);
        // Without a signed-in user there is no server sync, and the list shows only local rows.
        if (user_id != null) {
            resetNotifications(user_id);
            RetrofitCallBack<PushNotificationResponse> call = new RetrofitCallBack<PushNotificationResponse>(this) {
                @Override
                public void onResponse(Call<PushNotificationResponse> call, Response<PushNotificationResponse> response) {
                    try {
                        // A null body or null result list throws inside the try and is only
                        // logged; otherwise each notification is written to the database and the
                        // list is reloaded from there.
                        PushNotificationResponse mResult = response.body();
                        List<Notifications> list = mResult.getResult();

                        for (Notifications notification : list) {
                            DbManager.getInstance(NotificationActivity.this).addNotifications(notification);

                        }

                        fetchDataFromDB();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Call<PushNotificationResponse> run() {
                    // Supplies the request for this user's notifications to the base callback
                    // class.
                    return mVideoService.getNotification(user_id);
                }

                @Override
                public void onFailure(Call<PushNotificationResponse> call, Throwable t) {

                }
            };
            call.execute();
        }
        listView.setOnItemClickListener(this);

        // On a push launch, a cached package response goes straight to showAlert; on a cache miss
        // the package is fetched by id, and showAlert runs only once that fetch succeeds.
        fromNotification = getIntent().getBooleanExtra("from_push_notification",false);
        if(fromNotification){
            String packageId = getIntent().getStringExtra("packageId");
            PackageListResponse packageListResponse = mCacheHelper.getObject(packageId + PACKAGE_PREFIX);
            if(packageListResponse != null) {
                showAlert(packageListResponse);
            } else {
                navigateToPackage(packageId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle();
    }

    @Override
    public String getHeaderTitle(){
        return "Notifications";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notificatons;
    }

    @Override
    protected int getTitleDrawableId() {
        return R.drawable.header_notifications;
    }

    /**
     * Fire-and-forget: neither success nor failure changes anything on this screen.
     */
    private void resetNotifications(final String user_id) {
        RetrofitCallBack<ResponseBody> call = new RetrofitCallBack<ResponseBody>(this) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Do nothing
                }
            }

            @Override
            public Call<ResponseBody> run() {
                return mVideoService.resetNotification(user_id);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        };
        call.execute();

    }

    private void fetchDataFromDB() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database read runs off the main thread; the adapter and empty view are
                // updated only in the runOnUiThread block below, because views must be touched on
                // the main thread.
                final List<Notifications> list = DbManager.getInstance(NotificationActivity.this).getFbNotifications();
                for (Notifications notification : list) {
                    DbManager.getInstance(NotificationActivity.this).addNotifications(notification);
                    if ("false".equalsIgnoreCase(notification.getRead())) {

                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.addItems(list);
                            if (emptyView != null) {
                                // The empty view is visible only when the adapter holds zero rows.
                                emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       // The item comes from the adapter's own copy, so it matches what the row displayed.
       Notifications notifications = (Notifications) parent.getAdapter().getItem(position);
       String url = notifications.getUrl();
       String packageId = notifications.getPackageId();
       String type = notifications.getType();
       // Only the string "false", in any case, triggers the mark-read call; "true", null or any
       // other value skips it.
       if ("false".equalsIgnoreCase(notifications.getRead())) {
           //Read is false, so we need to mark this notification as read
           markAsReadNotification(notifications.get_id());
       }
       // The package type is checked before the URL, so a package notification with a URL still
       // opens the package. In the URL branch the download name is the file name without its last
       // extension: "/files/pack.v2.zip" gives "pack.v2", and a name whose only dot is at index 0
       // is kept whole.
       if ("SCHOOL_PACKAGE".equalsIgnoreCase(type)) {
               //This is package zip notification
           if(packageId != null) {
               // A cache hit opens the package directly with no download prompt; a miss goes
               // through navigateToPackage and then showAlert, which may prompt.
               PackageListResponse packageListResponse = mCacheHelper.getObject(packageId + PACKAGE_PREFIX);
               if(packageListResponse != null) {
                   openPackage(packageListResponse);
               } else {
                   navigateToPackage(packageId);
               }
           }
       } else if (!TextUtils.isEmpty(url)) {
           //This is content notification
           String name = new File(url).getName();
           ((SMACxApplication) getApplication()).getDownloadZipManagerInstance().startDownload(name.lastIndexOf(".") > 0 ? name.substring(0, name.lastIndexOf(".")) : name, url, true);
       } else {
           //This is a simple notification
       }
    }

    private void markAsReadNotification(final String notification_id) {
        // On success it starts NotificationService; a failed call is ignored and the row stays
        // unread on the server.
        RetrofitCallBack<ResponseBody> call = new RetrofitCallBack<ResponseBody>(this, false) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    //Start the notification service
                    startService(new Intent(NotificationActivity.this, NotificationService.class));
                }
            }

            @Override
            public Call<ResponseBody> run() {
                return mVideoService.markAsReadNotification(user_id, notification_id);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        };
        call.execute();
    }

    /**
     * Holds its own list that addItems replaces wholesale, so each reload shows exactly the rows
     * read from the database.
     */
    public class NotificationAdapter extends BaseAdapter {
        private final Context mContext;
        private List<Notifications> mList = new ArrayList<>();

        public NotificationAdapter(Context context) {
            mContext = context;
        }

        public void addItems(List<Notifications> list) {
            // Keep a copy of the list rather than adding to it or holding the reference
            mList = new ArrayList<>(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Notifications getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(mContext);
                convertView = mInflater.inflate(R.layout.notification_item, null);
            }
            TextView titleView = (TextView) convertView.findViewById(R.id.titleView);
            TextView subTitleView = (TextView) convertView.findViewById(R.id.messageView);
            String message = getItem(position).getMessage();
            // Both fields are cleared first because a recycled view would otherwise keep the
            // previous row's text.
            subTitleView.setText("");
            titleView.setText("");
            try {
                // The message is split on ':' into message text and title
                String[] items = TextUtils.split(message, "[:]");
                subTitleView.setText(items[0]);
                titleView.setText(items[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    private void navigateToPackage(final String packageId){
        // The call is built up front from the package id and handed back by run; failures are
        // ignored, so a cache miss with no network opens nothing.
        final Call<PackageListResponse> packageListResponseCall = mVideoService.getCurriculumListById(packageId);
        RetrofitCallBack<PackageListResponse> call = new RetrofitCallBack<PackageListResponse>(NotificationActivity.this) {
            @Override
            public void onResponse(Call<PackageListResponse> call, Response<PackageListResponse> response) {
                PackageListResponse mResult = response.body();
                // A package no longer on the server (no result) opens nothing.
                if (response.isSuccessful() && mResult != null && !mResult.getResult().isEmpty()) {
                    // Cached before showing, so later taps on any notification for this package
                    // skip the fetch.
                    mCacheHelper.putObject(packageId + PACKAGE_PREFIX, mResult);
                    showAlert(mResult);

                }
            }

            @Override
            public Call<PackageListResponse> run() {
                return packageListResponseCall;
            }

            @Override
            public void onFailure(Call<PackageListResponse> call, Throwable t) {

            }
        };
        call.execute();
    }

    private void openPackage(PackageListResponse packageListResponse){
        // Only the first result entry is used.
        PackageCategory pac = packageListResponse.getResult().get(0);
        String grade = pac.getGrade();
        String school_code = pac.getSchool_code();

        Intent i = new Intent(this, WeekGridDetailActivity.class);
        // The grade serves as both "clazz" and "title"; the whole PackageCategory travels as the
        // "data" extra, so it must be Serializable or Parcelable.
        i.putExtra("clazz", grade);
        i.putExtra("school_code", school_code);
        i.putExtra("title", grade);
        i.putExtra("data", pac);
        startActivity(i);
    }

    private void showAlert(final PackageListResponse packageListResponse){
        // Settings stores the "always notify" download choice as OFFLINE_OPTIONS 3; any other
        // choice (Wi-Fi only is the default) opens the package directly.
        boolean isNotifyOnly = NortavanUtils.getInstance().getSharedPreference(this).getInt("OFFLINE_OPTIONS", 1) == 3;
        // An unset OFFLINE_OPTIONS reads as 1, so the package opens with no prompt; only the value
        // 3 shows the dialog.
        if(!isNotifyOnly){
            openPackage(packageListResponse);
            return;
        }

        final PackageCategory pac = packageListResponse.getResult().get(0);

        String title = "New content is available for " + pac.getTitle();
        String mesg = "Do you want to download ?";
        // "Yes" starts a forced download of this package id; any answer then opens the package, so
        // the download runs while the package is being viewed.
        MyDialog.ExitDialog(this, new OnEventListener() {
            @Override
            public void onEventListener(int type) {
                if (type == R.id.yesLL) {
                    Intent intent = new Intent(NotificationActivity.this, DownloadPackageService.class);
                    intent.putExtra("packageId", pac.getId());
                    intent.putExtra("force_download", true);
                    startService(intent);

                }
                openPackage(packageListResponse);
            }

            @Override
            public void onEventListener(int type, Object object) {

            }
        }, title, mesg);
    }

    protected void showCellularWarningDialog(final PackageCategory pac) {
        // On mobile data the user must confirm before the forced download starts, and declining
        // starts nothing; on any other connection type the download starts at once.
        if (Utils.getConnectivityType(this) == ConnectivityManager.TYPE_MOBILE) {
            MyDialog.ExitDialog(this, new OnEventListener() {
                @Override
                public void onEventListener(int type) {
                    if (type == R.id.yesLL) {

                        Intent intent = new Intent(NotificationActivity.this, DownloadPackageService.class);
                        intent.putExtra("packageId", pac.getId());
                        intent.putExtra("force_download", true);
                        startService(intent);
                    }

                }

                @Override
                public void onEventListener(int type, Object object) {

                }
            }, "Content download using cellular data");
        } else {
            Intent intent = new Intent(this, DownloadPackageService.class);
            intent.putExtra("packageId", pac.getId());
            intent.putExtra("force_download", true);
            startService(intent);
        }
    }
}
