package com.draratra.driver95128.activitys;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.ExPressAdapter;
import com.draratra.driver95128.beans.ExpressedBean;
import com.draratra.driver95128.utils.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivery orders offered to the driver. The server has no delivery-order address
 * (UrlConstants), so the list stays empty and shows its empty text.
 */
public class ExpressedActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvEmpty;
    private List<ExpressedBean> mExpressedList = new ArrayList<>();

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_expressed);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("快递订单");
        mTvEmpty = findViewById(R.id.tv_expressed_empty);
        RecyclerView recyExpressed = findViewById(R.id.recy_expressed);
        recyExpressed.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyExpressed.setAdapter(new ExPressAdapter(this, mExpressedList));
        mTvEmpty.setVisibility(mExpressedList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(ExpressedActivity.this);
            }
        });
    }
}
