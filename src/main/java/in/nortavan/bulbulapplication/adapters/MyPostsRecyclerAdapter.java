/*
 * Shows a list of Favourite posts as cards in a RecyclerView and lets users with role 3 delete
 * them. onBindViewHolder fills each row from the post's type, text, owner picture and image urls.
 * It also wires a click that hands the post to the OnItemClickLister, a long press that toggles
 * one selected row, a trash button and a share button. The selected row and the row being deleted
 * live in two fields shared by every row. A confirmed delete runs deletePost with this adapter as
 * the HTTP callback, and resultService then removes the row from pList and rebinds the list.
 */
package in.nortavan.bulbulapplication.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.utils.Utility;
import in.nortavan.http.IHTTPCallBack;
import in.nortavan.http.MyHandler;
import in.nortavan.http.ServerConstants;
import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.image.NortavanImage;
import in.nortavan.utils.NortavanUtils;
import in.nortavan.widgets.CircleBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

public class MyPostsRecyclerAdapter extends RecyclerView.Adapter<MyPostsRecyclerAdapter.MyPostsViewHolder> implements IHTTPCallBack {
    /**
     * Held by reference, not copied, so the removal in resultService also changes the caller's
     * list.
     */
    private List<Favourite> pList;
    Context context;
    private OnItemClickLister onItemClickLister;
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
    private ProgressDialog dialog;
    /**
     * Read once in the constructor from the USER_ROLE preference, with 1 as the default; only the
     * value 3 enables row selection and the trash button.
     */
    Integer role;
    /**
     * Set in deletePost just before the request and read in resultService; being a single field,
     * it always holds the position from the most recent deletePost call.
     */
    int deletePosition=0;
    /**
     * Index of the row highlighted by a long press, or -1 when no row is; a second long press on
     * the same row sets it back to -1.
     */
    int selectedItemPosition=-1;

    public MyPostsRecyclerAdapter(Context ctx, OnItemClickLister itemClickLister, List<Favourite> postList) {
        this.context = ctx;
        this.pList = postList;
        this.onItemClickLister = itemClickLister;
        role = NortavanUtils.getInstance().getSharedPreference(ctx).getInt("USER_ROLE", 1);
    }


