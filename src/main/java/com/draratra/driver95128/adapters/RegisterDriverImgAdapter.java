/*
 * Binds the photo-slot beans to rows that show each slot's name, and hands a row tap to a listener
 * along with that row's iv_img view and its current position, so the caller can fill in that view.
 * The caller's list is kept by reference, not copied, so the rows change only after the caller
 * notifies the adapter.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.RegisterTypeInfoBean;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;

import java.util.List;

/**
 * Photo slots of the registration form. iv_img_add stays visible until the activity has
 * uploaded a photo for the slot and shown it in iv_img.
 */
public class RegisterDriverImgAdapter extends RecyclerView.Adapter<RegisterDriverImgAdapter.MyviewHolder> {

    private LayoutInflater mInflater;
    protected List<RegisterTypeInfoBean.InformationBean.ImageBean> data;
    private OnItemClickListener mOnItemClickListener;

    public RegisterDriverImgAdapter(Context context, List<RegisterTypeInfoBean.InformationBean.ImageBean> data) {
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Can be set or replaced at any time, because rows read this field when tapped rather than
     * when bound, so rows bound before this call still report taps.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_register_img, parent, false);
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, int position) {
        RegisterTypeInfoBean.InformationBean.ImageBean bean = data.get(position);
        // A null name becomes empty text, so a recycled row never keeps the previous slot's label.
        holder.tv_name.setText(bean.getName() == null ? "" : bean.getName());
        holder.itemView.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at tap time so it stays correct if rows shifted since
                    // binding, and iv_img is passed instead of the whole row.
                    mOnItemClickListener.onImgClick(holder.iv_img, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        ImageView iv_img_add;
        ImageView iv_img;
        TextView tv_name;

        public MyviewHolder(View itemView) {
            super(itemView);
            iv_img_add = itemView.findViewById(R.id.iv_img_add);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_name = itemView.findViewById(R.id.tv_img_name);
        }
    }

    public interface OnItemClickListener {
        void onImgClick(View imageView, int position);
    }
}
