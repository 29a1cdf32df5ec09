package brivivel.cn.com.woschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launchAndWait() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsWelcomeThenLaterRunsGoHome() {
        Intent welcome = launchAndWait();
        assertEquals(WelcomeAcitivity.class.getName(), welcome.getComponent().getClassName());
        assertFalse(app.getSharedPreferences("isfistTime", Context.MODE_PRIVATE).getBoolean("isfistTime", true));

        WelcomeAcitivity screen = Robolectric.buildActivity(WelcomeAcitivity.class, welcome).setup().get();
        screen.findViewById(R.id.btn_enter).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        assertEquals(HomeActivity.class.getName(), launchAndWait().getComponent().getClassName());
    }
}
