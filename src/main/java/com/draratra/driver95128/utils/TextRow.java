/*
 * Builds one labelled row from the item_text_row layout, appends it to the caller's LinearLayout
 * and returns it so the caller can change it further.
 */
package com.draratra.driver95128.utils;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver95128.R;

/**
 * Adds one item_text_row (title, value on the right, optional description below) to a list.
 */
public class TextRow {

    public static View add(LinearLayout parent, String title, String value, String desc) {
        // Inflating with attachToRoot false applies the parent's layout params without attaching;
        // the addView below attaches the row.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_row, parent, false);
        ((TextView) row.findViewById(R.id.tv_row_title)).setText(title == null ? "" : title);
        ((TextView) row.findViewById(R.id.tv_row_value)).setText(value == null ? "" : value);
        // Only a non-empty desc makes the description view visible; a null or empty desc leaves it
        // as the layout sets it.
        if (!TextUtils.isEmpty(desc)) {
            TextView tv_row_desc = row.findViewById(R.id.tv_row_desc);
            tv_row_desc.setText(desc);
            tv_row_desc.setVisibility(View.VISIBLE);
        }
        parent.addView(row);
        return row;
    }
}
