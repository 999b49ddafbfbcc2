/*
 * Renders delivery-order records as cards showing income, order kind, distance, start and end
 * addresses, expected arrival time and goods type, with cancel and receipt buttons. Binding turns
 * raw values into display text: distance in metres becomes an "m" or "km" string, and the arrival
 * timestamp in seconds is formatted by getDate. The receipt button reports the row's bind-time
 * position to a listener set with setOnItemClickListener. The cancel button only shows a toast.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.ExpressedBean;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.StamToDate;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExPressAdapter extends RecyclerView.Adapter<ExPressAdapter.MyviewHolder> {

    private LayoutInflater mInflater;
    protected List<ExpressedBean> data;
    private Context mContext;
    public ExPressAdapter(Context context, List<ExpressedBean> data){
        this.data = data;
        mInflater = LayoutInflater.from(context);
        stamToDate = new StamToDate();
        this.mContext = context;
    }

    private final StamToDate stamToDate;

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_expressed, parent, false);
        MyviewHolder holder = new MyviewHolder(view);


        return holder;
    }
    @Override
    public void onBindViewHolder(final MyviewHolder holder, final int position) {
        holder.tv_inconme.setText(MyUtils.minuteToYuan(data.get(position).getIncome()));
        // Express type 0 is labelled immediate (即时); every other value is labelled booked (预约).
        holder.tv_express_type.setText(data.get(position).getExpressType() ==0 ? "即时" : "预约");

        long distance = data.get(position).getDistance();
        // Below 1000 the metre value is shown as is, so 850 gives "850m". From 1000 up it is
        // divided by 1000.0 and printed with Java's double formatting, so 2500 gives "2.5km" and
        // 1234 gives "1.234km".
        if( distance < 1000){
            holder.tv_distance.setText(distance + "m");
        }else{
            double d = distance/1000.0;
            holder.tv_distance.setText(d + "km");
        }

        holder.tv_start_address.setText(data.get(position).getStartAddress());
        holder.tv_end_address.setText(data.get(position).getEndAddress());
        // Arrival time is in seconds; multiplying by 1000L keeps the product in long arithmetic,
        // so large values do not overflow int.
        String time = getDate(data.get(position).getArriveTime()*1000L);
        holder.tv_estimate_time.setText("预计" + time + "到达");
        holder.tv_goods_type.setText(data.get(position).getGoodsType());
        holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.showToast("取消");
            }
        });
        holder.tv_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button does nothing; the position passed is the one
                // captured when the row was bound.
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_inconme,tv_express_type,tv_distance,tv_start_address,tv_end_address,tv_estimate_time,tv_goods_type,tv_cancel,tv_receipt;
        public MyviewHolder(View itemView) {
            super(itemView);

            tv_inconme = itemView.findViewById(R.id.tv_inconme);
            tv_express_type = itemView.findViewById(R.id.tv_express_type);
            tv_distance = itemView.findViewById(R.id.tv_distance);
            tv_start_address = itemView.findViewById(R.id.tv_start_address);
            tv_end_address = itemView.findViewById(R.id.tv_end_address);
            tv_estimate_time = itemView.findViewById(R.id.tv_estimate_time);
            tv_goods_type = itemView.findViewById(R.id.tv_goods_type);
            tv_cancel = itemView.findViewById(R.id.tv_cancel);
            tv_receipt = itemView.findViewById(R.id.tv_receipt);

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

    /**
     * Formats milliseconds as month-day and 24-hour time with seconds, with no year, in the
     * default locale and time zone; a new SimpleDateFormat is built on each call.
     */
    private String getDate(long time) {
        Date date=new Date(time);
        SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    private double getTwoDec(double number){
        BigDecimal bigDecimal=BigDecimal.valueOf(number);
        double result=bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//小数点精确到两位小数
        return result;
    }
}
