/*
 * Robolectric tests of the main screen's revenue and work tabs against the server replacement.
 * Orders are put directly into OrderApi's static store with order(), income with AccountApi, and
 * then MainActivity is opened on a tab with open(). The helpers read a view's text, count a list's
 * adapter rows, and tap a list's first row, returning the intent it started. The controller is
 * kept in a field so tearDown can destroy the screen after each test, and the server is reused
 * across tests.
 */
package com.draratra.driver95128;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratra.driver95128.activitys.OrderDetailActivity;
import com.draratra.driver95128.activitys.ReceiptingActivity;
import com.draratra.driver95128.activitys.SetReceiptActivity;
import com.draratra.driver95128.fragments.RevenueFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

import server.AccountApi;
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
public class RevenueTest {
    /**
     * Shared by all tests because the order store is static; incremented before use, so the first
     * order is 9000001 with order number DC9000001, and ids never repeat.
     */
    private static final AtomicLong IDS = new AtomicLong(9000000);
    private DacheServer server;
    private Accounts.User user;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void login() throws Exception {
        server = TestEnv.server();
        // The phone is 136 followed by the last eight digits of nanoTime, and login state 4 is the
        // state a driver reaches once approved.
        user = TestEnv.driver("136" + System.nanoTime() % 100000000, 4);
    }

    /** The process ends: the screens leave the (static) EventBus. */
    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** An order of this driver, put straight into the server's order store. */
    private OrderApi.Order order(int state, int publishType) {
        OrderApi.Order o = new OrderApi.Order();
        o.id = IDS.incrementAndGet();
        o.orderNum = "DC" + o.id;
        o.driver = user.uid;
        o.state = state;
        o.publishType = publishType;
        o.depName = "起点" + o.id;
        o.destination = "终点";
        // Order time is in seconds, while finished times in these tests are in milliseconds.
        o.orderTime = System.currentTimeMillis() / 1000;
        // The stored object is the one returned, so later changes to its fields, such as a new
        // state, are what the server reports next.
        OrderApi.orders.put(o.id, o);
        return o;
    }

    private void open(int tab) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(tab).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int rows(int list) {
        return ((RecyclerView) main.findViewById(list)).getAdapter().getItemCount();
    }

