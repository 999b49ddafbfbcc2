/*
 * Runs a self-check screen that tests four conditions and shows a normal or error badge with a
 * fix-it action for each: the MQTT connection, the location fix, the server's on-duty status, and
 * push-notification permission and registration. Tapping the start button disables it, starts a
 * rotating spinner and fires all four checks together; each check writes its result straight into
 * its row by toggling a progress spinner, a badge and an action label. Only the notification
 * results call againCheck, so the start button comes back when the notification check finishes,
 * whatever the other checks are doing. Fix-it actions either post a delayed message to
 * checkHandler, which re-runs the matching check after 5 seconds, or return through
 * onActivityResult (request code 673) and onRequestPermissionsResult. locationState carries the
 * last location failure code from setLocationFailed to the click handler, which uses it to pick
 * the settings screen to open.
 */
package com.draratra.driver95128.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.beans.CheckWorkTypeBean;
import com.draratra.driver95128.beans.GoToWorkBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.services.MyMqttService;
import com.draratra.driver95128.utils.GpsUtil;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.Type;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself with MyActivityManager in onCreate and closes through
 * MyActivityManager.removeActivity, in the back button, in the go-to-work action and when no saved
 * user exists.
 */
public class ErrorCheckActivity extends AppCompatActivity {

    private TextView title_left, title_center, title_right;
    private TextView tv_order_type, tv_care_power, tv_location_error_name, tv_location_error_value;
    private TextView tv_open_location, tv_listen_set_type, tv_listen_state, tv_lock_set_type, tv_lock_value,
            tv_open_runlock, tv_server_set_type, tv_server_value, tv_open_server, tv_notifaction_type, tv_notifaction_value,
            tv_open_notifaction;
    private RelativeLayout rl_location_type;
    private ImageView iv_start_check, iv_route, iv_route_bg;
    private RelativeLayout rl_order_way;
    private SpinKitView work_progress,location_progress, mqtt_progress;
    private RelativeLayout rl_listen_set;
    private TextView tv_location_tip;
    private TextView tv_location_type;
    private RelativeLayout rl_notification_set;
    private TextView tv_order_way_type;
    private TextView tv_open_mqtt;
    /**
     * Loaded in bindView with a linear interpolator so the spinner turns at constant speed;
     * started by the start-check click and cleared in againCheck.
     */
    private Animation rotate;
    private int progress = 0;
    private String tag = "ErrorCheckActivity";
    private CountDownTimer countDownTimer;
    /**
     * Read from the saved UserBean in bindView and sent with every on-duty status request; stays
     * null when no saved user exists.
     */
    private String userToken;
    private SpinKitView notifacation_progress;
    private TextView tv_go_work;


