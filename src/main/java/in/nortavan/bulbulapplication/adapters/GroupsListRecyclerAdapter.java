/*
 * Binds a list of GroupInfo records into RecyclerView rows, each showing the group's name,
 * description and a circular profile picture. A tap on a row is passed to the supplied
 * OnItemClickLister. The trash icon asks for confirmation, then deletes the group through
 * DatabaseHelper and removes it from the shared list. The edit icon opens GroupCreateActivity in
 * update mode. The constructor's context is used for inflating, dialogs, analytics and starting
 * activities, and the edit path casts it to Activity. updateList swaps the whole backing list.
 */
package in.nortavan.bulbulapplication.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.activity.GroupCreateActivity;
import in.nortavan.bulbulapplication.bean.GroupInfo;
import in.nortavan.bulbulapplication.utils.DatabaseHelper;
import in.nortavan.bulbulapplication.utils.Utility;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.image.AnimateFirstDisplayListener;
import in.nortavan.widgets.CircleBitmapDisplayer;

import java.util.List;

public class GroupsListRecyclerAdapter extends RecyclerView.Adapter<GroupsListRecyclerAdapter.GroupsListViewHolder> {

    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
    int deletePosition = 0;
int selectedItemPosition = -1;
    /**
     * Role
     */

    Integer role;
    /**
     *
     * Group list
     *
     */
    private List<GroupInfo> pList;
    /**
     * Called when a row's root view is tapped, with the row's group, a null second argument and
     * the position captured at bind time.
     */
    private OnItemClickLister onItemClickLister;
    /**
     * Created once in the constructor from the adapter's context; the delete confirmation uses it
     * to remove a group by its id.
     */
    DatabaseHelper helper;
    Context context;

    @Override
    public void onBindViewHolder(GroupsListViewHolder holder, final int position) {

        // The row is read straight from pList, so bound positions must stay below getItemCount();
        // deletions and updateList both change this same list.
        final GroupInfo groupInfo = pList.get(position);
        holder.titleTV.setText(groupInfo.getGrp_name());
        holder.descTV.setText(groupInfo.getGrp_desc());

        String url = groupInfo.getGrp_profile_pic();

        // With a URL, the image loader shows the default avatar while loading, on failure or for
        // an empty URI, draws the result as a circle and caches it in memory and on disk; without
        // one, the avatar resource is set directly.
        if(url != null)
        {

            /**
             * Get all the display options and configure them
             */
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(Utility.getDefaultAvatar(context))
                    .displayer(new CircleBitmapDisplayer())
                    .showImageForEmptyUri(Utility.getDefaultAvatar(context))
                    .showImageOnFail(Utility.getDefaultAvatar(context))
                    .showImageOnFail(Utility.getDefaultAvatar(context)).cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            /**
             * Loading image using the ImageLoader class
             */
            ImageLoader.getInstance().displayImage(url, holder.groupPicIV, options);
        }
        else {

            /**
             * Get all the display options and configure them
             */
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(Utility.getDefaultAvatar(context))
                    .displayer(new CircleBitmapDisplayer())
                    .showImageForEmptyUri(Utility.getDefaultAvatar(context))
                    .showImageOnFail(Utility.getDefaultAvatar(context))
                    .showImageOnFail(Utility.getDefaultAvatar(context)).cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            holder.groupPicIV.setImageResource(Utility.getDefaultAvatar(context));

        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onItemClickLister.onItemClick(groupInfo, null, position);
            }
        });

        holder.trashIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Event names embed the group name, so a group called "Family" logs
                // "Groups_List_Family_Group_Delete_Tapped".
                Utils.setAnalyticsText(context,"Groups_List_"+groupInfo.getGrp_name()+"_Group_Delete_Tapped");
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setMessage("Do you want to delete this group?");
                alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.setAnalyticsText(context,"Groups_List_"+groupInfo.getGrp_name()+"_Group_Deleted");
                        // Runs only after OK is pressed. The group is deleted from the database
                        // first, then from the in-memory list at this row's bound position.
                        // notifyDataSetChanged rebinds every row, so later rows pick up their
                        // shifted positions.
                        helper.deleteGroup(groupInfo.getGrp_id());
                        pList.remove(position);
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                // Cancel only closes the dialog; the database and list stay unchanged.
                alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        });

        holder.editIconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.setAnalyticsText(context,"Groups_List_"+groupInfo.getGrp_name()+"_Group_Edit_Tapped");
                Intent in = new Intent(context, GroupCreateActivity.class);
                // The "type" extra set to "update" and the serialized group_info tell
                // GroupCreateActivity to edit this group rather than create one.
                in.putExtra("type", "update");
                in.putExtra("group_info", groupInfo);
                // Forwards the current activity's screen_type extra, or -1 when it is absent; the
                // cast requires the adapter's context to be an Activity.
                in.putExtra("screen_type", ((Activity) context).getIntent().getIntExtra("screen_type", -1));
                // Starts the editor; the following call turns off the transition animation between
                // the two screens.
                context.startActivity(in);
                ((Activity)context).overridePendingTransition(0, 0);
            }
        });
    }


    @Override
    public GroupsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches each row itself; passing parent
        // still lets the layout's root parameters apply.
        View view = LayoutInflater.from(context).inflate(R.layout.groups_list_row_item, parent, false);

        return new GroupsListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return pList.size();
    }

    /**
     * The list is stored by reference, so deletions made here also change the caller's list.
     */
    public GroupsListRecyclerAdapter(Context context, OnItemClickLister onItemClickLister, List<GroupInfo> pList) {

        this.context = context;
        this.pList = pList;
        this.onItemClickLister = onItemClickLister;
        helper = new DatabaseHelper(context);
    }

    /**
     * Replaces the backing list by reference and redraws every row.
     */
    public void updateList(List<GroupInfo> pList) {
        this.pList = pList;
        notifyDataSetChanged();
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding reuses them instead of
     * searching the view tree again.
     */
    public class GroupsListViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView titleTV, descTV;
        ImageView groupPicIV, trashIV, arrowIconIV, editIconIV;

        public GroupsListViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            titleTV = (TextView) itemView.findViewById(R.id.grpNameTVID);
            descTV = (TextView) itemView.findViewById(R.id.grpDescTVID);
            groupPicIV = (ImageView) itemView.findViewById(R.id.groupProfileIVID);
            trashIV = (ImageView) itemView.findViewById(R.id.trashIVID);
            arrowIconIV = (ImageView) itemView.findViewById(R.id.arrowIVID);
            editIconIV = (ImageView) itemView.findViewById(R.id.editIVID);
        }

    }
}
