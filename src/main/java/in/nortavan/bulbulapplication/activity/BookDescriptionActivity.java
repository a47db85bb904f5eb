/*
 * Shows one book passed in the launching intent (title, description and thumbnail) and starts
 * DownloadZip for its link when the download view is tapped. DownloadZip reports back through
 * resultReceiver. Code 200 builds a reading report and a read-percentage record and saves them to
 * the local database; for role 2 it also posts the report to the server through MyHandler, whose
 * reply reaches resultService. Orientation is locked before a download starts and unlocked in
 * onResume, on back press, or on code 300 with no data. The favourite set in onCreate is read by
 * every later handler.
 */
package in.nortavan.bulbulapplication.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.activities.util.DownloadZip;
import com.velbevel.activities.util.UnzipManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.BulBulApplication;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.BooksReadPercentage;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.KidProfileResponseNew;
import in.nortavan.bulbulapplication.bean.ReportsBean;
import in.nortavan.bulbulapplication.download.SMACxApplication;
import in.nortavan.bulbulapplication.download.ZipDownloadStatus;
import in.nortavan.bulbulapplication.utils.Constants;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.utils.Utility;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.http.IHTTPCallBack;
import in.nortavan.http.MyHandler;
import in.nortavan.http.ServerConstants;
import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.image.NortavanImage;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.MagicTextView;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To show the Book Information and launch the book
 */

public class BookDescriptionActivity extends BaseActivity implements IHTTPCallBack {

    private static final String TAG = "BookDescriptionActivity";
    /**
     * The book being shown, read from the "data" extra in onCreate and dereferenced there at once,
     * so the activity needs that extra to be present.
     */
    private Favourite favourite;
    private DatabaseHelper helper;
    /**
     * Read once in onCreate with a default of 1. It decides whether reports are stored and pushed,
     * and is sent as the user type of the progress record.
     */
    private Integer role;

    /**
     * One listener instance is reused for every thumbnail load on this screen.
     */
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    protected int getLayoutId() {
        return R.layout.book_share;
    }

    @Override
    protected String getScreenName() {
        return "InteractiveBookDetails";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new DatabaseHelper(this);

        bannerSubTitle = (MagicTextView)findViewById(R.id.banner_subtitle_name);
        backBtn=(ImageView)findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // Falls back to role 1 when no USER_ROLE has been stored.
        role = NortavanUtils.getInstance().getSharedPreference(this).getInt("USER_ROLE", 1);
        favourite = (Favourite) getIntent().getSerializableExtra("data");
        bannerSchoolTitle=(MagicTextView)findViewById(R.id.banner_school_name);
        findViewById(R.id.download).setOnClickListener(this);
        ImageView bookImageIv = (ImageView) findViewById(R.id.book_thumbnail);
        TextView aboutThebookTv = (TextView) findViewById(R.id.book_description);
        TextView bookTitle = (TextView) findViewById(R.id.book_title);
        // A missing or non-Favourite "data" extra leaves favourite null and fails here.
        aboutThebookTv.setText(favourite.getDescription());
        bookTitle.setText(favourite.getTitle());
        // Universal Image Loader fetches the thumbnail asynchronously into the view, using display
        // options built around the default icon drawable.
        ImageLoader.getInstance().displayImage(favourite.getThumbnail_url(), bookImageIv,
                NortavanImage.getInstance().getDisplayImageOption(this, R.drawable.default_icon_videos, "", ""), animateFirstListener);
    }



