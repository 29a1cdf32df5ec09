/*
 * Robolectric tests for HomeActivity and the dialogs it raises. The home page calls the app by
 * loading resources whose URLs carry a command, such as callnumber: or takenphoto:. pageLoads
 * therefore feeds URLs to the client's onLoadResource and idles the main looper. The tests then
 * check what the activity loaded, started or toasted, or what reached the server of PortalRule.
 * Stopping that server makes the start-up update check find nothing.
 */
package brivivel.cn.com.woschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import brivivel.cn.com.woschool.dialog.EnsureDialog;
import brivivel.cn.com.woschool.dialog.MycustomDialog;
import brivivel.cn.com.woschool.dialog.NetWorkDialog;
import brivivel.cn.com.woschool.dialog.ReportIllagelDialog;
import brivivel.cn.com.woschool.service.UpdateService;
import brivivel.cn.com.woschool.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * First URL the home screen loads; the #finish fragment is part of the expected value.
     */
    private static final String HOME = "http://campus.example/wocampus/index.php?app=w3g&mod=Weiba&act=toutiao#finish";

    @Rule
    public PortalRule portal = new PortalRule();

    private HomeActivity home;
    private WebView web;

    /**
     * Home uses a platform WebView directly, unlike the detail screens; idling lets start-up work
     * such as the update dialog and the network dialog appear.
     */
    private void open() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        web = home.findViewById(R.id.webview_display);
        ShadowLooper.idleMainLooper();
    }

    /** The page loads a resource, as the portal's pages do to call the app. */
    private void pageLoads(String resource) {
        shadowOf(web).getWebViewClient().onLoadResource(web, resource);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Progress climbs to 90 while a page loads, jumps to 100 when it finishes, and drops back to 0
     * within 800 ms of looper time.
     */
    @Test
    public void homeLoadsPortalWithProgress() {
        open();
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        ProgressBar progress = home.findViewById(R.id.my_progress);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, HOME, null);
        // The climb is stepped on the main looper; the loop idles for up to 5 real seconds until
        // the bar reaches 90, where it holds until the page finishes.
        long until = System.currentTimeMillis() + 5000;
        while (progress.getProgress() < 90 && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(90, progress.getProgress());
        client.onPageFinished(web, HOME);
        assertEquals(100, progress.getProgress());
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertEquals(0, progress.getProgress());
    }

    /**
     * With no network, start-up shows NetWorkDialog, and any later resource load swaps in an
     * offline page.
     */
    @Test
    public void noNetworkShowsDialogAndOfflinePage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetWorkDialog);
        assertEquals(home.getString(R.string.network_unavailable), ((TextView) dialog.findViewById(R.id.tv_errmsg)).getText().toString());
        // The offline page arrives through loadDataWithBaseURL as HTML holding the load-failed
        // text.
        pageLoads("http://campus.example/wocampus/public/logo.png");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("数据加载失败"));
    }

    /**
     * An offered update is shown with its note; confirming it downloads the APK through
     * UpdateService and opens the installer.
     */
    @Test
    public void updateDownloadsApkAndOpensInstaller() throws Exception {
        byte[] apk = "apk of version 7".getBytes("UTF-8");
        // Offers version 7 with a note, an APK file name and the APK's bytes.
        portal.server.offerUpdate(7, "修复了已知问题", "woschool-7.apk", apk);
        open();
        EnsureDialog dialog = (EnsureDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复了已知问题", ((TextView) dialog.findViewById(R.id.tv_errmsg)).getText().toString());

        // Cancel dismisses the dialog without starting any service.
        dialog.findViewById(R.id.tv_concel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedService());

        // The same dialog is shown again so that ensure can be tested.
        dialog.show();
        dialog.findViewById(R.id.tv_ensure).performClick();
        Intent start = shadowOf(home).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records started services, so the service is built by hand from the
        // captured intent with startId 1.
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();

        // After the download, an ACTION_VIEW intent with the APK MIME type points at the file in
        // the download folder, whose bytes match the offer, and the service stops itself.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(FileUtils.getDownloadapkpath(home) + "woschool-7.apk");
        assertEquals(Uri.fromFile(file), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * With no update offered, or with the server stopped, start-up shows no dialog and the
     * activity stays open.
     */
    @Test
    public void noUpdateOrNoServerShowsNothing() {
        open();
        assertNull(ShadowDialog.getLatestDialog());
        portal.server.stop();
        open();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(home.isFinishing());
    }

    /**
     * The report command carries tid and type after report_illagel----. Cancel posts nothing,
     * while tv_xlys posts one report with its reason text. Only one toast is shown in total, so
     * cancel raises none.
     */
    @Test
    public void reportPostsChosenReasonAndCancelPostsNothing() {
        open();
        String resource = "http://campus.example/wocampus/report_illagel----tid:12,type:weiba";
        pageLoads(resource);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_concel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(portal.server.reports().isEmpty());

        pageLoads(resource);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_xlys).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, portal.server.reports().size());
        assertEquals("12", portal.server.reports().get(0).get("tid"));
        assertEquals("weiba", portal.server.reports().get(0).get("type"));
        assertEquals("泄露隐私", portal.server.reports().get(0).get("reason"));
        assertEquals("您已经成功举报此信息", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void reportRefusedShowsServerMessage() {
        open();
        pageLoads("http://campus.example/wocampus/report_illagel----tid:12");
        ReportIllagelDialog dialog = (ReportIllagelDialog) ShadowDialog.getLatestDialog();
        // A View with no id matches no reason button, so nothing is posted and the choose-a-reason
        // toast appears.
        dialog.onClick(new View(home)); // a view that names no reason
        ShadowLooper.idleMainLooper();
        assertTrue(portal.server.reports().isEmpty());
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Picking a photo uploads it as a compressed JPEG and hands its URL to the page.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsCompressedUploadedAndHandedToPage() throws Exception {
        open();
        // Robolectric's MediaStore hands back a 100x100 picture for any picked image.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // get_width_height_img asks for a gallery pick; the result is uploaded and returned along
        // with its size.
        pageLoads("http://campus.example/wocampus/takenphoto:get_width_height_img");
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Request code 2 routes the pick result back to the photo handling.
        assertEquals(2, pick.requestCode);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowLooper.idleMainLooper();
        // The page gets the uploaded URL plus a width and height of 100 and 100.
        assertEquals("javascript:puturl('http://campus.example/wocampus/data/upload/1.jpg',100,100)", shadowOf(web).getLastLoadedUrl());
        byte[] stored = Files.readAllBytes(new File(portal.root(), "wocampus/data/upload/1.jpg").toPath());
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        jpeg.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(stored, 0, stored.length, jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        // Stored as JPEG and under 800000 bytes.
        assertTrue(stored.length < 800000);

        // doaddfm returns only the URL; the server numbers uploads, so this one is 2.jpg.
        pageLoads("http://campus.example/wocampus/takenphoto:doaddfm");
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:puturl('http://campus.example/wocampus/data/upload/2.jpg')", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * A number opens the dialer, and an empty number only toasts.
     */
    @Test
    public void callOpensDialerOrSaysThereIsNoNumber() {
        open();
        // The digits after callnumber: become a tel: URI in ACTION_DIAL, which opens the dialer
        // without placing a call.
        pageLoads("http://campus.example/wocampus/callnumber:10086");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());

        // An empty number starts nothing and shows the no-number toast.
        pageLoads("http://campus.example/wocampus/callnumber:");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("该用户没有提供手机号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newWebviewOpensInPlace() {
        open();
        pageLoads("http://campus.example/wocampus/new_webveiw:http:____portal.example__wocampus__index.php?mod=Index");
        assertEquals("http://portal.example/wocampus/index.php?mod=Index", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Sends a back key press straight to onKeyDown.
     */
    private void back() {
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * On home, the first back press toasts and stays, and the second finishes. On the login page
     * back loads the portal root, on the base settings page it loads mycenter, and elsewhere with
     * history it calls goBack once.
     */
    @Test
    public void backKeyFollowsThePage() {
        open();
        back();
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        back();
        assertTrue(home.isFinishing());

        // A fresh home is opened because the previous one has finished.
        open();
        web.loadUrl("http://campus.example/wocampus/index.php?app=w3g&mod=Public&act=login");
        back();
        assertEquals("http://campus.example/wocampus/", shadowOf(web).getLastLoadedUrl());
        web.loadUrl("http://campus.example/wocampus/index.php?app=w3g&mod=Setting&act=base");
        back();
        assertEquals("http://campus.example/wocampus/index.php?app=w3g&mod=Index&act=mycenter", shadowOf(web).getLastLoadedUrl());
        web.loadUrl("http://campus.example/wocampus/index.php?app=w3g&mod=Weiba&act=detail");
        shadowOf(web).setCanGoBack(true);
        back();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    /**
     * MycustomDialog's ensure button only hides it, unless finish was given an activity, in which
     * case it also closes that activity.
     */
    @Test
    public void messageDialogHidesOrFinishes() {
        open();
        // createdialog builds the dialog for the given activity with the given style.
        MycustomDialog dialog = MycustomDialog.createdialog(home, R.style.draw_dialog);
        dialog.show();
        // setString after show updates tv_errmsg.
        dialog.setString("已保存");
        assertEquals("已保存", ((TextView) dialog.findViewById(R.id.tv_errmsg)).getText().toString());
        // Without finish, ensure hides the dialog and leaves home running.
        dialog.findViewById(R.id.tv_ensure).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        dialog.show();
        // finish(home) makes the next ensure click close home as well.
        dialog.finish(home);
        dialog.findViewById(R.id.tv_ensure).performClick();
        assertTrue(home.isFinishing());
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The dialog's context wraps the activity just passed in, so createdialog binds to
        // whichever activity it is given, not an earlier one.
        assertSame(next, ((ContextWrapper) MycustomDialog.createdialog(next, R.style.draw_dialog).getContext()).getBaseContext());
    }
}
