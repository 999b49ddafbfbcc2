/*
 * Shows collection history as a flat list of payments, in which a day header appears above the
 * first payment of each date. onBindViewHolder compares each row's payTime date part with the row
 * above to decide on the header, fills the header and item texts, and makes the item area open
 * CollectBillDetailsActivity for that payment. The header texts are filled on every row even when
 * hidden. Because only adjacent rows are compared, the payments of one day get a single header
 * only when they sit next to each other in the list.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import java.util.List;

public class CollectHistoryDaylAdapter extends RecyclerView.Adapter<CollectHistoryDaylAdapter.MyviewHolder> {

    private final StamToDate stamToDate;
    private String tag = "CollectMoneyHistoryActivity";
    protected List<CollectHistoryItemBean.DataBean.DayListBean> data;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    public CollectHistoryDaylAdapter(Context mContext, List<CollectHistoryItemBean.DataBean.DayListBean> data) {
        this.data = data;
        this.mInflater = LayoutInflater.from(mContext);
        stamToDate = new StamToDate();
        this.mContext = mContext;
    }


    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_collect_history, parent, false);
        MyviewHolder holder = new MyviewHolder(view);
        return holder;
    }

    /**
     * position is final so the details click below can capture it. That click uses the position
     * from bind time, unlike the handlers in setUpItemEvent, which read getLayoutPosition at tap
     * time.
     */
    @Override
    public void onBindViewHolder(MyviewHolder holder, final int position) {

        //如果是上一条的时间和这一条的时间是不一样的，就要把头部显示出来
        Boolean showHeader = false;
        // showHeader == true means the header is shown. That happens on the first row, when either
        // payTime is empty, or when the part before the first space differs from the previous row.
        if (position - 1 < 0) {
            showHeader = true;
        } else {
            String prviTime = data.get(position - 1).getPayTime();
            String currTime = data.get(position).getPayTime();
            if (TextUtils.isEmpty(prviTime) || TextUtils.isEmpty(currTime)) {
                showHeader = true;
            } else {
                String prvi_time = data.get(position - 1).getPayTime();
                // The date part is the text before the first space, so "d t" gives "d". A payTime
                // with no space is its own date part.
                prvi_time = prvi_time.split(" ", 2)[0];
                String curr_time = data.get(position).getPayTime();
                curr_time = curr_time.split(" ", 2)[0];
                if (prvi_time.equals(curr_time)) {
                    showHeader = false;
                } else {
                    showHeader = true;
                }
            }

        }

        // Both visibilities are set each time, because the holder may have shown or hidden the
        // header for a different row before.
        if (showHeader) {
            holder.rl_head.setVisibility(View.VISIBLE);
        } else {
            holder.rl_head.setVisibility(View.GONE);
        }

        // Unlike the check above, this runs even for empty payTime. A null payTime shows an empty
        // date.
        String curr_time = data.get(position).getPayTime();
        curr_time = curr_time == null ? "" : curr_time.split(" ", 2)[0];

        holder.tv_head_time.setText(curr_time);

        // Day count and total come from each row's own bean, so the visible header shows the
        // values of the row that opens the day.
        holder.tv_head_count.setText("共" + data.get(position).getDayCount() + "笔");

        // The total goes through MyUtils.minuteToYuan without the 元 suffix that the item price
        // gets.
        holder.tv_head_total_money.setText(MyUtils.minuteToYuan(data.get(position).getDayTotal()));

        holder.tv_item_pay_type.setText(data.get(position).getChannelName());

        // The item time shows the full payTime, unlike the header, which keeps only the part
        // before the first space.
        holder.tv_item_time.setText(data.get(position).getPayTime());

        holder.tv_item_price.setText(MyUtils.minuteToYuan(data.get(position).getAmount()) + "元");

        // MyNoDoubleClickListener handles taps on the item area, separately from the itemView
        // listener set in setUpItemEvent.
        holder.rl_item.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                Intent intent = new Intent(mContext, CollectBillDetailsActivity.class);
                // putExtra accepts the bean only because DayListBean is Serializable or
                // Parcelable; the receiving activity must read it under the same key, billDetails.
                intent.putExtra("billDetails", data.get(position));
                mContext.startActivity(intent);
            }
        });


        //绑定点击事件
        setUpItemEvent(holder);
    }

    /**
     * 绑定点击事件
     */
    protected void setUpItemEvent(final MyviewHolder holder) {
        // These handlers exist only if a listener was set before binding. Both report the position
        // read at tap time, and the long press returns false, so it is not consumed.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    return false;
                }
            });
        }
    }

    /**
     * 返回所有数量
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // The count is the size of the stored list, which is the same object the caller passed in.
        return data.size();
    }


    class MyviewHolder extends RecyclerView.ViewHolder {

        TextView tv_head_time;
        TextView tv_head_count;
        TextView tv_head_total_money;
        RelativeLayout rl_head;

        RelativeLayout rl_item;
        TextView tv_item_pay_type;
        TextView tv_item_time;
        TextView tv_item_price;


        public MyviewHolder(View view) {
            super(view);
            tv_head_time = (TextView) view.findViewById(R.id.tv_head_time);
            tv_head_count = (TextView) view.findViewById(R.id.tv_head_count);
            tv_head_total_money = (TextView) view.findViewById(R.id.tv_head_total_money);
            rl_head = (RelativeLayout) view.findViewById(R.id.rl_head);


            rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
            tv_item_pay_type = (TextView) view.findViewById(R.id.tv_item_pay_type);
            tv_item_time = (TextView) view.findViewById(R.id.tv_item_time);
            tv_item_price = (TextView) view.findViewById(R.id.tv_item_price);


        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);

        void onItemLongClick(View view, int position);
    }
}
