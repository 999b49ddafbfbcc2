/*
 * Loads the driver's start-up state from the server and spreads it through the app. WorkManager
 * calls the three request methods with the same token. Their callbacks write the received values
 * into static Constants fields and into the WorkManager and OrderManager singletons. The
 * driver-state callback also saves the location intervals and MQTT details to files, starts the
 * service, registers push with the driver's account and topics, then routes to the work or
 * off-work listener and to any unfinished order. Success or failure of that load is announced with
 * an EventBusInitDriverType event.
 */
package com.draratra.driver95128.WorkManages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.activitys.NaviSetActivity;
import com.draratra.driver95128.beans.EventBusInitDriverType;
import com.draratra.driver95128.beans.InitWorkFragmentBean;
import com.draratra.driver95128.beans.MqttInfoBean;
import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.beans.SetReceiptBean;
import com.draratra.driver95128.beans.UpLocationTimeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.check_version.DownLoadCareImg;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.GpsUtil;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化司机信息
 */
public class InitDriverManager {
    private String tag = "WorkManager";
    private PowerManager.WakeLock wakeLock;
    private WorkListener workListener;
    private Activity mContext;
    /**
     * Wall-clock milliseconds of the last successful driver-state load; stays 0 until one
     * succeeds. It is static, so every instance shares it.
     */
    public static Long initDriverTime = 0L;
    private int uid = 0;

    private String user_token;

    /**
     * Stores the activity, token, uid and listener in fields before sending, because
     * driverStateOkCallBack reads them when the response arrives. The progress dialog shown here
     * is dismissed in onResponse; onFailure only logs and posts the failed event.
     */
    public void getDriverState(Activity context, String userToken, int uid, WorkListener mWorkListener) {
        Log.e(tag, "获取当前司机状态信息");
        this.uid = uid;
        this.mContext = context;
        this.user_token = userToken;
        this.workListener = mWorkListener;
        MyUtils.showProgress(context, null);
        RequestManager.getInstance().requestGetDriverState(driverStateOkCallBack, userToken);
    }

