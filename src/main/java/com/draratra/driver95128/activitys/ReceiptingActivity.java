/*
 * Runs one ride order on the driver side, from driving to the pickup point through to settling the
 * fare, by combining a navigation map, an order panel and a slide-to-confirm bar. onCreate reads
 * the stored user and then loads the order, either by id for a reserved order or as the driver's
 * running order. The reply maps server states 4, 5 and 6 to receipt_type 0, 1 and 2, and initNavi
 * then hands off to startNavi to plan the route. Each completed slide sends the request for the
 * next step, and its success callback advances receipt_type and calls changeOrderType. EventBus
 * events on the main thread cancel, close, reroute or reprice the order, and failed requests fall
 * back to asking the server again.
 */
package com.draratra.driver95128.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.beans.ChangeWayBean;
import com.draratra.driver95128.beans.CheckOrderTypeBean;
import com.draratra.driver95128.beans.ClearChatMsgNumBean;
import com.draratra.driver95128.beans.DriverCloseOrderBean;
import com.draratra.driver95128.beans.FinishOrderBean;
import com.draratra.driver95128.beans.MqttOrderBean;
import com.draratra.driver95128.beans.NaviSetBean;
import com.draratra.driver95128.beans.OffWorkBean;
import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.beans.UserPhoneBean;
import com.draratra.driver95128.chat_messages.MyChatActivity;
import com.draratra.driver95128.chat_messages.chat_beans.MsgHistoryBean;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.services.LocationManager;
import com.draratra.driver95128.services.MyMqttService;
import com.draratra.driver95128.utils.GpsUtil;
import com.draratra.driver95128.utils.MarqueeTextView;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.NaviUtil;
import com.draratra.driver95128.utils.Say;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;
import com.qmuiteam.qmui.util.QMUIDeviceHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every exit path in this class goes through MyActivityManager.getInstance().removeActivity(this),
 * and onKeyDown swallows the back key, so the screen is only left through the back row, a finished
 * or cancelled order, or one of the close events.
 */
public class ReceiptingActivity extends Activity {

    /**
     * Local step of the order: 0 driving to pickup, 1 arrived and waiting, 2 driving to the
     * destination, 3 arrived and waiting for the fare. The order-loading callbacks and
     * checkOrderCallBack map server states 4, 5 and 6 to 0, 1 and 2. The slider handler,
     * changeOrderType and startNavi all switch on this value, so it must be set before any of them
     * runs.
     */
    private int receipt_type = 0;//订单的状态
    /**
     * Start and end lists handed to calculateDriveRoute. Before every route calculation, startNavi
     * clears both lists and puts exactly one point in each.
     */
    protected final List<NaviLatLng> sList = new ArrayList<>();
    protected final List<NaviLatLng> eList = new ArrayList<>();
    /**
     * Passed as the way-point list to both calculateDriveRoute calls in startNavi.
     */
    protected List<NaviLatLng> mWayPointList = new ArrayList<>();
    /**
     * Route strategy from AMapNavi.strategyConvert, written by startNavi, the navigation-settings
     * event and the passenger route-change event. While it is still 0, the refresh button shows a
     * failure toast instead of recalculating, and startNavi passes 17 in its place.
     */
    int strategy = 0;//导航路线规划方式
    /**
     * Holds AMapNavi.getInstance, assigned in initView. onDestroy destroys the navigator and
     * resets this field to null, which is why several callers test it before use.
     */
    public static AMapNavi mAMapNavi = null;
    private String tag = "ReceiptingActivity";
    /**
     * The order as parsed from the running-order or reserved-order reply; a destination-change
     * event replaces it whole. startNavi reads the pickup and destination coordinates and the
     * passenger's route preferences from it, so it must be set before any call that routes by
     * order state.
     */
    private OrderingBean orderBean;
    /**
     * Order id used for chat, price rule, the unread-message check and checkOrderType; set from
     * the intent for reserved orders and from the loaded order otherwise.
     */
    private long orderId;//订单的id
    /**
     * Chooses the loading path in onCreate, and which request the retry button of the
     * network-error dialog repeats.
     */
    private boolean isReserve = false;//是否是预约单的标志
    /**
     * The order's take_id. The value 1 selects the fare-entry dialog at the destination and the
     * first default car icon in startNavi. Other values get the fixed-price confirmation and the
     * second default icon. The value is also matched against Constants.CARE_IMG_LIST to find a
     * stored car image.
     */
    private int takeId;
    /**
     * The order's publish_type. The value 7 hides the route overlay and the end marker, enables
     * the destination search button, and makes the drive to the destination use startNotNavi
     * unless a place was picked. Values 1 and 7 also skip the waiting timer in changeOrderType.
     */
    private int publish_type = 0;
    /**
     * Pickup coordinates, copied from orderBean each time startNavi routes by order state or by a
     * changed destination.
     */
    private double startLongitude, startLatitude;
    private String userToken;
    private int uid;
    private PopupWindow popWindow;
    private Dialog callPhoneDialog;
    /**
     * Number of decimal places allowed in the fare input. initView sets it to 2, and the text
     * watcher in showTaxiConfirmReceipt cuts off anything longer.
     */
    private int digits;

    private MarqueeTextView tv_address_start;//起点
    private MarqueeTextView tv_address_end;//终点
    private Chronometer chronometer_wait;//计时
    private TextView tv_receipting_type;//状态
    private TextView tv_waited, tv_back, tv_line_three;
    private RelativeLayout rl_responsibility, rl_contact_user, rl_message, rl_back;
    private ImageView iv_full_view, iv_navi_refresh, iv_message, iv_phone, iv_start, iv_end;
    private TextView title_left, tv_road, tv_distance_surplus, tv_money_decimal;
    private TextView title_right;
    private TextView tv_voice, tv_goto, tv_line_five;
    private TextView tv_money_integer;

