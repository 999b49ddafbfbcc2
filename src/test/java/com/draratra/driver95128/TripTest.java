/*
 * Drives the driver app's order and trip screens under Robolectric against an in-process server:
 * test endpoints play the passenger, and the server's static order and driver records are checked
 * directly. setUp logs in a fresh driver, waits for the MQTT subscription and puts the driver to
 * work. Helpers then place orders over HTTP, grab them from the main screen and swipe the trip
 * slider through its stages. Screens a test opens go into a list that tearDown destroys newest
 * first, before the main screen. Most checks poll with TestEnv.waitFor, because replies, pushes
 * and speech arrive asynchronously.
 */
package com.draratra.driver95128;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.activitys.CancelOrderActivity;
import com.draratra.driver95128.activitys.DrunkennessCancelOrderActivity;
import com.draratra.driver95128.activitys.OrderDetailActivity;
import com.draratra.driver95128.activitys.SerachEndAddressActivity;
import com.draratra.driver95128.activitys.ReceiptingActivity;
import com.draratra.driver95128.activitys.SVIPActivity;
import com.draratra.driver95128.utils.Say;
import com.draratra.driver95128.utils.StamToDate;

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

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import server.Accounts;
import server.DacheServer;
import server.OrderApi;
import server.WorkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TripTest {
    /**
     * The driver's own position. place and otherDriver put points north of it by adding latitude
     * only, so each offset is a pure north–south distance. One degree of latitude is about 111 km,
     * so 0.0045° is about 500 m.
     */
    private static final double LAT = 39.9042, LNG = 116.4074;
    /**
     * Titles the trip screen's left title shows after the first and second swipes. A third swipe
     * keeps ABOARD as the title and ends the trip with a payment dialog instead, which is why
     * tests call swipe with ABOARD twice.
     */
    private static final String ARRIVED = "等待乘客上车", ABOARD = "前往目的地";
    /**
     * Static, so the count survives JUnit creating a new instance for each test. setUp and
     * otherDriver both take the next value, giving 13880001000, then 13880001001 and so on, so the
     * tests' accounts don't collide.
     */
    private static int phones;
    private DacheServer server;
    private Accounts.User user;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Controllers of the screens opened with open, kept so tearDown can take them down in reverse
     * order. A test that destroys one itself removes it from the list first.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** An approved driver at work on the main screen. */
    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        // A new phone number per test gives a fresh account; its uid and token are used later for
        // server-side checks and API calls.
        user = TestEnv.driver("1388000" + (1000 + phones++), 4);
        // The permissions are granted before MainActivity is built, so its start-up checks find
        // them already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TestEnv.newLocationClient();
        // setup() moves the screen through create, start and resume in one call.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup();
        main = controller.get();
        // Background services are run step by step until the MQTT service logs its subscription
        // success, because the tests depend on pushes arriving over that subscription.
        TestEnv.waitFor(() -> {
            TestEnv.runServices();
            return ShadowLog.getLogsForTag("MyMqttService").stream().anyMatch(l -> "订阅成功".equals(l.msg));
        });
        TestEnv.fix(LAT, LNG);
        main.findViewById(R.id.rl_work).performClick();
        // Going to work is checked on both sides: the server record's workOn flag and the work
        // button's text.
        TestEnv.waitFor(() -> WorkApi.driver(user.uid).workOn && "接单中".equals(text(main, R.id.tv_work)));
    }

    /** The process ends: the screens leave the (static) EventBus, the driver goes offline. */
    @After
    public void tearDown() {
        // Reverse order destroys the most recently opened screen first, the way Android would
        // unwind a back stack.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
        controller.pause().stop().destroy();
        // Set directly on the server's record rather than through the app, since the screens are
        // already gone.
        WorkApi.driver(user.uid).workOn = false;
    }

    /**
     * Builds and sets up a screen from an intent, usually one that an earlier screen tried to
     * start, and records its controller for tearDown.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /**
     * Despite the method's name, URL.openStream sends a GET, so the parameters travel in the query
     * string.
     */
    private String post(String path) throws Exception {
        try (InputStream in = new URL(server.base() + path).openStream()) {
            // The \A delimiter makes the whole reply a single token. An empty reply makes next()
            // throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The passenger places an order 500 m north, to 3 km north. */
    private long place(String extra) throws Exception {
        // extra is appended as it is, so it must begin with '&'. The reply's data.id is the new
        // order's id, which is also its key in OrderApi.orders.
        JSONObject r = new JSONObject(post("test/place_order?dep_lat=" + (LAT + 0.0045) + "&dep_lng=" + LNG
                + "&dep_name=Gate&dest_lat=" + (LAT + 0.027) + "&dest_lng=" + LNG + "&destination=Park" + extra));
        return r.getJSONObject("data").getLong("id");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String spoken() throws Exception {
        // Say keeps its TextToSpeech in a private static field, hence the reflection and
        // get(null).
        Field f = Say.class.getDeclaredField("tts");
        f.setAccessible(true);
        TextToSpeech tts = (TextToSpeech) f.get(null);
        // Each call first fires the engine's init callback with SUCCESS, as a working engine
        // would, and then reads the last spoken text. Only the latest utterance is returned, so
        // each announcement replaces the one before it.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    /** The order shows on the main screen; the driver grabs it and the trip screen opens. */
    private ReceiptingActivity grab(long id) throws Exception {
        // The order layer on the main screen appears once the pushed order has arrived.
        TestEnv.waitFor(() -> main.findViewById(R.id.rl_order_layer).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tv_order_receive).performClick();
        // peek leaves the intent in place; the get on the next line consumes it, so later checks
        // of main's started activities see only newer ones.
        TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ReceiptingActivity trip = open(ReceiptingActivity.class, shadowOf(main).getNextStartedActivity());
        // The trip screen loads its order asynchronously. Both the shared OrderManager id and the
        // start address must match before the screen is used.
        TestEnv.waitFor(() -> OrderManager.getInstance().orderId == id && text(trip, R.id.tv_address_start).equals("Gate"));
        return trip;
    }

    /** The driver swipes the slider to its end; the trip screen's title then reads title. */
    private void swipe(ReceiptingActivity trip, String title) throws Exception {
        SeekBar bar = trip.findViewById(R.id.ver_seekbar);
        long t = SystemClock.uptimeMillis();
        // The touch starts at x=150, inside the bar. Moves follow every 100 px from 250 up to the
        // bar's width, so the thumb travels step by step, and the lift at the right edge leaves
        // the progress at its end. If the width is under 250, no move events are sent.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 10, 0));
        for (int x = 250; x <= bar.getWidth(); x += 100) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth(), 10, 0));
        // Waiting on the title lets the stage change finish, with whatever asynchronous work it
        // involves, before the test goes on.
        TestEnv.waitFor(() -> text(trip, R.id.title_left).equals(title));
    }

    private static void popupItem(int id) {
        // Clicks an item in the most recent popup window, such as the menu a screen's title_right
        // button opens.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void grabArriveAboardFinishWithTypedFare() throws Exception {
        long id = place("");
        // OrderApi.orders holds the server's live order objects, so later checks on o see the
        // server's changes as they happen.
        OrderApi.Order o = OrderApi.orders.get(id);
        TestEnv.waitFor(() -> text(main, R.id.tv_order_start).equals("起点:Gate"));
        // The new-order announcement names the start and the destination. spoken() runs twice
        // here, once for the failure message and once for the check.
        assertTrue(spoken(), spoken().contains("从Gate到Park"));
        ReceiptingActivity trip = grab(id);
        assertEquals(user.uid, o.driver);
        assertEquals(2, WorkApi.driver(user.uid).workSt);
        swipe(trip, ARRIVED);
        swipe(trip, ABOARD);
        TestEnv.waitFor(() -> text(trip, R.id.tv_money_integer).equals("10")); // the start fare
        for (int i = 1; i <= 5; i++) TestEnv.fix(LAT + 0.01 * i, LNG); // about 4.4 km, uploaded: the running fare follows
        TestEnv.waitFor(() -> { // the server's billing of the order, past the start fare
            int price = (Integer) OrderApi.billing(o).get("price");
            // price is in cents. For example, 1234 formats as "12.34" and must equal the integer
            // view followed by the decimal view. Since the integer view alone reads "10" for the
            // start fare, the decimal view carries the point, as in "12" + ".34".
            return price > OrderApi.START_FARE && (text(trip, R.id.tv_money_integer) + text(trip, R.id.tv_money_decimal))
                    .equals(String.format("%d.%02d", price / 100, price % 100));
        });
        // Third swipe: the title stays ABOARD, and the trip ends with the fare dialog.
        swipe(trip, ABOARD);
        EditText fare = ShadowDialog.getLatestDialog().findViewById(R.id.edit_taxi_price);
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_price);
        // An empty fare keeps confirm disabled, and a typed fare enables it.
        fare.setText("");
        assertFalse(confirm.isEnabled());
        fare.setText("36.5");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // Runs the main looper's tasks that are due within the next three seconds, such as steps
        // posted after the confirm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestEnv.waitFor(() -> o.state == OrderApi.UNPAID);
        // The typed 36.5 reaches the server as 3650 cents and replaces the metered price.
        assertEquals(3650, o.price);
        assertEquals(1, WorkApi.driver(user.uid).workSt);
        // The trip screen goes on to the order detail screen, which is built from the intent it
        // left.
        TestEnv.waitFor(() -> shadowOf(trip).peekNextStartedActivity() != null);
        Intent detail = shadowOf(trip).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        OrderDetailActivity d = open(OrderDetailActivity.class, detail);
        TestEnv.waitFor(() -> text(d, R.id.tv_order_price).equals("36.50"));
        // Today's income from the business endpoint already counts the fare before the passenger
        // pays.
        assertEquals(3650, new JSONObject(post("v1/driver/member/business?token=" + user.token))
                .getJSONObject("data").getInt("today_income"));
        post("test/pay?order_id=" + id);
        // The payment is pushed to the app and announced with its amount.
        TestEnv.waitFor(() -> "乘客已支付36.50元".equals(spoken()));
        TestEnv.waitFor(() -> text(d, R.id.tv_order_type).equals("已完成"));
    }

    @Test
    public void passengerCancelsMidwayClosesTripAndNextOrderShows() throws Exception {
        long id = place("");
        ReceiptingActivity trip = grab(id);
        OrderApi.Order o = OrderApi.orders.get(id);
        swipe(trip, ARRIVED);
        // Both the grant and the permission result are supplied, so the call goes ahead whichever
        // path the contact button takes. The 0 in the results array is
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        trip.findViewById(R.id.rl_contact_user).performClick();
        trip.onRequestPermissionsResult(457, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        // getNextStartedActivity consumes each intent it returns, so the loop skips any other
        // started activity until the dial intent with the passenger's number arrives.
        TestEnv.waitFor(() -> {
            Intent call = shadowOf(trip).getNextStartedActivity();
            return call != null && "tel:13800138000".equals(call.getDataString());
        });
        // The server's test endpoint cancels the order as the passenger would.
        post("test/cancel_order?order_id=" + id);
        TestEnv.waitFor(trip::isFinishing);
        assertEquals("乘客已取消订单", ShadowToast.getTextOfLatestToast());
        assertEquals(1, WorkApi.driver(user.uid).workSt);
        // Freed by the cancel, the driver is offered the next order.
        long next = place("");
        TestEnv.waitFor(() -> OrderManager.getInstance().orderId == next
                && main.findViewById(R.id.rl_order_layer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void driverCancelsWithReason() throws Exception {
        long id = place("");
        ReceiptingActivity trip = grab(id);
        trip.findViewById(R.id.title_right).performClick();
        popupItem(R.id.tv_cancel_order);
        // The popup's cancel item starts the reason screen, passing the order id.
        Intent intent = shadowOf(trip).getNextStartedActivity();
        assertEquals(id, intent.getLongExtra("orderId", 0));
        CancelOrderActivity cancel = open(CancelOrderActivity.class, intent);
        RadioGroup reasons = cancel.findViewById(R.id.rg_cancel_reason);
        // The radio group fills with one button per reason the server sends.
        TestEnv.waitFor(() -> reasons.getChildCount() == OrderApi.CANCEL_REASONS.size());
        ((RadioButton) reasons.getChildAt(2)).setChecked(true);
        // The third reason (index 2) is checked before submitting, and the server stores that
        // reason's text as cancelReason.
        cancel.findViewById(R.id.tv_cancel_submit).performClick();
        OrderApi.Order o = OrderApi.orders.get(id);
        // Both the server's state and the trip screen's finishing must hold. workSt then returns
        // to 1, as it does after payment in the first test.
        TestEnv.waitFor(() -> o.state == OrderApi.DRIVER_CANCELLED && trip.isFinishing());
        assertEquals("乘客未在上车点", o.cancelReason);
        assertEquals(1, WorkApi.driver(user.uid).workSt);
    }

    @Test
    public void drunkPassengerEvidenceTakesAVideoThenPhotosAndDeletesOne() throws Exception {
        // Opened with an empty intent, so no order is involved.
        DrunkennessCancelOrderActivity evidence = open(DrunkennessCancelOrderActivity.class, new Intent());
        RecyclerView grid = evidence.findViewById(R.id.recy_photo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The test creates no files; only their uris are handed to the screen.
        File dir = evidence.getCacheDir();
        Intent photos = new Intent();
        photos.setClipData(ClipData.newRawUri(null, Uri.fromFile(new File(dir, "a.jpg"))));
        photos.getClipData().addItem(new ClipData.Item(Uri.fromFile(new File(dir, "b.jpg"))));
        // The camera app answers with a file uri, the gallery with two photos.
        Intent[] answers = {new Intent().setData(Uri.fromFile(new File(dir, "v.mp4"))), photos};
        int[] choices = {R.id.tv_video, R.id.tv_photo};
        // Each round taps the grid's last item (the add tile), picks video in the first round and
        // photos in the second, and answers the started activity with answers[i] as a RESULT_OK
        // result.
        for (int i = 0; i < 2; i++) {
            grid.getLayoutManager().findViewByPosition(grid.getAdapter().getItemCount() - 1).performClick();
            ShadowDialog.getLatestDialog().findViewById(choices[i]).performClick();
            shadowOf(evidence).receiveResult(shadowOf(evidence).getNextStartedActivity(), Activity.RESULT_OK, answers[i]);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Four items, in this order: v.mp4, a.jpg, b.jpg and the add tile. So position 2 holds
        // b.jpg.
        assertEquals(4, grid.getAdapter().getItemCount());
        grid.getLayoutManager().findViewByPosition(2).performClick();
        assertEquals(new File(dir, "b.jpg").getPath(), shadowOf(evidence).getNextStartedActivity().getData().getPath());
        // A long press shows the delete mark on position 1 (a.jpg). After the delete, b.jpg moves
        // up to position 1, which the final click confirms.
        grid.getLayoutManager().findViewByPosition(1).performLongClick();
        grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals(new File(dir, "b.jpg").getPath(), shadowOf(evidence).getNextStartedActivity().getData().getPath());
    }

    /** Another driver near the pickup: logged in, at work, with a position. */
    private Accounts.User otherDriver() throws Exception {
        // Shares the phones counter with setUp, under another prefix, so this account is new as
        // well.
        Accounts.User u = server.accounts.create("1389000" + (1000 + phones++));
        server.accounts.login(u);
        WorkApi.Driver d = WorkApi.driver(u.uid);
        // Set directly in the server's records instead of through a second app: the driver is at
        // work, with one position 0.01° north of this driver, about 1.1 km.
        d.workOn = true;
        Map<String, Object> at = new HashMap<>();
        at.put("latitude", LAT + 0.01);
        at.put("longitude", LNG);
        d.positions.add(at);
        return u;
    }

    @Test
    public void orderTakenByAnotherDriverGoesAndDispatchedOrderIsTaken() throws Exception {
        Accounts.User other = otherDriver();
        long id = place("");
        TestEnv.waitFor(() -> main.findViewById(R.id.rl_order_layer).getVisibility() == View.VISIBLE);
        // The other driver takes the order through the driver API with its own token, before this
        // driver reacts.
        post("v1/driver/order/rush?token=" + other.token + "&order_id=" + id);
        // This app then learns that the order is gone and shows its cancelled toast.
        TestEnv.waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        // The layer hides after Constants.DELAYED_VIEW_TIME, so the looper is advanced by exactly
        // that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DELAYED_VIEW_TIME));
        assertEquals(View.GONE, main.findViewById(R.id.rl_order_layer).getVisibility());

        // With dispatch=1 the server assigns the order to this driver at once, as the next line
        // checks right after place returns.
        long dispatched = place("&dispatch=1");
        assertEquals(user.uid, OrderApi.orders.get(dispatched).driver);
        // The receive button shows its plain label for a dispatched order too, and grab accepts it
        // in the usual way.
        TestEnv.waitFor(() -> text(main, R.id.tv_order_receive).equals("接单"));
        grab(dispatched);
    }

    @Test
    public void driverSearchesDestinationAndPassengerChangesIt() throws Exception {
        long id = place("&publish_type=7");
        ReceiptingActivity trip = grab(id);
        swipe(trip, ARRIVED);
        swipe(trip, ABOARD);
        trip.findViewById(R.id.iv_search).performClick();
        // The search screen's intent is kept so its result can later be delivered against it.
        Intent intent = shadowOf(trip).getNextStartedActivity();
        SerachEndAddressActivity search = open(SerachEndAddressActivity.class, intent);
        RecyclerView list = search.findViewById(R.id.recy_serach);
        EditText field = search.findViewById(R.id.searchText);
        field.setText("天安门");
        // Each search is triggered by the IME search action on the field, as the keyboard's search
        // key would trigger it.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestEnv.waitFor(() -> list.getChildCount() == 1);
        field.setText("Nowhere"); // no place: the list empties
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestEnv.waitFor(() -> list.getChildCount() == 0);
        field.setText("天安门");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestEnv.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The search screen's result intent is handed back to the trip screen by hand.
        shadowOf(trip).receiveResult(intent, 0x15c, shadowOf(search).getResultIntent());
        // Expected distance: the straight line from the driver's position to the chosen result's
        // point, rounded to whole metres and shown with the 米 suffix.
        float metres = AMapUtils.calculateLineDistance(new LatLng(LAT, LNG), new LatLng(39.903182, 116.397755));
        TestEnv.waitFor(() -> text(trip, R.id.tv_distance_all).equals(Math.round(metres) + "米"));

        // The passenger moves the destination back to Park; the change is pushed to the app, shown
        // and announced.
        post("test/change_destination?order_id=" + id + "&dest_lat=" + (LAT + 0.027) + "&dest_lng=" + LNG + "&destination=Park");
        TestEnv.waitFor(() -> text(trip, R.id.tv_address_end).equals("Park"));
        assertEquals("请注意,乘客已更改终点至,Park", spoken());
    }

    @Test
    public void runningSvipMeterHoldsTheDriverAndShowsAfterARestart() throws Exception {
        // The server creates an SVIP seat for this driver, from A to B.
        post("test/svip?uid=" + user.uid + "&dep_name=A&destination=B");
        LinearLayout seats = open(SVIPActivity.class, new Intent()).findViewById(R.id.ll_svip_list);
        TestEnv.waitFor(() -> seats.getChildCount() == 1);
        seats.getChildAt(0).findViewById(R.id.tv_seat_action).performClick();
        // Starting the meter sets the driver's workSt to 3 on the server.
        TestEnv.waitFor(() -> WorkApi.driver(user.uid).workSt == 3);
        // An order placed while the meter runs is offered to no driver, so its offeredTo stays
        // empty.
        assertTrue(OrderApi.orders.get(place("")).offeredTo.isEmpty());
        controller.pause().stop().destroy(); // the app starts again while the meter runs
        // The new controller replaces the field, so tearDown destroys this one. It is built
        // without the isLogin extra.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        TestEnv.waitFor(() -> { // the unfinished-SVIP dialog
            Dialog d = ShadowDialog.getLatestDialog();
            // Null checks are needed because, while the loop polls, there may be no dialog yet, or
            // it may lack the button.
            TextView go = d == null ? null : d.findViewById(R.id.tv_confirm);
            return go != null && d.isShowing() && d.findViewById(R.id.tv_cancel) != null && go.getText().toString().equals("去处理");
        });
    }

    @Test
    public void reservationOpensFromItsIdAndIsPaidInCash() throws Exception {
        // order_time is in seconds, one hour ahead.
        long id = place("&publish_type=1&order_time=" + (System.currentTimeMillis() / 1000 + 3600));
        OrderApi.Order o = OrderApi.orders.get(id);
        TestEnv.waitFor(() -> main.findViewById(R.id.rl_order_layer).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tv_order_receive).performClick();
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_drive_time) != null);
        // The dialog shows the reservation time, formatted from the order's seconds turned into
        // milliseconds.
        assertEquals("预约时间:" + new StamToDate().stampToDate(o.orderTime * 1000),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_drive_time)).getText().toString());
        // Accepting the reservation leaves workSt at 1; it becomes 2 only after the first swipe
        // below.
        assertEquals(1, WorkApi.driver(user.uid).workSt);

        // The trip screen is opened from the order id alone, as a reservation started later would
        // be, rather than from an intent the main screen started.
        ReceiptingActivity trip = open(ReceiptingActivity.class, new Intent().putExtra("isReserve", true).putExtra("orderId", id));
        TestEnv.waitFor(() -> text(trip, R.id.tv_address_start).equals("Gate"));
        swipe(trip, ARRIVED);
        assertEquals(2, WorkApi.driver(user.uid).workSt);
        swipe(trip, ABOARD);
        swipe(trip, ABOARD);
        // This time the end-of-trip dialog's cash option is taken instead of a typed fare.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_cash_pay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestEnv.waitFor(() -> shadowOf(trip).peekNextStartedActivity() != null);
        assertEquals(OrderApi.CASH, o.state);
        OrderDetailActivity d = open(OrderDetailActivity.class, shadowOf(trip).getNextStartedActivity());
        TestEnv.waitFor(() -> text(d, R.id.tv_order_type).equals("待收现金"));
        // The detail screen's menu marks the cash as received, which completes the order.
        d.findViewById(R.id.title_right).performClick();
        popupItem(R.id.tv_cash_received);
        TestEnv.waitFor(() -> text(d, R.id.tv_order_type).equals("已完成"));
        assertEquals(OrderApi.PAY_CASH, o.paymentType);
    }

    @Test
    public void reservationReopenedOnTheWayToTheDestinationRoutesOnce() throws Exception {
        long id = place("&publish_type=1&order_time=" + (System.currentTimeMillis() / 1000 + 3600));
        TestEnv.waitFor(() -> main.findViewById(R.id.rl_order_layer).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tv_order_receive).performClick();
        Intent reservation = new Intent().putExtra("isReserve", true).putExtra("orderId", id);
        ReceiptingActivity trip = open(ReceiptingActivity.class, reservation);
        TestEnv.waitFor(() -> text(trip, R.id.tv_address_start).equals("Gate"));
        swipe(trip, ARRIVED);
        swipe(trip, ABOARD);
        // Removed from screens before it is destroyed, so tearDown doesn't destroy it a second
        // time.
        screens.remove(screens.size() - 1).pause().stop().destroy(); // its navigation ends with it
        // Reopened with the same intent, the screen restores the ABOARD stage from the order.
        ReceiptingActivity again = open(ReceiptingActivity.class, reservation);
        TestEnv.waitFor(() -> text(again, R.id.title_left).equals(ABOARD));
        // Drains the looper so that any route request queued on reopening has run before the field
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // mRouteId is private, so it is read by reflection from the instance that getInstance
        // gives for the reopened screen.
        Field routes = AMapNavi.class.getDeclaredField("mRouteId");
        routes.setAccessible(true);
        assertEquals(1, routes.getInt(AMapNavi.getInstance(again)));
    }
}
