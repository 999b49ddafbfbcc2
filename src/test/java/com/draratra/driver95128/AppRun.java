/*
 * Each scenario seeds app_info and user_bean files or server routes, then drives screens through
 * start, next, click and answer. started polls the shadow application for the next started intent
 * while advancing the main looper, next builds that activity from the intent, and show prints the
 * visible texts of the screen and of any showing dialog. The screen field holds the activity most
 * recently built, and every helper acts on it.
 */
package com.draratra.driver95128;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratra.driver95128.activitys.ExamineActivity;
import com.draratra.driver95128.beans.AdDateBean;
import com.draratra.driver95128.beans.AppInfoBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.DriverRecruitActivity;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.login_moudle.SplashActivity;
import com.draratra.driver95128.login_moudle.StartActivity;
import com.draratra.driver95128.utils.SerializeUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Accounts;
import server.StartApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as a user sees it, with Robolectric as host: opens StartActivity, follows each screen it
 * starts, prints it with its visible texts, answers the guide's permission requests as the platform would.
 * Run: mvn -B -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Rule
    public TestName run = new TestName();
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        System.out.println("== " + run.getMethodName());
    }

    @Test
    public void firstStartGoesThroughTheGuideToLogin() throws Exception {
        start();
        // The guide asks for location, storage and phone in turn; each card click is answered with
        // a grant, and after the last one the guide must move on to login.
        for (int card : new int[]{R.id.card_open_location, R.id.card_open_file, R.id.card_open_phone}) {
            assertEquals(SplashActivity.class, screen.getClass());
            click(card);
            answer(true);
        }
        assertEquals(LoginActivity.class, screen.getClass());
    }

    @Test
    public void refusedPermissionShowsTheExplanationWhoseCancelClosesTheApp() throws Exception {
        start();
        click(R.id.card_open_location);
        // answer(false) denies location and flags it for a rationale; the explanation dialog is
        // then expected.
        answer(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请开启定位权限", ((TextView) dialog.findViewById(R.id.tv_permission_title)).getText().toString());
        dialog.findViewById(R.id.tv_cancel).performClick();
        // show runs after the cancel so the printout records the screen as closed.
        show();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedTokenEndsOnLogin() throws Exception {
        // The server must reject this token; the saved user is then deleted and login shown.
        saveUser("ended-token", 4);
        start();
        next();
        assertEquals(LoginActivity.class, screen.getClass());
        assertNull(SerializeUtils.readServiceListFromFile("user_bean"));
    }

    @Test
    public void unreadableTokenReplyEndsOnLogin() throws Exception {
        // The token check answers HTML instead of JSON; the finally block registers the normal
        // start routes again so later tests see them.
        TestEnv.server().route("v2/auth/has_overdue", p -> "<html>维护中</html>");
        try {
            saveUser("any-token", 4);
            start();
            next();
            assertEquals(LoginActivity.class, screen.getClass());
        } finally {
            StartApi.register(TestEnv.server());
        }
    }

    @Test
    public void validTokenRoutesByLoginState() throws Exception {
        Accounts accounts = TestEnv.server().accounts;
        // Expected first screen for login states 0 to 6, indexed by state.
        Class<?>[] screens = {LoginActivity.class, DriverRecruitActivity.class, ExamineActivity.class, ExamineActivity.class,
                MainActivity.class, MainActivity.class, MainActivity.class};
        for (int state = 0; state < screens.length; state++) {
            // Each state uses its own new account, 1390000000 followed by the state digit.
            saveUser(accounts.login(accounts.create("1390000000" + state)), state);
            // Only SplashActivity is built; the intent it starts is read without opening the
            // target.
            Robolectric.buildActivity(SplashActivity.class).setup();
            String next = started().getComponent().getClassName();
            System.out.println("  login state " + state + " -> " + next);
            assertEquals(screens[state].getName(), next);
        }
    }

    @Test
    public void savedAdShowsWithTheCountdownWhoseSkipRoutesAtOnce() throws Exception {
        Accounts accounts = TestEnv.server().accounts;
        saveUser(accounts.login(accounts.create("13910000000")), 1);
        // The saved ad ends an hour from now, so it is current; the single quotes parse because
        // Gson's fromJson reads leniently.
        SerializeUtils.writeToFile("ad_info", new Gson().fromJson("{'data':{'start':[{'img':'" + TestEnv.server().base()
                + "ad.png','endTime':" + (System.currentTimeMillis() + 3600000) + "}]}}", AdDateBean.class));
        start();
        TextView skip = screen.findViewById(R.id.time_skip);
        // The skip button shows a countdown that begins with its skip label and a space.
        TestEnv.waitFor(() -> skip.getText().toString().startsWith("跳过 "));
        click(R.id.time_skip);
        next();
        // Login state 1 routes to driver recruitment, as in the state table above.
        assertEquals(DriverRecruitActivity.class, screen.getClass());
    }

    private void saveUser(String token, int state) {
        // Marks the app as not on its first run so the guide is passed over, and saves a user with
        // the given token and login state for the splash to check.
        AppInfoBean info = new AppInfoBean();
        info.setFirst(false);
        SerializeUtils.writeToFile("app_info", info);
        UserBean user = new UserBean();
        user.setToken(token);
        user.setLoginState(state);
        SerializeUtils.writeToFile("user_bean", user);
    }

    /** Opens the launcher activity and follows it to the screen it starts. */
    private void start() throws Exception {
        screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        show();
        next();
    }

    /** Waits (letting time pass on the main looper) for the screen to start the next one, and opens that. */
    private void next() throws Exception {
        Intent intent = started();
        // Builds whichever class the intent names and passes the intent so its extras arrive; the
        // class must be an Activity.
        screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        show();
    }

    private static Intent started() throws Exception {
        // Waits at most 20 seconds of wall time; each round advances the main looper one second so
        // delayed posts such as countdowns fire, then sleeps 20 ms for background work.
        long end = System.currentTimeMillis() + 20000;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no screen was started");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        return intent;
    }

    private void click(int id) {
        View card = screen.findViewById(id);
        // Prints the label, so the id must name a TextView; any other view throws
        // ClassCastException.
        System.out.println("  tap \"" + ((TextView) card).getText() + "\"");
        card.performClick();
    }

    /** The user's answer on the platform's permission screen, handed back to the activity as the platform does. */
    private void answer(boolean grant) throws Exception {
        // The permission request appears as a started activity whose intent lists the requested
        // names.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        System.out.println("  " + (grant ? "grant " : "refuse ") + Arrays.toString(names));
        for (String permission : names) {
            // Granting updates the application's permission state; refusing instead flags each
            // permission for a rationale.
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            } else {
                shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
        }
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Hands back names and result codes through receiveResult, the way the platform reports a
        // request, so the activity's permission callback runs.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View window = screen.getWindow().getDecorView(); // a frame, which moves the guide's pages
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the intent in place, so next still finds it through started.
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
            next();
        } else {
            show();
        }
    }

    /** Prints the screen and the texts it shows (and those of a dialog over it). */
    private void show() {
        List<String> texts = new ArrayList<>();
        texts(screen.getWindow().getDecorView(), texts);
        System.out.println(screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : "") + ": " + texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.clear();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("  dialog: " + texts);
        }
    }

    private static void texts(View view, List<String> into) {
        // Views hidden themselves or by an ancestor, or without any on-screen area, are skipped
        // along with all their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Recurses depth first, so texts are listed in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
