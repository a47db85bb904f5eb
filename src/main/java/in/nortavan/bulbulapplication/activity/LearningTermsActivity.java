/*
 * Shows a grid of class categories to pick from, plus three fixed term tiles, and each choice
 * opens WeeksListActivity. onCreate wires the views and calls loadPackages. loadPackages first
 * fills the grid from categories cached by DbManager, then requests a fresh list from either a
 * parent-login endpoint or a branch endpoint, depending on the stored USER_ROLE. processPackages
 * is the only path into the adapter: it sorts, stores each category and hands the list to
 * TermListAdapter. The incoming screen_type, clazz and from_settings extras steer navigation.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.BulBulApplication;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.adapters.AbstractBaseAdapter;
import in.nortavan.bulbulapplication.adapters.AbstractViewHolder;
import in.nortavan.bulbulapplication.bean.Categories;
import in.nortavan.bulbulapplication.bean.GetPackageResponse;
import in.nortavan.bulbulapplication.interfaces.RetrofitCallBack;
import in.nortavan.bulbulapplication.manager.DbManager;
import in.nortavan.bulbulapplication.utils.SwipeDetector;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.image.NortavanImage;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LearningTermsActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {


    /**
     * Class name from the "clazz" extra, or "LKG" when absent; sent as the package id for parent
     * requests and forwarded to the term screens.
     */
    private String clazz;
    private FrameLayout content;
    private int currentOrientation;
    private GridView gridView;

    private TermListAdapter adapter;
    private ImageView waterMarkImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);

        findViewById(R.id.layout_term1).setOnClickListener(this);
        findViewById(R.id.layout_term2).setOnClickListener(this);
        findViewById(R.id.layout_term3).setOnClickListener(this);

        clazz = getIntent().getStringExtra("clazz");

        if (clazz == null) {
            clazz = "LKG";
        }
        adapter = new TermListAdapter(this);
        currentOrientation = getResources().getConfiguration().orientation;
        // The column count comes from a resource, so it can differ per device configuration.
        int numColnms = getResources().getInteger(R.integer.num_columns);
        gridView = (GridView) findViewById(R.id.gridView);
        waterMarkImage = (ImageView) findViewById(R.id.water_mark);
        Glide.with(this)
                .load(NortavanUtils.getInstance().getFromSharedPreference(this,
                        "SCHOOL_WATER_MARK"))
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(waterMarkImage);
        gridView.setNumColumns(numColnms);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnTouchListener(new SwipeDetector() {
            @Override
            public void onSwipeTop() {
                BulBulApplication.getInstance().playAudioFile(LearningTermsActivity.this, R.raw.swipe_up);
            }

            @Override
            public void onSwipeBottom() {
                BulBulApplication.getInstance().playAudioFile(LearningTermsActivity.this, R.raw.swipe_down);
            }
        });
        // USER_ROLE defaults to 1 when nothing is stored; only 2 selects the parent endpoint, so
        // roles 1 and 3 both load by branch code.
        int type = Integer.valueOf(NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE", 1));
        boolean isParentLogin = type == 2 ? true : false;
        loadPackages(isParentLogin);


        //set the onClick actions to the title bar
        homeBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With screen_type 3 the home tap does nothing; otherwise the task is cleared so
                // the dashboard becomes the only activity and back cannot return here.
                if (getIntent().getIntExtra("screen_type", -1) != 3) {
                    Intent intent = new Intent(LearningTermsActivity.this, DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        int type = NortavanUtils.getInstance().getSharedPreference(this)
                .getInt("USER_ROLE", 1);
        // Role 1, also the default, sends no duration event. Role 3 is reported as SCHOOL with the
        // school email; any other role is reported as PARENT with whichever of email and phone are
        // non-empty.
        if (type != 1) {
            Bundle bundle = new Bundle();
            // Duration is the time elapsed since startTime, formatted by Utils.getSessionTime.
            bundle.putString("Time", Utils.getSessionTime(System.currentTimeMillis() - startTime));
            bundle.putString("SchoolCode", NortavanUtils.getInstance().
                    getFromSharedPreference(this, "SCHOOL_CODE"));
            bundle.putString("ROLE", type == 3 ? "SCHOOL" : "PARENT");
            if (type == 3) {
                bundle.putString("SchoolEmail", NortavanUtils.getInstance().
                        getFromSharedPreference(this, "SCHOOL_EMAIL"));
            } else {
                String parentEmail = NortavanUtils.getInstance().
                        getFromSharedPreference(this, "PARENT_EMAIL");
                String parentNum = NortavanUtils.getInstance().
                        getFromSharedPreference(this, "PARENT_MOBILE");
                if (!TextUtils.isEmpty(parentEmail)) {
                    bundle.putString("ParentEmail", parentEmail);
                }
                if (!TextUtils.isEmpty(parentNum)) {
                    bundle.putString("ParentPhone", parentNum);
                }
            }
            setAnalyticsText("Learning_Duration", bundle);
        }
    }

    private void loadPackages(boolean isParentLogin) {
        String code = NortavanUtils.getInstance().
                getFromSharedPreference(this, "SCHOOL_CODE");
        String packageId = clazz;
        final Call<GetPackageResponse> videoArrayListCall;
        if (isParentLogin) {
            videoArrayListCall = mVideoService.getPackagesByParentLogin(code,
                    packageId);
        } else {
            videoArrayListCall = mVideoService.getClassesByBranchId(
                    NortavanUtils.getInstance().getFromSharedPreference(this, "branch_code"));
        }
        // Cached categories are shown at once, so the grid has content before the network answers;
        // whether this cache is empty is passed to the callback.
        List<Categories> classes = DbManager.getInstance(this).getLearningTermsCategories();
        processPackages(classes);
        new RetrofitCallBack<GetPackageResponse>(this, classes.isEmpty()) {
            @Override
            public void onResponse(Call<GetPackageResponse> call, Response<GetPackageResponse> response) {
                if (response.isSuccessful()) {
                    GetPackageResponse teInfoResponse = response.body();
                    // The cache is cleared only after a successful response and is then refilled
                    // by processPackages from the fresh list; a failed call leaves the cached grid
                    // in place.
                    DbManager.getInstance(LearningTermsActivity.this).deleteLearningCategories();
                    processPackages(teInfoResponse.getResult());
                }
            }

            @Override
            public Call<GetPackageResponse> run() {
                return videoArrayListCall;
            }

            @Override
            public void onFailure(Call<GetPackageResponse> call, Throwable t) {

            }
        }.execute();

    }

    private void processPackages(List<Categories> categories) {
        // If anything throws before addItems, the adapter keeps its previous items, though some
        // categories may already be written to the database.
        try {
            // Sorts the given list in place, ascending by getSortingType; for example, values 3,
            // 1, 2 appear in the grid as 1, 2, 3.
            Collections.sort(categories, new Comparator<Categories>() {
                @Override
                public int compare(Categories categories, Categories t1) {
                    return categories.getSortingType() - t1.getSortingType();
                }
            });
            for (Categories category : categories) {
                DbManager.getInstance(this).addLearning(category);
            }
            adapter.addItems(categories);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        // A click from any other view keeps term null and title "Term" and still opens
        // WeeksListActivity.
        String term = null, title = "Term";

        switch (view.getId()) {
            case R.id.layout_term1:
                term = "term-1";
                title = "First Term";
                break;
            case R.id.layout_term2:
                term = "term-2";
                title = "Mid Term";
                break;
            case R.id.layout_term3:
                term = "term-3";
                title = "Final Term";
                break;
            default:
                break;
        }
        Intent intent = new Intent(this, WeeksListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("term", term);
        intent.putExtra("clazz", clazz);
        // Passing screen_type 3 on keeps the next screen in the same mode, matching how onResume
        // and the home button read it here.
        if (getIntent().getIntExtra("screen_type", -1) == 3) {
            intent.putExtra("screen_type", 3);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The category name fills term, title and clazz alike. The id goes into the intent and,
        // together with the name, into shared preferences before either branch below runs.
        Categories category = (Categories) adapterView.getAdapter().getItem(pos);
        Intent intent = new Intent(this, WeeksListActivity.class);
        intent.putExtra("term", category.getName());
        intent.putExtra("title", category.getName());
        intent.putExtra("clazz", category.getName());
        intent.putExtra("class_id", category.getId());
        if (getIntent().getIntExtra("screen_type", -1) == 3) {
            intent.putExtra("screen_type", 3);
        }
        NortavanUtils.getInstance().saveObjectToSharedPreference(this, "class_id", category.getId());
        NortavanUtils.getInstance().saveObjectToSharedPreference(this,
                "pref_learning_class", category.getName());
        // When opened from settings, the choice is only saved and this screen closes. Otherwise
        // RESULT_OK is set for the caller and the weeks list opens on top.
        if (!getIntent().getBooleanExtra("from_settings", false)) {
            setResult(RESULT_OK);
            startActivity(intent);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        } else {
            finish();
            overridePendingTransition(0, 0);
        }
        // The selection event is logged in both branches.
        setAnalyticsText("ClassSelected");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // screen_type 3 highlights the home button; every other value highlights settings.
        if (getIntent().getIntExtra("screen_type", -1) == 3) {
            if (homeBtnIV != null) homeBtnIV.setSelected(true);
        } else {
            if (settingsBtnIV != null) settingsBtnIV.setSelected(true);
        }
        setTitle("Select Class");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public String getHeaderTitle() {
        return "Learning";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learning_terms;
    }

    @Override
    protected int getTitleDrawableId() {
        return R.drawable.header_learning;
    }

    @Override
    protected String getScreenName() {
        return "LearningSelectClass";
    }

    @Override
    protected boolean showWaterMark() {
        return true;
    }

    class TermListAdapter extends AbstractBaseAdapter<Categories, TermsViewHolder> {
        public TermListAdapter(Context context) {
            super(context);
        }

        @Override
        public TermsViewHolder getViewHolder(View view) {
            return new TermsViewHolder(view);
        }

        @Override
        public void bindView(int pos, TermsViewHolder holder, Categories item) {
            // The name-based icon is set first, and ImageLoader then loads the category logo URL
            // into the same ImageView.
            holder.getIcon().setImageResource(getIcon(getItem(pos).getName()));
            holder.getTextView().setText(getItem(pos).getName());
            ImageLoader.getInstance().displayImage(getItem(pos).getLogo(), holder.getIcon(),
                    NortavanImage.getInstance().getDisplayImageOption(mContext, R.drawable.img_calendar, "", ""),
                    LearningTermsActivity.this.animateFirstListener);
        }

        /**
         * Matches case-insensitive substrings in order lkg, ukg, nursery. For example, "UKG
         * Section" gives icon_ukg, and a name matching none gives img_calendar.
         */
        private int getIcon(String term) {
            if (term.toLowerCase().contains("lkg")) {
                return R.drawable.icon_lkg;
            } else if (term.toLowerCase().contains("ukg")) {
                return R.drawable.icon_ukg;
            } else if (term.toLowerCase().contains("nursery")) {
                return R.drawable.icon_nursery;
            }
            return R.drawable.img_calendar;
        }

        @Override
        public int getLayoutId() {
            return R.layout.home_screen_item;
        }
    }


    /**
     * Holds the icon and label views looked up once per row view, so bindView can reuse them.
     */
    class TermsViewHolder extends AbstractViewHolder {
        private ImageView icon;
        private TextView textView;

        public TermsViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.imageView);
            textView = (TextView) view.findViewById(R.id.textView);
        }

        public ImageView getIcon() {
            return icon;
        }

        public TextView getTextView() {
            return textView;
        }
    }

}