    @Override
    public void onClick(View view) {
        // The base class handles its shared views first; only the download view is handled below.
        super.onClick(view);
        if (view.getId() == R.id.download) {
            // Background music is paused before the book content opens.
            BulBulApplication.getInstance().pauseBackGroundMusic();
            Bundle bundle = new Bundle();
            bundle.putString("BookName", favourite.getTitle());
            bundle.putBoolean("from_interactive_book", true);
            // Books of type "image" use their url field; every other type uses activity_link.
            String link = "image".equalsIgnoreCase(favourite.getType()) ? favourite.getUrl() : favourite.getActivity_link();
            SMACxApplication smaCxApplication = (SMACxApplication) getApplication();
            // The local name is the last path segment of the link, so a link ending in
            // "books/tale.zip" gives "tale.zip".
            String zipName = link != null ? new File(link).getName() : null;
            if (zipName != null) smaCxApplication.getSharedInteger(zipName);
            // Only links matching Android's WEB_URL pattern start a download; anything else,
            // including null, shows a toast instead.
            if (link != null && Patterns.WEB_URL.matcher(link).matches()) {
                // The lock stays until onResume, onBackPressed or result code 300 without data
                // unlocks it.
                _lockOrientation();
                // The boolean flag is true for every type except "activity". The bundle carries
                // the book name and the interactive-book marker, and results come back through
                // resultReceiver.
                new DownloadZip(this, link, !"activity".equalsIgnoreCase(favourite.getType()), bundle, resultReceiver).execute();

            } else {
                showToast("Link is not available.");
            }
            // Looks for a local copy under UnzipManager.BASE_FOLDER, either the zip or its
            // extracted folder; "tale.zip" gives the folder "tale".
            File zipFile = new File(UnzipManager.BASE_FOLDER + File.separator + zipName);
            String folderName = zipName.replaceAll(".zip", "");
            File folder = new File(UnzipManager.BASE_FOLDER + File.separator + folderName);
            if (zipFile.exists() || folder.exists()) {
                // 3 marks the content as ready to use
                smaCxApplication.setSharedInteger(zipName, 3);
            }
           // The status is read after the existence check, so a local copy found just now is
           // already reflected in the event chosen below.
           ZipDownloadStatus status = smaCxApplication.getSharedInteger(zipName);
            // Ready or downloaded content logs a read tap; any other status logs a download tap.
            if (status == ZipDownloadStatus.READY_2_USE || status == ZipDownloadStatus.DOWNLOADED) {
                Bundle analyticsBundle = Utils.getCommonUserDetails(this);
                analyticsBundle.putString("BookName", favourite.getTitle());
                analyticsBundle.putString("CategoryName", favourite.getCategory_name());
                setAnalyticsText("ReadingByCategory_ReadTapped", analyticsBundle);
            } else {
                Bundle analyticsBundle = Utils.getCommonUserDetails(this);
                analyticsBundle.putString("BookName", favourite.getTitle());
                analyticsBundle.putString("CategoryName", favourite.getCategory_name());
                setAnalyticsText("ReadingByCategory_DownloadTapped", analyticsBundle);
            }
        }
    }

