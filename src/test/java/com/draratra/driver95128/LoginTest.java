/*
 * Drives the phone login flow screen by screen against the shared test server, reading each image
 * and SMS code from the server's stdout, which start() copies into log. Each test types a fresh or
 * signed-in phone into LoginActivity, then walks the dialog, RegisterVerficationActivity and
 * PasswordActivity through the helpers below. The helpers call next() to pop the intent each
 * screen starts, and that intent builds the following screen. The tests check the saved user_bean,
 * the server's account state and the toasts shown. Since next() consumes started intents in order,
 * each step must read its screen's intent before the following step starts another.
 */
package com.draratra.driver95128;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.draratra.driver95128.activitys.SetReceiptActivity;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.DriverRecruitActivity;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.login_moudle.PasswordActivity;
import com.draratra.driver95128.login_moudle.RegisterVerficationActivity;
import com.draratra.driver95128.utils.SerializeUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;

import server.Accounts;
import server.DacheServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in by phone: image code, SMS code (read from the server's log), passwords, 401 and log-out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Shared by every test; its accounts record is where token and password changes are checked.
     */
    private static DacheServer server;
    /**
     * Holds everything printed to stdout since start() first ran, so logged() can find the latest
     * code line.
     */
    private static ByteArrayOutputStream log;
    /**
     * Counter behind phone(): the first call gives "13600000001", the second "13600000002", so
     * each number is new to the server.
     */
    private static int phones;

    @BeforeClass
    public static void start() throws Exception {
        server = TestEnv.server();
        // Installs the tee once only; wrapping System.out again would chain a second copy and
        // write each byte twice into log.
        if (log == null) {
            log = new ByteArrayOutputStream();
            final PrintStream out = System.out;
            // Every byte still reaches the real stdout and is also kept in log; autoflush is on so
            // lines appear promptly.
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    log.write(b);
                }
            }, true));
        }
    }

    @Test
    public void newPhoneGoesThroughCodesToRecruitThenLogsInWithPassword() throws Exception {
        String phone = phone();
        typePhone(new Intent(), phone);
        Intent pwd = smsCode(imageCode(), phone);
        assertTrue(pwd.getBooleanExtra("isSetPassword", false));
        assertEquals(DriverRecruitActivity.class.getName(), password(pwd, "abc12345").getComponent().getClassName());
        Accounts.User u = server.accounts.byPhone(phone);
        UserBean saved = (UserBean) SerializeUtils.readServiceListFromFile("user_bean");
        assertEquals(u.uid, saved.getUid());
        assertEquals(u.token, saved.getToken());

        typePhone(new Intent(), phone);
        // A known number skips both codes: the password screen is the very next screen started.
        pwd = next(PasswordActivity.class);
        assertFalse(pwd.getBooleanExtra("isSetPassword", true));
        password(pwd, "abc99999", "密码错误");
        assertEquals(DriverRecruitActivity.class.getName(), password(pwd, "abc12345").getComponent().getClassName());
        assertEquals(u.token, ((UserBean) SerializeUtils.readServiceListFromFile("user_bean")).getToken());
        // The server's user record now holds the token from the second login, which differs from
        // the one saved after the first.
        assertFalse(saved.getToken().equals(u.token));
    }

    @Test
    public void wrongCodesAreRefusedWithTheServersMsgThenANewSmsCodeWorks() throws Exception {
        String phone = signedIn().phone;
        typePhone(new Intent(), phone);
        // After a wrong entry the field must empty and a new image code must be logged, so the old
        // code is no longer the latest.
        EditText code = dialog().findViewById(R.id.edit_verfication);
        String first = imageLog();
        code.setText("0000");
        TestEnv.settle();
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", code.getText().toString());
        assertFalse(first.equals(imageLog()));

        // imageCode() enters the current image code into the same dialog, which is still showing
        // after the failed attempt.
        RegisterVerficationActivity r = Robolectric.buildActivity(RegisterVerficationActivity.class, imageCode()).setup().get();
        EditText sms = r.findViewById(R.id.edit_code);
        String old = sms(phone);
        // Picks a six-digit guess that differs from the real code: "000000", or "111111" if the
        // real code is "000000".
        sms.setText("000000".equals(old) ? "111111" : "000000");
        TestEnv.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", sms.getText().toString());
        // Lets 60 seconds of main-looper time pass before the resend tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        r.findViewById(R.id.tv_re_get).performClick();
        TestEnv.settle();
        assertFalse(old.equals(sms(phone)));
        // Setting the text alone submits the code; no button is tapped.
        sms.setText(sms(phone));
        String token = next(PasswordActivity.class).getStringExtra("login_token");
        assertEquals(server.accounts.byPhone(phone).token, token);
    }

    @Test
    public void appChecksThePasswordRules() throws Exception {
        Intent intent = new Intent().putExtra("phone_number", phone());
        // Seven characters fail the length rule; eight letters pass the length but hold only one
        // of the required character kinds.
        password(intent, "abc1234", "请输入8-16位密码");
        password(intent, "abcdefgh", "密码需至少包含字母,数字,特殊符号中至少2种");
    }

    @Test
    public void passwordScreenWithoutAPhoneCloses() {
        Intent intent = new Intent().putExtra("isSetPassword", true).putExtra("login_token", "token");
        // Without a phone_number extra the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(PasswordActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void forgotAndChangePasswordSetANewOneForTheSameAccount() throws Exception {
        Accounts.User u = signedIn();
        PasswordActivity p = Robolectric.buildActivity(PasswordActivity.class,
                new Intent().putExtra("phone_number", u.phone)).setup().get();
        p.findViewById(R.id.tv_forget).performClick();
        Intent forgot = next(LoginActivity.class);
        SetReceiptActivity settings = Robolectric.buildActivity(SetReceiptActivity.class).setup().get();
        // The settings rows appear only after the screen has finished building, so the test polls
        // for them.
        TestEnv.waitFor(() -> settings.findViewById(R.id.rl_change_password) != null);
        settings.findViewById(R.id.rl_change_password).performClick();
        Intent change = next(LoginActivity.class);
        assertTrue(change.getBooleanExtra("isChangePwd", false));
        for (Intent login : new Intent[]{forgot, change}) {
            typePhone(login, u.phone);
            Intent reg = imageCode();
            assertTrue(reg.getBooleanExtra("isForgetPwd", false));
            String old = u.pwd;
            // The suffix comes from each intent's hash code, so the two passwords set in the loop
            // are likely to differ.
            password(smsCode(reg, u.phone), "pass-" + login.hashCode());
            assertFalse(u.pwd.equals(old));
            assertEquals(u.uid, ((UserBean) SerializeUtils.readServiceListFromFile("user_bean")).getUid());
        }
    }

    @Test
    public void secondLoginElsewhereSendsTheFirstBackToLogin() throws Exception {
        String phone = phone();
        typePhone(new Intent(), phone);
        Intent pwd = smsCode(imageCode(), phone);
        server.accounts.login(server.accounts.byPhone(phone));
        Intent login = password(pwd, "abc12345");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isOthrePhone", false));
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        // No password was stored for the account.
        assertNull(server.accounts.byPhone(phone).pwd);
    }

    @Test
    public void logoutEndsTheTokenOnTheServer() throws Exception {
        Accounts.User u = signedIn();
        SetReceiptActivity settings = Robolectric.buildActivity(SetReceiptActivity.class).setup().get();
        TestEnv.waitFor(() -> settings.findViewById(R.id.tv_exit_login) != null);
        settings.findViewById(R.id.tv_exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Polls until the server has cleared the user's token, then checks the local user_bean is
        // gone as well.
        TestEnv.waitFor(() -> u.token == null);
        assertFalse(next(LoginActivity.class).getBooleanExtra("isOthrePhone", false));
        assertNull(SerializeUtils.readServiceListFromFile("user_bean"));
    }

    private static String phone() {
        return String.format("1360000%04d", ++phones);
    }

    /** An account logged in through the server, saved as the app saves it. */
    private static Accounts.User signedIn() throws Exception {
        // Yields a user already logged in on the server and saved locally.
        return TestEnv.driver(phone(), 0);
    }

    /** Types the phone key by key into LoginActivity (the app adds the spaces) and taps Next. */
    private static void typePhone(Intent intent, String phone) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText field = a.findViewById(R.id.et_input_phone);
        for (char c : phone.toCharArray()) {
            field.append(String.valueOf(c));
        }
        // The 11 digits typed plus the two spaces the app inserts give 13 characters.
        assertEquals(13, field.length());
        TextView next = a.findViewById(R.id.tv_next_step);
        assertTrue(next.isEnabled());
        next.performClick();
    }

    /** Enters the image code shown (as logged by the server); gives RegisterVerficationActivity's intent. */
    private static Intent imageCode() throws Exception {
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.edit_verfication)).setText(imageLog().split(": ")[1]);
        return next(RegisterVerficationActivity.class);
    }

    /** Enters the SMS code (as logged by the server); gives PasswordActivity's intent. */
    private static Intent smsCode(Intent reg, String phone) throws Exception {
        // The verification screen must have been started for this same phone.
        assertEquals(phone, reg.getStringExtra("phone_number"));
        RegisterVerficationActivity r = Robolectric.buildActivity(RegisterVerficationActivity.class, reg).setup().get();
        ((EditText) r.findViewById(R.id.edit_code)).setText(sms(phone));
        return next(PasswordActivity.class);
    }

    /** Enters a password and taps Next; gives the screen started, or waits for the toast expected. */
    private static Intent password(Intent intent, String pwd, String... toast) throws Exception {
        PasswordActivity p = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
        ((EditText) p.findViewById(R.id.et_input_password)).setText(pwd);
        p.findViewById(R.id.tv_next_step).performClick();
        // With an expected toast, the password is one the app or server refuses: the call waits
        // for that toast text and returns null instead of an intent.
        if (toast.length > 0) {
            TestEnv.waitFor(() -> toast[0].equals(ShadowToast.getTextOfLatestToast()));
            return null;
        }
        return next(Activity.class);
    }

    /** The image code dialog, once every reply has been handled. */
    private static Dialog dialog() throws Exception {
        // Lets pending server replies run first, because the dialog is shown only after a reply
        // arrives.
        TestEnv.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /**
     * Polls the application's started-activity queue; each call pops one intent, and
     * Activity.class accepts any screen. The array lets the lambda store what it popped.
     */
    private static Intent next(Class<?> screen) throws Exception {
        Intent[] got = new Intent[1];
        TestEnv.waitFor(() -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (screen != Activity.class) {
            assertEquals(screen.getName(), got[0].getComponent().getClassName());
        }
        return got[0];
    }

    private static String imageLog() {
        return logged("Image code ");
    }

    private static String sms(String phone) {
        return logged("SMS code for " + phone + ": ");
    }

    /**
     * Uses the last occurrence so a resent code wins over earlier ones; returns null if the prefix
     * was never printed, otherwise the rest of that line up to any line break.
     */
    private static String logged(String prefix) {
        String text = log.toString();
        int i = text.lastIndexOf(prefix);
        return i < 0 ? null : text.substring(i + prefix.length()).split("\\R")[0];
    }
}
