package com.draratra.driver95128.okhttps;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Like OkCallBack (both outcomes on the main looper) but silent on errors: no toast, and the
 * progress dialog is left to the caller.
 */
public abstract class NoTipOkCallBack extends StringCallback {
    private Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public void onError(final Call call, final Exception e, final int id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                NoTipOkCallBack.this.onFailure(call, e, id);
            }
        });
    }
    @Override
    public void onResponse(final String response, final int id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                NoTipOkCallBack.this.onResponse(id, response);
            }
        });
    }
    public abstract void onResponse(int id, String result);
    public abstract void onFailure(Call call, Exception e, int id);
}
