package brivivel.cn.com.woschool.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void fullScreenScriptNamesTheSitesButton() {
        assertEquals("javascript:document.getElementsByClassName('x-zoomin')[0].addEventListener('click',function(){local_obj.playing();return false;});",
                BrowserJsInject.fullScreenByJs("http://v.youku.com/v_show/id_1.html"));
        assertEquals("javascript:", BrowserJsInject.fullScreenByJs("http://campus.example/video.mp4"));
    }

    @Test
    public void logSplitsLongMessagesOnlyWhenOn() {
        StringBuilder msg = new StringBuilder();
        for (int i = 0; i < 9000; i++) {
            msg.append((char) ('a' + i % 26));
        }
        LogUtils.log(msg.toString());
        assertEquals(0, ShadowLog.getLogsForTag("wocampus").size());

        LogUtils.flag = true;
        try {
            LogUtils.log(msg.toString());
        } finally {
            LogUtils.flag = false;
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("wocampus");
        assertEquals("sb.length = 9000", logs.get(0).msg);
        assertEquals(msg.substring(0, 4000), logs.get(1).msg);
        assertEquals(msg.substring(4000, 8000), logs.get(2).msg);
        assertEquals(msg.substring(8000), logs.get(3).msg);
        assertEquals(4, logs.size());
    }
}
