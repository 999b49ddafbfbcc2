/*
 * Shows each driver service type as a row with its name and at most one status label, chosen by
 * the record's status code. Binding hides all four labels and then shows the one that matches the
 * status. Row clicks and long clicks go through setUpItemEvent to a listener given by
 * setOnItemClickListener.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.DriverServiceTypeBean;

import java.util.List;

public class DriverServiceTypeAdapter extends RecyclerView.Adapter<DriverServiceTypeAdapter.MyviewHolder> {

    private LayoutInflater mInflater;
    protected List<DriverServiceTypeBean.DataBean.TakeListBean> data;

    public DriverServiceTypeAdapter(Context context, List<DriverServiceTypeBean.DataBean.TakeListBean> data){
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_driver_type, parent, false);
        MyviewHolder holder = new MyviewHolder(view);
        return holder;
    }
    @Override
    public void onBindViewHolder(final MyviewHolder holder, final int position) {

        holder.tv_name.setText(data.get(position).getName());

        int status = data.get(position).getStatus();
        // All four labels are hidden first because recycled holders keep whatever visibility the
        // previous row left.
        holder.tv_close.setVisibility(View.GONE);
        holder.tv_examine_ing.setVisibility(View.GONE);
        holder.tv_examine_failed.setVisibility(View.GONE);
        holder.tv_open.setVisibility(View.GONE);
        // Status 1 shows tv_open, 2 shows tv_examine_ing, 3 shows tv_examine_failed and 4 shows
        // tv_close; any other value matches no case and leaves every label hidden.
        switch (status){
            case 1:
                holder.tv_open.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.tv_examine_ing.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.tv_examine_failed.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.tv_close.setVisibility(View.VISIBLE);
                break;
        }

        //再对整个条目设置点击监听，注意上面多条目的监听
        setUpItemEvent(holder);
    }

    /**
     * Handlers are attached only when a listener exists at bind time. The position is read from
     * the holder when the click happens, so it reflects the current layout. The long click returns
     * false, leaving the event unconsumed.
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
     * Holds the name view and the four status labels, found once per inflated row.
     */
    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_examine_ing;
        TextView tv_open;
        TextView tv_close;
        TextView tv_examine_failed;
        public MyviewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_examine_ing = itemView.findViewById(R.id.tv_examine_ing);
            tv_open = itemView.findViewById(R.id.tv_open);
            tv_close = itemView.findViewById(R.id.tv_close);
            tv_examine_failed = itemView.findViewById(R.id.tv_examine_failed);
        }
    }
    public interface OnItemClickListener {
        void onItemClick(View view , int pos);
        void onItemLongClick(View view ,int pos);
    }
    private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
