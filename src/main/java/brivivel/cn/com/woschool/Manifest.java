/*
 * Holds the app's custom push-message permission name as a constant.
 */
package brivivel.cn.com.woschool;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="brivivel.cn.com.woschool.permission.JPUSH_MESSAGE";
    }
}
