/*
 * Binds map search results to rows of title and snippet text, and forwards taps and long presses
 * to a listener along with the row's current position. That position indexes the caller's list,
 * which the adapter keeps by reference, so the caller can look up the chosen PoiItem in its own
 * list. Handlers are attached per bind, not per holder.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.draratra.driver95128.R;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;

import java.util.List;

/**
 * Places found by the destination search: name and address.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyviewHolder> {

    private LayoutInflater mInflater;
    protected List<PoiItem> data;
    private OnItemClickListener mOnItemClickListener;

    public SearchAdapter(Context context, List<PoiItem> data) {
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Only rows bound after this call get click handlers, since onBindViewHolder checks this field
     * once per bind.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_search_poi, parent, false);
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, int position) {
        PoiItem poiItem = data.get(position);
        // A null title or snippet becomes empty text, so a recycled row drops the previous place's
        // text.
        holder.tv_title.setText(poiItem.getTitle() == null ? "" : poiItem.getTitle());
        holder.tv_address.setText(poiItem.getSnippet() == null ? "" : poiItem.getSnippet());
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new MyNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // The position is read at click time, so it matches the list index even if
                    // rows moved since binding.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Not consuming the long press lets the normal click fire as well when the
                    // finger lifts.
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
        TextView tv_title;
        TextView tv_address;

        public MyviewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_poi_title);
            tv_address = itemView.findViewById(R.id.tv_poi_address);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
