/*
 * Lists the stored report entries for one kid and one report type. onCreate loads every report
 * from DatabaseHelper, then setReportDetails keeps those whose kid id and book type match the
 * kidId and reportType intent extras and binds them to a vertical RecyclerView. The home,
 * communication and settings buttons each start their screen in a fresh task that clears the
 * existing one, then finish this activity without animation.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.adapters.ReportDetailsRecyclerAdapter;
import in.nortavan.bulbulapplication.bean.ReportsBean;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.widgets.MagicTextView;

import java.util.ArrayList;
import java.util.List;

public class ReportsDetailsListActivity extends BaseActivity {

    RecyclerView recyclerView;
    List<ReportsBean> reportsList;
    /**
     * Filtered subset, filled once in setReportDetails and passed to the adapter.
     */
    List<ReportsBean> myList = new ArrayList<>();
    ReportDetailsRecyclerAdapter mAdapter;
    DatabaseHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new DatabaseHelper(ReportsDetailsListActivity.this);
        // All reports are loaded before filtering; setReportDetails iterates this list, so the
        // order matters.
        reportsList = helper.getTotalReports();

        // Runs before the header views are looked up; it only needs the RecyclerView from the
        // layout.
        setReportDetails();

        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportsDetailsListActivity.this.finish();
                ReportsDetailsListActivity.this.overridePendingTransition(0, 0);
            }
        });

        homeBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportsDetailsListActivity.this, DashboardActivity.class);
                // NEW_TASK with CLEAR_TASK leaves the dashboard as the only activity in a new
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }

        });

        commBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportsDetailsListActivity.this, CommClassesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Sent together with the same task-clearing flags used for the dashboard.
                intent.putExtra("STACK_CLEARED", true);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        settingsBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportsDetailsListActivity.this, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("STACK_CLEARED", true);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.reports_details_layout;
    }

    /**
     * Both comparisons ignore case. For example, with kidId "k1" and reportType "story", a bean
     * ("K1", "Story") is kept and ("k1", "video") is dropped. The kidId extra must be present,
     * because equalsIgnoreCase is called on it.
     */
    private void setReportDetails() {
        String userId = getIntent().getStringExtra("userId");
        String kidId = getIntent().getStringExtra("kidId");
        String bookType1 = getIntent().getStringExtra("reportType");
        for (ReportsBean bean: reportsList) {
            if (kidId.equalsIgnoreCase(bean.getKidId()) && bean.getBookType().equalsIgnoreCase(bookType1)) {
                myList.add(bean);
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.reportsDetailsListID);

        // The list's content changes do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(ReportsDetailsListActivity.this.getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // With no reverse layout, the first matching report appears at the top.
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new ReportDetailsRecyclerAdapter(ReportsDetailsListActivity.this,myList);
        recyclerView.setAdapter(mAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the reports tab as selected each time the screen returns.
        reportsBtnIV.setSelected(true);
        setTitle("Reports");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0,0);
    }
}
