/*
 * Builds a javascript: URL for pages whose address contains one of four keywords. It hooks the
 * first element that has that keyword's fullscreen-button class, so a click calls
 * local_obj.playing() and returns false. Any other address gets a bare javascript: URL.
 */
package brivivel.cn.com.woschool.utils;

public class BrowserJsInject {

    //全屏播放js注入
    public static String fullScreenByJs(String url) {
        String refer = referParser(url);
        String js = null;
        if(refer != null){
            js = "javascript:document.getElementsByClassName('" + referParser(url) + "')[0]" + ".addEventListener('click',function(){local_obj.playing();return false;});";
        }else{
            js = "javascript:";
        }

        return js;
    }

    public static String referParser(String href) {
        String result = null;
        // Keywords are tested in order and the first match wins, so an address containing two
        // keywords gets the earlier class.
        if (href.contains("letv")) {
            //乐视
            result = "hv_ico_screen";
        } else if (href.contains("youku")) {
            //优酷
            result = "x-zoomin";
        } else if (href.contains("bilibili")) {
            //bilibili
            result = "icon-widescreen";
        } else if (href.contains("qq")) {
            //腾讯
            result = "tvp_fullscreen_button";
        }
        return result;
    }
}
