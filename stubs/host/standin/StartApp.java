package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import brivivel.cn.com.woschool.R;

/**
 * The start command's host. Robolectric stands in for Android: this starts the launcher
 * activity that the manifest names, as Android would, with the portal stand-in as the
 * server, and prints each screen that comes up. A first run passes the welcome screen on
 * to the portal home; a later run goes straight home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        PortalServer portal = new PortalServer(Files.createTempDirectory("portal").toFile());
        portal.useAsProxy();
        portal.offerUpdate(7, "新版本：修复了已知问题", "woschool-7.apk", "stand-in apk".getBytes(StandardCharsets.UTF_8));
        try {
            System.out.println("== first run ==");
            Activity welcome = launch();
            welcome.findViewById(R.id.btn_enter).performClick();
            show(shadowOf(app).getNextStartedActivity());
            System.out.println("== later run ==");
            launch();
        } finally {
            portal.stop();
        }
    }

    private Activity launch() throws Exception {
        show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return show(shadowOf(app).getNextStartedActivity());
    }

    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ShadowDialog.reset();
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("screen: " + type.getSimpleName());
        if (type.getSimpleName().equals("HomeActivity")) {
            System.out.println("  page: " + shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview_display)).getLastLoadedUrl());
            Dialog dialog = null;
            for (int i = 0; i < 100 && (dialog = ShadowDialog.getLatestDialog()) == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            if (dialog != null) {
                System.out.println("  dialog: " + ((TextView) dialog.findViewById(R.id.tv_errmsg)).getText());
            }
        }
        return activity;
    }
}
