/*
 * Shows a class's posts in a RecyclerView and lets staff start new posts. loadPosts picks the
 * class id, marks its notifications read and requests the posts through MyHandler. resultService
 * parses the reply, sorts it newest first, flags posts named by a push and installs a new adapter.
 * onItemClick opens a post according to its type. The three create buttons build a
 * CommSelectActivity intent through newPost; the picture route first goes through the gallery and
 * onActivityResult. onNewIntent replaces the activity's intent, so later reads of its extras see
 * the newest one.
 */
package in.nortavan.bulbulapplication.activity;

import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.adapters.MyPostsRecyclerAdapter;
import in.nortavan.bulbulapplication.adapters.OnItemClickLister;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.PackageCategory;
import in.nortavan.bulbulapplication.bean.PackageListResponse;
import in.nortavan.bulbulapplication.parsers.MyPostsParser;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.http.IHTTPCallBack;
import in.nortavan.http.MyHandler;
import in.nortavan.http.ServerConstants;
import in.nortavan.image.NortavanImage;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The class posts feed of the communication tab: the posts of the class saved in the preferences
 * (or named by a push), newest first, which marks that class's post notifications read. School
 * staff (role 3) also get the buttons that open CommSelectActivity for a text, picture or calendar
 * post.
 */
public class NewCommunicationActivity extends BaseActivity implements IHTTPCallBack,
        OnItemClickLister<Favourite> {
    private RecyclerView postsRV;
    private TextView emptyTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        commBtnIV.setSelected(true);
        postsRV = (RecyclerView) findViewById(R.id.postsRecyclerViewID);
        postsRV.setLayoutManager(new LinearLayoutManager(this));
        emptyTV = (TextView) findViewById(R.id.emptyPostsTVID);
        // The role defaults to 1 when none is stored, so only a saved role of 3 shows the
        // create-post buttons and wires their clicks.
        if (NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE", 1) == 3) {
            findViewById(R.id.createPostLLID).setVisibility(View.VISIBLE);
            findViewById(R.id.textPostTVID).setOnClickListener(this);
            findViewById(R.id.imagePostTVID).setOnClickListener(this);
            findViewById(R.id.calendarPostTVID).setOnClickListener(this);
        }
        loadPosts();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getClassId and the asset_ids lookup would keep reading the intent
        // that first created the activity.
        setIntent(intent);
        // A reload happens only when the new intent asks for one or names a class; any other
        // intent leaves the list as it is.
        if (intent.getBooleanExtra("call_get_posts", false) || intent.hasExtra("SELECTED_CLASS_ID")) {
            loadPosts();
        }
    }

    /**
     * The extra wins unless it is missing or empty; in that case the class saved in preferences
     * under "class_id" is used.
     */
    private String getClassId() {
        String classId = getIntent().getStringExtra("SELECTED_CLASS_ID");
        return TextUtils.isEmpty(classId) ? NortavanUtils.getInstance().getFromSharedPreference(this, "class_id") : classId;
    }

    private void loadPosts() {
        String classId = getClassId();
        // Notifications are marked read before the network check, so this happens even when
        // offline.
        new DatabaseHelper(this).updateNotification("class_id", classId);
        if (!NortavanUtils.getInstance().isNetworkAvailable(this)) {
            showEmpty(getString(R.string.network_error));
            return;
        }
        // Uri.encode keeps any reserved characters in the id from breaking the query string. The
        // reply arrives in resultService under GET_POSTS_CODE, and failures arrive in error.
        new MyHandler(this, ServerConstants.at(ServerConstants.BASE_URL + ServerConstants.GET_POSTS + "?class_id=" + Uri.encode(classId)),
                ServerConstants.GET, null, ServerConstants.GET_POSTS_CODE, null, this);
    }

    private void showEmpty(String message) {
        emptyTV.setText(message);
        emptyTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void resultService(String response, int requestCode) {
        if (requestCode == ServerConstants.GET_POSTS_CODE) {
            List<Favourite> posts = new MyPostsParser(this, response, "posts").parse();
            // Newest first: created_at values 100, 300, 200 become 300, 200, 100. Long.compare
            // avoids the overflow that subtracting two longs could cause.
            Collections.sort(posts, (a, b) -> Long.compare(b.getCreated_at(), a.getCreated_at()));
            // The posts a push names are marked new.
            String assetIds = getIntent().getStringExtra("asset_ids");
            if (assetIds != null) {
                // Ids are split on commas only and matched exactly, so "a,b" flags posts "a" and
                // "b", while "a, b" would look for " b".
                List<String> pushed = Arrays.asList(assetIds.split(","));
                for (Favourite post : posts) {
                    if (pushed.contains(post.getId())) {
                        post.setNewItem(true);
                    }
                }
            }
            // Each load builds a fresh adapter, replacing the previous list rather than appending
            // to it.
            postsRV.setAdapter(new MyPostsRecyclerAdapter(this, this, posts));
            // The empty message is hidden first and shown again only for an empty result. This
            // clears any earlier network or API message.
            emptyTV.setVisibility(View.GONE);
            if (posts.isEmpty()) {
                showEmpty("No posts yet");
            }
        }
    }

    @Override
    public void error(String errorMsg) {
        showEmpty(getString(R.string.api_error_message));
    }

    @Override
    public void onItemClick(Favourite post, View view, int position) {
        if ("CURRICULUM".equalsIgnoreCase(post.getType())) {
            openPackage(post.getCurriculum_id());
        } else if ("CALENDAR".equalsIgnoreCase(post.getType()) && post.getCalendar_timestamp() != null) {
            Intent event = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
            // The post's timestamp is in seconds and the calendar extra wants milliseconds, so
            // "60" becomes 60000. A non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            event.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Long.parseLong(post.getCalendar_timestamp()) * 1000L);
            event.putExtra(CalendarContract.Events.TITLE, post.getTitle());
            startIfHandled(event);
        } else {
            String url = post.getUrl();
            // When the post has no single url, the first entry of its url list is used instead.
            if (TextUtils.isEmpty(url) && post.getUrlsList() != null && !post.getUrlsList().isEmpty()) {
                url = post.getUrlsList().get(0);
            }
            // If neither source gives a url, the tap does nothing.
            if (!TextUtils.isEmpty(url)) {
                startIfHandled(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }

    private void startIfHandled(Intent intent) {
        // resolveActivity returns null when no installed app handles the intent. Skipping
        // startActivity in that case avoids ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void openPackage(String packageId) {
        // The package is fetched asynchronously by id. Only the first result is opened, and an
        // empty result opens nothing.
        mVideoService.getCurriculumListById(packageId).enqueue(new Callback<PackageListResponse>() {
            @Override
            public void onResponse(Call<PackageListResponse> call, Response<PackageListResponse> response) {
                if (response.isSuccessful() && response.body() != null && !response.body().getResult().isEmpty()) {
                    PackageCategory pac = response.body().getResult().get(0);
                    Intent intent = new Intent(NewCommunicationActivity.this, WeekGridDetailActivity.class);
                    intent.putExtra("clazz", pac.getGrade());
                    intent.putExtra("school_code", pac.getSchool_code());
                    intent.putExtra("title", pac.getTitle());
                    intent.putExtra("data", pac);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<PackageListResponse> call, Throwable t) {
                // A transport failure only shows a toast; an unsuccessful HTTP reply is silently
                // ignored by onResponse.
                showToast(R.string.network_error);
            }
        });
    }

    @Override
    public void onItemLongClick(Favourite post, View view, int position) {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.textPostTVID:
                startActivity(newPost("TEXT"));
                break;
            case R.id.imagePostTVID:
                // The picker opens only when verifyStoragePermissions returns true; otherwise this
                // tap does nothing.
                if (NortavanImage.getInstance().verifyStoragePermissions(this)) {
                    // the gallery may hand back several pictures for one post
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                            .setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), NortavanImage.SELECT_FILE);
                }
                break;
            case R.id.calendarPostTVID:
                // The date picker opens on today's date.
                Calendar today = Calendar.getInstance();
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        Calendar date = Calendar.getInstance();
                        // Calendar.set(year, month, day) keeps the current time of day, so the
                        // timestamp is the chosen day at the moment of picking. Dividing by 1000
                        // turns it into seconds.
                        date.set(year, month, day);
                        Intent intent = newPost("CALENDAR");
                        intent.putExtra("event_time_stamp", String.valueOf(date.getTimeInMillis() / 1000L));
                        // DatePicker months start at 0, so day 5 with month index 2 is shown as
                        // 5/3/ followed by the year.
                        intent.putExtra("event_details", day + "/" + (month + 1) + "/" + year);
                        startActivity(intent);
                    }
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    private Intent newPost(String type) {
        Intent intent = new Intent(this, CommSelectActivity.class);
        // The post kind rides in the intent's type field, which CommSelectActivity receives as the
        // MIME type.
        intent.setType(type);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NortavanImage.SELECT_FILE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = new ArrayList<>();
            // Several picked pictures arrive in ClipData; a single one may come only through
            // getData, which is used when ClipData gave no paths.
            ClipData picked = data.getClipData();
            for (int i = 0; picked != null && i < picked.getItemCount(); i++) {
                paths.add(String.valueOf(NortavanImage.getInstance().getFile(this, picked.getItemAt(i).getUri())));
            }
            if (paths.isEmpty() && data.getData() != null) {
                paths.add(String.valueOf(NortavanImage.getInstance().getFile(this, data.getData())));
            }
            // If no picture could be read, no post screen is opened.
            if (!paths.isEmpty()) {
                startActivity(newPost("IMAGE").putStringArrayListExtra("multiple_image_file_paths", paths));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title comes from the preference each time the screen resumes, so a class changed
        // elsewhere shows up on return.
        setTitle(NortavanUtils.getInstance().getFromSharedPreference(this, "pref_learning_class"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_communication;
    }

    @Override
    public String getHeaderTitle() {
        return "Class Posts";
    }
}