    private LinearLayout ll_valuation_layout, ll_receipting_top;
    private ImageView iv_search, iv_navi_set, iv_back, iv_voice;
    /**
     * Kept from onCreate because initNavi runs later, from a network callback, and must pass the
     * same bundle to AMapNaviView.onCreate.
     */
    private Bundle savedInstanceState;
    private RelativeLayout rl_main_layout, rl_play_voice;
    private TextView view_valuation;
    private TextView tv_unread_num;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made translucent first, then gets light or dark icons depending on
        // Constants.isNinghtColor.
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent));
        if (!Constants.isNinghtColor) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        // The activity registers with the activity manager and EventBus before the order request
        // is sent, so the later removeActivity calls and the @Subscribe methods find it
        // registered.
        MyActivityManager.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
        if (Constants.IS_SCREENT_LIGHT) {//锁屏时显示并点亮屏幕
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager
                    .LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        this.savedInstanceState = savedInstanceState;
        // The layout must be in place before initView looks up views, and initClick and
        // initNightColor use the fields initView fills, so these four steps keep this order.
        setContentView(R.layout.activity_receipting);
        initView();
        initClick();
        initNightColor();
        // A stored user supplies the token used by every request in this class. Without one, the
        // login screen opens and this activity removes itself, and nothing else is loaded.
        Object obj = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (obj != null) {
            UserBean userBean = (UserBean) obj;
            userToken = userBean.getToken();
            uid = userBean.getUid();
            Intent intent = getIntent();
            isReserve = intent.getBooleanExtra("isReserve", false);
            Log.e(tag, "isReserve=" + isReserve);
            // A reserved order arrives with an explicit orderId and shows the back row. Any other
            // order is fetched as the driver's running order and shows the title text instead.
            if (isReserve) {//预约单
                orderId = intent.getLongExtra("orderId", 0);
                Log.e(tag, "orderId=" + orderId);
                rl_back.setVisibility(View.VISIBLE);
                title_left.setVisibility(View.GONE);
                getReservice(orderId);
            } else {
                rl_back.setVisibility(View.GONE);
                title_left.setVisibility(View.VISIBLE);
                getOrder();
            }
            // Runs on both loading paths, in parallel with the order request.
            checkPermission();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }
    }


    /**
     * Requests permissions again only when any of the five listed ones is missing. The request
     * code 8791 is matched in onRequestPermissionsResult, which may call this method again after
     * 800 ms.
     */
    private void checkPermission() {
        if (!MyUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission
                .ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                .READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)) {
            MyUtils.requestPermissions(this, 8791, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        }
    }

    /**
     * Fills every view field, plus the navigator, the two-decimal formatter and the two panel
     * animations. Only the zoom buttons get their day or night images here; the other colours come
     * from initNightColor and the listeners from initClick.
     */
    private void initView() {
        title_left = (TextView) findViewById(R.id.title_left);
        title_left.setTypeface(MyApplication.getInstance().font_middle);
        title_right = (TextView) findViewById(R.id.title_right);
        tv_address_end = (MarqueeTextView) findViewById(R.id.tv_address_end);
        tv_address_start = (MarqueeTextView) findViewById(R.id.tv_address_start);
        tv_address_start.setTypeface(MyApplication.getInstance().font_middle);
        tv_address_end.setTypeface(MyApplication.getInstance().font_middle);//设置字体
        chronometer_wait = (Chronometer) findViewById(R.id.chronometer_wait);
        rl_responsibility = (RelativeLayout) findViewById(R.id.rl_responsibility);
        tv_receipting_type = (TextView) findViewById(R.id.tv_receipting_type);
        ll_valuation_layout = (LinearLayout) findViewById(R.id.ll_valuation_layout);
        view_valuation = (TextView) findViewById(R.id.view_valuation);
        iv_voice = (ImageView) findViewById(R.id.iv_voice);//播放录音的图标
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_waited = (TextView) findViewById(R.id.tv_waited);//已等候的提示
        ib_help = (ImageButton) findViewById(R.id.ib_help);
        rl_play_voice = (RelativeLayout) findViewById(R.id.rl_play_voice);
        tv_back = (TextView) findViewById(R.id.tv_back);
        iv_full_view = (ImageView) findViewById(R.id.iv_full_view);//全览的图标布局
        rl_contact_user = (RelativeLayout) findViewById(R.id.rl_contact_user);
        iv_navi_refresh = (ImageView) findViewById(R.id.iv_navi_refresh);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        tv_voice = (TextView) findViewById(R.id.tv_voice);//播放录音文本
        card_layout = (CardView) findViewById(R.id.card_layout);//预估费用布局
        tv_goto = (TextView) findViewById(R.id.tv_goto);
        tv_line_five = (TextView) findViewById(R.id.tv_line_five);//播放录音上面的线
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_navi_set = (ImageView) findViewById(R.id.iv_navi_set);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_unread_num = (TextView) findViewById(R.id.tv_unread_num);

        // Used as the maximum count of digits after the decimal point when the driver types a
        // fare.
        digits = 2;//输入金额的小数位数
        tv_money_decimal = (TextView) findViewById(R.id.tv_money_decimal);
        ll_receipting_top = (LinearLayout) findViewById(R.id.ll_receipting_top);
        tv_line_four = (TextView) findViewById(R.id.tv_line_four);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_starting_price = (TextView) findViewById(R.id.tv_starting_price);//起步价
        tv_duration_price = (TextView) findViewById(R.id.tv_duration_price);//时长费
        tv_mileage_price = (TextView) findViewById(R.id.tv_mileage_price);//里程费
        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        tv_line_two = (TextView) findViewById(R.id.tv_line_two);
        tv_mileage_money = (TextView) findViewById(R.id.tv_mileage_money);//里程费用
        tv_start_money = (TextView) findViewById(R.id.tv_start_money);//起步费费用
        tv_duration_money = (TextView) findViewById(R.id.tv_duration_money);//时长费
        rl_main_layout = (RelativeLayout) findViewById(R.id.rl_main_layout);
        iv_start = (ImageView) findViewById(R.id.iv_start);
        iv_message = (ImageView) findViewById(R.id.iv_message);
        tv_message = (TextView) findViewById(R.id.tv_message);
        iv_end = (ImageView) findViewById(R.id.iv_end);
        tv_yuan = (TextView) findViewById(R.id.tv_yuan);
        tv_line_three = (TextView) findViewById(R.id.tv_line_three);
        scrollView = (ScrollView) findViewById(R.id.scrollView);


        // The zoom buttons come from a ZoomButtonView that initNavi hands to the map view. Their
        // backgrounds are swapped here for the night variants when night mode is on.
        mZoomButtonView = (ZoomButtonView) findViewById(R.id.myZoomButtonView);
        ImageButton zoomInBtn = mZoomButtonView.getZoomInBtn();
        ImageButton zoomOutBtn = mZoomButtonView.getZoomOutBtn();
        if (!Constants.isNinghtColor) {
            zoomInBtn.setBackground(ContextCompat.getDrawable(this, R.mipmap.icon_map_big));
            zoomOutBtn.setBackground(ContextCompat.getDrawable(this, R.mipmap.icon_map_small));
        } else {
            zoomInBtn.setBackground(ContextCompat.getDrawable(this, R.mipmap.icon_map_big_night));
            zoomOutBtn.setBackground(ContextCompat.getDrawable(this, R.mipmap.icon_map_small_night));
        }
        ll_navi_title = (LinearLayout) findViewById(R.id.ll_navi_title);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        next_icon = (NextTurnTipView) findViewById(R.id.next_icon);
        tv_road = (TextView) findViewById(R.id.tv_road);
        tv_money_integer = (TextView) findViewById(R.id.tv_money_integer);
        tv_money_integer.setTypeface(MyApplication.getInstance().font_middle);
        ll_order_surplus = (LinearLayout) findViewById(R.id.ll_order_surplus);
        tv_distance_surplus = (TextView) findViewById(R.id.tv_distance_surplus);
        tv_distance_all = (TextView) findViewById(R.id.tv_distance_all);
        tv_line_one = (TextView) findViewById(R.id.tv_line_one);
        ver_seekbar = (SeekBar) findViewById(R.id.ver_seekbar);
        mTrafficButtonView = (TrafficButtonView) findViewById(R.id.myTrafficButtonView);
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);

        // Taken from the application context. initNavi only wires up the map when this returned a
        // non-null instance.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        // Formats kilometres with exactly two decimals in onNaviInfoUpdate; for example, 2500 m
        // becomes 2.50.
        df = new DecimalFormat("0.00");
        // navi() plays animation_out, which loads in_from_bottom, and fullView() plays
        // animation_in, which loads in_from_top, both on the order panel.
        animation_out = AnimationUtils.loadAnimation(this, R.anim.in_from_bottom);
        animation_in = AnimationUtils.loadAnimation(this, R.anim.in_from_top);
    }

    /**
     * 初始化点击事件
     */
    protected void initClick() {
        // Only the title's more button uses the plain listener. Every other row and button shares
        // myNoDoubleClickListener.
        title_right.setOnClickListener(onclick);
        rl_responsibility.setOnClickListener(myNoDoubleClickListener);
        rl_contact_user.setOnClickListener(myNoDoubleClickListener);
        rl_message.setOnClickListener(myNoDoubleClickListener);
        rl_back.setOnClickListener(myNoDoubleClickListener);
        iv_search.setOnClickListener(myNoDoubleClickListener);
        iv_navi_set.setOnClickListener(myNoDoubleClickListener);
        iv_navi_refresh.setOnClickListener(myNoDoubleClickListener);
        rl_play_voice.setOnClickListener(myNoDoubleClickListener);

        // Fires on every tick of the waiting timer that changeOrderType starts. Once elapsed time
        // is greater than Constants.OVER_TIME seconds, the timer text turns red and the no-fault
        // cancel row appears. For example, with OVER_TIME at 300, this first happens on the tick
        // after 300000 ms have passed.
        chronometer_wait.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                if (time > (Constants.OVER_TIME * 1000)) {
                    Log.e(tag, "显示无责取消");
                    chronometer_wait.setTextColor(Color.parseColor("#FF0300"));
                    rl_responsibility.setVisibility(View.VISIBLE);
                }
            }
        });

        // isFull true means the screen is in the turn-by-turn layout, so a click goes to the
        // overview with the order panel, and false goes the other way. The flag is flipped after
        // the switch so that changeNaviButton shows the icon for the mode the next click leads to.
        iv_full_view.setOnClickListener(new MyClickListener() {
            @Override
            protected void onclick(View v) {
                Log.e(tag, "isFull=" + isFull);
                if (isFull) {
                    fullView();
                    isFull = !isFull;
                    changeNaviButton();
                } else {
                    navi();
                    isFull = !isFull;
                    changeNaviButton();
                }
            }
        });
        ib_help.setOnClickListener(myNoDoubleClickListener);
        // The touch listener filters where a drag may start. The change listener acts when the
        // drag ends, using the isMove and isFromLeft flags that the touch listener sets.
        ver_seekbar.setOnTouchListener(seekBarOnTouch);
        ver_seekbar.setOnSeekBarChangeListener(seekBarLister);
    }

    /**
     * 改变全览，导航的状态显示
     */
    private void changeNaviButton() {
        // With isFull true (turn-by-turn layout) the button shows the overview icon, and with
        // false it shows the navigation icon, each in a day or night version.
        if (isFull) {
            if (!Constants.isNinghtColor) {
                iv_full_view.setImageResource(R.mipmap.icon_full_view);
            } else {
                iv_full_view.setImageResource(R.mipmap.icon_full_view_night);
            }
        } else {
            if (!Constants.isNinghtColor) {
                iv_full_view.setImageResource(R.mipmap.icon_navi);
            } else {
                iv_full_view.setImageResource(R.mipmap.icon_navi_night);
            }
        }
    }

    /**
     * 初始化导航
     */
    private void initNavi() {
        Log.e(tag, "mAMapNaviView=" + mAMapNaviView);
        Log.e(tag, "mAMapNavi=" + mAMapNavi);
        // Called after each successful order load, once receipt_type is set, because it ends with
        // startNavi, which picks its endpoints from that state.
        if (mAMapNaviView != null) {
            if (mAMapNavi != null) {
                // The map view gets its onCreate here rather than in the activity's onCreate,
                // using the bundle saved there.
                mAMapNaviView.onCreate(savedInstanceState);
                mAMapNaviView.setAMapNaviViewListener(aMapNaviViewListener);
                mAMapNavi.setUseInnerVoice(true, true);
                mAMapNavi.addAMapNaviListener(aMapNaviListener);
                mAMapNaviView.setLazyTrafficButtonView(mTrafficButtonView);
                mAMapNaviView.setNaviMode(0);
                mAMapNaviView.setLazyZoomButtonView(mZoomButtonView);
                mAMapNaviView.setTrafficLightsVisible(false);
                mAMapNaviView.setRouteOverlayVisible(true);
                AMapNavi.setIgnoreWifiCheck(true);
                // Net effect of the two tests: naviVoiceType 2 selects broadcast mode 2, and every
                // other value selects mode 1.
                if (Constants.naviVoiceType == 1) {
                    mAMapNavi.setBroadcastMode(1);
                }
                if (Constants.naviVoiceType == 2) {
                    mAMapNavi.setBroadcastMode(2);
                } else {
                    mAMapNavi.setBroadcastMode(1);
                }
                // Applies the driver's voice setting after the broadcast mode is chosen; see
                // openSpeak.
                openSpeak();
                mAMapNavi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType
                        .TRANSPORT);
                // With several routes, onCalculateRouteSuccess chooses among the returned route
                // ids.
                mAMapNavi.setMultipleRouteNaviMode(true);
                // Plans by order state, with no changed destination and no picked place.
                startNavi(false, null);
            }
        }
    }


    /**
     * 标题右侧更多按钮的监听
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.title_right) {
                MorePopShow();
            }
        }
    };

    /**
     * 按钮切换的监听
     */
    private MyNoDoubleClickListener myNoDoubleClickListener = new MyNoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.rl_contact_user://联系乘客
                    // Only the permission is requested here. The passenger's number is fetched in
                    // onRequestPermissionsResult under Constants.CALL_PHONE, and only once the
                    // permission is granted.
                    MyUtils.requestPermissions(ReceiptingActivity.this, Constants.CALL_PHONE, Manifest
                            .permission.CALL_PHONE);
                    break;
                case R.id.rl_back:
                    // This row is visible only for reserved orders. The order type is reset to 0
                    // before the screen is removed.
                    OrderManager.getInstance().setOrderType(0);
                    MyActivityManager.getInstance().removeActivity(ReceiptingActivity.this);
                    break;
                case R.id.iv_search://搜索
                    // The search is only active for publish_type 7. The picked place comes back to
                    // onActivityResult under request code 348 and is routed to through startNavi.
                    if (publish_type == 7) {
                        intent = new Intent(ReceiptingActivity.this,
                                SerachEndAddressActivity.class);
                        startActivityForResult(intent, 348);
                    }
                    break;
                case R.id.iv_navi_set://导航设置
                    intent = new Intent(ReceiptingActivity.this,
                            NaviSetActivity.class);
                    startActivity(intent);
                    break;
                case R.id.iv_navi_refresh:
                    // A recalculation needs a computed strategy. Speech is stopped and then
                    // restarted only when voice is on, so the confirmation is spoken; with voice
                    // off it is shown as a toast.
                    if (mAMapNavi != null && strategy != 0) {
                        mAMapNavi.reCalculateRoute(strategy);
                        mAMapNavi.stopSpeak();
                        if (Constants.naviVoiceType != 0) {
                            mAMapNavi.startSpeak();
                            mAMapNavi.readNaviInfo();
                            mAMapNavi.playTTS("已为您重新规划路线", true);
                        } else {
                            MyUtils.showToast("已为您重新规划路线");
                        }
                    } else {
                        MyUtils.showToast("重新规划路线失败，请稍后再试");
                    }
                    break;
                case R.id.rl_message://聊天消息
                    // Nothing happens until the order has loaded. The unread badge is hidden at
                    // once, because the chat screen is being opened.
                    if (orderBean != null) {
                        intent = new Intent(ReceiptingActivity.this, MyChatActivity.class);
                        intent.putExtra("orderId", orderId);
                        startActivity(intent);
                        tv_unread_num.setVisibility(View.GONE);
                    }
                    break;
                case R.id.rl_responsibility://无责取消
                    // Uses the order id kept in OrderManager; a value of 0 means no order has
                    // loaded, and the tap is ignored. The reply goes to cancelOrder.
                    if (OrderManager.getInstance().orderId != 0) {
                        RequestManager.getInstance().requestCancelOrder(cancelOrder, OrderManager.getInstance().orderId + "",
                                userToken);
                    }
                    break;
                case R.id.tv_complaint:
                    //跳转到投诉
                    intent = new Intent(ReceiptingActivity.this, MyWebActivity.class);
                    intent.putExtra(Constants.WEB_URL, Constants.WEB_URLS.getComplaint());
                    startActivity(intent);
                    break;
                case R.id.tv_price_rule:
                    //跳转到计价规则
                    String pricingRuleUrl = Constants.WEB_URLS.getPricing_rule();
                    if (pricingRuleUrl != null && !TextUtils.isEmpty(pricingRuleUrl)) {
                        intent = new Intent(ReceiptingActivity.this, MyWebActivity.class);
                        intent.putExtra(Constants.WEB_URL, pricingRuleUrl.replace("{:ORDER_ID}", orderId + ""));
                        intent.putExtra("orderId", orderId);
                        startActivity(intent);
                    } else {
                        MyUtils.showErrorMsg("计价规则信息异常");
                    }
                    break;
                case R.id.tv_cancel_order:
                    // The popup that holds this row is closed before the cancel screen opens.
                    if (popWindow != null) {
                        popWindow.dismiss();
                    }
                    intent = new Intent(ReceiptingActivity.this, CancelOrderActivity.class);
                    intent.putExtra("user_token", userToken);
                    intent.putExtra("orderId", OrderManager.getInstance().orderId);
                    startActivity(intent);
                    break;
                case R.id.ib_help:
                    startActivity(new Intent(ReceiptingActivity.this, HelpActivity.class));
                    break;
                case R.id.rl_play_voice://播放录音
                    // Plays the order's voice file through playRecordFile, which ignores further
                    // taps while a file is playing.
                    if (!TextUtils.isEmpty(orderBean.getVoice())) {
                        playRecordFile(orderBean.getVoice());
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * 取消订单的回调
     */
    private OkCallBack cancelOrder = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            getRunningOrder();
        }

        @Override
        public void onResponse(int id, String result) {
            try {
                JSONObject obj = new JSONObject(result);
                int ret = obj.getInt("ret");
                String msg = obj.getString("msg");
                // The server message is shown before ret is checked, so it appears on both success
                // and failure.
                MyUtils.showErrorMsg(msg);
                if (ret == Constants.SUCCESS) {
                    if (msg != null && !TextUtils.isEmpty(msg)) {
                        Say.startTTS(msg);
                    }
                    OrderManager.getInstance().cancelReceiptOrder();
                    EventBus.getDefault().post(new FinishOrderBean());
                    MyActivityManager.getInstance().removeActivity(ReceiptingActivity.this);
                } else {
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                    getRunningOrder();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 司机到达上车点-返回数据
     */
    private OkCallBack driverArrive = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            ver_seekbar.setProgress(0);
        }

        @Override
        public void onResponse(int id, String result) {
            MyUtils.dismissProgress();
            Log.e(tag, "driverArrive=" + result);
            ver_seekbar.setProgress(0);
            try {
                JSONObject obj = new JSONObject(result);
                int ret = obj.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    receipt_type = 1;
                    changeOrderType();
                    Say.startTTS("已到达上车点,等待乘客上车");
                } else {
                    checkOrderType();
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                }
                MyUtils.showErrorMsg(obj.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 乘客已上车-返回数据
     */
    private OkCallBack passengerArrive = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "passengerArrive_onFailure=" + e.getMessage());
            ver_seekbar.setProgress(0);
        }

        @Override
        public void onResponse(int id, String result) {
            MyUtils.dismissProgress();
            Log.e(tag, "passengerArrive_onResponse=" + result);
            ver_seekbar.setProgress(0);
            try {
                JSONObject obj = new JSONObject(result);
                int ret = obj.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    receipt_type = 2;
                    changeOrderType();
                } else {
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                    MyUtils.showErrorMsg(obj.getString("msg"));
                    checkOrderType();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 完成订单-返回数据
     */
    private OkCallBack finishOrder = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "finishOrder_failure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "finishOrder_onResponse=" + result);
            try {
                MyUtils.dismissProgress();
                JSONObject obj = new JSONObject(result);
                int ret = obj.getInt("ret");
                String msg = obj.getString("msg");
                MyUtils.showErrorMsg(msg);
                if (ret == Constants.SUCCESS) {
                    // On success the order type is cleared, the local record for the order is
                    // deleted, the detail screen opens with the id as a string, and a
                    // FinishOrderBean carrying the id is posted.
                    OrderManager.getInstance().setOrderType(0);
                    DBManager.getInstance().deleteOrder(OrderManager.getInstance().orderId);
                    Intent intent = new Intent(ReceiptingActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderId", OrderManager.getInstance().orderId + "");
                    startActivity(intent);
                    FinishOrderBean bean = new FinishOrderBean();
                    bean.setId(OrderManager.getInstance().orderId);
                    EventBus.getDefault().post(bean);
                    // A worker thread waits 1500 ms, then dismisses the progress and removes this
                    // activity. An interrupt skips the removal and sets the thread's interrupt
                    // flag again.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1500);
                                MyUtils.dismissProgress();
                                MyActivityManager.getInstance().removeActivity(ReceiptingActivity.this);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                            }
                        }
                    }).start();
                } else {
                    // On an error ret, the running-order check decides between the retry dialog
                    // and the no-order dialog.
                    getRunningOrder();
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                    MyUtils.showErrorMsg(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 获取司机计价的回调
     */
    private OkCallBack DriverPriceCallBack = new OkCallBack() {
        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "DriverPriceCallBack_result=" + result);
            try {
                JSONObject obj = new JSONObject(result);
                int ret = obj.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    JSONObject data = obj.getJSONObject("data");
                    MqttOrderBean.OrderPrice orderPrice = new Gson().fromJson(data.toString(),
                            new TypeToken<MqttOrderBean.OrderPrice>() {
                            }.getType());
                    setPriceView(orderPrice);
                } else {
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call call, Exception e, int id) {

        }
    };

    /**
     * 算费的回调
     */
    @SuppressLint("HandlerLeak")
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0://按系统计价结算
                    RequestManager.getInstance().requestFinishOrder(finishOrder, userToken, OrderManager
                            .getInstance().orderId + "", null);
                    break;
                case 1://按输入的金额结算
                    RequestManager.getInstance().requestFinishOrder(finishOrder, userToken, OrderManager
                            .getInstance().orderId + "", msg.arg2 + "");
                    break;
                case 2://现金支付
                    RequestManager.getInstance().requestPayCash(finishOrder, userToken, OrderManager
                            .getInstance().orderId + "");
                    break;
            }
        }
    };


    /**
     * 乘客选择的路线id
     */
    private int strategyWay = 0;
    private MediaPlayer mediaPlayer;
    private AMapNaviView mAMapNaviView;
    private NextTurnTipView next_icon;
    private ZoomButtonView mZoomButtonView;
    private TrafficButtonView mTrafficButtonView;
    private LinearLayout ll_navi_title;
    private Boolean isLocakCare = false;
    private TextView tv_distance, tv_distance_all;
    private SeekBar ver_seekbar;
    private LinearLayout ll_order_surplus;
    private TextView tv_line_one;
    private NaviLatLng mEndLatlng;
    private NaviLatLng mStartLatlng;
    private DecimalFormat df;
    private CardView card_layout;
    /**
     * 监听地图的变化
     */
    private AMapNaviViewListener aMapNaviViewListener = new AMapNaviViewListener() {

        @Override
        public void onNaviSetting() {
            //点击了设置按钮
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

        }

        @Override
        public void onNextRoadClick() {

        }

        @Override
        public void onScanViewButtonClick() {

        }

        /**
         * 监听锁车
         * @param isLock
         */
        @Override
        public void onLockMap(boolean isLock) {
            isLocakCare = isLock;
        }

        @Override
        public void onNaviViewLoaded() {
            //地图加载完成
        }

        @Override
        public void onMapTypeChanged(int i) {
            //地图样式的切换
        }

        @Override
        public void onNaviViewShowMode(int i) {
            //设置界面的回调
        }
    };


    /**
     * Lets onNaviInfoUpdated lock the car and show the route overview once after navigation
     * starts. It is set back to true when a passenger-chosen route is selected, so the new route
     * is shown in overview as well.
     */
    private Boolean isFirstNavi = true;//是否是第一次初始化地图

    /**
     * 地图导航的监听
     */
    private AMapNaviListener aMapNaviListener = new AMapNaviListener() {
        @Override
        public void onInitNaviFailure() {
            MyUtils.showToast("地图初始化失败");
            Log.e(tag, "onInitNaviFailure");
            // Shows the retry dialog with the map-init texts; its button runs startNavi again.
            againRouteWay(true);
        }

        @Override
        public void onInitNaviSuccess() {
            /**
             * 初始化成功的回调
             */
            MyUtils.dismissProgress();
            Log.e(tag, "onInitNaviSuccess");
        }

        @Override
        public void onStartNavi(int i) {
            //开始导航的回调
            Log.e(tag, "onStartNavi");
        }

        /**
         * 实时交通更新回调
         */
        @Override
        public void onTrafficStatusUpdate() {
            Log.e(tag, "onTrafficStatusUpdate");
        }

        /**
         * 位置更新回调
         * @param aMapNaviLocation
         */
        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
            Log.e(tag, "onLocationChange");
        }

        @Override
        public void onGetNavigationText(int i, String s) {
            // Each spoken instruction applies the driver's voice setting again through openSpeak,
            // so a change to Constants.naviVoiceType takes effect on the next instruction.
            openSpeak();
        }

        /**
         * 获取TTS播报的文字
         * @param s
         */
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
            //到达目的地的回调
            Log.e(tag, "onArriveDestination");
        }

        @Override
        public void onCalculateRouteFailure(int errorCode) {
            Log.e(tag, "onCalculateRouteFailure=" + errorCode);
            /**
             * 提示重新规划路线
             */
            MyUtils.dismissProgress();
            // The progress is dismissed so the non-cancelable replanning dialog is the only thing
            // the driver can act on.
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

        /**
         * 到达某个途经点的回调
         * @param i
         */
        @Override
        public void onArrivedWayPoint(int i) {
            Log.e(tag, "onArrivedWayPoint");
        }

        @Override
        public void onGpsOpenStatus(boolean isOpen) {
            Log.e(tag, "onGpsOpenStatus=" + isOpen);
            // GPS off opens the GPS dialog. When GPS is on and Constants.IS_OPEN_WIFI is non-zero,
            // Wi-Fi is switched on if it is off. The same check runs after returning from GPS
            // settings and after every completed slide.
            if (!isOpen) {//提示打开GPS
                MyUtils.showGpsDialog(ReceiptingActivity.this);
            } else if (Constants.IS_OPEN_WIFI != 0) {
                WifiManager wifi = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
                Log.e(tag, "wifi=" + wifi.isWifiEnabled());
                if (!wifi.isWifiEnabled()) {
                    wifi.setWifiEnabled(true);//打开wifi
                }
            }
        }

        /**
         * 导航信息更新
         *
         * @param naviInfo
         */
        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
            // Fills the turn panel: the next-turn icon, the next road, and the distance left in
            // the current step.
            next_icon.setIconType(naviInfo.getIconType());
            tv_road.setText(naviInfo.getNextRoadName());
            tv_distance.setText(NaviUtil.formatKM(naviInfo.getCurStepRetainDistance()));

            String surplus = "";
            long distance = naviInfo.getPathRetainDistance();
            // Below 1000 m the remaining distance is shown in whole metres, otherwise in
            // kilometres with two decimals: 850 shows 850米, and 2500 shows 2.50公里.
            if (distance >= 1000) {
                surplus = df.format(distance / 1000.0) + "公里";//小数点后两位
                tv_distance_all.setText(surplus);
            } else {
                surplus = distance + "米";
                tv_distance_all.setText(surplus);
            }

            // Remaining seconds are split into hours and minutes, dropping leftover seconds and
            // whole days. For example, 5400 gives 1小时30分钟, 659 gives 10分钟, and 90000 gives 1小时0分钟.
            int times = naviInfo.getPathRetainTime();
            long hour = (times % 86400 / 3600);
            long minute = (times % 3600 / 60);

            String time = "";
            if (hour >= 1) {
                time = hour + "小时" + minute + "分钟";
            } else {
                time = minute + "分钟";
            }
            tv_distance_surplus.setText(time);
            Log.e(tag, "onNaviInfoUpdate");
        }

        @Override
        public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
            Log.e(tag, "onNaviInfoUpdated");
            // The first update after navigation starts locks the car and then shows the whole
            // route; later updates leave the camera alone until isFirstNavi is set again.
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
        public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo
                aMapNaviCameraInfo1, int i) {
            Log.e(tag, "updateIntervalCameraInfo");
        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {
            Log.e(tag, "onServiceAreaUpdate");
        }

        /**
         * 显示放大图回调
         * @param aMapNaviCross
         */
        @Override
        public void showCross(AMapNaviCross aMapNaviCross) {
            Log.e(tag, "showCross");
        }

        /**
         * 隐藏放大图回调
         */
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

        /**
         * 显示车道信息
         * @param aMapLaneInfos
         * @param bytes
         * @param bytes1
         */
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
            //隐藏车道信息
            Log.e(tag, "hideLaneInfo");
        }

        /**
         * 路线计算成功时，返回路径的条数
         *
         * @param ints
         */
        @Override
        public void onCalculateRouteSuccess(int[] ints) {
            //路径计算成功的回调
            Log.e(tag, "onCalculateRouteSuccess");
            // Because of the earlier multiple-route setting, ints can hold several route ids.
            boolean isGPS = mAMapNavi.isGpsReady();
            /**
             * 导航规划路线成功了才打开GPS
             */
            for (int i = 0; i < ints.length; i++) {
                Log.e(tag, "ints=" + ints[i]);
            }
            if (!isGPS) {
                mAMapNavi.startGPS();
            }
            // A passenger-chosen route id takes priority. Otherwise the second route is chosen
            // when there are two or more, and the only one when there is one. For example, [11,
            // 12, 13] selects 12 and [11] selects 11. With an empty array nothing is selected, but
            // navigation is still started with type 1, the value navi() checks before showing
            // tv_goto.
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

        /**
         * 巡航模式信息回调
         */
        @Override
        public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
            Log.e(tag, "OnUpdateTrafficFacility-AimLessModeStat");
            int distances = aimLessModeStat.getAimlessModeDistance();
            int time = aimLessModeStat.getAimlessModeTime();
            Log.e(tag, "distance=" + distances);
            Log.e(tag, "time=" + time);
        }

        /**
         * 巡航模式拥堵信息回调
         */
        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo
                aimLessModeCongestionInfo) {
            Log.e(tag, "updateAimlessModeCongestionInfo");
        }

        @Override
        public void onPlayRing(int i) {
            //播放导航提示音回调
            Log.e(tag, "onPlayRing");
        }

        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
            Log.e(tag, "onCalculateRouteSuccess123");
        }

        /**
         * 多路径规划路径计算失败
         * @param aMapCalcRouteResult
         */
        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
            Log.e(tag, "onCalculateRouteFailure");
        }

        /**
         * 导航播报信息回调
         * @param aMapNaviRouteNotifyData
         */
        @Override
        public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
            Log.e(tag, "onNaviRouteNotify");
        }
    };


    /**
     * 设置导航界面并开始算路
     *
     * @param isChangeWay 判断是否是改变导航
     */
    private void startNavi(Boolean isChangeWay, PoiItem poiItem) {
        // The arguments pick the routing mode. (false, null) routes by receipt_type from order
        // data. (false, place) routes from the current location to a searched place. (true, any)
        // routes from the current location to the order's possibly new destination. Each branch
        // sets mStartLatlng and mEndLatlng, which are then copied into sList and eList.
        Log.e(tag, "startNavi");
        /**
         * 设置导航界面
         */
        AMapNaviViewOptions viewOptions = mAMapNaviView.getViewOptions();
        viewOptions.setLayoutVisible(false);//隐藏底下的设置
        viewOptions.setScreenAlwaysBright(true);//设置常亮
        viewOptions.setTrafficBarEnabled(false);//设置动态路况光柱
        viewOptions.setAfterRouteAutoGray(true);// 设置剩余路线的轨迹样式
        viewOptions.setAutoNaviViewNightMode(false);//设置黑夜
        viewOptions.setLeaderLineEnabled(getResources().getColor(R.color.warm_color));//设置引导线颜色
        viewOptions.setTrafficInfoUpdateEnabled(true);//设置更新实时交通
        viewOptions.setCameraBubbleShow(true); //设置摄像头气泡样式
        viewOptions.setAutoDrawRoute(true); // 设置导航的路线
        viewOptions.setAutoLockCar(true); // 设置锁车状态
        // For orders that may have no destination, the route line is never drawn on the map view.
        if (publish_type == 7) {
            mAMapNaviView.setRouteOverlayVisible(false);
        }
        if (!Constants.isNinghtColor) {
            viewOptions.setNaviNight(false);
        } else {
            viewOptions.setNaviNight(true);
        }
        /**
         * 设置车标
         */
        Log.e(tag, "takeId=" + takeId);
        // With no stored images, the default icon is chosen by whether takeId is 1. Otherwise
        // every list entry whose takeId matches applies its image file, so the last match wins.
        // With no match, the code falls back to the same defaults.
        if (Constants.CARE_IMG_LIST == null || Constants.CARE_IMG_LIST.size() == 0) {
            Log.e(tag, "默认图标");
            if (takeId == 1) {
                viewOptions.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_driver_default_care));
            } else {
                viewOptions.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_driver_default_black_care));
            }
            viewOptions.setFourCornersBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap
                    .icon_circle_tran));

        } else {
            //判断该类型是否有已保存的车标图片
            Boolean isHas = false;//是否找到所需要的车标
            for (int i = 0; i < Constants.CARE_IMG_LIST.size(); i++) {
                int type = Constants.CARE_IMG_LIST.get(i).getTakeId();
                if (type == takeId) {
                    isHas = true;
                    Log.e(tag, "黄色车图标");
                    Log.e(tag, "黄色车图标=" + Constants.CARE_IMG_LIST.get(i).getCareImg());
                    viewOptions.setCarBitmap(BitmapFactory.decodeFile(Constants.CARE_IMG_LIST.get(i).getCareImg()));
                    viewOptions.setFourCornersBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap
                            .icon_circle_tran));
                }
            }
            if (!isHas) {
                Log.e(tag, "默认图标——!isHas");
                if (takeId == 1) {
                    viewOptions.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_driver_default_care));
                } else {
                    viewOptions.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap
                            .icon_driver_default_black_care));
                }
                viewOptions.setFourCornersBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap
                        .icon_circle_tran));

            }
        }
        Log.e(tag, "receipt_type=" + receipt_type);
        Log.e(tag, "isChangeWay=" + isChangeWay);
        Log.e(tag, "publish_type=" + publish_type);
        if (!isChangeWay && poiItem == null) {//按订单状态导航
            strategyWay = 0;
            // States 0 and 1 route from the phone's current location to the pickup point. States 2
            // and 3 route from the pickup point, not the current location, to the destination, and
            // state 2 also hides the no-fault cancel row. Any other receipt_type leaves the
            // endpoints from the previous call.
            switch (receipt_type) {
                case 0://接单
                    //去接乘客
                    startLatitude = orderBean.getDep_latitude();
                    startLongitude = orderBean.getDep_longitude();
                    mEndLatlng = new NaviLatLng(startLatitude, startLongitude);
                    mStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication
                            .getInstance().longitude);
                    viewOptions.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
                    viewOptions.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap
                            .icon_order_start));
                    break;
                case 1://已到达上车点
                    //去接乘客
                    startLatitude = orderBean.getDep_latitude();
                    startLongitude = orderBean.getDep_longitude();
                    mEndLatlng = new NaviLatLng(startLatitude, startLongitude);
                    mStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication
                            .getInstance().longitude);
                    viewOptions.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
                    viewOptions.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap
                            .icon_order_start));
                    break;
                case 2://前往目的地
                    rl_responsibility.setVisibility(View.GONE);//隐藏无责取消
                    startLatitude = orderBean.getDep_latitude();
                    startLongitude = orderBean.getDep_longitude();
                    mEndLatlng = new NaviLatLng(orderBean.getDest_latitude(), orderBean.getDest_longitude());
                    mStartLatlng = new NaviLatLng(startLatitude, startLongitude);
                    viewOptions.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap
                            .icon_order_start));
                    if (publish_type != 7) {
                        viewOptions.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap
                                .icon_order_end));
                    }
                    break;
                case 3://已到达，待确认费用
                    startLatitude = orderBean.getDep_latitude();
                    startLongitude = orderBean.getDep_longitude();
                    mEndLatlng = new NaviLatLng(orderBean.getDest_latitude(), orderBean.getDest_longitude());
                    mStartLatlng = new NaviLatLng(startLatitude, startLongitude);
                    viewOptions.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap
                            .icon_order_start));
                    if (publish_type != 7) {
                        viewOptions.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap
                                .icon_order_end));
                    }
                    break;
            }
        } else if (!isChangeWay && poiItem != null) {
            Log.e(tag, "一鍵呼叫-导航");
            LatLonPoint latLonPoint = poiItem.getLatLonPoint();
            mEndLatlng = new NaviLatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
            mStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication
                    .getInstance().longitude);

            viewOptions.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap
                    .icon_order_start));
            viewOptions.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap
                    .icon_order_end));
            mAMapNavi.stopAimlessMode();
            mAMapNavi.stopNavi();
            mAMapNaviView.setViewOptions(viewOptions);
        } else {
            Log.e(tag, "非一键呼叫导航");
            // The new destination's name replaces the end address, because this branch follows a
            // destination change.
            tv_address_end.setText(orderBean.getDestination());
            startLatitude = orderBean.getDep_latitude();
            startLongitude = orderBean.getDep_longitude();
            mEndLatlng = new NaviLatLng(orderBean.getDest_latitude(), orderBean.getDest_longitude());
            mStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication
                    .getInstance().longitude);
            viewOptions.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
            if (publish_type != 7) {
                viewOptions.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_end));
            }
        }

        // 设置路线纹理样式
        if (poiItem != null) {
            RouteOverlayOptions options = new RouteOverlayOptions();
            options.setNormalRoute(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture));
            options.setUnknownTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_no));
            options.setSmoothTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_green));
            options.setSlowTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_slow));
            options.setJamTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_bad));
            options.setVeryJamTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_grayred));
            viewOptions.setRouteOverlayOptions(options);
        }
        // Cleared first so that each calculation uses exactly one start point and one end point.
        sList.clear();
        eList.clear();
        sList.add(mStartLatlng);
        eList.add(mEndLatlng);

        try {
            // When the order carries a strategy above 0, the passenger's avoid-congestion,
            // avoid-tolls, no-highway and highway-first flags are used and the driver's settings
            // button is hidden. Otherwise the driver's flags in Constants are used. An exception
            // leaves strategy at its previous value.
            if (orderBean != null && orderBean.getStrategy() > 0) {//乘客已修改路线
                Log.e(tag, "使用乘客已修改的路线");
                /**
                 * 使用乘客发单使用的导航规划
                 */
                Boolean isWell = orderBean.getEvade_congestion() != 0;//避免拥堵
                Boolean isCharge = orderBean.getAvoid_charges() != 0;//避免收费
                Boolean isLowSpeed = orderBean.getNo_high_speed() != 0;//不走高速
                Boolean isHightSpeed = orderBean.getPriority_high_speed() != 0;//高速优先
                strategy = mAMapNavi.strategyConvert(isWell, isLowSpeed, isCharge, isHightSpeed, true);
                iv_navi_set.setVisibility(View.GONE);
            } else {//使用司机自己的导航设置
                Log.e(tag, "使用司机设置的路线");
                strategy = mAMapNavi.strategyConvert(Constants.isWall, Constants.isLowSpeed, Constants.isCharge, Constants
                        .isHightSpeed, true);
                iv_navi_set.setVisibility(View.VISIBLE);
            }
            Log.e(tag, "开始导航前-strategy=" + strategy);
        } catch (Exception e) {
            Log.e(tag, "strategy-Exception=" + e.getMessage());
            e.printStackTrace();
        }
        mAMapNaviView.setViewOptions(viewOptions);
        Log.e(tag, "strategy=" + strategy);
        // A strategy of 0 is sent as 17. For publish_type 7, a route is calculated only while
        // heading to pickup or toward a picked place; otherwise startNotNavi runs. The calculation
        // continues in onCalculateRouteSuccess or onCalculateRouteFailure.
        if (publish_type != 7) {
            mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy == 0 ? 17 : strategy);
        } else {//行程中且没有选择终点时不导航
            if (receipt_type == 0 || receipt_type == 1 || poiItem != null) {
                mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy == 0 ? 17 : strategy);
            } else {
                startNotNavi();
            }
        }
        mAMapNaviView.setVisibility(View.VISIBLE);
    }

    private Animation animation_out;
    private Animation animation_in;

    /**
     * 根据不同的接单状态进行对应的办事和设置
     */
    private void changeOrderType() {
        Log.e(tag, "publish_type=" + publish_type);
        Log.e(tag, "receipt_type=" + receipt_type);
        switch (receipt_type) {
            case 0:
                break;
            case 1://已到达上车点
                // The timer base is reset to now, so waiting time counts from this call. The tick
                // listener turns on the no-fault cancel row after Constants.OVER_TIME seconds.
                if (publish_type != 7&&publish_type != 1) {
                    chronometer_wait.setBase(SystemClock.elapsedRealtime());
                    chronometer_wait.start();//开始计时
                    chronometer_wait.setVisibility(View.VISIBLE);
                    tv_waited.setVisibility(View.VISIBLE);
                }
                // The panel label always names the action of the next slide, while the title names
                // the current step.
                tv_receipting_type.setText("乘客已上车(开始计价)");
                title_left.setText("等待乘客上车");
                getDrivePrice();
                break;
            // Leaving the pickup point stops the timer, hides the waiting views and the cancel
            // row, announces the trip, and fetches the fare before routing to the destination.
            case 2://前往目的地
                chronometer_wait.stop();//停止计时
                title_left.setText("前往目的地");
                tv_receipting_type.setText("到达目的地,确认费用");
                view_valuation.setVisibility(View.VISIBLE);
                chronometer_wait.setVisibility(View.GONE);
                tv_waited.setVisibility(View.GONE);
                rl_responsibility.setVisibility(View.GONE);//取消无责取消
                Say.startTTS("乘客已上车,开始前往目的地");
                getDrivePrice();
                if (publish_type != 7) {
                    startNavi(false, null);
                } else {
                    startNotNavi();
                }
                break;
            case 3:
                break;
        }
    }

    /**
     * 获取司机的预估费用
     */
    private void getDrivePrice() {
        RequestManager.getInstance().requestGetDriverPrice(DriverPriceCallBack, userToken, OrderManager.getInstance()
                .orderId + "");
    }

    /**
     * 全览与导航的切换状态
     */
    private Boolean isFull = false;

    /**
     * 显示更多操作的弹窗
     */
    private void MorePopShow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_target_more, null,
                false);
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setAnimationStyle(R.anim.note_pop_anim);// 设置动画
        popWindow.setTouchable(true);
        popWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popWindow.showAsDropDown(title_right, 0, dip2px(this, -8));
        TextView tv_cancel_order = (TextView) contentView.findViewById(R.id.tv_cancel_order);//取消订单
        tv_cancel_order.setOnClickListener(myNoDoubleClickListener);

        View tv_price_rule = contentView.findViewById(R.id.tv_price_rule);
        tv_price_rule.setOnClickListener(myNoDoubleClickListener);

        View tv_complaint = contentView.findViewById(R.id.tv_complaint);
        tv_complaint.setOnClickListener(myNoDoubleClickListener);
        Log.e(tag, "test");


    }

    /**
     * Multiplies by density, adds 0.5 and truncates toward zero: 10 dp at density 2.75 gives 28,
     * while -8 dp at density 3 gives -23 rather than -24. A null context gives 0.
     */
    private int dip2px(Context context, float dpValue) {
        if (context != null) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        } else {
            return 0;
        }
    }

    /**
     * 显示确认费用的弹框
     */
    private void showConfirmReceipt() {
        final Dialog confirmReceipt = new Dialog(this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_confirm_receipt, null);
        confirmReceipt.setContentView(view);//窗口加载的内容
        confirmReceipt.show();
        Window window = confirmReceipt.getWindow();
        window.setGravity(Gravity.CENTER);//设置显示位置
        window.getDecorView().setPadding(0, 0, 0, 0);// 让控件紧贴屏幕边缘
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        TextView tv_confirm = (TextView) confirmReceipt.findViewById(R.id.tv_confirm);
        tv_confirm.setTypeface(MyApplication.getInstance().font_middle);
        confirmReceipt.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReceipt.cancel();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReceipt.dismiss();
                MyUtils.showProgress(ReceiptingActivity.this, "费用核算中");
                Message msg = new Message();
                msg.arg1 = 0;
                finishHandler.sendMessageDelayed(msg, 3000);

            }
        });
    }

    /**
     * 显示输入车费的确认弹框
     */
    private void showTaxiConfirmReceipt() {
        final Dialog confirmReceipt = new Dialog(this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_taxi_confirm_receipt, null);
        confirmReceipt.setContentView(view);//窗口加载的内容
        confirmReceipt.show();
        Window window = confirmReceipt.getWindow();
        window.setGravity(Gravity.CENTER);//设置显示位置
        window.getDecorView().setPadding(0, 0, 0, 0);//让控件紧贴屏幕边缘
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        confirmReceipt.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReceipt.dismiss();
            }
        });
        final EditText edit_taxi_price = (EditText) confirmReceipt.findViewById(R.id.edit_taxi_price);
        edit_taxi_price.setTypeface(MyApplication.getInstance().font_middle);
        RelativeLayout rl_cash_pay = (RelativeLayout) confirmReceipt.findViewById(R.id.rl_cash_pay);//现金支付按钮
        final TextView tv_confirm_price = (TextView) confirmReceipt.findViewById(R.id.tv_confirm_price);//确定按钮
        tv_confirm_price.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                confirmReceipt.dismiss();
                // The text is parsed as a double and converted to fen by truncation, so 25.5 gives
                // 2550.
                double money = Double.parseDouble(edit_taxi_price.getText().toString());
                MyUtils.showProgress(ReceiptingActivity.this, "费用核算中");
                int fen = (int) (money * 100);
                Log.e(tag, "fen=" + fen);
                Message msg = new Message();
                msg.arg2 = fen;
                msg.arg1 = 1;
                finishHandler.sendMessageDelayed(msg, 3000);
            }
        });

        /**
         * 现金支付
         */
        rl_cash_pay.setOnClickListener(new MyNoDoubleClickListener() {
            // Cash payment sends no amount; it only posts arg1 2.
            @Override
            protected void onNoDoubleClick(View v) {
                confirmReceipt.dismiss();
                String money = edit_taxi_price.getText().toString();
                MyUtils.showProgress(ReceiptingActivity.this, "费用核算中");
                Message msg = new Message();
                msg.arg1 = 2;
                finishHandler.sendMessageDelayed(msg, 3000);
            }
        });

        /**
         * 输入框的限制
         */
        edit_taxi_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs after every edit and may rewrite the text with setText, which runs this method
            // again on the new value.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String money = edit_taxi_price.getText().toString();
                // Anything beyond digits decimals is cut off and the cursor moved to the end:
                // 12.345 becomes 12.34.
                if (money.contains(".")) {
                    if (money.length() - 1 - money.indexOf(".") > digits) {
                        money = (String) money.subSequence(0,
                                money.indexOf(".") + digits + 1);
                        edit_taxi_price.setText(money);
                        edit_taxi_price.setSelection(money.length());
                    }
                }

                // A lone dot becomes 0. with the cursor after the dot.
                if (money.trim().equals(".")) {
                    money = "0" + money;
                    edit_taxi_price.setText(money);
                    edit_taxi_price.setSelection(2);
                }

                // A leading zero followed by anything other than a dot collapses to 0, so 05
                // becomes 0 while 0.5 stays.
                if (money.startsWith("0") && money.trim().length() > 1
                        && !money.substring(1, 2).equals(".")) {
                    edit_taxi_price.setText(money.subSequence(0, 1));
                    edit_taxi_price.setSelection(1);
                    return;
                }
                // Confirm is enabled only when the integer part is above zero: 12 and 1.2 enable
                // it, while 0.5, 0 and an empty field disable it.
                if (!TextUtils.isEmpty(money) && !money.equals(".") && !money.equals("0")) {
                    int v;
                    if (money.contains(".")) {
                        v = Integer.parseInt(money.substring(0, money.indexOf(".")));
                    } else {
                        v = Integer.parseInt(money);
                    }

                    if (v > 0) {
                        tv_confirm_price.setEnabled(true);
                        tv_confirm_price.setBackground(getResources().getDrawable(R.drawable.shape_orange_4dp));
                    } else {
                        tv_confirm_price.setEnabled(false);
                        tv_confirm_price.setBackground(getResources().getDrawable(R.drawable.shape_gray_4dp));
                    }
                } else {
                    tv_confirm_price.setEnabled(false);
                    tv_confirm_price.setBackground(getResources().getDrawable(R.drawable.shape_gray_4dp));
                }
                // A leading dot or the text 0. always disables confirm, whatever the integer check
                // decided.
                if (money.startsWith(".") || money.equals(".") || money.equals("0.")) {
                    tv_confirm_price.setEnabled(false);
                    tv_confirm_price.setBackground(getResources().getDrawable(R.drawable.shape_gray_4dp));
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * 全览的显示和消失
     */
    private void fullView() {
        Log.e(tag, "fullView");
        mAMapNaviView.displayOverview();
        ll_receipting_top.setVisibility(View.VISIBLE);
        ib_help.setVisibility(View.VISIBLE);
        ll_navi_title.setVisibility(View.GONE);
        ll_receipting_top.startAnimation(animation_in);
        ll_order_surplus.setVisibility(View.GONE);
        full(false);
        ver_seekbar.setVisibility(View.VISIBLE);
    }

    /**
     * 导航的显示和隐藏
     */
    private void navi() {
        Log.e(tag, "navi");
        mAMapNaviView.recoverLockMode();
        ll_receipting_top.startAnimation(animation_out);
        ll_navi_title.setVisibility(View.VISIBLE);
        ll_order_surplus.setVisibility(View.VISIBLE);
        ll_receipting_top.setVisibility(View.GONE);
        ib_help.setVisibility(View.GONE);
        full(true);
        ver_seekbar.setVisibility(View.GONE);

        if (mAMapNavi != null) {
            int navi_type = mAMapNavi.getNaviType();
            if (navi_type != 1) {
                tv_goto.setVisibility(View.GONE);
            } else {
                tv_goto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 全屏的设置
     *
     * @param enable
     */
    private void full(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    /**
     * 乘客取消订单-收到提示后退出当前页面
     *
     * @param orderCancel
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(MqttOrderBean.OrderCancel orderCancel) {
        if (orderCancel != null) {
            if (OrderManager.getInstance().orderId == orderCancel.getOrder_id()) {
                MyUtils.showToast("乘客已取消订单");
                Say.startTTS("乘客已取消订单");
                MyActivityManager.getInstance().removeActivity(this);
            }
        }
    }

    /**
     * 乘客修改终点
     *
     * @param orderBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(OrderingBean orderBean) {
        Log.e(tag, "乘客更改终点");
        if (orderBean.getChangeWay() != 0) {
            Say.startTTS("请注意,乘客已更改终点至," + orderBean.getDestination());
            this.orderBean = orderBean;
            strategyWay = 0;
            publish_type = this.orderBean.getPublish_type();
            Log.e(tag, "publish_type=" + publish_type);
            /**
             * 结束之前的导航，在重新进行导航
             */
            if (mAMapNavi != null) {
                mAMapNavi.stopAimlessMode();
            }
            startNavi(true, null);
        }
    }

    /**
     * 推送过来的最新价格信息
     * @param orderPrice
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(MqttOrderBean.OrderPrice orderPrice) {
        setPriceView(orderPrice);

    }

    /**
     * 设置预估车费的价格
     *
     * @param orderPrice
     */
    private void setPriceView(MqttOrderBean.OrderPrice orderPrice) {
        if (orderPrice != null) {
            if (ll_valuation_layout.getVisibility() != View.VISIBLE) {
                ll_valuation_layout.setVisibility(View.VISIBLE);//显示
            }
            /**
             * 界面元素
             */
            double drive_mile = orderPrice.getDrive_mile();
            double drive_time = orderPrice.getDrive_time();
            int price = orderPrice.getPrice();
            double start_fare = orderPrice.getStart_fare();
            double start_mile = orderPrice.getStart_mile();
            double time_fare = orderPrice.getTime_fare();
            double mile_fare = orderPrice.getMile_fare();

            // The formatted total is split at its first dot into the integer and decimal parts, so
            // 23.50 shows as 23 and .50.
            String money = MyUtils.minuteToYuan(price);
            tv_money_integer.setText(money.substring(0, money.indexOf(".")));
            tv_money_decimal.setText(money.substring(money.indexOf("."), money.length()));
            // Distances arrive in metres and fares in fen, converted with /1000 and /100 and
            // rounded by getTwoDec. start_mile 3000 shows 3.0公里, start_fare 1300 shows 13.0元, and
            // drive_time 125 seconds shows 2分钟 after integer truncation.
            tv_starting_price.setText("起步价(" + getTwoDec(start_mile / 1000) + "公里)");
            tv_start_money.setText(getTwoDec(start_fare / 100) + "元");
            tv_mileage_price.setText("里程费(" + getTwoDec(drive_mile / 1000) + "公里)");
            tv_mileage_money.setText(getTwoDec(mile_fare / 100) + "元");
            tv_duration_price.setText("时长费(" + (int) (drive_time / 60) + "分钟)");
            tv_duration_money.setText(getTwoDec(time_fare / 100) + "元");

        }
    }

    //处理double小数点问题
    private double getTwoDec(double num) {
        BigDecimal lossDec = BigDecimal.valueOf(num);
        return lossDec.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    /**
     * 关闭订单
     *
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(DriverCloseOrderBean bean) {
        if (bean != null) {
            if (bean.getClose()) {
                MyActivityManager.getInstance().removeActivity(this);
            }
        }
    }

    /**
     * 下班通知
     *
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(OffWorkBean bean) {
        MyActivityManager.getInstance().removeActivity(this);
    }

    private ImageButton ib_help;

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(tag, "onResume");
        if (mAMapNaviView != null) {
            mAMapNaviView.onResume();
        }
        openSpeak();
        /**
         * MQTT未连接时重新启动服务
         */
        if (MyMqttService.mqttAndroidClient != null) {
            boolean isConnected = MyMqttService.mqttAndroidClient.isConnected();
            Log.e(tag, "onResume:connected=" + isConnected);
            if (!isConnected) {
                MyApplication.getInstance().startService();
            }
        } else {
            MyApplication.getInstance().startService();
            Log.e(tag, "onResume:mqttAndroidClient=null");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(tag, "onPause");
        if (mAMapNavi != null) {
            mAMapNavi.stopSpeak();
        }
        if (mAMapNaviView != null) {
            mAMapNaviView.onPause();
        }
        stopPlayRecord();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(tag, "onDestroy");
        EventBus.getDefault().unregister(this);
        if (mAMapNaviView != null) {
            mAMapNaviView.onDestroy();
        }
        if (mAMapNavi != null) {
            mAMapNavi.stopNavi();
            mAMapNavi.destroy();
        }
        if (chronometer_wait != null) {
            chronometer_wait.stop();
        }
        mAMapNavi = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 使用基础上下文的资源
     * @return
     */
    @Override
    public Resources getResources() {
        return getBaseContext().getResources();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.PERMISSION_GPS_CODE) {
            if (!GpsUtil.isOPen(this)) {//提示打开GPS
                MyUtils.showGpsDialog(this);
            } else if (Constants.IS_OPEN_WIFI != 0) {
                WifiManager wifi = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
                Log.e(tag, "wifi=" + wifi.isWifiEnabled());
                if (!wifi.isWifiEnabled()) {
                    wifi.setWifiEnabled(true);//打开wifi
                }
            }
        }
        if (requestCode == 348 && data != null) {//搜索终点返回
            PoiItem poiItem = data.getParcelableExtra("poiItem");
            if (poiItem != null) {
                startNavi(false, poiItem);
            }
        }
    }


    /**
     * 滑动条触摸处理
     */
    private View.OnTouchListener seekBarOnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            // A press must start near the left end of the slider. If x is more than 20 px to the
            // right of slideStartX (150), the bar is set to clickProgress, dragging is blocked, and
            // returning true consumes the event so the SeekBar itself does not move.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                canDrag = true;
                int offsetX = x - slideStartX;
                if (offsetX > 20) {
                    ver_seekbar.setProgress(clickProgress);
                    canDrag = false;
                    return true;
                } else {
                    tv_receipting_type.setVisibility(View.GONE);
                }
            }

            // lastX starts at 150, not at the press point. If one move step jumps more than 150 px
            // past the previous x, isFromLeft is cleared and the slide will not count. For
            // example, moving from 150 straight to 320 gives a delta of 170. A drag rejected on
            // press keeps being consumed.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int deltaX = x - lastX;
                if (deltaX > 150) {
                    isFromLeft = false;
                }
                isMove = true;
                lastX = x;
                if (!canDrag) {
                    return true;
                }
            }
            // The panel label is hidden during an accepted drag and comes back when the finger
            // lifts.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                tv_receipting_type.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };
    /**
     * Only the end of a drag matters; progress changes and the start of tracking are ignored.
     */
    private SeekBar.OnSeekBarChangeListener seekBarLister = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.e(tag, "progress=" + seekBar.getProgress());
            Log.e(tag, "isMove=" + isMove);
            Log.e(tag, "isFromLeft=" + isFromLeft);
            // An action fires only when the bar ends at 80 or more, the finger actually moved, and
            // no jump cleared isFromLeft. Otherwise the bar snaps back to 0.
            if (seekBar.getProgress() >= 80 && isMove && isFromLeft) {
                switch (receipt_type) {
                    /**
                     * 司机已到达上车点
                     */
                    case 0:
                        Log.e(tag, "滑动-设置开始计时时间");
                        RequestManager.getInstance().requestDriverArrive(driverArrive, userToken, OrderManager
                                .getInstance().orderId + "");
                        break;
                    /**
                     * 乘客已上车，开始计价
                     */
                    case 1:
                        Log.e(tag, "滑动-乘客已上车");
                        RequestManager.getInstance().requestPassengerArrive(passengerArrive, userToken, OrderManager.getInstance().orderId + "");
                        break;
                    /**
                     * 到达目的地
                     */
                    case 2:
                        Log.e(tag, "滑动-到达目的地");
                        // At the destination the location is uploaded with the true flag before
                        // the fare dialog opens. The bar is reset at once because the dialog takes
                        // over settlement.
                        LocationManager.upLocation(uid, userToken, true);
                        if (takeId == 1) {
                            showTaxiConfirmReceipt();
                        } else {
                            showConfirmReceipt();
                        }
                        ver_seekbar.setProgress(0);
                        break;

                    case 3://已经到达目的地
                        Log.e(tag, "滑动-确认");
                        ver_seekbar.setProgress(0);
                        break;
                }
                // After every completed slide, GPS is checked, and Wi-Fi may be switched on, as in
                // onGpsOpenStatus.
                if (!GpsUtil.isOPen(ReceiptingActivity.this)) {//提示打开GPS

                    MyUtils.showGpsDialog(ReceiptingActivity.this);

                } else if (Constants.IS_OPEN_WIFI != 0) {
                    WifiManager wifi = (WifiManager) MyApplication.getInstance().getSystemService(Context
                            .WIFI_SERVICE);
                    Log.e(tag, "wifi=" + wifi.isWifiEnabled());
                    if (!wifi.isWifiEnabled()) {
                        wifi.setWifiEnabled(true);//打开wifi
                    }
                }
            } else {
                seekBar.setProgress(0);
            }
            // The gesture flags go back to their starting values so the next drag is judged
            // afresh.
            isMove = false;
            lastX = 150;
            isFromLeft = true;

        }
    };

    /**
     * Presses more than 20 px right of this x are rejected. The same number is the reset value of
     * lastX.
     */
    private int slideStartX = 150;//屏幕的可点击位置
    private boolean canDrag = true;
    /**
     * Progress shown on the bar when a press is rejected.
     */
    private int clickProgress = 6;//点击滑动空间的进度
    Boolean isMove = false;
    boolean isFromLeft = true;
    private int lastX = 150;
    /**
     * Reply to the running-order request made by getOrder. A network failure or unparsable reply
     * opens the retry dialog, and an error ret falls back to the running-order check.
     */
    private NoTipOkCallBack orderCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            MyUtils.showToast("网络异常");
            MyUtils.dismissProgress();
            showNetErrorDialog();
        }

        @Override
        public void onResponse(int id, String result) {//请求订单接口
            Log.e(tag, "getHasRunningOrder=" + result);
            MyUtils.dismissProgress();
            try {
                JSONObject obj = new JSONObject(result);
                int ret = obj.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    JSONObject data = obj.getJSONObject("data");
                    // The order sits under data.ordering here, while the reserved-order reply
                    // carries it directly in data.
                    JSONObject ordering = data.getJSONObject("ordering");
                    orderBean = new Gson().fromJson(ordering.toString(), new
                            TypeToken<OrderingBean>() {
                            }.getType());
                    if (orderBean != null) {
                        OrderManager.getInstance().orderId = orderBean.getId();
                        tv_address_start.setText(orderBean.getDep_name());
                        tv_address_end.setText(orderBean.getDestination());
                        publish_type = orderBean.getPublish_type();
                        takeId = orderBean.getTake_id();
                        orderId = orderBean.getId();
                        int state = orderBean.getState();
                        // The voice row and the line above it appear only when the order has a
                        // voice path.
                        if (TextUtils.isEmpty(orderBean.getVoice())) {
                            rl_play_voice.setVisibility(View.GONE);
                            tv_line_five.setVisibility(View.GONE);
                        } else {
                            rl_play_voice.setVisibility(View.VISIBLE);
                            tv_line_five.setVisibility(View.VISIBLE);
                        }

                        Log.e(tag, "state=" + state);
                        // State 4 means heading to pickup. State 5 runs changeOrderType, so the
                        // waiting timer starts counting from this load. State 6 sets the state-2
                        // texts without starting navigation early. Any other state leaves
                        // receipt_type as it was.
                        switch (state) {
                            case 4:
                                receipt_type = 0;
                                break;
                            case 5:
                                receipt_type = 1;
                                changeOrderType();
                                break;
                            case 6:
                                chronometer_wait.stop();//停止计时
                                tv_receipting_type.setText("到达目的地，确认费用");
                                title_left.setText("前往目的地");
                                view_valuation.setVisibility(View.VISIBLE);
                                receipt_type = 2;
                                break;
                        }
                        // Runs after receipt_type is set, so startNavi picks the right endpoints.
                        initNavi();
                    } else {
                        // A reply with no order clears the order state and closes the screen.
                        OrderManager.getInstance().cancelReceiptOrder();
                        MyActivityManager.getInstance().removeActivity(ReceiptingActivity.this);
                    }
                } else {
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                    getRunningOrder();
                }
            } catch (JSONException e) {
                showNetErrorDialog();
                e.printStackTrace();
            }
        }
    };

    /**
     * Decides what happens after a failed request. If the server reports success, the order is
     * taken to still exist and the retry dialog reloads it. Any other ret shows the no-order
     * dialog, which clears the order and closes the screen.
     */
    private NoTipOkCallBack hasRunningCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            showNetErrorDialog();
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "getHasRunningOrder=" + result);
            try {
                JSONObject obj = new JSONObject(result);
                int ret = obj.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    showNetErrorDialog();
                } else {
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                    showNotOrderDialog();
                }
            } catch (JSONException e) {
                showNetErrorDialog();
                e.printStackTrace();
            }
        }
    };

    /**
     * 地图初始化或路线规划失败的提示弹框
     *
     * @param isInitFailure
     */
    private void againRouteWay(Boolean isInitFailure) {
        final Dialog againRoute = new Dialog(this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_route_way_error, null);
        againRoute.setContentView(view);
        againRoute.setCancelable(false);
        againRoute.setCanceledOnTouchOutside(false);
        againRoute.show();
        Window window = againRoute.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        TextView tv_confirm_title = (TextView) againRoute.findViewById(R.id.tv_confirm_title);
        TextView tv_confirm = (TextView) againRoute.findViewById(R.id.tv_confirm);
        if (isInitFailure) {
            tv_confirm_title.setText("地图初始化失败");
            tv_confirm.setText("重新加载");
        } else {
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
                startNavi(false, null);
            }
        });
    }

    /**
     * getOrder and getRunningOrder send the same request with different callbacks. getOrder shows
     * progress and loads the order; getRunningOrder only checks whether one still exists.
     */
    private void getOrder() {
        MyUtils.showProgress(ReceiptingActivity.this, null);
        RequestManager.getInstance().requestHasRunningOrder(orderCallBack, userToken);
    }

    private void getRunningOrder() {
        RequestManager.getInstance().requestHasRunningOrder(hasRunningCallBack, userToken);
    }

    /**
     * Built on the activity the manager reports as current, non-cancelable and without dimming.
     * Retry repeats the loading path chosen by isReserve; a reserved order with id 0 only closes
     * the dialog.
     */
    private void showNetErrorDialog() {
        final Dialog netErrorDialog = new Dialog(MyActivityManager.getInstance().currentActivity(), R.style
                .Theme_Light_Dialog);
        View view = LayoutInflater.from(MyActivityManager.getInstance().currentActivity()).inflate(R
                .layout.layout_error_net, null);
        Window window = netErrorDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        netErrorDialog.setContentView(view);
        netErrorDialog.getWindow().setDimAmount(0f);
        netErrorDialog.setCancelable(false);
        netErrorDialog.setCanceledOnTouchOutside(false);
        netErrorDialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        netErrorDialog.findViewById(R.id.tv_confirm).setOnClickListener(new
                                                                                MyNoDoubleClickListener() {
                                                                                    @Override
                                                                                    protected void onNoDoubleClick(View v) {
                                                                                        if (isReserve) {
                                                                                            if (orderId > 0) {
                                                                                                getReservice(orderId);
                                                                                            }
                                                                                        } else {
                                                                                            getOrder();
                                                                                        }
                                                                                        if (netErrorDialog != null) {
                                                                                            netErrorDialog.dismiss();
                                                                                        }
                                                                                    }
                                                                                });

    }


    /**
     * Non-cancelable. Its only button clears the order in OrderManager and closes this screen.
     */
    private void showNotOrderDialog() {
        final Dialog notOrderDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(MyActivityManager.getInstance().currentActivity()).inflate(R
                .layout.layout_order_error, null);
        Window window = notOrderDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        notOrderDialog.setContentView(view);
        notOrderDialog.getWindow().setDimAmount(0f);
        notOrderDialog.setCancelable(false);
        notOrderDialog.setCanceledOnTouchOutside(false);
        notOrderDialog.show();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        notOrderDialog.findViewById(R.id.tv_confirm).setOnClickListener(new
                                                                                MyNoDoubleClickListener() {
                                                                                    @Override
                                                                                    protected void onNoDoubleClick(View v) {
                                                                                        if (notOrderDialog != null) {
                                                                                            notOrderDialog.dismiss();
                                                                                        }
                                                                                        OrderManager.getInstance().cancelReceiptOrder();
                                                                                        MyActivityManager.getInstance().removeActivity
                                                                                                (ReceiptingActivity.this);
                                                                                    }
                                                                                });
    }


    private TextView tv_starting_price;//起步费
    private TextView tv_duration_price;
    private TextView tv_mileage_price;
    private TextView tv_mileage_money;//里程费
    private TextView tv_start_money;
    private TextView tv_duration_money;
    private TextView tv_message, tv_phone, tv_line_two;
    private TextView tv_yuan;
    private TextView tv_line_four;
    private ScrollView scrollView;

    /**
     * 获取预约单信息
     *
     * @param orderId
     */
    private void getReservice(long orderId) {
        if (orderId > 0) {
            MyUtils.showProgress(ReceiptingActivity.this, null);
            RequestManager.getInstance().requestReservice(reserviceCallBack, userToken, orderId + "");
        } else {
            MyActivityManager.getInstance().removeActivity(this);
            MyUtils.showToast("订单异常,请重试");
        }
    }

    /**
     * Reply to the reserved-order request; any exception while handling it opens the retry dialog.
     * An error ret shows the server message and stays on screen.
     */
    private NoTipOkCallBack reserviceCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            MyUtils.dismissProgress();
            showNetErrorDialog();
            Log.e(tag, "onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "getReservice=" + result);
            MyUtils.dismissProgress();
            try {
                JSONObject obj = new JSONObject(result);
                int ret = obj.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    JSONObject data = obj.getJSONObject("data");
                    orderBean = new Gson().fromJson(data.toString(), new
                            TypeToken<OrderingBean>() {
                            }.getType());
                    if (orderBean != null) {
                        OrderManager.getInstance().orderId = orderBean.getId();
                        orderId = orderBean.getId();
                        tv_address_start.setText(orderBean.getDep_name());
                        tv_address_end.setText(orderBean.getDestination());
                        publish_type = orderBean.getPublish_type();
                        takeId = orderBean.getTake_id();
                        int state = orderBean.getState();
                        Log.e(tag, "state=" + state);
                        // As on the running-order path, state 6 sets the state-2 texts directly
                        // and asks for the fare: changeOrderType would speak the boarding message
                        // and start navigation before initNavi has set up the map.
                        switch (state) {
                            case 4:
                                receipt_type = 0;
                                break;
                            case 5:
                                receipt_type = 1;
                                changeOrderType();
                                break;
                            case 6:
                                chronometer_wait.stop();//停止计时
                                tv_receipting_type.setText("到达目的地，确认费用");
                                title_left.setText("前往目的地");
                                view_valuation.setVisibility(View.VISIBLE);
                                receipt_type = 2;
                                getDrivePrice();
                                break;
                        }
                        initNavi();
                    } else {
                        OrderManager.getInstance().cancelReceiptOrder();
                        MyActivityManager.getInstance().removeActivity(ReceiptingActivity.this);
                    }
                } else {
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                    MyUtils.showErrorMsg(obj.getString("msg"));
                }
            } catch (Exception e) {
                showNetErrorDialog();
            }

        }
    };
    /**
     * Called only from onCreate, so later changes to the night-mode flag are not applied here.
     * Both branches end with changeNaviButton so the toggle icon matches the mode.
     */
    private void initNightColor() {
        if (!Constants.isNinghtColor) {
            rl_main_layout.setBackgroundResource(R.color.white);
            title_left.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_waited.setTextColor(getResources().getColor(R.color.main_title_color));
            chronometer_wait.setTextColor(getResources().getColor(R.color.main_title_color));
            title_right.setTextColor(getResources().getColor(R.color.main_title_color));
            tv_line_one.setBackgroundResource(R.color.ling_gray_bg);
            tv_money_integer.setTextColor(Color.parseColor("#ffe38f1f"));
            tv_money_decimal.setTextColor(Color.parseColor("#ffe38f1f"));
            tv_yuan.setTextColor(Color.parseColor("#ffe38f1f"));
            iv_search.setImageResource(R.mipmap.icon_search);
            tv_line_two.setBackgroundResource(R.color.ling_gray_bg);
            tv_mileage_price.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_starting_price.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_duration_price.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_mileage_money.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_start_money.setTextColor(getResources().getColor(R.color.third_title_color));
            tv_duration_money.setTextColor(getResources().getColor(R.color.third_title_color));
            view_valuation.setBackgroundResource(R.color.ling_gray_bg);
            iv_start.setImageResource(R.mipmap.icon_address_start_big);
            iv_end.setImageResource(R.mipmap.icon_address_end_big);
            tv_address_start.setTextColor(getResources().getColor(R.color.second_title_color));
            tv_address_end.setTextColor(getResources().getColor(R.color.second_title_color));
            tv_line_three.setBackgroundResource(R.color.ling_gray_bg);
            iv_message.setImageResource(R.mipmap.icon_message_gray);
            tv_message.setTextColor(getResources().getColor(R.color.second_title_color));
            tv_line_four.setBackgroundResource(R.color.ling_gray_bg);
            iv_phone.setImageResource(R.mipmap.icon_telephone_gray);
            tv_phone.setTextColor(getResources().getColor(R.color.second_title_color));
            ib_help.setImageResource(R.mipmap.icon_help);
            iv_navi_refresh.setImageResource(R.mipmap.icon_navi_refresh);
            changeNaviButton();
            card_layout.setCardBackgroundColor(getResources().getColor(R.color.white));
            ver_seekbar.setProgressDrawable(getDrawable(R.drawable.seekbar_cus));
            tv_back.setTextColor(getResources().getColor(R.color.main_title_color));
            iv_back.setImageResource(R.mipmap.icon_arrow_left_black);
            iv_navi_set.setImageResource(R.mipmap.icon_navi_set);
            tv_voice.setTextColor(getResources().getColor(R.color.second_title_color));
            iv_voice.setImageResource(R.mipmap.icon_play_voic);
            tv_line_five.setBackgroundResource(R.color.ling_gray_bg);

        } else {
            rl_main_layout.setBackgroundResource(R.color.night_13212E);
            title_left.setTextColor(getResources().getColor(R.color.white));
            tv_waited.setTextColor(getResources().getColor(R.color.white));
            chronometer_wait.setTextColor(getResources().getColor(R.color.white));
            title_right.setTextColor(getResources().getColor(R.color.white));
            tv_line_one.setBackgroundResource(R.color.night_line);
            tv_money_integer.setTextColor(getResources().getColor(R.color.night_EE9927));
            tv_money_decimal.setTextColor(getResources().getColor(R.color.night_EE9927));
            tv_yuan.setTextColor(getResources().getColor(R.color.night_EE9927));
            tv_line_two.setBackgroundResource(R.color.night_line);
            tv_mileage_price.setTextColor(getResources().getColor(R.color.night_364757));
            tv_starting_price.setTextColor(getResources().getColor(R.color.night_364757));
            tv_duration_price.setTextColor(getResources().getColor(R.color.night_364757));
            tv_mileage_money.setTextColor(getResources().getColor(R.color.night_364757));
            tv_start_money.setTextColor(getResources().getColor(R.color.night_364757));
            tv_duration_money.setTextColor(getResources().getColor(R.color.night_364757));
            view_valuation.setBackgroundResource(R.color.night_line);
            iv_start.setImageResource(R.mipmap.icon_address_start_big_night);
            iv_end.setImageResource(R.mipmap.icon_address_end_big_night);
            tv_address_start.setTextColor(getResources().getColor(R.color.white));
            tv_address_end.setTextColor(getResources().getColor(R.color.white));
            tv_line_three.setBackgroundResource(R.color.night_line);
            iv_message.setImageResource(R.mipmap.icon_message_gray_night);
            tv_message.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_line_four.setBackgroundResource(R.color.night_line);
            iv_search.setImageResource(R.mipmap.icon_search_night);
            iv_phone.setImageResource(R.mipmap.icon_telephone_gray_night);
            tv_phone.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            ib_help.setImageResource(R.mipmap.icon_help_night);
            card_layout.setCardBackgroundColor(getResources().getColor(R.color.night_13212E));
            ver_seekbar.setProgressDrawable(getDrawable(R.drawable.seekbar_cus));
            tv_back.setTextColor(getResources().getColor(R.color.white));
            iv_back.setImageResource(R.mipmap.icon_arrow_left_white);
            iv_navi_set.setImageResource(R.mipmap.icon_navi_set_night);
            iv_navi_refresh.setImageResource(R.mipmap.icon_navi_refresh_night);
            iv_voice.setImageResource(R.mipmap.icon_play_voic_night);
            tv_voice.setTextColor(getResources().getColor(R.color.night_C3D5E6));
            tv_line_five.setBackgroundResource(R.color.night_line);
            changeNaviButton();
        }
    }

    /**
     * 不开始导航-隐藏路线并进入巡航模式
     */
    private void startNotNavi() {
        Log.e(tag, "startNotNavi");
        iv_search.setVisibility(View.VISIBLE);
        mAMapNavi.stopNavi();

        RouteOverlayOptions options = new RouteOverlayOptions();
        options.setNormalRoute(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
        options.setUnknownTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
        options.setSmoothTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
        options.setSlowTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
        options.setJamTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
        options.setVeryJamTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
        mAMapNaviView.getViewOptions().setRouteOverlayOptions(options);
        mAMapNavi.startAimlessMode(3);
    }

    /**
     * 查询当前的订单状态
     */
    private void checkOrderType() {
        RequestManager.getInstance().requestCheckOrderType(checkOrderCallBack, userToken, orderId);
    }

    /**
     * 查询当前订单状态结果返回
     */
    private NoTipOkCallBack checkOrderCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "checkOrder_onFailure");
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "checkOrder_result=" + result);
            CheckOrderTypeBean orderTypeBean = new Gson().fromJson(result, new
                    TypeToken<CheckOrderTypeBean>() {
            }.getType());
            if (orderTypeBean != null && orderTypeBean.getRet() == Constants.SUCCESS) {
                CheckOrderTypeBean.DataBean data = orderTypeBean.getData();
                if (data != null) {
                    if (orderId == data.getId()) {
                        switch (data.getState()) {
                            case 4:
                                receipt_type = 0;
                                break;
                            case 5:
                                receipt_type = 1;
                                break;
                            case 6:
                                receipt_type = 2;
                                break;
                            default:
                                getOrder();
                                break;
                        }
                        changeOrderType();
                    } else {
                        getOrder();
                    }
                }
            }
        }
    };

    /**
     * 聊天消息监听
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(MsgHistoryBean event) {
        if (event != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (orderId == event.getOrderId()) {
                        int num = DBManager.getInstance().queryChatMsgUnReadNum(orderId);
                        if (num > 0) {
                            tv_unread_num.setVisibility(View.VISIBLE);
                            tv_unread_num.setText(num + "");
                        } else {
                            tv_unread_num.setVisibility(View.GONE);
                        }
                    }
                }
            }, 2000);

        }
    }

    /**
     * Hides the badge without touching the database count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ClearChatMsgNumBean event) {
        tv_unread_num.setVisibility(View.GONE);
    }

    /**
     * Reply to the passenger-number request. is_privacy 1 dials the phone field, 2 dials
     * real_phone, and 3 lets the driver choose between them; any other value does nothing. An
     * error ret re-reads the order state and shows the server message.
     */
    private OkCallBack phoneCallBack = new OkCallBack() {
        @Override
        public void onResponse(int id, String result) {
            MyUtils.dismissProgress();
            Log.e(tag, "result=" + result);
            UserPhoneBean userPhoneBean = new Gson().fromJson(result, new
                    TypeToken<UserPhoneBean>() {
            }.getType());
            if (userPhoneBean.getRet() == Constants.SUCCESS) {
                int type = userPhoneBean.getData().getIs_privacy();
                String normal_tel = userPhoneBean.getData().getPhone();
                String real_tel = userPhoneBean.getData().getReal_phone();
                switch (type) {
                    case 1://正常电话
                        callPhone(normal_tel);
                        break;
                    case 2://隐藏电话
                        callPhone(real_tel);
                        break;
                    case 3://双号
                        showChooseDialog(normal_tel, real_tel);
                        break;
                }
            } else {
                checkOrderType();
                MyUtils.checkRet(ReceiptingActivity.this, userPhoneBean.getRet());
                MyUtils.showErrorMsg(userPhoneBean.getMsg());
            }
        }

        @Override
        public void onFailure(Call call, Exception e, int id) {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        switch (requestCode) {
            case Constants.CALL_PHONE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (OrderManager.getInstance().orderId != 0 && userToken != null) {
                        MyUtils.showProgress(ReceiptingActivity.this, null);
                        RequestManager.getInstance().requestGetuSerPhone(phoneCallBack, userToken,
                                OrderManager.getInstance().orderId);
                    }
                } else {
                    MyUtils.showToast("缺少拨打电话权限");
                }
                break;
            case 8791:
                Boolean isGranted = true;//是否全部授权
                List<String> names = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        names.add(permissions[i]);
                    }
                }
                if (!isGranted) {
                    String msg = "请开启";
                    boolean isAllNotRemind = false;
                    // isAllNotRemind is overwritten for each denied name, so the last one decides.
                    // For example, with location blocked for good and phone state still askable,
                    // the value ends false and the request is repeated after 800 ms. With true,
                    // the app's settings page opens.
                    for (String name : names) {
                        /**
                         * 是否都是勾选了不在提示框了
                         */
                        isAllNotRemind = !ActivityCompat.shouldShowRequestPermissionRationale(this, name);
                        switch (name) {
                            case Manifest.permission.ACCESS_FINE_LOCATION:
                                msg += "设备位置权限 ";
                                break;
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                msg += "文件读写权限 ";
                                break;
                            case Manifest.permission.READ_EXTERNAL_STORAGE:
                                msg += "文件读写权限 ";
                                break;
                            case Manifest.permission.READ_PHONE_STATE:
                                msg += "定位权限 ";
                                break;
                        }
                    }
                    Log.e(tag, "isChooseNotRemind=" + isAllNotRemind);
                    // When no denied name matched a case, a generic message listing the needed
                    // permissions is used instead.
                    if (msg.equals("请开启")) {
                        msg = "请开启定位,文件读写，设备位置必要权限";
                    }
                    if (isAllNotRemind) {
                        MyUtils.showToast(msg);
                        startAppSettings();
                    } else {
                        MyUtils.showToast(msg);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkPermission();
                            }
                        }, 800);
                    }
                }
                break;
        }

    }

    /**
     * Opens the system details page for this package so the driver can grant blocked permissions
     * by hand.
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @SuppressLint("MissingPermission")
    private void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * Kept in a field so its cancel button can close it. The real-call row dials real_tel and the
     * hidden-call row dials normal_tel, and the dialog stays open after a call starts.
     */
    private void showChooseDialog(final String normal_tel, final String real_tel) {
        callPhoneDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_choose_call, null);
        Window window = callPhoneDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);//添加动画
        window.getDecorView().setPadding(0, 0, 0, 0);//让控件紧贴屏幕边缘
        callPhoneDialog.setContentView(view);
        callPhoneDialog.setCanceledOnTouchOutside(true);
        callPhoneDialog.show();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        TextView tv_cancel = (TextView) callPhoneDialog.findViewById(R.id.tv_cancel);//取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callPhoneDialog != null) {
                    callPhoneDialog.dismiss();
                }
            }
        });
        callPhoneDialog.findViewById(R.id.tv_real_call).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(real_tel);
            }
        });
        callPhoneDialog.findViewById(R.id.tv_hide_call).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(normal_tel);
            }
        });
    }


    /**
     * 开启语音播报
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(NaviSetBean.DataBean bean) {
        if (bean != null) {
            Say.startTTS("修改导航偏好成功，正在为您重新规划路线");
            switch (Constants.naviVoiceType) {
                case 1:
                    mAMapNavi.setBroadcastMode(1);
                    break;
                case 2:
                    mAMapNavi.setBroadcastMode(2);
                    break;
                default:
                    mAMapNavi.setBroadcastMode(1);
                    break;
            }
            Log.e(tag, "司机修改导航偏好-isWall=" + Constants.isWall);
            Log.e(tag, "司机修改导航偏好-isCharge=" + Constants.isCharge);
            Log.e(tag, "司机修改导航偏好-isLowSpeed=" + Constants.isLowSpeed);
            Log.e(tag, "司机修改导航偏好-isHightSpeed=" + Constants.isHightSpeed);
            strategy = mAMapNavi.strategyConvert(Constants.isWall, Constants.isLowSpeed, Constants.isCharge, Constants
                    .isHightSpeed, true);
            Log.e(tag, "司机修改导航偏好-strategy=" + strategy);
            openSpeak();
            mAMapNavi.reCalculateRoute(strategy);
        }
    }


    /**
     * 改变导航路线
     *
     * @param changeWayBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ChangeWayBean changeWayBean) {
        Log.e(tag, "乘客更改路线");
        if (changeWayBean != null) {
            if (changeWayBean.getStrategy() != 0) {
                Say.startTTS("请注意,乘客已更改行驶路线");
                strategyWay = changeWayBean.getStrategy();
                /**
                 * 结束之前的导航
                 */
                mAMapNavi.stopNavi();
                /**
                 * 设置新路线
                 */
                ChangeWayBean.NavigationBean navigation = changeWayBean.getNavigation();
                if (navigation != null) {
                    Boolean isWell = navigation.getEvade_congestion() != 0;//避免拥堵
                    Boolean isCharge = navigation.getAvoid_charges() != 0;//避免收费
                    Boolean isLowSpeed = navigation.getNo_high_speed() != 0;//不走高速
                    Boolean isHightSpeed = navigation.getPriority_high_speed() != 0;//高速优先
                    strategy = mAMapNavi.strategyConvert(isWell, isLowSpeed, isCharge, isHightSpeed, true);
                }
                Log.e(tag, "乘客更改路线-strategy=" + strategy);
                mAMapNavi.reCalculateRoute(strategy);
                iv_navi_set.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 播放录音文件
     * @param filePaht
     */
    public void playRecordFile(String filePaht) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }
        if (!TextUtils.isEmpty(filePaht)) {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                mediaPlayer.reset();//重置为初始状态
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(filePaht);
                mediaPlayer.prepare();
                final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);//音频管理器
                final int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (currentVolume < 10) {//如果手机的音量小于10的时候，在设置音量的大小
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, 13, AudioManager.FLAG_PLAY_SOUND);
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        //重新开始导航播报
                        if (mAMapNavi != null) {
                            mAMapNavi.startSpeak();
                            mAMapNavi.readNaviInfo();
                        }
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
                    }
                });
                Say.stopTTS();//防止冲突关闭Tts
                if (mAMapNavi != null) {
                    mAMapNavi.stopSpeak();//防止冲突关闭导航TTS
                }
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 停止播放录音文件
     */
    private void stopPlayRecord() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }
}
