// Stand-in for Tencent XG push's XGPushBaseReceiver (not served): receives the broadcast that
// XGPushManager sends after each operation and hands it to the matching callback.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    /** Action of the operation-result broadcast (register the receiver for it). */
    public static final String ACTION = "com.tencent.android.tpush.action.CALLBACK";
    static final String EXTRA_KIND = "kind";
    static final String EXTRA_CODE = "code";
    static final String EXTRA_TEXT = "text";
    static final int REGISTER = 1;
    static final int SET_TAG = 2;
    static final int DELETE_TAG = 3;
    static final int SET_ACCOUNT = 4;
    static final int DELETE_ACCOUNT = 5;

    @Override
    public void onReceive(Context context, Intent intent) {
        int code = intent.getIntExtra(EXTRA_CODE, 0);
        String text = intent.getStringExtra(EXTRA_TEXT);
        // Only register, tag and account results arrive here, and unknown kinds are dropped.
        // Unregister results, text messages, and notification clicks or shows are never
        // dispatched, though the XG receiver delivers those too.
        switch (intent.getIntExtra(EXTRA_KIND, 0)) {
            case REGISTER:
                onRegisterResult(context, code, new XGPushRegisterResult(text));
                break;
            case SET_TAG:
                onSetTagResult(context, code, text);
                break;
            case DELETE_TAG:
                onDeleteTagResult(context, code, text);
                break;
            case SET_ACCOUNT:
                onSetAccountResult(context, code, text);
                break;
            case DELETE_ACCOUNT:
                onDeleteAccountResult(context, code, text);
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult message);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);
}
