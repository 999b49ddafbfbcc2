/*
 * Shows the driver's revenue and red-packet balances and hosts three tabs of records. initView
 * checks for a saved login, then builds one BudgetDetailFragment per record type and binds them to
 * a ViewPager linked to a TabLayout. Balances are fetched in onResume rather than once, so they
 * refresh each time the screen returns to the front. The two withdraw buttons open
 * RevenueTakeActivity, and a TAKE_TYPE extra is the only thing that tells the two requests apart.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.BudgetDetailViewPagerAdapter;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.fragments.BudgetDetailFragment;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Wallet: revenue and red-packet balances (both withdrawn in RevenueTakeActivity) and the tabs of
 * records (all, income, withdrawals). Amounts are in fen.
 */
public class WalletActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvBalance, mTvRedBalance, mTvTakeRevenue, mTvTakeRed;
    /**
     * Stays null when the screen closes for lack of a login, and onResume checks it so no wallet
     * request is sent without a token.
     */
    private String mUserToken;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_wallet);
        mTvTitleLeft = findViewById(R.id.title_left);
        ((TextView) findViewById(R.id.title_center)).setText("我的钱包");
        mTvBalance = findViewById(R.id.tv_wallet_balance);
        mTvRedBalance = findViewById(R.id.tv_red_balance);
        mTvTakeRevenue = findViewById(R.id.tv_take_revenue);
        mTvTakeRed = findViewById(R.id.tv_take_red);
        Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        mUserToken = ((UserBean) user).getToken();
        List<Fragment> fragments = new ArrayList<>();
        // The type numbers follow the title order below: 0 pairs with "全部", 1 with "收入" and 2 with
        // "提现".
        for (int type = 0; type < 3; type++) {
            fragments.add(BudgetDetailFragment.newInstance(mUserToken, type));
        }
        ViewPager viewPager = findViewById(R.id.view_pager);
        // With three pages, a limit of 2 keeps all the other pages retained whichever tab is
        // selected.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new BudgetDetailViewPagerAdapter(getSupportFragmentManager(), new String[]{"全部", "收入", "提现"}, fragments));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    @Override
    protected void initClick() {
        // One listener serves all three views, and the switch on the view id picks the action.
        mTvTitleLeft.setOnClickListener(onclick);
        mTvTakeRevenue.setOnClickListener(onclick);
        mTvTakeRed.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(WalletActivity.this);
                    break;
                case R.id.tv_take_revenue:
                    // "revenue" here and "red_packet" below are the only difference between the
                    // two withdraw launches.
                    startActivity(new Intent(WalletActivity.this, RevenueTakeActivity.class).putExtra(Constants.TAKE_TYPE, "revenue"));
                    break;
                case R.id.tv_take_red:
                    startActivity(new Intent(WalletActivity.this, RevenueTakeActivity.class).putExtra(Constants.TAKE_TYPE, "red_packet"));
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Balances change after a withdrawal, so they are reloaded on return.
        if (mUserToken != null) {
            RequestManager.getInstance().requestGetWallet(walletCallBack, mUserToken);
        }
    }

    private OkCallBack walletCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "wallet_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "wallet=" + result);
            try {
                JSONObject json = new JSONObject(result);
                int ret = json.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    JSONObject data = json.getJSONObject("data");
                    // optInt gives 0 for a missing field, so an absent balance shows as converted
                    // zero.
                    mTvBalance.setText(MyUtils.minuteToYuan(data.optInt("balance")) + "\n营收余额(元)");
                    mTvRedBalance.setText(MyUtils.minuteToYuan(data.optInt("redBalance")) + "\n红包余额(元)");
                } else {
                    // A non-success answer leaves the balance labels as they were.
                    MyUtils.checkRet(WalletActivity.this, ret);
                    MyUtils.showErrorMsg(json.optString("msg", null));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
