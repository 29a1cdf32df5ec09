package brivivel.cn.com.woschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import brivivel.cn.com.woschool.bean.PostParamter;
import brivivel.cn.com.woschool.listener.UpLoadListener;
import brivivel.cn.com.woschool.util.ShareUtil;

/** ShareUtil's helpers, used as a caller with an android.webkit.WebView uses them. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
    @Rule
    public PortalRule portal = new PortalRule();

    private final Activity caller = Robolectric.buildActivity(WelcomeAcitivity.class).setup().get();
    private final List<String> loads = new ArrayList<String>();
    private final android.webkit.WebView page = new android.webkit.WebView(caller) {
        @Override
        public void loadUrl(String url) {
            loads.add(url);
        }
    };

    /** Does with an answer what the detail screens do: hand it to the page and save it, or replay it. */
    private final UpLoadListener listener = new UpLoadListener() {
        @Override
        public void onResultSuccess(String action, Object rsp, PostParamter paramter) {
            ShareUtil.dealStringTolong((String) rsp, caller, paramter, page);
            ShareUtil.saveMsgTodb(rsp, paramter, caller);
        }

        @Override
        public void onResultError(String action, String rsp, PostParamter paramter) {
            ShareUtil.loadMsgFromDb(paramter.getJsonString(), caller, page);
        }
    };

    @Test
    public void newsIsHandedToPageSavedAndReplayedOffline() {
        portal.server.addPost("2", "开学典礼", "全体新生参加");
        ShareUtil.dealnativeMethod("http://news.example/#loadnews-----" + DetailTest.LIST, listener);
        ShadowLooper.idleMainLooper();
        String answer = "{\"code\":\"1\",\"info\":{\"list\":[{\"post_id\":\"2\",\"title\":\"开学典礼\",\"content\":\"全体新生参加\"}]}}";
        List<String> expected = Arrays.asList("javascript:putNews('" + answer + "')", "javascript:putNews('<#end#end>','home','1')");
        assertEquals(expected, loads);

        loads.clear();
        portal.server.stop();
        ShareUtil.dealnativeMethod("http://news.example/#loadnews-----" + DetailTest.LIST, listener);
        ShadowLooper.idleMainLooper();
        assertEquals(expected, loads);
    }

    @Test
    public void deletedAnswerShowsNoticeInsteadOfPage() {
        assertTrue(ShareUtil.touTiaoDelele("{\"rcode\":1,\"result\":false,\"message\":\"该头条已被删除\"}", caller, page));
        assertTrue(loads.isEmpty());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(notice.isShowing());
        assertFalse(caller.isFinishing());
        assertFalse(ShareUtil.touTiaoDelele("{\"rcode\":1,\"result\":true,\"message\":\"ok\"}", caller, page));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveImageDownloadsIt() throws Exception {
        byte[] image = DetailTest.serveImage(portal);
        ShareUtil.saveImageToNative("http://news.example/" + DetailTest.SAVE_IMAGE, caller);
        assertArrayEquals(image, Files.readAllBytes(DetailTest.savedImage(caller.getApplication()).toPath()));
    }
}
