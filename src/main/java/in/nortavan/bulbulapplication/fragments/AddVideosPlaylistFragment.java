/*
 * Shows a dialog with a grid of videos. The user can tick several of them, and the ticked ones go
 * to a registered callback when the dialog closes. When the view is created it first reads a JSON
 * result cached under a fixed key. Only when that gives no items, and a network is available, does
 * it ask the video service for a batch and cache the response body. Both paths go through
 * prepareList, which pre-ticks entries whose ids match the list from setSelectedList before
 * loading them into the adapter. Selection lives in the adapter as a set of grid positions, and
 * picked videos are read back by position.
 */
package in.nortavan.bulbulapplication.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.smacx.login.LoginHelper;
import com.velbevel.smacx.login.api.LoginFactory;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.api.VideoService;
import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.Request;
import in.nortavan.bulbulapplication.bean.ResultObject;
import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.image.NortavanImage;
import in.nortavan.utils.NortavanUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddVideosPlaylistFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private GridView gridView;

    private VideosAdapter adapter;

    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

    private VideoService mVideoService;

    private View progressBarCircularIndetermininate;

    private LoginHelper mLoginHelper;

    /**
     * Storage key for the cached JSON response. Once saved, later dialogs read the list from here
     * and skip the network request whenever it holds items.
     */
    private static final String ADD_VIDEOS = "add_videos";

    private List<Favourite> selectedList;

    private OnVideoListCallBack callBack;

    /**
     * This is read by prepareList, so it must be set before the list loads, or nothing is
     * pre-ticked. A null list pre-ticks nothing.
     */
    public void setSelectedList(List<Favourite> selectedList) {
        this.selectedList = selectedList;
    }

    /**
     * With no callback set, the add button only dismisses the dialog.
     */
    public void setOnVideoCallBack(OnVideoListCallBack callBack) {
        this.callBack = callBack;
    }

    public AddVideosPlaylistFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new VideosAdapter(getActivity());
        mVideoService = LoginFactory.getFactory().createService(VideoService.class);
        mLoginHelper = new LoginHelper(getActivity());
        // setStyle has to run here, before onCreateDialog builds the dialog, for the no-title
        // style and theme to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Taps outside the dialog do not close it, so the selection is normally handed back
        // through the add button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_add_video_playlist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.gridView);
        progressBarCircularIndetermininate = view.findViewById(R.id.progressBarCircularIndetermininate);
        view.findViewById(R.id.btn_add_to_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addVideosToPlaylist();
            }
        });
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // The request asks for the first 30 items from offset 0, with label "Tv" and no age group
        // or category filter.
        Request request = new Request();
        request.setLabel("Tv");
        request.setAge_group("");
        request.setCategory("");
        request.setCount(30);
        request.setOffset(0);
        // Use the cached list when available, otherwise fetch from the server
        String json = mLoginHelper.getString(ADD_VIDEOS);
        if(json != null) {
            Gson g = new Gson();
            ResultObject obj = g.fromJson(json, ResultObject.class);
            // A null parse result falls back to an empty list, so the adapter stays empty and the
            // network branch below is tried.
            prepareList(obj == null ? new ArrayList<Favourite>() : obj.getResult());
        }
        // If the cache filled the adapter, no request is sent and only the spinner is hidden.
        if (!adapter.isEmpty()) {
            progressBarCircularIndetermininate.setVisibility(View.GONE);
        } else if(NortavanUtils.getInstance().isNetworkAvailable(getActivity())) {
            mVideoService.getVideos(request).enqueue(new Callback<ResultObject>() {
                @Override
                public void onResponse(Call<ResultObject> call, Response<ResultObject> response) {
                    try {
                        // The spinner is hidden first, so it goes away even if reading the body
                        // throws inside this try.
                        progressBarCircularIndetermininate.setVisibility(View.GONE);
                        prepareList(response.body().getResult());
                        // The body is cached only after prepareList has run, so the next dialog
                        // can load from the cache.
                        mLoginHelper.saveString(ADD_VIDEOS, new Gson().toJson(response.body()));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResultObject> call, Throwable t) {
                    if (progressBarCircularIndetermininate != null)
                        progressBarCircularIndetermininate.setVisibility(View.GONE);
                }
            });
        } else {
            // When offline with no cached items, the spinner is hidden and the grid stays empty.
            if (progressBarCircularIndetermininate != null)
                progressBarCircularIndetermininate.setVisibility(View.GONE);
        }
    }

    private void addVideosToPlaylist() {
        if (callBack != null) {
            // The adapter returns the ticked items in ascending position order, not in the order
            // they were tapped.
            callBack.onVideosListReceived(adapter.getSelectedList());
        }
        dismiss();
    }

    /**
     * The positions ticked here are indices into result, and result becomes the adapter's list in
     * addItems. This is why the marks made before addItems line up with the rows.
     */
    private void prepareList(List<Favourite> result) {
        try {
            List<Object> idList = new ArrayList<>();

            for(int i = 0; selectedList != null && i < selectedList.size(); i++) {
                idList.add(selectedList.get(i).getId());
            }

            // Mark the videos that are already selected
            if (!idList.isEmpty()) {
                // For example, if the selected ids are [7, 9] and the result ids are [3, 9, 7],
                // positions 1 and 2 are ticked. Each matching result position is toggled once,
                // even when selectedList repeats an id.
                for(int i = 0; result != null && i < result.size(); i++) {
                    if(idList.contains(result.get(i).getId())) {
                        adapter.toggleSelectedItem(i);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // addItems does not clear mSelected, so the marks set above survive the list being loaded.
        adapter.addItems(result);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The grid position i equals the index in the adapter's list, so tapping a row ticks or
        // unticks that video.
        adapter.toggleSelectedItem(i);
    }


    public interface OnVideoListCallBack {
        public void onVideosListReceived(List<Favourite> videos);
    }


    public class VideosAdapter extends BaseAdapter {

        private List<Favourite> mList = new ArrayList<>();

        /**
         * Each key is a ticked position and its value is the same position. A key being present is
         * what marks a row as selected.
         */
        private SparseArray<Integer> mSelected = new SparseArray<Integer>();

        final Context mContext;

        public VideosAdapter(Context context) {
            mContext = context;
        }

        public void addItems(List<Favourite> list) {
            // The incoming list is copied and replaces the current one rather than being appended.
            // Later changes to the caller's list therefore do not reach the grid.
            mList = new ArrayList<>(list);
            notifyDataSetChanged();
        }

        /**
         * Each call flips the state. For example, toggling position 4 twice leaves it unselected.
         * The grid is then redrawn so the overlay follows.
         */
        public void toggleSelectedItem(int position) {
            if(mSelected.get(position) != null) {
                mSelected.remove(position);
            } else {
                mSelected.put(position, position);
            }
            notifyDataSetChanged();
        }

        public List<Favourite> getSelectedList() {
            List<Favourite> list = new ArrayList<>();
            try {
                // SparseArray keeps keys in ascending order. For example, ticks made at 5 and then
                // 2 yield the items at 2 and then 5. A position past the list end throws, and the
                // items collected up to that point are still returned.
                for (int i = 0; i < mSelected.size(); i++) {
                    list.add(mList.get(mSelected.keyAt(i)));
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            return list;
        }
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Favourite getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, which matches how selection is keyed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep the overlay state of their previous position, so both branches
            // below set its visibility explicitly.
            if(convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.frag_add_videos_playlist_row, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            ImageView holder = (ImageView) convertView.findViewById(R.id.select_holder);
            // The thumbnail loads asynchronously, with the default video icon as a placeholder.
            ImageLoader.getInstance().displayImage(getItem(position).getUrl(), imageView, NortavanImage.getInstance().getDisplayImageOption(getActivity(), R.drawable.default_icon_videos, "", ""), animateFirstListener);
            if(mSelected.get(position) != null && position == mSelected.get(position)) {
                holder.setVisibility(View.VISIBLE);
            } else {
                holder.setVisibility(View.GONE);
            }
            ((TextView)convertView.findViewById(R.id.txt_duration)).setText(getItem(position).getDuration()+"");
            return convertView;
        }
    }
}
