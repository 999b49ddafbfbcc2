/*
 * Runs an Android service that keeps an MQTT connection to the server and turns each incoming JSON
 * message into local work: orders are saved in the database and confirmed over HTTP, and other
 * messages update UI events, notifications, speech and small top-of-screen dialogs. Connection
 * settings come from cached info. init builds the client and connects, success subscribes every
 * topic, and a lost link can trigger a single empty publish, a delayed reconnect and a token
 * check. The client, topics, token and stop flag are static, so instances made by getInstance and
 * the system-started service share them. A 401 token reply sets isStopMqtt, which blocks further
 * connects.
 */
package com.draratra.driver95128.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.InitDriverManager;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.beans.ChangeWayBean;
import com.draratra.driver95128.beans.ClearOnLineTimeBean;
import com.draratra.driver95128.beans.CollectMoneyFinishBean;
import com.draratra.driver95128.beans.CollectMqttBean;
import com.draratra.driver95128.beans.DriverWorkTimeBean;
import com.draratra.driver95128.beans.ExanineTypeChangeBean;
import com.draratra.driver95128.beans.FinishOrderBean;
import com.draratra.driver95128.beans.MqttInfoBean;
import com.draratra.driver95128.beans.MqttOrderBean;
import com.draratra.driver95128.beans.OffWorkBean;
import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.beans.SvipSeatBean;
import com.draratra.driver95128.beans.SysMsgBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.chat_messages.MyChatActivity;
import com.draratra.driver95128.chat_messages.chat_beans.MsgHistoryBean;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.Say;
import com.draratra.driver95128.utils.SerializeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance may be created by the system from a start intent and another by getInstance; the
 * static fields below are what both of them see.
 */
public class MyMqttService extends Service {

    /**
     * Empty until init copies the topics from the MQTT info. The same topics are subscribed after
     * connecting, and index 0 is the target of response.
     */
    public static String[] RESPONSE_TOPIC = {};
    public static String PUBLISH_TOPIC = "tourist_enter";
    /**
     * Runs parallel to RESPONSE_TOPIC, with one QoS per topic and every entry 2. It stays null
     * until init fills it.
     */
    private static int[] MQTT_QOS = null;
    /**
     * Static so that the static publish and every instance reach the same connection. onDestroy
     * sets it to null, and after that the connect and stop paths skip until init runs again.
     */
    public static MqttAndroidClient mqttAndroidClient;
    private MqttConnectOptions mMqttConnectOptions;
    private static String tag = "MyMqttService";
    /**
     * Gate read by doClientConnection and connectionLost. START_SERVICE clears it, while
     * STOP_SERVICE and a 401 token check set it.
     */
    public static Boolean isStopMqtt = false;

    private static Context mContext;
    private static MyMqttService myMqttService;
    private static UserBean userBean;
    private static String userToken;

