/*
 * Shows the fare breakdown of one order from a serialized detail object passed in the launching
 * intent, with no network request. initView reads that extra and closes the screen with an error
 * message when the extra or its data part is absent. Otherwise it fills a total label and appends
 * label, value and note rows through TextRow into one container. Fare amounts pass through
 * MyUtils.minuteToYuan before display, and distances in metres pass through km; initClick only
 * wires the back button.
 */
package com.draratra.driver95128.activitys;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.OrderDetailsBean;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.TextRow;

/**
 * Price details of a finished order, from the detail already loaded (extra "orderData").
 */
public class OrderPriceDetailsActivity extends BaseActivity {

    private TextView mTvTitleLeft;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_order_price_details);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("价格明细");
        // The cast expects an OrderDetailsBean under "orderData"; when the extra is missing, this
        // yields null and takes the early exit below.
        OrderDetailsBean bean = (OrderDetailsBean) getIntent().getSerializableExtra("orderData");
        if (bean == null || bean.getData() == null) {
            MyUtils.showErrorMsg("订单信息异常");
            MyActivityManager.getInstance().removeActivity(this);
            // Returning here stops the fare rows below from reading a null bean.
            return;
        }
        OrderDetailsBean.DataBean.OrderBean order = bean.getData().getOrder();
        OrderDetailsBean.DataBean.MatchList matchList = bean.getData().getMatch_list();
        ((TextView) findViewById(R.id.tv_price_total)).setText(MyUtils.minuteToYuan(matchList.getPrice()) + "元");
        LinearLayout llRows = findViewById(R.id.ll_price_rows);
        TextRow.add(llRows, "起步价", MyUtils.minuteToYuan(matchList.getStart_fare()) + "元", "含" + km(matchList.getStart_mile()) + "公里");
        TextRow.add(llRows, "里程费", MyUtils.minuteToYuan(matchList.getMile_fare()) + "元", "行驶" + km(matchList.getDrive_mile()) + "公里");
        // drive_time is handled as seconds, and integer division by 60 drops the remainder, so 125
        // gives 2 minutes.
        TextRow.add(llRows, "时长费", MyUtils.minuteToYuan(matchList.getTime_fare()) + "元", "用时" + matchList.getDrive_time() / 60 + "分钟");
        TextRow.add(llRows, "订单总价", MyUtils.minuteToYuan(matchList.getPrice()) + "元", null);
        // The order part is optional: without it only the four fare rows appear.
        if (order != null) {
            TextRow.add(llRows, "订单状态", order.getState_str(), null);
            TextRow.add(llRows, "单号", "" + order.getOrder_num(), null);
            TextRow.add(llRows, "起点", null, order.getDep_name());
            TextRow.add(llRows, "终点", null, order.getDestination());
        }
    }

    /**
     * Converts metres to kilometres with one decimal in the default locale's format, e.g. 2500
     * gives "2.5".
     */
    private static String km(int metres) {
        return String.format("%.1f", metres / 1000.0);
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(OrderPriceDetailsActivity.this);
            }
        });
    }
}
