/*
 * Binds system message beans to rows of title, content and time, colours them for day or night
 * from the global flag at bind time, and sends row taps and delete-button taps to a listener with
 * the row's current position. Removing an item is up to the listener; the adapter only reports
 * which position was hit and shows whatever the caller's list holds.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.SysMsgBean;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.StamToDate;

import java.util.List;

/**
 * System messages on the work tab: title, text, time, and a delete button.
 */
public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.MyviewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    protected List<SysMsgBean> data;
    private final StamToDate stamToDate = new StamToDate();
    private OnItemClickListener mOnItemClickListener;

    public SystemMessageAdapter(Context context, List<SysMsgBean> data) {
        this.mContext = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Set this before binding, because the row and delete-button handlers are attached only when
     * this field is non-null at bind time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_system_message, parent, false);
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, int position) {
        // Each bind sets every view because a recycled holder still shows its last message; a
        // positive auto_time of 120 seconds reaches stampToDate as 120000, and zero or less leaves
        // the time blank.
        SysMsgBean bean = data.get(position);
        holder.tv_title.setText(bean.getTitle() == null ? "" : bean.getTitle());
        // Content sits one bean deeper, so both the outer bean and its text are checked for null
        // before the row falls back to empty text.
        String content = bean.getContent() == null ? null : bean.getContent().getContent();
        holder.tv_content.setText(content == null ? "" : content);
        // auto_time is in seconds.
        holder.tv_time.setText(bean.getAuto_time() > 0 ? stamToDate.stampToDate(bean.getAuto_time() * 1000) : "");
        // Both branches set the same three text colours and the background, so a recycled row
        // never keeps the other mode's colours.
        if (!Constants.isNinghtColor) {
            holder.tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.main_title_color));
            holder.tv_content.setTextColor(ContextCompat.getColor(mContext, R.color.second_title_color));
            holder.tv_time.setTextColor(ContextCompat.getColor(mContext, R.color.third_title_color));
            holder.itemView.setBackgroundResource(R.color.white);
        } else {
            holder.tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.tv_content.setTextColor(ContextCompat.getColor(mContext, R.color.night_C3D5E6));
            holder.tv_time.setTextColor(ContextCompat.getColor(mContext, R.color.night_717F8D));
            holder.itemView.setBackgroundResource(R.color.night_13212E);
        }
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // Positions are read at tap time so they follow rows shifted since binding.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            // The delete button has its own handler, so a tap on it reports onDeleteClick and not
            // onItemClick for the row.
            holder.tv_delete.setOnClickListener(new MyNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    mOnItemClickListener.onDeleteClick(holder.tv_delete, holder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_content;
        TextView tv_time;
        TextView tv_delete;

        public MyviewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_sysmsg_item_title);
            tv_content = itemView.findViewById(R.id.tv_sysmsg_item_content);
            tv_time = itemView.findViewById(R.id.tv_sysmsg_item_time);
            tv_delete = itemView.findViewById(R.id.tv_sysmsg_item_delete);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onDeleteClick(View view, int position);
    }
}
