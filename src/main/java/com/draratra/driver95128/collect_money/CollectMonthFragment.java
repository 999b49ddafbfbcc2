/*
 * A reusable history page builds a RecyclerView inside a SmartRefreshLayout, reads the token from
 * its arguments and loads page 1 as soon as its view is created. Pull-to-refresh clears dayList
 * and restarts at page 1; load-more advances page while isHasMore holds. historyCallBack ends both
 * refresh animations, appends each returned day list, recomputes isHasMore from the server's count
 * and switches between the list and the empty text. A subclass changes only type, which is sent
 * with every request.
 */
package com.draratra.driver95128.collect_money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.CollectHistoryMonthlAdapter;
import com.draratra.driver95128.beans.CollectHistoryItemBean;
import com.draratra.driver95128.beans.OrderInfoBean;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.MyUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 月收益fragment
 **/

public class CollectMonthFragment extends Fragment {
    /**
     * Month history list with pull-to-refresh and load-more. Pages are requested with the "month"
     * type (CollectWeekFragment: "week"), and each page holds 10 entries.
     */
    private OrderInfoBean orderInfoBean;
    private CollectHistoryMonthlAdapter collectHistoryMonthlAdapter;
    private int page = 1;
    private SmartRefreshLayout refresh_layout;
    private RecyclerView recy_history;
    private TextView tv_empty;
    private List<CollectHistoryItemBean.DataBean.DayListBean> dayList;//订单列表
    private Boolean isHasMore = true;
    private String tag = "CollectMoneyHistoryActivity";
    private String userToken;
    /**
     * Protected so a subclass constructor can set it before onCreateView issues the first request.
     */
    protected String type = "month";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_collect_history_item, container, false);
        initView(view);
        initRecy();
        initClick();
        // Precondition: arguments carrying "userToken" must be set before the view is created, as
        // the history activity does.
        userToken = getArguments().getString("userToken");
        // On first creation page is still 1, so this fetches the first page and appends it to the
        // empty list.
        loadHistoryData(false);
        return view;
    }

    /**
     * 控件初始化
     */
    private void initView(View view) {
        refresh_layout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        recy_history = (RecyclerView) view.findViewById(R.id.recy_history);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        dayList = new ArrayList<>();
    }

    /**
     * 点击事件监听：刷新|加载更多
     */
    private void initClick() {
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadHistoryData(true);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // isHasMore comes from the last successful response; the footer text is set before
                // the request so it is in place when that page arrives.
                if (isHasMore) {
                    page++;
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
                    loadHistoryData(false);

                } else {
                    // With no more pages no request is made; the footer switches to the no-more
                    // text and further loading is ended by the finish call.
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "没有更多数据了";
                    refreshlayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    /**
     * 列表适配
     */
    private void initRecy() {
        // dayList is handed over once and afterwards only mutated (clear, addAll) followed by
        // notifyDataSetChanged; it is never reassigned.
        collectHistoryMonthlAdapter = new CollectHistoryMonthlAdapter(getActivity(), dayList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recy_history.setLayoutManager(manager);
        recy_history.setAdapter(collectHistoryMonthlAdapter);
    }

    /**
     * 获取收费历史数据
     */
    private void loadHistoryData(Boolean isClear) {
        // Without a token nothing is requested, so a refresh or load-more spinner that led here is
        // not finished.
        if (userToken != null) {
            // A refresh resets paging before the request, so the page 1 response appends to an
            // empty list.
            if (isClear) {
                dayList.clear();
                collectHistoryMonthlAdapter.notifyDataSetChanged();
                page = 1;
                isHasMore = true;
            }
            Log.e(tag, "page=" + page);
            RequestManager.getInstance().requestGetCollectHistory(historyCallBack, userToken, page, type);
        }
    }

    //网络请求回调监听
    private OkCallBack historyCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            // Both finish calls run whichever gesture started the request, so neither spinner is
            // left running. A failed load-more gives its page back, so the next one asks again.
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            if (page > 1) {
                page--;
            }
        }

        @Override
        public void onResponse(int id, String response) {
            Log.e(tag, "history-result=" + response);
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            Gson gson = new Gson();
            CollectHistoryItemBean bean = gson.fromJson(response, new TypeToken<CollectHistoryItemBean>() {
            }.getType());
            //当响应码等于200，表示获取成功，否则统一提示错误原因;
            int ret = bean.getRet();
            if (ret == Constants.SUCCESS) {
                CollectHistoryItemBean.DataBean data = bean.getData();
                int count = data.getCount();
                // Example: with count 25, after page 2 20 < 25 so more remain; after page 3 30 >=
                // 25 so isHasMore becomes false. A count of 0 on page 1 also ends paging.
                if (page * 10 >= count) {//已请求的条数(每页10条)大于等于总数，就给出标志
                    isHasMore = false;
                } else {
                    isHasMore = true;
                }
                // Results are always appended; the list only shrinks through the clear in
                // loadHistoryData(true).
                dayList.addAll(data.getDayList());
                // The list stays empty only while every page so far was empty, e.g. a first page
                // with count 0, which shows tv_empty.
                if (dayList.size() > 0) {
                    tv_empty.setVisibility(View.GONE);
                    recy_history.setVisibility(View.VISIBLE);
                    collectHistoryMonthlAdapter.notifyDataSetChanged();
                } else {
                    tv_empty.setVisibility(View.VISIBLE);
                    recy_history.setVisibility(View.GONE);
                }
            } else {
                // Takes back the increment made by load-more so the next attempt asks for the same
                // page; page never drops below 1.
                if (page > 1) {
                    page--;
                }
                MyUtils.checkRet(getActivity(), ret);
                MyUtils.showErrorMsg(bean.getMsg());
            }
        }
    };
}
