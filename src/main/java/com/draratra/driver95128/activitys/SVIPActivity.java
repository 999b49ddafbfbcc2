package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.SvipSeatBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * SVIP meter: one row per seat order. state 0 waits for the meter, 1 is metering, 2 is stopped and
 * unpaid (cash can be taken), 3 is paid. The MQTT meter messages refresh the rows.
 */
public class SVIPActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvEmpty;
    private LinearLayout mLlList;
    private String mUserToken;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_svip);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("SVIP计价器");
        mTvEmpty = findViewById(R.id.tv_svip_empty);
        mLlList = findViewById(R.id.ll_svip_list);
        Object user = SerializeUtils.readServiceListFromFile("user_bean");
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        mUserToken = ((UserBean) user).getToken();
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(SVIPActivity.this);
            }
        });
    }

    private void initData() {
        RequestManager.getInstance().requestSvipInfo(infoCallBack, mUserToken);
    }

    /**
     * SVIP_UPDATE (price changed) and DRIVER_SVIP_FINISH (meter ended) both reload the seats.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(SvipSeatBean.DataBean.ListBean bean) {
        initData();
    }

    private OkCallBack infoCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "svip_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "svip=" + result);
            try {
                JSONObject json = new JSONObject(result);
                int ret = json.getInt("ret");
                if (ret != 200) {
                    MyUtils.checkRet(SVIPActivity.this, ret);
                    MyUtils.showErrorMsg(json.optString("msg", null));
                    return;
                }
                mLlList.removeAllViews();
                JSONArray list = json.getJSONObject("data").optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    addSeat(list.getJSONObject(i));
                }
                mTvEmpty.setVisibility(mLlList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private void addSeat(JSONObject seat) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_svip_seat, mLlList, false);
        final String orderId = seat.optString("order_id");
        final int state = seat.optInt("state");
        ((TextView) row.findViewById(R.id.tv_seat_title)).setText(seat.optString("dep_name") + " → " + seat.optString("destination"));
        ((TextView) row.findViewById(R.id.tv_seat_price)).setText(MyUtils.minuteToYuan(seat.optInt("price")) + "元");
        String[] stateText = {"待计价", "计价中", "待支付", "已支付"};
        ((TextView) row.findViewById(R.id.tv_seat_info)).setText("里程" + String.format("%.1f", seat.optDouble("drive_mile", 0) / 1000)
                + "公里  时长" + seat.optInt("drive_time") / 60 + "分钟  " + (state >= 0 && state < 4 ? stateText[state] : ""));
        TextView tvAction = row.findViewById(R.id.tv_seat_action);
        String[] actionText = {"开始计价", "结束计价", "现金收款"};
        if (state >= 0 && state < 3) {
            tvAction.setText(actionText[state]);
            tvAction.setOnClickListener(new MyNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    MyUtils.showProgress(SVIPActivity.this, null);
                    if (state == 0) {
                        RequestManager.getInstance().requestStartValuation(actionCallBack, mUserToken, orderId);
                    } else if (state == 1) {
                        RequestManager.getInstance().requestStopValuation(actionCallBack, mUserToken, orderId);
                    } else {
                        RequestManager.getInstance().requestSvipCashPay(actionCallBack, mUserToken, orderId);
                    }
                }
            });
        } else {
            tvAction.setVisibility(View.GONE);
        }
        mLlList.addView(row);
    }

    private OkCallBack actionCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "svip_action_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "svip_action=" + result);
            MyUtils.dismissProgress();
            try {
                JSONObject json = new JSONObject(result);
                MyUtils.checkRet(SVIPActivity.this, json.getInt("ret"));
                MyUtils.showErrorMsg(json.optString("msg", null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            initData();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUserToken != null) {
            EventBus.getDefault().unregister(this);
        }
    }
}
