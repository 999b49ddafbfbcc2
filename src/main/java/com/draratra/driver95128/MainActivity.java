/*
 * Hosts the driver's main screen, which is a three-page pager kept in step with a radio-button tab
 * bar, with an order layer drawn over a map on top. initView requires a stored user with a token
 * before it inflates anything. That token then gates the map and OrderManager setup in onCreate,
 * the listeners in initClick, and the teardown in onDestroy. OrderManager reports back through the
 * OrderListener methods, and view changes go through runOnUiThread or the shared Handler.
 * showOrderLister must run before playOrderLister, because it sets mIsRobOrder and mDistance,
 * which the spoken text and the receive button reuse.
 */
package com.draratra.driver95128;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.draratra.driver95128.WorkManages.OrderListener;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.adapters.FragmentChangeAdapter;
import com.draratra.driver95128.beans.GoToWorkBean;
import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.check_version.CheckVersionAndAdvert;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.Say;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.StamToDate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Main screen: the Work / Revenue / My tabs, and over them the map layer that shows a new order
 * handed out by OrderManager.
 */
public class MainActivity extends BaseActivity implements OrderListener {

    /**
     * True only while this screen is resumed. onResume sets it, and onPause and onDestroy clear
     * it.
     */
    public static boolean isMainActivity = false;
    private ViewPager mViewPager;
    private RadioGroup mRgTab;
    private RelativeLayout mRlOrderLayer;
    private MapView mMapView;
    private AMap mAMap;
    private TextView mTvOrderType, mTvOrderDistance, mTvOrderTime, mTvOrderStart, mTvOrderEnd, mTvOrderRefuse, mTvOrderReceive;
    private String mUserToken;
    /**
     * Holds whether the shown order is a grab order. It picks the receive button's label and what
     * that button sends to OrderManager.
     */
    private boolean mIsRobOrder;
    /**
     * Holds the distance text of the last shown order and is never null. playOrderLister reuses it
     * in the spoken text.
     */
    private String mDistance = "";
    /**
     * Bound to the thread that creates the activity. It owns the delayed hide of the order layer,
     * so removing mHideOrder here cancels a pending hide.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void initView() {
        // Without a token the screen opens login and finishes before setContentView. That leaves
        // mUserToken and mMapView null for the later guards.
        Object user = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (user == null || ((UserBean) user).getToken() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        mUserToken = ((UserBean) user).getToken();
        setContentView(R.layout.activity_main);
        mViewPager = findViewById(R.id.main_pager);
        mRgTab = findViewById(R.id.rg_main_tab);
        mRlOrderLayer = findViewById(R.id.rl_order_layer);
        mMapView = findViewById(R.id.main_map);
        mTvOrderType = findViewById(R.id.tv_order_type);
        mTvOrderDistance = findViewById(R.id.tv_order_distance);
        mTvOrderTime = findViewById(R.id.tv_order_time);
        mTvOrderStart = findViewById(R.id.tv_order_start);
        mTvOrderEnd = findViewById(R.id.tv_order_end);
        mTvOrderRefuse = findViewById(R.id.tv_order_refuse);
        mTvOrderReceive = findViewById(R.id.tv_order_receive);
        // The three tabs stay alive, so their EventBus registrations are never repeated.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new FragmentChangeAdapter(getSupportFragmentManager()));
        setTabColor();
        // After a fresh login the login screens still sit below this one.
        if (getIntent().getBooleanExtra("isLogin", false)) {
            // Loops over a copy because removeActivity changes the stack during the loop. Every
            // other activity is finished, so this one is left as the only entry.
            for (Activity activity : new ArrayList<Activity>(MyActivityManager.activityStack)) {
                if (activity != this) {
                    MyActivityManager.getInstance().removeActivity(activity);
                }
            }
        }
        // Registers only on the token path. onDestroy unregisters under the same mUserToken check,
        // which keeps the two balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUserToken is set only once a stored token was found. While it is null, the map, the
        // order manager and speech startup are all skipped.
        if (mUserToken == null) {
            return;
        }
        // The map's onCreate is forwarded first, and only then is its AMap handed to OrderManager
        // along with the token and this activity.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        OrderManager.getInstance().initOrderManager(this, this, mUserToken, mAMap);
        MyApplication.getInstance().speechPassenger.start();
        CheckVersionAndAdvert.getInstance().initVersion(this);
    }

    @Override
    protected void initClick() {
        if (mUserToken == null) {
            return;
        }
        mRgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab ids map to pager pages 0, 1 and 2, in the adapter's order.
                if (checkedId == R.id.rb_tab_work) {
                    mViewPager.setCurrentItem(0);
                } else if (checkedId == R.id.rb_tab_revenue) {
                    mViewPager.setCurrentItem(1);
                } else if (checkedId == R.id.rb_tab_my) {
                    mViewPager.setCurrentItem(2);
                }
                // Recolors the tabs after every change, because setTabColor finds the checked one
                // by isChecked.
                setTabColor();
            }
        });
        // Swipes feed back into the radio group by child index, so the buttons must be the group's
        // only children and in page order. Checking a button fires the listener above, which sets
        // the page it is already on and recolors the tabs.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) mRgTab.getChildAt(position)).setChecked(true);
            }
        });
        mTvOrderReceive.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Uses mIsRobOrder from the last showOrderLister to choose between the grab
                // request and the accept request.
                OrderManager.getInstance().receiveOrder(mIsRobOrder);
            }
        });
        mTvOrderRefuse.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                OrderManager.getInstance().cancelReceiptOrder();
            }
        });
    }

    private void setTabColor() {
        for (int i = 0; i < mRgTab.getChildCount(); i++) {
            RadioButton tab = (RadioButton) mRgTab.getChildAt(i);
            tab.setTextColor(tab.isChecked() ? Color.parseColor("#FF7A00") : Color.parseColor("#666666"));
        }
    }

    /**
     * Hides the order layer and clears the map drawing. Callers always remove it before posting
     * it, so at most one hide is pending.
     */
    private Runnable mHideOrder = new Runnable() {
        @Override
        public void run() {
            mRlOrderLayer.setVisibility(View.GONE);
            if (mAMap != null) {
                mAMap.clear();
            }
        }
    };

