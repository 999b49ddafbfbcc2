/*
 * Shows a list of balance change records, one row per record, each inflated from
 * layout_budget_item with title, order number, time, signed amount and payment text.
 * onCreateViewHolder builds a MyviewHolder that looks up the five text views once, and
 * onBindViewHolder fills them from the record at that position and then wires clicks. The list
 * passed in is stored as given and read on every bind and count, and taps reach the
 * OnItemClickListener only if it was set before the row was bound.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.BudgetDetailsBean;
import com.draratra.driver95128.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BudgetDetailsAdapter extends RecyclerView.Adapter<BudgetDetailsAdapter.MyviewHolder> {
    private LayoutInflater mInflater;
    protected List<BudgetDetailsBean.DataBean.ListBean> data;
    private BudgetDetailsAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(BudgetDetailsAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public BudgetDetailsAdapter(Context mContext, List<BudgetDetailsBean.DataBean.ListBean> data) {
        this.data = data;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 创建视图
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public BudgetDetailsAdapter.MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_budget_item, parent, false);
        BudgetDetailsAdapter.MyviewHolder holder = new BudgetDetailsAdapter.MyviewHolder(view);
        return holder;
    }

    /**
     * 数据绑定、绑定数据
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(BudgetDetailsAdapter.MyviewHolder holder, int position) {
        holder.tv_title.setText(data.get(position).getStatus_text());
        // A null out id is shown as empty text, because a reused row must still overwrite the
        // previous row's order number.
        holder.tv_order_num.setText(data.get(position).getOut_id() == null ? "" : data.get(position).getOut_id());

        // The insert time is multiplied by 1000 before formatting because Date takes milliseconds,
        // so a stored 60 becomes 60000 ms, one minute after the epoch.
        long time = data.get(position).getInsert_time();
        holder.tv_time.setText(getDate(time * 1000));

        // Change type 1 marks money going out and gets a minus sign; every other value, including
        // 0, is shown with a plus.
        if (data.get(position).getChange_type() == 1) {
            holder.tv_money.setText("-" + MyUtils.minuteToYuan(data.get(position).getAmount()));
        } else {
            holder.tv_money.setText("+" + MyUtils.minuteToYuan(data.get(position).getAmount()));
        }

        holder.tv_type.setText(data.get(position).getPayment_text());


        //绑定点击事件
        setUpItemEvent(holder);
    }

    /**
     * 绑定点击事件
     */
    protected void setUpItemEvent(final BudgetDetailsAdapter.MyviewHolder holder) {
        // Listeners are attached only if one was set before this row was bound, so setting the
        // listener later leaves already bound rows without click handling until they are bound
        // again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not captured at bind time, so it
                    // follows the row's current place in the layout.
                    final int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning false reports the long press as not consumed.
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
        return data.size();
    }

    /**
     * The pattern starts with a space, so every formatted time begins with one; a new formatter is
     * built on each call and uses the device locale and time zone.
     */
    private String getDate(long time) {
        Date d = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(d);
    }

    class MyviewHolder extends RecyclerView.ViewHolder {

        TextView tv_title;
        TextView tv_order_num;
        TextView tv_time;
        TextView tv_money;
        TextView tv_type;

        public MyviewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_order_num = (TextView) view.findViewById(R.id.tv_order_num);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
            tv_type = (TextView) view.findViewById(R.id.tv_type);


        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);

        void onItemLongClick(View view, int position);
    }
}
