/*
 * Downloads a URL to a named file in a given directory and then hands the saved path to an
 * optional ParseFile callback. The body is first streamed into a .temp file named by the current
 * time in the same directory. Only after the whole body is read is the old target deleted and the
 * temp copied over it. A failed transfer therefore leaves any existing file untouched.
 * Construction throws on the main thread because the download blocks.
 */
package brivivel.cn.com.woschool.utils;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile {
    private String url;
    private String destParentPath;
    private String file;
    private String fileName;
    private ParseFile parseFile;

    public DownloadFile(String fileName, String destParentPath, String url, ParseFile parseFile) {
        this.fileName = fileName;
        this.destParentPath = destParentPath;
        this.url = url;
        this.parseFile = parseFile;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("can not use in main thread");
        }
    }

    /**
     * Null until downloadFile runs; afterwards it holds the target path, even if the download
     * failed.
     */
    public String getFile() {
        return file;
    }

    public void downloadFile() {
        // The callback runs on this thread and only when the transfer succeeded.
        if (coreDownload() && parseFile != null) {
            parseFile.parseFile(file);
        }
    }

    private boolean coreDownload() {
        String filePath;
        // Adds a slash only when it is missing, so files and files/ yield the same target path.
        if(destParentPath.endsWith("/")) {
            filePath = destParentPath;
        } else {
            filePath = destParentPath + "/";
        }
        file = filePath + fileName;
        System.out.println("temp file path:"+file);
        File temp = new File(filePath + (System.currentTimeMillis()+".temp"));
        OutputStream fileOut = null;
        InputStream input = null;
        try {
            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            // 100000 ms is a 100-second connect timeout.
            conn.setConnectTimeout(100000);
            input = conn.getInputStream();
            if (!temp.exists())
                temp.createNewFile();
            fileOut = new FileOutputStream(temp);
            int length;
            byte[] buffer = new byte[1024];
            while ((length = input.read(buffer)) != -1) {
                fileOut.write(buffer, 0, length);
            }
            fileOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a malformed URL or an HTTP error status raised by
            // getInputStream, deletes only the temp file and returns false.
            temp.delete(); // 下载失败，保留原有文件
            return false;
        } finally {
            if (fileOut != null)
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (input != null)
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        File file = new File(this.file);
        if (file.exists()) {
            // The old target is removed only after the new body is fully on disk in the temp file.
            file.delete();
        }
        FileUtils.copyFile(temp, file);
        if (temp.exists()) {
            temp.delete();
        }
        return true;
    }
}