    /**
     * 监听获取司机初始化数据回调
     */
    private OkCallBack driverStateOkCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "message=" + e.getMessage());
            initFailed();
        }

        @Override
        public void onResponse(int id, String data) {
            MyUtils.dismissProgress();
            // 响应中含有MQTT凭据，不输出原始内容
            Log.e(tag, "driverState received");
            // Any JSONException from parsing the reply or reading ret, msg or data ends in
            // initFailed.
            try {
                final JSONObject jsonObject = new JSONObject(data);
                int ret = jsonObject.getInt("ret");
                if (ret == Constants.SUCCESS) {
                    // The time is recorded and the success and fragment-init events are posted
                    // before the data object is read, so a JSONException further down also posts a
                    // failed event after them.
                    initDriverTime = System.currentTimeMillis();
                    initSuccess();
                    //初始化工作界面Fragment
                    EventBus.getDefault().post(new InitWorkFragmentBean());
                    JSONObject mData = jsonObject.getJSONObject("data");

                    //解析获取初始化信息
                    UserBean.DriverStateBean bean = new Gson().fromJson(mData.toString(),
                            new TypeToken<UserBean.DriverStateBean>() {
                            }.getType());

                    UserBean.DriverStateBean.SettingBean setting = bean.getSetting();
                    UserBean.DriverStateBean.cat_info catInfo = bean.getCatInfo();
                    // Each car field falls back to an empty string when the server sends null, so
                    // the CARE_* fields are never set to null here.
                    Constants.CARE_BRAND = catInfo.getBrand() == null ? "" : catInfo.getBrand();
                    Constants.CARE_COLOR = catInfo.getColor() == null ? "" : catInfo.getColor();
                    Constants.CARE_NUM = catInfo.getVehicle_no() == null ? "" : catInfo.getVehicle_no();
                    Constants.CARE_TYPE = catInfo.getVehicle_type() == null ? "" : catInfo.getVehicle_type();
                    Constants.WEB_URLS = bean.getUrls();
                    Constants.LOCATION_SEND_TOPIC = bean.getConfig().getSend_topic();
                    //初始化上传定位数据和定位时间
                    UpLocationTimeBean localTimeBean = new UpLocationTimeBean();
                    // The collect and report cycles arrive as strings and are parsed to ints, e.g.
                    // "5" becomes 5, then both are saved together to the UPlOCATION_TIME file.
                    localTimeBean.setCollectionTime(
                            Integer.parseInt(bean.getConfig().getCycle_collect()));
                    localTimeBean.setUpLocationTime(
                            Integer.parseInt(bean.getConfig().getCycle_reporting()));
                    SerializeUtils.writeToFile(Constants.UPlOCATION_TIME, localTimeBean);
                    // The application is initialised with the saved token and the driver id from
                    // the setting block.
                    MyApplication.getInstance().initUser(user_token, setting.getDriver_id());
                    //是否打开了WiFi连接
                    String is_wifi = bean.getConfig().getIs_wifi();
                    // Only the exact string "1" turns WiFi on; any other value, such as "0" or "",
                    // gives 0.
                    if (is_wifi.equals("1")) Constants.IS_OPEN_WIFI = 1;
                    else Constants.IS_OPEN_WIFI = 0;
                    //支持的接单类型模式
                    WorkManager.getInstance().take_types = bean.getConfig().getTake_types();

                    EventBus.getDefault().post(setting);
                    // OVER_TIME is overwritten only when overtime is non-empty; otherwise the
                    // earlier value is kept.
                    String overtime = bean.getConfig().getOvertime();
                    if (overtime != null && !TextUtils.isEmpty(overtime))
                        Constants.OVER_TIME = Integer.parseInt(overtime);
                    // isWorking is set from work_on before initMqttAndTrack runs, so the saved
                    // MQTT bean records this work state.
                    int work_on = setting.getWork_on();
                    //是否正在工作
                    WorkManager.getInstance().isWorking = work_on == 1;
                    int work_st = bean.getSetting().getWork_st();
                    //work_st为1时为空车(0)，否则为载客中/预约接中(2)
                    OrderManager.getInstance().setOrderType(work_st == 1 ? 0 : 2);
                    Boolean has_ballast = setting.getHas_ballast() == 1;

                    // MQTT setup, the car image download and push registration run whether or not
                    // the driver is at work.
                    initMqttAndTrack(bean);
                    new DownLoadCareImg().getAllCare(user_token);
                    initXGPush(bean);
                    Log.e(tag, "isWorkIng=" + WorkManager.getInstance().isWorking);
                    if (WorkManager.getInstance().isWorking) {//work_on为1表示上班状态
                        // The listener switches to work mode first, passing true only when
                        // has_ballast is 1.
                        workListener.startWorkListener(has_ballast);
                        // work_st 1 only prompts for GPS when it is off, and 3 forces the loaded
                        // order type and shows the unfinished svip dialog; other values add
                        // nothing here.
                        switch (work_st) {
                            case 1:
                                if (!GpsUtil.isOPen(mContext)) {
                                    MyUtils.showGpsDialog(mContext);
                                }
                                break;
                            case 3:
                                OrderManager.getInstance().setOrderType(2);
                                OrderManager.getInstance().showUnFinishSvipDialog();
                                break;
                        }
                        if (bean.getOrdering() != null) {
                            final OrderingBean orderingBean = bean.getOrdering();
                            int state = orderingBean.getState();
                            //判断当前是否存在未结束的订单
                            if (state == 0) {
                                // State 0 resumes taking orders and deletes the stored local copy
                                // of that order id; the return ends handling, as nothing else
                                // follows.
                                OrderManager.getInstance().receiptOrder();
                                DBManager.getInstance().deleteOrder(orderingBean.getId());
                                return;
                            }
                            // States 4, 5 and 6 store the order locally and show it as unfinished;
                            // any other state leaves the order view unchanged.
                            switch (state) {
                                case 4:
                                case 5:
                                case 6:
                                    //转为载客状态并显示未完成订单
                                    OrderManager.getInstance().setOrderType(2);
                                    DBManager.getInstance().upDateOrder(orderingBean);
                                    OrderManager.getInstance().showUnFinishOrder(mContext);
                                    break;
                            }
                        } else OrderManager.getInstance().receiptOrder();
                    } else workListener.endWorkListener();
                } else {
                    // For a non-success ret, MyUtils.checkRet handles the code with the activity,
                    // then the server's msg is shown and the failed event posted.
                    MyUtils.checkRet(mContext, ret);
                    MyUtils.showErrorMsg(jsonObject.getString("msg"));
                    initFailed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                initFailed();

            }
        }
    };
    /**
     * 保存MQTT连接信息并启动服务
     *
     * @param bean 司机状态信息
     */
    private void initMqttAndTrack(UserBean.DriverStateBean bean) {
        UserBean.DriverStateBean.ConfigBean configBean = bean.getConfig();
        String mqtt_user = configBean.getMqtt_user();
        String mqtt_pass = configBean.getMqtt_pass();
        String mqtt_path = configBean.getMqtt_path();
        String mqtt_port = configBean.getMqtt_port();
        MqttInfoBean mqttInfoBean = new MqttInfoBean();
        mqttInfoBean.setMqtt_user(mqtt_user);
        mqttInfoBean.setMqtt_pass(mqtt_pass);
        mqttInfoBean.setMqtt_path(mqtt_path);
        mqttInfoBean.setMqtt_port(mqtt_port);
        mqttInfoBean.setUserToken(user_token);
        mqttInfoBean.setUid(uid);
        mqttInfoBean.setWorking(WorkManager.getInstance().isWorking);
        mqttInfoBean.setMqtt_topic(bean.getConfig().getMqtt_topic());
        // The bean combines the server's connection settings with the token, uid and work state
        // held here, and it is written to the MQTT_INFO file before startService is called.
        SerializeUtils.writeToFile(Constants.MQTT_INFO, mqttInfoBean);// 序列化写入Mqtt连接信息
        MyApplication.getInstance().startService();
    }

    /**
     * 初始化信鸽推送  注册并设置账号
     * 信鸽设置账号名称  driver_+司机id
     * 信鸽设置Tag       Topic订阅消息
     */
    public void initXGPush(UserBean.DriverStateBean bean) {
        Log.e(tag, "initXGPush");
        // The push account is "driver_" plus the driver id, e.g. id 42 binds the account
        // driver_42.
        String driver_id = String.valueOf(bean.getSetting().getDriver_id());
        String userId = "driver_" + driver_id;
        XGPushConfig.enableDebug(mContext, false);
        XGPushConfig.setMiPushAppId(mContext.getApplicationContext(), "YOUR_MIPUSH_APP_ID");
        XGPushConfig.setMiPushAppKey(mContext.getApplicationContext(), "YOUR_MIPUSH_APP_KEY");
        //注册小米推送
        XGPushConfig.enableOtherPush(mContext.getApplicationContext(), true);
        //注册信鸽
        XGPushManager.registerPush(mContext, new XGIOperateCallback() {//注册回调
            // The registration result is only logged; binding and tagging below run without
            // waiting for it.
            @Override
            public void onSuccess(Object data, int flag) {
                Log.e(tag, "注册成功");
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.e(tag, "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
        //账号绑定
        XGPushManager.bindAccount(mContext.getApplicationContext(), userId);
        Log.e("xg_123", "userId=" + userId);
        // The MQTT topic array doubles as the push tag list; it is stored in XG_TAGS even when
        // null, and each entry is set as a tag.
        String[] tags = bean.getConfig().getMqtt_topic();
        Constants.XG_TAGS = tags;
        if (tags != null) for (int i = 0; i < tags.length; i++) {
            XGPushManager.setTag(mContext, tags[i]);
            Log.e("xg_123", "tag=" + tags[i]);
            Log.e(tag, "tag=" + tags[i]);
        }
    }

    /**
     * Fetches the order-taking settings; setReceiptCallBack applies them to Constants.
     */
    public void initGetReceiptSet(String user_token) {
        RequestManager.getInstance().requestSetReceipt(setReceiptCallBack, user_token);
    }


    /**
     * The driver's saved navigation settings, so that trips route by them from the app's start.
     */
    public void initGetNaviSet(String user_token) {
        RequestManager.getInstance().requestGetNaviSet(naviSetCallBack, user_token);
    }

    /**
     * A successful reply passes its data object to NaviSetActivity.writeConstants; failures and
     * bad JSON are only logged, and nothing is written.
     */
    private OkCallBack naviSetCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "naviSetCallBack_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String data) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.getInt("ret") == Constants.SUCCESS) {
                    NaviSetActivity.writeConstants(json.getJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private OkCallBack setReceiptCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "setReceiptCallBack_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String data) {
            Log.e(tag, "setReceiptCallBack_onResponse=" + data);
            // The whole reply is mapped with Gson here, rather than read field by field with
            // JSONObject as in the other callbacks.
            SetReceiptBean setReceiptBean = new Gson().fromJson(data,
                    new TypeToken<SetReceiptBean>() {
                    }.getType());
            if (setReceiptBean.getRet() == Constants.SUCCESS) {
                SetReceiptBean.DataBean dataBean = setReceiptBean.getData();
                // A success reply without data leaves every setting unchanged.
                if (dataBean != null) {
                    int ranges = dataBean.getRanges();
                    int preference = dataBean.getPreference();
                    int yy_time_on = dataBean.getYy_time_on();
                    int yy_time_off = dataBean.getYy_time_off();
                    int pattern = dataBean.getPattern();
                    /**是否允许屏幕变暗 1允许 0不允许*/
                    int candela = dataBean.getCandela();
                    /**语音播报(1开0关闭)*/
                    int voice = dataBean.getVoice();

                    // Flags are true only for value 1, e.g. pattern 1 makes WAY_TYPE_IS_LINE true
                    // and pattern 0 makes it false; ranges, preference and the yy times are copied
                    // as they are.
                    Constants.LISTER_ORDER_DISTANCE = ranges;
                    Constants.LISTER_ORDER_TYPE = preference;
                    Constants.WAY_TYPE_IS_LINE = pattern == 1;
                    Constants.IS_SCREENT_LIGHT = candela == 1;
                    Constants.isOpenVoice = voice == 1;
                    Constants.LISTER_ORDER_START_TIME = yy_time_on;
                    Constants.LISTER_ORDER_END_TIME = yy_time_off;
                }
            } else MyUtils.showErrorMsg(setReceiptBean.getMsg());
        }
    };

    /**
     * Keeps the screen on, at least dimmed, and turns it on when acquired, by combining
     * ACQUIRE_CAUSES_WAKEUP with SCREEN_DIM_WAKE_LOCK. The lock is acquired with no timeout; in
     * this class it is released only when this method runs again.
     */
    @SuppressLint("InvalidWakeLockTag")
    public void initWakeLock(Activity activity) {
        //获取电源管理器对象
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // A lock of an earlier call is released before its field is replaced.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        wakeLock.acquire();
    }

    /**
     * Posts a success event; initFailed posts the same event type with false, so subscribers tell
     * the two apart by its success flag.
     */
    private void initSuccess() {
        Log.e(tag, "initSuccess");
        EventBusInitDriverType busInitDriverType = new EventBusInitDriverType();
        busInitDriverType.setSuccess(true);
        EventBus.getDefault().post(busInitDriverType);
    }

    private void initFailed() {
        Log.e(tag, "initFailed");
        EventBusInitDriverType busInitDriverType = new EventBusInitDriverType();
        busInitDriverType.setSuccess(false);
        EventBus.getDefault().post(busInitDriverType);
    }
}
