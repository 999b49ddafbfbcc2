package com.draratra.driver95128;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * The app as the tests host it (robolectric.properties): each test is one process of the app, and the end of a
 * process takes along what the JVM would keep for the next test: the screens on the (static) EventBus, which
 * would still answer its events, and the MQTT connection (TestEnv.endServices).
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
    }
}
