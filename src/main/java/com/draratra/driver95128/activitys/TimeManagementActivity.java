/*
 * Shows the driver's online time for today, this week and this month, plus a per-day history, with
 * seconds converted to hours at one decimal. After checking for a saved login it sends two
 * independent requests at once. currentCallBack fills the three summary labels and dismisses the
 * shared progress dialog, while historyCallBack rebuilds the history rows and toggles the empty
 * hint. A DriverWorkTimeBean event on EventBus refreshes only today's figure while the screen is
 * open.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.DriverWorkTimeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.TextRow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * Online time: today, this week and this month (seconds from the server, shown in hours) and the
 * per-day history.
 */
public class TimeManagementActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvToday, mTvWeek, mTvMonth, mTvEmpty;
    private LinearLayout mLlHistory;
    private String mUserToken;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_time_management);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("时间管理");
        mTvToday = findViewById(R.id.tv_time_today);
        mTvWeek = findViewById(R.id.tv_time_week);
        mTvMonth = findViewById(R.id.tv_time_month);
        mTvEmpty = findViewById(R.id.tv_time_empty);
        mLlHistory = findViewById(R.id.ll_time_history);
        Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        mUserToken = ((UserBean) user).getToken();
        EventBus.getDefault().register(this);
        // Only currentCallBack dismisses this progress dialog; the history answer leaves it alone.
        MyUtils.showProgress(this, null);
        // The two requests are not ordered: either answer may arrive first, and each fills only
        // its own views.
        RequestManager.getInstance().requestGetTimeManagement(currentCallBack, mUserToken);
        RequestManager.getInstance().requestGetTimeHistory(historyCallBack, mUserToken);
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(TimeManagementActivity.this);
            }
        });
    }

    /**
     * Dividing by 3600.0 keeps the fraction, e.g. 5400 seconds gives "1.5", formatted in the
     * default locale.
     */
    private static String hours(long seconds) {
        return String.format("%.1f", seconds / 3600.0);
    }

    /**
     * The upload acknowledgement carries today's online time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(DriverWorkTimeBean bean) {
        // Only today's label changes; week and month keep what the last load returned.
        mTvToday.setText(hours(bean.getDuration()) + "\n今日在线(小时)");
    }

    private OkCallBack currentCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "current_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "current=" + result);
            MyUtils.dismissProgress();
            try {
                JSONObject json = new JSONObject(result);
                int ret = json.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    JSONObject data = json.getJSONObject("data");
                    // optLong gives 0 for a missing field, so an absent total shows as 0.0 hours.
                    mTvToday.setText(hours(data.optLong("todayTime")) + "\n今日在线(小时)");
                    mTvWeek.setText(hours(data.optLong("weekTime")) + "\n本周在线(小时)");
                    mTvMonth.setText(hours(data.optLong("monthTime")) + "\n本月在线(小时)");
                } else {
                    // On failure the summary labels keep their previous text.
                    MyUtils.checkRet(TimeManagementActivity.this, ret);
                    MyUtils.showErrorMsg(json.optString("msg", null));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private OkCallBack historyCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "history_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "history=" + result);
            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("ret") == Constants.SUCCESS) {
                    // Rows are cleared only on success, so a failed answer leaves the earlier
                    // history in place.
                    mLlHistory.removeAllViews();
                    JSONArray list = json.getJSONObject("data").optJSONArray("list");
                    // A missing list counts as empty, because the null check ends the loop before
                    // any row is added.
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        TextRow.add(mLlHistory, item.optString("date"), hours(item.optLong("duration")) + "小时", null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after every answer, parsed or not, so the empty hint follows whatever rows the
            // container now holds.
            mTvEmpty.setVisibility(mLlHistory.getChildCount() == 0 ? View.VISIBLE : View.GONE);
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
