/*
 * Robolectric tests for the three detail screens and the helpers behind them. Each test opens a
 * screen with a url extra, then acts as the page would: it calls the screen's web client directly
 * and idles the main looper so posted work runs. It then checks what the screen loaded back into
 * the page, stored in the database or started. Stopping the server of PortalRule makes the
 * screens' requests fail. Requests use the JSON form that PostParamter parses.
 */
package brivivel.cn.com.woschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import brivivel.cn.com.woschool.bean.PostParamter;
import brivivel.cn.com.woschool.db.DbManager;
import brivivel.cn.com.woschool.util.ShareUtil;
import brivivel.cn.com.woschool.utils.DownloadFile;
import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Base of the API endpoints; the value of the a= query picks the action, getList or getDetail.
     */
    static final String API = "http://portal.example/wocampus/index.php?m=Api&c=Topline&a=";
    /**
     * List request: page 1 and callback putNews. Its two callbackParam values are appended after
     * the end marker, and urlTag homeUrl is stored with the saved answer.
     */
    static final String LIST = "{\"url\":\"" + API + "getList\",\"paramter\":{\"page\":\"1\"},\"callback\":\"putNews\",\"callbackParam\":[\"home\",\"1\"],\"urlTag\":\"homeUrl\"}";
    /**
     * Detail request for post 2; it has no callbackParam or urlTag, so its end marker is sent
     * bare.
     */
    static final String DETAIL = "{\"url\":\"" + API + "getDetail\",\"paramter\":{\"post_id\":\"2\"},\"callback\":\"putPost\"}";

    /**
     * Gives each test the server its requests reach; tests add or delete posts there through
     * portal.server, or stop it.
     */
    @Rule
    public PortalRule portal = new PortalRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the lifecycle through onResume, so the first page load has already been issued
     * before any assertion.
     */
    private <T extends Activity> T open(Class<T> screen, String url) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("url", url)).setup().get();
    }

    /**
     * The layout's web view is an X5 view; getView() gives the platform WebView inside it, which
     * Robolectric can shadow to reach loaded URLs, back history and the installed client.
     */
    static android.webkit.WebView inner(Activity screen) {
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.webview_display)).getView();
    }

    /** The page navigates, as the portal's pages do to call the app. */
    static void navigate(Activity screen, String url) {
        android.webkit.WebView web = inner(screen);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // Idling runs whatever the client posted to the main thread, such as dialogs and page
        // callbacks.
        ShadowLooper.idleMainLooper();
    }

    /** An X5 web view that keeps every URL the app loads into it, as the page would see them. */
    static class PageView extends com.tencent.smtt.sdk.WebView {
        /**
         * Every URL passed to loadUrl, in call order; nothing is actually loaded.
         */
        final List<String> loads = new ArrayList<String>();

        PageView(Activity screen) {
            super(screen);
        }

        @Override
        public void loadUrl(String url) {
            loads.add(url);
        }
    }

    /**
     * Portal campus pages hide the tab bar, outside pages show it once they have finished loading,
     * and push screens keep it hidden; the finish button closes the screen in each case.
     */
    @Test
    public void screensShowUrlAndTabBarByItsKind() {
        DetialActivity campus = open(DetialActivity.class, "http://portal.example/campus/news/1.html");
        // The url extra is loaded unchanged.
        assertEquals("http://portal.example/campus/news/1.html", shadowOf(inner(campus)).getLastLoadedUrl());
        assertEquals(View.GONE, campus.findViewById(R.id.tab_bar).getVisibility());

        DetialActivity other = open(DetialActivity.class, "http://news.example/a.html");
        // The tab bar appears only after onPageFinished, not at creation.
        shadowOf(inner(other)).getWebViewClient().onPageFinished(inner(other), "http://news.example/a.html");
        assertEquals(View.VISIBLE, other.findViewById(R.id.tab_bar).getVisibility());
        other.findViewById(R.id.finish).performClick();
        assertTrue(other.isFinishing());

        PushDetialActivity push = open(PushDetialActivity.class, "http://news.example/push.html");
        assertEquals(View.GONE, push.findViewById(R.id.tab_bar).getVisibility());
        // A file: page on the push screen still gets a working finish button.
        PushDetialActivity local = open(PushDetialActivity.class, "file:///data/newCampus/push.html");
        local.findViewById(R.id.finish).performClick();
        assertTrue(local.isFinishing());
    }

    /**
     * Back walks the web history while there is any and hides the tab bar as it does; once the
     * history is empty, back finishes the screen.
     */
    @Test
    public void backGoesBackThenFinishesAndHookCloses() {
        DetialActivity screen = open(DetialActivity.class, "http://news.example/a.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(inner(screen)).setCanGoBack(true);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(inner(screen)).getGoBackInvocations());
        assertEquals(View.GONE, screen.findViewById(R.id.tab_bar).getVisibility());
        assertFalse(screen.isFinishing());
        shadowOf(inner(screen)).setCanGoBack(false);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen.isFinishing());

        DetialActivity hooked = open(DetialActivity.class, "http://news.example/a.html");
        // Navigating to the #fininsh_current_webview fragment, spelled as the screen expects it,
        // closes the screen.
        navigate(hooked, "http://news.example/a.html#fininsh_current_webview");
        assertTrue(hooked.isFinishing());
    }

    @Test
    public void advDetailKeepsToNewCampusAndClosesToHome() {
        AdvDetialActivity inside = open(AdvDetialActivity.class, "adv/1.html?id=3");
        assertEquals("file://" + app.getFilesDir().getPath() + "/newCampus/adv/1.html?id=3", shadowOf(inner(inside)).getLastLoadedUrl());
        inside.findViewById(R.id.finish).performClick();
        // Finishing this screen opens HomeActivity before it closes.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(inside.isFinishing());

        // A path that climbs out of newCampus with .. makes the screen finish at once instead of
        // loading it.
        assertTrue(open(AdvDetialActivity.class, "../databases/woscholl.db").isFinishing());
    }

    @Test
    public void newsReachesPageAndIsSavedThenReplayedWhenOffline() {
        portal.server.addPost("2", "开学典礼", "全体新生参加");
        DetialActivity screen = open(DetialActivity.class, "http://news.example/a.html");
        // The request follows the #loadnews----- marker in the URL; the screen fetches the list
        // and hands the answer to putNews.
        navigate(screen, "http://news.example/a.html#loadnews-----" + LIST);
        // Only the last call is checked: the end marker, with the callbackParam values home and 1
        // appended.
        assertEquals("javascript:putNews('<#end#end>','home','1')", shadowOf(inner(screen)).getLastLoadedUrl());
        // The answer is saved in newsmsg under the raw request text, with the response and urlTag
        // columns filled in.
        Cursor saved = DbManager.createDBManager(app).rawQuery("select * from newsmsg where jsonString=?", new String[]{LIST});
        assertTrue(saved.moveToFirst());
        assertTrue(saved.getString(saved.getColumnIndex("response")).contains("开学典礼"));
        assertEquals("homeUrl", saved.getString(saved.getColumnIndex("urlTag")));
        saved.close();

        // With the server stopped, the same request still ends with the same marker, so the page
        // is fed from the saved row.
        portal.server.stop();
        shadowOf(inner(screen)).getWebViewClient().onPageFinished(inner(screen), "http://news.example/a.html");
        navigate(screen, "http://news.example/a.html#loadnews-----" + LIST);
        assertEquals("javascript:putNews('<#end#end>','home','1')", shadowOf(inner(screen)).getLastLoadedUrl());
    }

    /**
     * Offline, a detail request is answered from the saved list until a detail answer of its own
     * has been saved.
     */
    @Test
    public void offlineDetailIsTakenFromSavedHomeList() {
        portal.server.addPost("2", "开学典礼", "全体新生参加");
        DetialActivity screen = open(DetialActivity.class, "http://news.example/a.html");
        navigate(screen, "http://news.example/a.html#loadnews-----" + LIST);
        portal.server.stop();

        PageView page = new PageView(screen);
        // With no saved detail, the list entry whose post_id is 2 is wrapped as info under code 1,
        // then the bare end marker follows.
        screen.showErrPage(page, DETAIL, screen);
        // The space in "code" :"1" sets this built answer apart from saved server text.
        assertEquals(Arrays.asList(
                "javascript:putPost('{\"code\" :\"1\",\"info\":{\"post_id\":\"2\",\"title\":\"开学典礼\",\"content\":\"全体新生参加\"}}')",
                "javascript:putPost('<#end#end>')"), page.loads);

        PageView replay = new PageView(screen);
        PostParamter detail = new Gson().fromJson(DETAIL, PostParamter.class);
        // Gson leaves jsonString null because DETAIL has no such key; it is set to the raw text,
        // the same value the list row was found by.
        detail.setJsonString(DETAIL);
        // Once a detail answer is saved under the DETAIL text, it comes before the answer built
        // from the list.
        DetialActivity.saveMsgTodb("{\"code\":\"1\",\"info\":{\"title\":\"saved\"}}", detail, screen);
        screen.showErrPage(replay, DETAIL, screen);
        assertEquals("javascript:putPost('{\"code\":\"1\",\"info\":{\"title\":\"saved\"}}')", replay.loads.get(0));
    }

    /**
     * After a load error, a request without paramter leaves each of the three screens open.
     */
    @Test
    public void failedPageOrOfflineRequestWithoutParametersKeepsScreen() {
        portal.server.stop();
        for (Class<? extends Activity> kind : Arrays.asList(DetialActivity.class, AdvDetialActivity.class, PushDetialActivity.class)) {
            Activity screen = open(kind, "http://news.example/a.html");
            android.webkit.WebView web = inner(screen);
            // -2 is WebViewClient.ERROR_HOST_LOOKUP.
            shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", "http://news.example/a.html");
            navigate(screen, "http://news.example/a.html#loadnews-----{\"url\":\"" + API + "getList\",\"callback\":\"putNews\"}");
            assertFalse(screen.isFinishing());
        }
    }

    /**
     * A post deleted on the server answers the detail request with an AlertDialog; its positive
     * button closes the screen once the looper idles.
     */
    @Test
    public void deletedPostShowsNoticeAndOkCloses() {
        portal.server.addPost("2", "开学典礼", "全体新生参加");
        portal.server.deletePost("2");
        DetialActivity screen = open(DetialActivity.class, "http://news.example/a.html");
        navigate(screen, "http://news.example/a.html#loadnews-----" + DETAIL);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    /** One of the four places that hand an answer to a page, as it hands it; gives what the page got. */
    private interface Hand {
        /**
         * Returns the loadUrl calls in order, as captured by a recording view.
         */
        List<String> deal(String data, PostParamter paramter);
    }

    /**
     * Every handler cuts an answer into pieces of 2048 characters, sends each as its own callback
     * call, then sends the end marker.
     */
    @Test
    public void answersAreCutIntoChunksThenEndMarker() {
        final DetialActivity detail = open(DetialActivity.class, "http://news.example/a.html");
        final AdvDetialActivity adv = open(AdvDetialActivity.class, "http://news.example/a.html");
        final PushDetialActivity push = open(PushDetialActivity.class, "http://news.example/a.html");
        Hand[] hands = {
                (data, p) -> { PageView page = new PageView(detail); detail.dealStringTolong(data, detail, p, page); return page.loads; },
                (data, p) -> { PageView page = new PageView(adv); adv.dealStringTolong(data, adv, p, page); return page.loads; },
                (data, p) -> { PageView page = new PageView(push); push.dealStringTolong(data, push, p, page); return page.loads; },
                (data, p) -> {
                    final List<String> loads = new ArrayList<String>();
                    // ShareUtil takes a platform WebView, so an anonymous subclass records its
                    // loads.
                    ShareUtil.dealStringTolong(data, detail, p, new android.webkit.WebView(detail) {
                        @Override
                        public void loadUrl(String url) {
                            loads.add(url);
                        }
                    });
                    return loads;
                }};
        PostParamter list = new Gson().fromJson(LIST, PostParamter.class);
        PostParamter detailRequest = new Gson().fromJson(DETAIL, PostParamter.class);
        // 2048 'a' characters make exactly one chunk; spaced turns the last one into a space, to
        // check that a trailing space is kept rather than trimmed.
        char[] exact = new char[2048];
        Arrays.fill(exact, 'a');
        String chunk = new String(exact);
        exact[2047] = ' ';
        String spaced = new String(exact);

        for (Hand hand : hands) {
            // An answer of exactly 2048 characters gives one chunk and no empty second one,
            // followed by the bare marker of the detail request.
            assertEquals(Arrays.asList("javascript:putPost('" + chunk + "')", "javascript:putPost('<#end#end>')"), hand.deal(chunk, detailRequest));
            // spaced plus b'\r\n is 2052 characters, so it splits into 2048 and then 4. In the
            // second chunk the quote becomes \' and CR LF become the two-character escapes \r and
            // \n, which keeps the JavaScript string literal closed and on one line.
            assertEquals(Arrays.asList("javascript:putNews('" + spaced + "')", "javascript:putNews('b\\'\\r\\n')",
                    "javascript:putNews('<#end#end>','home','1')"), hand.deal(spaced + "b'\r\n", list));
        }
    }

    /** Puts a small JPEG among the stand-in's files, at http://campus.example/wocampus/data/img/a.jpg. */
    static byte[] serveImage(PortalRule portal) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8x8 bitmap at JPEG quality 90; the bytes are returned so the saved file can be
        // compared byte for byte.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Written under portal.root() at wocampus/data/img/a.jpg so the server can serve it.
        File served = new File(portal.root(), "wocampus/data/img/a.jpg");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), jpeg.toByteArray());
        return jpeg.toByteArray();
    }

    /** Waits for the media scan broadcast that ends a save, and gives the file it names. */
    static File savedImage(Application app) throws Exception {
        // Polls real time for up to 10 seconds in 20 ms steps, because the save ends after
        // navigate returns; the file path comes from the broadcast's data URI.
        for (long until = System.currentTimeMillis() + 10000; System.currentTimeMillis() < until; Thread.sleep(20)) {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())) return new File(sent.getData().getPath());
            }
        }
        throw new AssertionError("no media scan broadcast");
    }

    /**
     * Percent-encoded command appended to the page URL; navigating to it asks the screen to save
     * the served image.
     */
    static final String SAVE_IMAGE = "UFT_IOS_UFT_SaveImageLocation%7B%22url%22%3A%22http%3A%2F%2Fcampus.example%2Fwocampus%2Fdata%2Fimg%2Fa.jpg%22%7D";

    /**
     * NATIVE graphics lets Bitmap.compress in serveImage write real JPEG bytes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveImageDownloadsToStorageAndMediaStore() throws Exception {
        byte[] image = serveImage(portal);
        DetialActivity screen = open(DetialActivity.class, "http://news.example/a.html");
        navigate(screen, "http://news.example/a.html" + SAVE_IMAGE);

        File saved = savedImage(app);
        // Idles the looper until the success toast appears, for up to 10 seconds, since the
        // finished save posts it.
        for (long until = System.currentTimeMillis() + 10000; ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < until; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        // The image lands in the woschool folder of external storage with its bytes unchanged, and
        // is inserted into MediaStore's external images.
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "woschool").getPath(), saved.getParent());
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    /**
     * A failed download leaves the existing file as it was and never calls the parse callback.
     */
    @Test
    public void failedDownloadKeepsTheFileItWouldReplaceAndParsesNothing() throws Exception {
        final File dir = app.getFilesDir();
        File old = new File(dir, "h5update.json");
        Files.write(old.toPath(), "{\"versionCode\":3}".getBytes("UTF-8"));
        final List<String> parsed = new ArrayList<String>();
        // No h5update.json is placed under portal.root(), so the download fails; it runs on its
        // own thread, which is joined before the checks.
        Thread download = new Thread(() -> new DownloadFile("h5update.json", dir.getPath(), "http://campus.example/wocampus/h5update.json", parsed::add).downloadFile());
        download.start();
        download.join();
        // The old contents survive and parsed stays empty.
        assertEquals("{\"versionCode\":3}", new String(Files.readAllBytes(old.toPath()), "UTF-8"));
        assertTrue(parsed.isEmpty());
    }

    /**
     * Opening a push notification starts PushDetialActivity with the url from its JSON extra.
     */
    @Test
    public void pushOpensDetailWithWebOrLocalPage() {
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName());
        // The notification-opened broadcast carries its JSON in EXTRA_EXTRA; setPackage restricts
        // delivery to this app.
        app.sendBroadcast(opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"http://news.example/push/1.html\"}"));
        ShadowLooper.idleMainLooper();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(PushDetialActivity.class.getName(), web.getComponent().getClassName());
        // A web url is passed on unchanged.
        assertEquals("http://news.example/push/1.html", web.getStringExtra("url"));

        // Reusing the intent replaces EXTRA_EXTRA; a relative url becomes a file: URL under
        // filesDir/newCampus.
        app.sendBroadcast(opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"push/1.html\"}"));
        ShadowLooper.idleMainLooper();
        assertEquals("file://" + app.getFilesDir().getPath() + "/newCampus/push/1.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }
}
