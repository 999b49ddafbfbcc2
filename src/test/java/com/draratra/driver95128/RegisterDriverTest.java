/*
 * Robolectric tests that walk a driver through registration against the local server replacement
 * from TestEnv: the recruitment list, the form with its photo slots, the review screen and the
 * service-type list. Each test starts with a freshly created, logged-in driver. submit() opens the
 * form through open(), fills the photo slots with pickPhoto(), the text rows and the pickers with
 * pick(), then opens the review screen the form launches. call() hits the server's test endpoints
 * to read stored applications and to approve or refuse them. next() waits for and consumes the
 * activity a screen starts, and photos keeps the bytes of every uploaded picture so they can be
 * compared with what the server stored.
 */
package com.draratra.driver95128;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draratra.driver95128.activitys.DriverServiceTypeActivity;
import com.draratra.driver95128.activitys.ExamineActivity;
import com.draratra.driver95128.activitys.UserInfoActivity;
import com.draratra.driver95128.beans.RegisterTypeInfoBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.DriverRecruitActivity;
import com.draratra.driver95128.login_moudle.RegisterDirverActivity;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.Accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering as a driver: recruitment list, form with photo upload, review, service types. */
@RunWith(RobolectricTestRunner.class)
public class RegisterDriverTest {
    /**
     * Static because JUnit makes a new test object for each test; the pre-increment gives the
     * first test suffix 0001, the next 0002, so no two tests share a phone.
     */
    private static int drivers;
    private Accounts.User driver;
    private String token;
    /**
     * Bytes of each picked photo in pick order; it grows across submits within one test, so
     * indices 0 and 1 are the first form's first two slots.
     */
    private final List<byte[]> photos = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        // Login state 1 is saved into the app's user_bean file before any screen is built, so the
        // screens start as a registered but not yet reviewed driver.
        driver = TestEnv.driver("1372000" + String.format("%04d", ++drivers), 1);
        // Passed to the recruitment screen as its user_token extra.
        token = driver.token;
    }

    @Test
    public void newDriverRegistersIsRefusedResubmitsAndIsTakenOn() throws Exception {
        DriverRecruitActivity recruit = Robolectric.buildActivity(DriverRecruitActivity.class,
                new Intent().putExtra("user_token", token)).setup().get();
        RecyclerView menus = recruit.findViewById(R.id.recy_driver_recruit);
        // The two menu rows come from the server, so the test idles until both are laid out before
        // tapping.
        TestEnv.waitFor(() -> menus.getChildCount() == 2);
        recruit.findViewById(R.id.title_right).performClick();
        Intent rules = next(recruit);
        assertEquals(MyWebActivity.class.getName(), rules.getComponent().getClassName());
        // The rules page is fetched directly from the URL the web screen was given and checked for
        // its heading text.
        assertTrue(new String(get(rules.getStringExtra("webview_url")), "UTF-8").contains("招募规则"));
        menus.getChildAt(1).performClick();
        Intent form = next(recruit);
        // The second menu row carries menuId 2 to the form; the other tests use menuId 1, whose
        // form has no car fields.
        assertEquals(2, form.getIntExtra("menuId", 0));

        ExamineActivity examine = submit(form, true);
        // Submitting moves the saved login state from 1 to 2.
        assertEquals(2, ((UserBean) SerializeUtils.readServiceListFromFile("user_bean")).getLoginState());
        JSONObject info = new JSONObject(call("test/application", "phone=" + driver.phone)).getJSONObject("data").getJSONObject("info");
        // The uploaded files must arrive byte for byte: slots 0 and 1 map to the ID-card and
        // driving-licence images.
        assertArrayEquals(photos.get(0), get(info.getString("idCardImg")));
        assertArrayEquals(photos.get(1), get(info.getString("drivingLicenseImg")));
        // The seat picker's second option is the one submit() chose.
        assertEquals("5座", info.getString("seats"));

        // pass=0 refuses the application; the remark is URL-encoded because it is not ASCII.
        call("test/review", "phone=" + driver.phone + "&pass=0&remark=" + java.net.URLEncoder.encode("照片不清晰", "UTF-8"));
        TextView state = examine.findViewById(R.id.tv_examine_state);
        TextView remark = examine.findViewById(R.id.tv_examine_remark);
        // The tap makes the screen fetch the state again, which is why the wait follows it.
        examine.findViewById(R.id.tv_examine_button).performClick();
        TestEnv.waitFor(() -> state.getText().toString().equals("审核未通过"));
        assertEquals("照片不清晰", remark.getText().toString());
        // On a refused state the same button opens the form again, flagged with againExamine.
        examine.findViewById(R.id.tv_examine_button).performClick();
        Intent again = next(examine);
        assertTrue(again.getBooleanExtra("againExamine", false));

        examine = submit(again, true);
        // pass=1 approves the resubmitted application.
        call("test/review", "phone=" + driver.phone + "&pass=1");
        TextView state2 = examine.findViewById(R.id.tv_examine_state);
        examine.findViewById(R.id.tv_examine_button).performClick();
        TestEnv.waitFor(() -> state2.getText().toString().equals("审核已通过"));
        // On an approved state the button leads to the main screen, and the saved login state
        // becomes 4.
        examine.findViewById(R.id.tv_examine_button).performClick();
        assertEquals(MainActivity.class.getName(), next(examine).getComponent().getClassName());
        assertEquals(4, ((UserBean) SerializeUtils.readServiceListFromFile("user_bean")).getLoginState());
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The profile shows the values submit() typed: the name row, the plate field and the
        // ID-card row.
        TestEnv.waitFor(() -> "张师傅".equals(text(profile, R.id.tv_user_name)));
        assertEquals("京A12345", text(profile, R.id.tv_care_num));
        assertEquals("城西出行服务公司", text(profile, R.id.tv_company));
        assertEquals("110101199001011234", text(profile, R.id.tv_user_num));
    }

    @Test
    public void failedUploadIsReportedAndLeavesTheSlotEmpty() throws Exception {
        RegisterDirverActivity form = open(new Intent().putExtra("menuId", 1));
        // Ending the upload keys before the photo is picked makes the upload fail on the server
        // side.
        TestEnv.server().accounts.login(driver); // a login elsewhere ends the upload keys of this one
        pickPhoto(form, 0);
        TestEnv.waitFor(() -> "上传凭证已失效".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView slots = form.findViewById(R.id.recy_img);
        // The slot's add icon stays visible, so the slot still counts as empty and the submit
        // button stays disabled.
        assertEquals(View.VISIBLE, slots.getChildAt(0).findViewById(R.id.iv_img_add).getVisibility());
        assertFalse(form.findViewById(R.id.tv_push).isEnabled());
    }

    @Test
    public void serviceTypesOpenThroughMissingDataReviewAndClose() throws Exception {
        // menuId 1 without car fields; the approval that follows gives the driver one service
        // type.
        ExamineActivity examine = submit(new Intent().putExtra("menuId", 1), false);
        call("test/review", "phone=" + driver.phone + "&pass=1");
        examine.finish();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        LinearLayout chips = main.findViewById(R.id.ll_driver_type);
        // runServices() is called on every poll so the MQTT service started by the main screen
        // actually runs and subscribes; the wait needs both the one chip and the subscription log
        // line.
        TestEnv.waitFor(() -> {
            TestEnv.runServices();
            return chips.getChildCount() == 1 && ShadowLog.getLogsForTag("MyMqttService").stream().anyMatch(l -> "订阅成功".equals(l.msg));
        });
        assertEquals("代驾司机", ((TextView) chips.getChildAt(0)).getText().toString());
        main.findViewById(R.id.rb_tab_my).performClick();
        TestEnv.waitFor(() -> "张师傅".equals(text(main, R.id.tv_user_name)));
        assertEquals("城西出行服务公司", text(main, R.id.tv_company));
        DriverServiceTypeActivity types = Robolectric.buildActivity(DriverServiceTypeActivity.class).setup().get();
        RecyclerView list = types.findViewById(R.id.recy_service_types);
        // Row 0 is the approved type and offers closing; row 1 is not yet held and offers opening.
        TestEnv.waitFor(() -> list.getChildCount() == 2 && shows(list, 0, R.id.tv_close) && shows(list, 1, R.id.tv_open));

        // Tapping an unheld type opens the form with only the missing data requested: no base
        // fields and a single photo slot.
        list.getChildAt(1).performClick();
        Intent expand = next(types);
        RegisterTypeInfoBean missing = (RegisterTypeInfoBean) expand.getSerializableExtra("toExpand");
        assertNull(missing.getInformation().getBase());
        assertEquals(1, missing.getInformation().getImage().size());
        examine = submit(expand, true);
        // The review screen's takeId identifies this expansion request when it is approved below.
        int takeId = examine.getIntent().getIntExtra("takeId", 0);
        // While under review, row 1 shows the in-review label, and tapping it reopens the review
        // for the same takeId.
        TestEnv.waitFor(() -> shows(list, 1, R.id.tv_examine_ing));
        list.getChildAt(1).performClick();
        assertEquals(takeId, next(types).getIntExtra("takeId", 0));
        call("test/review", "phone=" + driver.phone + "&pass=1&takeId=" + takeId);
        RecyclerView messages = main.findViewById(R.id.recy_work); // APPROVED_REVIEW: the notice and both chips
        TestEnv.waitFor(() -> chips.getChildCount() == 2 && messages.getAdapter().getItemCount() == 1);
        // The main screen is torn down before the remaining steps on the type list.
        home.pause().stop().destroy();

        // Closing row 0 swaps its label to open, shows the toast and makes row 1 the closable one;
        // a second tap reopens row 0.
        list.getChildAt(0).performClick();
        TestEnv.waitFor(() -> shows(list, 0, R.id.tv_open) && shows(list, 1, R.id.tv_close));
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).performClick();
        TestEnv.waitFor(() -> shows(list, 0, R.id.tv_close));
    }

    /** Opens the form, fills it as a user would (the car's colour last) and submits it; the review screen it opens. */
    private ExamineActivity submit(Intent intent, boolean car) throws Exception {
        RegisterDirverActivity form = open(intent);
        RecyclerView rows = form.findViewById(R.id.recy_edit);
        RecyclerView slots = form.findViewById(R.id.recy_img);
        // Each slot is picked in turn, and the loop waits for its add icon to hide, meaning the
        // upload finished, before the next, so the photos indices follow slot order.
        for (int i = 0; i < slots.getChildCount(); i++) {
            pickPhoto(form, i);
            View add = slots.getChildAt(i).findViewById(R.id.iv_img_add);
            TestEnv.waitFor(() -> add.getVisibility() == View.GONE);
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // A row whose card layout is visible takes the ID number in its card field; any other
            // row takes the name.
            boolean card = row.findViewById(R.id.rl_edit_card_layout).getVisibility() == View.VISIBLE;
            ((EditText) row.findViewById(card ? R.id.edit_card_value : R.id.edit_value)).setText(card ? "110101199001011234" : "张师傅");
        }
        View push = form.findViewById(R.id.tv_push);
        if (form.findViewById(R.id.rl_company).getVisibility() == View.VISIBLE) {
            // Idling first lets the form re-evaluate the button before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(push.isEnabled()); // the company row's placeholder is no company
        }
        // pick() returns at once for any picker the form hides, so forms without a company or car
        // rows pass through.
        pick(form, R.id.rl_company);
        if (car) {
            pick(form, R.id.tv_care_seat);
            ((EditText) form.findViewById(R.id.edit_care_brand)).setText("京A12345");
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(push.isEnabled()); // no colour chosen yet
            pick(form, R.id.tv_care_color);
        }
        TestEnv.waitFor(push::isEnabled);
        push.performClick();
        Intent examine = next(form);
        assertEquals(ExamineActivity.class.getName(), examine.getComponent().getClassName());
        ExamineActivity activity = Robolectric.buildActivity(ExamineActivity.class, examine).setup().get();
        TextView state = activity.findViewById(R.id.tv_examine_state);
        // The button appears once the review state has loaded; a fresh submission is always shown
        // as under review.
        TestEnv.waitFor(() -> activity.findViewById(R.id.tv_examine_button).getVisibility() == View.VISIBLE);
        assertEquals("资料审核中", state.getText().toString());
        return activity;
    }

    /** The form, once its fields and the upload keys have come. */
    private RegisterDirverActivity open(Intent intent) throws Exception {
        RegisterDirverActivity form = Robolectric.buildActivity(RegisterDirverActivity.class, intent).setup().get();
        // The scroll view becomes visible once the form's fields have loaded; settle() then waits
        // for the remaining requests, including the upload keys.
        TestEnv.waitFor(() -> form.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        TestEnv.settle();
        return form;
    }

    /** Taps a photo slot and answers the picker (gallery for even slots, camera for odd) with a new file. */
    private void pickPhoto(RegisterDirverActivity form, int slot) throws Exception {
        ((RecyclerView) form.findViewById(R.id.recy_img)).getChildAt(slot).performClick();
        // Even slots use the dialog's gallery option and odd ones its camera option, so both
        // result paths are exercised.
        ShadowDialog.getLatestDialog().findViewById(slot % 2 == 0 ? R.id.tv_photo_choose : R.id.tv_photo).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        File file = File.createTempFile("photo", ".jpg");
        // Slot and nanoTime make every file's content unique, so a stored image can be matched to
        // exactly one pick.
        byte[] bytes = ("photo " + slot + " " + System.nanoTime()).getBytes("UTF-8");
        Files.write(file.toPath(), bytes);
        photos.add(bytes);
        // Both picker paths are answered the same way, with a file Uri as the result data.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Opens a picker, if the form shows it, and picks its second option. */
    private static void pick(Activity form, int id) {
        if (form.findViewById(id).getVisibility() != View.VISIBLE) {
            return;
        }
        // The dialog's list is the first child of its content view; position 1 with id 1 is its
        // second option.
        form.findViewById(id).performClick();
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 1, 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(RecyclerView list, int row, int label) {
        // The null check covers rows not yet laid out while waitFor polls.
        return list.getChildAt(row) != null && list.getChildAt(row).findViewById(label).getVisibility() == View.VISIBLE;
    }

    private static Intent next(Activity activity) throws Exception {
        // A one-element array lets the lambda hand back the intent; getNextStartedActivity
        // consumes it, so each intent is returned only once.
        Intent[] next = new Intent[1];
        TestEnv.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String call(String path, String query) throws Exception {
        // The query is appended as given, so any value in it must already be URL-encoded.
        return new String(get(TestEnv.server().base() + path + "?" + query), "UTF-8");
    }

    private static byte[] get(String url) throws Exception {
        // Reads the whole response until end of stream, 4 KB at a time.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
