/*
 * Lets the user choose which class's communication to open, based on the USER_ROLE value saved in
 * shared preferences. Role 1 shows a tappable login prompt. Role 2 lists the user's children,
 * fetched with GetKidsAsyncTask or read from the cache when offline. Role 3 lists classes from the
 * local database, or fetched by branch code when the database has none. For roles 2 and 3, a class
 * name and id already saved in preferences skip this screen and go straight to
 * NewCommunicationActivity. Tapping a row saves "pref_learning_class" and "class_id" and opens
 * that activity.
 */
package in.nortavan.bulbulapplication.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.asynctask.GetKidsAsyncTask;
import in.nortavan.bulbulapplication.bean.Categories;
import in.nortavan.bulbulapplication.bean.GetPackageResponse;
import in.nortavan.bulbulapplication.bean.KidProfileResponseNew;
import in.nortavan.bulbulapplication.interfaces.ResultCallBack;
import in.nortavan.bulbulapplication.interfaces.RetrofitCallBack;
import in.nortavan.bulbulapplication.manager.DbManager;
import in.nortavan.bulbulapplication.utils.Utility;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.utils.CacheHelper;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.CircleBitmapDisplayer;
import in.nortavan.widgets.MagicTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Response;

public class CommClassesActivity extends BaseActivity implements View.OnClickListener, ResultCallBack {

    List<String> classesList = new ArrayList<String>();
    TreeMap<String, String> classAndIdsList = new TreeMap<>();
    String selectedClass;
    String selectedClassID;
    String userID;
    private ProgressDialog dialog;
    private Spinner classesSP;
    private LinearLayout linearLayout;
    RelativeLayout commMainRL;
    MagicTextView noLoginTV;
    RecyclerView catagoriesListView;
    DisplayImageOptions classOptions;
    DisplayImageOptions childOptions;
    CategoriesRecyclerAdapter myAdapter;
    /**
     * Backing list for CategoriesRecyclerAdapter, always re-read from DbManager rather than taken
     * from a network response directly.
     */
    List<Categories> listOfCategories;
    /**
     * Key under which the kid profile response is written to and read from mCacheHelper.
     */
    private static final String KIDS_PROFILE = "learning_kid_grades";
    private CacheHelper<KidProfileResponseNew> mCacheHelper;
    private KidProfileResponseNew kidProfileResponse;
    /**
     * Backing list for ChildsRecyclerAdapter; assigned only from a non-empty result, so an empty
     * response never replaces an earlier list.
     */
    private List<KidProfileResponseNew.KidsProfile> kidsProfileList;
    private static final String TAG = "CommClassesActivity";

