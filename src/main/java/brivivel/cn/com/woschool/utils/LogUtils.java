/*
 * Verbose logging gated by the static flag, which is off by default. Messages longer than 4000
 * characters are split into 4000-character pieces and logged after a length line.
 */
package brivivel.cn.com.woschool.utils;

public class LogUtils {
    public static boolean flag=false;
    public static String tag="wocampus";
    public static void log(String msg){
        if(flag){
            if(msg.length() > 4000) {
                android.util.Log.v(tag, "sb.length = " + msg.length());
                // A 9000-character message gives chunkCount 2, so the pieces cover 0 to 4000, 4000
                // to 8000, and 8000 to the end.
                int chunkCount = msg.length() / 4000;     // 分段
                for (int i = 0; i <= chunkCount; i++) {
                    int max = 4000 * (i + 1);
                    if (max >= msg.length()) {
                        android.util.Log.v(tag,msg.substring(i * 4000));
                    } else {
                        android.util.Log.v(tag,msg.substring(i * 4000, max));
                    }
                }
            } else {
                android.util.Log.v(tag,msg);
            }
        }
    }
}
