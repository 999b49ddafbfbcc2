/*
 * Shows one order's details over a map: it loads the order, its route track and any red packets
 * attached to it, and lets the user open a packet or confirm cash received. onCreate reads the
 * saved token and the orderId extra, prepares the map, then sends the detail and track requests;
 * their callbacks fill the text views, place markers and draw the route. Tapping a red-packet
 * marker fetches that packet, then shows an opening dialog or goes straight to its detail screen.
 * Opening a packet, confirming cash and a FinishOrderBean EventBus event each send the detail
 * request again, and the last reply is kept in orderDetailsBean for the price-detail button and
 * the More popup.
 */
package com.draratra.driver95128.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.FinishOrderBean;
import com.draratra.driver95128.beans.OrderDetailsBean;
import com.draratra.driver95128.beans.OrderTrackBean;
import com.draratra.driver95128.beans.RedDeatilsListBean;
import com.draratra.driver95128.beans.RedPacketBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.GlideCircleTransform;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each network reply arrives in one of the OkCallBack fields below, which update the views and the
 * map; the map fields aMap and polyline are released in onDestroy.
 */
public class OrderDetailActivity extends Activity {

    /**
     * Log tag used by every Log.e call in this class.
     */
    private String tag = OrderDetailActivity.class.getSimpleName();
    private TextView title_left, title_center, title_right, tv_order_type, tv_order_price, tv_order_num, tv_yuan;
    private TextView tv_pay_type, tv_address_start, tv_address_end, tv_order_outline;
    private RelativeLayout rl_order_more;
    private MapView bmapView;
    private RequestOptions glideOption;
    private AMap aMap;
    private String userToken;
    private String orderId;
    /**
     * Last parsed detail reply, replaced on each reload; it is null until the first reply arrives
     * and is read by the price-detail click and by morePopShow.
     */
    private OrderDetailsBean orderDetailsBean;
    /**
     * The currently shown red-packet dialog, kept so the close button and the open-packet callback
     * can both dismiss it.
     */
    private Dialog redPacketDialog;
    /**
     * Route line from the track reply, kept so onDestroy can remove it from the map.
     */
    private Polyline polyline;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order below matters: initView must run first because it finds bmapView, and the
        // MapView must get onCreate before initMap calls getMap on it.
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent));
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        MyActivityManager.getInstance().addActivity(this);
        initView();
        bmapView.onCreate(savedInstanceState);
        // The user record is read back from a serialized file; without it the login screen is
        // started, but this method still goes on, leaving userToken null for the requests below.
        Object objectFromFile = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (objectFromFile != null) {
            userToken = ((UserBean) objectFromFile).getToken();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        EventBus.getDefault().register(this);
        //创建glide灌入设置参数
        glideOption = new RequestOptions()
                .placeholder(R.color.transparent)
                .transform(new GlideCircleTransform(this));
        // The order id comes only from the launching Intent; initData refuses to send a request
        // when it is null or empty.
        orderId = getIntent().getStringExtra("orderId");
        initClick();
        // initMap runs before initData and getTrack so that aMap already exists when their replies
        // add markers and the route.
        initMap();
        initData();
        getTrack();
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        /**
         * 各项参数配置
         */
        if (aMap == null) {
            // getMap is only called the first time; on later calls the existing AMap instance is
            // reused and cleared.
            aMap = bmapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        //地图清空
        aMap.clear();
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.interval(2000);
        //设置定位模式
        myLocationStyle.myLocationType(6);
        //设定定位点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_dwd));
        //精度圈的边框颜色
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        //精度圈的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        //设置定位蓝点的Style
        aMap.setMyLocationStyle(myLocationStyle);
        //高德地图的定位图标
        aMap.setMyLocationEnabled(true);
        //禁用地图旋转手势
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        //禁用地图倾斜手势
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        //地图“定位”按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // 是否显示地图缩放控件（+、-按钮）
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 关闭定位图层
        aMap.setMyLocationEnabled(false);
        //关闭实时路况
        aMap.setTrafficEnabled(false);
        // Only red-packet markers carry an object (their id as a String) and are clickable; start
        // and end markers are made unclickable in addAddressMarker.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                String redId = (String) marker.getObject();
                // A marker with no id shows a toast instead of sending a request; otherwise the id
                // is handed to getRedPackValue.
                if (redId == null || TextUtils.isEmpty(redId)) {
                    MyUtils.showToast("红包信息异常");
                } else {
                    getRedPackValue(redId);
                    Log.e(tag, "redId=" + redId);
                }

                // Returning true consumes the click, so the map SDK's default marker handling does
                // not run.
                return true;
            }
        });
    }

    private void initView() {
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.activity_order_detail);
        title_left = (TextView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (TextView) findViewById(R.id.title_right);
        title_center.setText("订单详情");
        // The right title item is shown as "更多" and opens the popup from morePopShow.
        title_right.setVisibility(View.VISIBLE);
        title_right.setText("更多");
        tv_order_type = (TextView) findViewById(R.id.tv_order_type);
        tv_yuan = (TextView) findViewById(R.id.tv_yuan);
        tv_order_type.setTypeface(MyApplication.getInstance().font_middle);
        tv_order_price = (TextView) findViewById(R.id.tv_order_price);
        tv_order_price.setTypeface(MyApplication.getInstance().font_middle);
        rl_order_more = (RelativeLayout) findViewById(R.id.rl_order_more);
        bmapView = (MapView) findViewById(R.id.bmapView);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_address_start = (TextView) findViewById(R.id.tv_address_start);
        tv_address_end = (TextView) findViewById(R.id.tv_address_end);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_order_outline = (TextView) findViewById(R.id.tv_order_outline);
    }

    private void initClick() {
        title_left.setOnClickListener(onclick);
        title_right.setOnClickListener(onclick);
        rl_order_more.setOnClickListener(onclick);
    }

    /**
     * One listener serves the three clickable views and dispatches on the view id.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left://返回
                    // Going back is done through MyActivityManager, which also got this activity
                    // in onCreate, rather than by calling finish here.
                    MyActivityManager.getInstance().removeActivity(OrderDetailActivity.this);
                    break;
                case R.id.title_right://更多
                    morePopShow();
                    break;
                case R.id.rl_order_more://价格明细
                    // The price-detail screen is only opened once a detail reply has been stored,
                    // and the whole stored bean is passed as the "orderData" extra.
                    if (orderDetailsBean != null) {
                        Intent intent = new Intent(OrderDetailActivity.this, OrderPriceDetailsActivity.class);
                        intent.putExtra("orderData", orderDetailsBean);
                        startActivity(intent);
                    }
                    break;
            }

        }
    };

    /**
     * Sends the order-detail request whose reply is handled by okCallBack; it is called at
     * start-up and again after a red packet is opened or cash is confirmed.
     */
    private void initData() {
        Log.e(tag, "orderId=" + orderId);
        if (orderId == null || TextUtils.isEmpty(orderId)) {
            MyUtils.showToast("订单Id错误,请重试");
            return;
        }
        // The progress indicator shown here is dismissed at the start of okCallBack.onResponse.
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().requestOrderDetail(okCallBack, userToken, orderId);
    }


    /**
     * 加载数据的回调
     */
    private OkCallBack okCallBack = new OkCallBack() {

        @Override
        public void onFailure(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(int id, String response) {
            Log.e(tag, "orderDetail_onResponse=" + response);
            MyUtils.dismissProgress();
            orderDetailsBean = new Gson().fromJson(response, new TypeToken<OrderDetailsBean>() {
            }.getType());
            // Gson returns null for an empty response body, so nothing is shown.
            if (orderDetailsBean == null) {
                return;
            }
            // A reply whose ret differs from Constants.SUCCESS is passed to MyUtils.checkRet and
            // its msg shown; such a reply is still stored in orderDetailsBean.
            if (orderDetailsBean.getRet() == Constants.SUCCESS) {
                OrderDetailsBean.DataBean data = orderDetailsBean.getData();
                if (data != null) {
                    OrderDetailsBean.DataBean.OrderBean order = data.getOrder();
                    // Order number, start and end names and the state text come from data.order; a
                    // null start or end name is shown as an empty string.
                    tv_order_num.setText("单号：" + order.getOrder_num());//订单号
                    tv_address_start.setText(order.getDep_name() == null
                            ? "" : order.getDep_name());//起点地址
                    tv_address_end.setText(order.getDestination() == null
                            ? "" : order.getDestination());//终点地址
                    tv_order_type.setText(order.getState_str());//订单状态
                    //计算地图上坐标边界,主动配置缩放容量,使经纬度坐标能在地图中心显示
                    double startLat = order.getReach_lat();
                    double startLon = order.getReach_lon();
                    double endLat = order.getMatch_lat();
                    double endLon = order.getMatch_lon();

                    LatLng startPoint = new LatLng(startLat, startLon);
                    LatLng endPoint = new LatLng(endLat, endLon);

                    // Bounds built from just the two points cover the smallest rectangle holding
                    // both, and the camera is fitted to it with 260 px padding so the markers stay
                    // off the edges.
                    LatLngBounds bounds = new LatLngBounds.Builder()
                            .include(startPoint)
                            .include(endPoint).build();
                    if (aMap != null) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                                260));
                    }
                    //添加起点和终点标记
                    addAddressMarker(false, endPoint);
                    addAddressMarker(true, startPoint);

                    OrderDetailsBean.DataBean.MatchList matchList = data.getMatch_list();
                    int payment_type = matchList.getPayment_type();
                    // Payment types 0 to 4 leave the layout unchanged. Any other value, for
                    // example 5, shows tv_order_outline, hides the price, the yuan sign and the
                    // pay type, and disables the price-detail row.
                    switch (payment_type) {
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                        case 4:
                            break;
                        default:
                            tv_order_outline.setVisibility(View.VISIBLE);
                            tv_order_price.setVisibility(View.GONE);
                            tv_yuan.setVisibility(View.GONE);
                            tv_pay_type.setVisibility(View.GONE);
                            rl_order_more.setEnabled(false);
                            break;
                    }
                    // The price is set even when it was hidden by the default branch above, so it
                    // is ready if the view is shown again.
                    tv_order_price.setText(MyUtils.minuteToYuan(matchList.getPrice()));
                    List<OrderDetailsBean.DataBean.EnvelopeBean> envelope = data.getEnvelope();
                    // With no envelopes the method returns here; everything above has already been
                    // displayed, so only red-packet markers are skipped.
                    if (envelope == null || envelope.size() == 0) {
                        return;
                    }
                    // Each envelope gets its own marker; the markers are added on top of whatever
                    // the map already holds.
                    for (int i = 0; i < envelope.size(); i++) {
                        OrderDetailsBean.DataBean.EnvelopeBean bean = envelope.get(i);
                        addRedMarker(bean);
                    }
                }
            } else {
                MyUtils.checkRet(OrderDetailActivity.this, orderDetailsBean.getRet());
                MyUtils.showErrorMsg(orderDetailsBean.getMsg());
            }
        }
    };

    /**
     * 更多弹窗
     */
    private void morePopShow() {
        View more_view = LayoutInflater.from(this).inflate(R.layout.layout_receipting_more, null, false);
        // The last argument makes the popup focusable, so a tap outside or back dismisses it.
        final PopupWindow popupWindow = new PopupWindow(more_view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setAnimationStyle(R.anim.note_pop_anim);
        popupWindow.setTouchable(true);
        // This second setAnimationStyle call replaces the value set two lines above, so the style
        // resource is the one used.
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The popup drops below title_right, shifted up by 8 dp converted through dip2px.
        popupWindow.showAsDropDown(title_right, 0, dip2px(this, -8));
        //计价规则
        more_view.findViewById(R.id.tv_rule).setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String pricing_rule = Constants.WEB_URLS.getPricing_rule();
                if (pricing_rule == null || TextUtils.isEmpty(pricing_rule)) {
                    MyUtils.showErrorMsg("计价规则信息异常");
                } else {
                    Intent ruleIntent = new Intent(OrderDetailActivity.this, MyWebActivity.class);
                    // The pricing-rule URL holds a "{:ORDER_ID}" placeholder that is replaced with
                    // this order's id before the web page is opened; an empty URL only shows an
                    // error message.
                    ruleIntent.putExtra(Constants.WEB_URL, pricing_rule.replace("{:ORDER_ID}", orderId));
                    ruleIntent.putExtra("orderId", orderId);
                    startActivity(ruleIntent);
                }
            }
        });
        //投诉
        more_view.findViewById(R.id.tv_complaint).setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent complainIntent = new Intent(OrderDetailActivity.this, MyWebActivity.class);
                // The complaint page is opened with its URL unchanged and no order id extra.
                complainIntent.putExtra(Constants.WEB_URL, Constants.WEB_URLS.getComplaint());
                startActivity(complainIntent);
            }
        });
        int service_type;
        int state;
        // A failed detail reply is kept too, with no data.
        if (orderDetailsBean != null && orderDetailsBean.getData() != null) {
            service_type = orderDetailsBean.getData().getOrder().getService_type();
            state = orderDetailsBean.getData().getOrder().getState();
            Log.e(tag, "service_type=" + service_type);
            Log.e(tag, "state=" + state);
            // The cash-received entry is added only when service_type is 1 and state is 1 or 7;
            // the popup's list is then raised to dp_140 to fit the extra row and its divider.
            if (service_type == 1 && (state == 1 || state == 7)) {
                LinearLayout ll_more_layout = (LinearLayout) more_view.findViewById(R.id.ll_more_layout);
                ViewGroup.LayoutParams layoutParams = ll_more_layout.getLayoutParams();
                layoutParams.height = (int) getResources().getDimension(R.dimen.dp_140);
                ll_more_layout.setLayoutParams(layoutParams);
                TextView tv_cash_received = (TextView) more_view.findViewById(R.id.tv_cash_received);
                tv_cash_received.setVisibility(View.VISIBLE);
                more_view.findViewById(R.id.iv_cash_line).setVisibility(View.VISIBLE);
                tv_cash_received.setOnClickListener(new MyNoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View view) {
                        // The popup is closed before the request so it doesn't stay over the
                        // progress indicator.
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        cashReceived();
                    }
                });
            }
        }
    }

    /**
     * dip转px
     *
     * @param context   应用程序上下文
     * @param dipValues 对应多少dip
     * @return 对应的像素值，context为null时返回0
     */
    private int dip2px(Context context, float dipValues) {
        // Adds 0.5 before truncating to round to the nearest pixel for positive values. For -8 dip
        // at density 3: -24 + 0.5 = -23.5, cast to -23, since the int cast truncates toward zero.
        if (context != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dipValues * scale + 0.5f);
        } else {
            return 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView must receive the activity's resume and pause calls to start and stop its
        // rendering.
        bmapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bmapView.onPause();
    }

    /**
     * 页面销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register call in onCreate so the bus no longer holds this
        // activity.
        EventBus.getDefault().unregister(this);
        bmapView.onDestroy();
        // Removing the line and clearing the map are each wrapped so a failure in one doesn't skip
        // the other; any exception is dropped.
        try {
            if (polyline != null) {
                polyline.remove();
            }
            polyline = null;
        } catch (Exception e) {
        }
        try {
            if (aMap != null) {
                aMap.clear();
                aMap = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 添加红包marker
     */
    private synchronized void addRedMarker(OrderDetailsBean.DataBean.EnvelopeBean bean) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.view_read_envelope, null);
        TextView tv_envelope_num = (TextView) inflate.findViewById(R.id.tv_red_name);
        if (bean.getReceive() == 0) {
            if (bean.getSend_type() == 1) {//随机红包
                tv_envelope_num.setText("随机");
            } else {//定额红包
                // Fixed packets show grant_per passed through MyUtils.minuteToYuan.
                tv_envelope_num.setText(MyUtils.minuteToYuan(bean.getGrant_per()));
            }
        } else {//已领
            tv_envelope_num.setText("已领");
        }

        MarkerOptions markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(inflate))
                .draggable(false)
                .anchor(0.5f, 1f);
        markerOption.setFlat(true);
        markerOption.draggable(false);
        markerOption.position(new LatLng(
                bean.getAddress_point().getLatitude(),
                bean.getAddress_point().getLongitude()));
        markerOption.infoWindowEnable(false);
        if (aMap != null) {
            Marker marker = aMap.addMarker(markerOption);
            marker.setClickable(true);
            marker.showInfoWindow();
            // The packet id is stored as a String on the marker; the marker click listener in
            // initMap reads it back with a String cast.
            marker.setObject("" + bean.getId());
        }
    }

    /**
     * 添加地址的marker
     */
    private synchronized void addAddressMarker(Boolean isStart, LatLng point) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_marker_infowind, null);
        ImageView iv_location = (ImageView) inflate.findViewById(R.id.iv_location);
        RelativeLayout rl_title = (RelativeLayout) inflate.findViewById(R.id.rl_title);
        rl_title.setVisibility(View.GONE);
        TextView tv_address = (TextView) inflate.findViewById(R.id.tv_address);
        tv_address.setVisibility(View.GONE);
        if (isStart) {
            iv_location.setImageResource(R.mipmap.icon_order_start);
        } else {
            iv_location.setImageResource(R.mipmap.icon_order_end);
        }

        MarkerOptions markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(inflate))
                .draggable(false)
                .anchor(0.5f, 1f);
        markerOption.setFlat(true);
        markerOption.draggable(false);
        markerOption.position(point);
        markerOption.infoWindowEnable(false);
        // The start and end markers get zIndex 2 while red-packet markers keep the SDK default, so
        // overlap order follows that value.
        markerOption.zIndex(2.f);
        if (aMap != null) {
            Marker marker = aMap.addMarker(markerOption);
            // Unclickable, so a tap on a start or end marker never reaches the red-packet handler.
            marker.setClickable(false);
            marker.showInfoWindow();
        }
    }

    /**
     * get the red value
     *
     * @param redId
     */
    private void getRedPackValue(String redId) {
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().requestGetRedPackValue(redValurCallBack, redId, userToken);
    }

    /**
     * get the red packet detail
     */
    private OkCallBack redValurCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "redValurCallBack_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String response) {
            MyUtils.dismissProgress();
            Log.e(tag, "redValurCallBack_onResponse=" + response);
            RedPacketBean redPacketBean = new Gson().fromJson(response, new TypeToken<RedPacketBean>() {
            }.getType());
            if (redPacketBean == null) {
                return;
            }
            if (redPacketBean.getRet() == Constants.SUCCESS) {
                RedPacketBean.DataBean data = redPacketBean.getData();
                if (data.getIs_receive() == 0) {//未领取
                    showRedPacketDialog(data);
                } else {//已领取
                    // The same fields are copied in opnRedRedPacketCallBack after a packet is
                    // opened; a change to one copy should be made in both.
                    RedDeatilsListBean redDeatilsListBean = new RedDeatilsListBean();
                    redDeatilsListBean.setRed_receive_list(data.getRed_receive_list());
                    RedPacketBean.DataBean.RedinfoBean redinfo = data.getRedinfo();
                    redDeatilsListBean.setHeadName(redinfo.getIco_str());
                    redDeatilsListBean.setHeadImg(redinfo.getHead_img());
                    redDeatilsListBean.setBussinessName(redinfo.getStore_name());
                    redDeatilsListBean.setHeadDesc(redinfo.getAds_slogan());
                    redDeatilsListBean.setRedMoney(MyUtils.minuteToYuan(data.getReceive().getMoney()));
                    redDeatilsListBean.setRedTotal(redinfo.getGrant_num());
                    redDeatilsListBean.setAlreadyNum(redinfo.getReceive_num());
                    Intent redPackIntent = new Intent(OrderDetailActivity.this, RedPacketDetailActivity.class);
                    redPackIntent.putExtra("redInfo", redDeatilsListBean);
                    startActivity(redPackIntent);
                }
            } else {
                MyUtils.checkRet(OrderDetailActivity.this, redPacketBean.getRet());
                MyUtils.showErrorMsg(redPacketBean.getMsg());
            }
        }
    };

    /**
     * show the red packet dialog
     *
     * @param data
     */
    private void showRedPacketDialog(RedPacketBean.DataBean data) {
        redPacketDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.layout_red_packet, null);
        Window mWindow = redPacketDialog.getWindow();
        mWindow.setGravity(Gravity.CENTER);
        redPacketDialog.setContentView(view);
        redPacketDialog.setCanceledOnTouchOutside(false);
        redPacketDialog.setCancelable(false);
        redPacketDialog.show();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        // The window is stretched to the full screen width while its height wraps the layout.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(params);
        RedPacketBean.DataBean.RedinfoBean redinfo = data.getRedinfo();
        ImageView iv_businesses_head = (ImageView) redPacketDialog.findViewById(R.id.iv_businesses_head);
        TextView tv_head_name = (TextView) redPacketDialog.findViewById(R.id.tv_head_name);
        TextView tv_businesses_name = (TextView) redPacketDialog.findViewById(R.id.tv_businesses_name);
        TextView tv_des_distance = (TextView) redPacketDialog.findViewById(R.id.tv_des_distance);
        TextView tv_red_call_phone = (TextView) redPacketDialog.findViewById(R.id.tv_red_contact_phone);
        TextView tv_red_bod_name_hint = (TextView) redPacketDialog.findViewById(R.id.tv_red_bod_name_hint);
        TextView tv_store_slogan = (TextView) redPacketDialog.findViewById(R.id.tv_store_slogan);

        String ico_str = redinfo.getIco_str();
        // With no ico_str text the name label is hidden and the store's head image is loaded round
        // through glideOption; when text is present it is shown and no image is loaded.
        if (ico_str == null || TextUtils.isEmpty(ico_str)) {//沒有数据
            tv_head_name.setVisibility(View.GONE);
            //显示商家头像
            Glide.with(this)
                    .load(redinfo.getHead_img())
                    .apply(glideOption)
                    .into(iv_businesses_head);
        } else {
            tv_head_name.setVisibility(View.VISIBLE);
            tv_head_name.setText(ico_str);
        }

        tv_businesses_name.setText(redinfo.getStore_name() == null ? "" : redinfo.getStore_name());
        //计算商家与自己的距离
        RedPacketBean.DataBean.RedinfoBean.AddressPointBean address_point = redinfo.getAddress_point();
        double company_latitude = address_point.getLatitude();
        double company_longitude = address_point.getLongitude();
        LatLng companyLatlng = new LatLng(company_latitude, company_longitude);
        // Straight-line distance in metres from the position kept in MyApplication's latitude and
        // longitude to the store's address point.
        float distance = AMapUtils.calculateLineDistance(new LatLng(
                MyApplication.getInstance().latitude,
                MyApplication.getInstance().longitude), companyLatlng);
        String endDistance;
        if (distance < 1000) {
            // Under 1000 m the value is rounded to two places and then truncated to whole metres,
            // for example 523.7 m shows "距你523米".
            int intDistance = (int) BigDecimal.valueOf(distance).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            endDistance = "距你" + intDistance + "米";
        } else {
            // From 1000 m up the value is converted to kilometres and rounded half up to two
            // places, for example 1534.6 m gives 1.5346 and shows "距你1.53公里".
            float juli = distance / 1000.0f;
            double distanceDouble = BigDecimal.valueOf(juli).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            endDistance = "距你" + distanceDouble + "公里";
        }
        //距离字符串和广告文言
        tv_des_distance.setText(endDistance + "|" + redinfo.getRedpack_ads());//距离|广告语
        //商家电话
        tv_red_call_phone.setText("商家电话:" + redinfo.getStore_phone());
        // A send_type of 1 shows the maximum total as "最高领取…元"; any other type shows the
        // per-packet amount grant_per.
        if (redinfo.getSend_type() == 1) {//随机
            tv_red_bod_name_hint.setText("最高领取" + MyUtils.minuteToYuan(redinfo.getMax_total()) + "元");
        } else {
            tv_red_bod_name_hint.setText("点开即领" + MyUtils.minuteToYuan(redinfo.getGrant_per()) + "元");
        }
        tv_store_slogan.setText(redinfo.getAds_slogan() == null ? "" : redinfo.getAds_slogan());

        //开红包控件
        TextView tv_open_red = (TextView) redPacketDialog.findViewById(R.id.tv_open_red);
        //关闭红包控件
        ImageView iv_red_close = (ImageView) redPacketDialog.findViewById(R.id.iv_red_close);
        //開紅包
        tv_open_red.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The id passed is the one from the redinfo this dialog was built for.
                openRedPacket(redinfo.getId());
            }
        });
        //關閉按鈕
        iv_red_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (redPacketDialog != null) {
                    redPacketDialog.dismiss();
                }
            }
        });
    }

    /**
     * 开红包
     */
    private void openRedPacket(int redId) {
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().requestOpenRedPacket(opnRedRedPacketCallBack, redId + "", userToken);
    }

    /**
     * 开红包回调
     */
    private OkCallBack opnRedRedPacketCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "opnRedRedPacket_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String response) {
            Log.e(tag, "opnRedRedPacket_onResponse=" + response);
            MyUtils.dismissProgress();
            RedPacketBean redPacketBean = new Gson().fromJson(response, new TypeToken<RedPacketBean>() {
            }.getType());
            if (redPacketBean == null) {
                return;
            }
            // On success the dialog is closed, the detail screen opened, and the order detail
            // reloaded through initData.
            if (redPacketBean.getRet() == Constants.SUCCESS) {//开启红包成功
                if (redPacketDialog != null) {
                    redPacketDialog.dismiss();
                }
                RedPacketBean.DataBean data = redPacketBean.getData();
                RedDeatilsListBean redDeatilsListBean = new RedDeatilsListBean();
                redDeatilsListBean.setRed_receive_list(data.getRed_receive_list());
                RedPacketBean.DataBean.RedinfoBean redinfo = data.getRedinfo();
                redDeatilsListBean.setHeadName(redinfo.getIco_str());
                redDeatilsListBean.setHeadImg(redinfo.getHead_img());
                redDeatilsListBean.setBussinessName(redinfo.getStore_name());
                redDeatilsListBean.setHeadDesc(redinfo.getAds_slogan());
                redDeatilsListBean.setRedMoney(MyUtils.minuteToYuan(data.getReceive().getMoney()));
                redDeatilsListBean.setRedTotal(redinfo.getGrant_num());
                redDeatilsListBean.setAlreadyNum(redinfo.getReceive_num());
                Intent redPackIntent = new Intent(OrderDetailActivity.this, RedPacketDetailActivity.class);
                redPackIntent.putExtra("redInfo", redDeatilsListBean);
                startActivity(redPackIntent);
                //重新加载数据
                initData();
            } else {
                MyUtils.checkRet(OrderDetailActivity.this, redPacketBean.getRet());
                MyUtils.showErrorMsg(redPacketBean.getMsg());
            }
        }
    };

    /**
     * get starting point 到 end point轨迹点
     */
    private void getTrack() {
        RequestManager.getInstance().requestGetOrderTrack(trackCallBack, userToken, orderId);
    }

    /**
     * 获取线路轨迹点回调
     */
    private OkCallBack trackCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "trackCallBack_failed=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String response) {
            Log.e(tag, "trackCallBack_onResponse=" + response);
            OrderTrackBean orderTrackBean = new Gson().fromJson(response, new TypeToken<OrderTrackBean>() {
            }.getType());
            if (orderTrackBean == null) {
                return;
            }
            // checkRet runs on every parsed reply here, and a reply with no data or no points ends
            // the method without drawing.
            MyUtils.checkRet(OrderDetailActivity.this, orderTrackBean.getRet());
            if (orderTrackBean.getData() == null ||
                    orderTrackBean.getData().getPoints() == null || orderTrackBean.getData().getPoints().size() <= 0) {
                return;
            }
            List<String> points = orderTrackBean.getData().getPoints();
            List<LatLng> latLngs = new ArrayList<>();
            for (String pPoint : points) {
                try {
                    // Each point is a "longitude,latitude" string, so "116.40,39.90" becomes
                    // LatLng(39.90, 116.40); an entry that fails to split or parse is skipped.
                    String[] split = pPoint.split(",");
                    double latitude = Double.valueOf(split[1]);
                    double longitude = Double.valueOf(split[0]);
                    latLngs.add(new LatLng(latitude, longitude));
                } catch (Exception e) {
                }
            }
            // The map may already be released by onDestroy when this reply arrives, in which case
            // nothing is drawn.
            if (aMap == null) return;
            //绘制路线
            BitmapDescriptor lineTexture = BitmapDescriptorFactory.fromResource(R.mipmap.icon_line_gray);
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(latLngs);
            polylineOptions.setCustomTexture(lineTexture);
            polylineOptions.setUseTexture(true);
            // The line is drawn with the repeated icon_line_gray texture at a width of dp_34 in
            // pixels.
            float lineWidth = getResources().getDimension(R.dimen.dp_34);
            polylineOptions.width(lineWidth);
            polyline = aMap.addPolyline(polylineOptions);
        }
    };

    //***********************************EventBus******************************************

    //线程通信
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(FinishOrderBean finishOrderBean) {
        if (finishOrderBean != null) {
            if (orderId == null || TextUtils.isEmpty(orderId)) return;
            MyUtils.showProgress(this, null);
            RequestManager.getInstance().requestOrderDetail(okCallBack, userToken, orderId);
        }
    }

    /**
     * 收取现金
     */
    private void cashReceived() {
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().requestCashReceived(cashReceivedCallBack, userToken, orderId);
    }

    /**
     * 收取现金回调
     */
    private OkCallBack cashReceivedCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "onFailure");
        }

        @Override
        public void onResponse(int id, String response) {
            Log.e(tag, "result=" + response);
            MyUtils.dismissProgress();
            // The reply is read as plain JSON: a ret equal to Constants.SUCCESS reloads the
            // detail, any other ret shows msg, and a parse error is only printed.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
                if (jsonObject.getInt("ret") == Constants.SUCCESS) {
                    initData();
                } else {
                    MyUtils.showErrorMsg(jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
}
