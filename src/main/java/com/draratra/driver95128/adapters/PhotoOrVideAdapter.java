/*
 * Shows picked photo and video file paths as square grid cells, with a marker on MP4 files and an
 * add cell for the entry equal to ADD_ENTRY. Each cell's height is set, when the holder is
 * created, to the parent width divided by the GridLayoutManager's span count. Taps and delete taps
 * go to the caller's listener with the cell's position. The adapter never changes the list itself,
 * so the caller does the adding, removing and notifying.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.draratra.driver95128.R;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;

import java.io.File;
import java.util.List;

/**
 * Square grid of picked photos and videos (file paths). The list ends with the entry "click",
 * the add button, which is left out once MAX_MEDIA items are there. A long press shows the
 * delete buttons of the media items.
 */
public class PhotoOrVideAdapter extends RecyclerView.Adapter<PhotoOrVideAdapter.MyviewHolder> {

    /**
     * getItemCount caps at this value, so with six media entries plus the add entry at the end
     * (seven elements), only positions 0 to 5 are shown and the add cell is hidden.
     */
    private static final int MAX_MEDIA = 6;
    private static final String ADD_ENTRY = "click";
    private Context mContext;
    private LayoutInflater mInflater;
    protected List<String> data;
    private GridLayoutManager gridLayoutManager;
    private OnItemClickListener mOnItemClickListener;

    public PhotoOrVideAdapter(Context context, List<String> data, GridLayoutManager gridLayoutManager) {
        this.mContext = context;
        this.data = data;
        this.gridLayoutManager = gridLayoutManager;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_photo_video, parent, false);
        // A 720 px parent with 3 spans gives 240 px cells; before the first layout the width is 0,
        // and the check keeps the height from the layout file.
        int width = parent.getMeasuredWidth() / gridLayoutManager.getSpanCount();
        if (width > 0) {
            view.getLayoutParams().height = width;
        }
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, int position) {
        String path = data.get(position);
        final boolean isAdd = ADD_ENTRY.equals(path);
        // Delete buttons start hidden on every bind, so a recycled cell never shows a stale one
        // until showDeleteViews reveals them.
        holder.iv_delete.setVisibility(View.GONE);
        if (isAdd) {
            holder.iv_video.setVisibility(View.GONE);
            holder.iv_photo.setScaleType(ImageView.ScaleType.CENTER);
            // Clearing first cancels any Glide load still pending on a recycled view, so an old
            // image cannot replace the add icon.
            Glide.with(mContext).clear(holder.iv_photo);
            holder.iv_photo.setImageResource(android.R.drawable.ic_input_add);
        } else {
            // Only the file ending decides the video mark, compared case-insensitively, e.g.
            // "a.MP4" shows it.
            holder.iv_video.setVisibility(path.toLowerCase().endsWith("mp4") ? View.VISIBLE : View.GONE);
            holder.iv_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext).load(new File(path)).into(holder.iv_photo);
        }
        holder.itemView.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The add cell does not consume a long press.
                if (isAdd) {
                    return false;
                }
                showDeleteViews();
                return true;
            }
        });
        holder.iv_delete.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onDeleteClick(holder.iv_delete, holder.getLayoutPosition());
                }
            }
        });
    }

    private void showDeleteViews() {
        // Walks only the cells currently laid out; cells bound later come back with the button
        // hidden by onBindViewHolder.
        for (int i = 0; i < gridLayoutManager.getChildCount(); i++) {
            View child = gridLayoutManager.getChildAt(i);
            int pos = gridLayoutManager.getPosition(child);
            // The add entry is skipped so it never gets a delete button.
            if (pos < data.size() && !ADD_ENTRY.equals(data.get(pos))) {
                child.findViewById(R.id.iv_delete).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return Math.min(data.size(), MAX_MEDIA);
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        ImageView iv_photo;
        ImageView iv_video;
        ImageView iv_delete;

        public MyviewHolder(View itemView) {
            super(itemView);
            iv_photo = itemView.findViewById(R.id.iv_photo_item);
            iv_video = itemView.findViewById(R.id.iv_video_mark);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onDeleteClick(ImageView view, int position);
    }
}
