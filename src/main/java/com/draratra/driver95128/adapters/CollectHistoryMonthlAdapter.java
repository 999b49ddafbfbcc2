/*
 * Binds collected-payment records to rows that each have a month header and a payment line. The
 * header is shown only where a record's year and month differ from the record before it, so a
 * month whose records are not next to each other gets a header at each run. onBindViewHolder fills
 * header and body text and sets up two click paths. A click on the body opens a bill-detail screen
 * with the record. setUpItemEvent passes whole-row clicks to a listener set through
 * setOnItemClickListener.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.CollectHistoryItemBean;
import com.draratra.driver95128.collect_money.CollectBillDetailsActivity;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.StamToDate;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CollectHistoryMonthlAdapter extends RecyclerView.Adapter<CollectHistoryMonthlAdapter.MyviewHolder> {

    private LayoutInflater mInflater;
    /**
     * Records in display order, held by reference; getItemCount reads the list's size on every
     * call.
     */
    protected List<CollectHistoryItemBean.DataBean.DayListBean> data;
    private Context mContext;
    public CollectHistoryMonthlAdapter(Context context, List<CollectHistoryItemBean.DataBean.DayListBean> data){
        this.data = data;
        mInflater = LayoutInflater.from(context);
        stamToDate = new StamToDate();
        this.mContext = context;
    }
    private String tag = "CollectMoneyHistoryActivity";
    private final StamToDate stamToDate;

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_collect_history, parent, false);
        MyviewHolder holder = new MyviewHolder(view);


        return holder;
    }
    @Override
    public void onBindViewHolder(final MyviewHolder holder, final int position) {
        // show the month header only when this item starts a new month
        Boolean showHeader = false;
        int previous  = position - 1;
        // Position 0 has no record before it, so it always opens a header.
        if (previous < 0){
            showHeader = true;
        }else{
            Calendar order_pre = Calendar.getInstance();
            // getPaySuccessTime is parsed as seconds and multiplied by 1000 to give Date its
            // milliseconds; a non-numeric string makes Long.parseLong throw NumberFormatException.
            Date date_pre = new Date(Long.parseLong(data.get(previous).getPaySuccessTime())*1000);
            order_pre.setTime(date_pre);
            int y_p = order_pre.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, hence the +1; year and month are read in the
            // device's default time zone, so grouping follows local time.
            int m_p = order_pre.get(Calendar.MONTH) + 1;

            Calendar order_cur = Calendar.getInstance();
            Date date_cur = new Date(Long.parseLong(data.get(position).getPaySuccessTime())*1000);
            order_cur.setTime(date_cur);
            int y_c = order_cur.get(Calendar.YEAR);
            int m_c = order_cur.get(Calendar.MONTH) + 1;

            // Example: previous record in month 3 and current in month 4 of the same year gives
            // m_p 3 and m_c 4, so the header shows; both in month 4 hides it.
            if( y_p == y_c && m_p == m_c){
                showHeader = false;
            }else{
                showHeader = true;
            }
        }
        // Visibility is set in both branches because recycled holders would otherwise keep the
        // previous row's header state.
        if (showHeader){
            holder.rl_head.setVisibility(View.VISIBLE);
        }else{
            holder.rl_head.setVisibility(View.GONE);
        }
        // Header texts are filled even when the header is hidden; the count and total come from
        // the current record's own month fields, not from counting the list.
        Calendar order_cur = Calendar.getInstance();
        Date date_cur = new Date(Long.parseLong(data.get(position).getPaySuccessTime())*1000);
        order_cur.setTime(date_cur);
        int y_c = order_cur.get(Calendar.YEAR);
        int m_c = order_cur.get(Calendar.MONTH) + 1;
        holder.tv_head_time.setText(y_c + "年" +m_c+"月");
        holder.tv_head_count.setText("共" + data.get(position).getMonthCount() + "笔");
        holder.tv_head_total_money.setText(MyUtils.minuteToYuan(data.get(position).getMonthTotal()));

        holder.tv_item_pay_type.setText(data.get(position).getChannelName());
        holder.tv_item_time.setText(data.get(position).getPayTime());
        holder.tv_item_price.setText(MyUtils.minuteToYuan(data.get(position).getAmount()) + "元");
        // The body click uses the position captured at bind time, unlike setUpItemEvent, which
        // reads the holder's position at click time; putExtra needs the record to be Serializable
        // or Parcelable.
        holder.rl_item.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(mContext, CollectBillDetailsActivity.class);
                intent.putExtra("billDetails", data.get(position));
                mContext.startActivity(intent);
            }
        });

        //再对整个条目设置点击监听，注意上面多条目的监听
        setUpItemEvent(holder);
    }

    /**
     * Row listeners are attached only if a listener is already set when the row binds, so rows
     * bound earlier get none until they are bound again. The long click returns false, which
     * leaves the event unconsumed so normal long-press handling goes on.
     */
    protected void setUpItemEvent(final MyviewHolder holder) {

        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }

            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Finds the header views (rl_head and its texts) and body views (rl_item and its texts) once
     * per inflated row, so binding avoids repeated findViewById calls.
     */
    class MyviewHolder extends RecyclerView.ViewHolder {

        TextView tv_head_time,tv_head_count,tv_head_total_money;
        RelativeLayout rl_head;

        /*body*/
        RelativeLayout rl_item;

        TextView tv_item_pay_type,tv_item_time,tv_item_price;

        public MyviewHolder(View itemView) {
            super(itemView);

            tv_head_time = itemView.findViewById(R.id.tv_head_time);
            tv_head_count = itemView.findViewById(R.id.tv_head_count);
            tv_head_total_money = itemView.findViewById(R.id.tv_head_total_money);
            rl_head = itemView.findViewById(R.id.rl_head);

            rl_item = itemView.findViewById(R.id.rl_item);
            tv_item_pay_type = itemView.findViewById(R.id.tv_item_pay_type);
            tv_item_time = itemView.findViewById(R.id.tv_item_time);
            tv_item_price = itemView.findViewById(R.id.tv_item_price);
        }
    }
    public interface OnItemClickListener {
        void onItemClick(View view ,int pos);
        void onItemLongClick(View view, int pos);
    }
    private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
