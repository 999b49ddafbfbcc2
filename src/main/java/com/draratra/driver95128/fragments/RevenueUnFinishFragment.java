/*
 * Shows the driver's unfinished orders as a paged list, loaded with the token from the fragment
 * arguments, and reports their total to other screens. Pull-to-refresh and a FinishOrderBean event
 * reload from page 1, load-more asks for the next page, and every request shares one callback.
 * That callback appends rows, updates isHasMore, posts the total as an UnFinishSizeBean and
 * switches between the list and the empty text. page, isHasMore and orderList are the state that
 * the listeners and the callback share. The view and its adapter must exist before the first load,
 * and the EventBus registration made on view creation is undone in onDestroyView.
 */
package com.draratra.driver95128.fragments;

import android.content.Intent;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.activitys.OrderDetailActivity;
import com.draratra.driver95128.activitys.ReceiptingActivity;
import com.draratra.driver95128.adapters.RevenueAllAdapter;
import com.draratra.driver95128.beans.ChangeClorBean;
import com.draratra.driver95128.beans.FinishOrderBean;
import com.draratra.driver95128.beans.OrderInfoBean;
import com.draratra.driver95128.beans.UnFinishSizeBean;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RevenueUnFinishFragment extends Fragment {

    private SmartRefreshLayout refresh_layout;
    private RecyclerView recy_all;
    private String userToken;
    /**
     * 1-based page number sent with each request; load-more raises it before asking, and a failed
     * or rejected load-more lowers it again so it names the last page shown.
     */
    private int page = 1;
    /**
     * Set from has_next after each accepted response; when false, load-more stops asking and shows
     * the no-more footer instead.
     */
    private Boolean isHasMore = true;
    private RevenueAllAdapter revenueAllAdapter;
    /**
     * Rows of every page loaded since the last clear, in request order; it is handed to the
     * adapter at creation and then changed in place, with each change followed by
     * notifyDataSetChanged.
     */
    private List<OrderInfoBean.DataBean.ListBean> orderList = new ArrayList<>();
    private TextView tv_empty;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View layout_view = layoutInflater.inflate(R.layout.layout_revenue_unfinish, viewGroup, false);
        initView(layout_view);
        // Read before the first load; without a token iniData requests nothing, and the list stays
        // as the layout left it.
        userToken = getArguments().getString("userToken");
        EventBus.getDefault().register(this);
        initClick();
        // Must run before iniData(true), which calls notifyDataSetChanged on the adapter created
        // here.
        initAllRecy();
        // A re-created view starts again from page 1, so the kept rows are not appended twice.
        iniData(true);
        return layout_view;
    }

    private void initView(View layout_view) {
        refresh_layout = layout_view.findViewById(R.id.refresh_layout);
        recy_all = layout_view.findViewById(R.id.recy_all);
        tv_empty = layout_view.findViewById(R.id.tv_empty);
    }

    /**
     * isClear true drops the loaded rows and resets paging before asking; false keeps them and
     * asks for the current page. E.g. a refresh after three pages clears the list, sets page to 1
     * and requests page 1.
     */
    private void iniData(Boolean isClear) {
        if (userToken != null) {
            if (isClear) {
                orderList.clear();
                revenueAllAdapter.notifyDataSetChanged();
                page = 1;
                isHasMore = true;
            }
            RequestManager.getInstance().requestGetUnfinishOrder(unFinishCallBack,userToken,page);
        }
    }

    private void initAllRecy() {
        revenueAllAdapter = new RevenueAllAdapter(getActivity(), orderList);
        LinearLayoutManager linearAllLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recy_all.setLayoutManager(linearAllLayoutManager);
        recy_all.setAdapter(revenueAllAdapter);
        revenueAllAdapter.setOnItemClickListener(new RevenueAllAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores a tap whose position is past the end of the list, as can happen if the
                // list was cleared while the row was still on screen.
                if (orderList.size() > position) {
                    int orderState = orderList.get(position).getState();
                    // Orders in state 4, 5 or 6 go back into the receipt flow, but only while the
                    // driver is working; every other state opens OrderDetailActivity with the id
                    // as a string.
                    if (orderState == 4 || orderState == 5 || orderState == 6) {
                        if(WorkManager.getInstance().isWorking){
                            // has_reserve 0 leaves the navigation to OrderManager alone; any other
                            // value also starts ReceiptingActivity directly with isReserve and the
                            // order id.
                            if(orderList.get(position).getHas_reserve()==0){
                                OrderManager.getInstance().jumpReceiptActivity(false);
                            }else{
                                OrderManager.getInstance().jumpReceiptActivity(true);
                                Intent intent = new Intent(getActivity(), ReceiptingActivity.class);
                                intent.putExtra("isReserve",true);
                                intent.putExtra("orderId",orderList.get(position).getId());
                                startActivity(intent);
                            }
                        }else{
                            MyUtils.showToast("请开始上班后,再继续订单");
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                        //订单ID
                        intent.putExtra("orderId", "" + orderList.get(position).getId());
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private void initClick() {
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                iniData(true);
            }
        });

        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // REFRESH_FOOTER_FINISH is a static field, so the text set here applies to every
                // ClassicsFooter until it is set again.
                if (isHasMore) {
                    page++;
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
                    iniData(false);
                } else {
                    ClassicsFooter.REFRESH_FOOTER_FINISH = "没有更多数据了";
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(FinishOrderBean finishOrderBean) {
        if (finishOrderBean != null) {
            Log.e("revenutFragment", "订单完成后刷新营收统计数据");
            // The whole list is reloaded from page 1 rather than patched.
            iniData(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so a re-created view registers again
        // without a duplicate subscription.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ChangeClorBean changeClorBean) {
        if (changeClorBean != null) {
            // Only redraws the rows already loaded; no request is made.
            revenueAllAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Last parsed response, overwritten by each onResponse.
     */
    private OrderInfoBean orderInfoBean;
    private OkCallBack unFinishCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int code) {
            // Both finish calls run whichever gesture started the request, so neither indicator
            // keeps spinning.
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            // A failed load-more gives its page back, so the next one asks for it again.
            if (page > 1) {
                page--;
            }
        }

        @Override
        public void onResponse(int code, String result) {
            Log.e("revenutFragment", "revenueUnfinishFragment_result=" + result);
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            Gson gson = new Gson();
            orderInfoBean = gson.fromJson(result, new TypeToken<OrderInfoBean>() {
            }.getType());
            // Only ret 200 changes the list or the paging state. Any other ret leaves the list as
            // it was and gives a load-more's page back.
            if (orderInfoBean.getRet() == Constants.SUCCESS) {
                List<OrderInfoBean.DataBean.ListBean> moreList = orderInfoBean.getData().getList();
                // An empty page adds no rows but still updates has_next and the total below.
                if (moreList.size() != 0) {
                    for (int i = 0; i < moreList.size(); i++) {
                        orderList.add(moreList.get(i));
                    }
                }
                revenueAllAdapter.notifyDataSetChanged();

                // E.g. has_next 1 gives true; 0 or any other value ends paging.
                isHasMore = orderInfoBean.getData().getHas_next() == 1;
                //发出未完成订单数量
                int totalSize = orderInfoBean.getData().getTotal();
                UnFinishSizeBean unFinishSizeBean = new UnFinishSizeBean();
                unFinishSizeBean.setUnFinishSize(totalSize);
                EventBus.getDefault().post(unFinishSizeBean);
            } else if (page > 1) {
                page--;
            }
            Log.e("revenutFragment", "page=" + page);
            Log.e("revenutFragment", "orderList=" + orderList.size());
            // Decided from orderList after the response is handled, so a rejected first page, with
            // the list already cleared, shows the empty text; onFailure leaves the visibility as
            // it was.
            if (orderList.size() == 0) {
                tv_empty.setVisibility(View.VISIBLE);
                recy_all.setVisibility(View.GONE);
            } else {
                tv_empty.setVisibility(View.GONE);
                recy_all.setVisibility(View.VISIBLE);
            }
        }
    };
}
