/*
 * Turns a playlist passed as JSON into a list of Favourite items and shows them in a GridView.
 * Each VideoLinks entry is parsed by CreateOrEditPlaylistActivity.getDetailsFromString and copied
 * field by field into a Favourite. The same list backs the grid adapter, the single-video tap and
 * the play-all button, so grid positions index it directly. All playback goes to PlayerActivity
 * with "Playlist" as the fables extra.
 */
package in.nortavan.bulbulapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.adapters.FavouriteAdapter;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.playlist.CreateOrEditPlaylistActivity;
import in.nortavan.playlist.PlayList;
import in.nortavan.playlist.VideoLinks;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist's videos (extra "data" = the playlist as JSON, "playlist_name"): a tap plays one video,
 * "Play all" plays the whole list in PlayerActivity.
 */
public class PlaylistVideosActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled once in onCreate and never changed afterwards, so grid positions and list indices
     * stay the same.
     */
    private List<Favourite> videos = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_videos;
    }

    @Override
    protected int getTitleDrawableId() {
        return R.drawable.header_bulbul_tv_kids;
    }

    @Override
    public String getHeaderTitle() {
        return getIntent().getStringExtra("playlist_name");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson returns null when the "data" extra is missing, and that case leaves the grid empty.
        PlayList playList = new Gson().fromJson(getIntent().getStringExtra("data"), PlayList.class);
        if (playList != null && playList.getVideo_links() != null) {
            for (VideoLinks link : playList.getVideo_links()) {
                // A link is the video's JSON (title, videoId, duration, image_url) or a bare video id.
                CreateOrEditPlaylistActivity.ExtractVideo video = CreateOrEditPlaylistActivity.getDetailsFromString(link.getLink());
                Favourite favourite = new Favourite();
                // The video id serves both as the item id and as its video_link; the thumbnail
                // goes into url.
                favourite.setId(video.getVideoId());
                favourite.setTitle(video.getTitle());
                favourite.setVideo_link(video.getVideoId());
                favourite.setDuration(video.getDuration());
                favourite.setUrl(video.getImage_url());
                videos.add(favourite);
            }
        }
        GridView gridView = (GridView) findViewById(R.id.gridView);
        // The column count comes from an integer resource, so it can differ per screen
        // configuration.
        gridView.setNumColumns(getResources().getInteger(R.integer.num_columns));
        gridView.setAdapter(new FavouriteAdapter(this, R.layout.home_screen_item, videos, null));
        gridView.setOnItemClickListener(this);
        findViewById(R.id.playlist_play_all).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PlayerActivity.class);
        // The grid adapter was built from this same list, so the tapped position is a valid index
        // into it.
        intent.putExtra("DATA", videos.get(position));
        intent.putExtra("fables", "Playlist");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only play-all is handled here; every other click goes to the base class.
        if (v.getId() != R.id.playlist_play_all) {
            super.onClick(v);
            return;
        }
        // With no videos, play-all does nothing instead of opening an empty player.
        if (videos.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("IS_PLAY_ALL", true);
        // The list is copied into an ArrayList before it is put in the intent.
        intent.putExtra("FAV_LIST", new ArrayList<>(videos));
        intent.putExtra("fables", "Playlist");
        startActivity(intent);
    }
}
