/*
 * Lists the driver's SVIP seat orders and lets the driver take each one through metering and cash
 * payment. Without a saved login the screen opens LoginActivity and closes. initData asks the
 * server for the seat list, infoCallBack stores it in mSeats, and showSeats rebuilds every row
 * from it. EventBus events either patch one seat in place or trigger a fresh load. Each row's
 * action button sends a start, stop or cash request according to the seat's state, and
 * actionCallBack reloads the list after any answer.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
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
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * SVIP meter: one row per seat order. state 0 waits for the meter, 1 is metering, 2 is stopped and
 * unpaid (cash can be taken), 3 is paid. SVIP_UPDATE carries a seat's new price.
 */
public class SVIPActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvEmpty;
    private LinearLayout mLlList;
    private String mUserToken;
    /**
     * Current seat list and the only source showSeats draws from; a successful load replaces it
     * and price events patch it.
     */
    private List<SvipSeatBean.DataBean.ListBean> mSeats = new ArrayList<>();

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_svip);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("SVIP计价器");
        mTvEmpty = findViewById(R.id.tv_svip_empty);
        mLlList = findViewById(R.id.ll_svip_list);
        Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        mUserToken = ((UserBean) user).getToken();
        // Registration happens only after a token is found, which is why onDestroy unregisters
        // only when mUserToken is set.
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
     * SVIP_UPDATE (upPrice) replaces its seat's row; DRIVER_SVIP_FINISH (meter ended) reloads the seats.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(SvipSeatBean.DataBean.ListBean bean) {
        // Both cases share this event type: a false upPrice means the meter ended, so the whole
        // list is fetched again instead of patched.
        if (!bean.getUpPrice()) {
            initData();
            return;
        }
        // Every seat with a matching order id is replaced; an id that is not in the list changes
        // nothing, though the rows are still rebuilt.
        for (int i = 0; i < mSeats.size(); i++) {
            if (mSeats.get(i).getOrder_id().equals(bean.getOrder_id())) {
                mSeats.set(i, bean);
            }
        }
        showSeats();
    }

    private OkCallBack infoCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "svip_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "svip=" + result);
            SvipSeatBean bean = new Gson().fromJson(result, SvipSeatBean.class);
            // After a failed ret, the previous seat list and rows stay as they were.
            if (bean.getRet() != Constants.SUCCESS) {
                MyUtils.checkRet(SVIPActivity.this, bean.getRet());
                MyUtils.showErrorMsg(bean.getMsg());
                return;
            }
            // The reference is replaced, not copied, so later event patches edit the list object
            // Gson produced.
            mSeats = bean.getData().getList();
            showSeats();
        }
    };

    private void showSeats() {
        // Clearing first makes each call a full redraw, so repeated loads or patches never
        // duplicate rows.
        mLlList.removeAllViews();
        for (SvipSeatBean.DataBean.ListBean seat : mSeats) {
            addSeat(seat);
        }
        mTvEmpty.setVisibility(mSeats.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void addSeat(SvipSeatBean.DataBean.ListBean seat) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_svip_seat, mLlList, false);
        // orderId and state are final copies, so the click handler below uses the values from this
        // bind.
        final String orderId = seat.getOrder_id();
        final int state = seat.getState();
        ((TextView) row.findViewById(R.id.tv_seat_title)).setText(seat.getDep_name() + " → " + seat.getDestination());
        ((TextView) row.findViewById(R.id.tv_seat_price)).setText(MyUtils.minuteToYuan(seat.getPrice()) + "元");
        // Indexed by state; a state outside 0 to 3 shows no status text instead of failing.
        String[] stateText = {"待计价", "计价中", "待支付", "已支付"};
        ((TextView) row.findViewById(R.id.tv_seat_info)).setText("里程" + String.format("%.1f", seat.getDrive_mile() / 1000)
                + "公里  时长" + seat.getDrive_time() / 60 + "分钟  " + (state >= 0 && state < 4 ? stateText[state] : ""));
        TextView tvAction = row.findViewById(R.id.tv_seat_action);
        // Only states 0 to 2 have an action, so state 3 or any unknown state hides the button.
        String[] actionText = {"开始计价", "结束计价", "现金收款"};
        if (state >= 0 && state < 3) {
            tvAction.setText(actionText[state]);
            tvAction.setOnClickListener(new MyNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // The progress shown here is dismissed in actionCallBack.onResponse.
                    MyUtils.showProgress(SVIPActivity.this, null);
                    // The state picks the request: 0 starts the meter, 1 stops it, 2 records a
                    // cash payment.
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
                // checkRet receives every ret, success included, and the message is shown in both
                // cases.
                MyUtils.checkRet(SVIPActivity.this, json.getInt("ret"));
                MyUtils.showErrorMsg(json.optString("msg", null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reloading after every answer, even one that could not be parsed, brings the row
            // states back in line with the server.
            initData();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the guarded register in initView; an activity closed for lack of a login never
        // registered.
        if (mUserToken != null) {
            EventBus.getDefault().unregister(this);
        }
    }
}
