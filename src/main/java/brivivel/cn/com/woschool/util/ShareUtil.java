/*
 * Bridges a WebView page to native features: the page sends marker-tagged strings, and these
 * helpers turn them into share dialogs, image downloads or news requests, then call JavaScript
 * back. News responses are cached in the SQLite table newsmsg, keyed by the raw request JSON.
 * saveMsgTodb writes under that key and loadMsgFromDb reads it back, then replays the cached
 * response through dealStringTolong. That replay sends the data to the page's named callback in
 * chunks, ending with an end marker. Values put into JavaScript calls pass through escapeForJs or
 * jsString so they cannot break out of their quoted literal.
 */
package brivivel.cn.com.woschool.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brivivel.cn.com.woschool.bean.PostParamter;
import brivivel.cn.com.woschool.db.DbManager;
import brivivel.cn.com.woschool.listener.UpLoadListener;
import brivivel.cn.com.woschool.onekeyshare.OnekeyShare;
import brivivel.cn.com.woschool.utils.DownloadFile;
import brivivel.cn.com.woschool.utils.Fileupload;

public class ShareUtil {

    /**
     * 功能：一键分享
     * 参数1：回调的url字符串
     * 参数2：上下文对象
     * 参数3：webview对象，用于分享成功后回调js方法
     */
    public static void weichatShare(String url, final Context context, final WebView webView) {
        // Takes everything after the share marker; the payload is URL-encoded JSON.
        String shareMsg = url.split("UFT_IOS_UFT_share-----")[1];
        Gson gson = new Gson();
        //解码
        try {
            shareMsg = URLDecoder.decode(shareMsg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The TypeToken makes every value a String, so a JSON number such as 12 comes out as "12".
        final Map<String, String> param = gson.fromJson(shareMsg, new TypeToken<Map<String, String>>() {}.getType()); // 数字也按字符串读出
        // A null platform lets the share dialog list every platform instead of sharing to one
        // directly.
        showShare(null, param, context, url, webView);
    }


    /**
     * 功能：一键分享
     * 参数1：平台字符串，为null时不指定平台
     * 参数2：一键分享参数
     * 参数3：上下文对象
     * 参数4：回调的url字符串
     * 参数5：webview对象，用于分享成功后回调js方法
     */
    public static void showShare(String platform, final Map<String, String> param, final Context context, String url, final WebView webView) {
        OnekeyShare oks = new OnekeyShare();

        //指定平台
        if (platform != null) {
            oks.setPlatform(platform);
        }
        // title标题
        oks.setTitle(param.get("title"));
        // titleUrl 跳转链接
        oks.setTitleUrl(param.get("post_url"));
        // text是分享文本
        oks.setText(param.get("title"));
        //分享网络图片
        if (param.get("imgurl") == null || param.get("imgurl").isEmpty() || TextUtils.equals(param.get("imgurl"), "null")) {

        } else {
            oks.setImageUrl(param.get("imgurl"));
        }
        // 分享链接
        oks.setUrl(param.get("post_url"));
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // The same two values are echoed in a toast and sent to the page. A missing key
                // shows as null in the toast and reaches JavaScript as the string 'null'.
                Toast.makeText(context, param.get("paramType") + "  " + param.get("paramTid"), Toast.LENGTH_LONG).show();
                String paramType = param.get("paramType");
                String paramTid = param.get("paramTid");
                webView.loadUrl("javascript:shareSuccessPost(" + jsString(paramType) + "," + jsString(paramTid) + ")");
            }

            // Errors and cancellations make no JavaScript call, so the page hears back only on
            // success.
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * 功能：解析新闻请求参数并发起请求
     * 参数url:回调的字符串
     * 参数mlistener 回调
     *
     * @param url
     * @param mlistener
     */
    public static void dealnativeMethod(String url, final UpLoadListener mlistener) {
        // Unlike the share marker, this payload is parsed as JSON without URL decoding.
        String msg = url.split("#loadnews-----")[1];
        Gson gson = new Gson();
        PostParamter paramter = gson.fromJson(msg, PostParamter.class);
        // The raw JSON text is kept as the cache key that saveMsgTodb and loadMsgFromDb match on.
        // Two requests count as the same only if their text is identical character for character.
        paramter.setJsonString(msg);
        Fileupload post = new Fileupload(paramter, mlistener) {
            @Override
            public void beforeDoInbackground(Map<String, String> mParams) {
                if (paramter.getParamter() != null && paramter.getParamter().size() > 0) {
                    mParams.putAll(paramter.getParamter());
                }
            }
        };
        post.execute();
    }

    /**
     * 功能：保存图片到本地
     * 这里的地址是图片的地址
     *
     * @param url
     * @param context
     */
    public static void saveImageToNative(String url, final Context context) {
        // This marker has no "-----" suffix, so the text after it starts straight with the encoded
        // JSON.
        String imageurl_json = url.split("UFT_IOS_UFT_SaveImageLocation")[1];
        imageurl_json = URLDecoder.decode(imageurl_json);
        Gson gson = new Gson();
        // A raw Map.class gives untyped values, so "url" must be a JSON string for the assignment
        // to hold.
        Map<String, String> param = gson.fromJson(imageurl_json, Map.class);
        final String imageurl = param.get("url");
        String[] extendNames = imageurl.split("\\.");
        // The extension is whatever follows the last dot, e.g. ".../pic.jpg" gives ".jpg". The
        // saved name then becomes the current millisecond count plus ".jpg".
        final String extendName = "." + extendNames[extendNames.length - 1];

        final String parentdir = Environment.getExternalStorageDirectory() + "/woschool/";
        File file = new File(parentdir);

        final String filename = System.currentTimeMillis() + extendName;
        if (!file.exists() || !file.isDirectory()) {
            // mkdir creates only the final "woschool" level, relying on the external storage root
            // existing.
            file.mkdir();
        }
        new Thread() {
            @Override
            public void run() {
                DownloadFile downloadFile = new DownloadFile(filename, parentdir, imageurl, null);
                downloadFile.downloadFile();
                String result = "图片保存成功";
                try {
                    // Registers the downloaded file with the media store and asks the scanner to
                    // index it, so galleries can find it. A FileNotFoundException here turns the
                    // result into the failure message.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), parentdir + filename, filename, "");
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + parentdir + filename)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    result = "图片保存失败";
                }
                // This runs on the background thread, so the toast is handed to the main thread.
                toastOnMainThread(context, result);
            }
        }.start();
    }


    /**
     * 功能：在主线程弹出提示，供后台线程使用
     */
    public static void toastOnMainThread(final Context context, final String text) {
        // Toast must be shown from a thread with a Looper, so the work is posted to the main
        // looper's handler.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 功能：从数据库中查询到数据
     * 返回值：true：查询到了对应的数据
     * false：没有数据
     *
     * @param string
     * @param context
     * @param webview
     */
    public static boolean loadMsgFromDb(String string, Context context, WebView webview) {
        boolean flag = true;
        SQLiteDatabase db = DbManager.createDBManager(context);
        //关键字，条件
        Cursor cursor = db.rawQuery("select * from newsmsg where jsonString=?", new String[]{string});
        if (cursor.moveToFirst()) {
            // The stored request is re-parsed so the cached response goes to that request's
            // callback and callback parameters.
            String request = cursor.getString(cursor.getColumnIndex("jsonString"));
            Gson gson = new Gson();
            PostParamter paramter = gson.fromJson(request, PostParamter.class);
            dealStringTolong(cursor.getString(cursor.getColumnIndex("response")), context, paramter, webview);
            // Cursor and database are closed in both branches, after any replay has been queued.
            cursor.close();
            db.close();
        } else {
            flag = false;
            cursor.close();
            db.close();
        }
        return flag;
    }

    /**
     * 功能：保存到数据库中
     *
     * @param data
     * @param paramter 实体类
     * @param context
     */
    public static void saveMsgTodb(Object data, PostParamter paramter, Context context) {
        SQLiteDatabase db = DbManager.createDBManager(context);
        //关键字，条件
        Cursor cursor = db.rawQuery("select * from newsmsg where jsonString=?", new String[]{paramter.getJsonString()});
        if (cursor.moveToFirst()) {
            // Upsert keyed by jsonString: an existing row is overwritten, so each request text
            // keeps only its latest response. A null urlTag is stored as a single space.
            db.execSQL("update newsmsg set _url=?,response=?,callback=?,urlTag=? where jsonString=?", new String[]{paramter.getUrl(),
                    (String) data, paramter.getCallback(),
                    paramter.getUrlTag() == null ? " " : paramter.getUrlTag(), paramter.getJsonString()});
        } else {
            // Positional VALUES means the table's column order must be jsonString, url, response,
            // callback, urlTag. data is cast to String, so callers must pass a String or null.
            db.execSQL("INSERT INTO newsmsg VALUES(?,?,?,?,?)", new String[]{paramter.getJsonString(), paramter.getUrl(),
                    (String) data, paramter.getCallback(), paramter.getUrlTag() == null ? " " : paramter.getUrlTag()});
        }
        cursor.close();
        db.close();
    }

    /**
     * 功能：将数据分段（每段2048个字符）回调给js方法
     * 参数data:response数据
     * 参数paramter:实体类封装的对象
     *
     * @param data
     * @param context
     */
    public static void dealStringTolong(String data, Context context, PostParamter paramter, WebView webviewDisplay) {
        // A response that is a server error notice shows a dialog instead and sends nothing to the
        // page.
        if (!touTiaoDelele(data, context, webviewDisplay)) {
            int read_length = 0;
            String str = null;
            // The loop sends full 2048-character chunks while more than 2048 characters remain.
            // For length 5000 it sends 0–2048 and 2048–4096 and stops at 4096.
            for (read_length = 0; read_length < data.length() - 2048; read_length += 2048) {
                str = data.substring(read_length, read_length + 2048);
                str = escapeForJs(str);
                webviewDisplay.loadUrl("javascript:" + paramter.getCallback() + "('" + str + "')");
            }
            // Sends the 1 to 2048 remaining characters (4096–5000 in the example), then the end
            // marker. Empty data fails the second test, so no call is made at all, not even the
            // end marker.
            if (read_length >= data.length() - 2048 && read_length < data.length()) {
                str = data.substring(read_length, data.length());
                str = escapeForJs(str);
                webviewDisplay.loadUrl("javascript:" + paramter.getCallback() + "('" + str + "')");
                if (paramter.getCallbackParam() != null && paramter.getCallbackParam().length > 0) {
                    String callbakSuccess = new String();
                    for (int i = 0; i < paramter.getCallbackParam().length; i++) {
                        callbakSuccess += jsString(String.valueOf(paramter.getCallbackParam()[i])) + ",";
                    }
                    // The callback then gets '<#end#end>' followed by each callback parameter as a
                    // quoted argument, e.g. cb('<#end#end>','a','1').
                    callbakSuccess = "'<#end#end>'," + callbakSuccess.substring(0, callbakSuccess.length() - 1);
                    webviewDisplay.loadUrl("javascript:" + paramter.getCallback() + "(" + callbakSuccess + ")");
                } else {
                    webviewDisplay.loadUrl("javascript:" + paramter.getCallback() + "('<#end#end>')");
                }
            }
        }
    }

    /**
     * 功能：返回数据为错误提示时弹出通知
     *
     * @param data
     * @param context
     * @param webView
     * @return true：已弹出通知
     */
    public static boolean touTiaoDelele(String data, Context context, WebView webView) {
        boolean occur = false;
        try {
            JSONObject dataJO = new JSONObject(data);
            int rcode = dataJO.getInt("rcode");
            boolean result = dataJO.getBoolean("result");
            final String message = dataJO.getString("message");
            // Only rcode 1 together with result false counts as an error notice. Text that is not
            // JSON, or lacks any of the three keys, throws JSONException and returns false.
            if (rcode == 1 && result == false) {
                occur = true;
                new AlertDialog.Builder(context)
                        .setTitle("通知")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return occur;
    }

    /**
     * 功能：转义一段数据，使其可放入单引号包裹的js字符串
     */
    public static String escapeForJs(String text) {
        // Backslashes are doubled first; if they came later, the backslashes added for quotes and
        // line breaks would be doubled too. Example: it's becomes it\'s.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     * 功能：将字符串转换为单引号包裹的js字符串字面量
     */
    private static String jsString(String value) {
        // A null value becomes the text "null", so it is encoded as 'null' rather than failing.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append("'").toString();
    }

}
