/*
 * Checks the driver's QR-code collection screens under Robolectric against the local test server.
 * Each test logs in a new driver and creates payments the way a payer would: it fetches the
 * driver's code image, decodes it and posts an amount to the decoded address. It then opens the
 * history screens and waits with TestEnv.waitFor until the summary, the day, week and month pages,
 * the bill details and the remittance records show the server's figures. Amounts go in as fen and
 * show as yuan with two decimals, so 1250 shows as "12.50".
 */
package com.draratra.driver95128;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratra.driver95128.activitys.AddBankActivity;
import com.draratra.driver95128.collect_money.CollectArrivlActivity;
import com.draratra.driver95128.collect_money.CollectBillDetailsActivity;
import com.draratra.driver95128.collect_money.CollectMoneyActivity;
import com.draratra.driver95128.collect_money.CollectMoneyHistoryActivity;
import com.draratra.driver95128.services.MyMqttService;
import com.draratra.driver95128.utils.Say;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import server.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Collecting money by QR code: the code, payments to it, their announcement, the history and the remittances. */
@RunWith(RobolectricTestRunner.class)
public class CollectMoneyTest {
    /**
     * Counter for driver numbers. It is incremented first and zero-padded to seven digits, so the
     * first login uses 13770000001.
     */
    private static int drivers;
    private Accounts.User driver;

    @Before
    public void logIn() throws Exception {
        driver = TestEnv.driver("1377" + String.format("%07d", ++drivers), 4);
    }

