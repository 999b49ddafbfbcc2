/*
 * Drives a single offered order through the driver app. It takes the newest cached order from the
 * local database and runs two driving-route searches, first from the driver to the pickup point
 * and then from the pickup point to the destination. It draws map markers along the way and then
 * passes the order to the listener to be shown and announced. It also handles grabbing, declining
 * and cancelling an order, and uses network callbacks that fall back to a running-order query or a
 * network-error dialog. State is shared through the singleton's fields: `myOrderType` (0 idle, 1
 * order shown, 2 receipt page), `orderId`, `isFictitious` and `receiptOrder`. A delayed Handler
 * message calls `receiptOrder` again to poll for the next order. `initOrderManager` must run
 * first, because almost every path uses `mContext`, `orderListener` or `aMap`.
 */
package com.draratra.driver95128.WorkManages;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.ReceiptingActivity;
import com.draratra.driver95128.activitys.SVIPActivity;
import com.draratra.driver95128.beans.EventBusChangeCareType;
import com.draratra.driver95128.beans.FinishOrderBean;
import com.draratra.driver95128.beans.MqttOrderBean;
import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.beans.RobOrderBean;
import com.draratra.driver95128.beans.SvipCancelOrderBean;
import com.draratra.driver95128.check_version.CheckVersionAndAdvert;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.Say;
import com.draratra.driver95128.utils.StamToDate;
import com.draratra.driver95128.utils.WorkAddMapMarker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide single instance whose fields describe the order currently on offer; UI calls, the
 * route-search callback and the network callbacks all read and change the same fields.
 */
public class OrderManager {

    /**
     * 当前订单的状态
     * 0初始化状态
     * 1：正在展示新订单
     * 2: 已进入接单页面
     */
    private int myOrderType = 0;
    /**
     * Created lazily by getInstance and kept for the life of the process, so the fields below
     * survive across activities.
     */
    private static OrderManager orderManager;
    private Activity mContext;
    private OrderListener orderListener;
    private String tag = "OrderManager";
    private String user_token = "";
    /**
     * Id of the order currently on offer; 0 means none, and receiveOrder and otherPageReceiveOrder
     * return early on 0.
     */
    public long orderId = 0;
    private AMap aMap;
    /**
     * Set in receiptOrder from getFictitious() != 0; when true, the grab request sends the id with
     * a leading minus, e.g. order 123 is sent as "-123".
     */
    private Boolean isFictitious = false;
    /**
     * Pickup distance text such as "距你350米" or "距你1.25公里", built in the first route-search
     * callback and passed to showOrderLister.
     */
    String startDistance = "";
    /**
     * Every order id whose route search failed is appended here and never removed; routeError
     * counts how often a given id appears.
     */
    private List<Long> routeErrorList = new ArrayList<>();

    /**
     * Returns the same instance on every call after the first.
     */
    public static OrderManager getInstance() {
        if (orderManager != null) {
            return orderManager;
        }
        orderManager = new OrderManager();
        return orderManager;
    }

    /**
     * 初始化
     */
    public void initOrderManager(Activity context, OrderListener orderListener, String user_token, AMap aMap) {
        // These references are stored, not copied, and later calls dereference them without null
        // checks, so this must run before receiptOrder, receiveOrder or any dialog method.
        this.mContext = context;
        this.orderListener = orderListener;
        this.user_token = user_token;
        this.aMap = aMap;
    }

    /**
     * 记录订单状态
     */
    public void setOrderType(int type) {
        // Type 0 maps to emptyCare true and any other type to false; e.g. jumpReceiptActivity
        // calls setOrderType(2), which posts emptyCare false.
        EventBusChangeCareType eventBusChangeCareType = new EventBusChangeCareType();
        if (type == 0) {
            //发送消息，修改，关怀页，显示空车
            eventBusChangeCareType.setEmptyCare(true);
        } else {
            eventBusChangeCareType.setEmptyCare(false);
        }
        // The event is posted before myOrderType is assigned; direct writes to myOrderType
        // elsewhere in this class post no event.
        EventBus.getDefault().post(eventBusChangeCareType);
        this.myOrderType = type;
    }

    /**
     * 获取当前订单状态
     */
    public int getOrderType() {
        return this.myOrderType;
    }

