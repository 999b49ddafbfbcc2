// Stand-in for Android-PickerView's OptionsPickerView (not served): a dialog listing the options;
// tapping one reports its index as options1.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final boolean outSideCancelable;
    private List<T> options = new ArrayList<>();

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, boolean outSideCancelable) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.outSideCancelable = outSideCancelable;
    }

    public void setPicker(List<T> options) {
        this.options = options;
    }

    public void show() {
        List<String> labels = new ArrayList<>();
        for (T option : options) {
            labels.add(option instanceof IPickerViewData ? ((IPickerViewData) option).getPickerViewText() : String.valueOf(option));
        }
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(title);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        // Selection happens on a single tap, with no confirm step. The library instead shows
        // scrolling wheels and reports their positions only when its confirm button is pressed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onOptionsSelect(position, 0, 0, view);
                }
            }
        });
        dialog.setContentView(listView);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        dialog.show();
    }
}
