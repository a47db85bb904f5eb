/*
 * Runs the account screen, which shows the signed-in user's avatar, offers logout, and, for role
 * 2, lists the kids in a RecyclerView loaded from the network or from a cache when offline.
 * Tapping the avatar or a kid's picture sets the shared fields type and selectedKidID, checks
 * storage and then camera permission, and opens a gallery/camera dialog. The picked image comes
 * back through onActivityResult and NortavanImage, reaches onEvent, and setImage uploads it as
 * multipart through MyHandler. The reply arrives in resultService or error. The progressDialog
 * opened in setImage is closed there, so type and selectedKidID must not change while an upload is
 * in flight.
 */
package in.nortavan.bulbulapplication.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.smacx.login.LoginHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.asynctask.GetKidsAsyncTask;
import in.nortavan.bulbulapplication.bean.KidProfileResponseNew;
import in.nortavan.bulbulapplication.interfaces.OnEventListener;
import in.nortavan.bulbulapplication.interfaces.ResultCallBack;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.bulbulapplication.utils.Utility;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.http.IHTTPCallBack;
import in.nortavan.http.MyHandler;
import in.nortavan.http.ServerConstants;
import in.nortavan.image.NortavanImage;
import in.nortavan.image.NortavanImageListener;
import in.nortavan.utils.CacheHelper;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.CircleBitmapDisplayer;
import in.nortavan.widgets.MagicTextView;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, dialog buttons, image picking, HTTP replies and the kids
 * loader, so every callback writes to the same fields.
 */
public class NewAccountActivity extends BaseActivity implements View.OnClickListener, OnEventListener, NortavanImageListener, IHTTPCallBack, ResultCallBack {

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult
     * to decide how to resume the upload flow.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 112;
    private static final int REQUEST_EXTERNAL_STORAGE = 113;
    MagicTextView noLoginTV;
    RecyclerView childsListView;
    ChildsRecyclerAdapter chAdapter;
    RelativeLayout commMainRL;
    private LoginHelper loginHelper;
    private ImageView userProfilePicIV;
    /**
     * Holds at most the latest picked image; onEvent rebuilds it each time and setImage reads only
     * element 0.
     */
    private List<Object> objectList;
    /**
     * Path returned when the camera capture starts; it is handed back to saveOnActivityResult once
     * the camera returns.
     */
    private String cameraImagePath;
    private String galleryImagePath;
    /**
     * Key under which the kids response is stored in mCacheHelper and read back when the device is
     * offline.
     */
    private static final String KIDS_PROFILE = "learning_kid_grades";
    private CacheHelper<KidProfileResponseNew> mCacheHelper;
    private List<KidProfileResponseNew.KidsProfile> kidsProfileList;
    private KidProfileResponseNew kidProfileResponse;
    /**
     * Overwritten by onEvent with the request code of the last image event.
     */
    private int requestType = 4343;
    ProgressDialog progressDialog;
    /**
     * Upload target selector read by setImage: 0 uploads the user's own picture, 1 uploads the
     * picture of the kid in selectedKidID.
     */
    int type = 0;
    /**
     * Kid whose picture was tapped; sent as user_id in the kid upload and used to find the row to
     * update when that upload succeeds.
     */
    String selectedKidID;

    @Override
    protected int getLayoutId() {
        return R.layout.new_account_screen;
    }

    @Override
    protected int getTitleDrawableId() {
        return R.drawable.header_account;
    }

