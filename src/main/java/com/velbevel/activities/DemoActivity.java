/*
 * Demo launcher for the activity screens. On the first start in a process it copies the bundled
 * assets into BulbulActivities on external storage, on a background task, behind a non-cancelable
 * progress dialog. Each button then opens quamerex's ActivitiesHomeActivity with a folder name,
 * that folder's path under destDir, the book id and an ActivityType code. The static flags and
 * currentInstance are shared by every instance, so a recreated screen neither starts a second copy
 * nor leaves its dialog open.
 */
package com.velbevel.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.velbevel.activities.util.AssetsHelper;

import java.io.File;
import java.io.IOException;

public class DemoActivity extends AppCompatActivity {

  /**
   * Set on the main thread once the copy finishes; from then on no new instance shows the dialog.
   */
  public static boolean DATA_LOADED = false;

  /**
   * True once the copy task has been started in this process.
   */
  private static boolean COPY_STARTED = false;

  /**
   * The instance currently shown, so the copy task can close its dialog after recreation.
   */
  private static DemoActivity currentInstance;

  private ProgressDialog progressDialog;

  /**
   * Root of the copied assets; each book is a subfolder named by its root-folder string.
   */
  private File destDir;
  private String sorting[] = new String[]{
      "57d19275e4515c2357c0dd59_ef7s7osj6", "57d1360fe4515c2357c0dd54_tc8fr1n54",
      "57d19ddbe4515c2357c0dd5b_sa2oku8bp", "57d1a6b3e4515c2357c0dd5e_odusnx56z",

  };
  /**
   * Folder names in the <book id>_<suffix> form that fillWithBookDetails splits.
   */
  private String matching[] = new String[]{
      "5873648db4d63800119e2d4d_iv9pbhxt2", "57d113bae4515c2357c0dd53_ciwug3vwb",
      "57d19a80e4515c2357c0dd5a_s91eka5r0", "57d1a0dee4515c2357c0dd5c_ng5agpfbd"
  };
  private String jigsaw[] = new String[]{
      "57cac0c881f463d760fb7c96_5qyyiyj5x", "57c637b381f463d760fb7c8d_84zxtycbp",
      "57c6633681f463d760fb7c90_2mm673t7i", "57c6346981f463d760fb7c8c_ekie23g5r"
  };

  private String memory[] = new String[]{
      "57c6323881f463d760fb7c8b_z9t8q02dp", "57c6323881f463d760fb7c8b_z9t8q02dp",
      "57c6323881f463d760fb7c8b_z9t8q02dp"
  };

  private String taptoplay[] = new String[]{
      "58416dfc55f1df3efa6a6072_agx7px37z", "57cae93e81f463d760fb7c9a_3wqmpizvb",
      "57c58a5681f463d760fb7c89_fw29ao3hg"
  };

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_demo);

    destDir =
        new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "BulbulActivities");

    findViewById(R.id.btn_sorting_game).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        navigateToNextActivity("58737ea8b4d63800119e2d4e_hc428pvf4", ActivityType.SORTING_GAME);
      }
    });

    findViewById(R.id.btn_match_volcano).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        navigateToNextActivity(matching[0], ActivityType.MATCH);
      }
    });

    findViewById(R.id.btn_jigsaw).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        navigateToNextActivity("58734ac3e6a9150011d6acd1_vu2siuijb", ActivityType.JIGSAW);
      }
    });

    findViewById(R.id.btn_tap_to_play).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        navigateToNextActivity("58416dfc55f1df3efa6a6072_obsa8izsj", ActivityType.TAP_TO_PLAY);
      }
    });

    findViewById(R.id.btn_memory_match).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        navigateToNextActivity("58d0c9b3e7cd900011ba2d15_cjsne96k3", ActivityType.MEMORY_MATCH);
      }
    });

    // Every instance created before the copy ends shows its own dialog and registers itself, so
    // the task can close whichever one is on screen when it finishes.
    if (!DATA_LOADED) {
      currentInstance = this;
      progressDialog = ProgressDialog.show(DemoActivity.this, null, "Copying files to sdcard..",
          false, false);
    }
    // COPY_STARTED stays true for the rest of the process, so a recreation during the copy only
    // shows a dialog and doesn't launch a second task.
    if (!DATA_LOADED && !COPY_STARTED) {
      COPY_STARTED = true;
      AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

        @Override protected void onPreExecute() {
          super.onPreExecute();
        }

        @Override protected Void doInBackground(Void... voids) {
          writeAssetsToSdCard();
          return null;
        }

        // Runs on the main thread and dismisses the dialog of the current instance, not of the
        // instance that started the task, which may be gone by now.
        @Override protected void onPostExecute(Void aVoid) {
          super.onPostExecute(aVoid);
          DATA_LOADED = true;
          if (currentInstance != null && currentInstance.progressDialog != null) {
            currentInstance.progressDialog.dismiss();
            currentInstance.progressDialog = null;
          }
        }
      };

      asyncTask.execute();
    }
  }

  @Override protected void onDestroy() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    // Clears the shared reference only if it still points here; a newer instance may already have
    // replaced it.
    if (currentInstance == this) {
      currentInstance = null;
    }
    super.onDestroy();
  }

  private void navigateToNextActivity(String rootFolder, int activity_type) {
    // Opens quamerex.ui.ActivitiesHomeActivity, not the class of the same name in this
    // package.
    Intent intent = new Intent(this, quamerex.ui.ActivitiesHomeActivity.class);
    fillWithBookDetails(intent, rootFolder);
    intent.putExtra(ActivityType.TYPE, activity_type);
    startActivity(intent);
  }

  private void fillWithBookDetails(Intent intent, String rootFolder) {

    // TextUtils.split takes a regex, so "[_]" splits on underscores: "abc_xyz" gives book id
    // "abc", and a name with no underscore is used whole.
    String[] split = TextUtils.split(rootFolder, "[_]");

    intent.putExtra(Constants.ROOT_FOLDER, rootFolder);
    // The home screen reads <dest_path>/<book_id>.json, so both extras must come from the same
    // folder name.
    intent.putExtra("dest_path", new File(destDir, rootFolder).getPath());
    intent.putExtra(Constants.BOOK_ID, split[0]);
  }

  /**
   * Runs on the background thread. It creates destDir, adds an empty .nomedia file so the media
   * scanner skips the folder, then copies the whole asset tree from its root "".
   */
  public void writeAssetsToSdCard() {

    if (!destDir.exists()) {
      destDir.mkdirs();
    }

    try {
      //Create .nomedia file
      File file = new File(destDir, ".nomedia");
      // If creating .nomedia fails, the error is only logged and the asset copy still runs.
      file.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }

    AssetsHelper.copyAssetFolder(getAssets(), "", destDir.getAbsolutePath());
  }
}
