/*
 * Robolectric scenarios for the driver's account screens against a local server: the My and
 * revenue tabs, profile and head image saving, version check and update download, home ads and
 * navigation preferences. Each test gets a new driver account in login, seeds server data through
 * AccountApi or the operator helper, builds real activities, and polls with TestEnv.waitFor until
 * asynchronous replies reach the views. Constants fields are static, so setup and some tests set
 * the ones they depend on.
 */
package com.draratra.driver95128;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratra.driver95128.activitys.NaviSetActivity;
import com.draratra.driver95128.activitys.SetReceiptActivity;
import com.draratra.driver95128.activitys.UserInfoActivity;
import com.draratra.driver95128.beans.UserCenterInfoBean;
import com.draratra.driver95128.check_version.CheckVersionAndAdvert;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.fragments.MyFragment;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.AccountApi;
import server.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The driver for the current test; its uid and token appear in expected URLs, and its
     * server-side info map is read and written through AccountApi.
     */
    private Accounts.User user;

    @Before
    public void login() throws Exception {
        // The phone is 139 plus the nanosecond clock modulo 10^8, with no zero padding: a clock of
        // 5123456789012 gives 13956789012. State 4 is one AppRun routes to MainActivity.
        user = TestEnv.driver("139" + System.nanoTime() % 100000000, 4);
        // Set false at the start of every test, whatever version flag an earlier one left.
        Constants.HASNEWVERSION = false;
    }

    /**
     * Params alternate name and value, e.g. ("versionNumber", "1.1") adds one form field; an odd
     * count throws on the last name. The reply body must contain ret 200.
     */
    private static void operator(String path, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(TestEnv.server().base() + path).post(form.build()).build();
        // try-with-resources closes the response and its body.
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            assertTrue(r.body().string().contains("\"ret\":200"));
        }
    }

    /**
     * Casts to TextView, so the id must name a TextView in the activity's current layout.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void myTabShowsTheDriverAndOpensItsEntries() throws Exception {
        AccountApi.info(user).put("realName", "张三");
        AccountApi.info(user).put("vehicleNo", "京A12345");
        AccountApi.info(user).put("comName", "安行代驾");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The apprentice link is built from the loaded web URL config, so the tab is opened only
        // after it arrives.
        TestEnv.waitFor(() -> Constants.WEB_URLS != null && Constants.WEB_URLS.getDisciple() != null);
        main.findViewById(R.id.rb_tab_my).performClick();
        TestEnv.waitFor(() -> "张三".equals(text(main, R.id.tv_user_name)));
        assertEquals("京A12345", text(main, R.id.tv_user_plate));
        assertEquals("安行代驾", text(main, R.id.tv_company));
        // A new driver's score is expected as 5.0 followed by its unit.
        assertEquals("5.0分", text(main, R.id.tv_fraction));

        main.findViewById(R.id.my_apprentice).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
        // The apprentice page URL carries the driver's uid and token as query parameters.
        assertEquals("https://dache.example/web/disciple?id=" + user.uid + "&jwt=" + user.token, web.getStringExtra("webview_url"));
        main.findViewById(R.id.my_svip).performClick();
        // A driver not yet at work gets a toast rather than the SVIP screen.
        assertEquals("请上班后再开启svip接单", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.rl_head_layout).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myTabWithNoSavedUserSendsItsEntriesToLogin() throws Exception {
        // Saving null as user_bean leaves no saved login, so MyFragment shows its logged-out text.
        SerializeUtils.writeToFile("user_bean", null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // MyFragment is hosted alone in a plain FragmentActivity, without MainActivity's start-up
        // requests; commitNow creates its views before the asserts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment()).commitNow();
        assertEquals("未登陆", text(host, R.id.tv_user_name));
        host.findViewById(R.id.my_apprentice).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.rl_location_list).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void revenueTabShowsTodaysAndThisMonthsIncome() throws Exception {
        // Amounts are in cents: 2550 shows as 25.5, and last month's 9900 must appear in neither
        // today's nor this month's total; startsWith allows trailing digits or units.
        AccountApi.addIncome(user, System.currentTimeMillis(), 2550);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        AccountApi.addIncome(user, lastMonth.getTimeInMillis(), 9900);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.waitFor(() -> text(main, R.id.tv_today_income).startsWith("25.5"));
        assertTrue(text(main, R.id.tv_month_income).startsWith("25.5"));
        assertTrue(text(main, R.id.tv_today_orders).startsWith("1"));
        assertTrue(text(main, R.id.tv_today_value).startsWith("25.5"));
    }

    @Test
    public void profileSavesAChangedFieldAndSaysSoAfterTheServer() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The scroll view turns visible once the profile has loaded from the server.
        TestEnv.waitFor(() -> info.findViewById(R.id.scrollView).getVisibility() == android.view.View.VISIBLE);
        info.findViewById(R.id.rl_race).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.edit_value)).setText("汉");
        edit.findViewById(R.id.tv_confirm).performClick();
        // The toast count taken here shows that pressing save adds no toast synchronously; success
        // is only announced after the server answers.
        int toasts = ShadowToast.shownToastCount();
        info.findViewById(R.id.title_right).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        TestEnv.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("汉", AccountApi.info(user).get("nation"));
        // Only the edited field is sent: city, never touched, must not be written.
        assertFalse(AccountApi.info(user).containsKey("city"));

        // A fresh activity reloads from the server, proving the nation value was stored.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TestEnv.waitFor(() -> "汉".equals(text(again, R.id.tv_race)));
    }

    @Test
    public void newHeadImageIsUploadedSavedAndShownOnTheMyTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_tab_my).performClick();
        MyFragment my = null;
        // The last MyFragment found wins; my stays null if none is attached.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            my = f instanceof MyFragment ? (MyFragment) f : my;
        }
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TestEnv.waitFor(() -> info.findViewById(R.id.scrollView).getVisibility() == android.view.View.VISIBLE);
        TestEnv.settle();
        info.findViewById(R.id.rl_user_head).performClick();
        // Choosing a photo starts a picker; the test answers it with a file URI the way the picker
        // would.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_choose).performClick();
        File photo = File.createTempFile("head", ".jpg");
        Files.write(photo.toPath(), "head photo".getBytes("UTF-8"));
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestEnv.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        String head = (String) AccountApi.info(user).get("headImg");
        // The stored URL must lie under the server's bos/v1 path, and fetching it must return the
        // uploaded bytes unchanged.
        assertTrue(head.startsWith(TestEnv.server().base() + "bos/v1/"));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(head).build()).execute()) {
            assertEquals("head photo", r.body().string());
        }
        // Copied into an effectively final local so the lambda below can use it.
        MyFragment tab = my;
        TestEnv.waitFor(() -> {
            // Reads MyFragment's private field by reflection to see that the My tab picked up the
            // new head image URL.
            UserCenterInfoBean shown = ReflectionHelpers.getField(tab, "userCenterInfoBean");
            return shown != null && head.equals(shown.getData().getHead_img());
        });
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        File apk = File.createTempFile("driver", ".apk");
        // A 100000-byte file of 7s is served as the new apk, so the download can be compared byte
        // for byte.
        byte[] bytes = new byte[100000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(apk.toPath(), bytes);
        // Newer than the installed 1.0.7, though it has fewer parts.
        operator("test/version", "versionNumber", "1.1", "content", "修复问题", "apk", apk.getPath());
        Robolectric.buildActivity(MainActivity.class).setup();
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_updateapp_btn) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        // The dialog names the server's version number in its question.
        assertEquals("是否升级到V1.1版本?", ((TextView) update.findViewById(R.id.tv_version_number)).getText().toString());
        update.findViewById(R.id.tv_updateapp_btn).performClick();
        File dir = RuntimeEnvironment.getApplication().getExternalCacheDir();
        // The download is expected in the external cache directory, named after the app name plus
        // .apk.
        File got = new File(dir, RuntimeEnvironment.getApplication().getString(R.string.app_name) + ".apk");
        // A started ACTION_VIEW intent marks the end of the download and the start of installing.
        TestEnv.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(got.toPath())));
    }

    @Test
    public void unreachableDownloadIsTriedThreeTimes() throws Exception {
        // The server is down during the click, so no attempt can succeed and every retry logs an
        // error.
        operator("test/version", "versionNumber", "1.2", "apk", File.createTempFile("driver", ".apk").getPath());
        Robolectric.buildActivity(MainActivity.class).setup();
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_updateapp_btn) != null);
        TestEnv.serverDown(() -> {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_updateapp_btn).performClick();
            // Idles the main looper every 20 ms for two seconds, so retries posted there run while
            // the server is still down.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        });
        // Each failed attempt logs one AppUpdate message starting with error; exactly three means
        // the first try plus two retries.
        assertEquals(3, ShadowLog.getLogsForTag("AppUpdate").stream().filter(l -> l.msg.startsWith("error")).count());
    }

    @Test
    public void olderVersionSaysUpToDate() throws Exception {
        // 1.0.6 is older than the installed 1.0.7, so no update dialog should appear.
        operator("test/version", "versionNumber", "1.0.6");
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no newer version the start check goes on to load the ads.
        TestEnv.waitFor(() -> SerializeUtils.readServiceListFromFile("ad_info") != null);
        SetReceiptActivity set = Robolectric.buildActivity(SetReceiptActivity.class).setup().get();
        // Tapping the version row checks again and must report the app as up to date.
        set.findViewById(R.id.rl_new_version).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeAdOpensTheLinkOfTheAdShown() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CheckVersionAndAdvert ads = CheckVersionAndAdvert.getInstance();
        // mContent is set by reflection so the ad dialog has an activity to show over.
        ReflectionHelpers.setField(ads, "mContent", screen);
        long now = System.currentTimeMillis();
        NoTipOkCallBack reply = ReflectionHelpers.getField(ads, "adOkCallBack");
        // One ad expired an hour ago and one ends in an hour; the first banner item must open the
        // unexpired link.
        reply.onResponse(0, "{'ret':200,'data':{'home':[{'img':'old.png','link':'https://ad.example/old','endTime':" + (now - 3600000)
                + "},{'img':'new.png','link':'https://ad.example/new','endTime':" + (now + 3600000) + "}]}}");
        // Advances the main looper three seconds so delayed work for the ad dialog runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.banner)).getChildAt(0).performClick();
        assertEquals("https://ad.example/new", shadowOf(screen).getNextStartedActivity().getStringExtra("webview_url"));
    }

    @Test
    public void naviSettingsSaveAndLoad() throws Exception {
        NaviSetActivity navi = Robolectric.buildActivity(NaviSetActivity.class).setup().get();
        ((CheckBox) navi.findViewById(R.id.cb_evade_congestion)).setChecked(false);
        ((CheckBox) navi.findViewById(R.id.cb_avoid_charges)).setChecked(true);
        navi.findViewById(R.id.tv_navi_save).performClick();
        TestEnv.waitFor(() -> "修改导航偏好成功".equals(ShadowToast.getTextOfLatestToast()));
        Constants.isWall = true; // a new start: the defaults, until the app loads the saved settings
        Constants.isCharge = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity's start must load the saved preferences back into the static flags.
        TestEnv.waitFor(() -> Constants.isCharge && !Constants.isWall);
        // Cleared again so the check below proves NaviSetActivity shows the saved setting rather
        // than the static flag.
        Constants.isCharge = false;
        NaviSetActivity again = Robolectric.buildActivity(NaviSetActivity.class).setup().get();
        TestEnv.waitFor(() -> ((CheckBox) again.findViewById(R.id.cb_avoid_charges)).isChecked());
    }
}
