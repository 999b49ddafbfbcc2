/*
 * Displays one red packet passed in the launching intent as a serialized object: a header image
 * loaded with Glide, the merchant name, a description, the amount and a taken-of-total count. A
 * missing extra shows an error and closes the screen before any view is filled, and the only click
 * handled is the back button.
 */
package com.draratra.driver95128.activitys;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.RedDeatilsListBean;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;

/**
 * The red packet the driver opened (extra "redInfo"): merchant, slogan, amount and how many of
 * the packets are taken.
 */
public class RedPacketDetailActivity extends BaseActivity {

    private TextView mTvTitleLeft;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_red_packet_detail);
        mTvTitleLeft = findViewById(R.id.title_left);
        // Nothing is fetched, so every value shown comes from this object.
        RedDeatilsListBean bean = (RedDeatilsListBean) getIntent().getSerializableExtra("redInfo");
        if (bean == null) {
            MyUtils.showErrorMsg("红包信息异常");
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        ((TextView) findViewById(R.id.title_center)).setText(bean.getHeadName() == null ? "红包详情" : bean.getHeadName());
        Glide.with(this).load(bean.getHeadImg()).into((ImageView) findViewById(R.id.iv_red_head));
        ((TextView) findViewById(R.id.tv_red_business)).setText(bean.getBussinessName());
        ((TextView) findViewById(R.id.tv_red_desc)).setText(bean.getHeadDesc());
        ((TextView) findViewById(R.id.tv_red_money)).setText(bean.getRedMoney() + "元");
        ((TextView) findViewById(R.id.tv_red_count)).setText("已领取" + bean.getAlreadyNum() + "/" + bean.getRedTotal() + "个");
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(RedPacketDetailActivity.this);
            }
        });
    }
}
