/*
 * onCreate records the display size in Constants and resolves the book file. prepareViewPager then
 * reads the book's type and editor version and picks an adapter; getActivityType sets book and
 * version as side effects, so it has to run before either adapter is built. Swiping is disabled,
 * so pages change only through the next and prev buttons and the completion broadcast. Every page
 * shown updates readPage and pagesSeen, restarts the page's looping music and replays the on-load
 * events that its game stored through addLoadEvents. Restart clears those events and rebuilds the
 * pager at the same page. onDestroy releases both players, logs the analytics events and then
 * calls sendResult.
 */
package quamerex.ui;

import quamerex.activities.model.PageProperties;
import quamerex.activities.utils.PuzzleUtil;
import quamerex.parser.ActivityBook;
import quamerex.parser.BulBulActivitiesParser;
import quamerex.parser.models.ActivityPage;
import quamerex.util.ActivityUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.velbevel.activities.ActivityType;
import com.velbevel.activities.Constants;
import com.velbevel.activities.R;
import com.velbevel.activities.adapters.ActivitiesPagerAdapter;
import com.velbevel.activities.listeners.ActivitiesAnalyticsCallBack;
import com.velbevel.activities.model.OnLoadBean;
import com.velbevel.activities.model.componentlevel.ComponentLevelResponse;
import com.velbevel.activities.model.componentlevel.PuzzlesList;
import com.velbevel.activities.model.taptoplay.TapToPlayResponse;
import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.visitor.Visitor;
import com.velbevel.activities.visitor.VisitorImpl;
import com.velbevel.activities.widgets.CustomViewPager;
import com.velbevel.activities.widgets.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hosts one downloaded activity book. It reads the book type from <dest_path>/<book_id>.json,
 * builds the matching pager adapter, counts pages read, and logs usage events when destroyed.
 * Version 1 tap-to-play and traceable books are built from the velbevel models; every other book
 * is built page by page by quamerex's games, and a colouring book opens MyNewColorActivity. On
 * leaving, the caller's receiver gets code 200 with the time spent and the pages seen.
 */
public class ActivitiesHomeActivity extends AppCompatActivity {

