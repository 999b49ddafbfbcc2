/*
 * Uploads a driver's stored location points over MQTT. Points are read from the local database and
 * sent only once their count reaches the configured threshold, or whenever the caller forces it.
 * They are wrapped in a JSON envelope and published on the location topic through MyMqttService's
 * shared client; if that client is not connected, the application is asked to start the service
 * instead. A shared static HTTP callback handles compressed server replies: success posts the
 * driver's work duration and deletes acknowledged records, while 401 logs the user out.
 */
package com.draratra.driver95128.services;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.beans.DriverWorkTimeBean;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.utils.DeflaterUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经纬度管理器
 */

public class LocationManager implements LocationImp {
    private static String tag = "LocationManager";
    /**
     * Shared across responses and cleared before each fill, so only the ids from the current reply
     * are passed for deletion.
     */
    private static List<Long> pointList = new ArrayList<>();
    private static NoTipOkCallBack okCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            if (e != null && e.getMessage() != null) {
                Log.e(tag, "上传至java后台_onFailure=" + e.getMessage());
            }
        }

        @Override
        public void onResponse(int id, String result) {
            if (TextUtils.isEmpty(result)){
                return;
            }
            Log.e(tag, "上传至java后台_result=" + result);
            try {
                // The reply body is compressed and is unzipped before parsing; a missing key or
                // bad JSON throws JSONException, which ends handling with a printed stack trace.
                result = DeflaterUtils.unzipString(result);
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                // Only success and 401 are handled; any other ret value is ignored.
                switch (ret) {
                    case Constants.SUCCESS:
                        if (ret == Constants.SUCCESS) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                // The duration is posted to EventBus subscribers inside a
                                // DriverWorkTimeBean.
                                long driverDuration = data.getLong("duration");
                                DriverWorkTimeBean driverWorkTimeBean = new DriverWorkTimeBean();
                                driverWorkTimeBean.setDuration(driverDuration);
                                EventBus.getDefault().post(driverWorkTimeBean);
                                // successIds lists the record ids the server accepted; only those
                                // are removed from the local store, and any other points stay
                                // there for a later upload.
                                JSONArray successIds = data.getJSONArray("successIds");
                                pointList.clear();
                                for (int i = 0; i < successIds.length(); i++) {
                                    pointList.add(successIds.getLong(i));
                                }
                                DBManager.getInstance().deleteLocateRecords(pointList);
                            }
                        }
                        break;
                    case 401:
                        final Activity act = MyActivityManager.getInstance().currentActivity();
                        // Logout runs only when a live current activity exists to start the login
                        // screen from; otherwise a 401 leaves the session untouched.
                        if (act != null && !act.isFinishing()) {
                            // Writing null over the saved user clears the session before the
                            // service is stopped and the login screen opens with the isOthrePhone
                            // flag.
                            SerializeUtils.writeToFile(Constants.USER_BEAN, null);
                            MyApplication.getInstance().stopService();
                            Intent intent = new Intent(act, LoginActivity.class);
                            intent.putExtra("isOthrePhone", true);
                            act.startActivity(intent);
                            // 关闭除登录页外的所有Activity
                            for (Activity activity : MyActivityManager.getInstance().activityStack) {
                                String activityName = activity.getClass().getSimpleName();
                                if (!"LoginActivity".equals(activityName)) {
                                    activity.finish();
                                }
                            }
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 上传经纬度   上传方式：MQTT
     * @param uid   司机id
     */
    public static void upLocation(int uid, String userToken,Boolean isUpOnDestoryService) {
        // isUpOnDestoryService is unboxed, so it must not be null.
        Log.e(tag,"upLocation");
        try {
            //取出数据库中经纬度信息
            List locates = DBManager.getInstance().getLocateRecords(uid);
            // With no stored points nothing is sent, even when the upload is forced.
            if (locates == null || locates.size() <=0){
                return;
            }
            //判断上传频率   达到指定数量的经纬度点  才上传
            if (isUpOnDestoryService || locates.size() >= Constants.UPLOCATION_COUNT) {
                Gson gson = new Gson();
                String infoJson = gson.toJson(locates);
                //使用请求实体包裹  后台解析
                JSONObject object = new JSONObject();
                // The timestamp is in whole seconds, not milliseconds.
                object.put("timestamp", System.currentTimeMillis() / 1000);
                object.put("msg_type", "UPSTREAM_POINT");
                object.put("userToken", userToken);
                JSONObject dataJson = new JSONObject();
                // Wrapping the Gson output in an object string and parsing it back turns the list
                // into an org.json JSONArray, which can then be put into the envelope.
                String positionListTemp = "{positionList:" + infoJson + "}";
                JSONObject jsonListTemp = new JSONObject(positionListTemp);
                JSONArray jsonArray = jsonListTemp.getJSONArray("positionList");
                dataJson.put("positionList", jsonArray);
                object.put("data", jsonArray);
                Log.e(tag, "jsonObject=" + object);
                if (TextUtils.isEmpty(object.toString())) {
                    return;
                }
                // An empty topic means there is nowhere to publish, so the upload is skipped.
                if (TextUtils.isEmpty(Constants.LOCATION_SEND_TOPIC)) {
                    return;
                }
                //用指定Topic 发送
                sendMqttLocation(object.toString());
            } else {
                Log.e(tag, "本地经纬度点数=" + locates.size());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * 采用mqtt 方式上传，未连接时启动服务
     * @param infoJson
     * @throws MqttException
     */
    private static void sendMqttLocation(String infoJson) throws MqttException {
        // Publishes with QoS 1 and without the retained flag. Both listeners only log, so nothing
        // here removes the published points from the database.
        if (MyMqttService.mqttAndroidClient != null && MyMqttService.mqttAndroidClient.isConnected()) {
            MyMqttService.mqttAndroidClient.publish(Constants.LOCATION_SEND_TOPIC, infoJson.getBytes(), 1, false, MyApplication.getInstance(), new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e(tag, "消息发送成功");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(tag, "消息发送失败");
                }
            });
        } else {
            // When the client is missing or disconnected, the service is started instead and these
            // points stay stored for the next call.
            MyApplication.getInstance().startService();
        }
    }
}
