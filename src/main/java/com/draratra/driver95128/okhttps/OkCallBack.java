/*
 * Adapts the HTTP library's string callback so that both outcomes run on the main thread. On error
 * it dismisses the progress indicator, shows a network-error toast and then calls the subclass's
 * onFailure. On success it passes the body to the subclass's onResponse(id, result), whose
 * argument order differs from the library's so the two overloads stay distinct.
 */
package com.draratra.driver95128.okhttps;

import android.os.Handler;
import android.os.Looper;

import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.utils.MyUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public abstract class OkCallBack extends StringCallback {
    /**
     * Each instance posts to the main looper, so subclass callbacks may touch views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public void onError(final Call call, final Exception e,final int id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MyUtils.dismissProgress();
                MyUtils.showToast(MyApplication.getInstance().getString(R.string.network_error));
                // Runs after the toast, so subclasses never need to report the network error
                // themselves.
                OkCallBack.this.onFailure(call,e,id);
            }
        });
    }
    @Override
    public void onResponse(final String response, final int id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OkCallBack.this.onResponse(id,response);
            }
        });
    }
    public abstract void onResponse(int id,String result);
    public abstract void onFailure(Call call, Exception e, int id);
}
