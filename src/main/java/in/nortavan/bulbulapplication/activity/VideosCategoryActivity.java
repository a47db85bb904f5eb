/*
 * Shows the video categories as a grid of tiles with unread-notification badges, and opens a
 * category's videos, or the playlist, when a tile is tapped. onCreate fills the grid first from
 * the category list held by the application object, then from the cached CategoryIconResponse, and
 * then starts GetCategoryIconAsyncTask, whose result reaches onResultListener, which caches it and
 * refills the grid. Badge data comes from notifications kept by DatabaseHelper: getCategoryList
 * adds entries to badgeCountsList each time the grid is filled, bindView counts asset ids per
 * tile, and onItemClick passes those ids on and clears that category's badge.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.smacx.login.LoginHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.BulBulApplication;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.adapters.AbstractBaseAdapter;
import in.nortavan.bulbulapplication.adapters.AbstractViewHolder;
import in.nortavan.bulbulapplication.asynctask.GetCategoryIconAsyncTask;
import in.nortavan.bulbulapplication.asynctask.GetOfflineVideosAsyncTask;
import in.nortavan.bulbulapplication.bean.NotificationOneSignal;
import in.nortavan.bulbulapplication.bean.Request;
import in.nortavan.bulbulapplication.fragments.PlaylistDialogFragment;
import in.nortavan.bulbulapplication.interfaces.OnEventListener;
import in.nortavan.bulbulapplication.interfaces.ResultCallBack;
import in.nortavan.bulbulapplication.utils.CategoryIconResponse;
import in.nortavan.bulbulapplication.utils.CategoryIconResult;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.image.NortavanImage;
import in.nortavan.utils.CacheHelper;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class VideosCategoryActivity extends BaseActivity implements View.OnClickListener,
        OnEventListener, ResultCallBack, SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener {
    /**
     * Key under which the last category response is written to CacheHelper and read back at
     * startup.
     */
    private static final String CACHE_KEY = "videos_category";

    /**
     * Category groups as held by the application object; each inner list is one grid tile, and
     * only its first element is read for the name and icon.
     */
    private List<List<CategoryIconResult>> categoryList;
    private DatabaseHelper helper;
    private boolean homePageLaunch;
    private CacheHelper<CategoryIconResponse> mCacheHelper;
    private KidsTvListAdapter kidsTvListAdapter;
    private LoginHelper mLoginHelper;
    private GetCategoryIconAsyncTask categoryIconAsyncTask;
    private GridView gridView;
    /**
     * Categorized video notifications, loaded once in onCreate; getCategoryList matches them
     * against the category names.
     */
    List<NotificationOneSignal> notiList;
    /**
     * Maps a category name, spelled as in the category data, to that category's video
     * notifications; bindView and onItemClick look tiles up by the same exact name, and
     * onItemClick removes the entry once the category is opened.
     */
    TreeMap<String,List<NotificationOneSignal>> badgeCountsList=new TreeMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        // The back button leaves with no transition animation.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0,0);
            }
        });

        helper=new DatabaseHelper(this);
        // Must be loaded before the first getCategoryList call below, which iterates notiList.
        notiList=helper.getNotifications("categorized","video");

         gridView = (GridView) content.findViewById(R.id.gridView);
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        mCacheHelper = new CacheHelper<>(this, CategoryIconResponse.class);
        // The column count is a resource integer, so it can vary with the screen configuration.
        int numColumns = getResources().getInteger(R.integer.num_columns);

        NortavanImage.getInstance().verifyStoragePermissions(this);
        mLoginHelper = new LoginHelper(this);

        BulBulApplication.getInstance().playBackGroundAudioFile();
        categoryList = BulBulApplication.getInstance().getCategoryIconList();
        // parseBoolean gives false for anything but "true", so until the flag is saved the launch
        // counts as the first one: sound effects and background music are switched on, the music
        // is started and the flag is then stored.
        homePageLaunch = Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(VideosCategoryActivity.this, "APP_LAUNCH_FIRST_TIME"));
        if (!homePageLaunch) {
            NortavanUtils.getInstance().saveToSharedPreference(VideosCategoryActivity.this, "SOUND_EFFECTS", true);
            NortavanUtils.getInstance().saveToSharedPreference(VideosCategoryActivity.this, "BG_MUSIC", true);
            BulBulApplication.getInstance().playBackGroundAudioFile();
            NortavanUtils.getInstance().saveToSharedPreference(VideosCategoryActivity.this, "APP_LAUNCH_FIRST_TIME", true);
        }

        makeOffLineRequest();


        mLoginHelper.getPrefs().registerOnSharedPreferenceChangeListener(this);
        kidsTvListAdapter = new KidsTvListAdapter(this);
        gridView.setAdapter(kidsTvListAdapter);

        // The grid shows the application-held categories straight away; the cached and fetched
        // responses below are handed to the same adapter as they arrive.
        kidsTvListAdapter.addItems(getCategoryList(categoryList));

        // A cached response goes through the same path as a fresh one, so it is written back to
        // the cache and, if non-empty, becomes the application's category list.
        CategoryIconResponse categoryIconResponse = mCacheHelper.getObject(CACHE_KEY);
        if (categoryIconResponse != null) {
            onResultListener(categoryIconResponse);
        }

        if (categoryIconAsyncTask == null) {
            // The flag tells the task whether no categories were held in memory; the task reports
            // back through onResultListener.
            categoryIconAsyncTask = new GetCategoryIconAsyncTask(this, this, categoryList.isEmpty());
            categoryIconAsyncTask.execute();
        }

        gridView.setNumColumns(numColumns);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Returns a shallow copy of the given groups and, as a side effect, puts into badgeCountsList
     * each category whose name matches a notification's category ignoring case, mapped to that
     * category's video notifications from the database. Several notifications for one category
     * just write the same key again. Nothing is cleared here, so an entry stays until onItemClick
     * removes it. Every inner list must hold at least one element, because get(0) is called on it.
     */
    private List<List<CategoryIconResult>> getCategoryList(List<List<CategoryIconResult>> categoryList) {
        List<List<CategoryIconResult>> list = new ArrayList<>();
        list.addAll(categoryList);
        for (NotificationOneSignal noti:notiList) {
            if(noti.getCategory() !=null) {
                for (List<CategoryIconResult> cat : categoryList) {
                    CategoryIconResult category = cat.get(0);
                    if (category.getName().equalsIgnoreCase(noti.getCategory())) {
                        badgeCountsList.put(category.getName(),helper.getCategoryNotifications(noti.getCategory(),"video"));
                    }
                }
            }
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        mLoginHelper.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        Bundle params = Utils.getCommonUserDetails(this);
        // Session length runs from startTime to now and is formatted by Utils.getSessionTime.
        params.putString("Time", Utils.getSessionTime(System.currentTimeMillis() - startTime));
        setAnalyticsText("BulBulKidsTV_Duration", params);
    }

    /**
     * Asks for offset 0 of the offline videos labelled "Tv"; with no network nothing is requested.
     * onResultListener(Object) acts only on a CategoryIconResponse, so any other result object is
     * ignored there.
     */
    private void makeOffLineRequest() {
        Request bulBulRequest = new Request();
        bulBulRequest.setLabel("Tv");
        bulBulRequest.setOffline(true);
        bulBulRequest.setOffset(0);
        if (Utils.isNetworkAvailable(this)) {
            new GetOfflineVideosAsyncTask(this, this, bulBulRequest, false).execute();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kids_tv_dashboard;
    }

    @Override
    protected int getTitleDrawableId() {
        return R.drawable.header_bulbul_tv_kids;
    }

    @Override
    protected String getScreenName() {
        return "BulBulKidsTV";
    }


    @Override
    public void onClick(View v) {
        // The lock tile opens GrownUpActivity, playing the lock sound only when sound effects are
        // switched on.
        if (v.getId() == R.id.lockLL) {
            Utils.setAnalyticsText(this, getResources().getString(R.string.settings_tapped));
            boolean sound = Boolean.parseBoolean(NortavanUtils.getInstance().getFromSharedPreference(this, "SOUND_EFFECTS"));
            if (sound) {
                BulBulApplication.getInstance().playAudioFile(this, R.raw.lock);
            }
            Intent intent = new Intent(getApplicationContext(), GrownUpActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onEventListener(int which) {
        // After pausing the music this calls BaseActivity's back handling directly, skipping this
        // class's onBackPressed and its zero-length transition; any other answer only logs the
        // tap.
        if (which == R.id.yesLL) {
            Utils.setAnalyticsText(this, getResources().getString(R.string.yes_tapped));
            BulBulApplication.getInstance().pauseBackGroundMusic();
            super.onBackPressed();
        } else {
            Utils.setAnalyticsText(this, getResources().getString(R.string.no_tapped));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (homeBtnIV != null) {
            homeBtnIV.setSelected(true);
        }
        setTitle("Explore");
        // Rebinding refreshes the badges, so a badge removed in onItemClick is gone when the user
        // comes back here.
        if (kidsTvListAdapter != null)
            kidsTvListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On request code 2000 the background music is restarted and an exit tap is logged.
        if (requestCode == 2000) {
            BulBulApplication.getInstance().playBackGroundAudioFile();
            Bundle params = new Bundle();
            Utils.setAnalyticsBundleParameters(this, getResources().getString(R.string.exit_tapped), params);
        }
    }

    @Override
    public void onErrorListener(Object object) {
    }

    @Override
    public void onEventListener(int which, Object object) {

    }

    @Override
    public void onResultListener(Object object) {
        if (object instanceof CategoryIconResponse) {
            CategoryIconResponse categoryIconResponse = (CategoryIconResponse) object;
            // The response is cached before the emptiness check, so an empty result still
            // overwrites the stored one while leaving the grid and the application list unchanged.
            mCacheHelper.putObject(CACHE_KEY, categoryIconResponse);
            if (categoryIconResponse.getResult() != null && categoryIconResponse.getResult().size() > 0) {
                List<List<CategoryIconResult>> categoryIconResultList = categoryIconResponse.getResult();
                BulBulApplication.getInstance().setCategoryIconList(categoryIconResultList);
                kidsTvListAdapter.addItems(getCategoryList(categoryIconResultList));

            }
        }
    }

    @Override
    public void onResultListener(Object object, int which) {
    }

    /**
     * Grid adapter with one tile per category group, showing the first element's name, its icon
     * and a badge.
     */
    class KidsTvListAdapter extends AbstractBaseAdapter<List<CategoryIconResult>, KidsTvViewHolder> {

        private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

        public KidsTvListAdapter(Context context) {
            super(context);
        }

        @Override
        public KidsTvViewHolder getViewHolder(View v) {
            return new KidsTvViewHolder(v);
        }

        @Override
        public void bindView(int position, KidsTvViewHolder holder, List<CategoryIconResult> object) {
             CategoryIconResult categoryIconResult=object.get(0);
            holder.getTitleView().setText(categoryIconResult.getName());
                 // The playlist tile always shows a fixed placeholder; other tiles show the
                 // default icon when no icon URL is given, and otherwise load the URL with that
                 // default as placeholder.
                 if("playlist".equalsIgnoreCase(categoryIconResult.getName())) {
                     holder.getImage().setImageResource(R.drawable.playlist_placeholder);
                 }
             else  if (TextUtils.isEmpty(categoryIconResult.getIcon()))
                    holder.getImage().setImageResource(R.drawable.default_icon_videos);
                else
                    ImageLoader.getInstance().displayImage(categoryIconResult.getIcon(), holder.getImage(), NortavanImage.getInstance().getDisplayImageOption(mContext, R.drawable.default_icon_videos, "", ""), animateFirstListener);

                // Only categories that matched a notification in getCategoryList have an entry;
                // every other tile hides the badge.
                if (badgeCountsList.containsKey(categoryIconResult.getName())) {
                    int badgeCount=0;

                    // Each notification may carry several comma-separated asset ids
                    for(NotificationOneSignal noti:badgeCountsList.get(categoryIconResult.getName())) {
                        String asset_id_count=noti.getAsset_ids();
                        // An empty id string adds nothing to the count.
                        if(!asset_id_count.isEmpty()) {
                            if (asset_id_count.contains(",")) {

                                // For "12,15,20" this adds 3 and a lone "7" adds 1, so those two
                                // notifications show 4; split drops trailing empty pieces, so
                                // "12,15," adds 2.
                                String[] ids = asset_id_count.split(",");
                                badgeCount += ids.length;
                            } else {
                                badgeCount +=1;
                            }
                        }
                    }
                // A category whose notifications carry no ids hides the badge just as one with no
                // entry does.
                if(badgeCount>0) {
                    holder.badgeTV.setText(" " + badgeCount + " ");
                    holder.badgeTV.setVisibility(View.VISIBLE);
                } else {
                    holder.badgeTV.setVisibility(View.GONE);
                }
            } else {
                holder.badgeTV.setVisibility(View.GONE);
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.home_screen_item;
        }
    }

    /**
     * Holds a tile's views, looked up once per inflated row; bindView reads badgeTV directly,
     * which the enclosing class may do.
     */
    class KidsTvViewHolder extends AbstractViewHolder {
        private TextView titleView;
        private ImageView image;
        private ImageView video_play;
        private TextView badgeTV;

        public KidsTvViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.textView);
            image = (ImageView) view.findViewById(R.id.imageView);
            video_play = (ImageView) view.findViewById(R.id.video_play);
            badgeTV = (TextView) view.findViewById(R.id.badgeTVID);

        }

        public ImageView getImage() {
            return image;
        }

        public ImageView getVideoIcon() {
            return video_play;
        }

        public TextView getTitleView() {
            return titleView;
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A tile is identified by its first element's name, which serves both as the category
        // extra and as the title for VideosByCategoryActivity.
        String category_name=kidsTvListAdapter.getItem(i).get(0).getName();

        Intent intent = new Intent(this, VideosByCategoryActivity.class);
        intent.putExtra("data", category_name);
        intent.putExtra("title_res_id", category_name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // When the category has badges, all their asset ids are joined and passed on: ids "12,15"
        // and "7" build "12,15,7," and the trailing comma is cut to give "12,15,7". The
        // notifications are then updated in the database and the map entry removed, so the badge
        // disappears at the next refresh. This runs before the playlist check, so tapping the
        // playlist tile also clears its badges while the built intent is not started.
        if (badgeCountsList.containsKey(kidsTvListAdapter.getItem(i).get(0).getName())) {
            StringBuffer ids = new StringBuffer();
            for(NotificationOneSignal noti:badgeCountsList.get(kidsTvListAdapter.getItem(i).get(0).getName()))
                ids.append(noti.getAsset_ids() + ",");

            if(!ids.toString().isEmpty()) {
                intent.putExtra("asset_ids",ids.toString().substring(0, ids.toString().length() - 1));
                helper.updateNotification("category_name",kidsTvListAdapter.getItem(i).get(0).getName());
                badgeCountsList.remove(kidsTvListAdapter.getItem(i).get(0).getName());
            }
        }
        if(category_name.equalsIgnoreCase("Playlist")) {
            // Without a stored user_id the login screen opens with screen type 4; otherwise the
            // playlist dialog is shown.
            if (TextUtils.isEmpty(mLoginHelper.getString("user_id", null))) {
                Intent intent1 = new Intent(VideosCategoryActivity.this, NewCommonLoginActivity.class);
                int dialogType = 4;
                intent1.putExtra("screen_type", dialogType);
                startActivity(intent1);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
            }else {
                PlaylistDialogFragment playlistDialogFragment = new PlaylistDialogFragment();
                playlistDialogFragment.show(getSupportFragmentManager(), "dialog");
            }
            setAnalyticsText("PlaylistTapped");
           } else {
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        Bundle params = Utils.getCommonUserDetails(VideosCategoryActivity.this);
        params.putString("CategoryName", category_name);
        setAnalyticsText("BulBulKidsTV_CategoryTapped", params);

    }}

    @Override
    public void onBackPressed() {
        // Leaves with no transition animation, like the back button.
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    @Override
    public String getHeaderTitle() {
        return "Explore";
    }
}
