/*
 * Runs the driver's screen for a delivery in progress: it shows the delivery's addresses, expected
 * arrival and goods type, hosts an AMap turn-by-turn view, and offers a swipe-to-confirm slider.
 * bindView must run first, because every later step reads the view fields it fills. initNavi then
 * attaches this page's listener to the process-wide AMapNavi engine, and getData fills the labels
 * from the saved user and the intent. Route planning goes through startNavi, which sets view
 * options, endpoints and a strategy, then calls calculateDriveRoute. The engine answers through
 * aMapNaviListener: a success selects a route id and starts guidance, and a failure opens a retry
 * dialog that calls startNavi again.
 */
package com.draratra.driver95128.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.RouteOverlayOptions;
import com.amap.api.navi.view.NextTurnTipView;
import com.amap.api.navi.view.TrafficButtonView;
import com.amap.api.navi.view.ZoomButtonView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.beans.ExpressedBean;
import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.utils.GpsUtil;
import com.draratra.driver95128.utils.MarqueeTextView;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.NaviUtil;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;
import com.qmuiteam.qmui.util.QMUIDeviceHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * View references are filled once in bindView. The navigation state (endpoints, strategy, chosen
 * route id, first-update flag) is shared between startNavi and the engine callbacks.
 */
public class ExpressReceiptingActivity extends Activity {

