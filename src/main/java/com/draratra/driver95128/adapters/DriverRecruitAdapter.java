/*
 * Binds a list of service-type entries to RecyclerView rows that show a name and a Glide-loaded
 * icon, and forwards taps and long presses to a listener set by the caller. The adapter keeps the
 * caller's list reference and reads it directly, so the count and the bound rows follow whatever
 * that list holds at the time.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.DriverRecruitBean;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;

import java.util.List;

/**
 * Service types a driver can apply for: icon and name per row.
 */
public class DriverRecruitAdapter extends RecyclerView.Adapter<DriverRecruitAdapter.MyviewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The caller's list is assigned by reference, not copied, so the owner who changes it must
     * also notify the adapter.
     */
    protected List<DriverRecruitBean.DataBean.OrderMenusBean> data;
    private OnItemClickListener mOnItemClickListener;

    public DriverRecruitAdapter(Context context, List<DriverRecruitBean.DataBean.OrderMenusBean> data) {
        this.mContext = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_driver_recruit, parent, false);
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, int position) {
        DriverRecruitBean.DataBean.OrderMenusBean bean = data.get(position);
        // A null name shows as blank, so a recycled row never keeps an earlier row's name.
        holder.tv_name.setText(bean.getName() == null ? "" : bean.getName());
        Glide.with(mContext).load(bean.getIcon()).into(holder.iv_icon);
        // Handlers are attached only when a listener is already set at bind time; setting one
        // later affects only rows bound afterwards.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // getLayoutPosition is read at click time rather than captured at bind, so the
                    // reported index matches the row's current place.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning false leaves the long press unconsumed, so the row's click handler
                    // can also run when the finger lifts.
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
        ImageView iv_icon;
        TextView tv_name;

        public MyviewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_recruit_icon);
            tv_name = itemView.findViewById(R.id.tv_recruit_name);
        }
    }

    /**
     * Both callbacks receive the row view and its layout position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