    ChildsRecyclerAdapter chAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.comm_classes_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAnalyticsText("Communication_Selected");
        setDimensions();
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        homeBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With STACK_CLEARED true in the launching intent, DashboardActivity is started
                // explicitly before finishing; otherwise finishing alone returns to whatever
                // screen lies below.
                if (getIntent() != null && getIntent().getBooleanExtra("STACK_CLEARED", false)) {
                    Intent intent = new Intent(CommClassesActivity.this, DashboardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                } else {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        reportsBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CommClassesActivity.this, NewReportsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Forwards STACK_CLEARED so the next screen gets the same flag this one received,
                // since this screen finishes right after.
                if (getIntent() != null && getIntent().getBooleanExtra("STACK_CLEARED", false)) {
                    intent.putExtra("STACK_CLEARED", true);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                finish();

            }
        });
        settingsBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CommClassesActivity.this, SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                if (getIntent() != null && getIntent().getBooleanExtra("STACK_CLEARED", false)) {
                    intent.putExtra("STACK_CLEARED", true);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                finish();
            }
        });
        // Both option sets crop images to a circle and use one placeholder while loading, for an
        // empty URI and on failure, caching in memory and on disk; classOptions serves class logos
        // and childOptions serves child photos.
        classOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_user)
                .displayer(new CircleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.placeholder_user).
                        showImageOnFail(R.drawable.placeholder_user).
                        showImageOnFail(R.drawable.placeholder_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        childOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.child_default_avatar)
                .displayer(new CircleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.child_default_avatar).
                        showImageOnFail(R.drawable.child_default_avatar).
                        showImageOnFail(R.drawable.child_default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        mCacheHelper = new CacheHelper<>(this, KidProfileResponseNew.class);
        commMainRL = (RelativeLayout) findViewById(R.id.commMainRLID);
        noLoginTV = (MagicTextView) findViewById(R.id.noLoginTVID);
        catagoriesListView = (RecyclerView) findViewById(R.id.recyclerViewID);

        catagoriesListView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);

        catagoriesListView.setLayoutManager(layoutManager);
        catagoriesListView.setItemAnimator(new DefaultItemAnimator());

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content.getLayoutParams();
        // Clears all margins on the base activity's content view for this screen.
        lp.setMargins(0, 0, 0, 0);
        content.setLayoutParams(lp);

        commBtnIV.setSelected(true);
        // A missing USER_ROLE defaults to 1, so a user with no saved role gets the login prompt;
        // values other than 1, 2 or 3 leave the screen with no adapter.
        Integer loginStatus = NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE", 1);
        if (loginStatus == 1) {
            commMainRL.setVisibility(View.GONE);
            noLoginTV.setVisibility(View.VISIBLE);
            noLoginTV.setOnClickListener(this);
            // Underlines the prompt to mark it as tappable; the tap is handled in onClick below.
            noLoginTV.setPaintFlags(noLoginTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            setTitle("Stories");

        } else if (loginStatus == 2) {

            selectedClass = NortavanUtils.getInstance().getFromSharedPreference(this, "pref_learning_class");
            selectedClassID = NortavanUtils.getInstance().getFromSharedPreference(this, "class_id");
            // When a class name and id were both saved earlier, the user goes straight to
            // NewCommunicationActivity, and this screen does no more.
            if (selectedClass != null && selectedClassID != null) {
                Intent intent = new Intent(CommClassesActivity.this, NewCommunicationActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
                return;
            }

            setTitle("Select Child");
            // Offline with a cache, the stored profile is passed to onResultListener as if just
            // fetched; if nothing was stored under KIDS_PROFILE, null is passed, the instanceof
            // check there fails and no list appears.
            if (!Utils.isNetworkAvailable(this) && mCacheHelper.getCache() != null) {
                kidProfileResponse = mCacheHelper.getCache().get(KIDS_PROFILE);
                onResultListener(kidProfileResponse);
            } else {
                if (!Utils.isNetworkAvailable(this)) {
                    showToast(R.string.network_error);
                } else if (kidProfileResponse == null) {
                    GetKidsAsyncTask task = new GetKidsAsyncTask(this, this, true);
                    task.execute();
                }
            }
        } else if (loginStatus == 3) {

            setTitle("Select Class");
            selectedClass = NortavanUtils.getInstance().getFromSharedPreference(this, "pref_learning_class");
            selectedClassID = NortavanUtils.getInstance().getFromSharedPreference(this, "class_id");
            if (selectedClass != null && selectedClassID != null) {
                Intent intent = new Intent(CommClassesActivity.this, NewCommunicationActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
                return;
            }
            userID = mLoginHelper.getString("user_id", null);
            selectedClass = NortavanUtils.getInstance().getFromSharedPreference(this, "pref_learning_class");
            selectedClassID = NortavanUtils.getInstance().getFromSharedPreference(this, "class_id");
            // Stored categories are shown at once with no network call; only an empty table
            // triggers the fetch by branch code.
            listOfCategories = DbManager.getInstance(this).getLearningTermsCategories();
            if (listOfCategories.isEmpty()) {
                // This re-read is empty as well, so processPackages first shows an empty list with
                // a blank message while the request is in flight.
                List<Categories> list = DbManager.getInstance(this).getLearningTermsCategories();
                String schoolCode = NortavanUtils.getInstance().getFromSharedPreference(this, "SCHOOL_CODE");
                String branchCode = NortavanUtils.getInstance().getFromSharedPreference(this, "branch_code");
                Call<GetPackageResponse> call = mVideoService.getClassesByBranchId(branchCode);
                processPackages(list);
                // run() supplies the prepared call. A non-successful response does nothing, and
                // only a failure shows the network toast.
                new RetrofitCallBack<GetPackageResponse>(this, list.isEmpty()) {

                    @Override
                    public void onResponse(Call<GetPackageResponse> call, Response<GetPackageResponse> response) {
                        if (response.isSuccessful()) {
                            GetPackageResponse responseBody = response.body();
                            // Stored categories are cleared before processPackages adds this
                            // response's rows and re-reads them.
                            DbManager.getInstance(CommClassesActivity.this).deleteLearningCategories();
                            processPackages(responseBody.getResult());
                        }
                    }

                    @Override
                    public Call<GetPackageResponse> run() {
                        return call;
                    }

                    @Override
                    public void onFailure(Call<GetPackageResponse> call, Throwable t) {
                        showToast(R.string.network_error);
                    }
                }.execute();
            } else {
                processClassesUI();
            }
        }
    }

    /**
     * Sorts the list ascending by getSortingType (for example 3, 1, 2 becomes 1, 2, 3), adds each
     * item to the database in that order, then reloads listOfCategories from the database and
     * rebuilds the adapter. Any exception, including a null list from a response, is only printed,
     * so the screen keeps what it showed before.
     */
    private void processPackages(List<Categories> list) {
        try {
            Collections.sort(list, new Comparator<Categories>() {
                public int compare(Categories m1, Categories m2) {
                    return m1.getSortingType() - m2.getSortingType();
                }
            });
            for (Categories packages : list) {
                DbManager.getInstance(CommClassesActivity.this).addLearning(packages);
            }
            listOfCategories = DbManager.getInstance(CommClassesActivity.this).getLearningTermsCategories();
            processClassesUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the display's pixel width and height in Utility's static setters for use elsewhere.
     */
    private void setDimensions() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Utility.setScreenWidth(metrics.widthPixels);
        Utility.setScreenHeight(metrics.heightPixels);


    }


    /**
     * Attaches a new adapter on each call, so it picks up the current listOfCategories. An empty
     * list makes noLoginTV visible with a blank text, replacing the login prompt wording with no
     * message.
     */
    private void processClassesUI() {
        if (listOfCategories.isEmpty()) {
            noLoginTV.setVisibility(View.VISIBLE);
            noLoginTV.setText(" ");
        } else {
            noLoginTV.setVisibility(View.GONE);
        }
        myAdapter = new CategoriesRecyclerAdapter();
        catagoriesListView.setAdapter(myAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed only if one exists, so it does not stay attached to a paused
        // window.
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Shared by both adapters and their common row layout; rootView is kept so each bind can
     * attach its click listener to the whole row.
     */
    public class CatagoriesViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTV;
        public ImageView profilePicIV;
        View rootView;

        public CatagoriesViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleTV = (TextView) itemView.findViewById(R.id.classTitleTVID);
            profilePicIV = (ImageView) itemView.findViewById(R.id.classPicIVID);
        }

    }

    class CategoriesRecyclerAdapter extends RecyclerView.Adapter<CatagoriesViewHolder> {

        @Override
        public CatagoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CommClassesActivity.this).inflate(R.layout.comm_catagories_list_item, parent, false);
            return new CatagoriesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CatagoriesViewHolder holder, int position) {
            // Reads the activity's list on every bind, so replacing listOfCategories needs a new
            // adapter, as processClassesUI provides.
            final Categories cat = CommClassesActivity.this.listOfCategories.get(position);
            // A null name or logo leaves the recycled row's previous text or image in place.
            if (cat.getName() != null) {
                holder.titleTV.setText(cat.getName());
            }
            if (cat.getLogo() != null) {
                ImageLoader.getInstance().displayImage(cat.getLogo(), holder.profilePicIV, classOptions);
            }

            // Saving name and id here is what lets onCreate skip this screen on a later visit;
            // this screen finishes, so back does not return to it.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAnalyticsText("Communication_Class_Selected");
                    NortavanUtils.getInstance().saveToSharedPreference(CommClassesActivity.this, "pref_learning_class", cat.getName());
                    NortavanUtils.getInstance().saveToSharedPreference(CommClassesActivity.this, "class_id", cat.getId());
                    Intent intent = new Intent(CommClassesActivity.this, NewCommunicationActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return CommClassesActivity.this.listOfCategories.size();
        }
    }


    @Override
    public void onClick(View view) {
        // The base class handles its own views first; here only the login prompt is handled,
        // opening NewCommonLoginActivity with screen_type 3 and finishing.
        super.onClick(view);
        if (view.getId() == R.id.noLoginTVID) {
            setAnalyticsText("Communication_NoLogin_Text_Tapped");
            Intent intent = new Intent(this, NewCommonLoginActivity.class);
            intent.putExtra("screen_type", 3);
            startActivity(intent);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
            finish();

        }

    }

    /**
     * Returns the first category whose name equals the child's class, ignoring case, or null when
     * none match. It needs listOfCategories to be loaded and each category name to be non-null.
     */
    private Categories getClassFromChildresList(KidProfileResponseNew.KidsProfile child) {

        for (Categories kidClass : listOfCategories) {

            if (kidClass.getName().equalsIgnoreCase(child.getKid_class())) {
                return kidClass;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Turns off the transition animation when leaving with the back button.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onErrorListener(Object object) {

    }

    @Override
    public void onResultListener(Object object, int requestCode) {

    }

    @Override
    public void onResultListener(Object object) {

        // Any other object, or null, is ignored, so an error or a cache miss leaves the screen
        // without a list.
        if (object instanceof KidProfileResponseNew) {
            kidProfileResponse = (KidProfileResponseNew) object;
            // Writes the response to the cache whenever a cache exists, including when it was just
            // read from the cache, so the same entry is rewritten.
            if (mCacheHelper.getCache() != null) {
                mCacheHelper.putObject(KIDS_PROFILE, kidProfileResponse);
            }
            if (kidProfileResponse != null && kidProfileResponse.getResult() != null && kidProfileResponse.getResult().size() > 0) {
                kidsProfileList = kidProfileResponse.getResult();
            }
            // An empty result does not reset kidsProfileList, so a list from an earlier call would
            // be shown again; with no list at all, "Empty" is displayed.
            if (kidsProfileList != null && !kidsProfileList.isEmpty()) {
                setData();
            } else {
                noLoginTV.setVisibility(View.VISIBLE);
                noLoginTV.setText("Empty");
            }
        }
    }

    /**
     * Re-checks for an empty list before attaching a new ChildsRecyclerAdapter over
     * kidsProfileList.
     */
    private void setData() {
        if (kidsProfileList.isEmpty()) {
            noLoginTV.setVisibility(View.VISIBLE);
            noLoginTV.setText("Empty");
        } else {
            noLoginTV.setVisibility(View.GONE);
            chAdapter = new ChildsRecyclerAdapter();
            catagoriesListView.setAdapter(chAdapter);
        }
    }

    class ChildsRecyclerAdapter extends RecyclerView.Adapter<CatagoriesViewHolder> {

        @Override
        public CatagoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CommClassesActivity.this).inflate(R.layout.comm_catagories_list_item, parent, false);
            return new CatagoriesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CatagoriesViewHolder holder, int position) {
            // Like the class adapter, reads the activity field on each bind rather than a copy.
            final KidProfileResponseNew.KidsProfile child = kidsProfileList.get(position);
            if (child.getName() != null) {
                holder.titleTV.setText(child.getName());
            }
            String logo = child.getPhoto();
            if (logo != null) {
                ImageLoader.getInstance().displayImage(logo, holder.profilePicIV, childOptions);
            } else {
                // Resets the avatar explicitly when there is no photo, so a recycled row does not
                // keep another child's picture.
                holder.profilePicIV.setImageResource(R.drawable.child_default_avatar);
            }

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAnalyticsText("Communication_Child_Selected");
                    // Saves the child's class rather than the child, which requires getMclass() to
                    // be non-null. Unlike a class tap, this screen is not finished, so back
                    // returns to the child list.
                    NortavanUtils.getInstance().saveToSharedPreference(CommClassesActivity.this, "pref_learning_class", child.getMclass().getName());
                    NortavanUtils.getInstance().saveToSharedPreference(CommClassesActivity.this, "class_id", child.getMclass().getId());
                    Intent intent = new Intent(CommClassesActivity.this, NewCommunicationActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });
        }

        @Override
        public int getItemCount() {
            return CommClassesActivity.this.kidsProfileList.size();
        }
    }
}