    /**
     * Created as a field of the activity, so it binds to the looper of the thread that builds the
     * activity; onClick posts delayed messages here and msg.arg1 picks the check to re-run.
     */
    @SuppressLint("HandlerLeak")
    private Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //用于延时检测Mqtt状态
            if (msg.arg1 == 1) {
                checkMqtt();
            }
            //打开位置权限，延时检测位置权限
            if (msg.arg1 == 2) {
                // Clears the spinner shown by the fix action and labels the button "重新检测";
                // checkLocation then overwrites this, hiding the button on success or setting
                // "前往设置" again on failure.
                location_progress.setVisibility(View.GONE);
                tv_open_location.setVisibility(View.VISIBLE);
                tv_open_location.setText("重新检测");
                checkLocation();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent));
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        MyActivityManager.getInstance().addActivity(this);
        // initView must run before initClick, because the listeners are attached to views that
        // bindView looks up.
        initView();
        initClick();
    }

    protected void initView() {
        // The layout has to be set before bindView, or every findViewById call returns null.
        setContentView(R.layout.layout_error_check);
        //绑定控件
        bindView();
    }

    private void bindView() {
        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        title_right = findViewById(R.id.title_right);
        title_center.setText("异常检测");
        title_right.setText("设置教程");

        tv_order_way_type = findViewById(R.id.tv_order_way_type);
        tv_order_type = findViewById(R.id.tv_order_type);
        tv_care_power = findViewById(R.id.tv_care_power);
        tv_location_error_name = findViewById(R.id.tv_location_error_name);
        tv_location_error_name.setTypeface(MyApplication.getInstance().font_middle);
        tv_location_error_value = findViewById(R.id.tv_location_error_value);
        tv_open_location = findViewById(R.id.tv_open_location);
        tv_listen_set_type = findViewById(R.id.tv_listen_set_type);
        tv_listen_state = findViewById(R.id.tv_listen_state);
        tv_lock_set_type = findViewById(R.id.tv_lock_set_type);
        tv_lock_value = findViewById(R.id.tv_lock_value);
        tv_open_runlock = findViewById(R.id.tv_open_runlock);
        tv_server_set_type = findViewById(R.id.tv_server_set_type);
        tv_server_value = findViewById(R.id.tv_server_value);
        tv_open_server = findViewById(R.id.tv_open_server);
        //通知栏设置
        tv_notifaction_type = findViewById(R.id.tv_notifaction_type);
        tv_notifaction_value = findViewById(R.id.tv_notifaction_value);
        tv_open_notifaction = findViewById(R.id.tv_open_notifaction);
        //定位权限
        rl_location_type = findViewById(R.id.rl_location_type);
        tv_location_tip = findViewById(R.id.tv_location_tip);
        tv_location_type = findViewById(R.id.tv_location_type);
        rl_listen_set = findViewById(R.id.rl_listen_set);
        //开始按钮
        iv_start_check = findViewById(R.id.iv_start_check);
        //转圈
        iv_route = findViewById(R.id.iv_route);
        //转圈背景
        iv_route_bg = findViewById(R.id.iv_route_bg);
        //Mqtt连接状态
        rl_order_way = findViewById(R.id.rl_order_way);
        tv_open_mqtt = findViewById(R.id.tv_open_mqtt);

        work_progress = findViewById(R.id.work_progress);
        mqtt_progress = findViewById(R.id.mqtt_progress);
        location_progress = findViewById(R.id.location_progress);
        rl_notification_set = findViewById(R.id.rl_notification_set);
        notifacation_progress = findViewById(R.id.notifacation_progress);
        tv_go_work = findViewById(R.id.tv_go_work);

        //初始化旋转动画
        rotate = AnimationUtils.loadAnimation(this, R.anim.anim_check_rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotate.setInterpolator(linearInterpolator);

        // Over 10000 ms with 500 ms ticks, progress grows by 5 per tick, reaching roughly 100
        // after about 20 ticks; onFinish then waits one more second before resetting progress to
        // 0.
        countDownTimer = new CountDownTimer(10000, 500) {
            @Override
            public void onTick(long l) {
                progress = progress + 5;
            }

            @Override
            public void onFinish() {
                new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        progress = 0;
                    }
                }.start();
            }
        };

        // The stored object is cast to UserBean to get the token; without a saved user the login
        // screen opens and this activity is removed from the manager.
        Object userBean = SerializeUtils.readServiceListFromFile(Constants.USER_BEAN);
        if (userBean != null) {
            UserBean bean = (UserBean) userBean;
            userToken = bean.getToken();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 673 is the request code used by both intents in jumpToNotifacationSet; the check re-runs
        // on return regardless of resultCode, so the live notification state decides the badge.
        if (requestCode == 673) { //通知栏权限检测
            checkXg();
        }
    }

    /**
     * Every clickable view shares the one onclick listener, which routes by view id.
     */
    private void initClick() {
        title_left.setOnClickListener(onclick);
        title_right.setOnClickListener(onclick);
        tv_open_location.setOnClickListener(onclick);
        tv_open_runlock.setOnClickListener(onclick);
        tv_open_server.setOnClickListener(onclick);
        tv_open_notifaction.setOnClickListener(onclick);
        iv_start_check.setOnClickListener(onclick);
        tv_open_mqtt.setOnClickListener(onclick);
        tv_go_work.setOnClickListener(onclick);
    }


    //点击事件
    private View.OnClickListener onclick = new View.OnClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(ErrorCheckActivity.this);
                    break;
                case R.id.title_right:   //设置教程
                    Intent tutorialI = new Intent(ErrorCheckActivity.this, MyWebActivity.class);
                    tutorialI.putExtra(Constants.WEB_URL, Constants.WEB_URLS.getTutorial());
                    startActivity(tutorialI);
                    break;
                case R.id.tv_open_location://位置服务未开启异常
                    // The label text picks the mode: "前往设置" is set only by setLocationFailed and
                    // means open a fix; any other text re-runs the check directly.
                    if (tv_open_location.getText().equals("前往设置")) {
                        location_progress.setVisibility(View.VISIBLE);
                        tv_open_location.setVisibility(View.GONE);
                        // locationState holds the code from the last failure. For example, 12
                        // (missing permission) requests ACCESS_COARSE_LOCATION, 1654 opens the GPS
                        // switch, 4 opens the data roaming settings, and 0 or anything else
                        // restarts location through MyApplication.
                        if (locationState == 4) {    //网络问题
                            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                            startActivity(intent);
                        } else if (locationState == 12) {    //位置权限
                            MyUtils.requestPermissions(ErrorCheckActivity.this, Constants.LOCATION_PERMISSION_CODE, Manifest.permission.ACCESS_COARSE_LOCATION);
                        } else if (locationState == 1654) {   //gps开关
                            GpsUtil.openGPS(ErrorCheckActivity.this);
                        } else {
                            //从新定位
                            MyApplication.getInstance().initLocation();
                        }
                        // Whatever fix was tried, arg1 = 2 makes checkHandler re-run the location
                        // check after 5000 ms. In the permission path, onRequestPermissionsResult
                        // may also re-run it, so the check can run twice.
                        Message checkLocatMsg = new Message();
                        checkLocatMsg.arg1 = 2;
                        checkHandler.sendMessageDelayed(checkLocatMsg, 5000);
                    } else {
                        checkLocation();
                    }
                    break;
                case R.id.tv_open_runlock://运行锁定异常
                    Intent runLockI = new Intent(ErrorCheckActivity.this, MyWebActivity.class);
                    runLockI.putExtra(Constants.WEB_URL, Constants.WEB_URLS.getRunning_lock());
                    startActivity(runLockI);
                    break;
                case R.id.tv_open_server://后台运行锁定
                    Intent serverI = new Intent(ErrorCheckActivity.this, MyWebActivity.class);
                    serverI.putExtra(Constants.WEB_URL, Constants.WEB_URLS.getBackgrounder());
                    startActivity(serverI);
                    break;
                case R.id.tv_open_notifaction: //通知栏权限

                    // The spinner shown here is hidden again by notifaicationSuccess or
                    // notifactionFailed; in the settings path that happens after onActivityResult
                    // runs checkXg.
                    notifacation_progress.setVisibility(View.VISIBLE);
                    tv_open_notifaction.setVisibility(View.GONE);
                    // With notifications enabled, the push token decides the result: an empty
                    // token is reported as a failure with the label "未连接". With notifications
                    // disabled, the settings screen opens instead.
                    if (XGPushManager.isNotificationOpened(ErrorCheckActivity.this)) {
                        String token = XGPushConfig.getToken(ErrorCheckActivity.this);
                        if (TextUtils.isEmpty(token)) {
                            notifactionFailed("未连接");
                        } else {
                            notifaicationSuccess();
                        }

                    } else {
                        //去开启通知栏权限
                        jumpToNotifacationSet();
                    }

                    break;

                case R.id.tv_open_mqtt: //点击开启mqtt连接
                    // Hides the badge and button and shows the spinner, restarts the service
                    // through MyApplication, then checks the static MQTT client again after 5000
                    // ms (arg1 = 1).
                    tv_order_way_type.setVisibility(View.GONE);
                    tv_open_mqtt.setVisibility(View.GONE);
                    mqtt_progress.setVisibility(View.VISIBLE);
                    MyApplication.getInstance().startService();
                    Message mqttMsg = new Message();
                    mqttMsg.arg1 = 1;
                    checkHandler.sendMessageDelayed(mqttMsg, 5000);
                    break;

                case R.id.tv_go_work: //设置上班状态
                    // onResponse sets "前往上班" whenever the server reply is a success; tapping it
                    // posts a GoToWorkBean with goWork true to EventBus subscribers and closes
                    // this screen. The failure paths set "重新检测", which repeats the request
                    // instead.
                    if (tv_go_work.getText().equals("前往上班")) {
                        GoToWorkBean goToWorkBean = new GoToWorkBean();
                        goToWorkBean.setGoWork(true);
                        EventBus.getDefault().post(goToWorkBean);
                        MyActivityManager.getInstance().removeActivity(ErrorCheckActivity.this);
                        Log.e(tag, "前往上班");
                    } else {
                        Log.e(tag, "重新检测");
                        checkWorkSet();
                    }
                    break;

                case R.id.iv_start_check: //开始自检命令
                    // Disabling the button keeps a second run from starting until againCheck
                    // re-enables it.
                    iv_start_check.setEnabled(false);
                    iv_route.startAnimation(rotate);
                    iv_route.setVisibility(View.VISIBLE);
                    iv_route_bg.setVisibility(View.VISIBLE);
                    iv_start_check.setVisibility(View.GONE);
                    // The MQTT and location checks finish synchronously here; the on-duty check
                    // answers through workTypeCallBack and the notification check through the push
                    // callback.
                    checkMqtt();//检测MQtt连接情况
                    checkLocation();//检测定位权限
                    checkWorkSet();//检测是否在班状态
                    checkXg();//检测通知栏权限
                    break;
            }

        }
    };

    /**
     * Shows the notification spinner and, when notifications are enabled, registers with the push
     * service and maps the callback to a badge. Both result methods go through runOnUiThread, so
     * they can be called from the callback's thread.
     */
    private void checkXg() {
        notifacation_progress.setVisibility(View.VISIBLE);
        boolean isNotificationOpened = XGPushManager.isNotificationOpened(ErrorCheckActivity.this);//通知栏权限
        Log.e(tag, "notificationOpened=" + isNotificationOpened);
        if (isNotificationOpened) {
            Log.e(tag, "notificationOpened=" + isNotificationOpened);
            XGPushManager.registerPush(ErrorCheckActivity.this, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    notifaicationSuccess();
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.e(tag, "errCode=" + errCode);
                    Log.e(tag, "msg=" + msg);
                    // Error code 10002 gets the same success badge as onSuccess; every other code
                    // shows the message from the push service.
                    if (errCode == 10002) {
                        notifaicationSuccess();
                    } else {
                        notifactionFailed(msg);
                    }
                }
            });
        } else {
            notifactionFailed("未开启通知栏通知");
        }

    }

    /**
     * 0 until the first failure; also the code for a location failure with network and permission
     * both present.
     */
    private int locationState = 0;

    /**
     * Success needs a non-null, started client, non-zero latitude and longitude, a non-empty
     * address and GPS switched on. Example: a fix with coordinates while GPS is off gives 1654.
     * Without a fix, the network test comes before the permission test, so with no connected
     * network the result is 4 even if permission is missing.
     */
    private void checkLocation() {
        if (MyApplication.mlocationClient != null) {
            if (MyApplication.mlocationClient.isStarted() && MyApplication.getInstance().latitude != 0 && MyApplication.getInstance().longitude != 0 && !TextUtils.isEmpty(MyApplication.getInstance().nowAddress)) {
                if (GpsUtil.isOPen(ErrorCheckActivity.this)) {
                    setLocationSucess();
                } else {
                    setLocationFailed(1654); //gps未开启
                }
            } else {
                //判断是手机定位权限还是手机开关未开启
                if (isNetworkAvailable(ErrorCheckActivity.this)) {
                    if (MyUtils.hasPermission(ErrorCheckActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        //位置获取失败
                        setLocationFailed(0);
                    } else {
                        //未获取位置权限
                        setLocationFailed(12);
                    }
                } else {
                    setLocationFailed(4); //网络问题
                }
            }
        } else {
            //位置获取失败
            setLocationFailed(0);
        }
    }

    /**
     * Shows the current address from MyApplication and hides both the fix button and the spinner.
     */
    private void setLocationSucess() {
        setMargin(rl_location_type);
        tv_location_type.setVisibility(View.VISIBLE);
        tv_open_location.setVisibility(View.GONE);
        tv_location_type.setBackgroundResource(R.drawable.shape_check_type_normal);
        tv_location_type.setText("正常");
        tv_location_error_value.setVisibility(View.VISIBLE);
        tv_location_tip.setVisibility(View.VISIBLE);
        tv_location_error_value.setText("当前位置:" + MyApplication.getInstance().nowAddress);
        tv_location_error_name.setVisibility(View.GONE);
        location_progress.setVisibility(View.GONE);
    }

    /**
     * Records the code for the click handler and sets the "前往设置" label that onClick tests to enter
     * fix mode; unknown codes fall to the default text.
     */
    private void setLocationFailed(int state) {
        locationState = state;

        setMargin(rl_location_type);
        tv_open_location.setVisibility(View.VISIBLE);
        tv_location_type.setVisibility(View.VISIBLE);

        tv_location_error_value.setVisibility(View.GONE);
        tv_location_tip.setVisibility(View.GONE);
        tv_location_type.setBackgroundResource(R.drawable.shape_check_type_error);
        tv_location_type.setText("异常");
        location_progress.setVisibility(View.GONE);
        tv_location_error_name.setVisibility(View.VISIBLE);
        tv_open_location.setText("前往设置");
        switch (state) {
            case 0:
                tv_location_error_name.setText("查询实时位置失败");
                break;
            case 4:
                tv_location_error_name.setText("请检查设备网络是否通畅");
                break;
            case 12:
                tv_location_error_name.setText("缺少定位权限");
                break;
            case 1654:
                tv_location_error_name.setText("GPS未开启,请开启GPS");
                break;
            default:
                tv_location_error_name.setText("查询实时位置失败");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the location request code is handled: a grant re-runs the location check, and a
        // denial or empty result shows a toast and leaves the badge as it was.
        if (requestCode == Constants.LOCATION_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限获取成功时重新检测定位
                checkLocation();
            } else {
                MyUtils.showToast("缺少定位权限");
            }
        }
    }

    /**
     * Reads the static client kept by MyMqttService; a null client and a disconnected client both
     * lead to setMqttFailed.
     */
    private void checkMqtt() {
        if (MyMqttService.mqttAndroidClient != null) {
            if (MyMqttService.mqttAndroidClient.isConnected()) {
                tv_order_way_type.setVisibility(View.VISIBLE);
                mqtt_progress.setVisibility(View.GONE);
                tv_open_mqtt.setVisibility(View.GONE);
                tv_order_way_type.setText("正常");
                tv_order_way_type.setBackgroundResource(R.drawable.shape_check_type_normal);
            } else {
                setMqttFailed();
            }
        } else {
            setMqttFailed();
        }
    }

    /**
     * Shows the button that restarts the MQTT service, together with the error badge.
     */
    private void setMqttFailed() {
        tv_open_mqtt.setVisibility(View.VISIBLE);
        tv_order_way_type.setVisibility(View.VISIBLE);
        mqtt_progress.setVisibility(View.GONE);
        setMargin(rl_order_way);
        tv_order_way_type.setText("异常");
        tv_order_way_type.setBackgroundResource(R.drawable.shape_check_type_error);
    }



    //判断是否在班状态
    private OkCallBack workTypeCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            work_progress.setVisibility(View.GONE);
            tv_listen_set_type.setBackgroundResource(R.drawable.shape_check_type_error);
            tv_listen_set_type.setText("异常");
            tv_listen_state.setText("网络检测失败,请重新检测");
            tv_go_work.setText("重新检测");
            tv_go_work.setVisibility(View.VISIBLE);
            tv_listen_set_type.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "result=" + result);
            // The spinner is hidden first, so it clears even when the body can't be parsed.
            work_progress.setVisibility(View.GONE);
            Gson gson = new Gson();
            Type beanType = new TypeToken<CheckWorkTypeBean>() {
            }.getType();
            CheckWorkTypeBean typeBean = null;
            // A body that isn't valid JSON leaves typeBean null, which the failure branch below
            // handles.
            try {
                typeBean = gson.fromJson(result, beanType);
            } catch (JsonSyntaxException e) {
            }
            // ret 200 with data is the only success. Any other ret shows the server's msg and
            // offers a re-check; an empty or unreadable body, or a 200 without data, does the
            // same with the fallback text.
            if (typeBean != null && typeBean.getRet() == Constants.SUCCESS && typeBean.getData() != null) {
                //上班状态
                int work_on = typeBean.getData().getWork_on();
                // Updates the shared WorkManager flag from the server, where any non-zero work_on
                // counts as working; both outcomes label tv_go_work "前往上班".
                WorkManager.getInstance().isWorking = work_on != 0;
                if (work_on != 0) {
                    tv_listen_set_type.setBackgroundResource(R.drawable.shape_check_type_normal);
                    tv_listen_set_type.setText("正常");
                    tv_go_work.setText("前往上班");
                    tv_listen_state.setText("设置正常,正在上班");
                    tv_listen_set_type.setVisibility(View.VISIBLE);
                } else {
                    tv_listen_set_type.setBackgroundResource(R.drawable.shape_check_type_error);
                    tv_listen_set_type.setText("异常");
                    tv_listen_state.setText("设置异常,当前未上班");
                    tv_go_work.setText("前往上班");
                    tv_go_work.setVisibility(View.VISIBLE);
                    tv_listen_set_type.setVisibility(View.VISIBLE);
                }
            } else {
                //获取失败
                tv_listen_set_type.setBackgroundResource(R.drawable.shape_check_type_error);
                tv_listen_set_type.setText("异常");
                tv_listen_state.setText("网络检测失败,请重新检测");
                tv_go_work.setText("重新检测");
                tv_go_work.setVisibility(View.VISIBLE);
                tv_listen_set_type.setVisibility(View.VISIBLE);
                MyUtils.showErrorMsg(typeBean == null || typeBean.getRet() == Constants.SUCCESS ? null : typeBean.getMsg());
            }

        }
    };


    /**
     * Shows the spinner and sends the request with the saved token; workTypeCallBack fills in the
     * row when the answer arrives.
     */
    private void checkWorkSet() {
        setMargin(rl_listen_set);
        work_progress.setVisibility(View.VISIBLE);
        RequestManager.getInstance().requestCheckWorkType(workTypeCallBack, userToken);

    }

    /**
     * Every result method calls this before its badge appears, setting the row's top margin to 22
     * dp. The cast requires the row to sit in a RelativeLayout parent.
     */
    private void setMargin(RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        lp.topMargin = dip2px(22);
        relativeLayout.setLayoutParams(lp);
    }

    /**
     * Rounds half up from dp to pixels: at density 2.0, 22 dp gives 22 × 2 + 0.5 = 44.5, truncated
     * to 44; at density 1.5 it gives 33.5, truncated to 33.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * True as soon as any network reports CONNECTED; a missing ConnectivityManager or a null
     * network list counts as no network.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo[] networkInfo = manager.getAllNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        for (int i = 0; i < networkInfo.length; i++) {
            if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the UI thread so the push callback can call it; it also ends the self-check run by
     * calling againCheck.
     */
    private void notifaicationSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //token正常
                notifacation_progress.setVisibility(View.GONE);
                setMargin(rl_notification_set);
                tv_notifaction_type.setVisibility(View.VISIBLE);
                tv_notifaction_type.setBackgroundResource(R.drawable.shape_check_type_normal);
                tv_notifaction_type.setText("正常");
                tv_notifaction_value.setText("设置正常,系统通知状态良好");
                againCheck();
            }
        });

    }

    /**
     * msg is either the push service's error text or one of this class's fixed strings; the fix
     * button is shown so the user can open notification settings.
     */
    private void notifactionFailed(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //通知异常
                notifacation_progress.setVisibility(View.GONE);
                setMargin(rl_notification_set);
                tv_notifaction_type.setVisibility(View.VISIBLE);
                tv_notifaction_type.setBackgroundResource(R.drawable.shape_check_type_error);
                tv_notifaction_type.setText("异常");
                tv_notifaction_value.setText(msg);
                tv_open_notifaction.setVisibility(View.VISIBLE);
                againCheck();
            }
        });
    }

    /**
     * Ends a run: stops and hides the spinner and background, then restores and re-enables the
     * start button.
     */
    private void againCheck(){
        iv_start_check.setEnabled(true);
        iv_route.clearAnimation();
        iv_route.setVisibility(View.GONE);
        iv_route_bg.setVisibility(View.GONE);
        iv_start_check.setVisibility(View.VISIBLE);
    }


    /**
     * Settings.ACTION_APP_NOTIFICATION_SETTINGS exists from API 26. If no activity handles it,
     * startActivityForResult throws and the catch opens the app details screen instead. Both
     * intents use 673, so onActivityResult re-runs checkXg either way.
     */
    private void jumpToNotifacationSet() {
        try {
            Intent intent = new Intent();
            //直接跳转到应用通知设置的代码
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivityForResult(intent, 673);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, 673);
        }
    }


}
