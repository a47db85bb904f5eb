/*
 * Shows the groups of one class that belong to the logged-in user, read from
 * DatabaseHelper.getGroups by user_id and class_id, in a vertical RecyclerView with a message when
 * the list is empty. The "Add Group" header control opens GroupCreateActivity in create mode.
 * Because onResume reloads the list from the database, a newly saved group appears when the user
 * comes back. Tapping a group logs analytics and stores the class name, class id and group name in
 * shared preferences. It then either opens WeeksListActivity with the class extras or, when the
 * screen was opened from settings, just closes.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.adapters.GroupsListRecyclerAdapter;
import in.nortavan.bulbulapplication.adapters.OnItemClickLister;
import in.nortavan.bulbulapplication.bean.GroupInfo;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;

import java.util.List;

public class GroupsListActivity extends BaseActivity implements OnItemClickLister {

    RecyclerView recyclerView;
    GroupsListRecyclerAdapter mAdapter;
    TextView noItemsTV;
    DatabaseHelper helper;
    List<GroupInfo> groupsList;
    String class_id, user_id;

    @Override
    protected int getLayoutId() {
        return R.layout.groups_main_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAnalyticsText("Groups_List_Screen_Navigated");
        helper = new DatabaseHelper(this);
        class_id = getIntent().getStringExtra("class_id");
        user_id = mLoginHelper.getString("user_id", null);
        // This is the first load. onResume runs right after onCreate and loads the list again.
        groupsList = helper.getGroups(user_id, class_id);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewID);
        // Adding or removing items does not change the RecyclerView's own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // With reverse layout off, the first group returned by getGroups is drawn at the top.
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        noItemsTV = (TextView) findViewById(R.id.noLoginTVID);

        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);

        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupsListActivity.this.finish();
                GroupsListActivity.this.overridePendingTransition(0, 0);
            }
        });

        // The header's logout slot is reused as an "Add Group" button, with its own icon and
        // label.
        logoutPartIV = (ImageView) findViewById(R.id.logoutIVID);
        logoutPartIV.setVisibility(View.VISIBLE);
        logoutPartIV.setImageResource(R.drawable.add_group_icon);
        logoutTV = (MagicTextView) findViewById(R.id.logoutTVID);
        logoutTV.setText("Add Group");
        logoutTV.setTextSize(14);
        logoutTV.setVisibility(View.VISIBLE);
        findViewById(R.id.logoutPartLLID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAnalyticsText("Groups_List_Create_Group_Tapped");
                Intent mIntent = new Intent(GroupsListActivity.this,
                        GroupCreateActivity.class);
                mIntent.putExtra("class_id", class_id);
                // "create" selects the create branch in GroupCreateActivity. screen_type is passed
                // on so that screen highlights the same bottom tab.
                mIntent.putExtra("type", "create");
                mIntent.putExtra("screen_type", getIntent().getIntExtra("screen_type", -1));
                startActivity(mIntent);
                GroupsListActivity.this.overridePendingTransition(0, 0);
            }
        });

        homeBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(GroupsListActivity.this,
                        DashboardActivity.class);
                // The bottom tabs reset the task, so this list and the screens beneath it are not
                // kept on the back stack.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);
                GroupsListActivity.this.finish();
                GroupsListActivity.this.overridePendingTransition(0, 0);
            }
        });

        commBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(GroupsListActivity.this, CommClassesActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mIntent.putExtra("STACK_CLEARED", true);
                startActivity(mIntent);
                GroupsListActivity.this.finish();
                GroupsListActivity.this.overridePendingTransition(0, 0);
            }
        });

        settingsBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(GroupsListActivity.this, SettingsActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mIntent.putExtra("STACK_CLEARED", true);
                startActivity(mIntent);
                GroupsListActivity.this.finish();
                GroupsListActivity.this.overridePendingTransition(0, 0);
            }
        });

        // The empty message is shown or hidden here, and again on every resume.
        if (groupsList.isEmpty()) {
            noItemsTV.setVisibility(View.VISIBLE);
        } else {
            noItemsTV.setVisibility(View.GONE);
            // The adapter is built only when there are groups. onResume then finds mAdapter set
            // and calls updateList instead of building another one.
            setGroupList();
        }
    }

    private void setGroupList() {
        mAdapter = new GroupsListRecyclerAdapter(this, this, groupsList);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle("Groups");

        // mAdapter is still null here if onCreate found no groups, so the adapter is created now
        // even when the list is empty.
        if (mAdapter != null) {
            groupsList = helper.getGroups(user_id, class_id);
            mAdapter.updateList(groupsList);
        } else {
            groupsList = helper.getGroups(user_id, class_id);
            mAdapter = new GroupsListRecyclerAdapter(this, this, groupsList);
            recyclerView.setAdapter(mAdapter);
        }
        // The empty message is recalculated from the freshly loaded list, so it hides once a group
        // has been added.
        noItemsTV.setVisibility(groupsList.isEmpty() ? View.VISIBLE : View.GONE);

        int mType = getIntent().getIntExtra("screen_type", -1);
        // screen_type 3 highlights the home tab; any other value, including a missing extra (-1),
        // highlights settings.
        if (mType == 3) {
            if (homeBtnIV != null) {
                homeBtnIV.setSelected(true);
            }
        } else {
            if (settingsBtnIV != null) {
                settingsBtnIV.setSelected(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onItemClick(Object obj, View view, int pos) {

        // The adapter passes the clicked GroupInfo as obj, so the cast assumes only GroupInfo
        // items are listed.
        GroupInfo info = (GroupInfo) obj;

        Utils.setAnalyticsText(this, "Groups_List_" + info.getGrp_name() + "_Group_Selected");
        // A missing "clazz" extra is joined as text, which produces "Selected_Class_null".
        Utils.setAnalyticsText(this, "Selected_Class_" + getIntent().getStringExtra("clazz"));
        Utils.setAnalyticsText(this, "Selected_Group_" + info.getGrp_name());

        Intent intent = new Intent(this, WeeksListActivity.class);
        intent.putExtra("term", getIntent().getStringExtra("term"));
        intent.putExtra("title", getIntent().getStringExtra("title"));
        intent.putExtra("clazz", getIntent().getStringExtra("clazz"));
        intent.putExtra("class_id", getIntent().getStringExtra("class_id"));
        intent.putExtra("screen_type", getIntent().getIntExtra("screen_type", -1));

        // The preferences are saved before the branch below, so both the weeks-list path and the
        // settings path store the chosen class and group.
        NortavanUtils.getInstance().saveObjectToSharedPreference(GroupsListActivity.this,
                "pref_learning_class", getIntent()
                        .getStringExtra("clazz"));

        NortavanUtils.getInstance().saveObjectToSharedPreference(GroupsListActivity.this,
                "class_id", getIntent()
                        .getStringExtra("class_id"));

        NortavanUtils.getInstance().saveObjectToSharedPreference(GroupsListActivity.this,
                "group_name", info.getGrp_name());

        setAnalyticsText("ClassSelected===>> "
                + "Class Id:" + getIntent().getStringExtra("class_id")
                + " Class Name:" + getIntent().getStringExtra("clazz"));

        // from_settings defaults to false, so a normal launch continues to the weeks list.
        if (!getIntent().getBooleanExtra("from_settings", false)) {
            // RESULT_OK tells a caller that started this screen for a result that a group was
            // chosen. finish() then removes this list, so pressing back from the weeks list skips
            // it.
            setResult(RESULT_OK);
            startActivity(intent);
            // The weeks list slides up with push_up_in while this screen stays in place with hold.
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
            finish();
        } else {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onItemLongClick(Object obj, View view, int pos) {

    }
}
