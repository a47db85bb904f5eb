/*
 * Runs one screen that either creates a new playlist or edits an existing one, chosen by the
 * "new_playlist" intent extra. In create mode, videos picked in AddVideosPlaylistFragment come
 * back through onVideosListReceived, are kept in list and shown only on this screen, and clickDone
 * sends them with the name to createPlaylist. In edit mode the playlist arrives as Gson JSON in
 * the "data" extra; picked videos are sent to the server at once by addVideosPlayList, then
 * loadPlaylistData reloads the playlist, while deletes and renames also go straight to the server.
 * Each video link is a JSON string built by formatPlaylist and read back by getDetailsFromString.
 * mPlaylistService and mLoginHelper are created in onCreate and are needed by every server call.
 */
package in.nortavan.playlist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbultv.R;
import com.velbevel.smacx.login.LoginHelper;
import com.velbevel.smacx.login.api.LoginFactory;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.api.PlaylistService;
import in.nortavan.bulbulapplication.activity.BaseActivity;
import in.nortavan.bulbulapplication.activity.DashboardActivity;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.fragments.AddVideosPlaylistFragment;
import in.nortavan.bulbulapplication.utils.MyDialog;
import in.nortavan.bulbulapplication.utils.Utility;
import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.image.NortavanImage;
import in.nortavan.widgets.MagicTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateOrEditPlaylistActivity extends BaseActivity implements AddVideosPlaylistFragment.OnVideoListCallBack {

    /**
     * Holds the playlist name; clickDone and createPlayList read it trimmed, so a name of only
     * spaces counts as empty.
     */
    private EditText etPlayList;
    private ListView listView;
    private View btnDone;
    private TextView txt_select_videos;

    private LoginHelper mLoginHelper;
    /**
     * Set only in edit mode, from the "data" extra, and later replaced by the first result of
     * loadPlaylistData; in create mode it stays null.
     */
    private PlayList mPlayList; // for existing playlist
    private PlaylistService mPlaylistService;

    // New play list flag
    private boolean isNewPlaylist;
    private FrameLayout content;
    /**
     * Read from the "EDIT" extra; when true and the name is unchanged, clickDone returns the
     * playlist to the caller as the activity result.
     */
    private boolean isForEdit;
    /**
     * The create-mode selection: replaced whole by onVideosListReceived, handed to the picker so
     * earlier choices show as selected, and serialized by createPlayList.
     */
    private List<Favourite> list = new ArrayList<>(); // default list for add videos

    /**
     * Header image, switched between the create and edit drawables in onCreate.
     */
    private ImageView titleImgv;

    @Override

    protected int getLayoutId() {

        return R.layout.activity_create_playlist;

    }

    @Override

    public String getHeaderTitle() {

        // Uses the same extra and default as onCreate, so an intent without "new_playlist" gets
        // the create title.
        return getIntent().getBooleanExtra("new_playlist", true)?"Create new playlist":"Edit Playlist";
    }



    /**
     * Order matters here: views are looked up before mPlayList is parsed, and mPlayList must be
     * parsed before loadDataFromExistingPlaylist fills listView. backBtn, bannerSubTitle,
     * bannerSchoolTitle and homeBtnIV are not declared in this class.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bannerSubTitle = (MagicTextView)findViewById(R.id.banner_subtitle_name);
        backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing 0 for both animations makes the close instant.
                overridePendingTransition(0,0);
            }
        });
        bannerSchoolTitle = (MagicTextView)findViewById(R.id.banner_school_name);

        // Defaults to true, so an intent without the extra opens the create screen, and every
        // later branch on isNewPlaylist follows from this one read.
        isNewPlaylist = getIntent().getBooleanExtra("new_playlist", true);
        isForEdit = getIntent().getBooleanExtra("EDIT", false);

        titleImgv = (ImageView) findViewById(R.id.header_logo);
        if(isNewPlaylist) {
                titleImgv.setImageResource(R.drawable.header_create_new_playlist);
        } else {
                titleImgv.setImageResource(R.drawable.header_edit_playlist);

        }
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txt_select_videos = (TextView) findViewById(R.id.txt_select_videos);

        etPlayList = (EditText) findViewById(R.id.etPlayList);

        listView = (ListView) findViewById(R.id.listView);

        btnDone = findViewById(R.id.btndone);

        // Opens the video picker; its result arrives later in onVideosListReceived, which this
        // activity implements.
        findViewById(R.id.rl_image).setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                AddVideosPlaylistFragment fragment = new AddVideosPlaylistFragment();
                fragment.setSelectedList(list);
                fragment.show(getSupportFragmentManager(), "add_videos_dialog");
                // The callback is set after show(); the selection comes back through it only once
                // the user confirms in the dialog.
                fragment.setOnVideoCallBack(CreateOrEditPlaylistActivity.this);
            }
        });

        if (!isNewPlaylist) {
            /** Edit play list screen **/
            getSupportActionBar().setTitle(getIntent().getStringExtra("playlist_name"));
            // The "data" extra is expected to hold the playlist as Gson JSON matching PlayList.
            String json = getIntent().getStringExtra("data");
            mPlayList = new Gson().fromJson(json, PlayList.class);
            etPlayList.setText(mPlayList.getName());
        } else {
            /** Add new play list screen **/
            getSupportActionBar().setTitle("Create new playlist");
        }

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {

                clickDone();

            }

        });

        mLoginHelper = new LoginHelper(this);

        // Created before the edit-mode load and before any click can start a request, since every
        // server call goes through this service.
        mPlaylistService = new LoginFactory(this).createService(PlaylistService.class);

        if (!isNewPlaylist) {

            /** Load data from existing playlist **/
            loadDataFromExistingPlaylist();
        }

        // The home button acts only when the screen was opened from settings; it then starts the
        // dashboard in a cleared task so it becomes the only screen left.
        homeBtnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utility.isFromSettings(getIntent())){
                    Intent intent = new Intent(CreateOrEditPlaylistActivity.this,DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0,0);
                }
            }
        });

    }

    /**

     * Create adapter object and assign into list

     */

    private void loadDataFromExistingPlaylist() {

        // A new adapter is built on each call, so this method also serves as the refresh after a
        // delete or a reload.
        PlaylistAdapter adapter = new PlaylistAdapter(this);

        adapter.addItems(mPlayList.getVideo_links()); // videos of the existing playlist

        listView.setAdapter(adapter);

        // Update text view
        txt_select_videos.setText(adapter.getCount() + " videos"); // Number of videos from list

        // Hides the count label when the playlist has no videos, e.g. after deleting the last one.
        txt_select_videos.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Fetches the playlist again by user id and name and keeps only the first result. An empty
     * result or missing body throws inside the try, and the screen is then left as it was; network
     * failure is ignored.
     */
    private void loadPlaylistData() {

        mPlaylistService.getPlaylistInfo(mLoginHelper.getString("user_id"), mPlayList.getName()).enqueue(new Callback<ViewPlayListResponse>() {
            @Override
            public void onResponse(Call<ViewPlayListResponse> call, Response<ViewPlayListResponse> response) {
                if(response.isSuccessful()){
                    try {
                        mPlayList = response.body().getResult().get(0);
                        loadDataFromExistingPlaylist();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ViewPlayListResponse> call, Throwable t) {
            }
        });

    }

    /**
     * Adds the menu's done action, which onOptionsItemSelected routes to clickDone.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.create_playlist, menu); // add menu done button manually
        return super.onCreateOptionsMenu(menu);

    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle done button clicked

        if (item.getItemId() == R.id.action_done) {
            // clickDone returns true only when edit-mode validation fails; otherwise the event
            // falls through to super.
            if(clickDone())
                return true;
        } else if(item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Create mode hands everything to createPlayList. Edit mode checks the name, calls
     * updatePlayList only for a changed name, and otherwise closes at once. The boolean result is
     * true only for the empty-name case in edit mode.
     */
    private boolean clickDone() {

        if (isNewPlaylist) {

            createPlayList();

        } else {

            String playListName = etPlayList.getText().toString().trim();

            if (TextUtils.isEmpty(playListName)) { // validate

                Toast.makeText(CreateOrEditPlaylistActivity.this, "Enter play list name.", Toast.LENGTH_SHORT).show();

                return true;

            }

            // The comparison ignores case, so renaming "Road Trip" to "road trip" counts as
            // unchanged and sends no update.
            if (!playListName.equalsIgnoreCase(mPlayList.getName())) { // don't need to hit update api if name is not updated

                updatePlayList(playListName);

            } else {

                if(isForEdit) {

                    /** if its from edit activity **/

                    Intent intent = new Intent();

                    // Serializes the current mPlayList, including any videos reloaded or deleted
                    // on this screen, for the caller to read from "data".
                    intent.putExtra("data", new Gson().toJson(mPlayList));

                    setResult(RESULT_OK, intent); // return updated playlist to previous screen

                }

                /** finish the editing screen **/
                finish();

            }

        }
        // Also reached in create mode, before the create request has finished.
        return false;
    }

    /**
     * Create adapter class for list view
     */

    public class PlaylistAdapter extends BaseAdapter {
        /**
         * Inner class so it can read isNewPlaylist, mPlayList and mPlaylistService of the activity
         * it belongs to.
         */
        final Context mContext;
        private List<VideoLinks> mList = new ArrayList<VideoLinks>(); // Defining initial list as empty
        private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

        public PlaylistAdapter(Context mContext) {
            this.mContext = mContext;
        }

         /**
         * Replace the adapter items with a copy of the given list
         */

        public void addItems(List<VideoLinks> list) {

            // The copy means later removals from mPlayList's list do not change what is shown
            // until addItems runs again.
            mList = new ArrayList<VideoLinks>(list);  // Copy of the given list

            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override

        public VideoLinks getItem(int i) {

            return mList.get(i);

        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id, since the items carry no stable id of their
            // own.
            return i;
        }

        /**
         * Reuses a recycled row when given one. The link of each item is parsed as JSON into an
         * ExtractVideo, and missing title or duration fall back to "Unknown title" and "00:00".
         */
        @Override
        public View getView(final int position, View root, ViewGroup viewGroup) {
            if (root == null) {
                root = LayoutInflater.from(mContext).inflate(R.layout.playlist_videos_row, null);
            }

            ExtractVideo model = getDetailsFromString(getItem(position).getLink()); // from added or existing items

            ImageView imageView = (ImageView) root.findViewById(R.id.imageView);
            TextView title = (TextView) root.findViewById(R.id.title);
            TextView duration = (TextView) root.findViewById(R.id.duration);

            title.setText(model.getTitle() == null ? "Unknown title" : model.getTitle());

            duration.setText(model.getDuration() == null ? "00:00" : model.getDuration());

            String videoId = model.getVideoId();

            // Cuts off a playlist suffix: a videoId of "abc123&list=XYZ" becomes "abc123" before
            // it is used in the thumbnail URL.
            if (videoId.contains("&list")) {

                videoId = videoId.substring(0, videoId.indexOf("&list"));

            }

            // Fall back to the YouTube thumbnail when no image url is given
            String imageUrl = TextUtils.isEmpty(model.getImage_url()) ? String.format("http://img.youtube.com/vi/%s/0.jpg", videoId) : model.getImage_url();

            // Loads the thumbnail asynchronously, showing R.drawable.defaultimage through the
            // display options while it loads.
            ImageLoader.getInstance().displayImage(imageUrl, imageView,

                    NortavanImage.getInstance().getDisplayImageOption(mContext, R.drawable.defaultimage, "", ""), animateFirstListener);

            ImageView delete = (ImageView) root.findViewById(R.id.delete);

            // In create mode the videos are still local, so there is no server copy to delete and
            // the button is hidden.
            if (isNewPlaylist) {
                delete.setVisibility(View.GONE);
            }

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!isNewPlaylist){

                        // The position is the one captured when this row was bound; deleteVideo
                        // later uses it as the index to remove.
                        deleteVideo(position, getItem(position).getLink());

                    }else {

                        Toast.makeText(mContext, "Delete needs to be implement for new playlist", Toast.LENGTH_SHORT).show();

                    }
                }
            });
            return root;
        }

        /**
         * Asks the server to remove the link from the named playlist. On an "ok" status it removes
         * the same index from mPlayList and rebuilds the list; any other outcome shows one failure
         * toast.
         */
        private void deleteVideo(final int position, final String videoLink) {

            final ProgressDialog progressDialog = MyDialog.showProgress(mContext);

            mPlaylistService.deleteVideoFromPlaylist(mLoginHelper.getString("user_id"), getType(),

                    videoLink, mPlayList.getName()).enqueue(new Callback<CommonPlaylistResponse>() {

                @Override

                public void onResponse(Call<CommonPlaylistResponse> call, Response<CommonPlaylistResponse> response) {

                    if (progressDialog != null) {

                        progressDialog.dismiss();

                    }

                    // Stays false for an unsuccessful HTTP response, a status other than "ok", or
                    // an exception while reading the body, so each of these ends in the same
                    // failure toast.
                    boolean isDeleted = false;

                    if (response.isSuccessful()) {

                        try {

                            if ("ok".equalsIgnoreCase(response.body().getStatusMessage())) { // From api response

                                isDeleted = true;

                                Toast.makeText(CreateOrEditPlaylistActivity.this, "Video has been deleted.", Toast.LENGTH_SHORT).show();

                                // Removes by index, relying on the list order matching the rows
                                // shown since the last rebuild.
                                mPlayList.getVideo_links().remove(position); // remove video from current list

                                loadDataFromExistingPlaylist(); // update view

                            }
                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                    }

                    if (!isDeleted){

                        Toast.makeText(CreateOrEditPlaylistActivity.this, "Video delete failed.", Toast.LENGTH_SHORT).show();

                    }

                }
                @Override
                public void onFailure(Call<CommonPlaylistResponse> call, Throwable t) {

                    // Something went wrong

                    if (progressDialog != null) {

                        progressDialog.dismiss();

                    }

                    Toast.makeText(CreateOrEditPlaylistActivity.this, "Video delete failed.", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    /**
     * Sends the picked videos, as a JSON array string, to the existing playlist. After an "ok" it
     * broadcasts PLAYLIST_REFRESH for other screens and reloads from the server, because the local
     * mPlayList does not yet hold the new videos.
     */
    private void addVideosPlayList(String videoLinks) {

        final ProgressDialog progressDialog = MyDialog.showProgress(this);

        mPlaylistService.addVideoToPlaylist(mLoginHelper.getString("user_id"), getType(),

                videoLinks, mPlayList.getName()).enqueue(new Callback<CommonPlaylistResponse>() {

            @Override

            public void onResponse(Call<CommonPlaylistResponse> call, Response<CommonPlaylistResponse> response) {

                if (progressDialog != null) {

                    progressDialog.dismiss();

                }

                if (response.isSuccessful()) {

                    if ("ok".equalsIgnoreCase(response.body().getStatusMessage())) { // from api

                        Toast.makeText(CreateOrEditPlaylistActivity.this, "Playlist updated successfully.", Toast.LENGTH_SHORT).show();

                        LocalBroadcastManager.getInstance(CreateOrEditPlaylistActivity.this).sendBroadcast(new Intent("PLAYLIST_REFRESH"));

                        // The reload rebuilds listView from the server copy once it arrives.
                        loadPlaylistData(); // reload playlist data

                    } else {

                        Toast.makeText(CreateOrEditPlaylistActivity.this, "Adding videos failed.", Toast.LENGTH_SHORT).show();

                    }
                } else {

                    Toast.makeText(CreateOrEditPlaylistActivity.this, "Adding videos failed.", Toast.LENGTH_SHORT).show();

                }

            }
            @Override

            public void onFailure(Call<CommonPlaylistResponse> call, Throwable t) {

                if (progressDialog != null) {

                    progressDialog.dismiss();

                }

                Toast.makeText(CreateOrEditPlaylistActivity.this, "Adding videos failed.", Toast.LENGTH_SHORT).show();

            }

        });

    }

    /**
     * Renames the playlist by its id; on an "ok" status it closes the screen without setting a
     * result.
     */
    private void updatePlayList(String playListName) {

        final ProgressDialog progressDialog = MyDialog.showProgress(this);

        mPlaylistService.updatePlaylist(mLoginHelper.getString("user_id"), getType(),

                mPlayList.getId(), playListName).enqueue(new Callback<CommonPlaylistResponse>() {

            @Override
            public void onResponse(Call<CommonPlaylistResponse> call, Response<CommonPlaylistResponse> response) {

                if (progressDialog != null) {

                    progressDialog.dismiss();

                }

                if (response.isSuccessful()) {

                    if ("ok".equalsIgnoreCase(response.body().getStatusMessage())) { // from api

                        Toast.makeText(CreateOrEditPlaylistActivity.this, "Playlist has been updated.", Toast.LENGTH_SHORT).show();

                        finish(); // Finish this activity

                    } else {

                        Toast.makeText(CreateOrEditPlaylistActivity.this, "Playlist update failed.", Toast.LENGTH_SHORT).show();

                    }

                } else {

                    Toast.makeText(CreateOrEditPlaylistActivity.this, "Playlist update failed.", Toast.LENGTH_SHORT).show();

                }

            }
            @Override

            public void onFailure(Call<CommonPlaylistResponse> call, Throwable t) {

                if (progressDialog != null) {

                    progressDialog.dismiss();

                }

                Toast.makeText(CreateOrEditPlaylistActivity.this, "Playlist update failed.", Toast.LENGTH_SHORT).show();

            }

        });

    }

    /**
     * Sends the name and the chosen videos to the server; an empty name stops here with a toast.
     * An empty selection is still sent, as "[]".
     */
    private void createPlayList() {

        // create new playlist

        String playlistName = etPlayList.getText().toString().trim();

        if (TextUtils.isEmpty(playlistName)) {

            Toast.makeText(this, "Enter playlist name.", Toast.LENGTH_SHORT).show();

            return;

        }

        // Each element put in this array is a string, not an object, so the body is an array of
        // escaped JSON strings such as ["{\"title\":\"A\",...}"].
        JSONArray jsonArray = new JSONArray();

        for (Favourite favourite : list) {

            // Format json object as expected from server

            String json = formatPlaylist(favourite.getUrl(), favourite.getVideo_link(), favourite.getTitle(), favourite.getDuration());

            jsonArray.put(json);

        }

        final ProgressDialog progressDialog = MyDialog.showProgress(this);

        mPlaylistService.createPlaylist(mLoginHelper.getString("user_id"), getType(),

                jsonArray.toString(), playlistName).enqueue(new Callback<CommonPlaylistResponse>() {

            @Override

            public void onResponse(Call<CommonPlaylistResponse> call, Response<CommonPlaylistResponse> response) {

                if (progressDialog != null) {

                    progressDialog.dismiss();

                }

                if (response.isSuccessful()) {

                    if ("ok".equalsIgnoreCase(response.body().getStatusMessage())) { // from api

                        Toast.makeText(CreateOrEditPlaylistActivity.this, "Playlist created successfully.", Toast.LENGTH_SHORT).show();

                        // Tells other screens listening for PLAYLIST_REFRESH to reload before this
                        // one closes.
                        LocalBroadcastManager.getInstance(CreateOrEditPlaylistActivity.this).sendBroadcast(new Intent("PLAYLIST_REFRESH"));

                        finish();

                    } else {

                        Toast.makeText(CreateOrEditPlaylistActivity.this, "Playlist creation failed.", Toast.LENGTH_SHORT).show();

                    }
                } else {

                    Toast.makeText(CreateOrEditPlaylistActivity.this, "Playlist creation failed.", Toast.LENGTH_SHORT).show();

                }
            }
            @Override
            public void onFailure(Call<CommonPlaylistResponse> call, Throwable t) {

                if (progressDialog != null) {

                    progressDialog.dismiss();

                }

                Toast.makeText(CreateOrEditPlaylistActivity.this, "Playlist creation failed.", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Callback from child fragment to handle list of selected videos
     */

    @Override
    public void onVideosListReceived(List<Favourite> list) {

        // Create mode only stores and shows the selection locally; edit mode sends it to the
        // server right away.
        if(isNewPlaylist) {

            // handle while user wants to create new play list
            this.list = list; // default list
            // The new selection replaces the old one instead of adding to it, and the adapter is
            // rebuilt from scratch.
            PlaylistAdapter adapter = new PlaylistAdapter(this);
            List<VideoLinks> linksList = new ArrayList<>();
            for(Favourite favourite : list){

                // Create VideoLinks from Favourite object
                VideoLinks videoLinks = new VideoLinks();
                // Builds the link in the same JSON form the server stores, so getView can parse
                // create-mode rows the same way as existing ones.
                String videoLink = formatPlaylist(favourite.getUrl(), favourite.getVideo_link(), favourite.getTitle(), favourite.getDuration());
                videoLinks.setLink(videoLink);
                videoLinks.setTitle(favourite.getTitle());
                videoLinks.setDuration(favourite.getDuration());
                linksList.add(videoLinks);
            }

            adapter.addItems(linksList); // Add items to the adapter

            listView.setAdapter(adapter);
            txt_select_videos.setText(adapter.getCount() + " videos"); // Number of videos from list
            txt_select_videos.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);

        }else {

            // Handle while user wants to add to existing playlist
            JSONArray jsonArray = new JSONArray();

            for (Favourite favourite : list) {

                // Format json object as expected from server
                String json = formatPlaylist(favourite.getUrl(), favourite.getVideo_link(), favourite.getTitle(), favourite.getDuration());
                jsonArray.put(json);

            }
            // The on-screen list changes only after the server accepts the videos and the playlist
            // is reloaded.
            addVideosPlayList(jsonArray.toString());

        }
    }

    /**
     * Format the object in a way how the apis want it done
     */
    private String formatPlaylist(String image_url, String videoId, String title, String duration) {
        // Builds one ExtractVideo JSON string, trimming any "&list" suffix from the id first. Gson
        // leaves out fields that are null. If anything throws, the videoId is returned as it
        // stands instead of JSON.
        try {
            // Create ExtractVideo object
            ExtractVideo extractVideo = new ExtractVideo();
            extractVideo.setTitle(title);

            if (videoId.contains("&list")) {

                videoId = videoId.substring(0, videoId.indexOf("&list"));

            }
            extractVideo.setVideoId(videoId);
            extractVideo.setDuration(duration);
            extractVideo.setImage_url(image_url);
            return new Gson().toJson(extractVideo);
        } catch (Exception e) {
            return videoId;
        }
    }

    /**
     * A link that is not a JSON object makes Gson throw; the fallback then keeps the raw string as
     * videoId, so the row shows "Unknown title" and a YouTube thumbnail built from that string.
     */
    public static ExtractVideo getDetailsFromString(String json) {
        try {
            return new Gson().fromJson(json, ExtractVideo.class);
        } catch (Exception e) {
            ExtractVideo video = new ExtractVideo();
            video.setVideoId(json);
            return video;
        }
    }
    /**
     * Its field names are the JSON keys written by formatPlaylist and read by
     * getDetailsFromString, so renaming a field changes the format stored on the server.
     */
    public static class ExtractVideo {
        private String title;
        private String videoId;
        private String duration;
        private String image_url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the close animation, matching the back button in onCreate.
        overridePendingTransition(0,0);
    }
    /**
     * Marks the settings tab as selected when the screen was opened from settings, and the home
     * tab otherwise. Runs after onCreate and on every return to this screen, setting the title
     * again from "playlist_name" or to "Videos" when that extra is absent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(getIntent() != null){
            if(Utility.isFromSettings(getIntent())){
                if(settingsBtnIV != null){
                    settingsBtnIV.setSelected(true);
                }
            }else {
                if(homeBtnIV !=null){
                    homeBtnIV.setSelected(true);
                }
            }
        }else {
            if(homeBtnIV !=null){
                homeBtnIV.setSelected(true);
            }
        }
        if(getIntent() != null && getIntent().getStringExtra("playlist_name") != null){
            setTitle(getIntent().getStringExtra("playlist_name"));
        }else
            setTitle("Videos");
    }
}
