/*
 * Hosts a web page in an embedded WebView and acts as a native bridge for it. The page signals
 * requests by navigating to URLs that carry marker strings, and the WebViewClient intercepts these
 * to close the screen, save an image, share content or post a data request. Request results come
 * back through the upload listener callbacks. They are cached in the newsmsg SQLite table, keyed
 * by the request JSON, and pushed to the page in 2048-character pieces through javascript: URLs
 * that end with an end marker. On a load or request error the cached response is replayed instead;
 * detail requests can also fall back to a matching item inside the cached home list.
 */
package brivivel.cn.com.woschool;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brivivel.cn.com.woschool.bean.PostParamter;
import brivivel.cn.com.woschool.db.DbManager;
import brivivel.cn.com.woschool.listener.UpLoadListener;
import brivivel.cn.com.woschool.onekeyshare.OnekeyShare;
import brivivel.cn.com.woschool.util.ShareUtil;
import brivivel.cn.com.woschool.utils.DownloadFile;
import brivivel.cn.com.woschool.utils.Fileupload;

public class DetialActivity extends AppCompatActivity implements UpLoadListener, View.OnClickListener {


    private WebView webview_display;
    /**
     * Page address from the launching Intent's "url" extra; onCreate calls contains on it, so the
     * extra must be present.
     */
    private String url;
    ImageView imageview;
    /**
     * Top bar holding the return button; hidden for portal, image and local-file pages, and shown
     * again when any other page finishes loading.
     */
    RelativeLayout re_tab_bar;
    WebViewClient mywebViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised here so that later shares started by the page can use the share SDK.
        ShareSDK.initSDK(this);
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_main_withreturn);
        imageview = (ImageView) findViewById(R.id.finish);
        re_tab_bar = (RelativeLayout) findViewById(R.id.tab_bar);
        if (url.contains("http://portal.example/campus/") || url.endsWith("png") || url.endsWith("jpg") || url.endsWith("png")
                || url.startsWith("file:///")) {
            re_tab_bar.setVisibility(View.GONE);
        } else {
            imageview.setOnClickListener(this);
        }
        webview_display = (WebView) findViewById(R.id.webview_display);
        init();


    }

    private void init() {


        // Settings are applied before the client is attached and the first load starts, so the
        // initial page already runs with JavaScript and storage enabled.
        setwebviewdata(true);


         mywebViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String pageUrl, Bitmap favicon) {

                super.onPageStarted(webView, pageUrl, favicon);


            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.d("DetialActivity", "onReceivedError:" + errorCode);

                // The failing URL is used as a cache key; showErrPage returns quietly when it is
                // neither cached nor parseable request JSON.
                if (failingUrl != null)
                    showErrPage(webview_display, failingUrl, DetialActivity.this);
            }

            @Override
            public void onLoadResource(WebView webView, String resourceUrl) {
                super.onLoadResource(webView, resourceUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                System.out.println("DetailActivity ::::shouldOverrideUrlLoadingd:" + url);

                // Markers are checked in this order, and marker URLs fall through to return true,
                // so the WebView never navigates to them. A close marker wins over any other
                // marker in the same URL.
                if(url.contains("#fininsh_current_webview")){
                    finish();

                }else  if (url.contains("#loadnews-----")) {
                    // Data request: the JSON after the marker is posted by Fileupload, and the
                    // answer returns through onResultSuccess or onResultError.
                    dealnativeMethod(url);
                } else if (url.contains("UFT_IOS_UFT_SaveImageLocation")){

                    saveImageToNative(url,DetialActivity.this);

                }else{

                    if (url.contains("http://portal.example/campus/") || url.endsWith("png") || url.endsWith("jpg") || url.endsWith("png")
                            || url.startsWith("file:///")) {
                        // The share marker is honoured only on URLs that pass the
                        // portal/image/file test; on other sites such a URL is loaded as a normal
                        // page.
                        if(url.contains("UFT_IOS_UFT_share")){
                            weichatShare(url,DetialActivity.this);
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {



                        // On other sites the return button is rebound to step back through history
                        // first, hiding the bar, and to close the screen only when no history is
                        // left.
                        imageview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (webview_display.canGoBack()) {
                                    webview_display.goBack();
                                    re_tab_bar.setVisibility(View.GONE);
                                } else {
                                    finish();
                                    re_tab_bar.setVisibility(View.GONE);
                                }
                            }
                        });

                        return super.shouldOverrideUrlLoading(view, url);
                    }

                }
                return true;
            }




            @Override
            public void onPageFinished(WebView webView, String url) {
                if (url.contains("http://portal.example/campus/") || url.endsWith("png") || url.endsWith("jpg") || url.endsWith("png")
                        || url.startsWith("file:///")) {
                    super.onPageFinished(webView, url);
                } else {
                    // Showing the bar after each load undoes the hide done on back navigation.
                    re_tab_bar.setVisibility(View.VISIBLE);
                    super.onPageFinished(webView, url);
                }
            }
        };
        webview_display.setWebViewClient(mywebViewClient);
        webview_display.loadUrl(url);
    }

    /**
     * 保存图片原生方法
     *
     * @param url
     */
    public static void saveImageToNative(final String url,final Context context) {

        // Text after the marker is URL-encoded JSON whose url member names the image. The saved
        // file keeps that URL's last dot-suffix, so a/b/c.png gives .png and a name such as
        // 12345.png built from the current millisecond time.
        String imageurl_json = url.split("UFT_IOS_UFT_SaveImageLocation")[1];
        imageurl_json = URLDecoder.decode(imageurl_json);

        Gson gson = new Gson();
        final String imageurl = gson.fromJson(imageurl_json, Map.class).get("url").toString();

        String[] extendNames = imageurl.split("\\.");
        String extendName = "." + extendNames[extendNames.length - 1];

        final String parentdir = Environment.getExternalStorageDirectory() + "/woschool/";
        File file = new File(parentdir);
        final String filename = System.currentTimeMillis() + extendName;
        // Creates the woschool folder on external storage if it is missing; mkdir makes only that
        // last level.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdir();

        }

        // Download and gallery insert run off the main thread; ShareUtil posts the result toast
        // back to the main thread.
        new Thread() {
            @Override
            public void run() {
                //在这里执行长时间操作，调用耗时、耗资源等操作的方法
                DownloadFile downloadImg = new DownloadFile(filename, parentdir, imageurl, null);
                downloadImg.downloadFile();
                String result = "图片保存成功";
                try {
                    // Inserting into MediaStore makes the picture show in the gallery; a
                    // FileNotFoundException here switches the message to the failure text.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), parentdir + filename,
                            filename, "");
                    // 最后通知图库更新
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ parentdir+filename)));

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    result = "图片保存失败";
                }
                ShareUtil.toastOnMainThread(context, result);
            }
        }.start();
    }

    /**
     * 微信分享
     */
    public void weichatShare(String url,Context context){

        // The share payload follows the marker as URL-encoded JSON, decoded as UTF-8 into a string
        // map that supplies shareType, title, post_url, imgurl, paramType and paramTid.
        String sharemsg=url.split("UFT_IOS_UFT_share-----")[1];
        Gson gson=new Gson();
        try {
            sharemsg= URLDecoder.decode(sharemsg,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String,String> param=gson.fromJson(sharemsg, new TypeToken<Map<String, String>>() {}.getType()); // 数字也按字符串读出
        String shareType= getShareType(param.get("shareType"));
        showShare(shareType,param,context);
    }
   /**
    * Maps the page's shareType name to a share platform constant; an absent or unknown name gives
    * null, which leaves the platform unset in showShare.
    */
   private  String getShareType(String type){
       String sharetype=null;
       if (type==null)return sharetype;
       if (type.equals("WechatSession")) return Wechat.NAME;
       if (type.equals("QQ")) return QQ.NAME;
       if (type.equals("WechatTimeline")) return WechatMoments.NAME;
       if (type.equals("QZone")) return QZone.NAME;
       if (type.equals("SinaWeibo")) return SinaWeibo.NAME;
       return sharetype;

   }
    /**
     * The title doubles as the share text, and post_url serves as both title link and target link.
     * imgurl is used only when it is present, not empty and not the literal "null".
     */
    public void showShare(String platform, final Map<String, String> param, Context context) {
        OnekeyShare oks = new OnekeyShare();
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setTitle(param.get("title"));
        oks.setTitleUrl(param.get("post_url"));
        oks.setText(param.get("title"));
        if(param.get("imgurl")!=null&&!param.get("imgurl").isEmpty()&&!TextUtils.equals(param.get("imgurl"),"null"))
            oks.setImageUrl(param.get("imgurl"));
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Only shares without a preset shareType, chosen by the user in the dialog, report
                // back to the page through shareSuccessPost with paramType and paramTid.
                String shareType = param.get("shareType");
                if (TextUtils.isEmpty(shareType)) {// 分享成功后通知页面
                    String paramType = param.get("paramType");
                    String paramTid = param.get("paramTid");
                    webview_display.loadUrl("javascript:shareSuccessPost('" + paramType + "','" + paramTid + "')");
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        oks.setUrl(param.get("post_url"));
        String shareType = param.get("shareType");
        // Without a shareType the chooser dialog is shown; with one, the share goes silently to
        // the platform that was set.
        if (TextUtils.isEmpty(shareType))
            oks.show(context);
        else {
            oks.setSilent(true);
            oks.show(context);
        }
    }


    /**
     * callMethod执行具体方法
     *
     * @param url
     */
    private void dealnativeMethod(final String url) {


        // The text after the marker is the request JSON. It is parsed into PostParamter and also
        // stored raw, because saveMsgTodb and loadMsgFromDb use it as the cache key.
        String msg = url.split("#loadnews-----")[1];
        Gson gson = new Gson();
        final PostParamter paramter = gson.fromJson(msg, PostParamter.class);
        paramter.setJsonString(msg);
        Fileupload post = new Fileupload(paramter, this) {
            @Override
            public void beforeDoInbackground(Map<String, String> mParams) {
                if (paramter.getParamter() != null && paramter.getParamter().size() > 0)
                    mParams.putAll(paramter.getParamter());
            }
        };
        post.execute();
    }

    /**
     * The net flag picks the cache mode: true uses normal HTTP caching and false prefers cached
     * copies. init always passes true.
     */
    private void setwebviewdata(boolean net) {
        WebSettings webSettings = webview_display.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Web database and geolocation data go to the app-private database directory; the app
        // cache is capped at 12 MB (1024*1024*12 bytes) in the private cache directory.
        String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dbPath);
        webSettings.setGeolocationDatabasePath(dbPath);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 12);
        String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        if (net)
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(true);

        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
    }

    @Override
    public void onResultSuccess(String action, Object rsp, PostParamter paramter) {

        // Only the #loadnews action is handled. The response is first sent to the page, then
        // cached under the request JSON, replacing any earlier answer.
        switch (action) {
            case "#loadnews":
                dealStringTolong((String) rsp, this, paramter, webview_display);
                saveMsgTodb((String) rsp, paramter, this);

                break;
        }
    }

    @Override
    public void onResultError(String action, String rsp, PostParamter paramter) {
        switch (action) {
            case "#loadnews":
                // On request failure the request JSON serves as the key for cached data.
                showErrPage(webview_display, paramter.getJsonString(), this);
                break;
        }
    }

    public void showErrPage(WebView webview, String failingUrl, Context context) {
        // An exact cache hit on the key wins. Otherwise the key must parse as request JSON for a
        // detail request that carries parameters; if not, nothing is shown.
        boolean b = loadMsgFromDb(failingUrl, context, webview);
        if (!b) {
            Gson gson = new Gson();
            PostParamter reqestp;
            try {
                reqestp = gson.fromJson(failingUrl, PostParamter.class);
            } catch (JsonSyntaxException e) {
                return; // 加载失败的网页地址不是页面的请求，没有缓存可显示
            }
            // For detail requests, the cached home-list rows tagged homeUrl are scanned for items
            // whose post_id equals the requested one. Each match is wrapped as
            // {"code":"1","info":item} and delivered as if the server had answered.
            if (reqestp.getParamter() != null && !reqestp.getParamter().isEmpty() && reqestp.getUrl().contains("m=Api&c=Topline&a=getDetail")) {
                SQLiteDatabase db = DbManager.createDBManager(context);
                Cursor cursor = db.rawQuery("select * from newsmsg where urlTag='homeUrl'", null);
                while (cursor.moveToNext()) {
                    LinkedHashTreeMap map = gson.fromJson(cursor.getString(cursor.getColumnIndex("response")), LinkedHashTreeMap.class);
                    ArrayList<Map<String, String>> newList = null;
                    try {
                        newList = (ArrayList<Map<String, String>>) ((LinkedTreeMap) map.get("info")).get("list");
                    } catch (Exception e) {
                        // A row whose response lacks info.list ends the whole scan, not just that
                        // row.
                        break;
                    }

                    for (Map<String, String> newsp : newList) {
                        if (newsp.get("post_id").equals(reqestp.getParamter().get("post_id"))) {
                            String jsonString = gson.toJson(newsp);
                            String data = "{\"code\" :\"1\",\"info\":" + jsonString + "}";
                            dealStringTolong(data, context, reqestp, webview);
                        }
                    }

                }
                cursor.close();
                db.close();
            }
        }
    }

    /**
     * 从本地database加载数据
     *
     * @param url
     * @param context
     * @param webView
     */
    public boolean loadMsgFromDb(String url, Context context, WebView webView) {
        // Returns true after pushing the stored response through the stored request's callback
        // when a row with this exact request JSON exists, and false otherwise.
        boolean status = true;
        SQLiteDatabase db = DbManager.createDBManager(context);
        Cursor cursor = db.rawQuery("select * from newsmsg where jsonString=?", new String[]{url});
        if (cursor.moveToFirst()) {
            String request = (cursor.getString(cursor.getColumnIndex("jsonString")));
            Gson gson = new Gson();
            PostParamter paramter = gson.fromJson(request, PostParamter.class);
            String response = cursor.getString(cursor.getColumnIndex("response"));
            dealStringTolong(response, context, paramter, webView);
            cursor.close();
            db.close();
        } else {
            status = false;
            cursor.close();
            db.close();
        }

        return status;
    }

    /**
     * 保存数据到数据库里
     *
     * @param data
     * @param paramter
     * @param context
     */
    public static void saveMsgTodb(Object data, PostParamter paramter, Context context) {
        // Works as an upsert keyed on the request JSON. An existing row has its URL, response,
        // callback and tag replaced; otherwise a row is inserted. A missing urlTag is stored as a
        // single space. The INSERT depends on the column order jsonString, _url, response,
        // callback, urlTag.
        SQLiteDatabase db = DbManager.createDBManager(context);
        Cursor cursor = db.rawQuery("select * from newsmsg where jsonString=?", new String[]{paramter.getJsonString()});
        if (cursor.moveToFirst()) {
            String sql = "update newsmsg set _url=?,response=?,callback=?,urlTag=? where jsonString=?";
            String[] values = new String[]{paramter.getUrl(), (String) data, paramter.getCallback(), paramter.getUrlTag() == null ? " " : paramter.getUrlTag(), paramter.getJsonString()};
            db.execSQL(sql, values);
        } else {
            String sql = "INSERT INTO newsmsg VALUES(?,?,?,?,?)";
            String[] values = new String[]{paramter.getJsonString(), paramter.getUrl(), (String) data, paramter.getCallback(), paramter.getUrlTag() == null?" ":paramter.getUrlTag()};
            db.execSQL(sql, values);
        }
        cursor.close();
        db.close();
    }

    /**
     * 处理从服务器返回来的是否显示删除操作的数据
     *
     * @param data
     */
    public boolean touTiaoDelele(String data, Context context, WebView webview) {
        // When rcode is 1 and result is false, the server message is shown in a dialog whose
        // button closes the screen, and true stops data delivery. A response lacking these fields
        // throws JSONException, which is caught, so it returns false and passes through.
        boolean status = false;
        try {
            JSONObject dataJO = new JSONObject(data);
            int rcode = dataJO.getInt("rcode");
            boolean result = dataJO.getBoolean("result");
            String message = dataJO.getString("message");
            if (rcode == 1 && !result) {
                status = true;
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("通知").setIcon(android.R.drawable.ic_dialog_info).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;

    }

    public void dealStringTolong(String data, Context context, PostParamter paramter, WebView webview) {


        if (touTiaoDelele(data, context, webview)) return;

        // Trace for 5000 characters: the loop sends 0-2048 and 2048-4096, then stops because 4096
        // is not below 2952. The final branch sends 4096-5000 followed by the end call.
        int read_length = 0;

        // 数据按2048字符分段传给页面回调
        while (read_length < (data.length() - 2048)) {
            // Each piece is escaped by ShareUtil.escapeForJs before it is placed inside the quoted
            // argument of the javascript: URL.
            String substring = ShareUtil.escapeForJs(data.substring(read_length, read_length + 2048));
            webview.loadUrl("javascript:" + paramter.getCallback() + "('" + substring + "')");
            read_length += 2048;
        }

        // The last piece is followed by a call with '<#end#end>' first and any callback parameters
        // quoted after it, so parameters a and b give callback('<#end#end>','a','b'). Empty data
        // sends nothing, not even the end marker.
        if (read_length >= (data.length() - 2048) && read_length < data.length()) {
            String substring = ShareUtil.escapeForJs(data.substring(read_length, data.length()));
            webview.loadUrl("javascript:" + paramter.getCallback() + "('" + substring + "')");
            if (paramter.getCallbackParam() != null && paramter.getCallbackParam().length > 0) {
                String callbakSuccess = new String();

                for (int i = 0; i < paramter.getCallbackParam().length; i++) {
                    callbakSuccess += "'" + paramter.getCallbackParam()[i] + "',";
                }
                callbakSuccess = "'<#end#end>'," + callbakSuccess.substring(0, callbakSuccess.length() - 1);
                webview.loadUrl("javascript:" + paramter.getCallback() + "(" + callbakSuccess + ")");
            } else {
                webview.loadUrl("javascript:" + paramter.getCallback() + "('<#end#end>')");
            }
        }


    }

    /**
     * Handler for the return button on portal, image and file pages; it only closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through web history and hides the bar until the next page finishes. With no
        // history left it closes the screen. The key is always consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webview_display.canGoBack()) {
                webview_display.goBack();
                re_tab_bar.setVisibility(View.GONE);
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }
}
