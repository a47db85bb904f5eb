/*
 * Lists the parent's kids as tappable rows, each with a circular photo and a name, and sends the
 * chosen kid onward. The kid list comes from the JSON saved in instance state, from the offline
 * cache, or from GetKidsAsyncTask, which reports back through onResultListener. Every one of these
 * paths ends in setData, which rebuilds the rows. Tapping a row saves the kid's class and profile
 * to preferences, then either just closes (when opened with from_settings) or opens
 * WeeksListActivity. A screen_type extra of 3 changes what the home button does and which bottom
 * button is highlighted.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.asynctask.GetKidsAsyncTask;
import in.nortavan.bulbulapplication.bean.KidProfileResponseNew;
import in.nortavan.bulbulapplication.interfaces.ResultCallBack;
import in.nortavan.bulbulapplication.utils.Utility;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.utils.CacheHelper;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.CircleBitmapDisplayer;
import in.nortavan.widgets.MagicTextView;

import java.util.List;

public class ParentChildrenListActivity extends BaseActivity implements
		ResultCallBack {

	private ImageView userProfilePicIV;

	private KidProfileResponseNew kidProfileResponse;
	/**
	 * Cache key for the kid list; the offline read in onCreate and the write in onResultListener
	 * both use it.
	 */
	private static final String KIDS_PROFILE = "learning_kid_grades";

	/**
	 * Keeps the last non-empty result list; a later response whose result is null or empty leaves
	 * it unchanged, so setData rebuilds the earlier rows.
	 */
	private List<KidProfileResponseNew.KidsProfile> kidsProfileList;
	private LinearLayout linearLayout;
	private CacheHelper<KidProfileResponseNew> mCacheHelper;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_parent_children_list;
	}

	@Override
	public String getHeaderTitle() {
		
		
		// The title shows how the screen was opened: "Select Kid" from settings, "Learning"
		// otherwise.
		if (getIntent().getBooleanExtra("from_settings", false))
			return "Select Kid";
		else
			return "Learning";
	}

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
		bannerSchoolTitle = (MagicTextView) findViewById(R.id.banner_school_name);
		// Must exist before the offline lookup below and before onResultListener, since both call
		// getCache.
		mCacheHelper = new CacheHelper<>(this, KidProfileResponseNew.class);
		linearLayout = (LinearLayout) content
				.findViewById(R.id.container);
		// Clears the container before setData adds rows to it.
		linearLayout.removeAllViews();
		userProfilePicIV = (ImageView) findViewById(R.id.image_school_logo);
		String profile_pic_link = NortavanUtils.getInstance()
				.getFromSharedPreference(this, "profile_picture");
		
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(Utility.getDefaultAvatar(this))
				.displayer(new CircleBitmapDisplayer())
				.showImageForEmptyUri(Utility.getDefaultAvatar(this))
				.showImageOnFail(Utility.getDefaultAvatar(this))
				.showImageOnFail(Utility.getDefaultAvatar(this))
				.cacheInMemory(true).cacheOnDisk(true).build();
		
		// A null link sets the default avatar directly; an empty string still goes to the loader,
		// where showImageForEmptyUri covers it.
		if(profile_pic_link!=null)
			ImageLoader.getInstance().displayImage(
					profile_pic_link, userProfilePicIV, imageOptions);
		else
			userProfilePicIV.setImageResource(Utility.getDefaultAvatar(this));
		
		// After recreation, the JSON written by onSaveInstanceState rebuilds the list without a
		// network call, and a non-null restored response skips the fetch branch below.
		if (savedInstanceState!=null) {
			String response = savedInstanceState.getString(
					"response", null);
			if (response != null) {
				kidProfileResponse = new Gson().fromJson(response,
						KidProfileResponseNew.class);
				setData();
			}

		}
		// Offline: fall back to the cached kid list
		if (!Utils.isNetworkAvailable(this)&&mCacheHelper.getCache()!=null) {
			// Offline with a cache, the cached entry replaces any restored response and goes
			// through onResultListener, which stores it again and reruns setData; a missing entry
			// gives null, which onResultListener ignores.
			kidProfileResponse = mCacheHelper.getCache().get(KIDS_PROFILE);
			onResultListener(kidProfileResponse);
		}else if(!Utils.isNetworkAvailable(this)){
			showToast(R.string.network_error);
		}else if(kidProfileResponse==null){
			// Online, a fetch runs only when nothing was restored; this activity is passed as the
			// ResultCallBack, so the result comes back to onResultListener or onErrorListener.
			new GetKidsAsyncTask(this, this, true).execute();
		}
		
		homeBtnIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With screen_type 3 a home tap does nothing; otherwise the task is cleared so
				// DashboardActivity becomes the only activity.
				if(getIntent().getIntExtra("screen_type", -1) != 3)
				{
					Intent i = new Intent(ParentChildrenListActivity.this, DashboardActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					finish();
					overridePendingTransition(0, 0);
				}
				
			}
		});

	
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Bundle params=new Bundle();
		// Session length is measured from the startTime inherited from the base class.
		params.putString("Time",Utils.getSessionTime(System.currentTimeMillis()-startTime));
		
		String email = NortavanUtils.getInstance().getFromSharedPreference(
				this, "PARENT_EMAIL");
		String phone = NortavanUtils.getInstance().getFromSharedPreference(
				this, "PARENT_MOBILE");
		
		// Contact fields are added to the analytics event only when they are non-empty.
		if(!TextUtils.isEmpty(email))
			params.putString("ParentEmail",email);
		if(!TextUtils.isEmpty(phone))
			params.putString("ParentPhone",phone);	
		setAnalyticsText("Learning_Duration",params);
	}

	@Override
	public void onResultListener(Object response) {

		// A null response or any other type is ignored, so the list and the cache stay as they
		// were.
		if (response instanceof KidProfileResponseNew ) {
			
			kidProfileResponse = (KidProfileResponseNew) response;
			// A fresh result overwrites the earlier cached list under the same key, so the next
			// offline launch shows it.
			if (mCacheHelper.getCache() != null) {
				mCacheHelper.putObject(KIDS_PROFILE,
						kidProfileResponse);
			}
			setData();
		}

	}

	@Override
	public void onResultListener(Object response, int requestCode) {

	}

	private void setData() {
		if (kidProfileResponse != null
				&& kidProfileResponse.getResult() != null
				&& kidProfileResponse.getResult().size() > 0) {
			kidsProfileList = kidProfileResponse.getResult();
		}
		// Removing the old views first keeps rows from doubling when setData runs twice, for
		// example after a restore followed by the offline cache path.
		if (!isFinishing() && linearLayout != null&& kidsProfileList!= null) {
			linearLayout.removeAllViews();
			for (final KidProfileResponseNew.KidsProfile profile : kidsProfileList) {
				View itemView = LayoutInflater.from(this).inflate(
						R.layout.comm_catagories_list_item, null);
				ImageView imageView = (ImageView) itemView
						.findViewById(R.id.classPicIVID);
				TextView textView = (TextView) itemView
						.findViewById(R.id.classTitleTVID);
				// A null or empty name shows as blank text.
				textView.setText((!TextUtils.isEmpty(profile.getName())?profile.getName():""));
				String photo = profile.getPhoto();
				
				DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.child_default_avatar)
						.displayer(new CircleBitmapDisplayer())
						.showImageForEmptyUri(R.drawable.child_default_avatar)
						.showImageOnFail(R.drawable.child_default_avatar)
						.showImageOnFail(R.drawable.child_default_avatar)
						.cacheInMemory(true).cacheOnDisk(true).build();
				
				if(photo!=null)
					ImageLoader.getInstance().displayImage(
						photo, imageView, imageOptions);
				else
					imageView.setImageResource(R.drawable.child_default_avatar);
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						setAnalyticsText("KidProfileSelected====>> Kid Name:"+profile.getName()+" Kid Id:"+profile.getKid_id()+" Kid Class:"+profile.getKid_class());
						Intent intent = new Intent(
								ParentChildrenListActivity.this,
								WeeksListActivity.class);
						intent.putExtra("clazz",
								profile.getMclass().getClass());
						intent.putExtra("title",
								profile.getMclass().getName());
						intent.putExtra("class_id",
								profile.getMclass().getId());

						// Passes screen_type 3 on so the next screen keeps the same mode.
						if (getIntent().getIntExtra("screen_type", -1) == 3) {
							intent.putExtra("screen_type", 3);
						}
						// The class, class id and whole profile are saved before the screen
						// leaves, so whichever screen comes next can read the choice.
						NortavanUtils
								.getInstance()
								.saveObjectToSharedPreference(
										ParentChildrenListActivity.this,
										"pref_learning_class",
										profile.getKid_class());
						NortavanUtils
								.getInstance()
								.saveObjectToSharedPreference(
										ParentChildrenListActivity.this,
										"class_id",
										profile.getMclass().getId());
						NortavanUtils
						.getInstance()
						.saveObjectToPreferences(
								ParentChildrenListActivity.this,
								"selected_kids_profile",
								profile);
						
						// The from_settings flag is copied onto the intent, but the intent is
						// started only in the else branch below.
						intent.putExtra("from_settings", getIntent()
								.getBooleanExtra("from_settings", false));
						// Opened from settings, the intent is never started: finishing returns to
						// the settings screen with the new selection already saved.
						if (getIntent()
								.getBooleanExtra("from_settings", false)) {
							finish();
							
						} else {
							startActivity(intent);
							finish();
						}
						overridePendingTransition(0, 0);

					}
				});

				linearLayout.addView(itemView);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request 100 with RESULT_OK closes this screen as well.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				finish();
				overridePendingTransition(0, 0);
			}
		}
	}

	@Override
	public void onErrorListener(Object error) {

		showToast(R.string.api_error_message);
	}


	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			
				// Gson writes a null response as "null", which restores as null, so onCreate
				// starts a fresh fetch.
				outState.putString("response", new Gson()
						.toJson(kidProfileResponse));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// In mode 3 the home button is highlighted; otherwise the settings button is.
		if (getIntent().getIntExtra("screen_type", -1) == 3) {
			if (homeBtnIV != null)
				homeBtnIV.setSelected(true);

		} else {
			if (settingsBtnIV != null)
				settingsBtnIV
						.setSelected(true);
		}
		setTitle("LearningKidProfile");

	}

	@Override
	protected String getScreenName() {
		return "LearningKidProfile";
	}

	@Override
	protected int getTitleDrawableId() {
		return R.drawable.header_learning;
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();	
		overridePendingTransition(0, 0);
	}

}
