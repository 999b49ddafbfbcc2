// Stand-in for the Baidu ASR demo core's MyLogger (not served): logs and forwards to a Handler.
package com.baidu.aip.asrwakeup3.core.util;

import android.os.Handler;
import android.util.Log;

public class MyLogger {
    private static Handler handler;

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
        if (handler != null) {
            handler.obtainMessage(0, "[" + tag + "] " + message).sendToTarget();
        }
    }
}
