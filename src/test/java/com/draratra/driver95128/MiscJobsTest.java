/*
 * Runs a logged-in driver's main screen against the test server to check push tag registration,
 * the app's notification sound and tap routing, the self-check screen, delivery orders and voice
 * commands. setUp gives each test a new driver account with location permission and a new location
 * client. open() starts MainActivity and waits for the MQTT service's log, and tearDown destroys
 * the screen and stops the listener. Most tests then trigger server events through HTTP test
 * endpoints or published messages. They wait on views, ShadowLog lines or server state. The Front
 * shadow records which task the app asks to bring forward.
 */
package com.draratra.driver95128;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.draratra.driver95128.activitys.ErrorCheckActivity;
import com.draratra.driver95128.activitys.ExpressReceiptingActivity;
import com.draratra.driver95128.activitys.ExpressedActivity;
import com.draratra.driver95128.activitys.SetReceiptActivity;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.beans.ExpressedBean;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.login_moudle.StartActivity;
import com.draratra.driver95128.utils.Say;

import com.baidu.speech.EventManagerFactory;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import server.Accounts;
import server.DacheServer;
import server.OrderApi;
import server.WorkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push, the app's notifications, the self-check, delivery orders, the wake word. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = {MiscJobsTest.Front.class})
public class MiscJobsTest {
    /** The address of the place nearest to the fixes fed (中国国家博物馆): the platform's geocoder has none here. */
    static final String ADDRESS = "北京市东城区东长安街16号";
    // Makes each setUp's phone number differ: the first is "13771001000", the next "13771001001".
    private static int phones;
    private DacheServer server;
    private Accounts.User user;
    // Stays null in tests that never call open(); tearDown checks for this.
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** The platform's task switcher: remembers the task moved to the front. */
    @Implements(ActivityManager.class)
    public static class Front extends ShadowActivityManager {
        /**
         * -1 means no task has been moved forward yet; it is static, so a test that relies on it
         * resets it before use.
         */
        static int task = -1;

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            task = taskId;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        // The driver is created on the server and saved locally before any screen opens.
        user = TestEnv.driver("1377100" + (1000 + phones++), 4);
        Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions up front so no permission prompt blocks the screens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestEnv.newLocationClient();
    }

    /** The process ends: the screens leave the (static) EventBus, the wake-word listener stops. */
    @After
    public void tearDown() {
        // Destroying the screen keeps the previous test's screens from receiving later events.
        if (controller != null) controller.pause().stop().destroy();
        MyApplication.getInstance().speechPassenger.stop();
        // Clears the server-side work flag set by startWork() or the go-to-work button.
        WorkApi.driver(user.uid).workOn = false;
    }

