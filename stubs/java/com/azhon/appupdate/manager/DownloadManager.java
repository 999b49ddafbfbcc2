// Stand-in for AppUpdate's DownloadManager (not served): downloads the apk over OkHttp into the
// app's external cache dir, reports to the configuration's listener on the main looper and then
// opens the install page.
package com.azhon.appupdate.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private static final String TAG = "AppUpdate";
    private static DownloadManager instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private String apkUrl;
    private String apkName;
    private int smallIcon;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private volatile boolean downloading;
    private Call call;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    /**
     * The icon is only stored; this stub shows no notification, whereas AppUpdate uses the small
     * icon for its download-progress notification.
     */
    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * The apk is fetched at once and always from the first byte, overwriting any earlier file,
     * while the configuration's breakpoint and notification settings are never consulted;
     * AppUpdate can resume a broken download and shows its progress in a notification.
     */
    public void download() {
        if (downloading) {
            return;
        }
        downloading = true;
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        final File apk = new File(dir, apkName);
        final UpdateConfiguration config = configuration;
        final OnDownloadListener listener = config.getOnDownloadListener();
        log(config, "download " + apkUrl + " -> " + apk);
        if (config.isShowBgdToast()) {
            Toast.makeText(context, "正在后台下载新版本…", Toast.LENGTH_SHORT).show();
        }
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.start();
                }
            });
        }
        final Call current = client.newCall(new Request.Builder().url(OkHttpUtils.rewriteUrl(apkUrl)).build());
        call = current;
        current.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                finish(c, config, e, null);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("download failed, response code: " + response.code());
                    }
                    final int max = (int) response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(apk);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        int done = 0;
                        int percent = -1;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (max <= 0 || done * 100L / max != percent) {
                                percent = max <= 0 ? -1 : (int) (done * 100L / max);
                                final int progress = done;
                                if (listener != null) {
                                    main.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.downloading(max, progress);
                                        }
                                    });
                                }
                            }
                        }
                    } finally {
                        out.close();
                    }
                    finish(c, config, null, apk);
                } catch (IOException e) {
                    finish(c, config, e, null);
                } finally {
                    response.close();
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
        downloading = false;
    }

    public void release() {
        configuration = new UpdateConfiguration();
        synchronized (DownloadManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void finish(final Call c, final UpdateConfiguration config, final Exception e, final File apk) {
        if (c == call) {
            downloading = false;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                OnDownloadListener listener = config.getOnDownloadListener();
                if (c.isCanceled()) {
                    log(config, "cancelled");
                    if (listener != null) {
                        listener.cancel();
                    }
                } else if (e != null) {
                    log(config, "error " + e);
                    if (listener != null) {
                        listener.error(e);
                    }
                } else {
                    log(config, "done " + apk);
                    if (listener != null) {
                        listener.done(apk);
                    }
                    if (config.isJumpInstallPage()) {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(install);
                    }
                }
            }
        });
    }

    private static void log(UpdateConfiguration config, String msg) {
        if (config.isEnableLog()) {
            Log.d(TAG, msg);
        }
    }
}
