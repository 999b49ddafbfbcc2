// Stand-in for Baidu speech's EventManagerFactory (not served). No recogniser runs here: a run
// hands a recognised wake word to wakeUp(word), which reaches every listening "wp" manager.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {
    private static final List<EventManager> managers = new CopyOnWriteArrayList<>();

    public static EventManager create(Context context, String name) {
        EventManager manager = new EventManager(name);
        managers.add(manager);
        return manager;
    }

    /** Delivers "wp.data" with {"word": word} on the main looper; false when nothing is listening. */
    public static boolean wakeUp(String word) {
        final String params = "{\"errorCode\":0,\"errorDesc\":\"wakup success\",\"word\":" + JSONObject.quote(word) + "}";
        boolean delivered = false;
        for (final EventManager manager : managers) {
            if ("wp".equals(manager.getChannel()) && manager.isListening()) {
                delivered = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (manager.isListening()) {
                            manager.dispatch("wp.data", params);
                        }
                    }
                });
            }
        }
        return delivered;
    }
}
