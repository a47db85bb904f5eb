/*
 * Lets a signed-in user compose a post for their selected class and send it to the backend as a
 * multipart form. onCreate reads the post kind from the launching intent and prefills the form: a
 * horizontal strip of chosen images, a calendar event card, or a curriculum title. Tapping the
 * header's "Post" action checks the title and the stored user and class ids, then one of four
 * upload methods builds the form and hands it to MyHandler with this activity as the
 * IHTTPCallBack, whose resultService and error methods receive the outcome. A single
 * ProgressDialog field is shown before each request and dismissed by those callbacks or by
 * onPause. On success the user is sent to NewCommunicationActivity.
 */
package in.nortavan.bulbulapplication.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.utils.Utility;
import in.nortavan.http.IHTTPCallBack;
import in.nortavan.http.MyHandler;
import in.nortavan.http.ServerConstants;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.CircleBitmapDisplayer;
import in.nortavan.widgets.MagicTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds form state between onCreate and the upload calls: postType picks the upload method, and
 * the extras captured in onCreate (image paths, event timestamp, curriculum package id) are read
 * again when the form is built.
 */
public class CommSelectActivity extends BaseActivity implements View.OnClickListener,
        IHTTPCallBack {
    private static final String TAG = "SelectCommunicationActivity";
    private String selectedImageFileName;
    private String selectedImageFilePath;
    private String previewImagePath;
    /**
     * Image file paths from the launching intent; the adapter shows and removes entries from this
     * list in place, and uploadImage sends whatever paths remain.
     */
    private ArrayList<String> selectedImagesList;
    String type = "";
    /**
     * Only one dialog is tracked at a time; each upload replaces it with a new one, and onPause,
     * resultService and error dismiss the current one.
     */
    private ProgressDialog dialog;
    FrameLayout picturePartFL;
    ImageView userProfilePic;
    EditText titleET, descET;
    String userID, postType, selectedClass, selectedClassID;
    private CardView calEventMainCV;
    TextView eventDetailsTV;
    /**
     * These start empty and are overwritten from intent extras in onCreate only for the matching
     * post kind.
     */
    String curriculumName = "", packageId = "", eventDetails = "", eventTimeStamp = "";
    RecyclerView recyclerView;
    RelativeLayout dynamicRL;
    Animation bottomUp, topToBottom;
    Intent curriculumIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen size must be stored in Utility before any adapter binds, because onBindViewHolder
        // sizes each thumbnail from it.
        setDimensions();
        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAnalyticsText("Communication_Back_Tapped");
                finish();
                // Called right after finish so the screen closes without a transition animation.
                overridePendingTransition(0, 0);
            }
        });
        logoutTV = (MagicTextView) findViewById(R.id.logoutTVID);
        logoutTV.setText("Post");
        logoutTV.setVisibility(View.VISIBLE);
        logoutTV.setOnClickListener(this);
        // Clears the margins on the inherited content container so this form fills it edge to
        // edge.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        content.setLayoutParams(params);
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);
        bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        topToBottom = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        // Marks the communication button as the current one in the bottom navigation.
        commBtnIV.setSelected(true);

        homeBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(CommSelectActivity.this, DashboardActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the whole back stack, so pressing Back
                // from the dashboard does not return to this form; the same pattern is used for
                // the reports and settings buttons.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        reportsBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommSelectActivity.this, NewReportsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("STACK_CLEARED", true);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        settingsBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommSelectActivity.this, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("STACK_CLEARED", true);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        picturePartFL = (FrameLayout) findViewById(R.id.picturePartFrameLID);
        userProfilePic = (ImageView) findViewById(R.id.classPicIVID);
        titleET = (EditText) findViewById(R.id.postTitleTVID);
        descET = (EditText) findViewById(R.id.postDescETID);
        eventDetailsTV = (TextView) findViewById(R.id.eventDateTVID);
        dynamicRL = (RelativeLayout) findViewById(R.id.dynamicRLID);
        calEventMainCV = (CardView) findViewById(R.id.calEventMainCVID);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The strip's own size does not depend on its contents, so RecyclerView can skip relayout
        // of itself when items change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        llm.setReverseLayout(false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Null when no user id is stored; onClick then refuses to post.
        userID = mLoginHelper.getString("user_id", null);
        selectedClass = NortavanUtils.getInstance().getFromSharedPreference(this, "pref_learning_class");
        // Read once at creation; only the class id is later sent with posts.
        selectedClassID = NortavanUtils.getInstance().getFromSharedPreference(this, "class_id");
        // The intent's MIME type field carries the post kind (TEXT when none is given). IMAGE,
        // CALENDAR and CURRICULUM prefill the form from extras. TEXT needs no prefill and falls
        // through, but it is still handled when posting.
        if (getIntent() != null) {
            postType = getIntent().getType() == null ? "TEXT" : getIntent().getType();
            switch (postType) {
                case "IMAGE":
                    // The adapter created next reads this same list, so it has to be assigned
                    // before setImagesList runs.
                    selectedImagesList = getIntent().getStringArrayListExtra("multiple_image_file_paths");
                    setImagesList();
                    break;
                case "CALENDAR":
                    eventTimeStamp = getIntent().getStringExtra("event_time_stamp");
                    eventDetails = getIntent().getStringExtra("event_details");
                    setCalendar();
                    break;
                case "CURRICULUM":
                    curriculumName = getIntent().getStringExtra("curriculum_name");
                    packageId = getIntent().getStringExtra("package_id");
                    setCurriculum();
                    break;
            }
        }
        // Without a stored picture URL the default avatar is set directly; with one, the loader
        // shows that avatar while loading, for an empty URI or on failure, and draws the result as
        // a circle.
        String url = NortavanUtils.getInstance().getFromSharedPreference(this, "profile_picture");
        if (url != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.teacher_default_avatar)
                    .displayer(new CircleBitmapDisplayer())
                    .showImageForEmptyUri(R.drawable.teacher_default_avatar)
                    .showImageOnFail(R.drawable.teacher_default_avatar)
                    .showImageOnFail(R.drawable.teacher_default_avatar).cacheInMemory(true)
                    .cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(url, userProfilePic, options);
        } else {
            userProfilePic.setImageResource(R.drawable.teacher_default_avatar);
        }
    }

    /**
     * The adapter reads selectedImagesList directly, so removals made in the strip change what
     * uploadImage later sends.
     */
    private void setImagesList() {
        picturePartFL.setVisibility(View.VISIBLE);
        MultiImagesAdapter multiImageAdapter = new MultiImagesAdapter(this);
        recyclerView.setAdapter(multiImageAdapter);
    }

    private void setCurriculum() {
        // Prefills an editable title; for a curriculum named Algebra the field reads "New
        // Curriculum Algebra is created!".
        titleET.setText("New Curriculum " + curriculumName + " is created!");
    }

    /**
     * Shows the event card with its details text; the timestamp is not displayed and is kept in
     * eventTimeStamp for uploadEvent.
     */
    private void setCalendar() {
        eventDetailsTV.setText(eventDetails);
        calEventMainCV.setVisibility(View.VISIBLE);
    }

    private void setDimensions() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Uses the full pixel size of the default display; thumbnails later take a third of each
        // dimension.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Utility.setScreenWidth(displayMetrics.widthPixels);
        Utility.setScreenHeight(displayMetrics.heightPixels);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the header shows "Create Post" again after returning to this
        // screen.
        setTitle("Create Post");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from staying attached to a window that is going away.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_comm_select_layout;
    }

    @Override
    public void onClick(View view) {
        // Lets the base activity handle its own click ids before this one checks for the Post
        // button.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.logoutTVID:
                setAnalyticsText("Communication_Post_Tapped");
                String title = titleET.getText().toString();
                String description = descET.getText().toString();
                // Only the title is required; an empty description is left out of the form by each
                // upload method.
                if (title.isEmpty()) {
                    titleET.setError("Please enter title");
                } else if (userID == null || selectedClassID == null) {
                    // Without a signed-in user or a chosen class there is nothing to send them as.
                    Utility.showToast(this, "Failed !");
                } else {
                    // postType is fixed in onCreate, so every tap uploads the same kind; a type
                    // other than these four matches no case and nothing is sent.
                    switch (postType) {
                        case "IMAGE":
                            uploadImage();
                            break;
                        case "TEXT":
                            uploadText();
                            break;
                        case "CALENDAR":
                            uploadEvent();
                            break;
                        case "CURRICULUM":
                            uploadCurriculum();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Builds the fields every post shares (type, platform, label, user id, class id, title, app
     * id) plus an optional description; when offline only a toast appears and no dialog or request
     * is made.
     */
    private void uploadText() {
        if (Utility.isConnected(this)) {
            // A new dialog is created per request and stored in the field so the callbacks can
            // dismiss it.
            dialog = new ProgressDialog(this);
            dialog.setMessage("Loading..");
            dialog.show();
            String title = titleET.getText().toString();
            String description = descET.getText().toString();
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("type", "TEXT");
            builder.addFormDataPart("platform", "android");
            builder.addFormDataPart("label", "Post");
            builder.addFormDataPart("user_id", userID);
            builder.addFormDataPart("class_id", selectedClassID);
            builder.addFormDataPart("title", title);
            builder.addFormDataPart("app_id", "YOUR_APP_ID");
            // An empty description is omitted, so the server receives no description part at all
            // rather than an empty one.
            if (description != null && !description.isEmpty()) {
                builder.addFormDataPart("description", description);
            }
            MultipartBody requestBody = builder.build();
            // CREATE_POST_CODE is echoed back to resultService to identify this request.
            new MyHandler(this, ServerConstants.at("https://app-backend.example/api/v1/asset/put"), ServerConstants.MULTIPART, "", ServerConstants.CREATE_POST_CODE, requestBody, this);
        } else {
            showToast(R.string.network_error);
        }
    }

    /**
     * Same form as uploadText with type IMAGE, plus one "content" part per remaining path, all
     * under the same field name; two paths give two content parts, each named after its file.
     */
    private void uploadImage() {
        if (Utility.isConnected(this)) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("Loading..");
            dialog.show();
            String title = titleET.getText().toString();
            String description = descET.getText().toString();
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("type", "IMAGE");
            builder.addFormDataPart("platform", "android");
            builder.addFormDataPart("label", "Post");
            builder.addFormDataPart("user_id", userID);
            builder.addFormDataPart("class_id", selectedClassID);
            builder.addFormDataPart("title", title);
            builder.addFormDataPart("app_id", "YOUR_APP_ID");
            if (description != null && !description.isEmpty()) {
                builder.addFormDataPart("description", description);
            }
            for (String filePath : selectedImagesList) {
                File file = new File(filePath);
                builder.addFormDataPart("content", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            }
            MultipartBody requestBody = builder.build();
            new MyHandler(this, ServerConstants.at("https://app-backend.example/api/v1/asset/put"), ServerConstants.MULTIPART, "", ServerConstants.CREATE_POST_CODE, requestBody, this);
        } else {
            showToast(R.string.network_error);
        }
    }

    /**
     * Walks directories breadth-first with a queue instead of recursion. It returns 0 for a null
     * or missing file and the length of a plain file. For a directory it adds every child's
     * length(), including that of subdirectories themselves, and queues each subdirectory. A
     * folder holding a.txt of 10 bytes and sub/ containing b.txt of 5 bytes gives 10 + length(sub)
     * + 5.
     */
    public long getFileSize(final File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        final List<File> dirs = new LinkedList<File>();
        dirs.add(file);
        long result = 0;
        while (!dirs.isEmpty()) {
            final File dir = dirs.remove(0);
            if (!dir.exists()) {
                continue;
            }
            final File[] listFiles = dir.listFiles();
            // listFiles returns null for a directory it cannot list; that case is skipped the same
            // way as an empty one.
            if (listFiles == null || listFiles.length == 0) {
                continue;
            }
            for (final File child : listFiles) {
                result += child.length();
                if (child.isDirectory()) {
                    dirs.add(child);
                }
            }
        }
        return result;
    }

    /**
     * Same shared form with type CALENDAR, plus calendar_timestamp taken from the intent extra
     * captured in onCreate.
     */
    private void uploadEvent() {
        if (Utility.isConnected(this)) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("Loading..");
            dialog.show();
            String title = titleET.getText().toString();
            String description = descET.getText().toString();
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("type", "CALENDAR");
            builder.addFormDataPart("platform", "android");
            builder.addFormDataPart("label", "Post");
            builder.addFormDataPart("user_id", userID);
            builder.addFormDataPart("class_id", selectedClassID);
            builder.addFormDataPart("title", title);
            builder.addFormDataPart("calendar_timestamp", eventTimeStamp);
            builder.addFormDataPart("app_id", "YOUR_APP_ID");
            if (description != null && !description.isEmpty()) {
                builder.addFormDataPart("description", description);
            }
            MultipartBody requestBody = builder.build();
            new MyHandler(this, ServerConstants.at("https://app-backend.example/api/v1/asset/put"), ServerConstants.MULTIPART, "", ServerConstants.CREATE_POST_CODE, requestBody, this);
        } else {
            showToast(R.string.network_error);
        }
    }

    @Override
    public void resultService(String result, int requestCode) {
        type = "";
        switch (requestCode) {
            case ServerConstants.CREATE_POST_CODE:
                // The dialog and keyboard are cleared before the outcome is checked, so both
                // branches leave the screen usable.
                dialog.dismiss();
                hideKeypad();
                boolean success = false;
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.has("success") && !obj.isNull("success")) {
                        success = obj.getBoolean("success");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success) {
                    Utility.showToast(CommSelectActivity.this, "Successfully posted !");
                    Intent intent = new Intent(this, NewCommunicationActivity.class);
                    intent.putExtra("call_get_posts", true);
                    // CLEAR_TOP reuses a NewCommunicationActivity already in the stack and closes
                    // the activities above it, instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                    finish();
                } else {
                    Utility.showToast(CommSelectActivity.this, "Failed !");
                }
                break;
        }
    }

    /**
     * Only a focused view gives a window token to pass; when nothing has focus the keyboard is
     * left as it is.
     */
    private void hideKeypad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void error(String errorMsg) {
        // Dismisses the dialog and toasts the message if one is given; a null message gives no
        // toast, and the form stays filled so the user can post again.
        dialog.dismiss();
        if (errorMsg != null) {
            showToast(errorMsg);
        }
    }

    @Override
    public void onBackPressed() {
        // Removes the transition animation that the default back handling would play.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void setImage() {
        picturePartFL.setVisibility(View.VISIBLE);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageForEmptyUri(null).showImageOnFail(null)
                .showImageOnFail(null).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    /**
     * Same shared form with type CURRICULUM, plus curriculum_id taken from the package id extra
     * captured in onCreate.
     */
    private void uploadCurriculum() {
        if (Utility.isConnected(this)) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("Loading..");
            dialog.show();
            String title = titleET.getText().toString();
            String description = descET.getText().toString();
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("type", "CURRICULUM");
            builder.addFormDataPart("platform", "android");
            builder.addFormDataPart("label", "Post");
            builder.addFormDataPart("user_id", userID);
            builder.addFormDataPart("class_id", selectedClassID);
            builder.addFormDataPart("title", title);
            builder.addFormDataPart("curriculum_id", packageId);
            builder.addFormDataPart("app_id", "YOUR_APP_ID");
            if (description != null && !description.isEmpty()) {
                builder.addFormDataPart("description", description);
            }
            MultipartBody requestBody = builder.build();
            new MyHandler(this, ServerConstants.at("https://app-backend.example/api/v1/asset/put"), ServerConstants.MULTIPART, "", ServerConstants.CREATE_POST_CODE, requestBody, this);
        } else {
            showToast(R.string.network_error);
        }
    }

    /**
     * Shows each path in selectedImagesList as a thumbnail with a delete button; both the item
     * count and the items come straight from the activity's list.
     */
    public class MultiImagesAdapter extends RecyclerView.Adapter<MultiImagesAdapter.MultiImagesViewHolder> {
        Context mContext;

        public MultiImagesAdapter(Context context) {
            mContext = context;
        }

        @Override
        public MultiImagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(CommSelectActivity.this).inflate(R.layout.comm_multi_images_listitem, parent, false);
            return new MultiImagesViewHolder(v);
        }

        /**
         * Looks up the item's views once per holder, so each bind only sets content and sizes.
         */
        class MultiImagesViewHolder extends RecyclerView.ViewHolder {
            ImageView mainImageView;
            ImageView closeImageView;
            View rootView;
            FrameLayout imageFL;

            public MultiImagesViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                mainImageView = (ImageView) rootView.findViewById(R.id.mainImageIVID);
                closeImageView = (ImageView) rootView.findViewById(R.id.deleteIVID);
                imageFL = (FrameLayout) rootView.findViewById(R.id.imageFLID);
            }
        }

        @Override
        public void onBindViewHolder(MultiImagesViewHolder holder, final int pos) {
            String imagPath = selectedImagesList.get(pos);
            // A file that cannot be decoded gives a null bitmap, which leaves the thumbnail empty.
            final Bitmap myBitmap = BitmapFactory.decodeFile(imagPath);
            // Each thumbnail frame is a third of the screen in each dimension, so a 1080 by 1920
            // screen gives frames 360 wide and 640 high.
            holder.imageFL.getLayoutParams().height = Utility.getScreenHeight() / 3;
            holder.imageFL.getLayoutParams().width = Utility.getScreenWidth() / 3;
            holder.mainImageView.setImageBitmap(myBitmap);
            holder.closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the path at the bound position and rebinds every row, so that file
                    // is no longer part of the upload.
                    selectedImagesList.remove(pos);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Follows the live list, so a removal shrinks the strip when the data set is next
            // refreshed.
            return selectedImagesList.size();
        }
    }
}
