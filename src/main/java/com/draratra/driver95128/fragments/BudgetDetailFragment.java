/*
 * Wallet records of one type are paged into a RecyclerView with pull-to-refresh and load-more.
 * newInstance packs the token and type into the arguments, and onCreateView reads them and wires
 * the list. onResume starts a fresh load every time the fragment comes back. Each request gets its
 * own BudgetCallBack that remembers whether it was a refresh, so old rows are dropped only when
 * page 1 actually arrives. Paging stops once the server's has_next is not 1.
 */
package com.draratra.driver95128.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.BudgetDetailsAdapter;
import com.draratra.driver95128.beans.BudgetDetailsBean;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.MyUtils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;


import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * One tab of the wallet's records (arguments "userToken", "type": 0 all, 1 income, 2 withdrawals), reloaded on resume.
 */
public class BudgetDetailFragment extends Fragment {

    private String tag = "WalletActivity";
    private SmartRefreshLayout refresh_layout;
    private TextView tv_empty;
    private BudgetDetailsAdapter budgetAdapter;
    /**
     * The adapter shares this list by reference, so it is only cleared and appended to in place.
     */
    private List<BudgetDetailsBean.DataBean.ListBean> budgetList = new ArrayList<>();
    private String userToken;
    private int type;
    private int page = 1;
    private boolean isHasMore = true;

    public static BudgetDetailFragment newInstance(String userToken, int type) {
        BudgetDetailFragment fragment = new BudgetDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userToken", userToken);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_revenue_unfinish, container, false);
        refresh_layout = view.findViewById(R.id.refresh_layout);
        tv_empty = view.findViewById(R.id.tv_empty);
        tv_empty.setText("暂无明细");
        RecyclerView recy_all = view.findViewById(R.id.recy_all);
        budgetAdapter = new BudgetDetailsAdapter(getActivity(), budgetList);
        recy_all.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recy_all.setAdapter(budgetAdapter);
        // getArguments is read with no null check, so the fragment must be created through
        // newInstance or be given both arguments some other way.
        userToken = getArguments().getString("userToken");
        type = getArguments().getInt("type");
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadBudget(true);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (isHasMore) {
                    // page is raised before the call, so loadBudget requests the next page number.
                    page++;
                    loadBudget(false);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records change after a withdrawal, so each return reloads them.
        loadBudget(true);
    }

    private void loadBudget(boolean isClear) {
        if (isClear) {
            // A refresh resets only the paging state here. The rows stay on screen until the
            // response clears them, so the list does not flash empty while reloading.
            page = 1;
            isHasMore = true;
        }
        // A new callback per request carries isClear into its response, because the shared page
        // field alone cannot tell a refresh from a load-more.
        RequestManager.getInstance().requestGetBudgetDetails(new BudgetCallBack(isClear), userToken, page, type);
    }

    private class BudgetCallBack extends OkCallBack {
        private final boolean isClear;

        BudgetCallBack(boolean isClear) {
            this.isClear = isClear;
        }

        @Override
        public void onFailure(Call call, Exception e, int id) {
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "budget=" + result);
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            BudgetDetailsBean bean = new Gson().fromJson(result, BudgetDetailsBean.class);
            if (bean.getRet() == Constants.SUCCESS) {
                // Because clearing happens at response time, the rows are replaced by page 1 only
                // when the refresh succeeds. After a failure the old rows remain.
                if (isClear) {
                    budgetList.clear();
                }
                budgetList.addAll(bean.getData().getList());
                budgetAdapter.notifyDataSetChanged();
                // Only has_next equal to 1 allows another load-more. Any other value makes the
                // next load-more show the no-more-data footer without a request.
                isHasMore = bean.getData().getHas_next() == 1;
            } else if (getActivity() != null) {
                MyUtils.checkRet(getActivity(), bean.getRet());
            }
            // This is evaluated after every successful response, whatever its ret, so the empty
            // text follows the list's current contents.
            tv_empty.setVisibility(budgetList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
