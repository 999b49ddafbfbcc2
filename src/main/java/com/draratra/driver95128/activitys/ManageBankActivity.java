/*
 * Fetches the driver's withdrawal accounts, draws one row per account, and unbinds an account when
 * its row is tapped and the dialog is confirmed. The token read in initView is kept in mUserToken
 * and used for both requests. mUnbindType carries the chosen account's type from the dialog to the
 * unbind callback. After a successful unbind, the callback posts a BindBankChangeBean with that
 * type on EventBus and calls initData again, so the rows are rebuilt from the server rather than
 * edited locally.
 */
package com.draratra.driver95128.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.BindBankChangeBean;
import com.draratra.driver95128.beans.RevenueTakeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.TextRow;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import okhttp3.Call;

/**
 * Lists the bound withdrawal accounts (atype 1 WeChat, 2 Alipay, 3 bank card) and unbinds them.
 */
public class ManageBankActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvEmpty;
    private LinearLayout mLlAccounts;
    private String mUserToken;
    /**
     * Written just before the unbind request and read in its callback; a second confirm before the
     * reply arrives would overwrite it.
     */
    private int mUnbindType;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_manage_bank);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("管理账户");
        mTvEmpty = findViewById(R.id.tv_account_empty);
        mLlAccounts = findViewById(R.id.ll_accounts);
        Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        mUserToken = ((UserBean) user).getToken();
        initData();
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().removeActivity(ManageBankActivity.this);
            }
        });
    }

    private void initData() {
        // The progress shown here is dismissed in accountCallBack.onResponse.
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().requestGetTake(accountCallBack, mUserToken, true);
    }

    private OkCallBack accountCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "account_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "accounts=" + result);
            MyUtils.dismissProgress();
            // Gson parses the reply straight into RevenueTakeBean, so there is no JSONException to
            // catch here.
            RevenueTakeBean bean = new Gson().fromJson(result, RevenueTakeBean.class);
            if (bean.getRet() != Constants.SUCCESS) {
                MyUtils.checkRet(ManageBankActivity.this, bean.getRet());
                MyUtils.showErrorMsg(bean.getMsg());
                return;
            }
            // Clearing first makes every reload, including the one after an unbind, replace the
            // rows rather than add to them.
            mLlAccounts.removeAllViews();
            List<RevenueTakeBean.DataBean.AccountsBean> accounts = bean.getData().getAccounts();
            // Index 0 is a blank placeholder so atype can index the array directly, e.g. atype 2
            // picks typeName[2]; any atype outside 1..3 falls back to the generic "账户" label.
            String[] typeName = {"", "微信", "支付宝", "银行卡"};
            // A null accounts list ends the loop at once and draws no rows.
            for (int i = 0; accounts != null && i < accounts.size(); i++) {
                // Declared final so the click listener below can capture this iteration's account.
                final RevenueTakeBean.DataBean.AccountsBean account = accounts.get(i);
                int atype = account.getAtype();
                View row = TextRow.add(mLlAccounts, atype > 0 && atype < 4 ? typeName[atype] : "账户", "解绑", account.getNickname());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmUnbind(account);
                    }
                });
            }
            // Counts the children of the layout rather than the accounts list, so a null list is
            // covered too.
            mTvEmpty.setVisibility(mLlAccounts.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        }
    };

    private void confirmUnbind(final RevenueTakeBean.DataBean.AccountsBean account) {
        new AlertDialog.Builder(this)
                .setMessage("确定解绑该账户?")
                .setNegativeButton("取消", null)
                .setPositiveButton("解绑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before the request so unbindCallBack can report which account type
                        // was removed.
                        mUnbindType = account.getAtype();
                        MyUtils.showProgress(ManageBankActivity.this, null);
                        RequestManager.getInstance().requestUnBindBank(unbindCallBack, mUserToken, account.getId());
                    }
                }).show();
    }

    private OkCallBack unbindCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "unbind_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "unbind=" + result);
            MyUtils.dismissProgress();
            try {
                JSONObject json = new JSONObject(result);
                int ret = json.getInt("ret");
                // The server's msg is shown on success and on failure alike.
                MyUtils.showErrorMsg(json.optString("msg", null));
                if (ret == Constants.SUCCESS) {
                    BindBankChangeBean changeBean = new BindBankChangeBean();
                    changeBean.setChange(true);
                    changeBean.setType(mUnbindType);
                    EventBus.getDefault().post(changeBean);
                    // Reloads the accounts so the unbound one disappears; this also shows the
                    // progress again until accountCallBack answers.
                    initData();
                } else {
                    MyUtils.checkRet(ManageBankActivity.this, ret);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
