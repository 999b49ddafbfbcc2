/*
 * Shows the driver's income figures and a paged list of finished orders, with a second tab that
 * holds RevenueUnFinishFragment as a child. The stored user's token is read once in onCreate, and
 * every request needs it; with no token nothing loads and no child is added. The figures come from
 * loadBusinessData on each resume, on pull-to-refresh and on a FinishOrderBean event, and today's
 * income is also re-posted as a TodayIncomeBean. The finished list is paged through page,
 * isHasMore and finishList, which loadFinishOrder, the load-more listener and finishCallBack
 * share. A call with isClear resets all three before it asks for page 1.
 */
package com.draratra.driver95128.fragments;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.OrderDetailActivity;
import com.draratra.driver95128.adapters.RevenueAllAdapter;
import com.draratra.driver95128.beans.ChangeClorBean;
import com.draratra.driver95128.beans.FinishOrderBean;
import com.draratra.driver95128.beans.OrderInfoBean;
import com.draratra.driver95128.beans.TodayIncomeBean;
import com.draratra.driver95128.beans.UnFinishSizeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Revenue tab: today's and this month's figures, finished orders, and the unfinished orders in
 * RevenueUnFinishFragment.
 */
public class RevenueFragment extends Fragment {

    /**
     * Log tag for the request and event logs below.
     */
    private String tag = "RevenueFragment";
    private TextView tv_today_income, tv_today_orders, tv_month_income, tv_finish_empty;
    private RadioButton rb_revenue_finish, rb_revenue_unfinish;
    private SmartRefreshLayout refresh_finish;
    private View fl_unfinish;
    private RevenueAllAdapter finishAdapter;
    /**
     * The adapter is built on this same list instance, so the callbacks change it in place and
     * then call notifyDataSetChanged; the field is never reassigned.
     */
    private List<OrderInfoBean.DataBean.ListBean> finishList = new ArrayList<>();
    private String userToken;
    /**
     * Page number of the next finished-orders request, starting at 1; loadFinishOrder(true) resets
     * it and only load-more raises it.
     */
    private int page = 1;
    /**
     * Taken from the last response's has_next; when false, load-more ends with the no-more-data
     * state instead of sending a request.
     */
    private boolean isHasMore = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If nothing is stored the token stays null, and every load method then returns without a
        // request.
        Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (user != null) {
            userToken = ((UserBean) user).getToken();
        }
        // Registration lasts from onCreate to onDestroy, which is longer than the view lives, so
        // the handlers below test view fields for null; those fields are null only before the
        // first onCreateView.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_revenue, container, false);
        tv_today_income = view.findViewById(R.id.tv_today_income);
        tv_today_orders = view.findViewById(R.id.tv_today_orders);
        tv_month_income = view.findViewById(R.id.tv_month_income);
        tv_finish_empty = view.findViewById(R.id.tv_finish_empty);
        rb_revenue_finish = view.findViewById(R.id.rb_revenue_finish);
        rb_revenue_unfinish = view.findViewById(R.id.rb_revenue_unfinish);
        refresh_finish = view.findViewById(R.id.refresh_finish);
        fl_unfinish = view.findViewById(R.id.fl_unfinish);
        RecyclerView recy_finish = view.findViewById(R.id.recy_finish);
        // The view can be rebuilt while the fragment lives, so the list and page are reset before
        // a new adapter is bound to them.
        finishList.clear();
        page = 1;
        finishAdapter = new RevenueAllAdapter(getActivity(), finishList);
        recy_finish.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recy_finish.setAdapter(finishAdapter);
        finishAdapter.setOnItemClickListener(new RevenueAllAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A refresh may have cleared the list since this row was bound, so a stale
                // position is ignored rather than read out of range.
                if (finishList.size() > position) {
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("orderId", "" + finishList.get(position).getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        initClick(view);
        // The child fragment manager keeps a child that was already added across view rebuilds and
        // state restore, so a new one is added only when the container is empty.
        if (userToken != null && getChildFragmentManager().findFragmentById(R.id.fl_unfinish) == null) {
            RevenueUnFinishFragment unFinishFragment = new RevenueUnFinishFragment();
            Bundle bundle = new Bundle();
            bundle.putString("userToken", userToken);
            unFinishFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(R.id.fl_unfinish, unFinishFragment).commit();
        }
        // Sets the starting colors, since the checked-change listener fires only on later changes.
        setTabColor();
        loadFinishOrder(true);
        return view;
    }

    private void initClick(View view) {
        ((RadioGroup) view.findViewById(R.id.rg_revenue_tab)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean isFinish = checkedId == R.id.rb_revenue_finish;
                refresh_finish.setVisibility(isFinish ? View.VISIBLE : View.GONE);
                // The empty hint shows only on the finished tab and only while the list is empty;
                // finishCallBack applies the same rule.
                tv_finish_empty.setVisibility(isFinish && finishList.isEmpty() ? View.VISIBLE : View.GONE);
                fl_unfinish.setVisibility(isFinish ? View.GONE : View.VISIBLE);
                setTabColor();
            }
        });
        refresh_finish.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull reloads page 1 of the list and also refreshes the figures.
                loadFinishOrder(true);
                loadBusinessData();
            }
        });
        refresh_finish.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: page 1 answered with has_next 1, so this asks for page 2, and
                // finishCallBack appends its rows.
                if (isHasMore) {
                    page++;
                    loadFinishOrder(false);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    private void setTabColor() {
        rb_revenue_finish.setTextColor(Color.parseColor(rb_revenue_finish.isChecked() ? "#FF7A00" : "#666666"));
        rb_revenue_unfinish.setTextColor(Color.parseColor(rb_revenue_unfinish.isChecked() ? "#FF7A00" : "#666666"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the figures are fetched again each time the fragment comes
        // back.
        loadBusinessData();
    }

    private void loadBusinessData() {
        if (userToken != null) {
            RequestManager.getInstance().requestGetBusinessData(businessCallBack, userToken);
        }
    }

    private void loadFinishOrder(boolean isClear) {
        if (userToken == null) {
            return;
        }
        // Clearing and notifying first empties the list on screen at once; the response then
        // refills it through finishCallBack.
        if (isClear) {
            finishList.clear();
            finishAdapter.notifyDataSetChanged();
            page = 1;
            isHasMore = true;
        }
        RequestManager.getInstance().requestGetFinishOrder(finishCallBack, userToken, page);
    }

    private OkCallBack businessCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "business_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "business=" + result);
            try {
                JSONObject json = new JSONObject(result);
                int ret = json.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    JSONObject data = json.getJSONObject("data");
                    // optInt yields 0 for a missing field, so an absent figure shows as zero; the
                    // int goes through MyUtils.minuteToYuan before it is displayed.
                    String todayIncome = MyUtils.minuteToYuan(data.optInt("today_income"));
                    // The response can arrive before onCreateView has bound the text views; all
                    // three are bound together there, so one check covers them.
                    if (tv_today_income != null) {
                        tv_today_income.setText(todayIncome + "\n今日收入(元)");
                        tv_today_orders.setText(data.optInt("today_orders") + "\n今日订单");
                        tv_month_income.setText(MyUtils.minuteToYuan(data.optInt("month_income")) + "\n本月收入(元)");
                    }
                    // Posted whether or not the views exist, for other subscribers that show
                    // today's income.
                    TodayIncomeBean incomeBean = new TodayIncomeBean();
                    incomeBean.setTodayIncome(todayIncome);
                    EventBus.getDefault().post(incomeBean);
                } else {
                    MyUtils.checkRet(getActivity(), ret);
                }
            } catch (JSONException e) {
                // A malformed body is only printed as a stack trace, and the figures stay as they
                // were.
                e.printStackTrace();
            }
        }
    };

    private OkCallBack finishCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            // The same callback serves both pull-to-refresh and load-more, so both indicators are
            // stopped, whichever one is running.
            refresh_finish.finishRefresh();
            refresh_finish.finishLoadMore();
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "finish_orders=" + result);
            refresh_finish.finishRefresh();
            refresh_finish.finishLoadMore();
            OrderInfoBean bean = new Gson().fromJson(result, OrderInfoBean.class);
            if (bean.getRet() == Constants.SUCCESS) {
                // For a cleared load the list is already empty, so appending gives page 1 alone;
                // otherwise the new page is added after the earlier ones.
                finishList.addAll(bean.getData().getList());
                finishAdapter.notifyDataSetChanged();
                // Only has_next equal to 1 allows further pages; any other value stops load-more.
                isHasMore = bean.getData().getHas_next() == 1;
            } else {
                MyUtils.checkRet(getActivity(), bean.getRet());
            }
            // Recomputed after every response, successful or not, so the hint always matches the
            // list.
            tv_finish_empty.setVisibility(finishList.isEmpty() && rb_revenue_finish.isChecked() ? View.VISIBLE : View.GONE);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(UnFinishSizeBean bean) {
        if (rb_revenue_unfinish != null) {
            // Example: a size of 3 gives the unfinished label with "(3)" appended; 0 or less shows
            // the bare label.
            rb_revenue_unfinish.setText(bean.getUnFinishSize() > 0 ? "未完成(" + bean.getUnFinishSize() + ")" : "未完成");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(FinishOrderBean bean) {
        Log.e(tag, "订单完成后刷新营收统计数据");
        loadBusinessData();
        // loadFinishOrder uses the adapter, which exists only after onCreateView; before that,
        // only the figures are requested.
        if (finishAdapter != null) {
            loadFinishOrder(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ChangeClorBean bean) {
        // Rows are only redrawn; the list data and the page counter are not touched.
        if (finishAdapter != null) {
            finishAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