    /**
     * Stores the given context on every call, but builds the instance and reads the cached user
     * only on the first call. Later calls return the same object, so userToken changes afterwards
     * only through checkToken.
     */
    public static MyMqttService getInstance(Context context) {
        mContext = context;
        if (myMqttService != null) {
            return myMqttService;
        }
        myMqttService = new MyMqttService();
        // If no user is cached, userBean and userToken keep their earlier values, which are null
        // on a fresh start.
        Object localInfo = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (localInfo != null) {
            userBean = (UserBean) localInfo;
            userToken = userBean.getToken();
        }
        return myMqttService;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default sticky return can make the system restart the service with a null intent.
        // This check makes such a restart do nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case Constants.START_SERVICE:
                        // Cleared before init so that the guard in doClientConnection lets the
                        // connect go through.
                        isStopMqtt = false;
                        Log.e(tag, "INIT_SERVICE");
                        // When no MQTT info has been cached, the service stays idle and does not
                        // connect.
                        MqttInfoBean mqttInfoBean = (MqttInfoBean) SerializeUtils.readServiceListFromFile(Constants.MQTT_INFO);
                        if (mqttInfoBean != null) {
                            init(mqttInfoBean);
                        }
                        break;
                    case Constants.STOP_SERVICE:
                        // Set before disconnecting so that both the connect guard and
                        // connectionLost see the stop request.
                        isStopMqtt = true;
                        stopMqttService();
                        break;
                }
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Receives the result of the asynchronous connect. Success subscribes to all topics in one
     * call. A synchronous exception from subscribe, or a connect failure, goes to againConnect
     * instead.
     */
    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {

        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            if (mqttAndroidClient != null) {
                try {
                    // subscribe needs RESPONSE_TOPIC and MQTT_QOS to have the same length, and
                    // init guarantees this. The subscription result is reported later to the inner
                    // listener.
                    mqttAndroidClient.subscribe(RESPONSE_TOPIC, MQTT_QOS, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Log.e(tag, "订阅成功");
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Log.e(tag, "订阅失败", exception);
                        }
                    });
                    // Logged as soon as subscribe is called, before the inner listener reports
                    // whether the subscription worked.
                    Log.e(tag, "连接成功");

                } catch (Exception e) {
                    Log.e(tag, "连接异常=" + e.getMessage());
                    againConnect();
                    e.printStackTrace();
                }

            } else {
                Log.e(tag, "MQTT数据异常");
            }
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            // The null checks only protect the log line; a reconnect is attempted whatever the
            // throwable holds.
            if (throwable != null && throwable.getMessage() != null) {
                Log.e(tag, "连接断开=" + throwable.getMessage());
            }
            againConnect();
        }
    };

    /**
     * Lets publish send only once: the first call clears it, and nothing in this class sets it
     * back to true.
     */
    static Boolean isFirstFailed = true;

    /**
     * Sends an empty, non-retained QoS 2 message to each subscribed topic, only on the first call
     * in the process. Any exception, for example from a client that is not connected, is caught
     * and printed, and the flag is cleared anyway.
     */
    public static void publish() {
        byte[] encodedPayload = new byte[0];
        Boolean retained = false;
        int qos = 2;
        if (isFirstFailed) {
            try {
                for (int i = 0; i < RESPONSE_TOPIC.length; i++) {
                    mqttAndroidClient.publish(RESPONSE_TOPIC[i], encodedPayload, qos, retained, MyApplication.getInstance(), new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            Log.e(tag, "onSuccess");
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            Log.e(tag, "onFailure");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared whether or not the sends succeeded, so a failed first attempt is not repeated.
        isFirstFailed = false;
    }


    /**
     * Publishes the text at QoS 2 without retain to the first topic. init must already have run
     * with at least one topic, and the bytes use the platform default charset.
     */
    public void response(String msg) {

        byte[] encodedPayload = msg.getBytes();
        Integer qos = 2;
        Boolean retained = false;
        try {
            mqttAndroidClient.publish(RESPONSE_TOPIC[0], encodedPayload, qos, retained);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化MQTT服务
     *
     * @param mqttInfo
     */
    public void init(MqttInfoBean mqttInfo) {
        String serverURI = "tcp://" + mqttInfo.getMqtt_path() + ":" + mqttInfo.getMqtt_port(); //服务器地址（协议+地址+端口号）
        String clientID = "driver_" + mqttInfo.getUid();//客户端ID，同一个服务器上客户端ID必须唯一
        Log.e(tag, "serverURI=" + serverURI);
        Log.e(tag, "clientID=" + clientID);

        // Replaces the shared topic list, then rebuilds the QoS array to the same length with
        // every entry 2.
        MyMqttService.RESPONSE_TOPIC = mqttInfo.getMqtt_topic();
        MyMqttService.MQTT_QOS = new int[RESPONSE_TOPIC.length];
        for (int i = 0; i < RESPONSE_TOPIC.length; i++) {
            Log.e(tag, "mqtt=" + RESPONSE_TOPIC[i]);
            MQTT_QOS[i] = 2;
        }
        mqttAndroidClient = new MqttAndroidClient(MyApplication.getInstance(), serverURI, clientID);
        mqttAndroidClient.setCallback(mqttCallback); //设置监听订阅消息的回调
        mMqttConnectOptions = new MqttConnectOptions();
        // Because the session is not clean, the broker keeps this client ID's subscriptions and
        // queued QoS 1 and 2 messages while it is offline.
        mMqttConnectOptions.setCleanSession(false); //设置是否清除缓存
        mMqttConnectOptions.setConnectionTimeout(10); //设置超时时间，单位：秒
        mMqttConnectOptions.setKeepAliveInterval(20); //设置心跳包发送间隔，单位：秒
        // The library does not reconnect by itself; reconnection goes only through againConnect.
        mMqttConnectOptions.setAutomaticReconnect(false);
        mMqttConnectOptions.setUserName(mqttInfo.getMqtt_user()); //设置用户名
        // toCharArray is called directly on the password, so the info must hold a non-null
        // password or init throws here.
        mMqttConnectOptions.setPassword(mqttInfo.getMqtt_pass().toCharArray()); //设置密码

        // The connect result arrives later in iMqttActionListener.
        doClientConnection();
    }


    /**
     * Acts only on a connected client, calling disconnect and then close and ignoring any
     * exception. Unlike onDestroy, it keeps the static reference.
     */
    private void stopMqttService() {
        if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
            try {
                mqttAndroidClient.disconnect();
                mqttAndroidClient.close();
            } catch (Exception e) {

            }


        }
    }


    //连接至服务器
    private void doClientConnection() {
        // Three guards must all pass: a client exists, it is not already connected, and no stop
        // has been requested.
        if (mqttAndroidClient != null && !mqttAndroidClient.isConnected() && !isStopMqtt) {
            Log.e(tag, "连接MQTT服务器_isStopMqtt=" + isStopMqtt);
            try {
                mqttAndroidClient.connect(mMqttConnectOptions, MyApplication.getInstance(), iMqttActionListener);
            } catch (Exception e) {
                Log.e(tag, "连接MQTT服务器异常");
                e.printStackTrace();
            }

        }
    }

    /**
     * Schedules a reconnect 2000 ms later, but only while the app process is not in the
     * foreground. In the foreground, nothing is scheduled here. The Handler binds to the Looper of
     * the calling thread.
     */
    private void againConnect() {
        Log.e(tag, "mqtt-againConnect");
        Log.e(tag, "isBackground=" + isBackground(MyApplication.getInstance()));
        if (isBackground(MyApplication.getInstance())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doClientConnection();
                }
            }, 2000);

        }
    }

    /**
     * 判断App处于前台还是后台
     * <p>
     * context = MyApplication.getInstance()
     *
     * @return
     */
    private boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();

        if (context != null && context.getPackageName() != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    //MQTT是否连接成功的监听
    private MqttCallback mqttCallback = new MqttCallback() {

        @Override
        public void connectionLost(Throwable arg0) {
            Log.e(tag, "connectionLost=连接断开");
            Log.e(tag, "isStopMqtt=" + isStopMqtt);
            // After a requested stop or a 401, no publish, reconnect or token check happens.
            if (!isStopMqtt) {
                publish();
                againConnect();
                // Can end the session by sending the user to login when no valid token is found.
                checkToken();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken arg0) {
            Log.e(tag, "deliveryComplete");
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) {
            Log.e(tag, "收到消息=" + new String(mqttMessage.getPayload()));
            // The payload is decoded with the default charset, and an empty payload is ignored.
            String message = new String(mqttMessage.getPayload());
            if (!TextUtils.isEmpty(message)) {
                doMqttMessage(message);
            }
        }
    };

    /**
     * callback - call when response the mqtt info
     */
    private NoTipOkCallBack confirmOkCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "confirmOkCallBack-onfailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String res) {
            Log.e(tag, "confirmOkCallBack-onResponse=" + res);

        }
    };

    /**
     * Shared by both notification methods, so the channel, whose ID is the package name, is
     * created at most once per instance.
     */
    private boolean isCreateChannel = false;

    /**
     * Synchronized on this instance. The envelope needs timestamp, given as a string in seconds,
     * plus msg_type and a data object. Any exception from a missing field, bad JSON or a null is
     * caught at the end, and the rest of that message is dropped.
     */
    private synchronized void doMqttMessage(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            long time = Long.parseLong(jsonObject.getString("timestamp"));
            long nowTime = System.currentTimeMillis();
            // Seconds are turned into milliseconds. A timestamp of "1000" gives 1,000,000 ms; if
            // the clock reads 1,005,000 the age is 5,000 ms, and the message is dropped only when
            // that exceeds MQTT_OVERDUE_TIME.
            long orderTime = time * 1000;
            if (nowTime - orderTime > Constants.MQTT_OVERDUE_TIME) {
                return;
            }
            String msgType = jsonObject.getString("msg_type");
            // getJSONObject throws when data is absent, so even types that never read it, such as
            // DRIVER_OFF_WORK, need a data object.
            JSONObject data = jsonObject.getJSONObject("data");
            OrderingBean bean;
            switch (msgType) {
                // A grabbed order is marked as receipt 1, not a route change and not fictitious.
                // It is stored and confirmed to the server with its ID, type and token before
                // OrderManager is told.
                case "ORDER_ROB"://抢单
                    bean = new Gson().fromJson(data.toString(), new TypeToken<OrderingBean>() {
                    }.getType());
                    bean.setReceiptOrder(1);
                    bean.setChangeWay(0);
                    bean.setFictitious(0);
                    bean.setMsgType("ORDER_ROB");
                    DBManager.getInstance().insertOrder(bean);
                    RequestManager.getInstance().requestConfirmOrder(confirmOkCallBack,
                            bean.getId() + "", bean.getMsgType(), userToken);
                    Log.e("OrderManager", "抢单消息");
                    OrderManager.getInstance().receiptOrder();
                    break;
                case "ORDER_DISPATCH"://派单
                    bean = new Gson().fromJson(data.toString(), new TypeToken<OrderingBean>() {
                    }.getType());
                    // Receipt 0 is what marks a dispatched order apart from a grabbed one.
                    bean.setReceiptOrder(0);
                    bean.setChangeWay(0);
                    bean.setFictitious(0);
                    bean.setMsgType("ORDER_DISPATCH");
                    DBManager.getInstance().insertOrder(bean);
                    RequestManager.getInstance().requestConfirmOrder(confirmOkCallBack,
                            bean.getId() + "", bean.getMsgType(), userToken);
                    Log.e("OrderManager", "派单消息");
                    OrderManager.getInstance().receiptOrder();
                    break;
                case "ORDER_ROB_CALL"://一键呼叫
                    bean = new Gson().fromJson(data.toString(), new TypeToken<OrderingBean>() {
                    }.getType());
                    bean.setReceiptOrder(1);
                    bean.setChangeWay(0);
                    bean.setFictitious(0);
                    // Stored under the ORDER_ROB type, so the confirmation and later handling
                    // treat a one-tap call as a normal grab.
                    bean.setMsgType("ORDER_ROB");
                    DBManager.getInstance().insertOrder(bean);
                    RequestManager.getInstance().requestConfirmOrder(confirmOkCallBack,
                            bean.getId() + "", bean.getMsgType(), userToken);
                    Log.e("OrderManager", " 一键呼叫");
                    OrderManager.getInstance().receiptOrder();
                    break;
                case "VIRTUAL_ORDER_ROB"://虚拟订单
                    Log.e("OrderManager", "虚拟订单");
                    bean = new Gson().fromJson(data.toString(), new TypeToken<OrderingBean>() {
                    }.getType());
                    bean.setReceiptOrder(1);
                    bean.setChangeWay(0);
                    // The only order path that sets fictitious to 1.
                    bean.setFictitious(1);
                    bean.setMsgType("VIRTUAL_ORDER_ROB");
                    DBManager.getInstance().insertOrder(bean);
                    RequestManager.getInstance().requestConfirmOrder(confirmOkCallBack,
                            bean.getId() + "", bean.getMsgType(), userToken);
                    OrderManager.getInstance().receiptOrder();
                    break;
                case "REORDER_ROB"://重新抢单，更新本地订单
                    bean = new Gson().fromJson(data.toString(), new TypeToken<OrderingBean>() {
                    }.getType());
                    bean.setReceiptOrder(1);
                    bean.setChangeWay(0);
                    bean.setFictitious(0);
                    bean.setMsgType("ORDER_ROB");
                    // Updates the existing row instead of inserting one, and sends no confirmation
                    // request.
                    DBManager.getInstance().upDateOrder(bean);
                    OrderManager.getInstance().OrderUpData(bean.getId());
                    break;
                case "ORDER_FINISH"://抢单失败
                    MqttOrderBean.GrabSheetFaile grabSheetFaile = new Gson().fromJson(data.toString(), new TypeToken<MqttOrderBean.GrabSheetFaile>() {
                    }.getType());
                    // Only the order ID from the payload is used, to cancel the local order.
                    OrderManager.getInstance().OrderCancel(grabSheetFaile.getOrder_id());

                    break;
                case "ORDER_UPCAR"://到车 更改订单的价格
                    MqttOrderBean.OrderPrice orderPrice = new Gson().fromJson(data.toString(), new TypeToken<MqttOrderBean.OrderPrice>() {
                    }.getType());
                    EventBus.getDefault().post(orderPrice);
                    break;
                case "ORDER_CANCEL"://取消订单
                    MqttOrderBean.OrderCancel orderCancel = new Gson().fromJson(data.toString(), new TypeToken<MqttOrderBean.OrderCancel>() {
                    }.getType());
                    Log.e("OrderManager", " 司机已接单 订单取消 乘客取消订单  接单时移除本地订单缓存");
                    OrderManager.getInstance().cancelRunningOrder(orderCancel);
                    break;
                case "ORDER_UPDATE_ROUTE"://更改点位
                    ChangeWayBean changeWayBean = new Gson().fromJson(data.toString(), new TypeToken<ChangeWayBean>() {
                    }.getType());

                    Log.e("OrderManager", " 乘客端路线修改");
                    EventBus.getDefault().post(changeWayBean);
                    break;
                case "ORDER_UPDATE_DESTINATION":
                    OrderingBean changeWayTermial = new Gson().fromJson(data.toString(), new TypeToken<OrderingBean>() {
                    }.getType());
                    // Marks the order as changed and writes it over the stored row. The other
                    // flags keep whatever the JSON or the bean defaults gave them.
                    changeWayTermial.setChangeWay(1);
                    Log.e("OrderManager", " 乘客更新终点");
                    DBManager.getInstance().upDateOrder(changeWayTermial);
                    EventBus.getDefault().post(changeWayTermial);

                    break;

                case "SYSTEM_MSG"://系统消息
                    SysMsgBean sysMsgBean = new Gson().fromJson(data.toString(), new TypeToken<SysMsgBean>() {
                    }.getType());

                    // The dialog appears only when content is present with a non-zero flag. The
                    // next line reads content without a check, so a message without content throws
                    // there and the EventBus post is skipped.
                    if (sysMsgBean.getContent() != null && sysMsgBean.getContent().getFlag() != 0) {
                        showSvipMsgDialog(sysMsgBean.getTitle(), sysMsgBean.getContent().getContent());
                    }
                    showNotifaction(sysMsgBean.getTitle(), sysMsgBean.getContent().getContent());
                    EventBus.getDefault().post(sysMsgBean);
                    break;
                case "ORDER_END"://播报订单结束语
                    FinishOrderBean finishOrderBean = new Gson().fromJson(data.toString(), new TypeToken<FinishOrderBean>() {
                    }.getType());
                    EventBus.getDefault().post(finishOrderBean);
                    // The notice text is both posted and spoken aloud.
                    Say.startTTS(finishOrderBean.getNotice());
                    break;

                case "DRIVER_OFF_WORK"://强制下班
                    boolean isWorking = WorkManager.getInstance().isWorking;
                    // The shutdown is obeyed only when the driver is working, a work start time is
                    // set, and that time is earlier than the message time in ms. For example, a
                    // start at 2,000 against a message at 1,000 is ignored as older than the
                    // current shift.
                    if (isWorking && InitDriverManager.initDriverTime != 0 && InitDriverManager.initDriverTime < orderTime) {
                        WorkManager.getInstance().isWorking = false;
                        EventBus.getDefault().post(new OffWorkBean());
                    }

                    break;
                case "APPROVED_REVIEW"://审核通知
                    // Uses the system-message bean and posts it, then posts a separate type-change
                    // event that carries only takeType.
                    SysMsgBean typeChangeBean = new Gson().fromJson(data.toString(), new TypeToken<SysMsgBean>() {
                    }.getType());

                    showNotifaction(typeChangeBean.getTitle(), typeChangeBean.getContent().getContent());
                    EventBus.getDefault().post(typeChangeBean);
                    Log.e("WorkFragment", "takeType=" + typeChangeBean.getTakeType());
                    ExanineTypeChangeBean changeBean = new ExanineTypeChangeBean();
                    changeBean.setTakeType(typeChangeBean.getTakeType());
                    EventBus.getDefault().post(changeBean);
                    break;
                case "PASSENGER_MSG":// 乘客聊天消息
                    Log.e("CHAT_MSG", "CHAT_MSG=" + msg);
                    // Both the envelope, for its timestamp, and data go to the chat handler.
                    showMsgDialog(jsonObject, data);
                    break;
                case "DRIVER_DURATION_RESET":
                    EventBus.getDefault().post(new ClearOnLineTimeBean());
                    break;
                case "SVIP_UPDATE"://SVIP 计价器更新
                    SvipSeatBean.DataBean.ListBean svipListBean = new Gson().fromJson(data.toString(), new TypeToken<SvipSeatBean.DataBean.ListBean>() {
                    }.getType());
                    Log.e("OrderManager", " SVIP计价器消息");
                    // Update and finish messages deliver the same bean type, so subscribers tell
                    // them apart by the upPrice flag, which is true here and false below.
                    svipListBean.setUpPrice(true);
                    EventBus.getDefault().post(svipListBean);
                    break;
                case "DRIVER_SVIP_FINISH"://SVIP 计价器结束
                    SvipSeatBean.DataBean.ListBean finishListBean = new Gson().fromJson(data.toString(), new TypeToken<SvipSeatBean.DataBean.ListBean>() {
                    }.getType());
                    finishListBean.setUpPrice(false);
                    EventBus.getDefault().post(finishListBean);
                    break;
                case "RECEIVABLES"://到账提醒
                    CollectMqttBean collectMqttBean = new Gson().fromJson(data.toString(), new TypeToken<CollectMqttBean>() {
                    }.getType());
                    // This default title is used when the payload brings none.
                    String title = "到账提醒";
                    if (!TextUtils.isEmpty(collectMqttBean.getTitle())) {
                        title = collectMqttBean.getTitle();
                    }
                    // The dialog, sound and speech need a non-empty message; the notification and
                    // the finish event are sent either way.
                    if (!TextUtils.isEmpty(collectMqttBean.getMessage())) {
                        showSvipMsgDialog(title, collectMqttBean.getMessage());
                        Say.playMedia("short_didi.m4a");
                        Say.startTTS(collectMqttBean.getMessage());
                    }
                    showNotifaction(title, collectMqttBean.getMessage());
                    EventBus.getDefault().post(new CollectMoneyFinishBean());
                    break;
                case "DRIVER_UPSTREAM_POINT":// 点位上报成功：更新在线时长并删除已上报的定位记录
                    if (data != null) {
                        // A missing duration or successIds field throws and drops the message
                        // before any records are deleted.
                        long duration = data.getLong("duration");
                        DriverWorkTimeBean timeBean = new DriverWorkTimeBean();
                        timeBean.setDuration(duration);
                        EventBus.getDefault().post(timeBean);
                        JSONArray array = data.getJSONArray("successIds");
                        // The shared list is cleared first so that only this message's IDs are
                        // deleted.
                        pointList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            // 需要注意，既不是JsonObject也不是Integer和String
                            pointList.add(array.getLong(i));
                        }
                        DBManager.getInstance().deleteLocateRecords(pointList);
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A static buffer reused by every point-upload message; it holds IDs only between filling and
     * the database delete.
     */
    private static List<Long> pointList = new ArrayList<>();


    /**
     * Turns a passenger chat message into a history entry. Its timestamp stays in raw seconds,
     * with no times 1000, sendUser is 0, and the title defaults to empty. A repeat of the same
     * order, text and timestamp is dropped before it is posted or stored. Alerts are raised only
     * when the chat screen is not running.
     */
    private void showMsgDialog(JSONObject jsonObject, JSONObject data) {
        Log.e(tag, "jsonObject=" + jsonObject.toString());
        Log.e(tag, "data=" + data.toString());
        try {
            MsgHistoryBean msgHistoryBean = new MsgHistoryBean();
            long orderTime = jsonObject.getLong("timestamp");
            String msgValue = data.getString("textMsg");
            long orderId = data.getLong("orderId");
            String msgTitle = "";
            if (data.has("msgTitle")) {
                msgTitle = data.getString("msgTitle");
            }

            msgHistoryBean.setMsgValue(msgValue);
            msgHistoryBean.setSendUser(0);
            msgHistoryBean.setTimestamp(orderTime);
            msgHistoryBean.setOrderId(orderId);
            msgHistoryBean.setMsgTitle(msgTitle);
            Boolean isChatActivity = MyActivityManager.getInstance().activityIsRunning(MyChatActivity.class);
            if (isChatActivity) {
                // The unread value depends only on whether MyChatActivity is running: 1 when it
                // is, 0 when it is not.
                msgHistoryBean.setUnReaded(1);
            } else {
                msgHistoryBean.setUnReaded(0);
            }
            //同一个订单的同一条消息只处理一次
            if (DBManager.getInstance().queryRepeatMessage(orderId, msgValue, orderTime)) {
                return;
            }
            EventBus.getDefault().post(msgHistoryBean);
            DBManager.getInstance().insertChatMsg(msgHistoryBean);
            // With the chat screen open, the EventBus post above is the only signal. Otherwise the
            // notification, the dialog, a sound and speech all follow.
            if (!isChatActivity) {
                Log.e(tag, "showChatMsgNotifaction");
                showChatMsgNotifaction("乘客:" + msgTitle, msgValue, orderId);
                Log.e(tag, "showMsgDialog");
                showMsgDialog("乘客:" + msgTitle, msgValue, orderId);
                Say.playMedia("short_didi.m4a");
                Say.startTTS("乘客发来消息：" + msgValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(tag, "JSONException=" + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        Log.e(tag, "mqtt-onDestroy");
        try {
            if (mqttAndroidClient != null) {
                mqttAndroidClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mqttAndroidClient = null;
        super.onDestroy();
    }


    /**
     * Fetched on first use and then reused.
     */
    private NotificationManager notificationManager;


    /**
     * On Android O and later, a high-importance channel is created once with the package name as
     * its ID; with no package name, nothing is shown. Tapping sends a "notifClick" broadcast to
     * NotifyClickReceiver. A short sound plays after posting.
     */
    public void showNotifaction(String title, String message) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = getPackageName();
            if (TextUtils.isEmpty(CHANNEL_ONE_ID)) {
                return;
            }
            String CHANNEL_ONE_NAME = "BackgroundLocation";
            NotificationChannel notificationChannel;

            if (!isCreateChannel) {
                notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;

            }
            nb = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID);
        } else {
            nb = new Notification.Builder(getApplicationContext());
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, NotifyClickReceiver.class).setAction("notifClick"),
                PendingIntent.FLAG_CANCEL_CURRENT);
        nb.setContentIntent(pendingIntent);
        nb.setSmallIcon(R.mipmap.icon_notifacation_log)  // 设置通知图标
                .setColor(getResources().getColor(R.color.main_color))
                .setContentTitle(title)     // 设置通知标题
                .setContentText(message)  // 设置通知内容
                .setTicker("通知栏提示")//第一次提示消息的时候显示在通知栏上
                .setDefaults(Notification.DEFAULT_VIBRATE)//振动提醒
                .setWhen(System.currentTimeMillis());// 通知产生的时间，会在通知信息里显示

        // A fixed ID of 987, so each new system notice replaces the one before it instead of
        // stacking.
        notificationManager.notify(987, nb.build());
        Say.playMedia("short_didi.m4a");
    }


    /**
     * Static so that cancelChatMSgNotification can reach it from any instance once a chat notice
     * has been shown.
     */
    private static NotificationManager chatMsgNotificationManager;

    /**
     * 聊天记录通知栏
     *
     * @param title
     * @param message
     * @param orderId
     */
    @SuppressLint("NewApi")
    private void showChatMsgNotifaction(String title, String message, long orderId) {
        if (chatMsgNotificationManager == null) {
            chatMsgNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = getPackageName();
            if (TextUtils.isEmpty(CHANNEL_ONE_ID)) {
                return;
            }
            String CHANNEL_ONE_NAME = "BackgroundLocation";
            NotificationChannel notificationChannel;

            if (!isCreateChannel) {
                notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                chatMsgNotificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;

            }
            nb = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID);
        } else {
            nb = new Notification.Builder(getApplicationContext());
        }
        // 设置通知被点击时的意图
        Intent intent = new Intent(this, MyChatActivity.class);
        intent.putExtra("orderId", orderId);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        nb.setContentIntent(pendingIntent);
        nb.setSmallIcon(R.mipmap.icon_notifacation_log)  // 设置通知图标
                .setColor(getResources().getColor(R.color.main_color))
                .setContentTitle(title)     // 设置通知标题
                .setContentText(message)  // 设置通知内容
                .setTicker(title)//第一次提示消息的时候显示在通知栏上
                .setDefaults(Notification.FLAG_AUTO_CANCEL)

                .setWhen(System.currentTimeMillis());// 通知产生的时间，会在通知信息里显示

        chatMsgNotificationManager.notify(988, nb.build());
    }

    /**
     * 取消聊天消息的通知栏
     */
    public void cancelChatMSgNotification() {
        if (chatMsgNotificationManager != null) {
            Log.e(tag, "cancelChatMSgNotification");
            chatMsgNotificationManager.cancel(988);
        }
    }

    private Dialog chatMsgDialog;
    private CardView card_notification_layout;

    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (chatMsgDialog != null && card_notification_layout != null && chatMsgDialog.isShowing()) {
                card_notification_layout.clearAnimation();
                // The animation is loaded from the current activity, which may differ from the one
                // that showed the dialog.
                Animation anim = AnimationUtils.loadAnimation(MyActivityManager.getInstance().currentActivity(), R.anim.not_network_out_anim);
                card_notification_layout.setAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (chatMsgDialog != null) {
                            chatMsgDialog.dismiss();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            if (svipMsgDialog != null && svip_layout != null && svipMsgDialog.isShowing()) {
                svip_layout.clearAnimation();
                Animation anim = AnimationUtils.loadAnimation(MyActivityManager.getInstance().currentActivity(), R.anim.not_network_out_anim);
                svip_layout.setAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (svipMsgDialog != null) {

                            svipMsgDialog.dismiss();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    };

    /**
     * Rebuilt on every call in getDateToString and not kept between calls.
     */
    private SimpleDateFormat sf = null;

    /**
     * Shows a top banner only when no chat banner is already visible, so messages that arrive
     * during those 3 seconds get a notification but no new banner. It needs a current activity
     * that is not finishing, and tapping the banner opens the chat for the order.
     */
    private void showMsgDialog(String title, String message, long orderId) {
        if (chatMsgDialog == null || !chatMsgDialog.isShowing()) {
            if (TextUtils.isEmpty(message)) {
                message = "";
            }
            Activity activity = MyActivityManager.getInstance().currentActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            chatMsgDialog = new Dialog(activity, R.style.Theme_Light_Dialog);
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_chat_notification, null);
            Window window = chatMsgDialog.getWindow();
            // The window is placed at the top, full width and wrapped height, with no dimming, so
            // it looks like a banner over the app.
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            chatMsgDialog.setContentView(view);
            chatMsgDialog.getWindow().setDimAmount(0);
            card_notification_layout = (CardView) chatMsgDialog.findViewById(R.id.card_notification_layout);
            TextView tv_time = chatMsgDialog.findViewById(R.id.tv_time);
            TextView tv_title = chatMsgDialog.findViewById(R.id.tv_notifaction_title);
            TextView tv_content = chatMsgDialog.findViewById(R.id.tv_notifaction_value);
            tv_time.setText(getDateToString(System.currentTimeMillis()));
            tv_title.setText(title);
            tv_content.setText(message);
            if (activity != null && !activity.isFinishing()) {
                chatMsgDialog.show();
                card_notification_layout.clearAnimation();
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.not_network_in_anim);
                card_notification_layout.setAnimation(anim);
                mhandler.sendMessageDelayed(new Message(), 3000);
            }
            card_notification_layout.setOnClickListener(new MyNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // 跳转到聊天界面
                    Intent intent = new Intent(activity, MyChatActivity.class);
                    intent.putExtra("orderId", orderId);
                    // NEW_TASK is set because startActivity is called on the service, not on an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    chatMsgDialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds the same banner layout for system and payment alerts. Unlike the chat banner, it does
     * not check for one already showing; it replaces the field reference, and a tap just dismisses
     * it.
     */
    private void showSvipMsgDialog(String title, String message) {

        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        Activity activity = MyActivityManager.getInstance().currentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        svipMsgDialog = new Dialog(activity, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_chat_notification, null);
        Window window = svipMsgDialog.getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        svipMsgDialog.setContentView(view);
        svipMsgDialog.getWindow().setDimAmount(0);
        svip_layout = (CardView) svipMsgDialog.findViewById(R.id.card_notification_layout);
        TextView tv_time = svipMsgDialog.findViewById(R.id.tv_time);
        TextView tv_title = svipMsgDialog.findViewById(R.id.tv_notifaction_title);
        TextView tv_content = svipMsgDialog.findViewById(R.id.tv_notifaction_value);
        tv_time.setText(getDateToString(System.currentTimeMillis()));
        tv_title.setText(title);
        tv_content.setText(message);
        if (activity != null && !activity.isFinishing()) {
            svipMsgDialog.show();
            svip_layout.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.not_network_in_anim);
            svip_layout.setAnimation(anim);
            mhandler.sendMessageDelayed(new Message(), 3000);
        }
        svip_layout.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (svipMsgDialog != null) {
                    svipMsgDialog.dismiss();
                }
            }
        });
    }

    private Dialog svipMsgDialog;
    private CardView svip_layout;

    /**
     * Formats as two-digit month-day and 24-hour hour:minute, with no year or seconds.
     */
    private String getDateToString(long time) {
        Date d = new Date(time);
        sf = new SimpleDateFormat("MM-dd HH:mm");
        return sf.format(d);
    }

    /**
     * Re-reads the cached user. When the in-memory token is non-empty, it refreshes that token and
     * asks the server to check it. When the token is empty or no user is cached, it sends the user
     * to login with false.
     */
    private void checkToken() {
        Object localInfo = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        Log.e(tag, "userBean=null: " + (localInfo == null));
        if (localInfo != null) {
            UserBean userBean = (UserBean) localInfo;
            if (!TextUtils.isEmpty(userToken)) {
                userToken = userBean.getToken();
                RequestManager.getInstance().requestCheckToken(checkTokenCallBack, userBean.getToken());
            } else {
                MyUtils.otherPhoneLogin(mContext, false);
            }

        } else {
            MyUtils.otherPhoneLogin(mContext, false);
        }
    }

    /**
     * A network failure only logs. A reply with ret 401 blocks further MQTT connects and sends the
     * user to login with true, and any other ret is ignored.
     */
    private OkCallBack checkTokenCallBack = new OkCallBack() {

        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "checkToken_fail" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String res) {
            Log.e(tag, "checkToken_sucess=" + res);
            try {
                JSONObject jsonObject = new JSONObject(res);
                if (jsonObject.getInt("ret") == 401) {
                    isStopMqtt = true;
                    MyUtils.otherPhoneLogin(mContext, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


}
