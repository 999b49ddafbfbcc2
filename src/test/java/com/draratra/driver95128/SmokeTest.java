package com.draratra.driver95128;

import android.app.Activity;
import com.draratra.driver95128.login_moudle.StartActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import android.content.Intent;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void starts() {
        Activity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT " + next);
        Activity s = Robolectric.buildActivity(com.draratra.driver95128.login_moudle.SplashActivity.class, next).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("SPLASH next " + Shadows.shadowOf(s).getNextStartedActivity());
    }
}
