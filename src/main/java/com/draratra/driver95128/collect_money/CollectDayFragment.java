/*
 * Day-grouped collection records are paged into a SmartRefreshLayout with pull-to-refresh and
 * load-more. onCreateView wires the list, reads userToken from the arguments and loads page 1.
 * loadHistoryData resets state on a refresh and requests the current page. historyCallBack appends
 * the page and decides whether more pages remain. page, isHasMore and dayList are shared by the
 * listeners, the loader and the callback. The callback gives a load-more page back when the
 * request fails or is refused.
 */
package com.draratra.driver95128.collect_money;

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
import com.draratra.driver95128.adapters.CollectHistoryDaylAdapter;
import com.draratra.driver95128.beans.CollectHistoryItemBean;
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
 * Collection history grouped by day ("day" pages of 10), like the month page.
 */
public class CollectDayFragment extends Fragment {

    private String tag = "CollectMoneyHistoryActivity";
    private SmartRefreshLayout refresh_day;
    private RecyclerView recy_day;
    private TextView tv_day_empty;
    private CollectHistoryDaylAdapter dayAdapter;
    /**
     * The adapter keeps this list object, so it is only cleared and appended to in place.
     */
    private List<CollectHistoryItemBean.DataBean.DayListBean> dayList = new ArrayList<>();
    private String userToken;
    /**
     * page is 1-based and is raised before a load-more request, so while a request runs it already
     * holds the number of the page being fetched.
     */
    private int page = 1;
    private boolean isHasMore = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_day, container, false);
        refresh_day = view.findViewById(R.id.refresh_day);
        recy_day = view.findViewById(R.id.recy_day);
        tv_day_empty = view.findViewById(R.id.tv_day_empty);
        dayAdapter = new CollectHistoryDaylAdapter(getActivity(), dayList);
        recy_day.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recy_day.setAdapter(dayAdapter);
        refresh_day.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadHistoryData(true);
            }
        });
        refresh_day.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // If the last response said no pages remain, no request is sent and the footer
                // switches to its no-more-data state.
                if (isHasMore) {
                    page++;
                    loadHistoryData(false);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        // Without arguments the token stays null, and loadHistoryData returns at once every time,
        // so nothing is ever requested.
        userToken = getArguments() == null ? null : getArguments().getString("userToken");
        // A re-created view starts again from page 1.
        loadHistoryData(true);
        return view;
    }

    private void loadHistoryData(boolean isClear) {
        if (userToken == null) {
            return;
        }
        // A refresh clears the rows at once, before the response arrives, and resets paging so the
        // request below asks for page 1.
        if (isClear) {
            dayList.clear();
            dayAdapter.notifyDataSetChanged();
            page = 1;
            isHasMore = true;
        }
        RequestManager.getInstance().requestGetCollectHistory(historyCallBack, userToken, page, "day");
    }

    private OkCallBack historyCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            refresh_day.finishRefresh();
            refresh_day.finishLoadMore();
            // A failed load-more gives its page back, so the next one asks again.
            if (page > 1) {
                page--;
            }
        }

        @Override
        public void onResponse(int id, String response) {
            Log.e(tag, "day-result=" + response);
            refresh_day.finishRefresh();
            refresh_day.finishLoadMore();
            CollectHistoryItemBean bean = new Gson().fromJson(response, CollectHistoryItemBean.class);
            if (bean.getRet() == Constants.SUCCESS) {
                // Pages hold 10 rows. With count 23, page 2 gives 20 < 23, so more remain. Page 3
                // gives 30, which is not below 23, so loading stops.
                isHasMore = page * 10 < bean.getData().getCount();
                // Rows are always appended here; for a refresh, loadHistoryData already emptied
                // the list.
                dayList.addAll(bean.getData().getDayList());
                dayAdapter.notifyDataSetChanged();
            } else {
                // A load-more that the server refuses gives its page back, the same as a network
                // failure.
                if (page > 1) {
                    page--;
                }
                MyUtils.checkRet(getActivity(), bean.getRet());
                MyUtils.showErrorMsg(bean.getMsg());
            }
            // The empty text and the list swap visibility, so exactly one of them shows.
            tv_day_empty.setVisibility(dayList.isEmpty() ? View.VISIBLE : View.GONE);
            recy_day.setVisibility(dayList.isEmpty() ? View.GONE : View.VISIBLE);
        }
    };
}
