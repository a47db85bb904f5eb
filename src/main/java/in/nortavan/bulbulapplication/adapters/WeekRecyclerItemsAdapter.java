/*
 * Fills a RecyclerView grid with Favourite items, showing one cell per item. Binding a cell sets
 * its title and unread marker, picks a thumbnail placeholder by item type, and shows a play or
 * lock overlay depending on purchase state and position. It also shows a download or downloaded
 * icon, based on files under the unzip folder and the status the application object keeps for each
 * zip name. A per-category badge counts notification asset ids, and a read percentage comes from
 * the database. Items arrive through addItem or addItemsAll, and clicks are passed to the listener
 * with the bound position. The host context must be an Activity, because the constructor casts it.
 */
package in.nortavan.bulbulapplication.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.activities.util.UnzipManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.activity.SMAdventuresActivity;
import in.nortavan.bulbulapplication.activity.SMKingdomActivity;
import in.nortavan.bulbulapplication.activity.SMStoriesActivity;
import in.nortavan.bulbulapplication.activity.WeekGridDetailActivity;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.NotificationOneSignal;
import in.nortavan.bulbulapplication.download.SMACxApplication;
import in.nortavan.bulbulapplication.download.ZipDownloadStatus;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.utils.Utility;
import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.image.NortavanImage;
import in.nortavan.utils.NortavanUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class WeekRecyclerItemsAdapter extends RecyclerView.Adapter<WeekRecyclerItemsAdapter.SimpleViewHolder> {

    Activity context;
    private final Context mContext;
    private final List<Favourite> mItems;
    private OnGridItemClickListener mListener;
    /**
     * Class name of the host activity; binding checks it for "SM" to decide whether download icons
     * and lock overlays apply.
     */
    private String ACTIVITY_TAG;

    /**
     * Captured once in the constructor; status icons are sized at a tenth of these, so a
     * 1080-pixel-wide portrait screen gives 108-pixel icons.
     */
    private int screenWidth;
    private int screenHeight;
    DatabaseHelper helper;
    private AnimateFirstDisplayListener animateFirstListener;
    /**
     * Read again from preferences in each onCreateViewHolder and set by updateList, so whichever
     * ran last decides which rows show the play icon.
     */
    private boolean isUserPurchased;
    /**
     * Maps a category name to its notifications; bound rows look up their own category here to
     * build the badge count.
     */
    TreeMap<String, List<NotificationOneSignal>> badgeCountsList;

    public WeekRecyclerItemsAdapter(Context context, OnGridItemClickListener listener, TreeMap<String, List<NotificationOneSignal>> badgeCountsList) {
        animateFirstListener = new AnimateFirstDisplayListener();
        isUserPurchased = false;
        this.badgeCountsList = badgeCountsList;
        // Throws ClassCastException if the context is not an Activity; window metrics, the
        // application object and the class-name checks all depend on it.
        this.context = (Activity) context;
        mContext = context;
        mItems = new ArrayList<>();
        mListener = listener;
        ACTIVITY_TAG = this.context.getComponentName().getClassName();
        DisplayMetrics metrics = new DisplayMetrics();
        this.context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Also publishes the screen size to Utility for code outside this adapter.
        Utility.setScreenWidth(metrics.widthPixels);
        Utility.setScreenHeight(metrics.heightPixels);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        helper = new DatabaseHelper(mContext);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        isUserPurchased = NortavanUtils.getInstance().getBoolean(mContext, "user_purchased");
        View view = LayoutInflater.from(mContext).inflate(R.layout.week_detail_section_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        holder.title.setText(mItems.get(position).getTitle());

        if (mItems.get(position) != null && mItems.get(position).isNewItem()) {
            holder.unreadBlueView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadBlueView.setVisibility(View.INVISIBLE);
        }

        // Rhymes and video rows only get the play overlay and never a download status icon.
        if ("rhymes".equalsIgnoreCase(mItems.get(position).getType()) || "video".equalsIgnoreCase(mItems.get(position).getType())) {
            holder.video_play.setVisibility(View.VISIBLE);
            holder.statusIconIV.setVisibility(View.GONE);
        } else {
            //Status
            if (mItems.get(position) != null && mItems.get(position).getType() != null) {
                String url;
                // Image items are located by their url, everything else by its activity link; the
                // last path segment is used as the zip name.
                if ("image".equalsIgnoreCase(mItems.get(position).getType().toLowerCase())) {
                    url = mItems.get(position).getUrl();
                } else {
                    url = mItems.get(position).getActivity_link();
                }

                // Download status is only shown when the host activity's class name contains "SM".
                if (ACTIVITY_TAG.contains("SM")) {
                    if (url != null) {
                        SMACxApplication application = (SMACxApplication) context.getApplication();
                        String zipName = new File(url).getName();
                        File file = new File(UnzipManager.BASE_FOLDER + File.separator + zipName);
                        // The unpacked folder is looked for beside the zip, under its name without
                        // ".zip", for example story.zip and story.
                        String unzippedName = zipName.replaceAll(".zip", "");
                        File folderName = new File(UnzipManager.BASE_FOLDER + File.separator + unzippedName);
                        // If either the zip or its folder is on disk, the shared status for this
                        // zip name is overwritten with 3 before it is read back.
                        if (file.exists() || folderName.exists()) {
                            application.setSharedInteger(zipName, 3);
                        }
                        ZipDownloadStatus status = application.getSharedInteger(zipName);
                        FrameLayout.LayoutParams params;
                        // A finished download shows the downloaded icon in the bottom right
                        // corner; any other status shows the download icon centred over the
                        // thumbnail.
                        if (status == ZipDownloadStatus.READY_2_USE || status == ZipDownloadStatus.DOWNLOADED) {
                            // Portrait sizes the icon from screen width, any other orientation
                            // from screen height.
                            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                params = new FrameLayout.LayoutParams(screenWidth/10, screenWidth/10);
                            } else {
                                params = new FrameLayout.LayoutParams(screenHeight/10, screenHeight/10);
                            }
                            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                            params.setMargins(15, 15, 15, 15);
                            holder.statusIconIV.setLayoutParams(params);
                            holder.statusIconIV.setImageResource(R.drawable.downloaded_icon);
                            holder.statusIconIV.setVisibility(View.VISIBLE);
                        } else {
                            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                params = new FrameLayout.LayoutParams(screenWidth/10, screenWidth/10);
                            } else {
                                params = new FrameLayout.LayoutParams(screenHeight/10, screenHeight/10);
                            }
                            params.gravity = Gravity.CENTER;
                            params.setMargins(15, 15, 15, 15);
                            holder.statusIconIV.setLayoutParams(params);
                            holder.statusIconIV.setImageResource(R.drawable.download_icon);
                            holder.statusIconIV.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
            // Non-video rows hide the play overlay here; the lock logic below may show it again.
            holder.video_play.setVisibility(View.GONE);
        }

        // The first two positions and purchasers get the play icon, which keeps the visibility set
        // above. Other rows in "SM" activities are made visible with a lock, even if they are not
        // videos.
        if (position == 0 || position == 1 || isUserPurchased) {
            holder.video_play.setImageResource(R.drawable.icon_video_play);
        } else if (ACTIVITY_TAG.contains("SM")) {
            holder.video_play.setVisibility(View.VISIBLE);
            holder.video_play.setImageResource(R.drawable.lock_icon);
        }
        if (mItems.get(position) != null && mItems.get(position).getType() != null) {
            //Status
            String type = mItems.get(position).getType().toLowerCase();
            String url;
            if ("image".equalsIgnoreCase(type)) {
                url = mItems.get(position).getUrl();
            } else {
                url = mItems.get(position).getActivity_link();
            }
            // Repeats the status-icon logic for WeekGridDetailActivity hosts, skipping rhymes and
            // video rows.
            if (context instanceof WeekGridDetailActivity && url != null && !"rhymes".equals(type) && !"video".equals(type)) {
                SMACxApplication application = (SMACxApplication) context.getApplication();
                String zipName = new File(url).getName();
                File file = new File(UnzipManager.BASE_FOLDER + File.separator + zipName);
                String unzippedName = zipName.replaceAll(".zip", "");
                File folderName = new File(UnzipManager.BASE_FOLDER + File.separator + unzippedName);
                if (file.exists() || folderName.exists()) {
                    application.setSharedInteger(zipName, 3);
                }
                ZipDownloadStatus status = application.getSharedInteger(zipName);
                FrameLayout.LayoutParams params;
                if (status == ZipDownloadStatus.READY_2_USE || status == ZipDownloadStatus.DOWNLOADED) {
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        params = new FrameLayout.LayoutParams(screenWidth/10, screenWidth/10);
                    } else {
                        params = new FrameLayout.LayoutParams(screenHeight/10, screenHeight/10);
                    }
                    params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    params.setMargins(15, 15, 15, 15);
                    holder.statusIconIV.setLayoutParams(params);
                    holder.statusIconIV.setImageResource(R.drawable.downloaded_icon);
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                } else {
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        params = new FrameLayout.LayoutParams(screenWidth/10, screenWidth/10);
                    } else {
                        params = new FrameLayout.LayoutParams(screenHeight/10, screenHeight/10);
                    }
                    params.gravity = Gravity.CENTER;
                    params.setMargins(15, 15, 15, 15);
                    holder.statusIconIV.setLayoutParams(params);
                    holder.statusIconIV.setImageResource(R.drawable.download_icon);
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                }
            }

            // Only the placeholder differs by type: video and rhymes use the video placeholder,
            // both activity types share the activities placeholder, and any other type falls back
            // to books.
            switch (type) {
                case "video":
                case "rhymes":
                    ImageLoader.getInstance().displayImage(mItems.get(position).getThumbnail_url(),
                            holder.image, NortavanImage.getInstance().getDisplayImageOption(mContext, R.drawable.videos_placeholder, "", ""),
                            animateFirstListener);
                    break;
                case "activity":
                    ImageLoader.getInstance().displayImage(mItems.get(position).getThumbnail_url(),
                            holder.image, NortavanImage.getInstance().getDisplayImageOption(mContext, R.drawable.activities_placeholder, "", ""),
                            animateFirstListener);
                    break;
                case "fabula_activity":
                    ImageLoader.getInstance().displayImage(mItems.get(position).getThumbnail_url(),
                            holder.image, NortavanImage.getInstance().getDisplayImageOption(mContext, R.drawable.activities_placeholder, "", ""),
                            animateFirstListener);
                    break;
                default:
                    ImageLoader.getInstance().displayImage(mItems.get(position).getThumbnail_url(),
                            holder.image, NortavanImage.getInstance().getDisplayImageOption(mContext, R.drawable.books_placeholder, "", ""),
                            animateFirstListener);
                    break;
            }
        } else {
            // A missing type uses the default video icon as its placeholder.
            ImageLoader.getInstance().displayImage(mItems.get(position).getThumbnail_url(),
                    holder.image, NortavanImage.getInstance().getDisplayImageOption(mContext, R.drawable.default_icon_videos, "", ""),
                    animateFirstListener);
        }

        // Sums the asset ids of every notification in the item's category: ids "a,b,c" and "d"
        // give 3 + 1 = 4, and an empty id string adds nothing.
        if (badgeCountsList != null && mItems.get(position).getCategory_name() != null) {
            if (badgeCountsList.containsKey(mItems.get(position).getCategory_name())) {
                int count = 0;
                List<NotificationOneSignal> temp = badgeCountsList.get(mItems.get(position).getCategory_name());
                for (NotificationOneSignal badge : temp) {
                    String badgeAssetIds = badge.getAsset_ids();
                    if (!badgeAssetIds.isEmpty()) {
                        if (badgeAssetIds.contains(",")) {
                            count = count + badgeAssetIds.split(",").length;
                        } else {
                            count++;
                        }
                    }
                }
                if (count > 0) {
                    // The count is padded with a space on each side.
                    holder.badgeTV.setText(" " + count + " ");
                    holder.badgeTV.setVisibility(View.VISIBLE);
                } else {
                    holder.badgeTV.setVisibility(View.GONE);
                }
            } else {
                holder.badgeTV.setVisibility(View.GONE);
            }
        } else {
            holder.badgeTV.setVisibility(View.GONE);
        }

        // The click hands the listener the position captured at bind time and the item found at
        // that position when the click happens.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(position, mItems.get(position));
                }
            }
        });
        // Reading percentage, shown for everything except videos and rhymes
        if (isReadStatusShowable(context) && (!"rhymes".equalsIgnoreCase(mItems.get(position).getType()) && !"video".equalsIgnoreCase(mItems.get(position).getType()))) {
            holder.readPerctTV.setVisibility(View.VISIBLE);
            // The percentage comes from the database record for this item's id.
            int percentage = helper.getBookStatus(mItems.get(position).getId()).getPercentage();
            holder.readPerctTV.setText(percentage + "% Read");
        } else {
            holder.readPerctTV.setVisibility(View.GONE);
        }
    }

    /**
     * Decides from the adapter's own activity whether it is one of the four screens that show
     * reading progress.
     */
    private boolean isReadStatusShowable(Context context) {
        if (this.context instanceof WeekGridDetailActivity ||
                this.context instanceof SMAdventuresActivity ||
                this.context instanceof SMKingdomActivity ||
                this.context instanceof SMStoriesActivity) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void addItem(Favourite item) {
        mItems.add(item);
        // Only the new last row is announced, so existing rows are not rebound.
        notifyItemInserted(mItems.size() - 1);
    }

    /**
     * Replaces the badge map, then announces just the appended range: with 5 items, adding 3
     * notifies a range starting at 5 with a count of 3. Rows already bound keep their old badges
     * until they are bound again.
     */
    public void addItemsAll(List<Favourite> item, TreeMap<String, List<NotificationOneSignal>> badgeCountsList) {
        this.badgeCountsList = badgeCountsList;
        mItems.addAll(item);
        notifyItemRangeInserted(mItems.size() - item.size(), item.size());
    }

    public List<Favourite> getAllItems() {
        // Returns the backing list itself, so changes made through it send no change notice.
        return mItems;
    }

    public void removeItem(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * A full refresh rebinds every row, so lock and play icons follow the new purchase state.
     */
    public void updateList(boolean isUserPurchased) {
        this.isUserPurchased = isUserPurchased;
        notifyDataSetChanged();
    }

    public void clearList() {
        // No change notice is sent; the caller has to notify before the list is laid out again.
        mItems.clear();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView title;
        public final ImageView image;
        public final ImageView video_play;
        public final ImageView statusIconIV;
        public final View unreadBlueView;
        private TextView badgeTV;
        TextView readPerctTV;

        public SimpleViewHolder(View view) {
            super(view);
            root = view;
            title = (TextView) view.findViewById(R.id.textView);
            image = (ImageView) view.findViewById(R.id.image);
            video_play = (ImageView) view.findViewById(R.id.video_play);
            statusIconIV = (ImageView) view.findViewById(R.id.statusIconIVID);
            unreadBlueView = view.findViewById(R.id.unreadBlueViewID);
            badgeTV = (TextView) view.findViewById(R.id.badgeTVID);
            readPerctTV = (TextView) itemView.findViewById(R.id.readPercTVID);
        }
    }

    public interface OnGridItemClickListener {
        void onClick(int position, Favourite item);
    }

    /**
     * Matches ids case-insensitively and returns the first match. With no match it returns the
     * list size, one past the last index: for 4 items with no match it returns 4.
     */
    public int getItemPositionFromID(String item_id) {
        int index = 0;
        for (Favourite favourite : mItems) {
            if (item_id.equalsIgnoreCase(favourite.getId())) {
                return index;
            }
            index++;
        }
        return index;
    }
}
