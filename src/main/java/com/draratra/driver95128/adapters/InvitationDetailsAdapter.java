/*
 * Lists invited users with a round avatar, nickname, registration time, and either a reward amount
 * or a note that they have not finished a first ride. The Glide request options are built once in
 * the constructor and reused for every row. Whole-row click and long-click events go through
 * setUpItemEvent to a listener set with setOnItemClickListener. deleData lets the caller animate a
 * removal.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.InvitationDetailsBean;
import com.draratra.driver95128.utils.GlideCircleTransform;
import com.draratra.driver95128.utils.MyUtils;

import java.util.List;

public class InvitationDetailsAdapter extends RecyclerView.Adapter<InvitationDetailsAdapter.MyviewHolder> {

    private LayoutInflater mInflater;
    protected List<InvitationDetailsBean.DataBean.ListBean> data;
    private Context mContxt;
    private final RequestOptions options;


    public InvitationDetailsAdapter(Context context, List<InvitationDetailsBean.DataBean.ListBean> data){
        mContxt = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
        // The default head image is shown both while loading and when loading fails, and
        // GlideCircleTransform is applied to every avatar.
        options = new RequestOptions()
                .placeholder(R.mipmap.icon_passenger_default_head)
                .error(R.mipmap.icon_passenger_default_head)
                .transform(new GlideCircleTransform(context));

    }


    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_invitation_details, parent, false);
        MyviewHolder holder = new MyviewHolder(view);
        return holder;
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onBindViewHolder(final MyviewHolder holder, final int position) {
        // Glide ties the load to mContxt's lifecycle and clears any earlier request on the
        // recycled ImageView before loading this row's image.
        Glide.with(mContxt).load(data.get(position).getHeadImg()).apply(options).into(holder.iv_head);
        holder.tv_name.setText(data.get(position).getNickName());
        holder.tv_register_time.setText(data.get(position).getInsertTime());
        // Participate 0 shows the not-yet-finished message; any other value shows the reward,
        // formatted with MyUtils.minuteToYuan and followed by 元.
        if( data.get(position).getParticipate() == 0){//还未完成第一次打车
            holder.tv_invitation_info.setText("还未完成第一次打车!");
        }else{
            holder.tv_invitation_info.setText("奖励金额：" + MyUtils.minuteToYuan(data.get(position).getAmount()) + "元");
        }
        //再对整个条目设置点击监听，注意上面多条目的监听
        setUpItemEvent(holder);
    }

    /**
     * Listeners are attached only if one is set before binding. Clicks report the holder's layout
     * position at click time, and the long click returns false so the event is not consumed.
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
     * Only notifies RecyclerView of the removal; the record must already be gone from data so that
     * getItemCount matches the notification.
     */
    public void deleData(int position){
        notifyItemRemoved(position);
    }
    /**
     * Caches the avatar view and the three text views of one inflated row.
     */
    class MyviewHolder extends RecyclerView.ViewHolder {

        ImageView iv_head;
        TextView tv_invitation_info,tv_register_time;

        TextView tv_name;
        public MyviewHolder(View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_invitation_info = itemView.findViewById(R.id.tv_invitation_info);
            tv_register_time = itemView.findViewById(R.id.tv_register_time);
            tv_name = itemView.findViewById(R.id.tv_name);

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
