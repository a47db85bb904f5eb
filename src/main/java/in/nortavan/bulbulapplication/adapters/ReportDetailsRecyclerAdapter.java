/*
 * RecyclerView adapter that lists report entries. Each row shows the kid name, a sentence built
 * from the book type, book name and time spent, and the creation time exactly as the bean holds
 * it.
 */
package in.nortavan.bulbulapplication.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.ReportsBean;
import in.nortavan.bulbulapplication.utils.Utils;
import in.nortavan.image.AnimateFirstDisplayListener;

import java.util.List;

public class ReportDetailsRecyclerAdapter extends RecyclerView.Adapter<ReportDetailsRecyclerAdapter.MyReportsViewHolder> {
    private List<ReportsBean> pList;
    private Context context;
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();


    /**
     * Keeps the caller's list by reference, so later changes show only after the caller notifies
     * the adapter.
     */
    public ReportDetailsRecyclerAdapter(Context ctx, List<ReportsBean> postList) {
        this.context = ctx;
        this.pList = postList;
    }


    @Override
    public MyReportsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.report_details_list_item, parent, false);
        return new MyReportsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyReportsViewHolder holder, int position) {
        ReportsBean bean = pList.get(position);
        holder.reportTV1.setText(bean.getKidName());
        // Only VIDEO, STORY and ACTIVITY write a description to reportTV2; any other type clears it.
        // A null type throws NullPointerException.
        switch (bean.getBookType()) {
            case "VIDEO":
                // timeSpent must parse as a long, or Long.parseLong throws NumberFormatException,
                // including for null. For example, a VIDEO named Birds becomes "Watched Birds
                // Video for " followed by Utils.getSessionTime of that value.
                holder.reportTV2.setText("Watched "+bean.getBookName()+" Video for " + Utils.getSessionTime(Long.parseLong(bean.getTimeSpent())));
                break;
            case "STORY":
                holder.reportTV2.setText("Read "+bean.getBookName()+" Story for " + Utils.getSessionTime(Long.parseLong(bean.getTimeSpent())));
                break;
            case "ACTIVITY":
                holder.reportTV2.setText("Played "+bean.getBookName()+" Activity for " + Utils.getSessionTime(Long.parseLong(bean.getTimeSpent())));
                break;
            default:
                // Clearing stops a recycled row from showing another report's sentence.
                holder.reportTV2.setText("");
                break;
        }

        // createdAt is shown as stored, with no date formatting.
        holder.reportTV3.setText(bean.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return pList.size();
    }


    /**
     * Looks up the three text views once per inflated row, so every later bind reuses them.
     */
    public class MyReportsViewHolder extends RecyclerView.ViewHolder {
        TextView reportTV1, reportTV2, reportTV3;
        View rootView;

        public MyReportsViewHolder(View v) {
            super(v);
            rootView = v;

            reportTV1 = (TextView) v.findViewById(R.id.reportTV1ID);
            reportTV2 = (TextView) v.findViewById(R.id.reportTV2ID);
            reportTV3 = (TextView) v.findViewById(R.id.reportTV3ID);
        }
    }
}