    /**
     * True when the last order read by receiptOrder carried receiptOrder 0; routeError uses the
     * same value to decide between opening the receipt page and deleting the order.
     */
    public Boolean getIsReceiptOrder() {
        return receiptOrder == 0;
    }


    /**
     * 记录是否接收新订单
     * 0，接收新订单
     * 1，不接新订
     */
    private int receiptOrder;

    /**
     * 收到新订单
     */
    public synchronized void receiptOrder() {
        //接收这个新订单
        boolean networkAvailable = isNetworkAvailable(mContext);
        // Both early returns leave myOrderType unchanged and schedule no retry, so polling resumes
        // only when something else calls receiptOrder or sendDelayed.
        if (CheckVersionAndAdvert.isUpApp) {
            return;
        }
        if (!networkAvailable) {
            return;
        }
        // Runs only when idle (type 0) and in working mode; types 1 and 2 mean an order is already
        // shown or the receipt page is open.
        if (getOrderType() == 0 && WorkManager.getInstance().isWorking) {
            // When the query returns null nothing else happens and the type stays 0.
            OrderingBean data = DBManager.getInstance().queryLastOrder();
            Log.e(tag, "接收新订单-data=" + data);
            if (data != null) {
                // Assigned directly instead of through setOrderType, so no EventBusChangeCareType
                // is posted when an order starts showing.
                myOrderType = 1;
                receiptOrder = data.getReceiptOrder();
                orderId = data.getId();
                isFictitious = data.getFictitious() != 0;
                Log.e(tag, "接收新订单-getChangeWay=" + data.getChangeWay());
                Log.e(tag, "接收新订单-getMsgType=" + data.getMsgType());
                // The pickup point comes from the order; myPoint is the app's last known driver
                // location.
                LatLonPoint startPoint = new LatLonPoint(data.getDep_latitude(), data.getDep_longitude());
                LatLonPoint myPoint = new LatLonPoint(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
                boolean isBackground = isBackground(MyApplication.getInstance());
                Log.e(tag, "是否处于后台=" + isBackground);
                // When the app is not in the foreground, its task is brought to the front and the
                // screen is woken before the order is drawn.
                if (isBackground) {
                    formBackToBefore();
                }
                // Clears markers from any previous order before the two route legs draw new ones.
                aMap.clear();
                // First leg, from the driver to the pickup point, with isCreatMarker true and
                // isReceiptOrder false; its callback starts the second leg itself.
                getTravelTime(myPoint, startPoint, true, data.getDep_name(), null, false, data);
            }
        } else {
            Log.e(tag, "当前处于载客或下班中");
        }
    }

    /**
     * 点击接单按钮
     *
     * @param isRobOrder 是否抢单
     */
    public void receiveOrder(Boolean isRobOrder) {
        Log.e(tag, "点击接单按钮");
        // Without a current order or a token there is nothing to send, so the click is ignored.
        if (orderId == 0 || user_token == null) {
            return;
        }
        //点击了接单，就停止当前播报
        Say.stopTTS();
        // The grab path shows a progress dialog and posts the request, and driverMeetOrder handles
        // the reply; the other path opens the receipt page directly.
        if (isRobOrder) {//抢单
            MyUtils.showProgress(mContext, "抢单排队中,正在计算最近车辆...");
            String mOrderId;
            if (isFictitious) {
                mOrderId = "-" + orderId;
            } else {
                mOrderId = orderId + "";
            }
            Log.e(tag, "orderId=" + mOrderId);
            // The id string built above, e.g. "-123" for a fictitious order 123, is what the
            // server receives.
            RequestManager.getInstance().requestGobOrder(driverMeetOrder, mOrderId, user_token);
        } else {
            jumpReceiptActivity(false);
        }
    }

    /**
     * 订单状态改变
     *
     * @param orderId
     */
    public void OrderUpData(long orderId) {
        Log.e("OrderManager", "OrderUpData");
        // Status changes for any other order id are ignored.
        if (orderId == this.orderId) {
            if (orderListener == null) {
                return;
            }
            //停止抢单播报通知
            Say.stopTTS();
            //改变订单数据
            orderListener.upDataLister();
            // After the listener refreshes its views, sendDelayed resets the type to 0 and queues
            // the next poll after Constants.DELAYED_TIME.
            orderListener.delayedDefaultViewLister();
            //延迟查询订单
            sendDelayed();
        }
    }

    /**
     * 点击拒单按钮
     */
    public void svipRefuseOrder() {
        Log.e(tag, "SVIP拒单");
        Say.stopTTS();
        MyUtils.showProgress(mContext, null);
        // Sends the current orderId; svipCloseOrder handles the reply and shows the progress
        // dialog's outcome.
        RequestManager.getInstance().requestSvipCloseOrder(svipCloseOrder, user_token, orderId + "");
    }

    /**
     * The voice prompt is spoken before the isFinishing check, so it plays even when no dialog is
     * shown; the dialog itself is attached to the current top activity, not to the activity passed
     * in.
     */
    public void showUnFinishOrder(Activity activity) {
        Log.e(tag, "有未完成订单");
        Say.startTTS("您有一条未完成订单");
        if (activity.isFinishing()) {
            return;
        }
        // Full-width, centred and non-cancelable, so the confirm button is the only way to close
        // it.
        final Dialog unFinishDialog = new Dialog(MyActivityManager.getInstance().currentActivity(), R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(MyActivityManager.getInstance().currentActivity()).inflate(R.layout.layout_unfinish_dialog_cofirm, null);
        Window window = unFinishDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = ActionBar.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        unFinishDialog.setContentView(view);
        unFinishDialog.setCanceledOnTouchOutside(false);
        unFinishDialog.setCancelable(false);
        unFinishDialog.show();

        TextView tv_confirm = unFinishDialog.findViewById(R.id.tv_confirm);
        tv_confirm.setTypeface(MyApplication.getInstance().font_middle);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receipt page is started from mContext, the activity given to
                // initOrderManager, not from the dialog's activity.
                Intent intent = new Intent(mContext, ReceiptingActivity.class);
                mContext.startActivity(intent);
                if (unFinishDialog != null) {
                    unFinishDialog.dismiss();
                }
            }
        });
    }

    /**
     * Same layout pattern as showUnFinishOrder, but confirm opens SVIPActivity and a second button
     * closes the dialog.
     */
    public void showUnFinishSvipDialog() {
        Log.e(tag, "有未完成SVIP订单");
        Say.startTTS("您有一条未完成订单");
        final Dialog unFinishDialog = new Dialog(MyActivityManager.getInstance().currentActivity(), R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(MyActivityManager.getInstance().currentActivity()).inflate(R.layout.layout_unfinish_svip_dialog_cofirm, null);
        Window window = unFinishDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = ActionBar.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        unFinishDialog.setContentView(view);
        unFinishDialog.setCanceledOnTouchOutside(false);
        unFinishDialog.setCancelable(false);
        unFinishDialog.show();

        TextView tv_confirm = unFinishDialog.findViewById(R.id.tv_confirm);
        tv_confirm.setTypeface(MyApplication.getInstance().font_middle);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, SVIPActivity.class));
                if (unFinishDialog != null) {
                    unFinishDialog.dismiss();
                }
            }
        });
        // Cancel only closes the dialog; no order state changes.
        unFinishDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unFinishDialog != null) {
                    unFinishDialog.dismiss();
                }
            }
        });
    }

    /**
     * 其他页面抢单
     *
     * @param isRobOrder
     */
    public void otherPageReceiveOrder(Boolean isRobOrder) {
        // Unlike receiveOrder, the progress dialog appears on the current top activity and is
        // shown before the branch, so it also appears when the receipt page is opened directly.
        Log.e(tag, "其他页面的接单按钮点击");
        if (orderId == 0 || user_token == null) {
            return;
        }
        MyUtils.showProgress(MyActivityManager.getInstance().currentActivity(), "抢单排队中,正在计算最近车辆...");
        //点击了接单，就停止当前播报
        Say.stopTTS();
        if (isRobOrder) {//抢单
            // Builds the same id string as receiveOrder, e.g. "-123" for a fictitious order and
            // "123" otherwise.
            RequestManager.getInstance().requestGobOrder(driverMeetOrder, (isFictitious ? "-" : "") + orderId, user_token);
        } else {
            jumpReceiptActivity(false);
        }
    }

    /**
     * 其他页面点击回到主页面
     */
    public void otherPageToMainReceive() {
        // When MainActivity is not on top, every tracked activity except mContext is finished, and
        // the stack is rebuilt so mContext is its only entry.
        if (!isActivityTop(MainActivity.class)) {//如果主页面不在栈顶
            for (Activity activity1 : MyActivityManager.getInstance().activityStack) {
                if (activity1 != mContext) {
                    activity1.finish();
                }
            }
            MyActivityManager.getInstance().activityStack.clear();
            MyActivityManager.getInstance().addActivity(mContext);
        }
        // The listener is told in either case, so the main screen can react even if it was already
        // on top.
        if (orderListener != null) {
            orderListener.otherToMainLister();
        }
    }


    /**
     * 获取行程预估时间及行车里程
     */
    private void getTravelTime(LatLonPoint dep_latLonPoint, LatLonPoint des_latLonPoint, Boolean isCreatMarker, String depAddress, String desname, Boolean isReceiptOrder, OrderingBean data) {
        // Each call starts a new thread that builds a RouteSearch and asks for a drive route
        // asynchronously; the result arrives in onDriveRouteSearched. One order normally makes two
        // calls: leg one from driver to pickup with isCreatMarker true, then leg two from pickup
        // to destination with isReceiptOrder true.
        Log.e(tag, "getTravelTime 获取行程预估时间及行车里程");
        new Thread(new Runnable() {
            @Override
            public void run() {
                RouteSearch routeSearch;
                RouteSearch.DriveRouteQuery query;
                routeSearch = new RouteSearch(mContext);
                routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                    @Override
                    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

                    }

                    @Override
                    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
                        Log.e(tag, "onDriveRouteSearched 解析result获取算路结果 i=" + errorCode);
                        WorkAddMapMarker workAddMapMarker = WorkAddMapMarker.getInstance();
                        // Any error code other than 1000, a null result or null order data counts
                        // as a failure.
                        if (result == null || errorCode != 1000 || data == null) {
                            Log.e(tag, "算路失败");
                            // With no order data, the cached order under the current orderId is
                            // deleted and polling restarts at once; otherwise the failure is
                            // counted in routeError.
                            if (data == null) {
                                DBManager.getInstance().deleteOrder(orderId);
                                myOrderType = 0;
                                receiptOrder();
                            } else {
                                routeError(data.getId(), data.getReceiptOrder());
                            }
                        } else {
                            List<DrivePath> pathList = result.getPaths();
                            if (pathList != null && pathList.size() > 0) {
                                DrivePath drivePath = pathList.get(0);
                                if (drivePath != null) {
                                    long duration = drivePath.getDuration();
                                    double distance = drivePath.getDistance();
                                    // Duration is in seconds, and whole days are dropped by the %
                                    // 86400. E.g. 4500 s gives hours 1 and min 25, so "预计1小时25分钟";
                                    // 600 s gives hours 0, so "预计10分钟".
                                    long hours = duration % 86400 / 3600;
                                    long min = duration % 3600 / 60;
                                    String travelTime;
                                    if (hours >= 1) {
                                        travelTime = "预计" + hours + "小时" + min + "分钟";
                                    } else {
                                        travelTime = "预计" + min + "分钟";
                                    }
                                    // First leg: build the pickup-distance text, place the pickup
                                    // marker, then either start leg two or finish here.
                                    if (isCreatMarker && data != null) {
                                        startDistance = "";
                                        //计算到起点的距离
                                        if (Constants.WAY_TYPE_IS_LINE) {
                                            LatLng startlatLng = null;
                                            if (MyApplication.getInstance().latitude != 0 && MyApplication.getInstance().longitude != 0) {
                                                startlatLng = new LatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
                                            }
                                            LatLng endlatLng = new LatLng(data.getDep_latitude(), data.getDep_longitude());
                                            //直线距离
                                            float lineDistance = AMapUtils.calculateLineDistance(startlatLng, endlatLng);
                                            // Under 1000 m the value is rounded to 2 places and
                                            // then cut to whole metres, e.g. 350.6 gives "距你350米";
                                            // otherwise it is converted to km, e.g. 1234 gives
                                            // 1.234 and then "距你1.23公里".
                                            if (lineDistance < 1000) {
                                                BigDecimal bigDecimal = BigDecimal.valueOf(lineDistance);
                                                double doubleValue = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                                startDistance = "距你" + (int) doubleValue + "米";
                                            } else {
                                                BigDecimal bigDecimal = BigDecimal.valueOf(lineDistance / 1000);
                                                double doubleValue = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                                startDistance = "距你" + doubleValue + "公里";
                                            }
                                        } else {
                                            // Same formatting as above, applied to the route's
                                            // driving distance in metres.
                                            if (distance < 1000) {
                                                BigDecimal bigDecimal = BigDecimal.valueOf(distance);
                                                double doubleValue = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                                startDistance = "距你" + (int) doubleValue + "米";
                                            } else {
                                                BigDecimal bigDecimal = BigDecimal.valueOf(distance / 1000);
                                                double doubleValue = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                                startDistance = "距你" + doubleValue + "公里";
                                            }
                                        }
                                        // The marker at the pickup point carries the travel-time
                                        // label from the driver's position.
                                        workAddMapMarker.addMarkersToMap(des_latLonPoint.getLatitude(), des_latLonPoint.getLongitude(), travelTime, isCreatMarker, depAddress, false, mContext, aMap, data.getTake_id());
                                        // Publish type 7 skips the destination leg and draws the
                                        // driver marker instead, then is shown below in this same
                                        // callback; every other type chains the second search
                                        // using the same order data.
                                        if (data.getPublish_type() != 7) {
                                            Log.e(tag, "终点算路");
                                            //从起点到终点算路
                                            LatLonPoint desPoint = new LatLonPoint(data.getDest_latitude(), data.getDest_longitude());
                                            getTravelTime(des_latLonPoint, desPoint, false, null, data.getDestination(), true, data);
                                        } else {
                                            workAddMapMarker.addMarkersToMap(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude, "", isCreatMarker, desname, true, mContext, aMap, data.getTake_id());
                                        }
                                    } else {
                                        // Second leg: the destination marker is labelled with the
                                        // pickup-to-destination time, followed by a marker at the
                                        // driver's position.
                                        workAddMapMarker.addMarkersToMap(des_latLonPoint.getLatitude(), des_latLonPoint.getLongitude(), travelTime, isCreatMarker, desname, false, mContext, aMap, data.getTake_id());
                                        workAddMapMarker.addMarkersToMap(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude, "", isCreatMarker, desname, true, mContext, aMap, data.getTake_id());
                                    }
                                    // The order is shown only once per search chain: after leg
                                    // two, or after leg one for publish type 7.
                                    if (isReceiptOrder || data.getPublish_type() == 7) {
                                        Log.e(tag, "getId=" + data.getId());
                                        // The database is checked again because the order may have
                                        // been deleted while the searches ran, e.g. by
                                        // OrderCancel. If it is gone, the type is reset and
                                        // polling restarts immediately.
                                        if (DBManager.getInstance().queryHasOrder(data.getId())) {
                                            Log.e(tag, "开始展示订单");
                                            // Outside working mode nothing is shown, and
                                            // myOrderType stays 1.
                                            if (WorkManager.getInstance().isWorking) {//是否处于上班模式
                                                //展示数据
                                                orderListener.showOrderLister(data, startDistance);
                                                //播放语音以及闹钟音频
                                                orderListener.playOrderLister(data);
                                            }
                                        } else {
                                            Log.e(tag, "订单已取消");
                                            myOrderType = 0;
                                            receiptOrder();
                                        }
                                    }
                                } else {
                                    Log.e(tag, "drivePath=null");
                                    // A path list with a null first entry, or an empty or null
                                    // path list, is treated like a failed search.
                                    routeError(data.getId(), data.getReceiptOrder());
                                }
                            } else {
                                Log.e(tag, "pathList=null");
                                routeError(data.getId(), data.getReceiptOrder());
                            }
                        }
                    }

                    @Override
                    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

                    }

                    @Override
                    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

                    }
                });

                //驾车路径规划策略 10
                query = new RouteSearch.DriveRouteQuery(
                        new RouteSearch.FromAndTo(dep_latLonPoint, des_latLonPoint), 10, null
                        , null, "");
                // The query also passes null and empty values for the optional waypoint,
                // avoid-area and avoid-road fields.
                routeSearch.calculateDriveRouteAsyn(query);
            }
        }).start();

    }

    /**
     * App置于前台
     */
    private void formBackToBefore() {
        //获取ActivityManager服务对象
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Any exception from moving the task is caught and printed, so the wake-lock step below
        // still runs.
        try {
            activityManager.moveTaskToFront(mContext.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
            //app 进入前台
            activityManager.moveTaskToFront(mContext.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // The wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on dimly; a Handler releases
        // it 5000 ms later.
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wakeLock.acquire();
        //点亮时间
        int timeLight = 5000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                wakeLock.release();
            }
        }, timeLight);
    }


    /**
     * 算路失败处理
     */
    private void routeError(long orderId, int receiptOrder) {
        // The order id is recorded first and its occurrences are counted. E.g. after failures on
        // orders 7, 42, 42 and 42, the list size is 4 and order 42 counts 3, which hits the limit.
        routeErrorList.add(orderId);
        //判断当前订单算路失败次数
        if (routeErrorList.size() > 2) {
            int errorCount = 0;
            for (int i = 0; i < routeErrorList.size(); i++) {
                if (routeErrorList.get(i) == orderId) {
                    errorCount += 1;
                }
            }
            // On the third failure: if receiptOrder is 0, the receipt page opens and the method
            // returns without polling; otherwise the order is deleted and polling continues below.
            if (errorCount >= 3) {
                if (receiptOrder == 0) {
                    //跳转接单页面
                    jumpReceiptActivity(false);
                    return;
                } else {
                    //删除此单
                    DBManager.getInstance().deleteOrder(orderId);
                }
            }
        }
        // Below the limit, polling restarts immediately with no delay.
        myOrderType = 0;
        receiptOrder();
    }

    //抢单请求
    private OkCallBack driverMeetOrder = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "driverMeetOrder_onfaile");
            showNetErrorDialog();
        }

        @Override
        public void onResponse(int id, String res) {
            Log.e(tag, "driverSuccessOrder=" + res);
            MyUtils.dismissProgress();
            if (!TextUtils.isEmpty(res)) {
                RobOrderBean robOrderBean = new Gson().fromJson(res, new TypeToken<RobOrderBean>() {
                }.getType());
                // On success the cached copy is deleted. Publish type 1 shows the reservation
                // dialog and returns the screen to idle; any other type opens the receipt page. On
                // a non-success reply, the server is asked whether a running order exists.
                if (robOrderBean.getRet() == Constants.SUCCESS) {
                    OrderingBean orderingData = robOrderBean.getData();
                    int publish_type = orderingData.getPublish_type();
                    Log.e(tag, "publish_type=" + publish_type);
                    //删除抢单数据
                    DBManager.getInstance().deleteOrder(orderingData.getId());
                    if (publish_type != 1) {
                        //跳转到接单页面
                        jumpReceiptActivity(false);
                    } else {
                        orderListener.defaultViewLister();
                        setOrderType(0);
                        //展示对话框
                        showReservationDialog(robOrderBean);
                        EventBus.getDefault().post(new FinishOrderBean());
                    }
                } else {
                    //查询是否有未完成订单
                    getHasRunningOrder();
                }
                // Any non-empty server message is spoken whether or not the grab succeeded.
                if (robOrderBean.getMsg() != null) {
                    if (!TextUtils.isEmpty(robOrderBean.getMsg())) {
                        Say.startTTS(robOrderBean.getMsg());
                    }
                }
            }
        }
    };


    /**
     * Reply to the SVIP refuse request. On success the cached order is deleted and SVIPActivity
     * opens; otherwise the running-order query decides what happens next.
     */
    private OkCallBack svipCloseOrder = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "svipCloseOrder_onFailure");
            showNetErrorDialog();
        }

        @Override
        public void onResponse(int id, String res) {
            Log.e(tag, "svipCloseOrder=" + res);
            if (!TextUtils.isEmpty(res)) {
                SvipCancelOrderBean cancelOrderBean = new Gson().fromJson(res, new TypeToken<SvipCancelOrderBean>() {
                }.getType());
                if (cancelOrderBean.getRet() == Constants.SUCCESS) {
                    // Deletes the order held in the orderId field when the reply arrives, which is
                    // not necessarily the one that was refused.
                    DBManager.getInstance().deleteOrder(orderId);
                    mContext.startActivity(new Intent(mContext, SVIPActivity.class));
                    orderListener.delayedDefaultViewLister();
                } else {
                    //查询是否有未完成订单
                    getHasRunningOrder();
                }
                // The server message is shown in both branches.
                MyUtils.showErrorMsg(cancelOrderBean.getMsg());
            }
        }
    };

    /**
     * 显示预约单信息
     */
    private void showReservationDialog(RobOrderBean data) {

        final Dialog reservationDialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_reservation, null);
        Window window = reservationDialog.getWindow();
        window.setGravity(Gravity.CENTER);

        reservationDialog.setContentView(view);
        reservationDialog.setCanceledOnTouchOutside(false);
        reservationDialog.show();

        //设置dialog宽度
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = ActionBar.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView tv_order_start = (TextView) reservationDialog.findViewById(R.id.tv_order_start);
        TextView tv_order_end = (TextView) reservationDialog.findViewById(R.id.tv_order_end);
        TextView tv_drive_time = (TextView) reservationDialog.findViewById(R.id.tv_drive_time);

        tv_order_start.setText("起点:" + data.getData().getDep_name());
        tv_order_end.setText("终点:" + data.getData().getDestination());
        long order_time = data.getData().getOrder_time();
        StamToDate stamToDate = new StamToDate();
        // order_time is in seconds and is multiplied by 1000 because stampToDate is given
        // milliseconds.
        tv_drive_time.setText("预约时间:" + stamToDate.stampToDate(order_time * 1000));

        reservationDialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reservationDialog != null) {
                    reservationDialog.dismiss();
                }
            }
        });
    }

    /**
     * 跳转接单页面
     * isClose 为true时不打开接单页面
     */
    public void jumpReceiptActivity(Boolean isClose) {
        // With isClose true, only the state and view are updated. Either way the type becomes 2,
        // so receiptOrder ignores new orders until something resets it to 0.
        if (!isClose) {
            Intent intent = new Intent(mContext, ReceiptingActivity.class);
            mContext.startActivity(intent);
        }
        setOrderType(2);
        orderListener.delayedDefaultViewLister();
    }

    /**
     * 判断网络是否可用
     */
    private boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any reported network is CONNECTED; returns false for a null
        // context or no networks.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Created with no explicit Looper, so it runs on the looper of the thread that first calls
     * getInstance. Only messages with arg1 164 trigger a poll.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 164) {
                receiptOrder();
            }
        }
    };

    /**
     * 延迟接收下一条订单
     */
    public void sendDelayed() {
        // The type is reset to 0 first so that receiptOrder's idle check passes when the message
        // fires. Each call queues its own message and none are removed, so repeated calls lead to
        // repeated polls.
        Log.e("OrderManager", "sendDelayed");
        //记录当前状态
        setOrderType(0);
        Message message = new Message();
        message.arg1 = 164;
        myHandler.sendMessageDelayed(message, Constants.DELAYED_TIME);
    }

    /**
     * Compares the class name of the top activity in the most recent task with cls.
     */
    private boolean isActivityTop(Class cls) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName name = manager.getRunningTasks(1).get(0).topActivity;
        return name.getClassName().equals(cls.getName());
    }

    /**
     * App是否处于后台
     */
    private boolean isBackground(Context context) {
        // Finds this app's process by package name and reports background when its importance is
        // not FOREGROUND; returns false when the process is not listed.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {

                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // 后台运行
                    return true;
                } else {
                    // 前台运行
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 取消正在进行的订单
     */
    public void driverCancelRunningOrder(long orderId) {
        // Deletes the id passed in, not necessarily the current orderId, then queues the next poll
        // and restores the default view.
        DBManager.getInstance().deleteOrder(orderId);
        setOrderType(0);
        //延迟查询订单
        sendDelayed();
        orderListener.defaultViewLister();
    }

    /**
     * 取消已接单订单
     */
    public void cancelRunningOrder(MqttOrderBean.OrderCancel orderCancelBean) {
        Log.e(tag, "取消已接单订单");
        // The cached order is always deleted, but polling restarts only when it is the current
        // order; the cancel bean is forwarded on EventBus for other screens.
        DBManager.getInstance().deleteOrder(orderCancelBean.getOrder_id());
        if (orderCancelBean.getOrder_id() == orderId) sendDelayed();
        EventBus.getDefault().post(orderCancelBean);
    }

    /**
     * 取消未接订单
     */
    public void OrderCancel(long orderId) {
        Log.e(tag, "取消未接订单");
        // The delete always runs, so an order still waiting in the cache also disappears and the
        // show-time recheck in the route callback skips it. The UI is reset only when it is the
        // order on offer.
        DBManager.getInstance().deleteOrder(orderId);
        if (this.orderId == orderId) {
            orderListener.cancelOrderLister(null);
            orderListener.delayedDefaultViewLister();
            myOrderType = 0;
            //停止抢单通知
            Say.stopTTS();
            //延迟查询订单
            sendDelayed();
        }
    }

    /**
     * 不接
     */
    public void cancelReceiptOrder() {
        // The driver declined: the current order is removed from the local cache only, the view is
        // reset and the next poll is queued.
        Log.e(tag, "取消订单 不接该订单");
        //停止抢单通知
        Say.stopTTS();
        DBManager.getInstance().deleteOrder(orderId);
        orderListener.defaultViewLister();
        //延迟查询订单
        sendDelayed();
    }

    /**
     * 查询是否有未完成订单的接口
     */
    public void getHasRunningOrder() {
        // The reply is handled by hasRunningCallBack, which decides between opening the receipt
        // page and going back to polling.
        RequestManager.getInstance().requestHasRunningOrder(hasRunningCallBack, user_token);
    }

    /**
     * 查询是否有未完成订单的接口请求回调
     */
    private NoTipOkCallBack hasRunningCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            showNetErrorDialog();
        }

        @Override
        public void onResponse(int id, String res) {

            // A success code means a running order exists, so the receipt page opens. Any other
            // code resets the UI and polls again; codes other than 500 also delete the cached
            // current order.
            if (!TextUtils.isEmpty(res)) {
                try {
                    JSONObject object = new JSONObject(res);
                    int ret_code = object.getInt("ret");
                    // getString throws JSONException when "msg" is missing, which lands in the
                    // catch and shows the network-error dialog.
                    String msg = object.getString("msg");
                    if (ret_code == Constants.SUCCESS) {
                        //有订单，跳转到接单页面
                        jumpReceiptActivity(false);
                    } else {
                        if (ret_code != 500) {
                            //删除缓存数据
                            DBManager.getInstance().deleteOrder(orderId);
                        }
                        orderListener.cancelOrderLister(msg);
                        //加载等待页面
                        orderListener.delayedDefaultViewLister();
                        sendDelayed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showNetErrorDialog();
                }
            }
        }
    };

    /**
     * 显示网络异常提示dialog
     */
    public void showNetErrorDialog() {
        // When there is no live activity to host the dialog, the UI is reset and the next poll is
        // queued instead.
        if (MyActivityManager.getInstance().currentActivity() == null || MyActivityManager.getInstance().currentActivity().isFinishing()) {
            orderListener.cancelOrderLister(null);
            orderListener.delayedDefaultViewLister();
            //延迟查询订单
            sendDelayed();
            return;
        }
        final Dialog netErrorDialog = new Dialog(MyActivityManager.getInstance().currentActivity(), R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(MyActivityManager.getInstance().currentActivity()).inflate(R.layout.layout_error_net, null);
        Window window = netErrorDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        netErrorDialog.setContentView(view);
        // The dim amount is 0, so the dialog does not darken the screen behind it; it cannot be
        // cancelled, so the confirm button is the only way out.
        netErrorDialog.getWindow().setDimAmount(0.0f);
        netErrorDialog.setCancelable(false);
        netErrorDialog.setCanceledOnTouchOutside(false);
        netErrorDialog.show();

        //设置dialog宽度
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = ActionBar.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // The listener is reset as soon as the dialog appears, before the user responds.
        orderListener.cancelOrderLister(null);
        orderListener.delayedDefaultViewLister();

        netErrorDialog.findViewById(R.id.tv_confirm).setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Confirm re-runs the running-order query; if that request fails again, its
                // onFailure brings this dialog back.
                getHasRunningOrder();
                if (netErrorDialog != null) {
                    netErrorDialog.dismiss();
                }
            }
        });
    }
}
