// Stand-in for the Baidu ASR demo core's RecogWakeupListener (not served): posts wake-up events to a Handler.
package com.baidu.aip.asrwakeup3.core.wakeup.listener;

import android.os.Handler;

public class RecogWakeupListener implements IWakeupListener {
    private final Handler handler;

    public RecogWakeupListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(String word, String result) {
        handler.obtainMessage(0, "唤醒成功，唤醒词：" + word).sendToTarget();
    }

    @Override
    public void onStop() {
        handler.obtainMessage(0, "唤醒词识别结束").sendToTarget();
    }
}
