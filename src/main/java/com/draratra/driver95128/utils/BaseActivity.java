/*
 * Common base for the app's activities. onCreate makes the status bar translucent in dark mode and
 * registers the activity with MyActivityManager, which onDestroy undoes. It then sets tag to the
 * class's simple name and calls initView followed by initClick.
 */
package com.draratra.driver95128.utils;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public abstract class BaseActivity extends AppCompatActivity {

    public String tag="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this,R.color.transparent));
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        MyActivityManager.getInstance().addActivity(this);
        tag=getClass().getSimpleName();
        // Both hooks run inside super.onCreate, so any code a subclass puts after that call in its
        // own onCreate runs after its views and clicks are set up.
        initView();
        initClick();

    }

    protected abstract void initView();

    protected abstract void initClick();

    public void setStatusBarTextColor(boolean isDakeMode) {
        if (isDakeMode) {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyActivityManager.getInstance().removeActivity(this);
    }
}