    /** Opens the main screen and waits until MQTT is subscribed, or has failed to connect. */
    private void open(String mqttLog) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup();
        main = controller.get();
        // Services only run when asked, so each poll runs them and then scans the MyMqttService
        // log for a message starting with the given text.
        TestEnv.waitFor(() -> {
            TestEnv.runServices();
            return ShadowLog.getLogsForTag("MyMqttService").stream().anyMatch(l -> l.msg.startsWith(mqttLog));
        });
    }

    private void startWork() throws Exception {
        // A position fix must exist before the work button is tapped; the wait ends when the
        // button's label shows the working state.
        TestEnv.fix(39.9042, 116.4074);
        main.findViewById(R.id.rl_work).performClick();
        TestEnv.waitFor(() -> "接单中".equals(text(main, R.id.tv_work)));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Matches the whole log message, unlike open(), which matches only its start.
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> msg.equals(l.msg));
    }

    // Pops started intents until one targets the given screen, dropping any others, then builds
    // that screen from it.
    private static <T extends Activity> T next(Class<T> screen) throws Exception {
        Intent[] got = new Intent[1];
        TestEnv.waitFor(() -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && got[0].getComponent() != null && got[0].getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, got[0]).setup().get();
    }

    private void op(String path) throws Exception {
        // Fires a GET at a server test endpoint; only the side effect matters, so the body is
        // closed unread.
        new URL(server.base() + path).openStream().close();
    }

    /** The self-check from the My tab, run once its ring has stopped (the notification row ends it). */
    private ErrorCheckActivity selfCheck() throws Exception {
        main.findViewById(R.id.rb_tab_my).performClick();
        main.findViewById(R.id.rl_error_check).performClick();
        ErrorCheckActivity check = next(ErrorCheckActivity.class);
        check.findViewById(R.id.iv_start_check).performClick();
        // The check has ended once the start button is visible again and the progress ring is
        // gone.
        TestEnv.waitFor(() -> check.findViewById(R.id.iv_start_check).getVisibility() == View.VISIBLE
                && check.findViewById(R.id.work_progress).getVisibility() == View.GONE);
        return check;
    }

    @Test
    public void pushRegistersTheDriverAndItsTagsAndLogOutRemovesThem() throws Exception {
        open("订阅成功");
        // The push log prints tag names in quotes, so the expected tag is quoted the same way.
        String tag = "\"" + WorkApi.topic(user.uid) + "\"";
        TestEnv.waitFor(() -> logged("TPush", tag + "设置成功") && logged("TPush", "\"drivers\"设置成功"));
        assertTrue(logged("TPush", "设置帐号结果处理:driver_" + user.uid));
        // Logging out from settings must remove the same tags and the account that the main screen
        // registered.
        SetReceiptActivity settings = Robolectric.buildActivity(SetReceiptActivity.class).setup().get();
        TestEnv.waitFor(() -> settings.findViewById(R.id.tv_exit_login) != null);
        settings.findViewById(R.id.tv_exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        TestEnv.waitFor(() -> logged("TPush", tag + "删除成功") && logged("TPush", "\"drivers\"删除成功"));
        assertTrue(logged("TPush", "删除帐号结果处理:driver_" + user.uid));
    }

    @Test
    public void theAppsNotificationSoundsAndItsTapBringsTheAppForward() throws Exception {
        open("订阅成功");
        AtomicInteger played = new AtomicInteger(); // the platform decodes the sound the app plays
        // Each source the player prepares bumps the counter; the reply gives 300 ms of duration
        // and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        // Asks the server to push a system message to this driver; the app posts it as
        // notification 987.
        op("test/system_msg?uid=" + user.uid + "&title=Notice&content=Road+closed&flag=0");
        NotificationManager nm = (NotificationManager) main.getSystemService(Activity.NOTIFICATION_SERVICE);
        TestEnv.waitFor(() -> shadowOf(nm).getNotification(987) != null);
        // Say keeps its player in a static field, so it is read by reflection with a null
        // receiver.
        Field say = Say.class.getDeclaredField("mediaPlayer");
        say.setAccessible(true);
        TestEnv.waitFor(() -> played.get() > 0 && shadowOf((MediaPlayer) say.get(null)).getState() == ShadowMediaPlayer.State.STARTED);
        // The app is in the background: the launcher's task is on top, the app's below it.
        ActivityManager am = (ActivityManager) main.getSystemService(Activity.ACTIVITY_SERVICE);
        // The launcher's task is first in the list, so the app is in the background and the tap
        // must bring its task to the front.
        shadowOf(am).setTasks(Arrays.asList(task("com.android.launcher3"), task(main.getPackageName())));
        assertNotEquals(main.getTaskId(), Front.task);
        shadowOf(nm).getNotification(987).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getTaskId(), Front.task);
        // Where the list holds only the app's own tasks, its process's importance tells the background.
        Front.task = -1;
        shadowOf(am).setTasks(Arrays.asList(task(main.getPackageName())));
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 0, null);
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Only the process importance shows the app is in the background here, since the task list
        // holds just its own task.
        shadowOf(am).setProcesses(Arrays.asList(away));
        shadowOf(nm).getNotification(987).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getTaskId(), Front.task);
        // No task at all (the process was started for the tap): the app starts anew.
        shadowOf(am).setTasks(new java.util.ArrayList<>());
        // Empties the started-activity queue so the assert reads the intent started by this tap.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        shadowOf(nm).getNotification(987).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StartActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static ActivityManager.RunningTaskInfo task(String pkg) {
        // Only topActivity is set, with a class name built from the package, because the task list
        // is read through it.
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = new ComponentName(pkg, pkg + ".Top");
        return t;
    }

    @Test
    public void selfCheckShowsAllFourNormalWhileWorkingAndOpensHelp() throws Exception {
        open("订阅成功");
        startWork();
        ErrorCheckActivity check = selfCheck();
        assertEquals("正常", text(check, R.id.tv_order_way_type));
        assertEquals("正常", text(check, R.id.tv_location_type));
        // The row shows the address for the fix given in startWork().
        assertEquals("当前位置:" + ADDRESS, text(check, R.id.tv_location_error_value));
        assertEquals("正常", text(check, R.id.tv_listen_set_type));
        assertEquals("设置正常,正在上班", text(check, R.id.tv_listen_state));
        assertEquals("正常", text(check, R.id.tv_notifaction_type));
        check.findViewById(R.id.title_right).performClick();
        assertEquals("https://dache.example/web/tutorial", shadowOf(check).getNextStartedActivity().getStringExtra("webview_url"));
    }

    @Test
    public void selfCheckWithTheBrokerDownShowsMqttAbnormalAndNotificationsFixed() throws Exception {
        String broker = server.mqttUrl;
        int closed;
        // Takes a free port and closes it at once, so connecting to it is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        server.mqttUrl = "tcp://127.0.0.1:" + closed;
        try {
            // The bad URL is restored in finally, so only this open() attempts the closed port and
            // later tests use the real broker.
            open("连接断开=");
        } finally {
            server.mqttUrl = broker;
        }
        NotificationManager nm = (NotificationManager) main.getSystemService(Activity.NOTIFICATION_SERVICE);
        // Notifications are switched off before the check runs, so the notification row reads
        // abnormal.
        shadowOf(nm).setNotificationsEnabled(false);
        ErrorCheckActivity check = selfCheck();
        assertEquals("异常", text(check, R.id.tv_order_way_type));
        assertEquals("异常", text(check, R.id.tv_notifaction_type));
        assertEquals("未开启通知栏通知", text(check, R.id.tv_notifaction_value));
        // Reconnecting while the broker is still down: abnormal again after the re-check.
        check.findViewById(R.id.tv_open_mqtt).performClick();
        // Runs the reconnect service and lets 5 seconds pass for the re-check; with the broker
        // still unreachable the row stays abnormal.
        TestEnv.runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("异常", text(check, R.id.tv_order_way_type));
        // The notification settings, turned on there.
        check.findViewById(R.id.tv_open_notifaction).performClick();
        // The app opens the system notification settings for a result; enabling notifications and
        // then returning the result makes the row read normal.
        Intent settings = shadowOf(check).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        shadowOf(nm).setNotificationsEnabled(true);
        shadowOf(check).receiveResult(settings, Activity.RESULT_OK, null);
        TestEnv.waitFor(() -> "正常".equals(text(check, R.id.tv_notifaction_type)));
    }

    @Test
    public void selfCheckOffWorkWithoutFixThenLocationFixedAndGoToWork() throws Exception {
        open("订阅成功");
        // No fix has been fed and work was never started, so the location and listening rows read
        // abnormal.
        ErrorCheckActivity check = selfCheck();
        assertEquals("异常", text(check, R.id.tv_location_type));
        assertEquals("查询实时位置失败", text(check, R.id.tv_location_error_name));
        assertEquals("设置异常,当前未上班", text(check, R.id.tv_listen_state));
        check.findViewById(R.id.tv_open_location).performClick();
        TestEnv.fix(39.9042, 116.4074);
        // Read at once with no wait: the fix fed after the open-location tap updates the row right
        // away.
        assertEquals("正常", text(check, R.id.tv_location_type));
        check.findViewById(R.id.tv_go_work).performClick();
        // The go-to-work button closes the check, and the main screen then starts work, which the
        // server records.
        assertTrue(check.isFinishing());
        TestEnv.waitFor(() -> "接单中".equals(text(main, R.id.tv_work)));
        assertTrue(WorkApi.driver(user.uid).workOn);
    }

    @Test
    public void selfCheckShowsTheFailureRowForAWorkStatusReplyWithoutData() throws Exception {
        open("订阅成功");
        String path = "/v2/driver/member/work_status";
        // route() returns the handler it replaces; the override answers OK with null data, and
        // finally puts the old handler back so later tests see normal replies.
        DacheServer.Api served = server.route(path, p -> DacheServer.ok(null));
        try {
            assertEquals("网络检测失败,请重新检测", text(selfCheck(), R.id.tv_listen_state));
        } finally {
            server.route(path, served);
        }
    }

    @Test
    public void deliveryListOpensADeliveryAndRunsIt() throws Exception {
        // Due one hour ahead, in seconds, as the server's arrive_time takes it.
        long arrive = System.currentTimeMillis() / 1000 + 3600;
        op("test/express?start=" + enc("朝阳门") + "&end=" + enc("国贸") + "&goods=" + enc("文件") + "&arrive_time=" + arrive
                + "&income=1850&start_lat=39.9242&start_lng=116.4341&end_lat=39.9087&end_lng=116.4605");
        open("订阅成功");
        main.findViewById(R.id.ib_expressed).performClick();
        ExpressedActivity list = next(ExpressedActivity.class);
        RecyclerView recy = list.findViewById(R.id.recy_expressed);
        TestEnv.waitFor(() -> recy.getChildCount() == 1);
        View row = recy.getChildAt(0);
        // An income of 1850 shows as 18.50, one hundredth of the number sent.
        assertEquals("18.50", ((TextView) row.findViewById(R.id.tv_inconme)).getText().toString());
        // Matches the roughly 2.8 km between the start and end points sent.
        assertTrue(((TextView) row.findViewById(R.id.tv_distance)).getText().toString().matches("2\\.8\\d*km"));
        assertEquals(View.GONE, list.findViewById(R.id.tv_expressed_empty).getVisibility());
        row.findViewById(R.id.tv_receipt).performClick();
        ExpressReceiptingActivity run = next(ExpressReceiptingActivity.class);
        assertEquals("朝阳门", text(run, R.id.tv_address_start));
        assertEquals("国贸", text(run, R.id.tv_address_end));
        assertEquals("文件", text(run, R.id.tv_goods_type));
        // The app formats arrive_time in milliseconds with this pattern in the default time zone.
        assertEquals("预计" + new java.text.SimpleDateFormat("MM-dd HH:mm:ss").format(arrive * 1000) + "到达", text(run, R.id.tv_estimate_time));
        // The driver slides the bar from its start to the end: the first stage is taken.
        SeekBar bar = run.findViewById(R.id.ver_seekbar);
        long t = android.os.SystemClock.uptimeMillis();
        // All events share one timestamp; the finger goes down at x=150 and moves right in steps
        // of 100 px until the bar's width, where it lifts.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 10, 0));
        for (int x = 250; x < bar.getWidth(); x += 100) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth(), 10, 0));
        assertTrue(logged("ExpressReceiptingActivity", "滑动-设置开始计时时间"));
        assertTrue(bar.getProgress() >= 80);
    }

    @Test
    public void deliveryScreenOutlivesARouteFailureAndLeavesNavigationWhenClosed() throws Exception {
        // Destroying the engine makes getInstance create a new one, as a fresh process would.
        AMapNavi.getInstance(RuntimeEnvironment.getApplication()).destroy(); // a new process: an engine of its own
        ExpressedBean delivery = new Gson().fromJson("{\"startAddress\":\"朝阳门\",\"endAddress\":\"国贸\"}", ExpressedBean.class);
        ActivityController<ExpressReceiptingActivity> run = Robolectric.buildActivity(ExpressReceiptingActivity.class,
                new Intent().putExtra("expressInfo", delivery)).setup();
        // The shared navigation engine fails to plan a route (it has no points): the screen offers to plan again.
        AMapNavi navi = AMapNavi.getInstance(run.get());
        // Empty start and end lists make route planning fail, and the screen answers with a
        // re-plan dialog.
        navi.calculateDriveRoute(new ArrayList<>(), new ArrayList<>(), null, 17);
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps only dialogs whose base context is this screen, so dialogs of other screens are
        // not counted.
        Predicate<Dialog> mine = d -> ((ContextWrapper) d.getContext()).getBaseContext() == run.get();
        List<Dialog> shown = ShadowDialog.getShownDialogs().stream().filter(mine).collect(Collectors.toList());
        assertEquals(1, shown.size());
        assertEquals("重新规划", ((TextView) shown.get(0).findViewById(R.id.tv_confirm)).getText().toString());
        shown.get(0).findViewById(R.id.tv_confirm).performClick();
        assertFalse(shown.get(0).isShowing());
        run.pause().stop().destroy();
        // After the screen is destroyed another failure must not show a dialog for it, so the
        // count stays at the one shown earlier.
        navi.calculateDriveRoute(new ArrayList<>(), new ArrayList<>(), null, 17);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(mine).count());
    }

    private static String enc(String s) throws Exception {
        return java.net.URLEncoder.encode(s, "UTF-8");
    }

    /** An order offered to grab, as the server publishes it. */
    private void offer(long id) throws Exception {
        // Publishes an ORDER_ROB message to the driver's topic, shaped as the server sends it,
        // then waits for the order layer to appear.
        server.publish(WorkApi.topic(user.uid), "ORDER_ROB", DacheServer.GSON.fromJson("{\"id\":" + id
                + ",\"dep_latitude\":39.91,\"dep_longitude\":116.41,\"dep_name\":\"王府井\",\"dest_latitude\":39.95,"
                + "\"dest_longitude\":116.45,\"destination\":\"三元桥\",\"take_id\":2,\"publish_type\":0,\"state\":0,"
                + "\"order_time\":" + System.currentTimeMillis() / 1000 + "}", com.google.gson.JsonObject.class));
        View layer = main.findViewById(R.id.rl_order_layer);
        TestEnv.waitFor(() -> layer.getVisibility() == View.VISIBLE);
    }

    @Test
    public void wakeWordsDeclineAndGrabTheOrderShown() throws Exception {
        // Sets OrderManager's order type to 0 before the main screen opens.
        OrderManager.getInstance().setOrderType(0);
        open("订阅成功");
        startWork();
        offer(9001);
        // The decline phrase hides the layer, leaves the order out of the local database and
        // starts no screen.
        assertTrue(EventManagerFactory.wakeUp("小加取消"));
        TestEnv.waitFor(() -> main.findViewById(R.id.rl_order_layer).getVisibility() == View.GONE);
        assertFalse(DBManager.getInstance().queryHasOrder(9001));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A virtual order of a passenger nearby, grabbed while another page is on top: the grab asks for it by its
        // id with a minus sign.
        op("test/place_order?type=VIRTUAL_ORDER_ROB&dep_lat=39.91&dep_lng=116.41&dep_name=" + enc("王府井")
                + "&dest_lat=39.95&dest_lng=116.45&destination=" + enc("三元桥"));
        TestEnv.waitFor(() -> main.findViewById(R.id.rl_order_layer).getVisibility() == View.VISIBLE);
        // Pausing the main screen puts it in the background before the grab phrase is spoken.
        controller.pause();
        assertTrue(EventManagerFactory.wakeUp("小加抢单"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.tv_msg) != null
                && "抢单排队中,正在计算最近车辆...".equals(((TextView) d.findViewById(R.id.tv_msg)).getText().toString())));
        // The grab succeeds once the server has assigned an order to this driver.
        TestEnv.waitFor(() -> OrderApi.orders.values().stream().anyMatch(o -> o.driver == user.uid));
        // Resuming puts the screen back in the state from which tearDown's pause, stop and destroy
        // sequence starts.
        controller.resume();
    }
}
