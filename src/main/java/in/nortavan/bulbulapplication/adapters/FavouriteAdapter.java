package in.nortavan.bulbulapplication.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.interfaces.OnEventListener;
import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.image.NortavanImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists favourite rows from the home_screen_item layout. Row count and items are read from its own
 * list field rather than the list held by ArrayAdapter.
 */
public class FavouriteAdapter extends ArrayAdapter<Favourite>
{
    private List<Favourite> favouriteArrayList = new ArrayList<Favourite>();
    private LayoutInflater inflater;
    private OnEventListener onEventListener;
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
    private Activity context;
    private String categoryName;

    public FavouriteAdapter(Activity context, int resource, List<Favourite> favouriteArrayList, OnEventListener onEventListener)
    {
        super(context, resource, favouriteArrayList);
        this.context = context;
        this.onEventListener = onEventListener;
        this.favouriteArrayList = favouriteArrayList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<Favourite> getFavouriteArrayList() {
        return favouriteArrayList;
    }

    public void setFavouriteArrayList(List<Favourite> favouriteArrayList) {
        // getItem and getCount read this field, so the rows shown follow whatever list is set
        // here.
        this.favouriteArrayList = favouriteArrayList;
    }

    @Override
    public Favourite getItem(int position) {
        return favouriteArrayList.get(position);
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public int getCount() {
        return favouriteArrayList.size();
    }

    /**
     * This method will load the data in every view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reads the adapter's own list field, so the position must be below the size of that list.
        final Favourite favourite = getItem(position);

        ViewHolder viewHolder;
        // A new row view is inflated only when there is no recycled one. The holder is kept in the
        // view tag, so each row view runs findViewById only once.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.home_screen_item,parent, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
            viewHolder.imageViewLL = (LinearLayout) convertView.findViewById(R.id.imageViewLL);
            viewHolder.videoIcon = (ImageView) convertView.findViewById(R.id.video_play);
            viewHolder.unreadBlueView = convertView.findViewById(R.id.unreadBlueViewID);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows keep their earlier state, so each visible state is set again on every
        // bind.
        viewHolder.videoIcon.setVisibility(View.VISIBLE);

        // The unread marker is set in both branches so a recycled row does not keep the last row's
        // marker.
        if(favourite.isNewItem()){
            viewHolder.unreadBlueView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.unreadBlueView.setVisibility(View.GONE);
        }

        // Title comes first, then description, then empty text, with surrounding whitespace
        // trimmed. The empty case is set explicitly so a recycled row does not keep stale text.
        if (!TextUtils.isEmpty(favourite.getTitle())) {
            viewHolder.textView.setText((favourite.getTitle() != null) ? favourite.getTitle().trim() : "");
        }else if(!TextUtils.isEmpty(favourite.getDescription())) {
            viewHolder.textView.setText(favourite.getDescription().trim());
        }else{
            viewHolder.textView.setText("");
        }

        // No image request is started for a null or empty URL.
        if (!TextUtils.isEmpty(favourite.getUrl())) {
            ImageLoader.getInstance().displayImage(favourite.getUrl(), viewHolder.imageView, NortavanImage.getInstance().
                    getDisplayImageOption(context, R.drawable.default_icon_videos, "", ""), animateFirstListener);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids change whenever rows are inserted or removed.
        return position;
    }

    private class ViewHolder
    {
        private TextView textView;
        private LinearLayout imageViewLL;
        private ImageView imageView, videoIcon;
        private View unreadBlueView;
    }
}
