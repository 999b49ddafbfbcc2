/*
 * Lets the driver cancel a running order with a reason picked from a server-supplied list, typed
 * as text, or both. A missing token or order id closes the screen at once. Reason strings from the
 * server become radio buttons, and submit joins the checked reason with the typed text before
 * sending the cancel request. On success it tells OrderManager, posts a close event and a finish
 * event, and closes itself.
 */
package com.draratra.driver95128.activitys;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.beans.DriverCloseOrderBean;
import com.draratra.driver95128.beans.FinishOrderBean;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * The driver cancels the running order with a reason (extras "user_token", "orderId" long). On
 * success the trip screen is closed and the order queue restarts.
 */
public class CancelOrderActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvSubmit;
    private RadioGroup mRgReason;
    private EditText mEditReason;
    private String mUserToken;
    /**
     * A value of 0 means no id was passed, and initView treats it as invalid.
     */
    private long mOrderId;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_cancel_order);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("取消订单");
        mTvSubmit = findViewById(R.id.tv_cancel_submit);
        mRgReason = findViewById(R.id.rg_cancel_reason);
        mEditReason = findViewById(R.id.edit_cancel_reason);
        mUserToken = getIntent().getStringExtra("user_token");
        mOrderId = getIntent().getLongExtra("orderId", 0);
        if (mUserToken == null || mOrderId == 0) {
            MyUtils.showErrorMsg("订单异常,请重试");
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        // The order id is sent as text.
        RequestManager.getInstance().requestGetCancelReason(reasonCallBack, mUserToken, mOrderId + "");
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(CancelOrderActivity.this);
            }
        });
        mTvSubmit.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String reason = mEditReason.getText().toString().trim();
                // When nothing is checked there is no button, which leaves only the typed text.
                RadioButton checked = findViewById(mRgReason.getCheckedRadioButtonId());
                if (checked != null) {
                    // With both given, the result is the checked reason, a comma, then the typed
                    // text. For example, checked "A" and typed "B" give "A,B", and typed "B" alone
                    // gives "B".
                    reason = reason.isEmpty() ? checked.getText().toString() : checked.getText() + "," + reason;
                }
                // Empty only when nothing is checked and nothing is typed.
                if (reason.isEmpty()) {
                    MyUtils.showToast("请选择取消原因");
                    return;
                }
                MyUtils.showProgress(CancelOrderActivity.this, null);
                RequestManager.getInstance().requestCancelReason(cancelCallBack, mUserToken, mOrderId + "", reason);
            }
        });
    }

    private OkCallBack reasonCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "reason_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "reasons=" + result);
            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("ret") != Constants.SUCCESS) {
                    MyUtils.checkRet(CancelOrderActivity.this, json.getInt("ret"));
                    return;
                }
                // A missing list leaves the group empty. A missing data object throws, and the
                // catch below handles it.
                JSONArray list = json.getJSONObject("data").optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    RadioButton radioButton = new RadioButton(CancelOrderActivity.this);
                    radioButton.setText(list.getString(i));
                    radioButton.setTextSize(15);
                    // Converts a 48dp minimum height to pixels for the current density.
                    radioButton.setMinHeight(MyUtils.dip2px(CancelOrderActivity.this, 48));
                    mRgReason.addView(radioButton);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private OkCallBack cancelCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "cancel_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "cancel=" + result);
            MyUtils.dismissProgress();
            try {
                JSONObject json = new JSONObject(result);
                int ret = json.getInt("ret");
                // Shows the message whatever ret is.
                MyUtils.showErrorMsg(json.optString("msg", null));
                if (ret == Constants.SUCCESS) {
                    // Runs only when ret is success. A failed cancel leaves the order and the trip
                    // screen as they were.
                    OrderManager.getInstance().driverCancelRunningOrder(mOrderId);
                    DriverCloseOrderBean closeOrderBean = new DriverCloseOrderBean();
                    closeOrderBean.setClose(true);
                    EventBus.getDefault().post(closeOrderBean);
                    EventBus.getDefault().post(new FinishOrderBean());
                    MyActivityManager.getInstance().removeActivity(CancelOrderActivity.this);
                } else {
                    MyUtils.checkRet(CancelOrderActivity.this, ret);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