    @Test
    public void codeShowsAndOpensTheHistory() throws Exception {
        CollectMoneyActivity a = Robolectric.buildActivity(CollectMoneyActivity.class).setup().get();
        ImageView code = a.findViewById(R.id.iv_collect_code);
        // The code image arrives after the server answers, hence the wait after setup.
        TestEnv.waitFor(() -> code.getDrawable() != null);
        a.findViewById(R.id.title_right).performClick();
        assertEquals(CollectMoneyHistoryActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoPaymentsShowInSummaryDayWeekAndMonthPagesAndBillDetails() throws Exception {
        pay(1250);
        // 12.50 + 18.00 = 30.50 collected today in 2 payments; balance and total are also 30.50,
        // since nothing has been remitted.
        pay(1800);
        CollectMoneyHistoryActivity a = Robolectric.buildActivity(CollectMoneyHistoryActivity.class).setup().get();
        TextView[] summary = summary(a);
        TestEnv.waitFor(() -> summary[0].getText().toString().equals("30.50"));
        assertEquals("共2笔", summary[1].getText().toString());
        assertEquals("30.50", summary[2].getText().toString());
        assertEquals("30.50", summary[3].getText().toString());

        // Pager page 2 holds the day list (recy_day); page 0 is the month list and page 1 the week
        // list.
        RecyclerView day = page(a, 2, R.id.recy_day);
        TestEnv.waitFor(() -> day.getAdapter().getItemCount() == 2);
        // Row 0 is the newer payment and carries the day's header with count and total; the next
        // row from the same day hides its header.
        View row = row(day, 0);
        assertEquals("共2笔", text(row, R.id.tv_head_count));
        assertEquals("30.50", text(row, R.id.tv_head_total_money));
        assertEquals("18.00元", text(row, R.id.tv_item_price));
        assertEquals(View.GONE, row(day, 1).findViewById(R.id.rl_head).getVisibility());

        a.findViewById(R.id.radio_month).performClick();
        RecyclerView month = page(a, 0, R.id.recy_history);
        TestEnv.waitFor(() -> month.getAdapter().getItemCount() == 2);
        assertTrue(text(row(month, 0), R.id.tv_head_time).endsWith("月"));
        assertEquals("共2笔", text(row(month, 0), R.id.tv_head_count));
        // Row 1 is the older payment, so its bill shows "+12.50元".
        row(month, 1).findViewById(R.id.rl_item).performClick();
        Intent bill = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectBillDetailsActivity.class.getName(), bill.getComponent().getClassName());
        CollectBillDetailsActivity details = Robolectric.buildActivity(CollectBillDetailsActivity.class, bill).setup().get();
        assertEquals("+12.50元", text(details.getWindow().getDecorView(), R.id.tv_bill_amount));

        a.findViewById(R.id.radio_week).performClick();
        RecyclerView week = page(a, 1, R.id.recy_history);
        TestEnv.waitFor(() -> week.getAdapter().getItemCount() == 2);
        assertEquals("共2笔", text(row(week, 0), R.id.tv_head_count));

        View bind = a.findViewById(R.id.card_bind_bank);
        // The prompt to bind a bank card shows because this driver has no card yet; tapping it
        // opens AddBankActivity.
        assertEquals(View.VISIBLE, bind.getVisibility());
        bind.performClick();
        assertEquals(AddBankActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void monthPageLoadsAgainThePageThatFailed() throws Exception {
        // Eleven payments of 100 fen, one more than the first page's ten rows.
        for (int i = 0; i < 11; i++) {
            post("test/pay_collect", "uid=" + driver.uid + "&money=100");
        }
        CollectMoneyHistoryActivity a = Robolectric.buildActivity(CollectMoneyHistoryActivity.class).setup().get();
        a.findViewById(R.id.radio_month).performClick();
        RecyclerView month = page(a, 0, R.id.recy_history);
        TestEnv.waitFor(() -> month.getAdapter().getItemCount() == 10);
        ViewPager pager = a.findViewById(R.id.viewpager_history);
        SmartRefreshLayout more = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.refresh_layout);
        // While the server is down, a load-more starts (autoLoadMore returns true) and then ends;
        // the wait makes sure it has finished before the server is back.
        TestEnv.serverDown(() -> {
            assertTrue(more.autoLoadMore());
            TestEnv.waitFor(() -> !more.isLoading());
        });
        // Loading again after the failure must ask for the same page, bringing the list to exactly
        // 11 rows, with none skipped or repeated.
        assertTrue(more.autoLoadMore());
        TestEnv.waitFor(() -> month.getAdapter().getItemCount() == 11);
    }

    @Test
    public void receivablesMessageIsAnnouncedAndRefreshesTheSummary() throws Exception {
        TextView[] summary = summary(Robolectric.buildActivity(CollectMoneyHistoryActivity.class).setup().get());
        // A new driver starts at 0.00, so the later "8.00" proves the summary refreshed.
        TestEnv.waitFor(() -> summary[0].getText().toString().equals("0.00"));
        // The service is only created, and its private callback is read by reflection so the test
        // can call it directly.
        MyMqttService service = Robolectric.buildService(MyMqttService.class).create().get();
        Field f = MyMqttService.class.getDeclaredField("mqttCallback");
        f.setAccessible(true);
        MqttCallback app = (MqttCallback) f.get(service);

        // The driver's subscription: what the broker delivers goes to the service's callback, as MqttAndroidClient does.
        LinkedBlockingQueue<MqttMessage> inbox = new LinkedBlockingQueue<>();
        // A real Paho client on the test broker subscribes to the driver's topic; the message it
        // receives is handed to the app's callback below.
        MqttClient client = new MqttClient(TestEnv.server().mqttUrl, "driver_" + driver.uid, new MemoryPersistence());
        client.connect();
        client.subscribe("driver/" + driver.uid, (topic, m) -> inbox.add(m));
        pay(800);
        // Waits up to 10 s for the broker's message; poll returns null if none came, which
        // assertNotNull catches after disconnecting.
        MqttMessage m = inbox.poll(10, TimeUnit.SECONDS);
        client.disconnect();
        assertNotNull(m);
        app.messageArrived("driver/" + driver.uid, m);

        View dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps the last shown dialog that has the notification title view, and uses its decor
            // view for the lookups.
            dialog = d.findViewById(R.id.tv_notifaction_title) != null ? d.getWindow().getDecorView() : dialog;
        }
        assertEquals("到账提醒", text(dialog, R.id.tv_notifaction_title));
        // 800 fen is announced as 8.00元.
        assertEquals("收款到账8.00元", text(dialog, R.id.tv_notifaction_value));
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("收款到账8.00元", n.extras.getString(Notification.EXTRA_TEXT));
        Field say = Say.class.getDeclaredField("tts");
        say.setAccessible(true);
        // Say holds its TextToSpeech in a static field, read here by reflection.
        TextToSpeech tts = (TextToSpeech) say.get(null);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the speech engine is ready
        assertEquals("收款到账8.00元", shadowOf(tts).getLastSpokenText());
        TestEnv.waitFor(() -> summary[0].getText().toString().equals("8.00"));
    }

    @Test
    public void remittanceRecordsShow() throws Exception {
        pay(5000);
        // Without a bound card the server refuses the remittance with ret 400, and no record is
        // created.
        assertEquals(400, new JSONObject(post("test/remit", "uid=" + driver.uid + "&amount=3000")).getInt("ret"));
        driver.bankName = "工商银行"; // the card the driver binds in the wallet
        // Setting the bank fields on the server's user record binds the card, so the next
        // remittance is accepted.
        driver.bankCard = "6222020200112341234";
        post("test/remit", "uid=" + driver.uid + "&amount=3000");
        // state=2 records a failed remittance of 10.00.
        post("test/remit", "uid=" + driver.uid + "&amount=1000&state=2");

        CollectMoneyHistoryActivity a = Robolectric.buildActivity(CollectMoneyHistoryActivity.class).setup().get();
        TextView[] summary = summary(a);
        // Balance is 50.00 − 30.00 = 20.00; neither the failed 10.00 nor the refused attempt
        // lowers it, and the total collected stays 50.00.
        TestEnv.waitFor(() -> summary[2].getText().toString().equals("20.00"));
        assertEquals("50.00", summary[3].getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.card_bind_bank).getVisibility());
        a.findViewById(R.id.tv_arrive_history).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectArrivlActivity.class.getName(), next.getComponent().getClassName());
        CollectArrivlActivity records = Robolectric.buildActivity(CollectArrivlActivity.class, next).setup().get();
        RecyclerView list = records.findViewById(R.id.recy_arrivl);
        // Two records only, because the refused attempt left none.
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Newest first: the failed remittance is row 0.
        assertEquals("汇款失败", text(row(list, 0), R.id.tv_type));
        View done = row(list, 1);
        // Shows the bank name with the card's last four digits, so "…1234" becomes "工商银行(1234)".
        assertEquals("工商银行(1234)", text(done, R.id.tv_name));
        assertEquals("30.00元", text(done, R.id.tv_money));
        assertEquals("汇款成功", text(done, R.id.tv_type));
    }

    /** The payer scans the driver's code (the image the server serves for it) and pays money (fen) at its address. */
    private void pay(int money) throws Exception {
        JSONObject code = new JSONObject(post("java/qrCodeUrlApi/url", "token=" + driver.token)).getJSONObject("data");
        BufferedImage img;
        try (InputStream in = new URL(code.getString("url")).openStream()) {
            img = ImageIO.read(in);
        }
        // Pixels are read row by row as ARGB ints, with a scan width equal to the image width.
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        // The served image is the bare code: read as such, every code is found (the finder-pattern
        // search misses about one in 400 of them).
        String address = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(img.getWidth(), img.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The decoded text is a full URL under the server base; removing the base gives the path
        // that post expects. ret 200 means the payment was accepted.
        assertEquals(200, new JSONObject(post(address.substring(TestEnv.server().base().length()), "money=" + money)).getInt("ret"));
    }

    private static String post(String path, String form) throws Exception {
        String base = TestEnv.server().base();
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST; the form goes in the body as
        // UTF-8 bytes.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // Returns the whole response body as one token via the "\\A" delimiter.
            return s.useDelimiter("\\A").next();
        }
    }

    /** Today's sum, today's count, balance, total. */
    private static TextView[] summary(CollectMoneyHistoryActivity a) {
        // The order matters: callers read summary[0] through summary[3] by position.
        return new TextView[]{a.findViewById(R.id.tv_today_collect), a.findViewById(R.id.tv_today_count),
                a.findViewById(R.id.tv_balance), a.findViewById(R.id.tv_total_collect)};
    }

    private static RecyclerView page(CollectMoneyHistoryActivity a, int page, int id) throws Exception {
        ViewPager pager = a.findViewById(R.id.viewpager_history);
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        // Waits until the page's fragment has created its view before looking up the list.
        TestEnv.waitFor(() -> f.getView() != null);
        return f.getView().findViewById(id);
    }

    private static View row(RecyclerView list, int i) {
        // Measures and lays out the list at 1080×1920 so it creates and binds its row holders;
        // without a layout pass, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