    @Override
    public MyPostsRecyclerAdapter.MyPostsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.myposts_list_item, parent, false);
        return new MyPostsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyPostsViewHolder holder, final int position) {
        final Favourite p = pList.get(position);
        if (p != null && p.isNewItem()) {
            holder.unreadBlueView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadBlueView.setVisibility(View.GONE);
        }
        holder.titleTV.setText(p.getTitle());

        // A null or empty description hides the view, so a recycled row cannot keep showing an old
        // description.
        if (p.getDescription() != null && !p.getDescription().isEmpty()) {
            holder.descTV.setText(p.getDescription());
            holder.descTV.setVisibility(View.VISIBLE);
        } else {
            holder.descTV.setVisibility(View.GONE);
        }

        holder.userNameTV.setText(p.getOwner_Name());
        Date d = new Date(p.getCreated_at() * 1000L);// p.getCreated_at() gives second epoch value. So, convert into millisecond so multiplying to 1000
        // A new formatter is built on each bind; it uses the device's default time zone and
        // locale, so the same created_at can read differently on different devices.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String strDate = format.format(d);
        holder.dateTV.setText(strDate);
        String smallUrl = p.getOwner_Profile_Picture();
        //will display place holder image if image url is null
        if (smallUrl != null) {
            // Draws the picture as a circle and shows the user placeholder while loading, for an
            // empty uri and on failure; results are cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.placeholder_user)
                    .displayer(new CircleBitmapDisplayer())
                    .showImageForEmptyUri(R.drawable.placeholder_user)
                    .showImageOnFail(R.drawable.placeholder_user)
                    .showImageOnFail(R.drawable.placeholder_user)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();


            ImageLoader.getInstance().displayImage(smallUrl, holder.userPicIV, options);

        } else {
            // Cancelling matters for recycled views: a load started for another post's owner could
            // otherwise finish later and put the wrong picture in this row.
            ImageLoader.getInstance().cancelDisplayTask(holder.userPicIV);
            // Clearing the drawable lets the placeholder background show through.
            holder.userPicIV.setImageDrawable(null);
            holder.userPicIV.setBackgroundResource(R.drawable.placeholder_user);
        }

        // The post image always spans the full screen width, and its height depends on
        // orientation. With a screen height of 1920 in portrait it is 1920 / 4.5 = 426 after the
        // cast drops 426.67; with 1080 in landscape it is 1080 / 2.5 = 432.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            holder.postImageIV.getLayoutParams().height = (int) (Utility.getScreenHeight() / 4.5);
            holder.postImageIV.getLayoutParams().width = Utility.getScreenWidth();
        } else {
            holder.postImageIV.getLayoutParams().height = (int) (Utility.getScreenHeight() / 2.5);
            holder.postImageIV.getLayoutParams().width = Utility.getScreenWidth();
        }
        // getType() must not be null here, because a switch on a null String throws
        // NullPointerException. The share icon hidden here is shown again below only when a single
        // url is set. Recycled rows start with the arrow and event details hidden.
        holder.arrowIconIV.setVisibility(View.GONE);
        holder.eventDetailsLL.setVisibility(View.GONE);
        // CALENDAR shows the event box, CURRICULUM shows the arrow, and TEXT and IMAGE show
        // neither; any other type keeps both hidden by the resets above.
        switch (p.getType()) {
            case "CALENDAR":
                holder.eventDetailsLL.setVisibility(View.VISIBLE);  //for event details
                if (p.getCalendar_timestamp() != null) {
                    // calendar_timestamp is a string of epoch seconds; Long.parseLong throws
                    // NumberFormatException if it is not a plain integer.
                    long timestamp = Long.parseLong(p.getCalendar_timestamp());
                    Date date = new Date(timestamp * 1000L);// seconds to milliseconds
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String formattedDateString = sdf.format(date);
                    holder.eventDateTV.setText(formattedDateString);
                } else {
                    // Clearing stops a recycled row from keeping another event's date.
                    holder.eventDateTV.setText("");
                }
                holder.sharePictureIV.setVisibility(View.GONE);
                break;
            case "TEXT":
                holder.eventDetailsLL.setVisibility(View.GONE);
                holder.sharePictureIV.setVisibility(View.GONE);
                break;
            case "IMAGE":
                holder.eventDetailsLL.setVisibility(View.GONE);
                holder.sharePictureIV.setVisibility(View.GONE);
                break;
            case "CURRICULUM":
                holder.arrowIconIV.setVisibility(View.VISIBLE);
                holder.sharePictureIV.setVisibility(View.GONE);
                break;
        }
        // A single url takes precedence over urlsList and is shown alone, with no count badge.
        if (p.getUrl() != null && !p.getUrl().isEmpty()) {
            ImageLoader.getInstance().displayImage(p.getUrl(), holder.postImageIV, NortavanImage.getInstance().getDisplayImageOption(context, 0, "", ""), animateFirstListener);
            holder.postImageIV.setVisibility(View.VISIBLE);
            holder.imagesCountTV.setVisibility(View.GONE);
            holder.sharePictureIV.setVisibility(View.VISIBLE);
        } else {
            if (p.getUrlsList() != null && !p.getUrlsList().isEmpty()) {
                // With several urls only the first is shown and the rest are counted; for example
                // four urls give the badge "+3", while one url hides the badge.
                String url = p.getUrlsList().get(0);
                ImageLoader.getInstance().displayImage(url, holder.postImageIV, NortavanImage.getInstance().getDisplayImageOption(context, 0, "", ""), animateFirstListener);
                holder.postImageIV.setVisibility(View.VISIBLE);
                if (p.getUrlsList().size() > 1) {
                    holder.imagesCountTV.setVisibility(View.VISIBLE);
                    holder.imagesCountTV.setText("+" + (p.getUrlsList().size() - 1));
                } else {
                    holder.imagesCountTV.setVisibility(View.GONE);
                }
            }
            else {
                // With no url of either kind the image view and badge collapse.
                holder.postImageIV.setVisibility(View.GONE);
                holder.imagesCountTV.setVisibility(View.GONE);
            }
        }
        // Each listener captures this bind's p and position; every change this adapter makes to
        // pList or the selection calls notifyDataSetChanged, which rebinds the rows and refreshes
        // these captures.
        holder.postImageIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // contains rather than equals, so any type string that includes IMAGE passes.
                if (p.getType() != null && p.getType().contains("IMAGE")) {
                    onItemClickLister.onItemClick(p, null, position);
                }
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row taps reach the listener only for CURRICULUM posts, in any letter case.
                if (p.getType() != null && p.getType().equalsIgnoreCase("CURRICULUM")) {
                    onItemClickLister.onItemClick(p, null, position);
                }
            }
        });
        holder.eventDetailsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (p.getType().equalsIgnoreCase("CALENDAR")) {
                    onItemClickLister.onItemClick(p, null, position);
                }
            }
        });

        // Highlight and trash icon are set only for role 3; for any other role neither is changed
        // here.
        if (role == 3) {
            if (selectedItemPosition == position) {   //compare the position then select the particular item
                holder.rootView.setBackgroundColor(Color.parseColor("#8BC8DD"));  //choose the color/change the color
                holder.trashIV.setVisibility(View.VISIBLE);
            } else {
                holder.rootView.setBackgroundColor(Color.parseColor("#FAFAFA"));  //default color
                holder.trashIV.setVisibility(View.GONE);
            }
        }

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Toggling and then calling notifyDataSetChanged rebinds every row, so the old
                // selection loses its highlight and the new one gains it. Returning false tells
                // the framework the long press was not consumed.
                if(role==3) {
                    if (selectedItemPosition == position) {
                        selectedItemPosition = -1;
                        notifyDataSetChanged();
                    } else {
                        selectedItemPosition = position;
                        notifyDataSetChanged();
                    }
                }
                    return false;
            }
        });
        holder.trashIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion starts only after the user confirms with OK; cancel just closes the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Do you want to delete this message?");
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deletePost(p, position);
                        dialogInterface.dismiss();
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });

        holder.sharePictureIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares whatever bitmap the post image view currently shows by saving it to a
                // file; when no uri comes back the click does nothing.
                Uri bmpUri = getLocalBitmapUri(holder.postImageIV);
                if (bmpUri != null) {
                    // Construct a ShareIntent with link to image
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    shareIntent.setType("image/*");
                    // Launch sharing dialog for image
                    context.startActivity(Intent.createChooser(shareIntent, "Share Image"));
                }
            }
        });
    }

    /**
     * Without a connection this only shows a toast and leaves deletePosition and the dialog
     * untouched. Otherwise it records the position, shows a progress dialog and posts asset_id.
     * The reply arrives in resultService under DELETE_POSTS_CODE.
     */
    private void deletePost(final Favourite p, int position) {
        if (Utility.isConnected(context)) {
            // Recorded before the request goes out so that resultService knows which row to drop
            // when the reply arrives.
            deletePosition=position;
            dialog = new ProgressDialog(context);
            dialog.setMessage("Loading..");
            dialog.show();
            FormBody notificationBody = new FormBody.Builder()
                    .add("asset_id", p.getId())
                    .build();
            new MyHandler(this, ServerConstants.at("https://api.example/api/v1/asset/delete"), ServerConstants.POST, "", ServerConstants.DELETE_POSTS_CODE, notificationBody, context);
        }  else {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return pList.size();
    }

    @Override
    public void error(String str) {
        // The delete in deletePost is the only request this adapter starts, so its progress dialog
        // is the one closed here before the error toast.
        dialog.dismiss();
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void resultService(String response, int requestCode) {
        // The response body is never read; a reply under DELETE_POSTS_CODE is taken as a
        // successful delete, and other codes are ignored.
        switch (requestCode) {
            case ServerConstants.DELETE_POSTS_CODE:
                dialog.dismiss();
                //call back after delete the specific item in the loop
                pList.remove(deletePosition);
                // Selection is reset because removal shifts later rows, for example removing index
                // 2 moves the row at index 3 up to index 2.
                selectedItemPosition=-1;
                notifyDataSetChanged();
                break;
        }
    }


    /**
     * Looks up each child view once per inflated row, so every later bind reuses the same
     * references.
     */
    public class MyPostsViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV, descTV, userNameTV, dateTV, eventDateTV,imagesCountTV;
        View rootView, unreadBlueView;
        ImageView postImageIV, userPicIV, trashIV, arrowIconIV, sharePictureIV;
        LinearLayout desAndImageMainLL, eventDetailsLL;

        public MyPostsViewHolder(View v) {
            super(v);
            rootView = v;

            titleTV = (TextView) v.findViewById(R.id.postTitleTVID);
            descTV = (TextView) v.findViewById(R.id.postDescTVID);
            userNameTV = (TextView) v.findViewById(R.id.userNameTVID);
            postImageIV = (ImageView) v.findViewById(R.id.postImageIVID);
            dateTV = (TextView) v.findViewById(R.id.postDateTVID);
            userPicIV = (ImageView) v.findViewById(R.id.cand_picIVID);
            trashIV = (ImageView) v.findViewById(R.id.trashIVID);
            arrowIconIV = (ImageView) v.findViewById(R.id.arrowIVID);
            desAndImageMainLL = (LinearLayout) v.findViewById(R.id.desAndImageMainLLID);
            eventDateTV = (TextView) v.findViewById(R.id.eventDateTVID);
            eventDetailsLL = (LinearLayout) v.findViewById(R.id.eventDetailsLLID);
            unreadBlueView = v.findViewById(R.id.unreadBlueViewID);
            sharePictureIV = (ImageView)v.findViewById(R.id.sharePictureIVID);
            imagesCountTV = (TextView)v.findViewById(R.id.imagesCountTVID);
        }
    }

    // Returns the URI path to the Bitmap displayed in specified ImageView
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the public Downloads directory
        Uri bmpUri = null;
        try {
            // The current time in the name means each share writes a new file rather than
            // overwriting one; mkdirs creates the Downloads directory if it does not exist yet.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
}