    private MarqueeTextView tv_address_start;
    private MarqueeTextView tv_address_end;
    private TextView tv_back,tv_name;
    private TextView title_right;
    private TextView tv_estimate_time;
    private TextView tv_goods_type;
    private RelativeLayout rl_contact_user;
    private SeekBar ver_seekbar;
    private TextView tv_receipting_type;
    private OrderingBean orderBean;
    /**
     * The slider handler and startNavi also accept stage 3. For endpoints, stage 3 is handled the
     * same way as stage 2.
     */
    private int receipt_type = 0;//接单阶段类型  0:设置开始计时时间 1：乘客已上车 2:到达目的地
    /**
     * Log tag used by every Log call in this class.
     */
    private String tag = "ExpressReceiptingActivity";
    /**
     * morePopShow replaces this with a new popup on each call. The cancel-order click dismisses it
     * before opening the cancel screen.
     */
    private PopupWindow popWindow;
    /**
     * A route id: when non-zero, onCalculateRouteSuccess selects it directly instead of choosing
     * from the returned ids. startNavi resets it to 0 on a plain stage route.
     */
    private int strategyWay = 0;
    /**
     * Taken from the saved UserBean in getData and passed to the cancel-order screen.
     */
    private String userToken;
    /**
     * Read from the "expressInfo" intent extra; supplies the addresses, arrival time and goods
     * type shown at the top.
     */
    private ExpressedBean expressedBean;
    /**
     * startNavi matches this against CARE_IMG_LIST entries to pick the car icon. Without a match,
     * 1 selects one default icon and every other value selects the other.
     */
    private int takeId = 0;//运力类型
    /**
     * When 7, startNavi sets no end-point icon and skips calculateDriveRoute, so no route is
     * requested.
     */
    private int publish_type = 0;
    /*** 导航  */
    private AMapNaviView mAMapNaviView;
    /**
     * The order's departure point, copied by startNavi; in stages 2 and 3 it is also the route
     * origin.
     */
    private double startLatitude;
    private double startLongitude;
    /**
     * Obtained from AMapNavi.getInstance with the application context, so it is the same engine
     * the other pages use; only the listener is detached in onDestroy.
     */
    public static AMapNavi mAMapNavi;
    //起点位置
    private NaviLatLng mStartLatlng;
    //终点位置
    private NaviLatLng mEndLatlng;
    /**
     * startNavi clears both lists and adds exactly one point to each before its final
     * calculateDriveRoute, so each route has a single origin and a single destination.
     */
    private final List<NaviLatLng> sList = new ArrayList<>();
    private final List<NaviLatLng> eList = new ArrayList<>();
    /**
     * Passed as the way-point list to every calculateDriveRoute call.
     */
    private List<NaviLatLng> mWayPointList = new ArrayList<>();
    /**
     * Result of strategyConvert in startNavi. A value of 0 is never sent: calculateDriveRoute
     * receives 17 instead.
     */
    private int strategy = 0;
    //实时路况
    private TrafficButtonView mTrafficButtonView;
    //缩放按钮
    private ZoomButtonView mZoomButtonView;
    /**
     * The next five views are rewritten on every onNaviInfoUpdate.
     */
    private NextTurnTipView next_icon;
    private TextView tv_road;
    private TextView tv_distance;
    private TextView tv_distance_all;
    private TextView tv_distance_surplus;//剩余时间
    private ImageView iv_navi_set;
    /**
     * Two fixed decimals for the remaining distance in kilometres: 2500 m is shown as "2.50".
     */
    private DecimalFormat df;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: the later steps use view fields that bindView sets, and initNavi must
        // hand savedInstanceState to the map view before it is used.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_receipting);
        bindView();
        initClick();
        initNavi(savedInstanceState);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AMapNaviView must receive the activity lifecycle calls itself, or the map does not
        // resume or pause with the page.
        mAMapNaviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is destroyed with the page, while the shared engine keeps running.
        mAMapNaviView.onDestroy();
        // The navigation engine is shared with the other pages: only this page's listener leaves it.
        mAMapNavi.removeAMapNaviListener(aMapNaviListener);
    }


    private void bindView() {
        tv_address_start = findViewById(R.id.tv_address_start);
        tv_address_end = findViewById(R.id.tv_address_end);
        tv_back = findViewById(R.id.tv_back);
        tv_name=findViewById(R.id.tv_name);
        title_right = findViewById(R.id.title_right);
        tv_estimate_time = findViewById(R.id.tv_estimate_time);
        tv_goods_type = findViewById(R.id.tv_goods_type);
        rl_contact_user=findViewById(R.id.rl_contact_user);
        ver_seekbar =  findViewById(R.id.ver_seekbar);
        tv_receipting_type =  findViewById(R.id.tv_receipting_type);
        //导航
        mAMapNaviView = findViewById(R.id.navi_view);
        //实时路况
        mTrafficButtonView = findViewById(R.id.myTrafficButtonView);
        //缩放按钮
        mZoomButtonView = findViewById(R.id.myZoomButtonView);
        next_icon = findViewById(R.id.next_icon);
        tv_road = findViewById(R.id.tv_road);
        tv_distance = findViewById(R.id.tv_distance);
        tv_distance_all = findViewById(R.id.tv_distance_all);
        tv_distance_surplus = findViewById(R.id.tv_distance_surplus);
        iv_navi_set = findViewById(R.id.iv_navi_set);
        // Created here because onNaviInfoUpdate reads df on each update.
        df = new DecimalFormat("0.00");
    }

    private void initClick() {
        tv_back.setOnClickListener(noDoubleClickListener);
        title_right.setOnClickListener(noDoubleClickListener);
        rl_contact_user.setOnClickListener(noDoubleClickListener);
        // The touch listener sees events before the SeekBar does: when it returns true, the bar
        // does not move, and the change listener only judges the final drag.
        ver_seekbar.setOnTouchListener(seekBarOnTouch);
        ver_seekbar.setOnSeekBarChangeListener(seekBarLister);
    }

    /**
     * Sets up the map view, the engine link and voice settings once. The multi-route mode set at
     * the end is why onCalculateRouteSuccess can receive several route ids.
     */
    private void initNavi(Bundle savedInstanceState) {
        mAMapNaviView.onCreate(savedInstanceState);
        // The engine is created with the application context, so it does not keep a reference to
        // this activity after it closes.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNaviView.setAMapNaviViewListener(aMapNaviViewListener);
        mAMapNavi.setUseInnerVoice(true, true);
        //添加监听
        mAMapNavi.addAMapNaviListener(aMapNaviListener);
        mAMapNaviView.setLazyTrafficButtonView(mTrafficButtonView);
        mAMapNaviView.setNaviMode(0);
        mAMapNaviView.setLazyZoomButtonView(mZoomButtonView);
        mAMapNaviView.setTrafficLightsVisible(false);
        mAMapNaviView.setRouteOverlayVisible(true);
        //设置是否需要判断Wifi是否开启，true为不判断，false为判断
        AMapNavi.setIgnoreWifiCheck(true);
        //设置播报模式
        if (Constants.naviVoiceType == 1) {
            mAMapNavi.setBroadcastMode(1);
        }
        if (Constants.naviVoiceType == 2) {
            mAMapNavi.setBroadcastMode(2);
        } else {
            mAMapNavi.setBroadcastMode(1);
        }
        // Runs after the broadcast mode is set, so speech starts or stops under the chosen mode.
        openSpeak();
        mAMapNavi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.TRANSPORT);
        mAMapNavi.setMultipleRouteNaviMode(true);

    }

    /**
     * 读取订单数据并显示
     */
    private void getData() {
        // If no user is saved, the login screen is opened and none of the labels are filled; this
        // activity is not closed.
        Object object = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (object != null) {
            userToken = ((UserBean) object).getToken();
            expressedBean = (ExpressedBean) getIntent().getSerializableExtra("expressInfo");
            tv_address_start.setText(expressedBean.getStartAddress());
            tv_address_end.setText(expressedBean.getEndAddress());
            // arriveTime is treated as seconds. The cast applies before the multiplication, so the
            // millisecond product is computed in long arithmetic.
            String date_end = getDate((long) expressedBean.getArriveTime() * 1000);
            tv_estimate_time.setText("预计" + date_end + "到达");
            tv_goods_type.setText(expressedBean.getGoodsType());
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }

    }

    /**
     * Shared by the title bar, the back label and the popup items. A click on tv_price_rule
     * matches no case and does nothing.
     */
    private MyNoDoubleClickListener noDoubleClickListener = new MyNoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.title_right://更多
                    morePopShow();
                    break;
                case R.id.tv_cancel_order://取消订单
                    if (null != popWindow) {
                        popWindow.dismiss();
                    }
                    Intent intent = new Intent(ExpressReceiptingActivity.this, CancelOrderActivity.class);
                    intent.putExtra("user_token", userToken);
                    // The order id comes from the OrderManager singleton, not from expressedBean.
                    intent.putExtra("orderId", OrderManager.getInstance().orderId);
                    startActivity(intent);
                    break;
                case R.id.tv_complaint://我要投诉
                    Intent intent2 = new Intent(ExpressReceiptingActivity.this, MyWebActivity.class);
                    intent2.putExtra(Constants.WEB_URL, Constants.WEB_URLS.getComplaint());
                    startActivity(intent2);
                    break;
                case R.id.tv_back:
                    // Back hands the activity to MyActivityManager.removeActivity instead of
                    // calling finish here.
                    MyActivityManager.getInstance().removeActivity(ExpressReceiptingActivity.this);
                    break;
            }
        }
    };


    /**
     * Builds a fresh focusable popup below the "more" button on each call, then wires its items to
     * the shared click listener.
     */
    private void morePopShow() {
        View contentView = LayoutInflater.from(ExpressReceiptingActivity.this).inflate(R.layout.layout_target_more, null, false);
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setAnimationStyle(R.anim.note_pop_anim);
        popWindow.setTouchable(true);
        // This second setAnimationStyle call replaces the one two lines above, so the style
        // resource is the animation in effect.
        popWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The -8 dp offset lifts the popup up by 8 dp so that it overlaps the bottom of the
        // button.
        popWindow.showAsDropDown(title_right, 0, dip2px(ExpressReceiptingActivity.this, -8));
        TextView tv_cancel_order = contentView.findViewById(R.id.tv_cancel_order);
        tv_cancel_order.setOnClickListener(noDoubleClickListener);
        View tv_price_rule = contentView.findViewById(R.id.tv_price_rule);
        tv_price_rule.setOnClickListener(noDoubleClickListener);
        View tv_complaint = contentView.findViewById(R.id.tv_complaint);
        tv_complaint.setOnClickListener(noDoubleClickListener);
    }

    /**
     * Adds 0.5 before truncating, to round to the nearest pixel. At density 3, -8 dp gives -24 +
     * 0.5 = -23.5, which truncates toward zero to -23. A null context returns 0.
     */
    private int dip2px(Context context, float dpValue) {
        if (context != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        } else {
            return 0;
        }
    }

    /**
     * Formats milliseconds in the device's default locale and time zone; the pattern has no year.
     */
    private String getDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    /**************滑动按钮代码*******************/
    private int slideStartX = 150;//滑动最低距离
    private boolean canSlide = true;
    /**
     * The progress the bar is put back to when a press is rejected.
     */
    private int clickProgress = 6;
    /**
     * Set by any move event. A release without movement can never confirm.
     */
    Boolean isMove = false;
    /**
     * Cleared when one move event jumps more than 150 px to the right of the previous x. For
     * example, from lastX 150 to x 301 is a jump of 151, and that drag cannot confirm.
     */
    boolean isFromLeft = true;

    /**
     * This must start and reset to the same 150 as slideStartX, so the first move is measured from
     * the slider start.
     */
    private int lastX = 150;

    /**
     * A rejected press returns true and clears canSlide, so the following moves are swallowed too
     * and the thumb stays at clickProgress. Accepted events return false, so the SeekBar drags
     * normally. The stage label is hidden while a valid press lasts and shown again on any
     * release.
     */
    private View.OnTouchListener seekBarOnTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            int leftX = (int) event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                canSlide = true;
                //按下位置离起点过远时不允许滑动
                if (leftX - slideStartX > 20) {
                    ver_seekbar.setProgress(clickProgress);
                    canSlide = false;
                    return true;
                } else {
                    tv_receipting_type.setVisibility(View.GONE);
                }
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Compares against the previous move, not the press point: a finger that jumps far
                // ahead in one event counts as a jump rather than a drag.
                if (leftX - lastX > 150) {
                    isFromLeft = false;
                }
                isMove = true;
                lastX = leftX;
                // Move bookkeeping above still runs for a rejected press; only the SeekBar is kept
                // from seeing the move.
                if (!canSlide) return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                tv_receipting_type.setVisibility(View.VISIBLE);
            }
            return false;
        }

    };
    /**
     * Only onStopTrackingTouch acts; the other two callbacks are empty.
     */
    private SeekBar.OnSeekBarChangeListener seekBarLister = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.e(tag, "progress=" + seekBar.getProgress());
            Log.e(tag, "isMove=" + isMove);
            Log.e(tag, "isFromLeft=" + isFromLeft);
            // A confirm needs all three: progress of at least 80, a move seen, and no jump. For
            // example, a steady drag released at 85 passes, while a release at 79 falls to the
            // else branch and snaps the bar back to 0.
            if (seekBar.getProgress() >= 80 && isMove && isFromLeft) {
                // Stages 0 and 1 only log and leave the thumb where it was released; stages 2 and
                // 3 reset it to 0.
                switch (receipt_type) {
                    case 0:
                        Log.e(tag, "滑动-设置开始计时时间");
                        break;
                    case 1:
                        Log.e(tag, "滑动-乘客已上车");
                        break;
                    case 2:
                        Log.e(tag, "滑动-到达目的地");
                        ver_seekbar.setProgress(0);
                        break;
                    case 3:
                        Log.e(tag, "滑动-确认");
                        ver_seekbar.setProgress(0);
                        break;
                }

                // After any confirm, the GPS check comes first. Wi-Fi is only switched on when GPS
                // is on and IS_OPEN_WIFI is non-zero.
                if (!GpsUtil.isOPen(ExpressReceiptingActivity.this)) {
                    //弹出开GPS提醒框
                    MyUtils.showGpsDialog(ExpressReceiptingActivity.this);
                } else if (Constants.IS_OPEN_WIFI != 0) {
                    //判断是否打开了WIFI
                    Context context = MyApplication.getInstance();
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    Log.e(tag, "wifi=" + wm.isWifiEnabled());
                    if (!wm.isWifiEnabled()) {
                        wm.setWifiEnabled(true);
                    }
                }

            } else {
                seekBar.setProgress(0);
            }
            // The reset runs whatever the outcome, so each drag starts with clean flags. lastX
            // goes back to slideStartX's 150.
            isMove = false;
            lastX = 150;
            isFromLeft = true;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
    };

    /**
     * naviVoiceType 0 stops speech; any other value starts it and reads the current guidance
     * aloud. The null test covers a call made before initNavi has fetched the engine.
     */
    public void openSpeak() {
        Log.e(tag, "openSpeak");
        Log.e(tag, "naviVoiceType=" + Constants.naviVoiceType);
        if (mAMapNavi != null) {
            if (Constants.naviVoiceType == 0) {
                mAMapNavi.stopSpeak();
            } else {
                mAMapNavi.startSpeak();
                mAMapNavi.readNaviInfo();
            }
        }
    }

    /**
     * Tracks the map lock state that onLockMap reports; no other code in this class reads it.
     */
    private Boolean isLocakCare = false;

    /**
     * Most callbacks only log. The ones that act are init failure, route failure, GPS status, the
     * two info updates, and the int[] route success.
     */
    private AMapNaviListener aMapNaviListener=new AMapNaviListener() {
        @Override
        public void onInitNaviFailure() {
            //初始化导航失败
            MyUtils.showToast("地图初始化失败");
            Log.e(tag, "onInitNaviFailure");
            // The dialog is opened with the map-init wording; its confirm button follows the same
            // retry path as a route failure.
            againRouteWay(true);
        }

        @Override
        public void onInitNaviSuccess() {
            //初始化导航完成
            MyUtils.dismissProgress();
            Log.e(tag, "onInitNaviSuccess");
        }

        @Override
        public void onStartNavi(int i) {
            Log.e(tag, "onStartNavi");
        }

        @Override
        public void onTrafficStatusUpdate() {
            Log.e(tag, "onTrafficStatusUpdate");
        }

        @Override
        public void onGetNavigationText(int i, String s) {
            // Re-applies the voice setting on every spoken prompt, so a change to naviVoiceType
            // takes effect at the next prompt.
            openSpeak();
        }

        @Override
        public void onGetNavigationText(String s) {
            Log.e(tag, "onGetNavigationText1");
        }

        @Override
        public void onEndEmulatorNavi() {
            Log.e(tag, "onEndEmulatorNavi");
        }

        @Override
        public void onArriveDestination() {
            //到达目的地后回调函数
            Log.e(tag, "onArriveDestination");
        }

        @Override
        public void onCalculateRouteFailure(int i) {
            // 路线计算失败的回调
            Log.e(tag, "onCalculateRouteFailure=" + i);
            // Any progress indicator is closed before the retry dialog appears on top.
            MyUtils.dismissProgress();
            againRouteWay(false);
        }

        @Override
        public void onReCalculateRouteForYaw() {
            Log.e(tag, "onReCalculateRouteForYaw");
        }

        @Override
        public void onReCalculateRouteForTrafficJam() {
            Log.e(tag, "onReCalculateRouteForTrafficJam");
        }

        @Override
        public void onArrivedWayPoint(int i) {
            Log.e(tag, "onArrivedWayPoint");
        }

        @Override
        public void onGpsOpenStatus(boolean b) {
            Log.e(tag, "onGpsOpenStatus=" + b);
            // Same GPS-then-Wi-Fi rule as the slider confirm. Here a zero IS_OPEN_WIFI returns
            // early, and the Wi-Fi state is left alone.
            if (!b) {
                //弹出开GPS提醒框
                MyUtils.showGpsDialog(ExpressReceiptingActivity.this);
            } else {
                //判断是否打开了WIFI
                if (Constants.IS_OPEN_WIFI == 0) {
                    return;
                }
                Context context = MyApplication.getInstance();
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                Log.e(tag, "wifi=" + wm.isWifiEnabled());
                if (!wm.isWifiEnabled()) {
                    wm.setWifiEnabled(true);
                }
            }

        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
            //当前导航状态数据回调
            next_icon.setIconType(naviInfo.getIconType());
            tv_road.setText(naviInfo.getNextRoadName());
            tv_distance.setText(NaviUtil.formatKM(naviInfo.getCurStepRetainDistance()));
            long totalDistance = naviInfo.getPathRetainDistance();
            // Metres below 1000 are shown as whole metres. For example, 999 gives "999米" and 1000
            // gives "1.00公里".
            if (totalDistance >= 1000) {
                String distance = df.format(totalDistance / 1000.0);
                tv_distance_all.setText(distance + "公里");
            } else {
                tv_distance_all.setText(totalDistance + "米");
            }
            int time = naviInfo.getPathRetainTime();
            // The time is in seconds. "hours" ends up as whole hours within a day and "minutes" as
            // whole minutes within the hour. For example, 5400 s gives hours=1 and minutes=30, shown as
            // "1小时30分钟". 1800 s gives "30分钟", and 59 s gives "0分钟". 90000 s (25 h) also gives
            // hours=1, because whole days are dropped by the modulo.
            long hours = time % (24 * 3600) / 3600;
            long minutes = time % 3600 / 60;
            String remainTime = "";
            // The hour part is left out when it is zero, so short trips show minutes only.
            if (hours >= 1) {
                remainTime += hours + "小时";
            }
            remainTime += minutes + "分钟";
            tv_distance_surplus.setText(remainTime);
            Log.e(tag, "onNaviInfoUpdate");
        }

        @Override
        public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
            Log.e(tag, "onNaviInfoUpdated");
            // Runs on the first update after the flag is set. The flag starts true, and
            // onCalculateRouteSuccess sets it again only when a fixed route id was chosen.
            // Restoring lock mode and then showing the overview lets the driver see the whole new
            // route once.
            if (isFirstNavi) {
                mAMapNaviView.recoverLockMode();
                mAMapNaviView.displayOverview();
                isFirstNavi = false;
            }
        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
            Log.e(tag, "updateCameraInfo");
        }

        @Override
        public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {
            Log.e(tag, "updateIntervalCameraInfo");
        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {
            Log.e(tag, "onServiceAreaUpdate");
        }

        @Override
        public void showCross(AMapNaviCross aMapNaviCross) {
            Log.e(tag, "showCross");
        }

        @Override
        public void hideCross() {
            Log.e(tag, "hideCross");
        }

        @Override
        public void showModeCross(AMapModelCross aMapModelCross) {
            Log.e(tag, "showModeCross");
        }

        @Override
        public void hideModeCross() {
            Log.e(tag, "hideModeCross");
        }

        @Override
        public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {
            Log.e(tag, "showLaneInfo");
        }

        @Override
        public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
            Log.e(tag, "showLaneInfo");
        }

        @Override
        public void hideLaneInfo() {
            Log.e(tag, "hideLaneInfo");
        }

        @Override
        public void onCalculateRouteSuccess(int[] ints) {
            //多路径算路成功回调
            //算路成功后选择路径进行导航，
            Log.e(tag, "onCalculateRouteSuccess");
            // GPS is started here when it is not ready, before guidance begins.
            boolean gpsReady = mAMapNavi.isGpsReady();
            for (int i = 0; i < ints.length; i++) {
                Log.e(tag, "ints=" + ints[i]);
            }
            // GPS is started here, after the route result arrives; guidance starts right after.
            if (!gpsReady) {
                mAMapNavi.startGPS();
            }
            // A non-zero strategyWay wins. Otherwise, with two or more ids the second is taken,
            // with one id the first, and with none no selection is made. startNavi(1) runs in
            // every case.
            if (strategyWay != 0) {
                isFirstNavi = true;
                mAMapNavi.selectRouteId(strategyWay);
            } else {
                if (ints != null && ints.length > 0) {
                    if (ints.length >= 2) {
                        mAMapNavi.selectRouteId(ints[1]);
                    } else {
                        mAMapNavi.selectRouteId(ints[0]);
                    }
                }
            }
            mAMapNavi.startNavi(1);
        }

        @Override
        public void notifyParallelRoad(int i) {
            Log.e(tag, "notifyParallelRoad");
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
            Log.e(tag, "OnUpdateTrafficFacility-AMapNaviTrafficFacilityInfo");
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
            Log.e(tag, "OnUpdateTrafficFacility-AMapNaviTrafficFacilityInfo[]");
        }

        @Override
        public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
            Log.e(tag, "OnUpdateTrafficFacility-TrafficFacilityInfo");
        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
            //更新巡航模式的统计信息
            Log.e(tag, "OnUpdateTrafficFacility-AimLessModeStat");
            Log.e(tag, "distance=" + aimLessModeStat.getAimlessModeDistance());
            Log.e(tag, "time=" + aimLessModeStat.getAimlessModeTime());

        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
            //更新巡航模式的拥堵信息
            Log.e(tag, "updateAimlessModeCongestionInfo");

        }

        @Override
        public void onPlayRing(int i) {
            Log.e(tag, "onPlayRing");
        }

        //处理算路成功
        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
            Log.e(tag, "onCalculateRouteSuccess123");
        }

        //处理算路失败
        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
            Log.e(tag, "onCalculateRouteFailure");
        }

        @Override
        public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
            Log.e(tag, "onNaviRouteNotify");

        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

        }
    };

    /**
     * Only onLockMap acts, by recording the lock state; onNaviBackClick returns false, and the
     * other callbacks are empty.
     */
    private AMapNaviViewListener aMapNaviViewListener = new AMapNaviViewListener() {
        @Override
        public void onNaviSetting() {

        }

        @Override
        public void onNaviCancel() {

        }

        @Override
        public boolean onNaviBackClick() {
            return false;
        }

        @Override
        public void onNaviMapMode(int isLock) {

        }

        @Override
        public void onNaviTurnClick() {
            //转弯view的点击回调
        }

        @Override
        public void onNextRoadClick() {
            //下一个道路View点击回调
        }

        @Override
        public void onScanViewButtonClick() {
            //全览按钮点击回调
        }

        @Override
        public void onLockMap(boolean isLock) {
            //锁地图状态发生变化时回调
            isLocakCare = isLock;
        }

        @Override
        public void onNaviViewLoaded() {

        }

        @Override
        public void onMapTypeChanged(int i) {

        }

        @Override
        public void onNaviViewShowMode(int i) {

        }
    };
    /**
     * Starts true so the first navigation update after launch also resets the camera. It is
     * declared here because only the listener code reads it.
     */
    private Boolean isFirstNavi = true;
    /**
     * Shows a dialog that cannot be cancelled by back or by tapping outside. Its only way out is
     * the confirm button, which retries startNavi(false, null) for the current stage, if there is
     * an order: a delivery sets no orderBean. Every failure creates a new dialog.
     */
    private void againRouteWay(Boolean isMapInitFailed) {
        final Dialog againRoute = new Dialog(ExpressReceiptingActivity.this, R.style.Theme_Light_Dialog);
        LayoutInflater inflater = LayoutInflater.from(ExpressReceiptingActivity.this);
        View view = inflater.inflate(R.layout.layout_route_way_error, null);
        againRoute.setContentView(view);
        againRoute.setCancelable(false);
        againRoute.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window attributes are changed, so the full-width layout
        // is applied to a window that already exists.
        againRoute.show();
        Window window = againRoute.getWindow();
        window.setGravity(Gravity.CENTER);//居中显示
        window.getDecorView().setPadding(0, 0, 0, 0);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        TextView tv_confirm_title = againRoute.findViewById(R.id.tv_confirm_title);
        TextView tv_confirm = againRoute.findViewById(R.id.tv_confirm);
        if (isMapInitFailed) {
            tv_confirm_title.setText("地图初始化失败");
            tv_confirm.setText("重新加载");
        } else {
            // The extra device tip appears only for route failures, never for a map-init failure.
            if (QMUIDeviceHelper.isHuawei()) {
                againRoute.findViewById(R.id.tv_huawei_tips).setVisibility(View.VISIBLE);
            }
            tv_confirm_title.setText("路线规划失败");
            tv_confirm.setText("重新规划");
        }
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                againRoute.dismiss();
                if (orderBean != null) {
                    startNavi(false, null);
                }
            }
        });
    }


    /**
     * Builds view options, then picks the endpoints. With no change and no poiItem, the stage
     * picks them. With a poiItem, the route runs from the current position to the POI. With
     * isChangeWay, it runs from the current position to the order destination. The strategy is
     * then set and the route is requested. It needs a non-null orderBean whenever poiItem is null.
     */
    private void startNavi(Boolean isChangeWay, PoiItem poiItem) {
        Log.e(tag, "startNavi");
        AMapNaviViewOptions options = mAMapNaviView.getViewOptions();
        options.setLayoutVisible(false);//设置导航界面UI是否显示
        options.setScreenAlwaysBright(true);//设置导航过程是否允许屏幕常亮
        options.setTrafficBarEnabled(false);
        options.setAfterRouteAutoGray(true);//设置导航页面走过的路线是否置灰
        options.setAutoNaviViewNightMode(false);//设置导航界面是否自动切换夜间模式
        options.setLeaderLineEnabled(getResources().getColor(R.color.warm_color));
        options.setTrafficInfoUpdateEnabled(true);
        options.setCameraBubbleShow(true);//是否显示摄像头信息气泡
        options.setAutoDrawRoute(true);//算路完成后是否自动绘制路线
        options.setAutoLockCar(true);//设置是否自动锁车
        options.setNaviNight(Constants.isNinghtColor);
        //配置小车图标
        if (Constants.CARE_IMG_LIST != null && Constants.CARE_IMG_LIST.size() != 0) {

            Boolean isHas = false;
            for (int i = 0; i < Constants.CARE_IMG_LIST.size(); i++) {
                if (Constants.CARE_IMG_LIST.get(i).getTakeId() == takeId) {
                    isHas = true;
                    Log.e(tag, "黄色车图标");
                    Log.e(tag, "黄色车图标=" + Constants.CARE_IMG_LIST.get(i).getCareImg());
                    Bitmap bitmap = BitmapFactory.decodeFile(Constants.CARE_IMG_LIST.get(i).getCareImg());
                    options.setCarBitmap(bitmap);
                    options.setFourCornersBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
                }
            }
            if (!isHas) {
                Log.e(tag, "默认图标——!isHas");
                if (takeId == 1) {
                    //默认小车图标
                    options.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_driver_default_care));
                } else {
                    options.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_driver_default_black_care));
                }
                options.setFourCornersBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
            }
        } else {
            Log.e(tag, "默认图标");
            if (takeId == 1) {
                //默认小车图标
                options.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_driver_default_care));
            } else {
                options.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_driver_default_black_care));
            }
            options.setFourCornersBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
        }
        Log.e(tag, "receipt_type=" + receipt_type);
        Log.e(tag, "isChangeWay=" + isChangeWay);
        // Resetting strategyWay makes onCalculateRouteSuccess choose from the returned ids instead
        // of a fixed route.
        if (!isChangeWay && poiItem == null) {
            strategyWay = 0;
            switch (receipt_type) {
                // Stages 0 and 1 route from the device position held by MyApplication to the
                // pickup point, and mark the pickup with the order-start icon.
                case 0:
                    startLatitude = orderBean.getDep_latitude();
                    startLongitude = orderBean.getDep_longitude();
                    mEndLatlng = new NaviLatLng(startLatitude, startLongitude);
                    mStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
                    options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
                    options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));

                    break;
                case 1:
                    startLatitude = orderBean.getDep_latitude();
                    startLongitude = orderBean.getDep_longitude();
                    mEndLatlng = new NaviLatLng(startLatitude, startLongitude);
                    mStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
                    options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
                    options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
                    break;
                // Stages 2 and 3 route from the pickup point to the destination. The origin is the
                // order's departure, not the device position.
                case 2:
                    startLatitude = orderBean.getDep_latitude();
                    startLongitude = orderBean.getDep_longitude();
                    mEndLatlng = new NaviLatLng(orderBean.getDest_latitude(), orderBean.getDest_longitude());
                    mStartLatlng = new NaviLatLng(startLatitude, startLongitude);
                    options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
                    if (publish_type != 7) {
                        options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_end));
                    }
                    break;
                case 3:
                    startLatitude = orderBean.getDep_latitude();
                    startLongitude = orderBean.getDep_longitude();
                    mEndLatlng = new NaviLatLng(orderBean.getDest_latitude(), orderBean.getDest_longitude());
                    mStartLatlng = new NaviLatLng(startLatitude, startLongitude);
                    options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
                    if (publish_type != 7) {
                        options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_end));
                    }
                    break;
            }
        } else if (!isChangeWay && poiItem != null) {
            Log.e(tag, "一鍵呼叫-导航");
            LatLonPoint point = poiItem.getLatLonPoint();
            mEndLatlng = new NaviLatLng(point.getLatitude(), point.getLongitude());
            mStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
            options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
            options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_end));
            // This branch stops cruise and any running guidance, applies the options, and requests
            // a route at once. It then falls through to the shared steps below, which refill the
            // lists and request again unless publish_type is 7.
            mAMapNavi.stopAimlessMode();
            mAMapNavi.stopNavi();
            mAMapNaviView.setViewOptions(options);
            mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy == 0 ? 17 : strategy);
        } else {
            Log.e(tag, "非一键呼叫导航");
            // The destination label is replaced with the order's destination text, because the
            // route now ends there.
            tv_address_end.setText(orderBean.getDestination());
            startLatitude = orderBean.getDep_latitude();
            startLongitude = orderBean.getDep_longitude();
            mEndLatlng = new NaviLatLng(orderBean.getDest_latitude(), orderBean.getDest_longitude());
            mStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
            options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));//自定义起点图标
            if (publish_type != 7) {
                options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_end));//自定义终点图标
            }
        }
        //一键呼叫导航时自定义路线纹理
        if (poiItem != null) {
            RouteOverlayOptions routeOverlayOptions = new RouteOverlayOptions();
            routeOverlayOptions.setNormalRoute(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture));
            routeOverlayOptions.setUnknownTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_no));
            routeOverlayOptions.setSmoothTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_green));
            routeOverlayOptions.setSlowTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_slow));
            routeOverlayOptions.setJamTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_bad));
            routeOverlayOptions.setVeryJamTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_grayred));
            options.setRouteOverlayOptions(routeOverlayOptions);
        }
        sList.clear();
        eList.clear();
        sList.add(mStartLatlng);
        eList.add(mEndLatlng);
        try {
            // A null order, or an order strategy of zero or less, uses the driver's saved flags,
            // and the route-settings icon is shown. Otherwise the order's own flags are used, and
            // the icon is hidden. The arguments are positional, in strategyConvert's order:
            // congestion, highway avoidance, cost, highway priority, multiple routes.
            if (orderBean == null || orderBean.getStrategy() <= 0) {
                Log.e(tag, "使用司机设置的路线");
                strategy = mAMapNavi.strategyConvert(Constants.isWall, Constants.isLowSpeed, Constants.isCharge, Constants.isHightSpeed, true);
                iv_navi_set.setVisibility(View.VISIBLE);
            } else {
                Log.e(tag, "使用乘客已修改的路线");
                boolean avoidCongestion;
                boolean avoidCost;
                boolean avoidHighway;
                boolean highwayFirst;
                boolean multipleRoute;
                // Any non-zero order field counts as true; for example, 2 enables the option just
                // as 1 does.
                avoidCongestion = orderBean.getEvade_congestion() != 0;
                avoidCost = orderBean.getAvoid_charges() != 0;
                avoidHighway = orderBean.getNo_high_speed() != 0;
                highwayFirst = orderBean.getPriority_high_speed() != 0;
                multipleRoute = true;
                strategy = mAMapNavi.strategyConvert(avoidCongestion, avoidHighway, avoidCost, highwayFirst, multipleRoute);
                iv_navi_set.setVisibility(View.GONE);
            }
            Log.e(tag, "开始导航前-strategy=" + strategy);
        } catch (Exception e) {
            Log.e(tag, "strategy-Exception=" + e.getMessage());
            e.printStackTrace();
        }
        // Options must be applied before the route request, so that the route is drawn with these
        // icons and settings.
        mAMapNaviView.setViewOptions(options);
        Log.e(tag, "strategy=" + strategy);
        // Publish type 7 requests no route, but the map view is still made visible below.
        if (publish_type != 7) {
            mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy != 0 ? strategy : 17);
        }
        mAMapNaviView.setVisibility(View.VISIBLE);
    }

}