    /**
     * The Handler binds to the looper of the thread that constructs the activity, so
     * onReceiveResult runs on that thread and can touch views.
     */
    public ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                // Code 100 is received but triggers nothing.
                case 100:
                    break;
                // Code 200 turns one finished reading session into a ReportsBean and a
                // BooksReadPercentage record.
                case 200:
                    ReportsBean bean = new ReportsBean();
                    KidProfileResponseNew.KidsProfile kidsProfile = NortavanUtils.getInstance().getObjectFromPreferences(BookDescriptionActivity.this,"selected_kids_profile", KidProfileResponseNew.KidsProfile.class);
                    // Each report gets a fresh 16-character random id.
                    String reportId = getRandomToken();
                    bean.setReportId(reportId);
                    // Kid fields are filled only when a selected kid profile is stored in
                    // preferences; otherwise they stay unset on the bean.
                    if (kidsProfile != null) {
                        String kidId = kidsProfile.getKid_id();
                        String kidName = kidsProfile.getName();
                        String classOfKid = kidsProfile.getKid_class();
                        String schoolClassId= kidsProfile.getMclass().getId();
                        bean.setKidId(kidId);
                        bean.setKidName(kidName);
                        bean.setKidClass(classOfKid);
                        bean.setSchoolClassId(schoolClassId);
                    }
                    String userId = mLoginHelper.getString("user_id", null);
                    String userName = mLoginHelper.getString("user_name", null);
                    String parentMail = NortavanUtils.getInstance().getFromSharedPreference(BookDescriptionActivity.this, "PARENT_EMAIL");
                    String parentMobile = NortavanUtils.getInstance().getFromSharedPreference(BookDescriptionActivity.this, "PARENT_MOBILE");
                    String schoolCode = NortavanUtils.getInstance().getFromSharedPreference(BookDescriptionActivity.this, "SCHOOL_CODE");
                    // Device-local timestamp with millisecond precision, shared by the report and
                    // the progress record.
                    String dateCreatedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
                    // Kept as the raw string; pushToServer later parses it as milliseconds.
                    String timeSpent = resultData.getString("TIME");
                    String bookName = resultData.getString("ActivityName");
                    String bookId = resultData.getString("book_id");
                    String bookType = resultData.getString("book_type");
                    String branchCode = NortavanUtils.getInstance().getFromSharedPreference(BookDescriptionActivity.this, "branch_code");
                    String branchId = NortavanUtils.getInstance().getFromSharedPreference(BookDescriptionActivity.this, "branch_id");
                    bean.setUserId(userId);
                    bean.setUserName(userName);
                    bean.setEmail((parentMail != null && !parentMail.isEmpty()) ? parentMail : "");
                    bean.setPhoneNo((parentMobile != null && !parentMobile.isEmpty()) ? parentMobile : "");
                    bean.setCreatedAt(dateCreatedAt);
                    bean.setTimeSpent(timeSpent);
                    bean.setBookName(bookName);
                    bean.setBookId(bookId);
                    bean.setBookType(bookType);
                    bean.setSchoolCode(schoolCode);
                    // "false" marks the stored report as not yet synced.
                    bean.setDbSync("false");
                    bean.setBranchId((branchCode != null && !branchCode.isEmpty()) ? branchCode : "");
                    bean.setBranchCode((branchId != null && !branchId.isEmpty()) ? branchId : "");
                    // Whole seconds since the epoch; this value, not createdAt, is what the server
                    // push sends.
                    bean.setCreatedMillis(System.currentTimeMillis() / 1000);

                    // Only role 2 stores and pushes the report; every role still records read
                    // progress below.
                    if (role == 2) {
                        helper.addReports(bean);
                        pushToServer(bean);
                    }

                    BooksReadPercentage percentage = new BooksReadPercentage();
                    percentage.setUserId(userId);
                    percentage.setUserType(Integer.toString(role));
                    // A result without a percentage yields -1, which fails the percent > 0 test
                    // below.
                    int percent = resultData.getInt("item_read_status_percentage", -1);
                    percentage.setPercentage(percent);
                    // The login user id comes from the USER_ID preference, separate from the
                    // user_id held by mLoginHelper.
                    String parentId = NortavanUtils.getInstance().getFromSharedPreference(BookDescriptionActivity.this, "USER_ID");
                    percentage.setLoginUserId(parentId);
                    percentage.setBookId(bookId);
                    percentage.setBookType(bookType);
                    percentage.setCreatedAt(dateCreatedAt);

                    // The stored record is replaced only by a higher positive percentage. With 40
                    // stored, a new 65 replaces it and a new 30 leaves it untouched.
                    BooksReadPercentage booksReadPercentage = helper.getBookStatus(bookId);
                    if (percent > 0 && (percent > booksReadPercentage.getPercentage())) {
                        helper.deleteBookStatus(bookId);
                        helper.addBookStatusInfo(percentage);
                    }
                    setAnalyticsText("Book_Read_Status=====>>>" + percentage.toString());

