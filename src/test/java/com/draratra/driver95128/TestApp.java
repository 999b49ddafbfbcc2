package com.draratra.driver95128;

import com.azhon.appupdate.manager.DownloadManager;
import com.draratra.driver95128.check_version.CheckVersionAndAdvert;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.Dispatcher;

import java.lang.reflect.Method;

/**
 * The app as the tests host it (robolectric.properties): each test is one process of the app, and the end of a
 * process takes along what the JVM would keep for the next test: the screens on the (static) EventBus, which
 * would still answer its events, the MQTT connection (TestEnv.endServices), the server requests under way, and
 * the update check and its download manager with their count of downloads and the context of the ended process.
 */
public class TestApp extends MyApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        TestEnv.endServices();
        // A request still under way would post its answer to the main looper of the next test, before that
        // test's app is set up; ended now, its answer is posted in time for the reset that follows this.
        Dispatcher requests = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        requests.cancelAll();
        try {
            for (int i = 0; i < 250 && requests.runningCallsCount() + requests.queuedCallsCount() > 0; i++) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(CheckVersionAndAdvert.class, "checkVersionAndAdvert", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
    }
}
