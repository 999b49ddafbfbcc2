/*
 * Lists quick chat phrases, one text row per string, inflated from layout_chat_quick_item. Binding
 * sets the phrase and, when a listener was set beforehand, routes taps through
 * MyNoDoubleClickListener and long presses to the same OnItemClickListener, each with the row's
 * position at that moment.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;

import java.util.List;

public class ChatQuickEditAdapter extends RecyclerView.Adapter<ChatQuickEditAdapter.MyviewHolder> {
    private LayoutInflater mInflater;
    /**
     * The list is stored as passed and read on each bind and count.
     */
    protected List<String> data;
    private ChatQuickEditAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(ChatQuickEditAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public ChatQuickEditAdapter(Context mContext, List<String> data) {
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
    public ChatQuickEditAdapter.MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_chat_quick_item, parent, false);
        ChatQuickEditAdapter.MyviewHolder holder = new ChatQuickEditAdapter.MyviewHolder(view);
        return holder;
    }

    /**
     * 数据绑定、绑定数据
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(ChatQuickEditAdapter.MyviewHolder holder, int position) {

        // A null phrase shows as empty, so a reused row does not keep an older phrase.
        holder.tv_message.setText(data.get(position) == null ? "" : data.get(position));
        //绑定点击事件
        setUpItemEvent(holder);
    }

    /**
     * 绑定点击事件
     */
    protected void setUpItemEvent(final ChatQuickEditAdapter.MyviewHolder holder) {
        // Rows bound before setOnItemClickListener is called get no handlers until they are bound
        // again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyNoDoubleClickListener() {

                @Override
                protected void onNoDoubleClick(View v) {
                    // The position is taken at tap time with getLayoutPosition, so it matches the
                    // row's place after any moves.
                    final int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed.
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
        // The count comes straight from the list, so the list must not be null.
        return data.size();
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_message;

        public MyviewHolder(View view) {
            super(view);
            tv_message = (TextView) view.findViewById(R.id.tv_message);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);

        void onItemLongClick(View view, int position);
    }
}
