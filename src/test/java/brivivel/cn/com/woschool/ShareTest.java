package brivivel.cn.com.woschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import brivivel.cn.com.woschool.onekeyshare.themes.classic.PlatformPageAdapter;
import brivivel.cn.com.woschool.onekeyshare.themes.classic.land.PlatformPageAdapterLand;
import brivivel.cn.com.woschool.onekeyshare.themes.classic.port.PlatformPageAdapterPort;
import brivivel.cn.com.woschool.util.ShareUtil;
import cn.sharesdk.framework.Platform;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    static final String PAGE = "http://portal.example/campus/news/1.html";

    private final Application app = RuntimeEnvironment.getApplication();

    static String share(String json) throws Exception {
        return PAGE + "#UFT_IOS_UFT_share-----" + URLEncoder.encode(json, "UTF-8");
    }

    private DetialActivity openAndShare(String json) throws Exception {
        DetialActivity screen = Robolectric.buildActivity(DetialActivity.class, new Intent(app, DetialActivity.class).putExtra("url", PAGE)).setup().get();
        DetailTest.navigate(screen, share(json));
        return screen;
    }

    /** The platform page's grid, as the share dialog shows it. */
    static GridView platformGrid() {
        Dialog page = ShadowDialog.getLatestDialog();
        return (GridView) ((ViewGroup) page.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the named platform on the page. */
    static void pick(String name) {
        GridView grid = platformGrid();
        PlatformPageAdapter adapter = (PlatformPageAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Platform) adapter.getItem(i)).getName().equals(name)) adapter.getView(i, null, grid).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private Intent sentTo(String appPackage) {
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(appPackage, send.getPackage());
        return send;
    }

    @Test
    public void sharePicksPlatformOnPortraitPageAndTellsPage() throws Exception {
        DetialActivity screen = openAndShare("{\"title\":\"开学典礼\",\"post_url\":\"" + PAGE + "\",\"imgurl\":\"http://campus.example/a.jpg\",\"paramType\":\"weiba\",\"paramTid\":\"12\"}");
        assertTrue(platformGrid().getAdapter() instanceof PlatformPageAdapterPort);
        assertEquals(3, platformGrid().getNumColumns());
        pick("Wechat");
        Intent send = sentTo("com.tencent.mm");
        assertEquals("开学典礼", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("开学典礼", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(PAGE, send.getStringExtra("titleUrl"));
        assertEquals(PAGE, send.getStringExtra("url"));
        assertEquals("http://campus.example/a.jpg", send.getStringExtra("imageUrl"));
        assertEquals("javascript:shareSuccessPost('weiba','12')", shadowOf(DetailTest.inner(screen)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeOpensLandPage() throws Exception {
        openAndShare("{\"title\":\"开学典礼\",\"post_url\":\"" + PAGE + "\"}");
        assertTrue(platformGrid().getAdapter() instanceof PlatformPageAdapterLand);
        assertEquals(5, platformGrid().getNumColumns());
    }

    @Test
    public void namedPlatformSharesStraightAwayWithoutEmptyImage() throws Exception {
        DetialActivity screen = openAndShare("{\"title\":\"开学典礼\",\"post_url\":\"" + PAGE + "\",\"imgurl\":\"null\",\"shareType\":\"QQ\"}");
        assertNull(ShadowDialog.getLatestDialog());
        Intent send = sentTo("com.tencent.mobileqq");
        assertEquals(PAGE, send.getStringExtra("url"));
        assertNull(send.getStringExtra("imageUrl"));
        assertEquals(PAGE, shadowOf(DetailTest.inner(screen)).getLastLoadedUrl());

        openAndShare("{\"title\":\"开学典礼\",\"post_url\":\"" + PAGE + "\",\"imgurl\":\"\",\"shareType\":\"WechatTimeline\"}");
        assertNull(sentTo("com.tencent.mm").getStringExtra("imageUrl"));
    }

    @Test
    public void everyScreenSharesNumericValuesAndShowsPageForATypeItCannotName() throws Exception {
        String local = "file:///data/newCampus/news.html#UFT_IOS_UFT_share-----";
        String numeric = "{\"title\":\"t\",\"post_url\":\"" + PAGE + "\",\"paramType\":\"weiba\",\"paramTid\":12}";
        for (Class<? extends Activity> kind : Arrays.asList(DetialActivity.class, AdvDetialActivity.class, PushDetialActivity.class)) {
            Activity screen = Robolectric.buildActivity(kind, new Intent(app, kind).putExtra("url", PAGE)).setup().get();
            DetailTest.navigate(screen, local + URLEncoder.encode(numeric, "UTF-8"));
            pick("QQ");
            sentTo("com.tencent.mobileqq");
            assertEquals("javascript:shareSuccessPost('weiba','12')", shadowOf(DetailTest.inner(screen)).getLastLoadedUrl());
            if (kind != DetialActivity.class) {
                ShadowDialog.reset();
                DetailTest.navigate(screen, local + URLEncoder.encode("{\"title\":\"t\",\"post_url\":\"" + PAGE + "\",\"shareType\":\"QQ\"}", "UTF-8"));
                pick("QZone");
                sentTo("com.qzone");
            }
        }
        Activity caller = Robolectric.buildActivity(WelcomeAcitivity.class).setup().get();
        android.webkit.WebView web = new android.webkit.WebView(caller);
        ShareUtil.weichatShare(share(numeric), caller, web);
        pick("QQ");
        sentTo("com.tencent.mobileqq");
        assertEquals("javascript:shareSuccessPost('weiba','12')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shareUtilEscapesCallbackValues() throws Exception {
        Activity caller = Robolectric.buildActivity(WelcomeAcitivity.class).setup().get();
        android.webkit.WebView web = new android.webkit.WebView(caller);
        ShareUtil.weichatShare(share("{\"title\":\"t\",\"post_url\":\"" + PAGE + "\",\"paramType\":\"it's\",\"paramTid\":\"1);x(\"}"), caller, web);
        pick("SinaWeibo");
        sentTo("com.sina.weibo");
        assertEquals("javascript:shareSuccessPost('it\\u0027s','1\\u0029\\u003bx\\u0028')", shadowOf(web).getLastLoadedUrl());
    }
}
