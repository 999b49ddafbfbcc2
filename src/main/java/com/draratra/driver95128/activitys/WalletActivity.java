package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.BudgetDetailsAdapter;
import com.draratra.driver95128.beans.BudgetDetailsBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Wallet: revenue and red-packet balances (both withdrawn in RevenueTakeActivity) and the list of
 * income/expense records. Amounts are in fen.
 */
public class WalletActivity extends BaseActivity {

    private TextView mTvTitleLeft, mTvBalance, mTvRedBalance, mTvTakeRevenue, mTvTakeRed, mTvEmpty;
    private SmartRefreshLayout mRefreshLayout;
    private BudgetDetailsAdapter mAdapter;
    private List<BudgetDetailsBean.DataBean.ListBean> mBudgetList = new ArrayList<>();
    private String mUserToken;
    private int mPage = 1;
    private boolean mHasMore = true;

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
        mTvEmpty = findViewById(R.id.tv_budget_empty);
        mRefreshLayout = findViewById(R.id.refresh_budget);
        RecyclerView recyBudget = findViewById(R.id.recy_budget);
        mAdapter = new BudgetDetailsAdapter(this, mBudgetList);
        recyBudget.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyBudget.setAdapter(mAdapter);
        Object user = SerializeUtils.readServiceListFromFile("user_bean");
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        mUserToken = ((UserBean) user).getToken();
    }

    @Override
    protected void initClick() {
        mTvTitleLeft.setOnClickListener(onclick);
        mTvTakeRevenue.setOnClickListener(onclick);
        mTvTakeRed.setOnClickListener(onclick);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadBudget(true);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (mHasMore) {
                    mPage++;
                    loadBudget(false);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(WalletActivity.this);
                    break;
                case R.id.tv_take_revenue:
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
        // Balances and records change after a withdrawal, so both are reloaded on return.
        if (mUserToken != null) {
            RequestManager.getInstance().requestGetWallet(walletCallBack, mUserToken);
            loadBudget(true);
        }
    }

    private void loadBudget(boolean isClear) {
        if (isClear) {
            mBudgetList.clear();
            mAdapter.notifyDataSetChanged();
            mPage = 1;
            mHasMore = true;
        }
        RequestManager.getInstance().requestGetBudgetDetails(budgetCallBack, mUserToken, mPage);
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
                if (ret == 200) {
                    JSONObject data = json.getJSONObject("data");
                    mTvBalance.setText(MyUtils.minuteToYuan(data.optInt("balance")) + "\n营收余额(元)");
                    mTvRedBalance.setText(MyUtils.minuteToYuan(data.optInt("redBalance")) + "\n红包余额(元)");
                } else {
                    MyUtils.checkRet(WalletActivity.this, ret);
                    MyUtils.showErrorMsg(json.optString("msg", null));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private OkCallBack budgetCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "budget=" + result);
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("ret") == 200) {
                    JSONObject data = json.getJSONObject("data");
                    List<BudgetDetailsBean.DataBean.ListBean> list = new Gson().fromJson(data.getJSONArray("list").toString(),
                            new TypeToken<List<BudgetDetailsBean.DataBean.ListBean>>() {
                            }.getType());
                    mBudgetList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    mHasMore = data.optInt("has_next") == 1;
                } else {
                    MyUtils.checkRet(WalletActivity.this, json.getInt("ret"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mTvEmpty.setVisibility(mBudgetList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };
}
