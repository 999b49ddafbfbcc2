// Stand-in for the Baidu ASR demo core's MyWakeup (not served): the "wp" channel of
// EventManagerFactory; a word handed to EventManagerFactory.wakeUp reaches the listener while started.
package com.baidu.aip.asrwakeup3.core.wakeup;

import android.content.Context;

import com.baidu.aip.asrwakeup3.core.util.MyLogger;
import com.baidu.aip.asrwakeup3.core.wakeup.listener.IWakeupListener;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class MyWakeup {
    private static final String TAG = "MyWakeup";
    private final EventManager wakeup;

    public MyWakeup(Context context, final IWakeupListener listener) {
        wakeup = EventManagerFactory.create(context, "wp");
        wakeup.registerListener(new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                MyLogger.info(TAG, name + " " + params);
                if ("wp.data".equals(name)) {
                    try {
                        listener.onSuccess(new JSONObject(params).getString("word"), params);
                    } catch (JSONException e) {
                        MyLogger.info(TAG, "bad wake-up data: " + params);
                    }
                } else if ("wp.exit".equals(name)) {
                    listener.onStop();
                }
            }
        });
    }

    public void start(Map<String, Object> params) {
        String json = new JSONObject(params).toString();
        MyLogger.info(TAG, "wp.start " + json);
        wakeup.send("wp.start", json, null, 0, 0);
    }

    public void stop() {
        wakeup.send("wp.stop", null, null, 0, 0);
    }
}
