/*
 * Two file helpers: a byte-for-byte copy from one file to another, and the path of the app's
 * external downloads folder, which HomeTest uses to find a downloaded APK.
 */
package brivivel.cn.com.woschool.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 复制文件
     */
    public static void copyFile(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            // Copies in 1024-byte blocks. read returns -1 at the end, and only the bytes actually
            // read are written, so a last short block of, say, 300 bytes is not padded.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // An IOException is printed and not rethrown, so the caller cannot tell a failed copy
            // from a good one, and dest may be left partly written.
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载apk的目录，以/结尾
     */
    public static String getDownloadapkpath(Context context) {
        // The folder is the app-specific external directory for downloads; callers append a bare
        // file name, as HomeTest does with the APK name.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/";
    }
}
