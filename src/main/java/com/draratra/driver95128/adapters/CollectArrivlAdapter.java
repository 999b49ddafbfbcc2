/*
 * Shows remittance records, each row naming the bank with the card's last four digits, the amount
 * in 元, the remittance time and a state label. onCreateViewHolder inflates item_collect_arrivl and
 * caches four text views in MyviewHolder; onBindViewHolder fills them from the record at that
 * position and then attaches click handlers if a listener was set. getDate formats a millisecond
 * time and getTwoDec rounds a double to two places.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.CollectArrivlBean;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.StamToDate;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CollectArrivlAdapter extends RecyclerView.Adapter<CollectArrivlAdapter.MyviewHolder> {
    protected List<CollectArrivlBean.DataBean.RecordBean> data;
    private final StamToDate stamToDate;
    private LayoutInflater mInflater;
    private CollectArrivlAdapter.OnItemClickListener mOnItemClickListener;
    private Context mContext;


    public void setOnItemClickListener(CollectArrivlAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public CollectArrivlAdapter(Context mContext, List<CollectArrivlBean.DataBean.RecordBean> data) {
        this.data = data;
        this.mInflater = LayoutInflater.from(mContext);
        stamToDate = new StamToDate();
        this.mContext = mContext;
    }

    /**
     * 创建视图
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public CollectArrivlAdapter.MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_collect_arrivl, parent, false);
        CollectArrivlAdapter.MyviewHolder holder = new CollectArrivlAdapter.MyviewHolder(view);
        return holder;
    }

    /**
     * 数据绑定、绑定数据
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(CollectArrivlAdapter.MyviewHolder holder, int position) {
        // Only the last four characters are shown, and only when the number is longer than four:
        // 12345678 gives 5678, so the row reads Bank(5678). A null, empty or four-character number
        // gives empty brackets.
        String num = data.get(position).getBankCardNumber();
        String num_end = "";
        if (!TextUtils.isEmpty(num) && num.length() > 4) {
            num_end = num.substring(num.length() - 4, num.length());
        }
        holder.tv_name.setText(data.get(position).getBank() + "(" + num_end + ")");
        // The amount goes through MyUtils.minuteToYuan and gets 元 appended.
        holder.tv_money.setText(MyUtils.minuteToYuan(data.get(position).getAmount()) + "元");
        // The remittance time is shown as the string it arrives as, with no formatting.
        holder.tv_time.setText(data.get(position).getRemittanceTime());


        // State 0 is shown as remitting, 1 as remittance succeeded and 2 as remittance failed;
        // other values set no text.
        switch (data.get(position).getState()) {

            case 0:
                // 汇款中
                holder.tv_type.setText("汇款中");
                break;
            case 1:
                //汇款成功
                holder.tv_type.setText("汇款成功");
                break;
            case 2:
                //汇款失败
                holder.tv_type.setText("汇款失败");
                break;
            default:
                break;
        }

        //绑定点击事件
        setUpItemEvent(holder);
    }

    /**
     * 绑定点击事件
     */
    protected void setUpItemEvent(final CollectArrivlAdapter.MyviewHolder holder) {
        // Handlers are attached only when a listener exists at bind time. Taps report
        // getLayoutPosition read at tap time, and the long press returns false, which leaves it
        // unconsumed.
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
        return data.size();
    }


    /**
     * Formats with a leading space and seconds, using the device locale and time zone; the value
     * must be in milliseconds.
     */
    private String getDate(long time) {
        Date d = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(d);
    }

    /**
     * BigDecimal.valueOf works from the double's shortest decimal string, so 2.675 rounds half up
     * to 2.68 and 2.674 rounds to 2.67.
     */
    private double getTwoDec(double input) {
        BigDecimal bigDecimal = BigDecimal.valueOf(input);
        BigDecimal setScale = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return setScale.doubleValue();

    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_time;
        TextView tv_money;
        TextView tv_type;

        public MyviewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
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