    @Override
    protected boolean showWaterMark() {

        // The role defaults to 1 when none is saved, so the watermark shows only for a saved role
        // other than 1, such as 2.
        final int goal = NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE", 1);

        return goal != 1;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);

        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });



        userProfilePicIV = (ImageView) findViewById(R.id.image_school_logo);
        userProfilePicIV.setOnClickListener(this);
        String profilePic = NortavanUtils.getInstance().getFromSharedPreference(this, "profile_picture");
        // A saved picture URL is loaded asynchronously as a circle, with the default avatar shown
        // while loading or on failure; without a saved URL the default avatar is set directly.
        if (profilePic != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(Utility.getDefaultAvatar(this)).displayer(new CircleBitmapDisplayer()).showImageForEmptyUri(Utility.getDefaultAvatar(this)).showImageOnFail(Utility.getDefaultAvatar(this)).showImageOnFail(Utility.getDefaultAvatar(this)).cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(profilePic, userProfilePicIV, options);
        } else {
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(Utility.getDefaultAvatar(this)).displayer(new CircleBitmapDisplayer()).showImageForEmptyUri(Utility.getDefaultAvatar(this)).showImageOnFail(Utility.getDefaultAvatar(this)).showImageOnFail(Utility.getDefaultAvatar(this)).cacheInMemory(true).cacheOnDisk(true).build();
            userProfilePicIV.setImageResource(Utility.getDefaultAvatar(this));
        }

        homeBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // implement our HOME action bar button
                Intent intent = new Intent(NewAccountActivity.this, DashboardActivity.class);
                // Clearing the task makes the dashboard the only activity left, so back from there
                // does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        commBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // implement our COMM action bar button
                Intent intent = new Intent(NewAccountActivity.this, CommClassesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("STACK_CLEARED", true);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        reportsBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(NewAccountActivity.this, NewReportsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("STACK_CLEARED", true);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);

            }
        });


        findViewById(R.id.updateIconIVID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks the upload as the user's own picture. When storage permission is missing,
                // verifyStoragePermissions returns false after requesting it, and the flow resumes
                // in onRequestPermissionsResult.
                type = 0;
                if (verifyStoragePermissions(NewAccountActivity.this)) {
                    uploadImage();
                }


            }
        });

        // The cache is typed to KidProfileResponseNew and is read and written under KIDS_PROFILE.
        mCacheHelper = new CacheHelper<>(this, KidProfileResponseNew.class);
        commMainRL = (RelativeLayout) findViewById(R.id.commMainRLID);
        noLoginTV = (MagicTextView) findViewById(R.id.noLoginTVID);
        childsListView = (RecyclerView) findViewById(R.id.recyclerViewID);
        // The row size is independent of adapter content, which lets RecyclerView skip relayout of
        // the list itself on item changes.
        childsListView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.setReverseLayout(false);
        childsListView.setLayoutManager(mLayoutManager);
        childsListView.setItemAnimator(new DefaultItemAnimator());
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        loginHelper = new LoginHelper(this);
        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        logoutTV = (MagicTextView) findViewById(R.id.logoutTVID);
        logoutTV.setVisibility(View.VISIBLE);
        logoutTV.setOnClickListener(this);
        hideSettingsButton();


        final int role = NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE", 1);

        // kids are only loaded for the parent role
        if (role == 2) {
            // When offline with a cache, the stored response is replayed through onResultListener.
            // If nothing was stored, the null fails its instanceof check and the screen stays
            // unchanged.
            if (!Utils.isNetworkAvailable(this) && mCacheHelper.getCache() != null) {
                kidProfileResponse = mCacheHelper.getCache().get(KIDS_PROFILE);
                onResultListener(kidProfileResponse);
            } else if (!Utils.isNetworkAvailable(this)) {
                showToast(R.string.network_error);
            } else {
                if (kidProfileResponse == null) {
                    // The activity is passed in as context and as listener, so the loaded response
                    // is expected back in onResultListener.
                    new GetKidsAsyncTask(this, this, true).execute();
                }
            }
        }

    }

    /**
     * Storage permission is already granted when this runs. On API 23 and up, camera permission is
     * checked next; if it is missing, it is requested and the dialog opens from
     * onRequestPermissionsResult after a grant. On older versions the dialog opens at once.
     */
    private void uploadImage() {
        setAnalyticsText("Profile_Pic_Upload_Tapped");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
            else
                MyDialog.uploadImageDialog(NewAccountActivity.this, NewAccountActivity.this);
        } else {
            MyDialog.uploadImageDialog(NewAccountActivity.this, NewAccountActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first; this screen adds only the logout
        // confirmation, whose yes button comes back to onEventListener.
        super.onClick(v);
        if (v.getId() == R.id.logoutTVID) {
            setAnalyticsText("Logout_Tapped");
            MyDialog.ExitDialog(NewAccountActivity.this, NewAccountActivity.this, "Are you sure do you want to logout?");
        }

    }

    @Override
    public void onEventListener(int type) {
        // Dispatches on the id of the dialog button pressed. Yes logs out, broadcasts the logout
        // action and finishes; gallery or camera starts the pick and keeps the returned path for
        // onActivityResult.
        if (type == R.id.yesLL) {

            Utils.logOut(this);
            Intent intent = new Intent("in.nortavan.bulbulapplication.LOGOUT");
            sendBroadcast(intent);
            finish();
            overridePendingTransition(0, 0);

        } else if (type == R.id.galleryButton) {
            galleryImagePath = NortavanImage.getInstance().captureImageFromSdCard(this);
        } else if (type == R.id.cameraButton) {
            cameraImagePath = NortavanImage.getInstance().captureImageFromCamera(this);
        }

    }

    @Override
    public void onEvent(int reqCode, Object modules) {
        this.requestType = reqCode;
        // Events without a file object are ignored, so setImage never runs, and no progress dialog
        // opens, for an empty pick.
        if (reqCode == NortavanImage.SELECT_FILE && modules != null) {
            objectList = new ArrayList<>();
            objectList.add(modules);
            setImage();
        } else if (reqCode == NortavanImage.TAKE_PICTURE && modules != null) {
            // handle the camera captured images here.
            objectList = new ArrayList<>();
            objectList.add(modules);
            setImage();

        }

    }


    private void setImage() {
        // The progress dialog opens for both targets and stays up until resultService or error
        // dismisses it.
        if (objectList.size() > 0) {
            progressDialog = MyDialog.showProgress(this);
            // The picked object is turned into a File through its string form, which must
            // therefore be a local file path.
            File file = new File(objectList.get(0).toString());
            if (type == 0) {
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(Utility.getDefaultAvatar(this)).displayer(new CircleBitmapDisplayer()).showImageForEmptyUri(Utility.getDefaultAvatar(this)).showImageOnFail(Utility.getDefaultAvatar(this)).showImageOnFail(Utility.getDefaultAvatar(this)).cacheInMemory(true).cacheOnDisk(true).build();
                // The user's own avatar shows the picked image right away, before the server
                // confirms the upload.
                ImageLoader.getInstance().displayImage(NortavanUtils.getInstance().getImageFullPath(objectList.get(0), null), userProfilePicIV, options);
                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("user_id", mLoginHelper.getString("user_id", null))
                        .addFormDataPart("content", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                        .build();
                // Uses PROFILE_PIC_UPLOAD_CODE so resultService can tell this reply from a kid
                // upload sent to the same endpoint.
                new MyHandler(this, ServerConstants.at("https://api.example/api/v1/user/action/profilepic/change"), ServerConstants.MULTIPART, "", ServerConstants.PROFILE_PIC_UPLOAD_CODE, requestBody, this);
            } else {
                // Kid uploads do not change the on-screen picture here; the row updates only after
                // a successful reply in resultService.
                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("user_id", selectedKidID)
                        .addFormDataPart("content", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                        .build();
                // KIDS_PROFILE_PIC_UPLOAD_CODE routes the reply to the kid branch of
                // resultService.
                new MyHandler(this, ServerConstants.at("https://api.example/api/v1/user/action/profilepic/change"), ServerConstants.MULTIPART, "", ServerConstants.KIDS_PROFILE_PIC_UPLOAD_CODE, requestBody, this);
            }
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // A cancelled pick or capture is ignored, so no upload starts and no progress dialog is
        // left open.
        if (resCode == Activity.RESULT_OK) {
            if (reqCode == NortavanImage.SELECT_FILE) {
                try {
                    // The path saved in onEventListener is passed along with the activity as
                    // listener, so the saved image can be delivered to onEvent. A
                    // URISyntaxException only shows a toast.
                    NortavanImage.getInstance().saveOnActivityResult(this, this, galleryImagePath, NortavanImage.SELECT_FILE, data);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    showToast("Failed !");
                }
            } else if (reqCode == NortavanImage.TAKE_PICTURE) {
                try {
                    NortavanImage.getInstance().saveOnActivityResult(this, this, cameraImagePath, NortavanImage.TAKE_PICTURE, data);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    showToast("Failed !");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Guarded because the base class may not have set the settings button; marking it selected
        // highlights this screen's tab.
        if (settingsBtnIV != null) {
            settingsBtnIV.setSelected(true);
        }
        setTitle("Account");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void resultService(String result, int requestCode) {
        if (requestCode == ServerConstants.PROFILE_PIC_UPLOAD_CODE) {

            // Success is detected by the raw reply containing "profile_picture". The JSON is then
            // parsed only to read that value, so a parse failure still leaves the success toast
            // shown but prefs unchanged.
            if (result.contains("profile_picture")) {
                showToast("Uploaded Successfully !");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("profile_picture") && !jsonObject.isNull("profile_picture")) {
                        String profilePic = jsonObject.getString("profile_picture");
                        // The saved URL is what onCreate loads as the avatar the next time this
                        // screen opens.
                        NortavanUtils.getInstance().saveToSharedPreference(this, "profile_picture", profilePic);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                showToast("Failed !");
            }
            // Dismissed on both success and failure so the dialog from setImage never stays up
            // after a reply.
            progressDialog.dismiss();
        } else if (requestCode == ServerConstants.KIDS_PROFILE_PIC_UPLOAD_CODE) {

            if (result.contains("profile_picture")) {
                showToast("Uploaded Successfully !");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("profile_picture") && !jsonObject.isNull("profile_picture")) {
                        String profilePic = jsonObject.getString("profile_picture");
                        // Matches the kid id case-insensitively and updates only the first match.
                        // notifyDataSetChanged then rebinds the rows so the new photo URL is
                        // loaded.
                        for (KidProfileResponseNew.KidsProfile obj : kidsProfileList) {
                            if (obj.getKid_id().equalsIgnoreCase(selectedKidID)) {
                                obj.setPhoto(profilePic);
                                break;
                            }
                        }
                        chAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                showToast("Failed !");
            }
            progressDialog.dismiss();
        }

    }

    @Override
    public void error(String errorResult) {
        // A failed upload closes the dialog that setImage opened.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showToast("Failed !");
    }

    @Override
    public void onErrorListener(Object errorResult) {

    }

    @Override
    public void onResultListener(Object result) {
        // Only a KidProfileResponseNew is handled; null and other types are ignored. The response
        // is cached even when empty, whenever a cache exists.
        if (result instanceof KidProfileResponseNew) {
            kidProfileResponse = (KidProfileResponseNew) result;
            if (mCacheHelper.getCache() != null) {
                mCacheHelper.putObject(KIDS_PROFILE, kidProfileResponse);
            }
            // The list is replaced only by a non-empty result, so an empty reply keeps any earlier
            // list. On a first load it stays null and "Empty" is shown.
            if (kidProfileResponse != null && kidProfileResponse.getResult() != null && kidProfileResponse.getResult().size() > 0) {
                kidsProfileList = kidProfileResponse.getResult();
            }
            // BASED ON RESULT SET UP DATA FOR KIDS
            if (kidsProfileList != null && !kidsProfileList.isEmpty()) {
                setData();
            } else {
                noLoginTV.setVisibility(View.VISIBLE);
                noLoginTV.setText("Empty");
            }
        }
    }

    /**
     * A fresh adapter is created that reads kidsProfileList directly, so later edits to that list
     * need notifyDataSetChanged to appear.
     */
    private void setData() {
        if (kidsProfileList.isEmpty()) {
            noLoginTV.setVisibility(View.VISIBLE);
            noLoginTV.setText("Empty");
            return;
        }
        noLoginTV.setVisibility(View.GONE);
        chAdapter = new NewAccountActivity.ChildsRecyclerAdapter();
        childsListView.setAdapter(chAdapter);
    }

    @Override
    public void onEvent(int event) {

    }

    @Override
    public void onEventListener(int result, Object data) {

    }

    @Override
    public void onResultListener(Object results, int type) {

    }

    @Override
    public String getHeaderTitle() {
        return "Account";
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            // An empty grantResults array means the request was interrupted, and nothing happens.
            // A camera grant opens the picker dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MyDialog.uploadImageDialog(NewAccountActivity.this, NewAccountActivity.this);
            }
        } else if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A storage grant reruns uploadImage, which then checks camera permission, so both
                // grants are needed before the dialog appears.
                uploadImage();
            }
        }
    }


    /**
     * Both storage permissions are requested together, though only the write permission is checked
     * below.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks if the app has permission to write to device storage
     * <p/>
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        if (Build.VERSION.SDK_INT < 23) {
            // Runtime permissions start at API 23, so older versions are treated as already
            // granted.
            return true;
        } else {
            int permission = activity.getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // Returning false tells the caller to stop; the flow continues in
                // onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE.
                activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                return false;
            }
            return true;
        }


    }



    /**
     * Caches the title, picture and update icon views of one kid row, plus the row itself for the
     * row click.
     */
    public class CatagoriesViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV;
        ImageView profilePicIV, updateIconIV;
        View rootView;

        public CatagoriesViewHolder(View v) {
            super(v);
            rootView = v;
            titleTV = (TextView) v.findViewById(R.id.classTitleTVID);
            profilePicIV = (ImageView) v.findViewById(R.id.classPicIVID);
            updateIconIV = (ImageView) v.findViewById(R.id.updateIconIVID);
        }
    }

    /**
     * Binds kidsProfileList straight from the activity, so row count and content follow that list.
     */
    class ChildsRecyclerAdapter extends RecyclerView.Adapter<NewAccountActivity.CatagoriesViewHolder> {


        @Override
        public NewAccountActivity.CatagoriesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View itemView = LayoutInflater.from(NewAccountActivity.this)
                    .inflate(R.layout.comm_catagories_list_item, viewGroup, false);
            return new NewAccountActivity.CatagoriesViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(NewAccountActivity.CatagoriesViewHolder holder, int position) {

            final KidProfileResponseNew.KidsProfile child = kidsProfileList.get(position);
            if (child.getName() != null) {
                holder.titleTV.setText(child.getName());
            }
            // The update icon is shown on every kid row to show that the picture can be changed.
            holder.updateIconIV.setVisibility(View.VISIBLE);
            String classImageName = child.getPhoto();
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.child_default_avatar).displayer(new CircleBitmapDisplayer()).showImageForEmptyUri(R.drawable.child_default_avatar).showImageOnFail(R.drawable.child_default_avatar).cacheInMemory(true).cacheOnDisk(true).build();
            // A null photo shows the default child avatar directly; a URL is loaded as a circle,
            // with that avatar shown while loading, for an empty URI or on failure.
            if (classImageName != null) {
                ImageLoader.getInstance().displayImage(classImageName, holder.profilePicIV, options);
            } else {
                holder.profilePicIV.setImageResource(R.drawable.child_default_avatar);
            }

            holder.profilePicIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Target and kid id are set before the permission check, so an upload resumed
                    // after a grant still goes to this kid.
                    type = 1;
                    selectedKidID = child.getKid_id();
                    if (verifyStoragePermissions(NewAccountActivity.this)) {
                        uploadImage();
                    }

                }
            });

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the kid's weekly learning screen with the class name and id, after
                    // saving the class, class id and full kid profile to preferences. This
                    // activity then finishes.
                    setAnalyticsText("KidProfileSelected====>> Kid Name:" + child.getName() + " Kid Id:" + child.getKid_id() + " Kid Class:" + child.getKid_class());
                    //learning class profile
                    Intent intent = new Intent(NewAccountActivity.this, WeeksListActivity.class);
                    intent.putExtra("clazz", child.getClass());
                    intent.putExtra("title", child.getMclass().getName());
                    intent.putExtra("class_id", child.getMclass().getId());
                    if (getIntent().getIntExtra("screen_type", -1) == 3) {
                        intent.putExtra("screen_type", 3);
                    }
                    // Saved before startActivity so the values are already stored when the next
                    // screen opens.
                    NortavanUtils.getInstance().saveObjectToSharedPreference(NewAccountActivity.this, "pref_learning_class", child.getKid_class());
                    NortavanUtils.getInstance().saveObjectToSharedPreference(NewAccountActivity.this, "class_id", child.getMclass().getId());
                    NortavanUtils.getInstance().saveObjectToPreferences(NewAccountActivity.this, "selected_kids_profile", child);
                    intent.putExtra("screen_type", 3);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Assumes kidsProfileList is non-null, which setData ensures before attaching the
            // adapter.
            return kidsProfileList.size();
        }


    }
}
