/*
 * Each test logs in a new driver and seeds money or records through the server's test endpoints
 * with post. It then builds screens with Robolectric and waits for their asynchronous replies.
 * System.out is copied into a buffer for the whole class, so smsCode can read back the SMS codes
 * the server prints. Screens that another screen starts are built from the intent it left with the
 * shadow, and their results are handed back by hand with receiveResult. Amounts go to the server
 * in cents and come back as text with two decimals.
 */
package com.draratra.driver95128;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.driver95128.activitys.AddBankActivity;
import com.draratra.driver95128.activitys.InvitationPasengerActivity;
import com.draratra.driver95128.activitys.ManageBankActivity;
import com.draratra.driver95128.activitys.RevenueTakeActivity;
import com.draratra.driver95128.activitys.SVIPActivity;
import com.draratra.driver95128.activitys.TakeChangeActivity;
import com.draratra.driver95128.activitys.TimeManagementActivity;
import com.draratra.driver95128.activitys.WalletActivity;
import com.draratra.driver95128.services.MyMqttService;
import com.draratra.driver95128.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.AccountApi;
import server.Accounts;
import server.WorkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, withdrawals and their accounts, the SVIP meter, online time and invitations against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Grows for the whole class run. smsCode searches it from the end, so the newest code for a
     * phone wins.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private Accounts.User user;

    @BeforeClass
    public static void captureLog() {
        // The original stream is captured first so the replacement can still forward to it.
        final PrintStream out = System.out;
        // Each byte goes both to the console and to LOG, and the PrintStream flushes
        // automatically.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                LOG.write(b);
            }
        }, true));
    }

    @Before
    public void login() throws Exception {
        // The phone number comes from the clock's low eight decimal digits, so tests normally get
        // different accounts. A small remainder gives a shorter number, since no padding is added.
        user = TestEnv.driver("138" + System.nanoTime() % 100000000, 4);
    }

    /** Posts to the server replacement as the passenger, operator or driver would; gives the reply. */
    private static JSONObject post(String path, Object... params) throws Exception {
        // params alternate names and values: ("uid", 7, "money", 5000) gives uid=7 and money=5000.
        // Values go through String.valueOf, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add((String) params[i], String.valueOf(params[i + 1]));
        }
        // A form POST to the path appended to the server's base URL.
        Request request = new Request.Builder().url(TestEnv.server().base() + path).post(form.build()).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            // The whole reply is parsed as one JSON object; try-with-resources closes the
            // response.
            return new JSONObject(r.body().string());
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Row i of a list, bound by its adapter (whatever the screen's height lets it lay out). */
    private static View row(RecyclerView list, int i) {
        // Binds a fresh holder of view type 0 directly, so rows that the list hasn't laid out can
        // still be checked. The returned view is not attached to the list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Consumes the newest started intent, checks that it targets screen, and builds that
        // screen from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void waitToast(String text) throws Exception {
        // Polls until the latest toast matches. A matching toast followed by another one doesn't
        // count.
        TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets the screens' double-click guards pass the next tap. */
    private static void later() {
        // Advances the main looper's clock by two seconds, running whatever was posted for that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private String smsCode(String phone) {
        String text = LOG.toString(), prefix = "Bank SMS code for " + phone + ": ";
        // For example, a log line "Bank SMS code for 13900001111: 123456" gives "123456". \R cuts
        // at any kind of line break, and null means no code was printed for that phone.
        int i = text.lastIndexOf(prefix);
        return i < 0 ? null : text.substring(i + prefix.length()).split("\\R")[0];
    }

    private RevenueTakeActivity take(String type) {
        // TAKE_type picks the balance to withdraw from; the tests use "revenue" and "red_packet".
        Intent intent = new Intent().putExtra("TAKE_type", type);
        return Robolectric.buildActivity(RevenueTakeActivity.class, intent).setup().get();
    }

    /** The list of the wallet's records tab (0 all, 1 income, 2 withdrawals). */
    private static RecyclerView records(WalletActivity wallet, int tab) {
        ViewPager pager = wallet.findViewById(R.id.view_pager);
        // The adapter's fragment for the tab must already have its view, so this is called only
        // after the wallet has been set up.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recy_all);
    }

    @Test
    public void myTabWalletShowsIncomeAndItsRecords() throws Exception {
        // 5000 cents of income; the reply's ret must be 200.
        assertEquals(200, post("test/income", "uid", user.uid, "money", 5000).getInt("ret"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_tab_my).performClick();
        main.findViewById(R.id.my_wallet).performClick();
        WalletActivity wallet = next(main, WalletActivity.class);
        // startsWith allows a suffix after the amount; 5000 cents shows as 50.00.
        TestEnv.waitFor(() -> text(wallet, R.id.tv_wallet_balance).startsWith("50.00"));
        assertTrue(text(wallet, R.id.tv_red_balance).startsWith("0.00"));
        RecyclerView all = records(wallet, 0);
        // One record for the one income, shown with a + sign in its row.
        TestEnv.waitFor(() -> all.getAdapter().getItemCount() == 1);
        View row = row(all, 0);
        assertEquals("订单收入", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("+50.00", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        wallet.findViewById(R.id.tv_take_red).performClick();
        assertEquals("红包提现", text(next(wallet, RevenueTakeActivity.class), R.id.title_center));
    }

    @Test
    public void bankCardBindsWithTheSmsCodeAndIsChosenForTheWithdrawal() throws Exception {
        // Gives the account a real name, which the add-card screen then fills in.
        AccountApi.info(user).put("realName", "张三");
        post("test/income", "uid", user.uid, "money", 5000);
        RevenueTakeActivity take = take("revenue");
        // With no card bound, the default-choice prompt shows. Tapping it opens the account
        // chooser, whose intent is kept for delivering its result later.
        TestEnv.waitFor(() -> take.findViewById(R.id.tv_default_choose_blank).getVisibility() == View.VISIBLE);
        take.findViewById(R.id.tv_default_choose_blank).performClick();
        Intent changeIntent = shadowOf(take).getNextStartedActivity();
        TakeChangeActivity change = Robolectric.buildActivity(TakeChangeActivity.class, changeIntent).setup().get();
        TestEnv.waitFor(() -> "去添加".equals(text(change, R.id.take_bank_num)));
        ((CheckBox) change.findViewById(R.id.cb_yl)).setChecked(true);
        // Checking cb_yl while no card is bound starts the add-card screen.
        AddBankActivity add = next(change, AddBankActivity.class);
        TestEnv.waitFor(() -> "张三".equals(text(add, R.id.edit_real_name)));
        ((EditText) add.findViewById(R.id.edit_card_num)).setText("6222020200112341234");
        ((EditText) add.findViewById(R.id.edit_bank_phone)).setText("13900001111");
        add.findViewById(R.id.tv_bank_get_code).performClick();
        waitToast("验证码已发送");
        // The real code is read from LOG. The next line then types a code sure to differ from it
        // (111111 if the real one is 000000, else 000000) to see the refusal first.
        String code = smsCode("13900001111");
        ((EditText) add.findViewById(R.id.edit_bank_code)).setText("000000".equals(code) ? "111111" : "000000");
        // Before each bind tap, two seconds of looper time pass; otherwise the screen's
        // double-click guard would swallow the tap.
        later();
        add.findViewById(R.id.tv_bank_bind).performClick();
        waitToast("验证码错误");
        ((EditText) add.findViewById(R.id.edit_bank_code)).setText(code);
        later();
        add.findViewById(R.id.tv_bank_bind).performClick();
        waitToast("绑定成功");
        // user is the server's own account object, so the bound card shows on it at once.
        assertEquals("6222020200112341234", user.bankCard);
        // The chooser shows the name and the card's last four digits, 1234.
        TestEnv.waitFor(() -> "张三 尾号1234".equals(text(change, R.id.take_bank_num)));

        ((CheckBox) change.findViewById(R.id.cb_yl)).setChecked(true);
        // Back finishes the chooser with its result, which is delivered to the withdrawal screen
        // by hand using the kept intent.
        change.findViewById(R.id.title_left).performClick();
        shadowOf(take).receiveResult(changeIntent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("银行储蓄卡", text(take, R.id.tv_pay_type));
        assertEquals("张三 尾号1234", text(take, R.id.tv_take_num));
        TestEnv.settle(); // the accounts, loaded again with the new card
        ((EditText) take.findViewById(R.id.edit_take_money)).setText("1");
        take.findViewById(R.id.tv_take_button).performClick();
        waitToast("提现申请已提交");

        // The chooser screen is still alive, and its title_right opens card management.
        change.findViewById(R.id.title_right).performClick();
        ManageBankActivity manage = next(change, ManageBankActivity.class);
        LinearLayout accounts = manage.findViewById(R.id.ll_accounts);
        TestEnv.waitFor(() -> accounts.getChildCount() == 1);
        accounts.getChildAt(0).performClick();
        // Confirming the dialog unbinds the card on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("解绑成功");
        assertNull(user.bankCard);
        TestEnv.waitFor(() -> "去添加".equals(text(change, R.id.take_bank_num)));
    }

    /** Binds a bank card as the driver's app does it (code from the server's log). */
    private void bindCard() throws Exception {
        // The same two calls the app makes. The code is read from LOG only after the get_code
        // reply has arrived.
        post("/v2/driver/pay_bind/get_code", "token", user.token, "phone", "13900002222");
        assertEquals(200, post("/v2/driver/pay_bind/bank", "token", user.token, "name", "李四", "card", "6222020200119876543",
                "phone", "13900002222", "code", smsCode("13900002222")).getInt("ret"));
    }

    @Test
    public void withdrawalLowersTheBalanceAndMoreThanItIsRefused() throws Exception {
        bindCard();
        post("test/income", "uid", user.uid, "money", 5000);
        RevenueTakeActivity take = take("revenue");
        TestEnv.waitFor(() -> text(take, R.id.tv_has_money).equals("可用余额 50.00元"));
        assertEquals("李四 尾号6543", text(take, R.id.tv_take_num));
        EditText amount = take.findViewById(R.id.edit_take_money);
        amount.setText("20.5");
        take.findViewById(R.id.tv_take_button).performClick();
        waitToast("提现申请已提交");
        // 50.00 − 20.50 = 29.50, and the amount field is cleared after a successful request.
        TestEnv.waitFor(() -> text(take, R.id.tv_has_money).equals("可用余额 29.50元"));
        assertEquals("", amount.getText().toString());
        // One cent over the new balance is refused with a toast.
        amount.setText("29.51");
        take.findViewById(R.id.tv_take_button).performClick();
        waitToast("提现金额超出可用余额");

        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TestEnv.waitFor(() -> text(wallet, R.id.tv_wallet_balance).startsWith("29.50"));
        // Tab 2 lists withdrawals, and the row shows the amount with a − sign.
        RecyclerView out = records(wallet, 2);
        TestEnv.waitFor(() -> out.getAdapter().getItemCount() == 1);
        assertEquals("-20.50", ((TextView) row(out, 0).findViewById(R.id.tv_money)).getText().toString());

        // The red-packet balance (an invitation's reward) is withdrawn apart from the revenue.
        post("test/invite", "code", "D" + Integer.toString(user.uid, 36).toUpperCase(), "nickName", "小王", "ride", 1);
        // The invitation code is D followed by the uid in upper-case base 36; uid 100 gives D2S.
        // An invitee with ride=1 credits 5.00 to the red-packet balance, which is withdrawn
        // separately here.
        RevenueTakeActivity red = take("red_packet");
        TestEnv.waitFor(() -> text(red, R.id.tv_has_money).equals("可用余额 5.00元"));
        ((EditText) red.findViewById(R.id.edit_take_money)).setText("6");
        // 6 exceeds the 5.00 available and is refused; 5 then empties the balance.
        red.findViewById(R.id.tv_take_button).performClick();
        waitToast("提现金额超出可用余额");
        ((EditText) red.findViewById(R.id.edit_take_money)).setText("5");
        red.findViewById(R.id.tv_take_button).performClick();
        TestEnv.waitFor(() -> text(red, R.id.tv_has_money).equals("可用余额 0.00元"));
    }

    @Test
    public void amountInputKeepsTwoDecimalsAndNeedsAnAccount() throws Exception {
        post("test/income", "uid", user.uid, "money", 5000);
        RevenueTakeActivity none = take("revenue");
        TestEnv.waitFor(() -> text(none, R.id.tv_has_money).equals("可用余额 50.00元"));
        ((EditText) none.findViewById(R.id.edit_take_money)).setText("12");
        // With no account bound, the button stays disabled even for a valid amount.
        assertFalse(none.findViewById(R.id.tv_take_button).isEnabled());

        bindCard();
        RevenueTakeActivity take = take("revenue");
        TestEnv.waitFor(() -> !text(take, R.id.tv_take_num).isEmpty());
        EditText amount = take.findViewById(R.id.edit_take_money);
        View button = take.findViewById(R.id.tv_take_button);
        amount.setText("1.239");
        // The third decimal is dropped, not rounded: 1.239 becomes 1.23, not 1.24.
        assertEquals("1.23", amount.getText().toString());
        assertTrue(button.isEnabled());
        amount.setText(".");
        // A leading point gets a 0 put in front of it, and the button stays disabled.
        assertEquals("0.", amount.getText().toString());
        assertFalse(button.isEnabled());
        amount.setText("05");
        // After a leading zero no further digit is accepted, so 05 stays 0, which also leaves the
        // button disabled.
        assertEquals("0", amount.getText().toString());
        assertFalse(button.isEnabled());
    }

    @Test
    public void alipayBindEndsInTheAppsFailureMessageAndWechatNeedsItsApp() throws Exception {
        TakeChangeActivity change = Robolectric.buildActivity(TakeChangeActivity.class).setup().get();
        // authInfo is private, so it is read by reflection to wait until the chooser has loaded
        // it.
        Field authInfo = TakeChangeActivity.class.getDeclaredField("authInfo");
        authInfo.setAccessible(true);
        TestEnv.waitFor(() -> authInfo.get(change) != null);
        ((CheckBox) change.findViewById(R.id.cb_zfb)).setChecked(true);
        // Checking cb_zfb ends in the failure toast, and the box is unchecked again.
        waitToast("支付宝授权失败");
        assertFalse(((CheckBox) change.findViewById(R.id.cb_zfb)).isChecked());
        ((CheckBox) change.findViewById(R.id.cb_wx)).setChecked(true);
        // Without the WeChat app installed, checking cb_wx shows a toast instead of starting
        // authorization.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // WeChat's answer, as the SDK hands it to the app's entry activity, reaches the bind screen.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The entry activity is built directly and given a user-cancel response, as the SDK would
        // deliver it; it then toasts and finishes.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertEquals("取消微信授权成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void unboundAlipayPreselectedIsNotReturnedAsTheChoice() throws Exception {
        TakeChangeActivity change = Robolectric.buildActivity(TakeChangeActivity.class,
                new Intent().putExtra("default_type", 2)).setup().get();
        TestEnv.settle();
        assertFalse(((CheckBox) change.findViewById(R.id.cb_zfb)).isChecked());
        change.findViewById(R.id.title_left).performClick();
        // The default passed to getIntExtra here is 0, so -1 shows that choose_type was set to
        // mark that nothing was chosen.
        assertEquals(-1, shadowOf(change).getResultIntent().getIntExtra("choose_type", 0));
    }

    @Test
    public void svipMeterStartsShowsThePriceUpdateAndStops() throws Exception {
        // test/svip creates a seat and returns its order id, which the meter update below needs.
        String order = post("test/svip", "uid", user.uid, "dep_name", "火车站", "destination", "机场").getJSONObject("data").getString("order_id");
        SVIPActivity svip = Robolectric.buildActivity(SVIPActivity.class).setup().get();
        LinearLayout list = svip.findViewById(R.id.ll_svip_list);
        TestEnv.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.tv_seat_action).performClick();
        waitToast("开始计价");
        TestEnv.waitFor(() -> seat(list, R.id.tv_seat_action).equals("结束计价"));

        // The service is only created, not started, so the test can reach its private
        // mqttCallback.
        MyMqttService service = Robolectric.buildService(MyMqttService.class).create().get();
        Field f = MyMqttService.class.getDeclaredField("mqttCallback");
        f.setAccessible(true);
        LinkedBlockingQueue<MqttMessage> inbox = new LinkedBlockingQueue<>();
        // A separate client subscribes to the driver's topic and captures the server's push as it
        // was sent. The message is then passed to the service's callback directly.
        MqttClient client = new MqttClient(TestEnv.server().mqttUrl, "driver_" + user.uid, new MemoryPersistence());
        client.connect();
        client.subscribe("driver/" + user.uid, (topic, m) -> inbox.add(m));
        // 5000 m and 600 s show as 5.0 km and 10 minutes, next to the price of 25.00.
        post("test/svip_meter", "uid", user.uid, "order_id", order, "drive_mile", 5000, "drive_time", 600);
        // Waits up to ten seconds. poll returns null on timeout, which the assertNotNull then
        // reports.
        MqttMessage m = inbox.poll(10, TimeUnit.SECONDS);
        client.disconnect();
        assertNotNull(m);
        ((MqttCallback) f.get(service)).messageArrived("driver/" + user.uid, m);
        TestEnv.waitFor(() -> seat(list, R.id.tv_seat_price).equals("25.00元"));
        assertTrue(seat(list, R.id.tv_seat_info).startsWith("里程5.0公里  时长10分钟"));

        list.getChildAt(0).findViewById(R.id.tv_seat_action).performClick();
        waitToast("结束计价");
        // Ending the meter turns the action into cash collection; after the cash is collected, the
        // action button is hidden.
        TestEnv.waitFor(() -> seat(list, R.id.tv_seat_action).equals("现金收款"));
        list.getChildAt(0).findViewById(R.id.tv_seat_action).performClick();
        waitToast("现金收款成功");
        TestEnv.waitFor(() -> list.getChildAt(0).findViewById(R.id.tv_seat_action).getVisibility() == View.GONE);
        // The first income record holds its amount at index 1: 2500 cents, the 25.00 price.
        assertEquals(2500, AccountApi.incomes(user).get(0)[1]);
        assertEquals(1, WorkApi.driver(user.uid).workSt); // paid: free for orders again
    }

    private static String seat(LinearLayout list, int id) {
        // Reads a text from the list's first seat row only.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void timeAndInvitationScreensShowTheServersRecords() throws Exception {
        // hour is in milliseconds. The first session lasts hour/10 = 6 minutes and ends now, which
        // shows as 0.1 hours today. The second, from 50 to 48 hours ago, falls on an earlier day.
        long now = System.currentTimeMillis(), hour = 3600000;
        post("test/online", "uid", user.uid, "start", now - hour / 10, "end", now);
        post("test/online", "uid", user.uid, "start", now - 50 * hour, "end", now - 48 * hour);
        TimeManagementActivity time = Robolectric.buildActivity(TimeManagementActivity.class).setup().get();
        TestEnv.waitFor(() -> text(time, R.id.tv_time_today).startsWith("0.1\n"));
        LinearLayout history = time.findViewById(R.id.ll_time_history);
        TestEnv.waitFor(() -> history.getChildCount() > 0);
        // Row 0 of the history is today's 0.1-hour session.
        assertEquals("0.1小时", ((TextView) history.getChildAt(0).findViewById(R.id.tv_row_value)).getText().toString());

        String code = "D" + Integer.toString(user.uid, 36).toUpperCase();
        // Same code rule as in the withdrawal test; the first invitee has no ride yet.
        post("test/invite", "code", code, "nickName", "小王");
        post("test/invite", "code", code, "nickName", "小李", "ride", 1);
        InvitationPasengerActivity invite = Robolectric.buildActivity(InvitationPasengerActivity.class).setup().get();
        RecyclerView invited = invite.findViewById(R.id.recy_invitation);
        TestEnv.waitFor(() -> invited.getAdapter().getItemCount() == 2);
        TestEnv.waitFor(() -> text(invite, R.id.tv_invite_code).equals("我的邀请码:" + code)); // a reply of its own
        // Row 0 is the second invitee, who has ridden and earned the 5.00 reward; row 1 has not
        // ridden yet.
        assertEquals("奖励金额：5.00元", ((TextView) row(invited, 0).findViewById(R.id.tv_invitation_info)).getText().toString());
        assertEquals("还未完成第一次打车!", ((TextView) row(invited, 1).findViewById(R.id.tv_invitation_info)).getText().toString());
        // The QR image is filled in asynchronously as well, so it is polled for.
        TestEnv.waitFor(() -> ((ImageView) invite.findViewById(R.id.iv_invite_qr)).getDrawable() != null);
    }
}
