package com.draratra.driver95128.utils;

import android.view.View;

/**
 * Click listener that hands every click to onclick.
 */
public abstract class MyClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onclick(v);
    }

    protected abstract void onclick(View v);
}
