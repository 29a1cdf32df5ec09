/*
 * Keeps the local web pages under the app files directory current, choosing between a zip bundled
 * in assets and a zip named by a remote version file. needUpdate compares three version codes: the
 * installed one in the VERSION preferences, the one in the asset version.json, and the remote one.
 * It returns 0, 1 or 2, and updateVersion then unzips the matching archive into the files
 * directory. The remote check saves versionCodeNet and updateUrl into the same preferences that
 * updateVersionNet later reads, so needUpdate must run before a net update.
 */
package brivivel.cn.com.woschool.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import brivivel.cn.com.woschool.utils.DownloadFile;
import brivivel.cn.com.woschool.utils.LogUtils;
import brivivel.cn.com.woschool.utils.NetConnectUtil;
import brivivel.cn.com.woschool.utils.ParseFile;
import brivivel.cn.com.woschool.utils.StrUtil;
import brivivel.cn.com.woschool.utils.ZipUtil;

public class H5VersionUpdate {
    private Context context;
    private String versionCheckUrl;
    private String updateUrl;

    public H5VersionUpdate(Context context, String versionCheckUrl) {
        this.context = context;
        this.versionCheckUrl = versionCheckUrl;
        // Throws on the main looper thread because the version check, download and unzip all run
        // synchronously on the caller's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("can not use in main thread");
        }
    }

    /**
     * check whether update or not need
     * @return  2 : net update;
     *          1 : asset update;
     *          0 : no update
     */
    public int needUpdate(){
        int result = 0;
        String parentPath = context.getFilesDir().toString();
        File dir = new File(parentPath+"/newCampus");
        //file does not exist
        if(!dir.exists() || !dir.isDirectory()){
            result = 1;
        } else {
            //file exist
            int versionCur = context.getSharedPreferences("VERSION", Context.MODE_PRIVATE).getInt("versionCode", -1);
            int versionAssert = getVersionCodeAssert();
            int versionNet = getVersionCodeNet();
            System.out.println("net version:"+versionNet);
            // The newer of the remote and asset versions wins, with ties going to assets, and it
            // counts only if it exceeds the installed version. For example, net 5, asset 3,
            // installed 4 gives 2; net 3, asset 3, installed 2 gives 1; net 5, asset 3, installed
            // 5 gives 0.
            if(versionNet>versionAssert){
                if(versionNet > versionCur){
                    result = 2;
                }
            } else {
                if(versionAssert > versionCur){
                    result = 1;
                }
            }
        }
        return  result;
    }

    /**
     * @return version code of web
     */
    private int getVersionCodeNet(){
        // Returns -1 when the URL is empty or there is no network. Otherwise it returns whatever
        // versionCodeNet is stored after the download, which is the earlier stored value, or -1,
        // if the download or parse failed.
        int version = -1;
        if(!TextUtils.isEmpty(versionCheckUrl)){
            if(NetConnectUtil.idnetworkok(context)){
                ParseFile parseUpdateFile = new ParseFile() {
                    @Override
                    public void parseFile(String filePath) {
                        try {
                            FileInputStream is = new FileInputStream(filePath);
                            String response = StrUtil.inputStream2String(is);
                            JSONObject jo = new JSONObject(response);
                            int versionCodeNet = jo.getInt("versionCode");
                            // If versionCode or pdateFileUrl is missing, the get call throws
                            // before the editor is opened, so neither value is saved.
                            String updateUrl = jo.getString("pdateFileUrl");
                            SharedPreferences sp = context.getSharedPreferences("VERSION", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("versionCodeNet", versionCodeNet);
                            editor.putString("updateUrl", updateUrl);
                            editor.commit();
                            LogUtils.log("updateFile中版本号为" + versionCodeNet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The timestamp query string makes each request URL different, so a cached
                // response is not reused.
                versionCheckUrl = versionCheckUrl + "?" + System.currentTimeMillis();
                DownloadFile df = new DownloadFile("h5update.json", context.getFilesDir().getPath(), versionCheckUrl, parseUpdateFile);
                df.downloadFile();
                // DownloadFile runs the parse callback synchronously, so the preference read here
                // already reflects a successful download.
                version = context.getSharedPreferences("VERSION",Context.MODE_PRIVATE).getInt("versionCodeNet",-1);
            }else {
                LogUtils.log("网络连接错误");
            }
        } else {
            LogUtils.log("检查服务器HTML5更新地址错误");
        }
        return version;
    }

    /**
     * @return version code of asset
     */
    private int getVersionCodeAssert(){
        // Reads versionCode from the bundled version.json; stays -1 if the asset is missing or
        // malformed.
        int version = -1;
        try {
            InputStream verInStream = context.getAssets().open("version.json");
            JSONObject jo = new JSONObject(StrUtil.inputStream2String(verInStream));
            version = jo.getInt("versionCode");
            LogUtils.log("asset中版本号为" + version);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     *
     * @param isNet  true : update from net; false : update from asset;
     */
    public void updateVersion(boolean isNet){
        // true matches a needUpdate result of 2 and false a result of 1; the caller should not
        // call this for 0.
        if(isNet){
            updateVersionNet();
        }else {
            updateVersionAssert();
        }
    }

    private void updateVersionNet() {
        SharedPreferences preferences = context.getSharedPreferences("VERSION",Context.MODE_PRIVATE);
        // Uses the updateUrl saved by the last remote check. With none saved, the URL is only the
        // query string, URL parsing fails inside DownloadFile, and the files stay unchanged.
        String url = preferences.getString("updateUrl","");
        ParseFile parseFile = new ParseFile() {
            @Override
            public void parseFile(String filePath) {
                // Runs only after the archive has been fully downloaded to files/newCampus.zip,
                // and unpacks it into the files directory.
                new ZipUtil(2048).unZip(filePath,context.getFilesDir().getPath());
            }
        };
        url = url+"?"+System.currentTimeMillis();
        Log.e("url-------------",url);
        DownloadFile df = new DownloadFile("newCampus.zip", context.getFilesDir().getPath(), url, parseFile);
        df.downloadFile();
    }

    private void updateVersionAssert(){
        // An empty path means the copy failed, so nothing is unzipped.
        String zipFile = copyAssert2File();
        if(!TextUtils.isEmpty(zipFile)){
            new ZipUtil(2048).unZip(zipFile,context.getFilesDir().toString());
        }
    }

    private String copyAssert2File(){
        String path = "";
        //将内置newCampus.zip 拷贝到files目录下
        try {
            InputStream open = context.getAssets().open("newCampus.zip");
            String parentPath = context.getFilesDir().toString();
            // Adds a separator only when getFilesDir's string lacks a trailing one, so both forms
            // give <files>/newCampus.zip.
            if (parentPath.endsWith(File.separator)) {
                path = parentPath + "newCampus.zip";
            } else {
                path = parentPath + File.separator + "newCampus.zip";
            }
            FileOutputStream fos = new FileOutputStream(path);
            int count;
            byte[] buf = new byte[1024];
            while ((count = open.read(buf)) != -1) {
                fos.write(buf, 0, count);
            }
            fos.flush();
            open.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the path on any IO error keeps updateVersionAssert from unzipping a partial
            // copy.
            path = "";
        }
        return path;
    }
}
