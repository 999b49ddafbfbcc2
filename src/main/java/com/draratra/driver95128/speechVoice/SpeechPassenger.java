/*
 * Turns spoken wake-up keywords into order actions. The constructor creates a Baidu wake-up ("wp")
 * EventManager and registers eventListener. start() launches detection with the keyword file from
 * assets, and stop() halts it and unregisters the listener. Each keyword event is parsed and acted
 * on through the OrderManager singleton, but only while its order type is 1.
 */
package com.draratra.driver95128.speechVoice;

import android.content.Context;
import android.util.Log;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.WorkManages.OrderManager;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乘客语音管理
 *
 */
public class SpeechPassenger {

    private EventManager wakeup;
    private String tag = "SpeechPassenger";

    public SpeechPassenger(Context mContext) {
        Log.e(tag, "SpeechPassenger");
        // eventListener is set by a field initializer, so it is already assigned when the
        // constructor body registers it here.
        wakeup = EventManagerFactory.create(mContext, "wp");
        wakeup.registerListener(eventListener);
    }

    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(String name, String params, byte[] data, int offset, int length) {
            Log.e(tag, "name=" + name);
            Log.e(tag, "params=" + params);
            Log.e(tag, "offset=" + offset);
            Log.e(tag, "length=" + length);
            Log.e(tag, "orderType=" + OrderManager.getInstance().getOrderType());
            // A params string that is not JSON, or has no "word" key, throws JSONException; it is
            // printed and ends handling of that event.
            try {
                // Keywords are ignored unless the current order type is 1; any other type leaves
                // the order untouched.
                if (OrderManager.getInstance().getOrderType() == 1) {
                    JSONObject jsonObject = new JSONObject(params);
                    String word = jsonObject.getString("word");
                    if (word.equals("小加接单") || word.equals("小加抢单")) {
                        //抢单
                        Boolean isRobOrder = !OrderManager.getInstance().getIsReceiptOrder();
                        // The page flag decides which receive path runs. Both paths get the
                        // grab flag (getIsReceiptOrder is true for an assigned order).
                        if (MainActivity.isMainActivity) {
                            Log.e(tag, "出租车——执行抢单");
                            OrderManager.getInstance().receiveOrder(isRobOrder);
                        } else {
                            Log.e(tag, "专车——执行接单");
                            OrderManager.getInstance().otherPageReceiveOrder(isRobOrder);
                        }
                    }
                    // The cancel word declines the order (as the refuse button does), whichever page is
                    // showing.
                    if (word.equals("小加取消")) {
                        OrderManager.getInstance().cancelReceiptOrder();
                    }
                    if ("wp.exit".equals(name)) {
                        Log.e(tag, "唤醒已停止");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public void start() {
        // TreeMap keeps the keys sorted, so the start params JSON always has the same key order.
        // It turns off audio-volume callbacks and points the engine at the keyword model in
        // assets.
        Map<String, Object> json = new TreeMap<>();
        json.put("accept-audio-volume", false);
        json.put("kws-file", "assets:///WakeUp.bin");
        String s = new JSONObject(json).toString();
        Log.e(tag, "json=" + s);
        if (wakeup != null) {
            wakeup.send("wp.start", s, null, 0, 0);
        }
    }

    public void stop() {
        if (wakeup != null) {
            wakeup.send("wp.stop", "{}", null, 0, 0);
            wakeup.send("wp.stop", null, null, 0, 0);
            // Registration happens only in the constructor, so calling start() again on this
            // instance after stop() leaves eventListener detached.
            wakeup.unregisterListener(eventListener);
        }
    }

}
