/*
 * Shows the driver's collection summary (today's amount and count, balance, total) above a
 * three-page pager of month, week and day history lists. initView reads the saved user object for
 * its token, passes it to each page fragment in one shared Bundle and opens on the day page;
 * without a saved user it removes itself and opens the login screen. initData fetches the summary
 * on every onResume and on every posted CollectMoneyFinishBean, and okCallBack fills the text
 * views and toggles the bank-binding card. The radio buttons and the pager keep each other in
 * step.
 */
package com.draratra.driver95128.collect_money;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.AddBankActivity;
import com.draratra.driver95128.adapters.RevenueAdapter;
import com.draratra.driver95128.beans.CollectMoneyFinishBean;
import com.draratra.driver95128.beans.CollectMoneyHistoryMoneyBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectMoneyHistoryActivity extends BaseActivity {
    private String tag = "CollectMoneyHistoryActivity";

    private TextView title_left, tv_arrive_history;//退出标题
    private CardView card_bind_bank;

    private TextView tv_today_collect, tv_balance, tv_total_collect;//今日收款金额，账户余额，总收款；
    private ViewPager viewpager_history;
    private RadioButton radio_month, radio_week, radio_day;
    private List<Fragment> mViewList;
    private int page = 1;
    private String userToken;


    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_collectmonney_history);

        tv_today_collect = (TextView) findViewById(R.id.tv_today_collect);//今日收款金额
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_total_collect = (TextView) findViewById(R.id.tv_total_collect);
        title_left = (TextView) findViewById(R.id.title_left);
        tv_arrive_history = (TextView) findViewById(R.id.tv_arrive_history);
        card_bind_bank = (CardView) findViewById(R.id.card_bind_bank);

        viewpager_history = (ViewPager) findViewById(R.id.viewpager_history);
        radio_month = (RadioButton) findViewById(R.id.radio_month);
        radio_week = (RadioButton) findViewById(R.id.radio_week);
        radio_day = (RadioButton) findViewById(R.id.radio_day);

        mViewList = new ArrayList<>();//存放月、周、日三个Fragment
        // Registering here pairs with the unregister in onDestroy; while registered, every
        // CollectMoneyFinishBean event triggers a fresh summary request.
        EventBus.getDefault().register(this);
        Object user_bean = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (user_bean != null) {
            userToken = ((UserBean) user_bean).getToken();
            // One Bundle is shared by all three fragments; each reads the token under the
            // "userToken" key in its onCreateView before requesting its first page.
            Bundle bundle = new Bundle();
            bundle.putString("userToken", userToken);
            CollectMonthFragment collectMonthFragment = new CollectMonthFragment();//创建收益-月Fragment
            CollectWeekFragment collectWeekFragment = new CollectWeekFragment();//创建收益-周Fragment
            CollectDayFragment collectDayFragment = new CollectDayFragment();//创建收益-日Fragment
            collectMonthFragment.setArguments(bundle);
            collectWeekFragment.setArguments(bundle);
            collectDayFragment.setArguments(bundle);
            // Insertion order fixes the page indices used below, in onPageSelected and in onclick:
            // 0 is month, 1 is week, 2 is day.
            mViewList.add(collectMonthFragment);
            mViewList.add(collectWeekFragment);
            mViewList.add(collectDayFragment);
            viewpager_history.setAdapter(new RevenueAdapter(getSupportFragmentManager(), mViewList));
            // Index 2 is the day fragment, so the screen opens on the day list with its button
            // already checked.
            radio_day.setChecked(true);
            viewpager_history.setCurrentItem(2);
        } else {
            // Without a saved user there is no token, so no pages are built; the screen is removed
            // through the activity manager and the login screen is opened instead.
            MyActivityManager.getInstance().removeActivity(this);
            startActivity(new Intent(CollectMoneyHistoryActivity.this, LoginActivity.class));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        tv_arrive_history.setOnClickListener(onclick);
        card_bind_bank.setOnClickListener(onclick);

        radio_day.setOnClickListener(onclick);
        radio_week.setOnClickListener(onclick);
        radio_month.setOnClickListener(onclick);

        viewpager_history.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reverse of the mapping in onclick, so a swipe also moves the radio selection;
                // any index outside 0..2 changes nothing.
                switch (position) {
                    case 0:
                        radio_month.setChecked(true);
                        break;
                    case 1:
                        radio_week.setChecked(true);
                        break;
                    case 2:
                        radio_day.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        // The progress dialog opened here is dismissed at the start of okCallBack.onResponse.
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().requestCollectHistoryMoney(okCallBack, userToken);//收款历史
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(CollectMoneyHistoryActivity.this);
                    break;
                case R.id.tv_arrive_history:
                    startActivity(new Intent(CollectMoneyHistoryActivity.this, CollectArrivlActivity.class));
                    break;
                case R.id.card_bind_bank:
                    startActivity(new Intent(CollectMoneyHistoryActivity.this, AddBankActivity.class));
                    break;
                // Each radio button moves the pager to its page; onPageSelected then checks the
                // same button again, so clicking and swiping end in the same state.
                case R.id.radio_day:
                    viewpager_history.setCurrentItem(2);
                    break;
                case R.id.radio_month:
                    viewpager_history.setCurrentItem(0);
                    break;
                case R.id.radio_week:
                    viewpager_history.setCurrentItem(1);
                    break;
            }
        }
    };
    //EventBus回调接口：监听用户收款动作变化
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(CollectMoneyFinishBean collectMoneyFinishBean) {
        initData();
    }


    //网络请求回调监听
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {

        }

        @Override
        public void onResponse(int id, String response) {
            MyUtils.dismissProgress();
            Log.e(tag, "result=" + response);
            Gson gson = new Gson();
            CollectMoneyHistoryMoneyBean bean = gson.fromJson(response, new TypeToken<CollectMoneyHistoryMoneyBean>() {
            }.getType());
            //当响应码等于200，表示获取成功，否则统一提示错误原因;
            int ret = bean.getRet();
            // The ret code decides the branch: on success the figures are drawn, otherwise the
            // code goes to MyUtils.checkRet and the server's msg is shown.
            if (ret == Constants.SUCCESS) {
                CollectMoneyHistoryMoneyBean.DataBean data = bean.getData();
                long balance = data.getBalance();
                long totalCount = data.getTotalCount();
                long todayCount = data.getTodayCount();
                long todaySum = data.getTodaySum();
                // The money fields arrive as long, are narrowed to int and formatted by
                // MyUtils.minuteToYuan; todayCount is shown as a plain number followed by 笔.
                tv_today_collect.setText(MyUtils.minuteToYuan((int) todaySum));
                ((TextView) findViewById(R.id.tv_today_count)).setText("共" + todayCount + "笔");
                tv_balance.setText(MyUtils.minuteToYuan((int) balance));
                tv_total_collect.setText(MyUtils.minuteToYuan((int) totalCount));
                // Because this runs on every onResume, the card is rechecked after returning from
                // AddBankActivity and hides once the server reports a non-zero value.
                int bank = data.getBank();//是否绑定银行卡，0未绑定
                if (bank == 0) {
                    card_bind_bank.setVisibility(View.VISIBLE);
                } else {
                    card_bind_bank.setVisibility(View.GONE);
                }
            } else {
                MyUtils.checkRet(CollectMoneyHistoryActivity.this, ret);
                MyUtils.showErrorMsg(bean.getMsg());
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to this destroyed activity and
        // calling initData on it.
        EventBus.getDefault().unregister(this);
    }
}
