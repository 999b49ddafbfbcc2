/*
 * Robolectric tests that run the driver app's main screen against a local test server and check
 * both the screen and the server's record of the driver. setUp makes a fresh driver and grants
 * location permission. Each test then calls open(), which shows MainActivity and waits for the
 * MQTT subscription. tearDown closes the activity open() made, so a test that skips open() fails
 * there on a null controller.
 */
package com.draratra.driver95128;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver95128.WorkManages.InitDriverManager;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.activitys.MessageCenterActivity;
import com.draratra.driver95128.activitys.TimeManagementActivity;
import com.draratra.driver95128.services.MyMqttService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

import server.Accounts;
import server.DacheServer;
import server.WorkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WorkTest {
    /**
     * Static so the count survives JUnit's new instance per test: the first driver gets phone
     * 13770001000, the next 13770001001, so no two tests share an account.
     */
    private static int phones;
    private DacheServer server;
    private Accounts.User user;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** An approved driver, saved as logged in, with location permission. */
    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        user = TestEnv.driver("1377000" + (1000 + phones++), 4);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestEnv.newLocationClient();
    }

    /** The process ends: the screens leave the (static) EventBus. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        WorkApi.driver(user.uid).workOn = false;
    }

    /** Opens the main screen and waits for the driver state and the MQTT subscription. */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup();
        main = controller.get();
        assertTrue(MainActivity.isMainActivity);
        // runServices is called on every poll, so the wait covers the MQTT service started by the
        // activity until it logs its subscription message.
        TestEnv.waitFor(() -> {
            TestEnv.runServices();
            return ShadowLog.getLogsForTag("MyMqttService").stream().anyMatch(l -> "订阅成功".equals(l.msg));
        });
        assertEquals("5公里", ((TextView) main.findViewById(R.id.tv_receipt_range_value)).getText().toString());
    }

    private String work() {
        return ((TextView) main.findViewById(R.id.tv_work)).getText().toString();
    }

    /** An operator's address of the server. */
    private void op(String path) throws Exception {
        new URL(server.base() + path).openStream().close();
    }

    @Test
    public void startWorkUploadsPositionsShowsSystemMessageAndStops() throws Exception {
        open();
        long now = System.currentTimeMillis();
        // The span is 361000 - 1000 = 360000 ms, which is 360000 / 3600000 = 0.1 h, ending a
        // second before now.
        op("test/online?uid=" + user.uid + "&start=" + (now - 361000) + "&end=" + (now - 1000)); // 0.1 h earlier today
        // A fix is needed before the click: without one, starting work only shows a toast, as the
        // next test checks.
        TestEnv.fix(39.9042, 116.4074);
        main.findViewById(R.id.rl_work).performClick();
        TestEnv.waitFor(() -> "接单中".equals(work()));
        WorkApi.Driver d = WorkApi.driver(user.uid);
        assertTrue(d.workOn);
        // Five more fixes 0.001° apart in latitude: with the first one, six positions are expected
        // on the server, the last at 39.9042 + 5 × 0.001 = 39.9092.
        for (int i = 1; i <= 5; i++) {
            TestEnv.fix(39.9042 + i * 0.001, 116.4074);
        }
        // The wait also needs the app's local table of location records to be empty, not just the
        // server to hold six.
        TestEnv.waitFor(() -> d.positions.size() == 6
                && MyApplication.getInstance().daoSession.getLocateRecordsDao().count() == 0);
        assertEquals(39.9092, (Double) d.positions.get(5).get("latitude"), 1e-6);
        assertEquals(110000, d.positions.get(5).get("regioncode"));
        // One online figure: the upload's on the Work tab, the records' in the time screen.
        TestEnv.waitFor(() -> "0.1".equals(((TextView) main.findViewById(R.id.tv_service_time_value)).getText().toString()));
        TimeManagementActivity time = Robolectric.buildActivity(TimeManagementActivity.class).setup().get();
        TestEnv.waitFor(() -> ((TextView) time.findViewById(R.id.tv_time_today)).getText().toString().startsWith("0.1\n"));

        op("test/system_msg?uid=" + user.uid + "&title=Notice&content=Road+closed&flag=0");
        RecyclerView list = main.findViewById(R.id.recy_work);
        // One row appears in the Work tab list for the one system message sent.
        TestEnv.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Notice", ((TextView) list.getChildAt(0).findViewById(R.id.tv_sysmsg_item_title)).getText().toString());
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        LinearLayout notices = (LinearLayout) ((LinearLayout) centre.findViewById(R.id.ll_messages)).getChildAt(0);
        TestEnv.waitFor(() -> notices.getChildCount() == 1);
        assertEquals("Road closed", ((TextView) notices.getChildAt(0).findViewById(R.id.tv_row_desc)).getText().toString());

        main.findViewById(R.id.tv_off_work).performClick();
        TestEnv.waitFor(() -> "接单上班".equals(work()));
        assertFalse(d.workOn);
    }

    @Test
    public void startWorkWithoutARealFixShowsToast() throws Exception {
        open();
        // A mock provider's fix is refused: the fake-location dialog, and still no fix to work with.
        Location mock = new Location(LocationManager.GPS_PROVIDER);
        mock.setLatitude(39.9042);
        mock.setLongitude(116.4074);
        mock.setTime(System.currentTimeMillis());
        // Marked as from a mock provider, so the location client refuses it unless the app's
        // option allows mock fixes.
        mock.setMock(true);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(mock);
        // Five seconds of main-looper time let the fix arrive and the dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        main.findViewById(R.id.rl_work).performClick();
        assertTrue(ShadowToast.showedToast("获取定位信息失败,请稍后再试"));
        assertFalse(WorkApi.driver(user.uid).workOn);
    }

    @Test
    public void loggedInElsewhereStopsMqtt() throws Exception {
        open();
        // The same driver signs in again on the server, making the app's session the one logged in
        // elsewhere.
        server.accounts.login(user);
        TestEnv.fix(30.2741, 120.1551);
        main.findViewById(R.id.rl_work).performClick();
        TestEnv.waitFor(() -> {
            TestEnv.runServices();
            return MyMqttService.isStopMqtt;
        });
    }

    @Test
    public void offWorkMessageEndsWork() throws Exception {
        open();
        TestEnv.fix(31.2304, 121.4737);
        main.findViewById(R.id.rl_work).performClick();
        TestEnv.waitFor(() -> "接单中".equals(work()));
        // The app takes a forced off-work only if stamped (in whole seconds) after its driver state.
        while (System.currentTimeMillis() / 1000 <= InitDriverManager.initDriverTime / 1000) Thread.sleep(50);
        op("test/off_work?uid=" + user.uid);
        TestEnv.waitFor(() -> "接单上班".equals(work()));
        // The app's own work state is cleared too, not only the label.
        assertFalse(WorkManager.getInstance().isWorking);
    }
}
