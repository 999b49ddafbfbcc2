/*
 * Renders each registration field as a label plus one of two inputs, chosen per row by its type.
 * Typed text is kept in a map keyed by position, so recycled rows show the right text. One
 * TextWatcher and one focus listener are created per holder and shared by both of its inputs: the
 * watcher stores edits and notifies the caller, and the focus listener reports the keyboard height
 * and the row. onBindViewHolder sets a binding flag around its own setText so that programmatic
 * text is not recorded as user input.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.RegisterTypeInfoBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Text rows of the registration form: a label and an input, the card input for rows of type
 * "card". The activity reads the entered values back from the row views.
 */
public class RegisterDriverEditAdapter extends RecyclerView.Adapter<RegisterDriverEditAdapter.MyviewHolder> {

    private LayoutInflater mInflater;
    protected List<RegisterTypeInfoBean.InformationBean.BaseBean> data;
    /** Entered text by position, so that a rebind keeps it. */
    private Map<Integer, String> values = new HashMap<>();
    private OnItemClickListener mOnItemClickListener;

    public RegisterDriverEditAdapter(Context context, List<RegisterTypeInfoBean.InformationBean.BaseBean> data) {
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_register_edit, parent, false);
        // Listeners are attached once here rather than on every bind, so they never pile up on a
        // reused holder; they find their row through the holder when an event arrives.
        final MyviewHolder holder = new MyviewHolder(view);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips changes made by onBindViewHolder, which would otherwise store the bound
                // text again and fire editChangeLister on every bind.
                if (holder.binding) {
                    return;
                }
                // While the row has no adapter position the edit is not stored, but the caller is
                // still notified below.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    values.put(pos, s.toString());
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.editChangeLister();
                }
            }
        };
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is reported; losing it sends nothing.
                if (hasFocus && mOnItemClickListener != null) {
                    mOnItemClickListener.editFocusChangeLister(getKeyBoardHeight(v), holder.itemView);
                }
            }
        };
        holder.edit_value.addTextChangedListener(watcher);
        holder.edit_card_value.addTextChangedListener(watcher);
        holder.edit_value.setOnFocusChangeListener(focusListener);
        holder.edit_card_value.setOnFocusChangeListener(focusListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {
        RegisterTypeInfoBean.InformationBean.BaseBean bean = data.get(position);
        boolean isCard = "card".equals(bean.getType());
        // Keys are positions in data, so stored text belongs to whichever field sits at that
        // index.
        String value = values.get(position);
        holder.binding = true;
        holder.tv_name.setText(bean.getName() == null ? "" : bean.getName());
        holder.rl_edit_card_layout.setVisibility(isCard ? View.VISIBLE : View.GONE);
        holder.edit_value.setVisibility(isCard ? View.GONE : View.VISIBLE);
        // Hint and text go only to the visible input, and the hidden one keeps whatever it had.
        EditText input = isCard ? holder.edit_card_value : holder.edit_value;
        input.setHint(bean.getDef() == null ? "" : bean.getDef());
        // A position with nothing stored gets an empty string, which clears text left from the row
        // this holder showed before.
        input.setText(value == null ? "" : value);
        holder.binding = false;
    }

    /**
     * Height of the window part hidden by the soft keyboard (0 when it is down).
     */
    private int getKeyBoardHeight(View view) {
        View root = view.getRootView();
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        // Root height minus the bottom of the visible frame: a 1920 px root with the visible area
        // ending at 1100 gives 820, and the clamp keeps the result from going negative.
        return Math.max(0, root.getHeight() - r.bottom);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        EditText edit_value;
        View rl_edit_card_layout;
        EditText edit_card_value;
        /**
         * True only while onBindViewHolder sets the fields itself; the shared watcher reads it.
         */
        boolean binding;

        public MyviewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_edit_name);
            edit_value = itemView.findViewById(R.id.edit_value);
            rl_edit_card_layout = itemView.findViewById(R.id.rl_edit_card_layout);
            edit_card_value = itemView.findViewById(R.id.edit_card_value);
        }
    }

    public interface OnItemClickListener {
        void editChangeLister();

        void editFocusChangeLister(int softKeyBoardHeight, View view);
    }
}
