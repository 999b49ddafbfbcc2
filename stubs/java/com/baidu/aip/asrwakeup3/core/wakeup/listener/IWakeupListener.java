// Stand-in for the Baidu ASR demo core's IWakeupListener (not served).
package com.baidu.aip.asrwakeup3.core.wakeup.listener;

public interface IWakeupListener {
    /** result: the event's JSON parameters. */
    void onSuccess(String word, String result);

    void onStop();
}
