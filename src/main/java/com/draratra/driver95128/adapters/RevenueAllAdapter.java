/*
 * Binds order beans to rows showing time, state, and start and end names, colours each row for day
 * or night from a global flag, and passes taps and long presses to a listener with the row and its
 * current position. Colours are chosen on each bind, so after the flag changes, existing rows keep
 * their old colours until they are bound again. The list is held by reference and needs a notify
 * call after changes.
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
import com.draratra.driver95128.beans.OrderInfoBean;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.StamToDate;

import java.util.List;

/**
 * Order list rows: order time, state, start and end address; day or night colours after
 * Constants.isNinghtColor at bind time.
 */
public class RevenueAllAdapter extends RecyclerView.Adapter<RevenueAllAdapter.MyviewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    protected List<OrderInfoBean.DataBean.ListBean> data;
    /**
     * One formatter is shared by every row instead of a new one on each bind.
     */
    private final StamToDate stamToDate = new StamToDate();
    private OnItemClickListener mOnItemClickListener;

    public RevenueAllAdapter(Context context, List<OrderInfoBean.DataBean.ListBean> data) {
        this.mContext = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Call this before rows are bound, because handlers are attached only when this field is
     * non-null at bind time; rows bound earlier stay without handlers until they are rebound.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_revenue_order, parent, false);
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, int position) {
        // Every view is set on each bind, with null strings as empty text and a non-positive time
        // as blank, because the holder may still show an earlier order; a time of 90 seconds
        // reaches stampToDate as 90000.
        OrderInfoBean.DataBean.ListBean bean = data.get(position);
        // order_time is in seconds.
        holder.tv_time.setText(bean.getOrder_time() > 0 ? stamToDate.stampToDate(bean.getOrder_time() * 1000) : "");
        holder.tv_state.setText(bean.getState_str() == null ? "" : bean.getState_str());
        holder.tv_start.setText(bean.getDep_name() == null ? "" : bean.getDep_name());
        holder.tv_end.setText(bean.getDestination() == null ? "" : bean.getDestination());
        // Both branches set the same four properties, so a recycled row never mixes day and night
        // colours.
        if (!Constants.isNinghtColor) {
            holder.itemView.setBackgroundResource(R.color.white);
            holder.tv_time.setTextColor(ContextCompat.getColor(mContext, R.color.main_title_color));
            holder.tv_start.setTextColor(ContextCompat.getColor(mContext, R.color.second_title_color));
            holder.tv_end.setTextColor(ContextCompat.getColor(mContext, R.color.second_title_color));
        } else {
            holder.itemView.setBackgroundResource(R.color.night_13212E);
            holder.tv_time.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.tv_start.setTextColor(ContextCompat.getColor(mContext, R.color.night_C3D5E6));
            holder.tv_end.setTextColor(ContextCompat.getColor(mContext, R.color.night_C3D5E6));
        }
        // The state colour is the same in both modes.
        holder.tv_state.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // The position is read at click time so it follows rows that moved after
                    // binding.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning false leaves the long press unconsumed, so the View also delivers
                    // a normal click when the finger lifts, and both callbacks can fire for one
                    // press.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_time;
        TextView tv_state;
        TextView tv_start;
        TextView tv_end;

        public MyviewHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_order_item_time);
            tv_state = itemView.findViewById(R.id.tv_order_item_state);
            tv_start = itemView.findViewById(R.id.tv_order_item_start);
            tv_end = itemView.findViewById(R.id.tv_order_item_end);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
