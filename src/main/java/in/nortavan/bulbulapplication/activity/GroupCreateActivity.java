/*
 * A screen that either creates a new group under a class or edits an existing one, depending on
 * the "type" intent extra: "update" fills the form from a passed GroupInfo, and any other value
 * starts a blank form. Tapping the picture icon first checks storage permission, then camera
 * permission, then opens an image-source dialog. The gallery or camera choice starts a
 * NortavanImage capture, and its result comes back through onActivityResult and onEvent, which
 * store the new path in groupImageFilePath and display it. The done button checks that name and
 * description are filled, saves through DatabaseHelper, and closes the screen.
 */
package in.nortavan.bulbulapplication.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.GroupInfo;
import in.nortavan.bulbulapplication.interfaces.OnEventListener;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.bulbulapplication.utils.Utility;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.image.NortavanImage;
import in.nortavan.image.NortavanImageListener;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.CircleBitmapDisplayer;
import in.nortavan.widgets.MagicTextView;

import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class GroupCreateActivity extends BaseActivity implements
        View.OnClickListener, OnEventListener, NortavanImageListener {

    Button submitBtn;
    EditText nameET, descET;
    GroupInfo groupInfo;
    String class_id, user_id, type;
    DatabaseHelper helper;
    private ImageView profilePicIV;
    ImageView picUpdateIV;
    private int requestType = 4343;
    private List<Object> objectList;
    /**
     * cameraImagePath and galleryImagePath are set when a capture starts and are handed back to
     * NortavanImage in onActivityResult. groupImageFilePath is the picture saved with the group;
     * setData and setImage write it, and the submit reads it.
     */
    private String cameraImagePath, galleryImagePath, groupImageFilePath;
    /**
     * These request codes tell the two permission prompts apart in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 112;
    private static final int REQUEST_EXTERNAL_STORAGE = 113;
    /**
     * Both storage permissions are requested together, but verifyStoragePermissions checks only
     * the write permission to decide whether to ask.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new DatabaseHelper(this);
        // class_id and type come from the launching intent. type must not be null, because it is
        // compared with equalsIgnoreCase below; GroupsListActivity passes "create".
        class_id = getIntent().getStringExtra("class_id");
        // The logged-in user's id, or null if none is stored, is saved as the owner of a new
        // group.
        user_id = mLoginHelper.getString("user_id", null);
        type = getIntent().getStringExtra("type");

        bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
        bannerSubTitle = (MagicTextView) findViewById(R.id.banner_subtitle_name);

        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupCreateActivity.this.finish();
                // Passing 0,0 to overridePendingTransition turns off the close animation; every
                // exit path on this screen does the same.
                GroupCreateActivity.this.overridePendingTransition(0, 0);
            }
        });

        homeBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(GroupCreateActivity.this,
                        DashboardActivity.class);
                // NEW_TASK together with CLEAR_TASK discards the whole back stack, so the
                // dashboard becomes the only activity in the task.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);
                GroupCreateActivity.this.finish();
                GroupCreateActivity.this.overridePendingTransition(0, 0);
            }
        });

        commBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(GroupCreateActivity.this, CommClassesActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mIntent.putExtra("STACK_CLEARED", true);
                startActivity(mIntent);
                GroupCreateActivity.this.finish();
                GroupCreateActivity.this.overridePendingTransition(0, 0);
            }
        });

        settingsBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(GroupCreateActivity.this, SettingsActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mIntent.putExtra("STACK_CLEARED", true);
                startActivity(mIntent);
                GroupCreateActivity.this.finish();
                GroupCreateActivity.this.overridePendingTransition(0, 0);
            }
        });

        profilePicIV = (ImageView) findViewById(R.id.profilePicIVID);
        nameET = (EditText) findViewById(R.id.nameETID);
        descET = (EditText) findViewById(R.id.descETID);
        submitBtn = (Button) findViewById(R.id.btndone);
        picUpdateIV = (ImageView) findViewById(R.id.updateIconIVID);

        picUpdateIV.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        // Only "update", in any letter case, loads existing data; every other value shows the
        // create title and button text.
        if (type.equalsIgnoreCase("update")) {
            setTitle("Update Group");
            submitBtn.setText("Update");
            setData();
        } else {
            setTitle("Create Group");
            submitBtn.setText("Create");
        }
    }

    private void setData() {
        // Update mode requires a "group_info" extra. This same object is later changed and saved,
        // so its grp_id is the key of the update.
        groupInfo = (GroupInfo) getIntent().getSerializableExtra("group_info");
        nameET.setText(groupInfo.getGrp_name());
        descET.setText(groupInfo.getGrp_desc());
        // The existing picture path is kept here so that an update without a newly chosen image
        // keeps the old picture.
        groupImageFilePath = groupInfo.getGrp_profile_pic();

        // The default avatar is shown while loading, for an empty path and on failure; the image
        // is drawn as a circle and cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(Utility.getDefaultAvatar(this))
                .displayer(new CircleBitmapDisplayer())
                .showImageForEmptyUri(Utility.getDefaultAvatar(this))
                .showImageOnFail(Utility.getDefaultAvatar(this))
                .showImageOnFail(Utility.getDefaultAvatar(this))
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(groupImageFilePath,
                profilePicIV, options);
    }

	@Override
	protected void onResume() {
		super.onResume();

		// screen_type 3 highlights the home tab; any other value, including -1 when the extra is
		// missing, highlights the settings tab.
		int mType = getIntent().getIntExtra("screen_type", -1);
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
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btndone) {
            // Name is checked before description, so when both are empty only the name error
            // shows. isEmpty does not trim, so a name made only of spaces passes.
            if (!nameET.getText().toString().isEmpty()) {
                if (!descET.getText().toString().isEmpty()) {

                    // The create branch requires type "create"; any other type updates the
                    // groupInfo loaded by setData.
                    if (type.equalsIgnoreCase("create")) {
                        groupInfo = new GroupInfo();
                        groupInfo.setGrp_name(nameET.getText().toString());
                        groupInfo.setGrp_profile_pic(groupImageFilePath);
                        groupInfo.setGrp_user_id(user_id);
                        groupInfo.setGrp_desc(descET.getText().toString());
                        // A new group gets a random 16-character id instead of one assigned by the
                        // database.
                        groupInfo.setGrp_id(getRandomToken());
                        groupInfo.setGrp_class_id(class_id);
                        helper.addGroupToClass(groupInfo);
                        setAnalyticsText("Group_" + nameET.getText().toString() + "_Created");
                    } else {
                        groupInfo.setGrp_name(nameET.getText().toString());
                        groupInfo.setGrp_profile_pic(groupImageFilePath);
                        groupInfo.setGrp_desc(descET.getText().toString());
                        helper.updateGroupDetails(groupInfo.getGrp_id(), groupInfo);
                        setAnalyticsText("Group_" + nameET.getText().toString() + "_Updated");
                    }

                    // Closing returns to the previous screen; GroupsListActivity reloads its list
                    // in onResume, so the saved group shows there.
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    descET.setError("Please enter description");
                }
            } else {
                nameET.setError("Please enter name");
            }
        } else if (v.getId() == R.id.updateIconIVID) {
            setAnalyticsText("Group_Profile_Pic_Tapped");
            // verifyStoragePermissions returns false after it has requested permission. In that
            // case uploadImage runs later from onRequestPermissionsResult, and only if the
            // permission was granted.
            if (verifyStoragePermissions(this)) {
                uploadImage();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }


    @Override
    public void onEventListener(int id) {
        // yesLL logs the user out, broadcasts the LOGOUT action and closes the screen. The gallery
        // and camera buttons come from the upload dialog, and the path each capture returns is
        // kept for onActivityResult.
        if (id == R.id.yesLL) {
            Utils.logOut(this);
            sendBroadcast(new Intent("in.nortavan.bulbulapplication.LOGOUT"));
            finish();
            overridePendingTransition(0, 0);
        } else if (id == R.id.galleryButton) {
            galleryImagePath = NortavanImage.getInstance()
                    .captureImageFromSdCard(this);
        } else if (id == R.id.cameraButton) {
            cameraImagePath = NortavanImage.getInstance()
                    .captureImageFromCamera(this);
        }
    }

    @Override
    public void onEventListener(int id, Object obj) {
    }

    @Override
    public void onEvent(int id) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the first grant result is read, and a denial does nothing. For the storage request
        // that first entry is READ_EXTERNAL_STORAGE, the first item of PERMISSIONS_STORAGE.
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MyDialog.uploadImageDialog(this, this);
            }
        } else if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                uploadImage();
            }
        }
    }

    public static boolean verifyStoragePermissions(Activity mActivity) {
        // Below API 23 (Marshmallow) permissions are granted at install time, so no prompt is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (mActivity.getApplicationContext().checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mActivity.requestPermissions(PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    /**
     * This is the second step of the permission chain: storage is already granted here, and camera
     * permission is checked before the dialog opens. If camera permission is missing, the dialog
     * opens from onRequestPermissionsResult instead.
     */
    private void uploadImage() {

        setAnalyticsText("Profile_Pic_Upload_Tapped");
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                MyDialog.uploadImageDialog(this, this);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_CAMERA);
            }
        } else {
            MyDialog.uploadImageDialog(this, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. The request code decides which stored path is passed
        // back. This activity is passed as the NortavanImageListener, and onEvent(int, Object)
        // handles the SELECT_FILE and TAKE_PICTURE results. On URISyntaxException the stack trace
        // is printed and the picture is left unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == NortavanImage.SELECT_FILE) {
                try {
                    NortavanImage.getInstance().saveOnActivityResult(this, this, galleryImagePath,
                            NortavanImage.SELECT_FILE, data);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == NortavanImage.TAKE_PICTURE) {
                try {
                    NortavanImage.getInstance().saveOnActivityResult(this, this,
                            cameraImagePath, NortavanImage.TAKE_PICTURE, data);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onEvent(int requestType, Object uri) {
        this.requestType = requestType;
        // A null uri is ignored, so the previous picture stays. Both sources wrap the result in a
        // one-element list for setImage.
        if (requestType == NortavanImage.SELECT_FILE && uri != null) {
            objectList = new ArrayList<>();
            objectList.add(uri);
            setImage();
        } else if (requestType == NortavanImage.TAKE_PICTURE && uri != null) {
            objectList = new ArrayList<>();
            objectList.add(uri);
            setImage();
        }
    }

    private void setImage() {
        if (objectList.size() > 0) {
            // The resolved full path becomes the group's picture path and is read when the form is
            // submitted.
            groupImageFilePath = NortavanUtils.getInstance().getImageFullPath(objectList.get(0), null);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(Utility.getDefaultAvatar(this))
                    .displayer(new CircleBitmapDisplayer())
                    .showImageForEmptyUri(Utility.getDefaultAvatar(this))
                    .showImageOnFail(Utility.getDefaultAvatar(this))
                    .showImageOnFail(Utility.getDefaultAvatar(this))
                    .cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(NortavanUtils.getInstance()
                    .getImageFullPath(objectList.get(0), null), profilePicIV, options);
        }
    }

    // Builds a random 16-character alphanumeric id for a new group.
    public String getRandomToken() {
        final String DATA = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        final int TOKEN_SIZE = 16;
        // nextInt(62) picks an index from 0 to 61 in DATA; for example, index 10 gives 'A'.
        // Sixteen draws allow 62^16 different ids.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(TOKEN_SIZE);
        for (int i = 0; i < TOKEN_SIZE; i++) {
            sb.append(DATA.charAt(random.nextInt(DATA.length())));
        }
        return sb.toString();
    }
}
