/*
 * Drives the driver app under Robolectric against the local test server to check order chat, the
 * order detail screen and red packets end to end. setUp logs in a new driver, opens the main
 * screen and waits until the MQTT service has subscribed. Each test then seeds server-side records
 * (OrderApi.orders, the WorkApi driver's positions, chat rows in DBManager) and fires server
 * events through the server's test/ endpoints. It polls with TestEnv.waitFor until the app's
 * views, its notifications or the server's chat record catch up. Every screen opened through open
 * is kept in screens, so tearDown can destroy it.
 */
package com.draratra.driver95128;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.draratra.driver95128.activitys.OrderDetailActivity;
import com.draratra.driver95128.activitys.OrderPriceDetailsActivity;
import com.draratra.driver95128.activitys.ReceiptingActivity;
import com.draratra.driver95128.activitys.RedPacketDetailActivity;
import com.draratra.driver95128.chat_messages.MyChatActivity;
import com.draratra.driver95128.chat_messages.chat_beans.MsgHistoryBean;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.services.MyMqttService;
import com.draratra.driver95128.webview.MyWebActivity;

import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import server.Accounts;
import server.DacheServer;
import server.OrderApi;
import server.WorkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifier fixes the emulated screen at 411 by 891 dp for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ChatTest {
    /**
     * Reference point for the tests. Every seeded order starts here, and destinations and uploaded
     * positions are offsets in latitude only, so longitude stays LNG throughout.
     */
    private static final double LAT = 39.9042, LNG = 116.4074;
    /**
     * Counter appended to the phone number so each setUp registers a different driver: 1000 + 0
     * gives 13990001000, and the next run gives 13990001001.
     */
    private static int phones;
    private DacheServer server;
    private Accounts.User user;
    /**
     * Every activity controller opened during the test, in opening order; tearDown walks this list
     * backwards.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** An approved driver on the main screen, subscribed to MQTT. */
    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        user = TestEnv.driver("1399000" + (1000 + phones++), 4);
        // Permissions are granted before MainActivity opens, so its checks already see them as
        // given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A new process: no notification manager of an earlier test's app.
        set(MyMqttService.class, null, "chatMsgNotificationManager", null);
        open(MainActivity.class, new Intent().putExtra("isLogin", true));
        // Each poll first lets started services run, then looks for the subscription log line
        // under the MyMqttService tag; no test starts before the driver is subscribed.
        TestEnv.waitFor(() -> {
            TestEnv.runServices();
            return ShadowLog.getLogsForTag("MyMqttService").stream().anyMatch(l -> "订阅成功".equals(l.msg));
        });
    }

    /** The process ends: the screens leave the (static) EventBus. */
    @After
    public void tearDown() {
        // Goes in reverse order, so the most recently opened screen, which is on top, is paused,
        // stopped and destroyed first.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
        // Takes this driver off duty in the server's record, which lives on after the test.
        WorkApi.driver(user.uid).workOn = false;
    }

    /**
     * setup runs the whole lifecycle up to visible. The controller is recorded so tearDown can
     * destroy the screen.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    private JSONObject get(String path) throws Exception {
        // The "\\A" delimiter makes Scanner return the whole body as one token, which is parsed as
        // a single JSON object; try-with-resources closes the stream.
        try (InputStream in = new URL(server.base() + path).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** This driver's order from Gate to Park, in the given state. */
    private OrderApi.Order order(int state) {
        OrderApi.Order o = new OrderApi.Order();
        // Ids follow the number of stored orders: with three orders already stored, the new one is
        // 900003 with order number "DC900003".
        o.id = 900000 + OrderApi.orders.size();
        o.orderNum = "DC" + o.id;
        o.passengerId = 77;
        o.passengerName = "Li";
        o.depName = "Gate";
        o.destination = "Park";
        o.depLat = LAT;
        o.depLng = LNG;
        // The destination lies 0.027 degrees of latitude north of the start (about 3 km) on the
        // same longitude.
        o.destLat = LAT + 0.027;
        o.destLng = LNG;
        o.takeId = 1;
        o.driver = user.uid;
        o.state = state;
        // The order is stored in the server's shared map before it is returned, so any API call
        // made afterwards finds it.
        OrderApi.orders.put(o.id, o);
        return o;
    }

    private String passengerSays(OrderApi.Order o, String text) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The app takes one message of an order per second (it tells repeats by order and time).
        while (System.currentTimeMillis() / 1000 == now) Thread.sleep(50);
        // The server's test endpoint delivers the text as coming from the passenger; the method
        // returns the "msg" field of the server's reply.
        return get("test/passenger_msg?order_id=" + o.id + "&text=" + URLEncoder.encode(text, "UTF-8")).getString("msg");
    }

    /** The server's record of the chat: "from:text" lines. */
    private List<String> chat(OrderApi.Order o) throws Exception {
        // Each entry of the "data" array has "from" and "text"; for example, from "passenger" with
        // text "到哪了" becomes "passenger:到哪了".
        JSONArray a = get("test/chat?order_id=" + o.id).getJSONArray("data");
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) lines.add(a.getJSONObject(i).getString("from") + ":" + a.getJSONObject(i).getString("text"));
        return lines;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Notification chatNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification with that id is showing; the tests rely on this to
        // check that opening the chat cleared it.
        return shadowOf(nm).getNotification(988);
    }

    private static String row(LinearLayout rows, int i) {
        View r = rows.getChildAt(i);
        // Joins a price row's title and value with one space, giving strings such as "起步价 10.00元".
        return ((TextView) r.findViewById(R.id.tv_row_title)).getText() + " " + ((TextView) r.findViewById(R.id.tv_row_value)).getText();
    }

    /** A position as the driver uploads it (WorkApi.Driver.positions). */
    private static Map<String, Object> point(double lat, long seconds) {
        // Longitude is fixed at LNG and time is given in seconds, matching the keys of an uploaded
        // position.
        Map<String, Object> m = new HashMap<>();
        m.put("latitude", lat);
        m.put("longitude", LNG);
        m.put("positionTime", seconds);
        return m;
    }

    private static Object get(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own runtime class, not
        // inherited ones; setAccessible lets private fields of the map classes be read.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        // The class is passed separately, so a static field can be set by passing null as the
        // object.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    @Test
    public void passengerWritesDuringTripAndDriverAnswers() throws Exception {
        // In the ABOARD state the trip screen loads this order; its start address reads "Gate"
        // once it has loaded.
        OrderApi.Order o = order(OrderApi.ABOARD);
        ReceiptingActivity trip = open(ReceiptingActivity.class, new Intent());
        TestEnv.waitFor(() -> text(trip, R.id.tv_address_start).equals("Gate"));

        passengerSays(o, "到哪了");
        TestEnv.waitFor(() -> chatNotification() != null);
        // The notification title carries the passenger's name from the order.
        assertEquals("乘客:Li", chatNotification().extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification would open MyChatActivity, with the order id passed as a long
        // extra.
        Intent tap = shadowOf(chatNotification().contentIntent).getSavedIntent();
        assertEquals(MyChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(o.id, tap.getLongExtra("orderId", 0));
        // Besides the notification, the same message shows in an in-app popup dialog.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("到哪了", ((TextView) popup.findViewById(R.id.tv_notifaction_value)).getText().toString());
        // Advances the main looper by 2 s of fake time so delayed UI work runs before the unread
        // badge is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1", text(trip, R.id.tv_unread_num));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.tv_unread_num).getVisibility());

        trip.findViewById(R.id.rl_message).performClick();
        // Under Robolectric the click only records the started intent; the chat screen is built
        // here from that intent.
        MyChatActivity chat = open(MyChatActivity.class, shadowOf(trip).getNextStartedActivity());
        RecyclerView list = chat.findViewById(R.id.recy_message);
        TestEnv.waitFor(() -> text(chat, R.id.title_center).equals("Li") && list.getAdapter().getItemCount() == 2);
        // Opening the chat cancels the notification and marks the order's stored messages as read.
        assertNull(chatNotification());
        assertEquals(0, DBManager.getInstance().queryChatMsgUnReadNum(o.id));

        // With the chat open, the next message is added to the list and posts no notification.
        passengerSays(o, "我在门口");
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertNull(chatNotification());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With nothing left unread, the trip screen hides its badge.
        assertEquals(View.GONE, trip.findViewById(R.id.tv_unread_num).getVisibility());

        ((TextView) chat.findViewById(R.id.edit_message)).setText("马上到");
        chat.findViewById(R.id.tv_send_message).performClick();
        // Sending the typed text adds a fourth item to the list.
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 4);
        chat.findViewById(R.id.iv_quick_edit).performClick();
        // Lets the quick-phrase panel's 300 ms of fake time pass before its rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView quick = chat.findViewById(R.id.recy_quick_edit);
        TestEnv.waitFor(() -> quick.getVisibility() == View.VISIBLE && quick.getChildCount() > 0);
        // Reads the text of the second quick phrase, to compare with what the server records once
        // it is tapped.
        String phrase = ((TextView) quick.getChildAt(1).findViewById(R.id.tv_message)).getText().toString();
        quick.getChildAt(1).performClick();
        // Waits on the server's record rather than on the list, because the phrase is sent
        // asynchronously.
        TestEnv.waitFor(() -> chat(o).size() == 4);
        // The server keeps the order of arrival: the two passenger lines, then the typed reply,
        // then the phrase.
        assertEquals(Arrays.asList("passenger:到哪了", "passenger:我在门口", "driver:马上到", "driver:" + phrase), chat(o));
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void messageWithNoScreenOpenIsNotified() throws Exception {
        OrderApi.Order o = order(OrderApi.TO_PICKUP);
        // Destroys every screen, MainActivity included, and empties the list so tearDown does not
        // destroy them again; only the MQTT service is left to receive the message.
        for (ActivityController<? extends Activity> c : screens) c.pause().stop().destroy();
        screens.clear();
        passengerSays(o, "我到了");
        TestEnv.waitFor(() -> chatNotification() != null);
        // The message text becomes the notification's body.
        assertEquals("我到了", chatNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void messageBeforeChatInfoShowsOnceAndEmptyIsNotSent() throws Exception {
        OrderApi.Order o = order(OrderApi.TO_PICKUP);
        passengerSays(o, "请快点");
        // The message waits on the main looper while the chat opens and asks for its info.
        Thread.sleep(1000);
        // The controller is registered right after create, before the rest of the lifecycle runs,
        // so tearDown destroys it even if a later step throws.
        ActivityController<MyChatActivity> c = Robolectric.buildActivity(MyChatActivity.class,
                new Intent().putExtra("orderId", o.id)).create();
        screens.add(c);
        c.start().resume().visible();
        MyChatActivity chat = c.get();
        RecyclerView list = chat.findViewById(R.id.recy_message);
        // Waits for both the adapter and the stored message row for this order.
        TestEnv.waitFor(() -> list.getAdapter() != null && DBManager.getInstance().queryChatMsg(o.id) != null);
        // Two items, as after one message in passengerWritesDuringTripAndDriverAnswers. The
        // message that arrived before the chat loaded its info therefore appears once, not twice.
        assertEquals(2, list.getAdapter().getItemCount());
        // No notification for the order remains once its chat is open.
        assertNull(chatNotification());
        Calendar at = Calendar.getInstance(); // the messages' times: seconds in two digits, as hours and minutes
        at.set(Calendar.HOUR_OF_DAY, 21);
        at.set(Calendar.MINUTE, 17);
        at.set(Calendar.SECOND, 5);
        // Calls the adapter's private getTime by reflection, passing today at 21:17:05 in
        // milliseconds.
        assertEquals("21:17:05", ReflectionHelpers.callInstanceMethod(list.getAdapter(), "getTime",
                ReflectionHelpers.ClassParameter.from(long.class, at.getTimeInMillis())));

        // Sends while the input is empty; the 2 s idle lets any resulting send run before the real
        // reply.
        chat.findViewById(R.id.tv_send_message).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((TextView) chat.findViewById(R.id.edit_message)).setText("好的");
        chat.findViewById(R.id.tv_send_message).performClick();
        // Only two lines reach the server, so the empty send was dropped.
        TestEnv.waitFor(() -> chat(o).size() == 2);
        assertEquals(Arrays.asList("passenger:请快点", "driver:好的"), chat(o));
    }

    @Test
    public void timeLabelsFollowTheListWhicheverRowIsBoundFirst() throws Exception {
        OrderApi.Order o = order(OrderApi.ABOARD);
        long now = System.currentTimeMillis() / 1000;
        // With i = 2, 1, 0 the timestamps are now−1200, now−600 and now, inserted oldest first.
        for (int i = 2; i >= 0; i--) { // ten minutes apart: each message gets its time label
            MsgHistoryBean m = new MsgHistoryBean();
            m.setOrderId(o.id);
            m.setTimestamp(now - i * 600);
            m.setMsgValue("消息" + i);
            DBManager.getInstance().insertChatMsg(m);
        }
        MyChatActivity chat = open(MyChatActivity.class, new Intent().putExtra("orderId", o.id));
        RecyclerView list = chat.findViewById(R.id.recy_message);
        TestEnv.waitFor(() -> list.getAdapter() != null);
        RecyclerView.Adapter adapter = list.getAdapter();
        int n = adapter.getItemCount();
        // Scrolled down, then back up: the later rows are bound before the earlier ones.
        for (int p : new int[]{n - 1, n - 3, n - 2}) {
            // Each row gets a fresh holder and is bound directly through the adapter, outside any
            // layout pass, so the binding order is exactly the one listed.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(p));
            adapter.bindViewHolder(row, p);
            // Every row's time label must be visible, whatever row was bound before it.
            assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_time).getVisibility());
        }
    }

    @Test
    public void detailShowsFareTrackAndRedPacketOpensToItsValue() throws Exception {
        OrderApi.Order o = order(OrderApi.UNPAID);
        long t = System.currentTimeMillis();
        // Sets the trip window: reached 1,200,000 ms (20 minutes) before t, finished 1 s before t.
        o.reached = t - 1_200_000;
        o.finished = t - 1000;
        o.reachLat = LAT;
        o.reachLng = LNG;
        o.matchLat = LAT + 0.027;
        o.matchLng = LNG;
        o.driveMile = 4500;
        o.driveTime = 900;
        // The price is in fen and shows as "20.50".
        o.price = 2050;
        WorkApi.Driver d = WorkApi.driver(user.uid);
        // Appends while holding the driver record's monitor, the same lock as any other code that
        // synchronizes on this record.
        synchronized (d) {
            for (int i = 0; i < 4; i++) {
                // Four points 0.009 degrees of latitude apart, timed at t−1100 s, t−800 s, t−500 s
                // and t−200 s, all inside the trip window.
                d.positions.add(point(LAT + i * 0.009, (t - 1_100_000 + i * 300_000) / 1000));
            }
            // A fifth point 60 s after t and 0.1 degrees away, outside the window; the track check
            // below expects only the four earlier points.
            d.positions.add(point(LAT + 0.1, t / 1000 + 60));
        }
        get("test/red_packet?order_id=" + o.id + "&lat=" + (LAT + 0.01) + "&lng=" + LNG + "&store=Cafe&grant_per=500&grant_num=2");

        OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra("orderId", "" + o.id));
        TestEnv.waitFor(() -> text(detail, R.id.tv_order_price).equals("20.50"));
        assertEquals("待支付", text(detail, R.id.tv_order_type));
        AMap map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
        // Reaches AMap's private polyline list by reflection; the wait below reads this same list
        // object as it fills.
        List<?> lines = (List<?>) get(map, "mPolylines");
        TestEnv.waitFor(() -> lines.size() == 1);
        // The single polyline holds exactly the four points inside the window.
        assertEquals(4, ((List<?>) get(get(lines.get(0), "mOptions"), "points")).size());

        detail.findViewById(R.id.rl_order_more).performClick();
        OrderPriceDetailsActivity price = open(OrderPriceDetailsActivity.class, shadowOf(detail).getNextStartedActivity());
        LinearLayout rows = price.findViewById(R.id.ll_price_rows);
        // The rows add up to the total, 10.00 + 3.00 + 7.50 = 20.50, which matches the order's
        // price of 2050 fen.
        assertEquals(Arrays.asList("起步价 10.00元", "里程费 3.00元", "时长费 7.50元", "订单总价 20.50元"), Arrays.asList(
                row(rows, 0), row(rows, 1), row(rows, 2), row(rows, 3)));

        List<?> markers = (List<?>) get(map, "mMarkers");
        Marker red = null;
        // The red-packet marker is the one with an attached object; if several have one, the last
        // one found wins.
        for (Object m : markers) if (((Marker) m).getObject() != null) red = (Marker) m;
        // The tap is simulated by calling the map's registered click listener directly.
        AMap.OnMarkerClickListener tap = (AMap.OnMarkerClickListener) get(map, "mOnMarkerClickListener");
        tap.onMarkerClick(red);
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_red) != null);
        Dialog packet = ShadowDialog.getLatestDialog();
        // 500 fen per packet is shown as 5.00元.
        assertEquals("点开即领5.00元", ((TextView) packet.findViewById(R.id.tv_red_bod_name_hint)).getText().toString());
        packet.findViewById(R.id.tv_open_red).performClick();
        TestEnv.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        RedPacketDetailActivity opened = open(RedPacketDetailActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("5.00元", text(opened, R.id.tv_red_money));
        // One of the two packets is taken, and the driver's red balance on the server grows by 500
        // fen.
        assertEquals("已领取1/2个", text(opened, R.id.tv_red_count));
        assertEquals(500, get("java/driverInfoApi/walletInfo?token=" + user.token).getJSONObject("data").getInt("redBalance"));
        // An opened packet shows its details at once.
        tap.onMarkerClick(red);
        TestEnv.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(RedPacketDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        get("test/pay?order_id=" + o.id);
        // The open detail screen picks up the payment without being reopened and shows the
        // finished state.
        TestEnv.waitFor(() -> text(detail, R.id.tv_order_type).equals("已完成"));

        detail.findViewById(R.id.title_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_complaint).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
        // The complaint entry of the more menu opens the web screen at a URL containing
        // "complaint".
        assertTrue(web.getStringExtra("webview_url").contains("complaint"));
    }

    @Test
    public void detailOfAnUnknownOrderShowsTheErrorAndItsMoreMenu() throws Exception {
        // No stored order has this id.
        OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra("orderId", "987654321"));
        TestEnv.waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.title_right).performClick();
        View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // With no order loaded, the more menu hides the cash-received entry.
        assertEquals(View.GONE, more.findViewById(R.id.tv_cash_received).getVisibility());
    }
}
