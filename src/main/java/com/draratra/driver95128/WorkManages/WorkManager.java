/*
 * Keeps the driver's work state in one shared instance and drives clock-in, clock-out and
 * passenger-status changes. initDriverState must be called first: it stores the activity, listener
 * and token that later requests use, and it starts the start-up loads through InitDriverManager.
 * startWork and endWork send the same request, and the reply's work_on decides isWorking, the
 * order type, the listener call and the sound played. changeCareType asks the server whether a
 * passenger is aboard and switches the order type and spoken prompt to match.
 */
package com.draratra.driver95128.WorkManages;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.beans.HasPassengerBean;
import com.draratra.driver95128.beans.StartOrStopWorkBean;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.GpsUtil;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.Say;

import okhttp3.Call;

/**
 * 工作状态管理
 */

public class WorkManager {
    private String tag = "WorkManager";
    private static WorkManager workManager = null;
    private Activity mContext;
    private String user_token;
    private int uid = 0;
    public WorkListener workListener;
    //当前工作状态  ture为 正在上班状态(接单状态);  false为下班状态(不接单状 )
    public boolean isWorking = false;
    //支持的接单类型模式
    public String take_types = "";

    /**
     * Creates the instance on the first call, and each later call returns that same object;
     * InitDriverManager also writes isWorking and take_types into it.
     */
    public static WorkManager getInstance() {
        if (workManager == null) {
            workManager = new WorkManager();
        }
        return workManager;
    }

    private InitDriverManager initDriverManager;

    /**
     * 初始化司机工作状态
     */
    public void initDriverState(Activity context,
                                WorkListener mWorkListener, String token, int mUid) {
        // startWork, endWork and changeCareType read mContext and user_token, so this must run
        // first. One InitDriverManager is reused, and its requests go out together.
        mContext = context;
        workListener = mWorkListener;
        user_token = token;
        uid = mUid;
        if (initDriverManager == null)
            initDriverManager = new InitDriverManager();
        initDriverManager.initGetReceiptSet(token);
        initDriverManager.initGetNaviSet(token);
        initDriverManager.getDriverState(context, token, mUid, mWorkListener);
    }

    public void startWork() {
        startOrStopWork(true);
    }

    public void endWork() {
        startOrStopWork(false);
    }

    /**
     * 监听获取是否载客
     */
    private OkCallBack hasPassenger = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "hasPassenger_onfaile");
        }

        @Override
        public void onResponse(int id, String data) {
            Log.e(tag, "hasPassenger=" + data);
            MyUtils.dismissProgress();
            HasPassengerBean hasPassengerBean = new Gson().fromJson(data,
                    new TypeToken<HasPassengerBean>() {
                    }.getType());
            if (hasPassengerBean.getRet() == Constants.SUCCESS) {
                int work_st = hasPassengerBean.getData().getWork_st();
                //work_st为1时为空车(0)，否则为载客中/预约接中(2)
                OrderManager.getInstance().setOrderType(work_st == 1 ? 0 : 2);
                // Example: work_st 1 gives type 0, so the empty-car prompt is spoken and
                // sendDelayed runs; any other work_st gives type 2 and the loaded prompt.
                if (OrderManager.getInstance().getOrderType() != 0) {
                    Say.startTTS("载客中");
                } else {
                    Say.startTTS("空车");
                    OrderManager.getInstance().sendDelayed();
                }
            } else {
                // On a non-success ret the code is handled by MyUtils.checkRet and the server's
                // msg is shown, and the order type is left as it was.
                MyUtils.checkRet(mContext, hasPassengerBean.getRet());
                MyUtils.showErrorMsg(hasPassengerBean.getMsg());
            }
        }
    };

    /**
     * This needs mContext and user_token from initDriverState; the progress shown here is
     * dismissed in hasPassenger's onResponse.
     */
    public void changeCareType() {
        MyUtils.showProgress(mContext, null);
        RequestManager.getInstance().requestTaxiHasPassenger(hasPassenger, user_token);
    }

    /**
     * 监听上班/下班打卡
     */
    private OkCallBack startWorkCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "startWorkCallBack_onFailure");

        }

        @Override
        public void onResponse(int id, String data) {
            Log.e(tag, "startWorkCallBack=" + data);
            MyUtils.dismissProgress();
            StartOrStopWorkBean startOrStopWorkBean = new Gson().fromJson(data,
                    new TypeToken<StartOrStopWorkBean>() {
                    }.getType());
            if (startOrStopWorkBean.getRet() == Constants.SUCCESS) {
                // Any work_on other than 0 counts as working, e.g. 1 gives true and 0 gives false,
                // so the server's answer, not the action requested, sets the state.
                isWorking = startOrStopWorkBean.getData().getWork_on() != 0;
                Log.e("OrderManager", "isWorking=" + isWorking);
                int work_st = startOrStopWorkBean.getData().getWork_st();
                //work_st为1时为空车(0)，否则为载客中/预约接中(2)
                OrderManager.getInstance().setOrderType(work_st == 1 ? 0 : 2);
                if (isWorking) {
                    Boolean has_ballast = startOrStopWorkBean.getData().getHas_ballast() == 1;
                    workListener.startWorkListener(has_ballast);
                    int is_undone = startOrStopWorkBean.getData().getIs_undone();
                    // is_undone 0 means no unfinished order: the start sound plays, GPS is checked
                    // and sendDelayed runs. Otherwise the unfinished order is shown instead.
                    if (is_undone == 0) {
                        //返回值为0则是代表无未结束订单 播放订单语音
                        Say.playMedia("start_order.m4a");
                        if (!GpsUtil.isOPen(mContext)) {
                            MyUtils.showGpsDialog(mContext);
                        }
                        OrderManager.getInstance().sendDelayed();

                    } else {
                        //存在未完成订单 显示订单
                        OrderManager.getInstance().showUnFinishOrder(mContext);
                    }
                } else {
                    Say.playMedia("stop_order.m4a");
                    workListener.endWorkListener();
                }
            } else {
                MyUtils.checkRet(mContext, startOrStopWorkBean.getRet());
            }
            // The server message is shown on success and on failure alike.
            MyUtils.showErrorMsg(startOrStopWorkBean.getMsg());
        }
    };

    /**
     * 上班或下班打卡
     */
    private void startOrStopWork(Boolean is_StartWork) {
        // Any speech in progress is stopped before either branch runs.
        Say.stopTTS();
        // A request is sent only when both coordinates are non-zero. Before the first fix, with
        // longitude 0, the call falls to the GPS dialog or the toast instead. Start and stop send
        // the same request, and is_StartWork changes only the progress text.
        if (MyApplication.getInstance().longitude != 0 && MyApplication.getInstance().latitude != 0) {
            Log.e(tag, "isStartWork=" + is_StartWork);
            if (is_StartWork) MyUtils.showProgress(mContext, "上班打卡中");
            else MyUtils.showProgress(mContext, "下班打卡中");
            RequestManager.getInstance().requestGoToWork(startWorkCallBack,
                    mContext, MyApplication.getInstance().longitude,
                    MyApplication.getInstance().latitude, "0",
                    user_token);
        } else if (!GpsUtil.isOPen(mContext) && mContext != null && !mContext.isFinishing()) {
            //打开GPS
            MyUtils.showGpsDialog(mContext);
        } else {
            // Reached when the location is still 0 but GPS is on, or when the activity is null or
            // finishing.
            MyUtils.showToast("获取定位信息失败,请稍后再试");
        }
    }
}