    /*************************** OrderListener ***************************/
    @Override
    public void showOrderLister(final OrderingBean order, final String message) {
        // receiptOrder 1 is a grab order that needs the rob request, 0 an assigned one. Set here,
        // since playOrderLister follows at once on the same thread.
        mIsRobOrder = order.getReceiptOrder() == 1;
        mDistance = message == null ? "" : message;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels a pending delayed hide, so the previous order's timer cannot hide this
                // new order.
                mHandler.removeCallbacks(mHideOrder);
                // publish_type 1 takes priority over the grab/assign choice, so a booked order is
                // labelled as booked even when it is a grab order.
                mTvOrderType.setText(order.getPublish_type() == 1 ? "预约单" : (mIsRobOrder ? "抢单" : "派单"));
                mTvOrderDistance.setText(mDistance);
                if (order.getPublish_type() == 1) {
                    // order_time is multiplied by 1000, so it is taken as seconds and stampToDate
                    // receives milliseconds.
                    mTvOrderTime.setText("预约时间:" + new StamToDate().stampToDate(order.getOrder_time() * 1000));
                    mTvOrderTime.setVisibility(View.VISIBLE);
                } else {
                    mTvOrderTime.setVisibility(View.GONE);
                }
                mTvOrderStart.setText("起点:" + order.getDep_name());
                // An empty destination shows a placeholder instead of a blank.
                mTvOrderEnd.setText("终点:" + (TextUtils.isEmpty(order.getDestination()) ? "无" : order.getDestination()));
                mTvOrderReceive.setText(mIsRobOrder ? "抢单" : "接单");
                mRlOrderLayer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void playOrderLister(OrderingBean order) {
        // With voice off nothing is spoken, but the layer from showOrderLister still appears.
        if (!Constants.isOpenVoice) {
            return;
        }
        // Reuses mDistance from showOrderLister. For example, a grab order with distance "2km"
        // from A to B is spoken as "抢单,2km,从A到B", and the "到B" part is dropped when there is no
        // destination.
        String text = (order.getReceiptOrder() == 1 ? "抢单," : "新派单,") + mDistance + ",从" + order.getDep_name();
        if (!TextUtils.isEmpty(order.getDestination())) {
            text += "到" + order.getDestination();
        }
        Say.startTTS(text);
    }

    @Override
    public void upDataLister() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyUtils.showToast("订单信息已变更");
            }
        });
    }

    @Override
    public void otherToMainLister() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(0);
            }
        });
    }

    @Override
    public void defaultViewLister() {
        // Hides at once and replaces any pending delayed hide.
        mHandler.removeCallbacks(mHideOrder);
        mHandler.post(mHideOrder);
    }

    @Override
    public void delayedDefaultViewLister() {
        mHandler.removeCallbacks(mHideOrder);
        // Keeps the layer up for Constants.DELAYED_VIEW_TIME. A new showOrderLister or an
        // immediate hide cancels this.
        mHandler.postDelayed(mHideOrder, Constants.DELAYED_VIEW_TIME);
    }

    @Override
    public void cancelOrderLister(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the server's message when one is given, otherwise a default cancellation
                // notice.
                MyUtils.showToast(TextUtils.isEmpty(message) ? "订单已取消" : message);
            }
        });
    }

    /**
     * Posted by the self-check screen's "前往上班".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(GoToWorkBean bean) {
        // Moves to the work page first, then starts work only if it is not already running, so
        // repeated events do not restart it.
        mViewPager.setCurrentItem(0);
        if (!WorkManager.getInstance().isWorking) {
            WorkManager.getInstance().startWork();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isMainActivity = true;
        if (mMapView != null) {
            // mMapView is null when initView left before setContentView.
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isMainActivity = false;
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The driver stays on duty in the background; back only hides the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isMainActivity = false;
        // Drops any pending hide, so mHideOrder cannot touch views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (mUserToken != null) {
            EventBus.getDefault().unregister(this);
            // The map is torn down only on the token path, where onCreate set it up.
            mMapView.onDestroy();
        }
    }
}