  private static final String TAG = ActivitiesHomeActivity.class.getSimpleName();
  /**
   * Muted by the colouring screen's music switch; the page music of this screen follows it.
   */
  public static boolean bgMusicEnabled = true;
  public CustomViewPager viewPager;
  /**
   * Set by the games before they open the camera, the sound recorder or the colouring screen.
   */
  public boolean isFromStepActivity;
  public boolean isFromFlipActivity;
  private MediaPlayer player;
  /**
   * Handed to the music tap and music mix games, which play their clips on it.
   */
  private MediaPlayer gamePlayer;
  /**
   * Folder of the book taken from dest_path; page audio and the visitors resolve their files
   * against it.
   */
  private File subRoot;
  private File dest;
  /**
   * Starts at 1 for the first page and grows on every page selection, backwards ones included,
   * capped at the page count; it is logged as NumberOfPages.
   */
  private int readPage = 1;
  /**
   * Stays 1 until getActivityType sets it: 2 for editor version "2.0.0", 1 for any other value, 0
   * when the book has none.
   */
  private int version = 1;
  private Visitor visitor;
  protected long startTime;
  protected long endTime;
  /**
   * Counts the selections made once readPage has already reached the page count; any value above
   * zero sends the Completed event.
   */
  private int pagesCompletedCount = 0;
  private MediaManager mediaManager;
  private ActivitiesPagerAdapter adapter;
  private quamerex.ui.adapter.ActivitiesPagerAdapter bookAdapter;
  private ActivityBook book;
  private ResultReceiver receiver;
  /**
   * Set by the pack_completion broadcast and passed to the caller as from_pack_completion.
   */
  private boolean packCompleted;
  /**
   * Distinct positions shown, used for item_read_status_percentage; a restart keeps them because
   * positions don't change.
   */
  private final Set<Integer> pagesSeen = new HashSet<>();
  private ActivitiesAnalyticsCallBack callBack;
  /**
   * Maps a page position to the on-load events its game registered; they are replayed every time
   * that page is shown.
   */
  private Map<Integer, List<OnLoadBean>> onLoadMap = new HashMap<>();

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activities_main);
    // Start of the session whose length onDestroy logs and reports.
    startTime = System.currentTimeMillis();

    mediaManager = new MediaManager(this);
    // Without a receiver extra, sendResult sends nothing.
    receiver = getIntent().getParcelableExtra("receiver");
    // Empty string when no user id has been stored.
    ActivityUtils.userID = getSharedPreferences("com.velbevel.bulbul", 0)
        .getString("com.velbevel.bulbul.userid", "");
    // Registered for the whole life of the screen and unregistered first thing in onDestroy.
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(completionReceiver, new IntentFilter("from_pack_completion_class"));

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }

    Point size = new Point();
    getWindowManager().getDefaultDisplay().getSize(size);
    int width = getWindowManager().getDefaultDisplay().getWidth();
    int height = getWindowManager().getDefaultDisplay().getHeight();
    // Must be set before prepareViewPager, because pages scale their positions through
    // Constants.getScaledPoint.
    Constants.setDeviceWidth(width);
    Constants.setDeviceHeight(height);
    String destPath = getIntent().getStringExtra("dest_path");
    subRoot = new File(destPath);

    // For book id "abc" this is <dest_path>/abc.json, the book description that every parse below
    // reads.
    dest = new File(subRoot, getIntent().getStringExtra(Constants.BOOK_ID) + ".json");

    viewPager = (CustomViewPager) findViewById(R.id.viewPager);
    viewPager.setPagingEnabled(false);
    prepareViewPager();

    findViewById(R.id.btn_restart).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Rebuilding installs a new adapter, so the position is saved here and restored afterwards
        // without animation.
        final int currentItem = viewPager.getCurrentItem();
        // The rebuilt pages register their on-load events again.
        onLoadMap.clear();
        prepareViewPager();
        viewPager.setCurrentItem(currentItem, false);

        // The 500 ms delay gives the rebuilt pager time to create the page before its events are
        // looked up; if none are registered, nothing plays.
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            playOnLoadEvents(currentItem);
          }
        }, 500);
      }
    });

    // Analytics run only when the Application implements the callback; otherwise logEvent does
    // nothing.
    if(getApplication() instanceof ActivitiesAnalyticsCallBack){
      callBack = (ActivitiesAnalyticsCallBack) getApplication();
    }

    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        playOnLoadEvents(0);
      }
    }, 500);
  }

  /**
   * A finished page moves on to the next one; a finished pack closes the screen, which sends the
   * result.
   */
  private final BroadcastReceiver completionReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // A pack completion finishes the screen, which leads to onDestroy and sendResult. A plain
      // completion moves on only when there is a next page, so on the last page it does nothing.
      if ("pack_completion".equals(intent.getStringExtra("from_completion"))) {
        packCompleted = true;
        finish();
      } else if (viewPager.getAdapter() != null
          && viewPager.getCurrentItem() + 1 < viewPager.getAdapter().getCount()) {
        // Same as the next button: clears the current page's sounds before switching.
        mediaManager.clearAll();
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
      }
    }
  };

  /**
   * Appends to the position's list, creating it on first use. Duplicates are kept, so an event
   * registered twice plays twice until a restart clears the map.
   */
  public void addLoadEvents(int position, OnLoadBean onLoadBean){
    List<OnLoadBean> onLoadBeans = new ArrayList<>();

    if(onLoadMap.get(position) == null){
      onLoadMap.put(position, onLoadBeans);
    }else{
      onLoadBeans = onLoadMap.get(position);
    }

    onLoadBeans.add(onLoadBean);
  }

  private void prepareViewPager() {
    final CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewPager);
    viewPager.setPagingEnabled(false);

    //------------------------------------------//
    //---------- START CREATING ADAPTER --------//
    //------------------------------------------//

    int activityType = getActivityType();

    // The whole book folder is deleted so that the next open has to download it again.
    if (activityType == ActivityType.UNKNOWN) {
      Log.e(TAG, "prepareViewPager: activity activityType is not valid");
      deleteRecursive(subRoot);
      Toast.makeText(this, "Problem in loading data. Please download it again.", Toast.LENGTH_LONG)
          .show();
      finish();
      return;
    }

    // Colouring books never get a pager; openColouring hands them off and closes this screen.
    if (activityType == ActivityType.COLORING_ACTIVITY) {
      openColouring();
      return;
    }

    // Only version-1 tap-to-play and tracing books use the velbevel adapter; version 2 and version
    // 0 (no editor version) go through quamerex like every other type.
    if (version == 1 && (activityType == ActivityType.TAP_TO_PLAY
        || activityType == ActivityType.TRACING_ACTIVITY)) {
      viewPager.setAdapter(createTapToPlayAdapter());
    } else {
      viewPager.setAdapter(createPuzzleAdapter(activityType));
    }

    final PagerAdapter adapter = viewPager.getAdapter();

    // A restart builds the pager again, so the listener of the earlier build goes first.
    viewPager.clearOnPageChangeListeners();
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int i, float v, int i1) {

      }

      @Override public void onPageSelected(int i) {
        // user reached on last page
        readPage++;
        // With 3 pages, next, next takes readPage to 3; a further selection in either direction
        // gives 4, which is capped back to 3 and counts one completion.
        if (readPage > adapter.getCount()) {
          readPage = adapter.getCount();
          pagesCompletedCount++;
        }
        showPrevNextButtons(i, adapter);
      }

      @Override public void onPageScrollStateChanged(int i) {

      }
    });

    // These buttons and the completion broadcast are the only ways to change page, since paging is
    // disabled.
    findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mediaManager.clearAll();
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
      }
    });

    findViewById(R.id.btn_prev).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mediaManager.clearAll();
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
      }
    });

    // Setting an adapter doesn't fire onPageSelected for page 0, so its buttons, music and on-load
    // events are set up here.
    if (adapter != null && adapter.getCount() > 0) {
      showPrevNextButtons(0, adapter);
    }

    findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  private void showPrevNextButtons(int position, PagerAdapter adapter) {
    // With 3 pages, position 0 hides prev, position 2 hides next and position 1 shows both; with
    // one page or none, both are hidden.
    int count = adapter.getCount();
    findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
    findViewById(R.id.btn_prev).setVisibility(View.VISIBLE);
    if (adapter.getCount() <= 1) {
      findViewById(R.id.btn_next).setVisibility(View.GONE);
      findViewById(R.id.btn_prev).setVisibility(View.GONE);
    } else if (position + 1 == count) {
      findViewById(R.id.btn_next).setVisibility(View.GONE);
    } else if (position == 0) {
      findViewById(R.id.btn_prev).setVisibility(View.GONE);
    }
    pagesSeen.add(position);
    // The item comes from the velbevel adapter when that is in use, and from quamerex's
    // bookAdapter otherwise.
    Object object = adapter instanceof ActivitiesPagerAdapter
        ? ((ActivitiesPagerAdapter) adapter).getItem(position) : bookAdapter.getItem(position);
    String audio = null;
    if (object instanceof PuzzlesList) {
      audio = ((PuzzlesList) object).getPuzzle().getAudio();
    } else if (object instanceof ActivityPage && ((ActivityPage) object).getPuzzle() != null) {
      audio = ((ActivityPage) object).getPuzzle().getAudio();
    }
    // Only a page that has audio replaces the loop; a page without audio leaves the previous
    // page's music playing.
    if (!TextUtils.isEmpty(audio)) {
      stopMediaPlayer();
      player = mediaManager.playAudioInLoop(new File(subRoot, audio).getPath());
      setMusicVolume();
    }
    playOnLoadEvents(position);
  }

  /**
   * The page music pauses with the screen; IllegalStateException from a player in the wrong state
   * is only logged.
   */
  @Override protected void onPause() {
    super.onPause();
    if (player != null) {
      try {
        player.pause();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Volume is applied again on resume because the colouring screen may have changed
    // bgMusicEnabled in the meantime.
    if (player != null) {
      try {
        player.start();
        setMusicVolume();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  private void setMusicVolume() {
    if (player != null) {
      // Muting sets the volume to 0 instead of stopping the loop, so playback keeps running and a
      // later call restores the sound.
      float volume = bgMusicEnabled ? 1 : 0;
      player.setVolume(volume, volume);
    }
  }

  public void playRetryOnLoadEvents(int position){
    playOnLoadEvents(position);
  }

  /**
   * Plays the on-load audio, vibration and sprites of the page that its game registered.
   */
  public void playOnLoadEvents(int position){
    // Each stored bean is turned into a fresh PageProperties and handed to PuzzleUtil. The action
    // is null when the bean has no on-load interaction.
    List<OnLoadBean> onLoadBeans = onLoadMap.get(position);

    if(onLoadBeans != null) {
      for (OnLoadBean onLoadBean : onLoadBeans) {
        PageProperties properties = new PageProperties();
        properties.setContext(onLoadBean.activity);
        properties.setDestinationFile(onLoadBean.destDir);
        properties.setMediaManager(onLoadBean.mediaManager);
        properties.setPageNo(onLoadBean.pageNo);
        properties.setActivityBook(onLoadBean.getActivityBook());
        properties.setPage(onLoadBean.page);
        String action = onLoadBean.getOnLoadInteraction() == null
            ? null : onLoadBean.getOnLoadInteraction().getAction();
        new PuzzleUtil().onPageLoadEvents(action, null, properties, onLoadBean.listener);
      }
    }
  }

  /**
   * The player is released and nulled even if stop throws, so later calls skip it and onDestroy
   * doesn't release it twice.
   */
  private void stopMediaPlayer() {
    if (player != null) {
      try {
        player.stop();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
      player.release();
      player = null;
    }
  }

  /**
   * Parses the book file into response models and wraps their puzzle list; it also stores the
   * result in adapter. On an IOException it returns null, and try-with-resources closes the reader
   * on every path.
   */
  public ActivitiesPagerAdapter createTapToPlayAdapter() {
    try {
      visitor = new VisitorImpl(this, mediaManager, subRoot);
      try (FileReader reader = new FileReader(dest)) {
      if (version == 1) {
        Gson gson = new Gson();
        TapToPlayResponse response =
            gson.fromJson(reader, TapToPlayResponse.class);
        adapter = new ActivitiesPagerAdapter<>(
            this, visitor, response.getGame_contents().getPuzzles_list(), null, ActivityType.TAP_TO_PLAY);
        adapter.setExtra(response);
      } else {
        Gson gson = new Gson();
        ComponentLevelResponse response =
            gson.fromJson(reader, ComponentLevelResponse.class);
        adapter = new ActivitiesPagerAdapter<>(
            this, visitor, response.getGame_contents().getPuzzles_list(), null, ActivityType.TAP_TO_PLAY);
        adapter.setExtra(response);
      }
      }
      return adapter;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Reads the book file, keeping the parsed book and setting version as side effects. A JSON
   * syntax error or a null book gives UNKNOWN.
   */
  public int getActivityType() {
    try {
      Gson gson = new Gson();
      book = gson.fromJson(
          BulBulActivitiesParser.parse(dest.getAbsolutePath()),
          ActivityBook.class);
      if (book != null) {
        version = getCurrentEdtorVersion(book.getEditorVersion());
        // The sub-category gives the same numbers as ActivityType, and -1 (UNKNOWN) for others.
        return book.getPuzzleType();
      } else {
        Logger.info(TAG + "While parsing activity book from file activity book is null.");
        return ActivityType.UNKNOWN;
      }
    } catch (JsonSyntaxException e) {
      return ActivityType.UNKNOWN;
    }
  }

  /**
   * "2.0.0" in any case gives 2, "2.1.0" gives 1 and null gives 0.
   */
  private int getCurrentEdtorVersion(String version) {
    if (version != null && version.equalsIgnoreCase("2.0.0")) {
      return 2;
    } else if (version != null) {
      return 1;
    } else return 0;
  }

  /**
   * Every page goes to quamerex's game for the book's type. The music games share one player.
   */
  public quamerex.ui.adapter.ActivitiesPagerAdapter createPuzzleAdapter(int activityType) {
    // A single gamePlayer is created lazily and reused across restarts, then released in
    // onDestroy.
    if (gamePlayer == null) {
      gamePlayer = new MediaPlayer();
    }
    // Every call builds a new visitor and adapter over the already parsed book, so getActivityType
    // must have run first.
    bookAdapter = new quamerex.ui.adapter.ActivitiesPagerAdapter(
        this, new quamerex.activities.VisitorImpl(this, mediaManager, subRoot, gamePlayer), book);
    return bookAdapter;
  }

  /**
   * A colouring book is coloured in MyNewColorActivity, which reports to the receiver itself.
   */
  private void openColouring() {
    Intent intent = new Intent(this, MyNewColorActivity.class);
    // All of this screen's extras, the receiver included, are passed on along with the book file
    // and folder paths.
    intent.putExtras(getIntent());
    intent.putExtra("DEST_FILE_PATH", dest.getAbsolutePath());
    intent.putExtra("DEST_DIR", subRoot.getAbsolutePath());
    startActivity(intent);
    // Clearing the receiver makes sendResult return early, so the caller gets only the colouring
    // screen's report.
    receiver = null;
    finish();
  }

  void logEvent(String eventName) {
    if (callBack != null) {
      callBack.logEvent(eventName);
    }
  }

  void logEvent(String eventName, Bundle params) {
    if (callBack != null) {
      callBack.logEvent(eventName, params);
    }
  }

  @Override protected void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(completionReceiver);
    stopMediaPlayer();
    if (gamePlayer != null) {
      gamePlayer.release();
    }
    if (mediaManager != null) {
      mediaManager.clearAll();
    }

    // The prefix is empty unless ActivityName is given. With it, the events become
    // "CurriculumActivityContent_Duration" and so on; without it, "Duration", "ActivityPagesRead"
    // and "Completed".
    String eventName = "";

    Intent intent = getIntent();
    String schoolCode = intent.getStringExtra("SchoolCode");
    // Callers name the package CurriculumName.
    String packageName = intent.hasExtra("PackageName")
        ? intent.getStringExtra("PackageName") : intent.getStringExtra("CurriculumName");
    String schoolEmail = intent.getStringExtra("SchoolEmail");
    String role = intent.getStringExtra("ROLE");
    String parentPhone = intent.getStringExtra("ParentPhone");
    String parentEmail = intent.getStringExtra("ParentEmail");
    String activityName = getIntent().getStringExtra("ActivityName");
    Bundle eventProperties = new Bundle();

    if (activityName != null) {
      eventName = "CurriculumActivityContent_";
      eventProperties.putString("ActivityName", activityName);
      eventProperties.putString("PackageName", packageName);
    }

    eventProperties.putString("SchoolCode", schoolCode);
    eventProperties.putString("NumberOfPages", String.valueOf(readPage));

    if (!TextUtils.isEmpty(role)) {
      eventProperties.putString("ROLE", role);
    }
    if (!TextUtils.isEmpty(schoolEmail)) {
      eventProperties.putString("SchoolEmail", schoolEmail);
    }

    if (!TextUtils.isEmpty(parentEmail)) {
      eventProperties.putString("ParentEmail", parentEmail);
    }

    if (!TextUtils.isEmpty(parentPhone)) {
      eventProperties.putString("ParentPhone", parentPhone);
    }

    endTime = System.currentTimeMillis();
    long usedTime = endTime - startTime;
    Bundle bundle1 = new Bundle();
    // Analytics get the formatted time from getSessionTime; the caller gets raw milliseconds in
    // sendResult.
    bundle1.putString("TIME", getSessionTime(usedTime));
    logEvent(eventName + "Duration", bundle1);
    logEvent(eventName + "ActivityPagesRead", eventProperties);

    // Count is added to the bundle only after ActivityPagesRead has been logged, so only the
    // Completed event and sendResult see it.
    if (pagesCompletedCount > 0) {
      eventProperties.putString("Count", String.valueOf(pagesCompletedCount));
      logEvent(eventName + "Completed", eventProperties);
    }
    sendResult(intent, usedTime, activityName, packageName, eventProperties);
    super.onDestroy();
  }

  /**
   * Tells the caller what was done: the time in ms, the share of pages seen, and whether the pack
   * was completed.
   */
  private void sendResult(Intent intent, long usedTime, String activityName, String packageName,
      Bundle contacts) {
    // Nothing is sent without a receiver, or when the screen is destroyed without finishing, as on
    // a configuration change, because the screen is created again.
    if (receiver == null || !isFinishing()) {
      return;
    }
    // Starts from the analytics properties, drops the two counters and adds the raw duration and
    // the book's identity.
    Bundle bundle = new Bundle(contacts);
    bundle.remove("NumberOfPages");
    bundle.remove("Count");
    bundle.putString("TIME", Long.toString(usedTime));
    bundle.putString("ActivityName", activityName);
    bundle.putString("PackageName", packageName);
    bundle.putString("book_type", "ACTIVITY");
    bundle.putString("book_id", intent.getStringExtra(Constants.BOOK_ID));
    bundle.putInt("activity_position", intent.getIntExtra("activity_position", 0));
    bundle.putBoolean("from_pack_completion", packCompleted);
    bundle.putString("SkillType", intent.getStringExtra("SkillType"));
    bundle.putString("ItemId", intent.getStringExtra("ItemId"));
    PagerAdapter pages = viewPager.getAdapter();
    int count = pages == null ? 0 : pages.getCount();
    // Integer division truncates: 3 of 4 pages seen gives 75, 2 of 3 gives 66, and an empty or
    // missing adapter gives 0.
    bundle.putInt("item_read_status_percentage", count == 0 ? 0 : pagesSeen.size() * 100 / count);
    receiver.send(200, bundle);
  }

  public static String getSessionTime(long time) {
    // 90,061,000 ms is 90,061 s, which is 1 day with 3,661 s left, so the result is "01:01:01:01".
    // 3,725,000 ms gives "01:02:05".
    long totalSecs = time / 1000;
    int day = (int) (totalSecs / (24 * 3600));
    long remainingSec = (int) (totalSecs % (24 * 3600));
    int second = (int) (remainingSec % 60);
    int minute = (int) ((remainingSec / 60) % 60);
    int hour = (int) (remainingSec / 3600);

    if (day > 0) {
      return String.format("%02d:%02d:%02d:%02d", day, hour, minute, second);
    }

    return String.format("%02d:%02d:%02d", hour, minute, second);
  }

  void deleteRecursive(File fileOrDirectory) {
    // Children are deleted before their directory, because File.delete fails on a directory that
    // isn't empty.
    if (fileOrDirectory.isDirectory()) {
      for (File child : fileOrDirectory.listFiles()) {
        deleteRecursive(child);
      }
    }

    fileOrDirectory.delete();
  }
}
