package com.draratra.driver95128;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.services.MyMqttService;
import com.draratra.driver95128.utils.SerializeUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Dispatcher;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import server.Accounts;
import server.DacheServer;

/** What the tests need around the app: the server replacement, the MQTT broker, a wait that idles the main looper. */
public class TestEnv {
    private static DacheServer server;
    private static Process broker;
    private static int brokerPort;

    /** The server replacement, started once; the app's https://dache.example/ points at it. */
    public static synchronized DacheServer server() throws Exception {
        if (server == null) {
            System.setProperty("dache.mqtt", "tcp://127.0.0.1:" + broker());
            server = DacheServer.start(0);
            System.setProperty("dache.server", server.base());
        }
        return server;
    }

    /** Debian's mosquitto on a free port of 127.0.0.1, started once. */
    public static synchronized int broker() throws Exception {
        if (broker == null) {
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            File conf = File.createTempFile("mosquitto", ".conf");
            java.nio.file.Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n").getBytes());
            String bin = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
            broker = new ProcessBuilder(bin, "-c", conf.getPath()).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
            for (int i = 0; i < 100; i++) {
                try (java.net.Socket ignored = new java.net.Socket("127.0.0.1", port)) {
                    brokerPort = port;
                    return port;
                } catch (java.io.IOException e) {
                    Thread.sleep(50);
                }
            }
            throw new IllegalStateException("mosquitto did not start");
        }
        return brokerPort;
    }

    private static Application hostApp;
    private static ServiceController<MyMqttService> mqttHost;
    private static ServiceController<MqttService> paho;
    private static long fixNanos;

    /** The platform's part for the app's services: binds Paho's MqttService, runs the started MyMqttService intents. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != hostApp) {
            hostApp = app;
            mqttHost = null;
            Intent bind = new Intent(app, MqttService.class);
            paho = Robolectric.buildService(MqttService.class, bind).create();
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), paho.get().onBind(bind));
        }
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MyMqttService.class.getName())) {
                mqttHost = mqttHost == null ? Robolectric.buildService(MyMqttService.class, i).create() : mqttHost.withIntent(i);
                mqttHost.startCommand(0, 0);
            }
        }
    }

    /**
     * The app's process ends with its test: its MQTT client hears no more, and Paho's service closes the
     * connection (else the broker drops it later, unpinged, and the old client's connectionLost runs in a later test).
     */
    static void endServices() {
        if (MyMqttService.mqttAndroidClient != null) MyMqttService.mqttAndroidClient.unregisterResources();
        if (paho != null) paho.destroy();
        paho = null;
        hostApp = null;
    }

    /** Feeds a GPS fix, one collection interval (5 s) after the previous one, and advances the clock by it. */
    public static void fix(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(fixNanos += 5_000_000_000L);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).simulateLocation(l);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
    }

    /** A driver in the given login state, logged in on the server and saved as the app saves it. */
    public static Accounts.User driver(String phone, int status) throws Exception {
        Accounts accounts = server().accounts;
        Accounts.User u = accounts.create(phone);
        u.status = status;
        UserBean bean = new UserBean();
        bean.setUid(u.uid);
        bean.setPhone(u.phone);
        bean.setToken(accounts.login(u));
        bean.setLoginState(status);
        SerializeUtils.writeToFile("user_bean", bean);
        return u;
    }

    /** A new process: the static location client of an earlier test's app goes, a new one starts. */
    public static void newLocationClient() {
        if (MyApplication.mlocationClient != null) MyApplication.mlocationClient.stopLocation();
        MyApplication.mlocationClient = null;
        MyApplication.getInstance().initLocation();
    }

    /** A test step that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs the step with the server out of reach: the app's requests fail to connect. */
    public static void serverDown(Step step) throws Exception {
        System.setProperty("dache.server", "http://127.0.0.1:1/");
        try {
            step.run();
        } finally {
            System.setProperty("dache.server", server().base());
        }
    }

    /** Waits until no request is on its way and the main looper has handled every reply. */
    public static void settle() throws Exception {
        Dispatcher d = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> d.runningCallsCount() + d.queuedCallsCount() == 0 && Shadows.shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Idles the main looper until the condition holds (replies of the server arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
