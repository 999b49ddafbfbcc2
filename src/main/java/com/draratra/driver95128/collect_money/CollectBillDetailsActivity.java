/*
 * The screen shows one bill, passed as a Serializable DayListBean in the billDetails extra. It
 * shows the amount in a header and adds the payment channel, the pay time and a fixed success
 * status as TextRow rows. A missing extra shows an error toast and closes the screen before any
 * view is filled.
 */
package com.draratra.driver95128.collect_money;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.CollectHistoryItemBean;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.TextRow;

/**
 * One collected payment (extra "billDetails") from the collection history.
 */
public class CollectBillDetailsActivity extends BaseActivity {

    private TextView mTvTitleLeft;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_collect_bill_details);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("账单详情");
        CollectHistoryItemBean.DataBean.DayListBean bill =
                (CollectHistoryItemBean.DataBean.DayListBean) getIntent().getSerializableExtra("billDetails");
        if (bill == null) {
            MyUtils.showErrorMsg("账单信息异常");
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        ((TextView) findViewById(R.id.tv_bill_amount)).setText("+" + MyUtils.minuteToYuan(bill.getAmount()) + "元");
        LinearLayout llRows = findViewById(R.id.ll_bill_rows);
        TextRow.add(llRows, "收款方式", bill.getChannelName(), null);
        TextRow.add(llRows, "收款时间", bill.getPayTime(), null);
        // The status row is fixed text, not a value read from the bill.
        TextRow.add(llRows, "当前状态", "收款成功", null);
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(CollectBillDetailsActivity.this);
            }
        });
    }
}