                    Bundle analyticsBundle = Utils.getCommonUserDetails(BookDescriptionActivity.this);
                    analyticsBundle.putString("BookName", favourite.getTitle());
                    analyticsBundle.putString("CategoryName", favourite.getCategory_name());
                    analyticsBundle.putString("ReadingBookContent_ReadPercentage", String.valueOf(percent));
                    // A time value that fails to parse is only logged, and the Time entry is left
                    // out of the bundle.
                    if(timeSpent !=null && !TextUtils.isEmpty(timeSpent)){
                        try {
                            String readableTime = Utils.getSessionTime(Long.parseLong(timeSpent));
                            analyticsBundle.putString("Time", readableTime);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    setAnalyticsText("ReadingBookContent_Duration", analyticsBundle);
                    // The completed event fires only for a percentage of 100 or more.
                    if(percent >99){
                        setAnalyticsText("ReadingBookContent_Completed", analyticsBundle);
                    }

                    break;
                case 300:
                    // Code 300 unlocks orientation only when it arrives with no result data.
                    if (resultData == null) {
                        _unlockOrientation();
                    }
                    break;
            }
        }
    };

    @Override
    protected int getTitleDrawableId() {
        // The header image is looked up by the lowercased "title_res_id" extra. A missing extra or
        // an unknown key falls back to the default interactive-books header.
        if(getIntent().getStringExtra("title_res_id")!=null) {
            Integer val = Constants.InteractionBooksHeaders.get(getIntent()
                    .getStringExtra("title_res_id").toLowerCase());
            if(val != null){
                return val;
            }

        }
        return R.drawable.header_interactive_books;
    }

    @Override
    public String getHeaderTitle() {
        // Returns null when the launching intent has no category_name extra.
        return getIntent().getStringExtra("category_name");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
        // Unlocks orientation in case the user leaves while a download lock is still held.
        _unlockOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (homeBtnIV != null) {
            homeBtnIV.setSelected(true);
        }
        _unlockOrientation();
        // Titles of 20 or more characters become their first 20 characters plus "...". A
        // 25-character title shows 20, and one of exactly 20 also gains the suffix.
        if (favourite.getTitle() != null) {
            String titleTxt = favourite.getTitle();
            if (titleTxt.length() >= 20) {
                titleTxt = titleTxt.substring(0, 20) + "...";
            }
            setTitle(titleTxt);
        }
    }

    /**
     * Builds a 16-character id, each character picked with SecureRandom from the 62 digits and
     * ASCII letters.
     */
    public String getRandomToken() {
        SecureRandom random = new SecureRandom();
        int length = 16;
        String RANDOM_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                "abcdefghijklmnopqrstuvwxyz";
        StringBuilder ret = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            ret.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return ret.toString();
    }


    private void pushToServer(ReportsBean reports) {
        // Nothing is sent while offline; the locally stored report keeps dbSync "false".
        if (Utility.isConnected(this)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("func_name", "log_activity");
                jsonObject.put("studentId", reports.getKidId());
                jsonObject.put("schoolCode", reports.getSchoolCode());
                jsonObject.put("activityId", reports.getBookId());
                jsonObject.put("activityName", reports.getBookName());
                jsonObject.put("activityType", reports.getBookType());
                jsonObject.put("email", reports.getEmail());
                jsonObject.put("phoneNo", reports.getPhoneNo());
                jsonObject.put("studentClass", reports.getKidClass());
                jsonObject.put("studentName", reports.getKidName());
                jsonObject.put("userId", reports.getUserId());
                jsonObject.put("userName", reports.getUserName());
                // Sent as epoch seconds in string form.
                jsonObject.put("createdAt", Long.toString(reports.getCreatedMillis()));
                String timeSpent = reports.getTimeSpent();
                // Converts milliseconds to whole seconds, so "95000" is sent as "95".
                long time = Long.parseLong(timeSpent) / 1000;
                jsonObject.put("timeSpent", Long.toString(time));
                jsonObject.put("platform", "android");
                jsonObject.put("branchId", reports.getBranchId());
                jsonObject.put("branchCode", reports.getBranchCode());
                jsonObject.put("studentClassId", reports.getSchoolClassId());
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                // MyHandler posts the JSON body with PUSH_REPORTS_CODE, and its reply is routed
                // back to resultService on this activity.
                new MyHandler(BookDescriptionActivity.this, ServerConstants.at("http://203.0.113.10/bulappnew/php/index.php"), ServerConstants.POST, "REPORTS", ServerConstants.PUSH_REPORTS_CODE, requestBody, this);
                setAnalyticsText("Report_Pushed_To_Server ===>>" + jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void resultService(String result, int requestCode) {
        switch (requestCode) {
            // The report push response is only written to the verbose log.
            case ServerConstants.PUSH_REPORTS_CODE:
                Log.v(TAG, result);
                break;
        }

    }

    /**
     * Request errors produce no message or retry on this screen.
     */
    @Override
    public void error(String errorMessage) {

    }
}