    /** The list's first row, laid out. */
    private View row(int list) {
        // Idling lets the RecyclerView lay out; without it the view holder for position 0 can be
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) main.findViewById(list)).findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Intent tap(int list) {
        row(list).performClick();
        // Consumes the started intent, so each tap's intent is read once.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void revenueTabShowsTheIncomeAndBothListsAndTheirOrdersOpen() throws Exception {
        OrderApi.Order done = order(OrderApi.PAID, 0);
        done.price = 2550;
        done.finished = System.currentTimeMillis();
        done.paymentType = OrderApi.PAY_ONLINE;
        // Income of 2550 is shown as 25.50 on the tab, so amounts are kept in hundredths.
        AccountApi.addIncome(user, done.finished, done.price);
        OrderApi.Order reserved = order(OrderApi.TO_PICKUP, 1);
        // An hour ahead of now, as a reservation's pickup time; publish type 1 makes the order
        // open as a reserved one.
        reserved.orderTime += 3600;
        WorkApi.driver(user.uid).workOn = true;
        open(R.id.rb_tab_revenue);
        TestEnv.waitFor(() -> text(R.id.tv_today_income).startsWith("25.50") && rows(R.id.recy_finish) == 1);
        Intent detail = tap(R.id.recy_finish);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The finished list passes the id as a string, while the unfinished list passes it as a
        // long.
        assertEquals("" + done.id, detail.getStringExtra("orderId"));

        main.findViewById(R.id.rb_revenue_unfinish).performClick();
        TestEnv.waitFor(() -> "未完成(1)".equals(text(R.id.rb_revenue_unfinish)) && rows(R.id.recy_all) == 1);
        assertEquals("前往上车点", text(row(R.id.recy_all), R.id.tv_order_item_state));
        assertEquals(reserved.depName, text(row(R.id.recy_all), R.id.tv_order_item_start));
        Intent resume = tap(R.id.recy_all);
        assertEquals(ReceiptingActivity.class.getName(), resume.getComponent().getClassName());
        assertTrue(resume.getBooleanExtra("isReserve", false));
        assertEquals(reserved.id, resume.getLongExtra("orderId", 0));
    }

    @Test
    public void unfinishedListPagesAndReloadsWhenAnOrderIsPaid() throws Exception {
        OrderApi.Order[] unpaid = new OrderApi.Order[11];
        for (int i = 0; i < unpaid.length; i++) {
            unpaid[i] = order(OrderApi.UNPAID, 0);
            unpaid[i].price = 1000;
        }
        open(R.id.rb_tab_revenue);
        main.findViewById(R.id.rb_revenue_unfinish).performClick();
        // Only 10 of the 11 orders come with the first load, while the tab's label counts all 11.
        TestEnv.waitFor(() -> rows(R.id.recy_all) == 10);
        assertEquals("未完成(11)", text(R.id.rb_revenue_unfinish));
        SmartRefreshLayout unfinished = main.findViewById(R.id.fl_unfinish).findViewById(R.id.refresh_layout);
        assertTrue(unfinished.autoLoadMore());
        // The load-more brings in the eleventh order; the wait also needs loading to end before
        // the next call.
        TestEnv.waitFor(() -> rows(R.id.recy_all) == 11 && !unfinished.isLoading());
        assertEquals("待支付", text(row(R.id.recy_all), R.id.tv_order_item_state));
        assertTrue(unfinished.autoLoadMore());
        assertFalse(unfinished.autoLoadMore());

        // The passenger pays: ORDER_END over MQTT reloads both lists.
        TestEnv.waitFor(() -> {
            TestEnv.runServices();
            return ShadowLog.getLogsForTag("MyMqttService").stream().anyMatch(l -> "订阅成功".equals(l.msg));
        });
        new URL(server.base() + "test/pay?order_id=" + unpaid[0].id).openStream().close();
        // The event moves the paid order from the unfinished count and list to the finished list.
        TestEnv.waitFor(() -> "未完成(10)".equals(text(R.id.rb_revenue_unfinish)) && rows(R.id.recy_finish) == 1);
        assertEquals(10, rows(R.id.recy_all));

        // Changing the stored state sends no event, so only the manual refresh shows the drop to
        // 9.
        unpaid[1].state = OrderApi.PAID;
        assertTrue(unfinished.autoRefresh());
        TestEnv.waitFor(() -> "未完成(9)".equals(text(R.id.rb_revenue_unfinish)) && rows(R.id.recy_all) == 9);
    }

    @Test
    public void unfinishedListLoadsAFailedPageAgainAndANewViewAfresh() throws Exception {
        for (int i = 0; i < 11; i++) {
            order(OrderApi.UNPAID, 0);
        }
        open(R.id.rb_tab_revenue);
        main.findViewById(R.id.rb_revenue_unfinish).performClick();
        TestEnv.waitFor(() -> rows(R.id.recy_all) == 10);
        SmartRefreshLayout unfinished = main.findViewById(R.id.fl_unfinish).findViewById(R.id.refresh_layout);
        // With the server unreachable the load-more ends without rows; the next load-more asks for
        // the same page again and reaches 11.
        TestEnv.serverDown(() -> {
            assertTrue(unfinished.autoLoadMore());
            TestEnv.waitFor(() -> !unfinished.isLoading());
        });
        assertTrue(unfinished.autoLoadMore());
        TestEnv.waitFor(() -> rows(R.id.recy_all) == 11 && !unfinished.isLoading());

        // The list's view is destroyed and made again (as a pager does), the fragment kept.
        FragmentManager pages = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            pages = f instanceof RevenueFragment ? f.getChildFragmentManager() : pages;
        }
        Fragment list = pages.findFragmentById(R.id.fl_unfinish);
        // The log count taken before detach and attach shows when the recreated view's request has
        // been answered; the list then holds one page of 10 again, not the 11 loaded earlier.
        int replies = ShadowLog.getLogsForTag("revenutFragment").size();
        pages.beginTransaction().detach(list).commitNow();
        pages.beginTransaction().attach(list).commitNow();
        TestEnv.waitFor(() -> ShadowLog.getLogsForTag("revenutFragment").size() > replies);
        assertEquals(10, rows(R.id.recy_all));
    }

    @Test
    public void settingsSaveAndShowOnTheWorkTab() throws Exception {
        open(R.id.rb_tab_work);
        // The default range read from the server is 5 km.
        TestEnv.waitFor(() -> "5公里".equals(text(R.id.tv_receipt_range_value)));
        SetReceiptActivity set = Robolectric.buildActivity(SetReceiptActivity.class).setup().get();
        CheckBox realTime = set.findViewById(R.id.rb_lietening_real_time), reservation = set.findViewById(R.id.rb_lietening_order);
        reservation.performClick();
        realTime.performClick();
        // The range is set to 3 km here; the save below stores 3 on the server and updates the
        // work tab's labels without reopening it.
        set.findViewById(R.id.rb_distance_three).performClick();
        // Unsaved, the settings shown again keep the order types ticked.
        SetReceiptActivity again = Robolectric.buildActivity(SetReceiptActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.rb_lietening_real_time)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.rb_lietening_order)).isChecked());

        set.findViewById(R.id.tv_save).performClick();
        TestEnv.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, WorkApi.driver(user.uid).ranges);
        assertEquals("3公里", text(R.id.tv_receipt_range_value));
        assertEquals("预约单", text(R.id.tv_receipt_set_value));
        assertEquals("00:00-23:59", text(R.id.tv_service_time_slot_value));
    }
}
