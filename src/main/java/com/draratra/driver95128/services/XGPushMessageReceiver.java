/*
 * Receives callbacks from the Tencent push service and logs their outcomes. Registration results
 * and text messages are ignored. The unregister, tag and account callbacks build a success or
 * failure message from the error code. A failed tag set is re-requested immediately, so each
 * further failure triggers another request.
 */
package com.draratra.driver95128.services;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 信鸽推送接受者
 */

public class XGPushMessageReceiver extends XGPushBaseReceiver {
    public static final String tag = "TPush";
    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {

    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        Log.e(tag,"onUnregisterResult");
        // With a null context, only the entry log is written and no result text is built.
        if (context == null) {
            return;
        }
        String text = "";
        // An error code of 0 means success; any other value is appended to the failure text.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.e(tag, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        Log.e(tag,"onSetTagResult");
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            // 设置失败时重试
            XGPushManager.setTag(context, tagName);
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.e(tag, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        Log.e(tag,"onDeleteTagResult");
        if (context == null) {
            return;
        }
        String text = "";
        // Same zero-means-success rule as for setting tags, but a failed delete is only logged,
        // not retried.
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.e(tag, text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {

    }

    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        Log.e(tag, "onNotificationClickedResult:");
    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        Log.e(tag, "onNotificationShowedResult:");
    }

    @Override
    public void onSetAccountResult(Context context, int i, String s) {
        // Only the message string is logged; the integer result code is ignored.
        Log.e(tag, "设置帐号结果处理:" + s);
    }

    @Override
    public void onDeleteAccountResult(Context context, int i, String s) {
        Log.e(tag, "删除帐号结果处理:" + s);
    }

}
