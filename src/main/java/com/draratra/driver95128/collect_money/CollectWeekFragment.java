package com.draratra.driver95128.collect_money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.RevenueAllAdapter;
import com.draratra.driver95128.beans.OrderInfoBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 周收益fragment
 **/

public class CollectWeekFragment extends Fragment {
    /**
     * Week history page. It inflates the same layout as the month page and reads the token, but
     * makes no request.
     */
    private RevenueAllAdapter revenueAllAdapter;
    private OrderInfoBean orderInfoBean;
    private int page = 1;
    private SmartRefreshLayout refresh_layout;
    private RecyclerView recy_all;
    private TextView tv_empty;
    private List<OrderInfoBean.DataBean.ListBean> orderList = new ArrayList<>();
    private Boolean isHasMore = true;
    private String userToken;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_collect_history_item, container, false);
        initView(view);
        // The token comes from the Bundle set by CollectMoneyHistoryActivity. Without arguments,
        // getArguments() returns null.
        userToken = getArguments().getString("userToken");

        return view;
    }

    private void initView(View view) {
        refresh_layout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        recy_all = (RecyclerView) view.findViewById(R.id.recy_all);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
    }


}
