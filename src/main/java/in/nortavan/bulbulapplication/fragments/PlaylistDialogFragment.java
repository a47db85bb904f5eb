/*
 * Shows a dialog listing the user's playlists, with a fixed "Create a new playlist" row at
 * position 0 above them. On view creation the list is first filled from a Gson JSON cache kept
 * through LoginHelper, then a Retrofit request for the stored user id refreshes both the cache and
 * the rows when a body arrives. Tapping row 0 opens the create screen; tapping any other row opens
 * either that playlist's videos or its edit screen, depending on the host activity, and the dialog
 * then dismisses itself. onCreate must run before onViewCreated, because it builds the adapter,
 * the fixed row and the service that the view code uses.
 */
package in.nortavan.bulbulapplication.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.smacx.login.LoginHelper;
import com.velbevel.smacx.login.api.LoginFactory;
import com.google.gson.Gson;

import in.nortavan.api.PlaylistService;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.activity.NewVideosDashboardActivity;
import in.nortavan.bulbulapplication.activity.PlaylistVideosActivity;
import in.nortavan.bulbulapplication.activity.VideosCategoryActivity;
import in.nortavan.playlist.CreateOrEditPlaylistActivity;
import in.nortavan.playlist.PlayList;
import in.nortavan.playlist.ViewPlayListResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaylistDialogFragment extends DialogFragment implements AdapterView
        .OnItemClickListener {

    /**
     * Key under which the last server response body is stored as JSON, so rows can be shown before
     * the network call returns.
     */
    private static final String PLAYLIST_LIST = "playlist_list";
    private ListView mListView;
    private PlaylistService mPlaylistService;
    private LoginHelper mLoginHelper;
    private PlaylistDialogAdapter adapter;
    /**
     * Only its name is set. prepareList puts this same instance at index 0 on every refresh, which
     * is why both getView and onItemClick treat position 0 as the create action.
     */
    private PlayList createPlayList;
    public PlaylistDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Adapter over its own copy of the rows; the position doubles as the item id.
     */
    public class PlaylistDialogAdapter extends BaseAdapter {
        private List<PlayList> mList = new ArrayList<>();
        final Context mContext;

        public PlaylistDialogAdapter(Context context){
            mContext = context;
        }

        public void addItems(List<PlayList> list){
           // The whole list is replaced by a copy, so later changes to the caller's list do not
           // change what is shown.
           mList = new ArrayList<>(list);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public PlayList getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout
                        .playlist_row_item, null);
            } else {
                view = convertView;
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            // The icon is set on every call, not only on inflation, because a recycled row view
            // may still carry the other icon.
            if(i==0){
                imageView.setImageResource(R.drawable.playlist_icon);
            }else{
                imageView.setImageResource(R.drawable
                        .play_playlist_icon);
            }

            TextView title = (TextView) view.findViewById(R
                    .id.txt_playlist_title);
            PlayList item = getItem(i);
            title.setText(item.getName());
            return view;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so that onViewCreated can attach it and prepareList can fill it before any
        // server answer arrives.
        adapter = new PlaylistDialogAdapter(getActivity());
         createPlayList = new PlayList();
        mLoginHelper = new LoginHelper(getActivity());
        createPlayList.setName("Create a new playlist");
        LoginFactory loginFactory = new LoginFactory(getActivity());
        mPlaylistService = loginFactory.createService(PlaylistService.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_playlist_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.listView);
        mListView.setAdapter(adapter);
        String playListResponse = mLoginHelper.getString(PLAYLIST_LIST);
        List<PlayList> result = null;
        // With no stored string, an empty list is used, so the dialog shows only the create row
        // until the server answers.
        if(playListResponse!=null){
            ViewPlayListResponse cachedResponse = new Gson().fromJson(playListResponse,ViewPlayListResponse.class);
            // A null parse result is also turned into an empty list rather than passed on.
            result = cachedResponse == null ? new ArrayList<PlayList>() : cachedResponse.getResult();
            prepareList(result);
        }else{
            result = new ArrayList<>();
            prepareList(result);
        }


        // Retrofit on Android runs this callback on the main thread, which lets it update the
        // adapter directly.
        Call<ViewPlayListResponse> call = mPlaylistService.getPlaylist(mLoginHelper
                .getString("user_id"));
        call.enqueue(new Callback<ViewPlayListResponse>() {
            @Override
            public void onResponse(Call<ViewPlayListResponse> call,
                                   Response<ViewPlayListResponse> response) {
                // A null body leaves the cache and the shown rows as they are.
                if (response.body() == null) {
                    return;
                }
                // The whole body is cached, so the next time the dialog opens it shows these rows
                // at once.
                mLoginHelper.saveString(PLAYLIST_LIST,
                        new Gson().toJson(response.body()));

                List<PlayList> result = response.body()==null? new ArrayList<PlayList>(): response
                        .body()
                        .getResult();
                prepareList(result);

            }

            // Failures are ignored; whatever rows were already shown, cached or just the create
            // row, stay.
            @Override
            public void onFailure(Call<ViewPlayListResponse> call, Throwable t) {

            }
        });

        mListView.setOnItemClickListener(this);
    }

    /**
     * Expects a non-null list. Example: with two playlists the adapter gets three rows, and
     * positions 1 and 2 map to result indexes 0 and 1.
     */
    private void prepareList(List<PlayList> result){
        List<PlayList> tempList = new ArrayList<>();
        tempList.add(createPlayList);
        tempList.addAll(result);
        adapter.addItems(tempList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        Intent mIntent;
        if(i == 0){//Create playlist
            mIntent = new Intent(getActivity(), CreateOrEditPlaylistActivity.class);
            // The extra screen_type 2 is added only when the host activity's class name contains
            // "SettingsActivity".
            if(getActivity().getComponentName().getClassName().contains("SettingsActivity")){
                mIntent.putExtra("screen_type", 2);
            }
            startActivity(mIntent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        }else{
            // From these two video-browsing hosts, a playlist row opens its videos. An empty
            // playlist shows a toast instead and opens nothing, but the dialog is still dismissed
            // below.
            if(getActivity() instanceof VideosCategoryActivity || getActivity() instanceof NewVideosDashboardActivity){
                mIntent = new Intent(getActivity(), PlaylistVideosActivity.class);
                mIntent.putExtra("new_playlist", false);
                if(getActivity().getComponentName().getClassName().contains("SettingsActivity")){
                    mIntent.putExtra("screen_type", 2);
                }
                PlayList playList = (PlayList) parent.getAdapter().getItem(i);
                if((playList.getVideo_links()).isEmpty()) {
                    Toast.makeText(getActivity(), "Playlist is empty. Add more videos from Settings > Playlist.", Toast.LENGTH_LONG).show();
                } else {
                    mIntent.putExtra("playlist_name", playList.getName());
                    // The whole playlist goes to the next screen as JSON under "data", alongside
                    // its name.
                    mIntent.putExtra("data", new Gson().toJson(playList));
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                }
            }else {
                // Any other host opens the edit screen for the tapped playlist, with new_playlist
                // false to mark it as existing.
                mIntent = new Intent(getActivity(), CreateOrEditPlaylistActivity.class);
                mIntent.putExtra("new_playlist", false);
                PlayList playList = (PlayList) parent.getAdapter().getItem(i);
                mIntent.putExtra("playlist_name", playList.getName());
                if(getActivity().getComponentName().getClassName().contains("SettingsActivity")){
                    mIntent.putExtra("screen_type", 2);
                }
                mIntent.putExtra("data", new Gson().toJson(playList));

                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.hold);
            }
        }

        // Runs after every tap, whichever branch was taken.
        dismiss();
    }
}
