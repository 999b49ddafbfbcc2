/*
 * Shows the review progress of a registration or service application and turns its single button
 * into the next step. The token comes from the intent, or else from the stored user; without one
 * the screen goes to login. initData fetches status, menuId and takeId, and the reply sets mStatus
 * and the button text. A click acts on the last mStatus by resubmitting, finishing or refreshing.
 * Back in the registration flow reopens login when it is not already running.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.login_moudle.RegisterDirverActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * Review status of the driver's registration (takeId 0) or of one service type (takeId != 0).
 * status 2 = under review, 3 = rejected (can resubmit), 4 and above = approved.
 */
public class ExamineActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvState, mTvRemark, mTvButton;
    private String mUserToken;
    /**
     * 0 means the driver's own registration. A non-zero takeId in the reply replaces it.
     */
    private int mTakeId;
    private int mMenuId;
    /**
     * Holds the last status from the server and stays 0 until a reply arrives, so a click before
     * then falls to the refresh branch.
     */
    private int mStatus;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_examine);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("审核进度");
        mTvState = findViewById(R.id.tv_examine_state);
        mTvRemark = findViewById(R.id.tv_examine_remark);
        mTvButton = findViewById(R.id.tv_examine_button);
        mTakeId = getIntent().getIntExtra("takeId", 0);
        mUserToken = getIntent().getStringExtra("user_token");
        Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        // The intent's token takes precedence, and the stored user is only a fallback.
        if (TextUtils.isEmpty(mUserToken) && user != null) {
            mUserToken = ((UserBean) user).getToken();
        }
        if (TextUtils.isEmpty(mUserToken)) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        // Placeholder state until the reply arrives. The intent flag defaults to under review.
        mTvState.setText(getIntent().getBooleanExtra("isExamineing", true) ? "资料审核中" : "审核未通过");
        initData();
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(onclick);
        mTvButton.setOnClickListener(onclick);
    }

    private void initData() {
        // Progress is dismissed in onResponse. The refresh button also calls this method.
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().requestGetExamineSpeed(okCallBack, mUserToken, mTakeId);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.title_left) {
                goBack();
                return;
            }
            // Carries menuId, takeId and againExamine to the registration screen, then closes this
            // one.
            if (mStatus == 3) {
                Intent intent = new Intent(ExamineActivity.this, RegisterDirverActivity.class);
                intent.putExtra("menuId", mMenuId);
                intent.putExtra("takeId", mTakeId);
                intent.putExtra("againExamine", true);
                startActivity(intent);
                MyActivityManager.getInstance().removeActivity(ExamineActivity.this);
            } else if (mStatus >= 4) {
                // Only the registration review (takeId 0) saves the status into the stored user as
                // its login state and opens the main screen. A service review just closes.
                if (mTakeId == 0) {
                    Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
                    if (user != null) {
                        UserBean userBean = (UserBean) user;
                        userBean.setLoginState(mStatus);
                        SerializeUtils.writeToFile(Constants.USER_BEAN, userBean);
                    }
                    startActivity(new Intent(ExamineActivity.this, MainActivity.class));
                }
                MyActivityManager.getInstance().removeActivity(ExamineActivity.this);
            } else {
                initData();
            }
        }
    };

    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "examine=" + result);
            MyUtils.dismissProgress();
            try {
                JSONObject json = new JSONObject(result);
                int ret = json.getInt("ret");
                if (ret != Constants.SUCCESS) {
                    MyUtils.checkRet(ExamineActivity.this, ret);
                    MyUtils.showErrorMsg(json.optString("msg", null));
                    return;
                }
                JSONObject data = json.getJSONObject("data");
                mStatus = data.optInt("status");
                // Keeps the previous menuId when the reply lacks one. takeId likewise ignores 0.
                mMenuId = data.optInt("menuId", mMenuId);
                if (data.optInt("takeId") != 0) {
                    mTakeId = data.optInt("takeId");
                }
                String remark = data.optString("remark");
                // Uses the same thresholds as the click handler: 3 is rejected, 4 or more is
                // approved, and anything else is pending.
                if (mStatus == 3) {
                    mTvState.setText("审核未通过");
                    mTvRemark.setText(TextUtils.isEmpty(remark) ? "请修改资料后重新提交" : remark);
                    mTvButton.setText("重新提交");
                } else if (mStatus >= 4) {
                    mTvState.setText("审核已通过");
                    mTvRemark.setText(remark);
                    // Approving the registration leads on to taking orders, while approving a
                    // service type only offers to close.
                    mTvButton.setText(mTakeId == 0 ? "开始接单" : "完成");
                } else {
                    mTvState.setText("资料审核中");
                    mTvRemark.setText(TextUtils.isEmpty(remark) ? "资料已提交,请耐心等待审核结果" : remark);
                    mTvButton.setText("刷新");
                }
                // Shown only after a successful reply has set the button text.
                mTvButton.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * In the login flow (no takeId) back returns to the login screen, as the recruit screen does.
     */
    private void goBack() {
        // Checks the activity stack so a second login screen is not opened over one already
        // running.
        if (mTakeId == 0 && !MyActivityManager.getInstance().activityIsRunning(LoginActivity.class)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        MyActivityManager.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Hardware back follows the same rule as the title button.
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
