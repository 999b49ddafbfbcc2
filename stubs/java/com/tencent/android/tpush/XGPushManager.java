// Stand-in for Tencent XG push's XGPushManager (not served): no push server; registration gives a
// device token derived from the device and app, account and tags are kept here, and every
// operation answers through XGPushBaseReceiver.ACTION.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    static String token;
    static String account;
    static final Set<String> tags = new LinkedHashSet<>();

    public static void registerPush(final Context context, final XGIOperateCallback callback) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // XG gets its token from its server. Here the token is a name-based UUID of ANDROID_ID and
        // the package name, so it repeats across registrations on one device and app.
        token = UUID.nameUUIDFromBytes((device + "/" + context.getPackageName()).getBytes()).toString();
        if (XGPushConfig.debug) {
            Log.d("XGPush", "registered, token " + token);
        }
        final String registered = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(registered, 0);
                }
            }
        });
        answer(context, XGPushBaseReceiver.REGISTER, registered);
    }

    public static void bindAccount(Context context, String name) {
        account = name;
        answer(context, XGPushBaseReceiver.SET_ACCOUNT, name);
    }

    public static void delAccount(Context context, String name) {
        if (name != null && name.equals(account)) {
            account = null;
        }
        answer(context, XGPushBaseReceiver.DELETE_ACCOUNT, name);
    }

    public static void setTag(Context context, String tag) {
        tags.add(tag);
        answer(context, XGPushBaseReceiver.SET_TAG, tag);
    }

    public static void deleteTag(Context context, String tag) {
        tags.remove(tag);
        answer(context, XGPushBaseReceiver.DELETE_TAG, tag);
    }

    public static boolean isNotificationOpened(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private static void answer(Context context, int kind, String text) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_KIND, kind);
        // The code is always 0, so each operation reports success, whereas XG reports failures
        // with error codes.
        intent.putExtra(XGPushBaseReceiver.EXTRA_CODE, 0);
        intent.putExtra(XGPushBaseReceiver.EXTRA_TEXT, text);
        context.sendBroadcast(intent);
    }
}
