/*
 * ListView adapter that shows playlist names, drawing the first row with the create-playlist icon
 * and every other row with the play icon.
 */
package in.nortavan.bulbulapplication.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.nortavan.bulbulapplication.R;
import in.nortavan.playlist.PlayList;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends BaseAdapter{

    private List<PlayList> mList = new ArrayList<>();
    final Context mContext;
    public PlaylistAdapter(Context context){
        mContext = context;
    }

    public void addItems(List<PlayList> list){
        // Copies the given list, so later changes to the caller's list do not reach the adapter,
        // then redraws the list.
        mList = new ArrayList<>(list);
        notifyDataSetChanged();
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
        // Ids are just positions, so they change whenever addItems replaces the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            // Inflates only when no recycled row is passed in; because the parent is null, the
            // layout attributes on the row's root are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.playlist_row_item, null);
        }
        ImageView img = (ImageView) view.findViewById(R.id.imageView);
        // Position 0 always gets the create icon, whatever item sits there.
        if(i == 0){
            img.setImageResource(R.drawable.btn_createplaylist);
        }else{
            img.setImageResource(R.drawable.btn_play_playlist);
        }
        TextView title = (TextView) view.findViewById(R.id.txt_playlist_title);
        title.setText(getItem(i).getName());
        return view;
    }
}
