package com.draratra.driver95128;

import com.azhon.appupdate.manager.DownloadManager;
import com.draratra.driver95128.check_version.CheckVersionAndAdvert;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * The app as the tests host it (robolectric.properties): each test is one process of the app, and the end of a
 * process takes along what the JVM would keep for the next test: the screens on the (static) EventBus, which
 * would still answer its events, the MQTT connection (TestEnv.endServices), and the update check and its download
 * manager with their count of downloads and the context of the ended process.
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
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(CheckVersionAndAdvert.class, "checkVersionAndAdvert", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
    }
}
