/*
 * Shows each child's time spent on stories, activities and videos as one swipeable page per child,
 * with links to a detail list for each category. onCreate reads the stored user role and then
 * either prompts for login (role 1), loads report data (role 2) or shows a parents-only message,
 * and it also wires the bottom navigation buttons, which pass a STACK_CLEARED flag forward.
 * setDBData reads all reports and kids through DatabaseHelper, totals time per kid and book type
 * into ReportsPieChart objects in the list field, and only then attaches ReportsAdapter, which
 * reads that list to build each page. Tapping a category box on a page, or an item click delivered
 * to onItemClick, opens ReportsDetailsListActivity with a report type, user id and kid id.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.adapters.OnItemClickLister;
import in.nortavan.bulbulapplication.bean.ReportsBean;
import in.nortavan.bulbulapplication.bean.ReportsPieChart;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.utils.Utility;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.CirclePageIndicator;
import in.nortavan.widgets.MagicTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class NewReportsActivity extends BaseActivity implements View.OnClickListener,OnItemClickLister<ReportsPieChart>{

    ViewPager viewPager;
    TextView reportsMsgTV;

    /**
     * One ReportsPieChart per non-null kid id, in the order getKidsFromDB returns them; the
     * adapter's page count and page contents come straight from this list, so it must be filled
     * before the adapter is set.
     */
    List<ReportsPieChart> list = new ArrayList<>();
    ReportsAdapter mAdapter;
    DatabaseHelper helper;
    List<String> kidsList;
    List<ReportsBean> reportsList;
    /**
     * Beans grouped by kid id in natural string order, which is case-sensitive, although matching
     * in setDBData ignores case; a repeated kid id replaces the earlier entry.
     */
    TreeMap<String, List<ReportsBean>> totalReportsMap = new TreeMap<>();

    /**
     * Copy of the USER_ROLE preference, read with default 1 when nothing is stored.
     */
    Integer  role;
    @Override
    protected int getLayoutId() {
        return R.layout.new_reports_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAnalyticsText("Reports_Selected");
        setDimensions();

        // A missing preference yields 1, so a user with no stored role gets the login prompt.
        role  = NortavanUtils.getInstance().getSharedPreference(NewReportsActivity.this)
                .getInt("USER_ROLE", 1);
        helper = new DatabaseHelper(NewReportsActivity.this);

        reportsMsgTV = (TextView) findViewById(R.id.noLoginTVID);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        final Integer userRole = NortavanUtils.getInstance().getSharedPreference(NewReportsActivity.this)
                .getInt("USER_ROLE", 1);

        // Role 1 shows a tappable login prompt, role 2 loads the reports, and any other value
        // hides the pager behind a parents-only message.
        if(userRole == 1){
            reportsMsgTV.setText("Please login to your account to see the reports");
            reportsMsgTV.setVisibility(View.VISIBLE);
            reportsMsgTV.setOnClickListener(this);
            reportsMsgTV.setPaintFlags(reportsMsgTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // A view keeps only one click listener, so this one replaces the listener set just
            // above. It opens the login screen with screen_type 3 and finishes this screen, so it
            // is no longer on the back stack.
            reportsMsgTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAnalyticsText("Reports_NoLogin_Text_Tapped");
                    Intent intent = new Intent(NewReportsActivity.this, NewCommonLoginActivity.class);
                    intent.putExtra("screen_type", 3);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                    finish();
                }
            });
        }else if(userRole == 2){
            setDBData();
        }else{
            reportsMsgTV.setText("This section is available only for the parents.");
            reportsMsgTV.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }


        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);

        // reportsBtnIV and the other bottom-bar views are BaseActivity fields; selecting this one
        // marks Reports as the current tab.
        reportsBtnIV.setSelected(true);

        homeBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this screen was opened with STACK_CLEARED true, finishing alone would leave
                // no dashboard to return to, so the dashboard is started explicitly; otherwise
                // finishing returns to the screen beneath.
                if(getIntent()!=null && getIntent().getBooleanExtra("STACK_CLEARED",false)){
                    Intent intent=new Intent(NewReportsActivity.this, DashboardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                }else{
                    finish();
                    overridePendingTransition(0,0);
                }
            }
        });

        commBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(NewReportsActivity.this, CommClassesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                // The flag is forwarded so the next screen receives the same STACK_CLEARED state
                // this one got.
                if(getIntent()!=null && getIntent().getBooleanExtra("STACK_CLEARED",false)){
                    intent.putExtra("STACK_CLEARED",true);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                finish();
            }
        });

        settingsBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(NewReportsActivity.this, SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                if(getIntent()!=null && getIntent().getBooleanExtra("STACK_CLEARED",false)){
                    intent.putExtra("STACK_CLEARED",true);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                finish();
            }
        });
    }

   /**
    * Only delegates to BaseActivity; the login message does not reach here because its listener is
    * replaced in onCreate.
    */
   @Override
    public void onClick(View view) {
        super.onClick(view);

    }
    private void setDBData(){

        // The full report list is loaded once and then scanned again for every kid, so the work
        // grows with kids times reports.
        reportsList = helper.getTotalReports();
        kidsList = helper.getKidsFromDB();
        for (String id :kidsList) {
            // Null kid ids are skipped and get no page.
            if(id!=null) {
                List<ReportsBean> list = new ArrayList<>();
                ReportsPieChart reportsPieChart = new ReportsPieChart();
                long activitiesTime = 0L;
                long storiesTime = 0L;
                long videosTime = 0L;
                // Sum up the time spent per book type for this kid
                for (ReportsBean bean: reportsList) {
                    // Kid ids match ignoring case. The user and kid details come from the last
                    // matching bean, so a kid with no matching reports still gets a page with null
                    // names and zero totals.
                    if (id.equalsIgnoreCase(bean.getKidId())) {
                              reportsPieChart.setUserId(bean.getUserId());
                              reportsPieChart.setUserName(bean.getUserName());
                              reportsPieChart.setKidId(bean.getKidId());
                              reportsPieChart.setKidName(bean.getKidName());
                              // A non-numeric or null time string makes parseLong throw
                              // NumberFormatException, which aborts onCreate.
                              long timeSpent =  Long.parseLong(bean.getTimeSpent());
                              // A null book type makes this switch throw NullPointerException. Any
                              // other string, including a different case such as "story", matches
                              // no case and adds nothing to the totals, but the bean is still
                              // added to the kid's list below.
                              switch (bean.getBookType())
                              {
                                   case "STORY":
                                      storiesTime += timeSpent;
                                      break;

                                   case "ACTIVITY":
                                      activitiesTime += timeSpent;
                                      break;

                                  case "VIDEO":
                                      videosTime += timeSpent;
                                      break;
                            }
                        list.add(bean);
                    }
                }
                     reportsPieChart.setActivitiesTimeSpent(activitiesTime);
                     reportsPieChart.setStoriesTimeSpent(storiesTime);
                     reportsPieChart.setVideosTimeSpent(videosTime);
                     // For example, reports STORY 120, VIDEO 60 and ACTIVITY 0 give stories 120,
                     // videos 60, activities 0 and a total of 180.
                     reportsPieChart.setTotalTimeSpent(activitiesTime+videosTime+storiesTime);
                     this.list.add(reportsPieChart);
                     totalReportsMap.put(id,list);

            }

        }

        // The list is empty only when no non-null kid id exists, because a kid without reports
        // still adds a zero-total entry.
        if(list.isEmpty()){
            reportsMsgTV.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            reportsMsgTV.setText("No reports available..");
        }else{
            mAdapter = new ReportsAdapter() ;
            viewPager.setAdapter(mAdapter);
            // The indicator is bound after the adapter is set so it can take its page count from
            // the pager.
            CirclePageIndicator titleIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
            titleIndicator.setExtraSpacing(30);
            titleIndicator.setRadius(12);
            titleIndicator.setStrokeWidth(2);
            titleIndicator.setViewPager(viewPager);
        }
    }

    /**
     * Stores the default display's full pixel width and height in Utility's static setters for use
     * elsewhere.
     */
    private void setDimensions() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Utility.setScreenWidth(metrics.widthPixels);
        Utility.setScreenHeight(metrics.heightPixels);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the title is restored whenever the screen comes back to the
        // front.
        setTitle("Reports");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Suppresses the exit animation after the default back handling finishes the activity.
        overridePendingTransition(0, 0);
    }

    /**
     * Builds one page per entry of list, showing the kid's name, the total and per-category times,
     * a progress bar per category, and tappable boxes that open the detail list.
     */
    class ReportsAdapter extends PagerAdapter{

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            LayoutInflater inflater = LayoutInflater.from(NewReportsActivity.this);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.new_reports_rowitem,container, false);
            TextView childTitleTV = (TextView)layout.findViewById(R.id.childTitleTVID);
            TextView totalTimeTV = (TextView)layout.findViewById(R.id.totalTimeTVID);
            TextView storiesTimeTV = (TextView)layout.findViewById(R.id.storiesTimeSpentTVID);
            TextView videosTimeTV = (TextView)layout.findViewById(R.id.videosTimeSpentTVID);
            TextView activitiesTimeTV = (TextView)layout.findViewById(R.id.activitiesTimeSpentTVID);
            FrameLayout activitiesFL = (FrameLayout)layout.findViewById(R.id.activitiesFLID);
            FrameLayout storiesFL = (FrameLayout)layout.findViewById(R.id.storiesFLID);
            FrameLayout videosFL = (FrameLayout)layout.findViewById(R.id.videosFLID);

            ProgressBar storiesBar = (ProgressBar)layout.findViewById(R.id.storiesProgressBarID);
            ProgressBar activitiesBar = (ProgressBar)layout.findViewById(R.id.activitiesProgressBarID);
            ProgressBar videosBar = (ProgressBar)layout.findViewById(R.id.videosProgressBarID);

            // The position indexes list directly, so list must not change while the adapter is
            // showing.
            final ReportsPieChart reportsPieChart = list.get(position);
            childTitleTV.setText(reportsPieChart.getKidName());

            long totalTimeSpent = reportsPieChart.getTotalTimeSpent();
            final long activityTime = reportsPieChart.getActivitiesTimeSpent();
            final long storyTime = reportsPieChart.getStoriesTimeSpent();
            final long videoTime = reportsPieChart.getVideosTimeSpent();
            int activitiesPercent = 0;
            int storiesPercent = 0;
            int videosPercent = 0;
            // Avoid dividing by zero when no time has been recorded
            if (totalTimeSpent != 0) {
                // Integer division truncates each share. For example, times 50, 30 and 20 out of
                // 100 give 50%, 30% and 20%, but 1, 1 and 1 out of 3 give 33% each, so the bars
                // can sum below 100.
                activitiesPercent = (int)(100L * activityTime / totalTimeSpent) ;
                storiesPercent = (int)(100L * storyTime / totalTimeSpent) ;
                videosPercent = (int)(100L * videoTime / totalTimeSpent) ;
            }

            storiesBar.setProgress(storiesPercent);
            activitiesBar.setProgress(activitiesPercent);
            videosBar.setProgress(videosPercent);

            // Every time shown on the page is passed through Utils.getSessionTime, the same
            // formatter the tap handlers below check.
            totalTimeTV.setText("Total time: \n  "+Utils.getSessionTime(totalTimeSpent));
            storiesTimeTV.setText(Utils.getSessionTime(storyTime) + " \n Reading Books");
            videosTimeTV.setText(Utils.getSessionTime(videoTime) + " \n Watching Videos");
            activitiesTimeTV.setText(Utils.getSessionTime(activityTime) + " \n Practising Worksheets");

            activitiesFL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check uses the formatted string, not the raw value, so any time that
                    // formats as 00:00:00 shows the toast instead of opening the detail list.
                    String totalTime = Utils.getSessionTime(activityTime);
                    if(totalTime.equalsIgnoreCase("00:00:00")){
                        showToast("No report available! ");
                    }else {
                        setAnalyticsText("Reports_Activity_Item_Tapped");
                        Intent intent = new Intent(NewReportsActivity.this, ReportsDetailsListActivity.class);
                        intent.putExtra("reportType", "ACTIVITY");
                        intent.putExtra("userId", reportsPieChart.getUserId());
                        intent.putExtra("kidId", reportsPieChart.getKidId());
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }

                }
            });
            // Same check as the activities box, but opens the detail list with report type STORY.
            storiesFL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String totalTime = Utils.getSessionTime(storyTime);
                    if(totalTime.equalsIgnoreCase("00:00:00")){
                        showToast("No report available! ");
                    }else {
                        setAnalyticsText("Reports_Stories_Item_Tapped");
                        Intent intent = new Intent(NewReportsActivity.this, ReportsDetailsListActivity.class);
                        intent.putExtra("reportType", "STORY");
                        intent.putExtra("userId", reportsPieChart.getUserId());
                        intent.putExtra("kidId", reportsPieChart.getKidId());
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
            });
            // Same check again, opening the detail list with report type VIDEO.
            videosFL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String totalTime = Utils.getSessionTime(videoTime);
                    if(totalTime.equalsIgnoreCase("00:00:00")){
                        showToast("No report available! ");
                     }else {
                        setAnalyticsText("Reports_Videos_Item_Tapped");
                        Intent intent = new Intent(NewReportsActivity.this, ReportsDetailsListActivity.class);
                        intent.putExtra("reportType", "VIDEO");
                        intent.putExtra("userId", reportsPieChart.getUserId());
                        intent.putExtra("kidId", reportsPieChart.getKidId());
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
            });
            container.addView(layout);
            return layout;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned for this position.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // The kid's name is used as the page title, which is null for a kid with no matching
            // reports.
            return list.get(position).getKidName();
        }
        @Override
        public int getCount() {
            // One page per ReportsPieChart; zero never reaches the pager because setDBData does
            // not attach the adapter for an empty list.
            return list.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }
    }

    @Override
    public void onItemClick(ReportsPieChart object, View view, int position) {
        Intent intent = new Intent(NewReportsActivity.this,ReportsDetailsListActivity.class);
        switch (position){
            case 0:
                setAnalyticsText("Reports_Activity_Item_Tapped");
                intent.putExtra("reportType","ACTIVITY");
                break;
            case 1:
                setAnalyticsText("Reports_Stories_Item_Tapped");
                intent.putExtra("reportType","STORY");
                break;
            case 2:
                setAnalyticsText("Reports_Videos_Item_Tapped");
                intent.putExtra("reportType","VIDEO");
                break;
                    }

        intent.putExtra("userId",object.getUserId());
        intent.putExtra("kidId",object.getKidId());
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onItemLongClick(ReportsPieChart object, View view, int position) {

    }
}
