/*
 * Shows a remote or bundled local page in a WebView and acts as that page's native bridge.
 * onCreate picks a layout from the incoming address and keeps local paths inside the app's
 * newCampus folder. init then configures the WebView and loads the page. The WebViewClient watches
 * navigated URLs for marker strings and, on a match, closes the screen, shares through
 * OnekeyShare, saves an image to external storage or starts a #loadnews request. Request results
 * come back through the UpLoadListener methods. dealStringTolong passes them to a JavaScript
 * callback that the page names, in 2048-character chunks. They are also cached in the newsmsg
 * table, keyed by the request JSON, so showErrPage can replay them when loading fails.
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
import java.io.IOException;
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

public class AdvDetialActivity extends AppCompatActivity implements UpLoadListener {
    private String url;
    /**
     * Finish/back button. Its first click handler opens HomeActivity. shouldOverrideUrlLoading
     * replaces that handler once an address outside the app-host/image/file set is navigated, and
     * from then on the button steps back through WebView history first.
     */
    ImageView imageview;
    /**
     * Bottom tab bar. onPageFinished shows it for pages outside that set, and it is hidden
     * whenever the user steps back.
     */
    RelativeLayout re_tab_bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化ShareSDK
        ShareSDK.initSDK(this);
        // The caller must pass the "url" extra, because the next line dereferences it.
        url = getIntent().getStringExtra("url");
        // Remote addresses keep the return layout. Anything else, including addresses containing
        // the excluded host, is treated as a path relative to files/newCampus.
        if ((url.contains("http://") || url.contains("https://")) && !url.contains("http://gxtt.sdinfo")) {
            Log.d("advdetail", url);
            setContentView(R.layout.activity_main_withreturn);
        } else {
            // A path that escapes newCampus, such as "../x.html", closes the screen before any
            // layout is set.
            if (!isInsideFolder(new File(getFilesDir(), "newCampus"), url)) {
                finish();
                return;
            }
            url = "file://" + getFilesDir().getPath() + "/newCampus/" + url;
            Log.d("advdetail", url);
            setContentView(R.layout.activity_push_detail);
        }
        imageview = (ImageView) findViewById(R.id.finish);
        //获取标签栏的引用，图片详情隐藏此标签栏
        re_tab_bar = (RelativeLayout) findViewById(R.id.tab_bar);
        // Initial handler, which goes to HomeActivity regardless of WebView history.
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdvDetialActivity.this, HomeActivity.class);
                startActivity(intent);
                AdvDetialActivity.this.finish();
            }
        });
        // Must be looked up before init, which reads its settings and loads url.
        webview_display = (WebView) findViewById(R.id.webview_display);
        init();
    }

    /**
     * Set in onCreate and used by every bridge method that posts JavaScript back to the page.
     */
    private WebView webview_display;

    /**
     * Returns whether relative, after dropping any query or fragment and percent-decoding,
     * resolves strictly below base. Example: "a/b.html?x=1#top" is cut to "a/b.html" and accepted,
     * while "a/../../c" canonicalizes outside and is rejected. Appending the separator to basePath
     * stops a sibling folder like newCampus2 from passing and also rejects base itself. An
     * IOException from canonicalization counts as outside.
     */
    private static boolean isInsideFolder(File base, String relative) {
        String path = relative;
        int cut = path.length();
        int query = path.indexOf('?');
        int fragment = path.indexOf('#');
        // Cuts at whichever of '?' or '#' comes first.
        if (query >= 0) cut = Math.min(cut, query);
        if (fragment >= 0) cut = Math.min(cut, fragment);
        path = Uri.decode(path.substring(0, cut));
        try {
            String basePath = base.getCanonicalPath();
            String target = new File(base, path).getCanonicalPath();
            return target.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void init() {
        // Settings are applied before the client is set and the page is loaded. Passing true
        // selects the normal cache mode.
        setwebviewdata(true);
        mywebViewClient = new WebViewClient() {


            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d("DetialActivity", "onReceivedError:" + errorCode);
                // Tries the newsmsg cache for the failing address. showErrPage returns quietly
                // when it has nothing to replay.
                if (failingUrl != null) {
                    showErrPage(webview_display, failingUrl, AdvDetialActivity.this);
                    return;
                }

            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Markers are checked in order: finish, then a #loadnews request, then image save,
                // then share. Each handled marker returns true so the WebView does not navigate.
                if (s.contains("#fininsh_current_webview")) {
                    AdvDetialActivity.this.finish();
                    return true;
                } else if (s.contains("#loadnews-----")) {
                    dealnativeMethod(s);
                    return true;
                }else if(s.contains("UFT_IOS_UFT_SaveImageLocation")){
                    saveImageToNative(s, AdvDetialActivity.this);
                    return true;
                }else{
                    // Sharing is honoured only for addresses on the app host, image files or local
                    // files. Any other address instead rebinds the finish button so that it steps
                    // back through WebView history and hides the tab bar.
                    if ((s.contains("http://gxtt.sdinfo.net/wocampus_new/")||s.endsWith("jpg") ||s.endsWith("png")
                            ||s.endsWith("png"))||s.startsWith("file:///")) {
                        if (s.contains("UFT_IOS_UFT_share")){
                            weichatShare(s, AdvDetialActivity.this);
                            return true;
                        }
                    }else{
                        AdvDetialActivity.this.imageview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (webview_display.canGoBack()) {
                                    webview_display.goBack();
                                    re_tab_bar.setVisibility(View.GONE);
                                } else {
                                    Intent intent = new Intent(AdvDetialActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    AdvDetialActivity.this.finish();
                                    re_tab_bar.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
                // Addresses that are not intercepted fall through to default navigation.
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //非图片详情页面，显示底部导航栏
                if (!((url.contains("http://gxtt.sdinfo.net/wocampus_new/")||url.endsWith("jpg") ||url.endsWith("png")
                        ||url.endsWith("png"))||url.startsWith("file:///"))) {
                    re_tab_bar.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
            }

        };
        webview_display.setWebViewClient(mywebViewClient);
        webview_display.loadUrl(url);
    }



    //微信分享
    public void weichatShare(String msg,Context context){
        // The payload is the URL-encoded JSON after the share marker. It is decoded as UTF-8 and
        // read as a flat string map such as {"title":..,"post_url":..,"imgurl":..}.
        String sharemsg=msg.split("UFT_IOS_UFT_share-----")[1];
        Gson gson=new Gson();
        try {
            sharemsg= URLDecoder.decode(sharemsg,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final Map<String,String> param=gson.fromJson(sharemsg, new TypeToken<Map<String, String>>() {}.getType()); // 数字也按字符串读出
        // No platform is passed, so showShare skips setPlatform.
        showShare(null,param,context);
    }


    /**
     * Builds a OnekeyShare from the map. title is used as both the title and the text, post_url as
     * both the title link and the target URL, and imgurl only when it is non-empty and not the
     * literal "null". A non-empty shareType switches the share to silent mode and suppresses the
     * completion callback to the page.
     */
    public void showShare(String platform, final Map<String,String> param, Context context) {
        OnekeyShare oks = new OnekeyShare();
        if (platform!=null){
            oks.setPlatform(platform);
        }
        // title标题
        oks.setTitle(param.get("title"));
        // titleUrl是标题的网络链接
        oks.setTitleUrl(param.get("post_url"));
        // text是分享文本
        oks.setText(param.get("title"));
        // imageUrl是图片的网络路径
        if (param.get("imgurl")!=null && !param.get("imgurl").isEmpty() && !TextUtils.equals(param.get("imgurl"),"null")){
            oks.setImageUrl(param.get("imgurl"));
        }

        oks.setUrl(param.get("post_url"));
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Only interactive shares report back. The page's shareSuccessPost receives
                // paramType and paramTid as quoted strings, and a missing key arrives as the text
                // null.
                String shareType=param.get("shareType");
                if (TextUtils.isEmpty(shareType)){
                    String paramType=param.get("paramType");
                    String paramTid=param.get("paramTid");
                    AdvDetialActivity.this.webview_display.loadUrl("javascript:shareSuccessPost('"+paramType+"','"+paramTid+"')");
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        String shareType=param.get("shareType");
        if (TextUtils.isEmpty(shareType)){
            oks.show(context);
        }else{
            oks.setSilent(true);
            oks.show(context);
        }
    }

    public static void saveImageToNative(String msg, final  Context context) {

            String imageurl_json=msg.split("UFT_IOS_UFT_SaveImageLocation")[1];
            // Single-argument URLDecoder.decode uses the platform default charset.
            imageurl_json = URLDecoder.decode(imageurl_json);
            Gson gson = new Gson();
            Map<String, String> responseMsg = gson.fromJson(imageurl_json, Map.class);
            final String imageurl=responseMsg.get("url");
            // The extension is the text after the last dot of the whole URL, so any query string
            // stays attached to it.
            String[] type=imageurl.split("\\.");
            String extendName =  "."+type[type.length-1];

            final String parentdir = Environment.getExternalStorageDirectory() + "/woschool/";
        final File file = new File(parentdir);
        final String filename = System.currentTimeMillis() + extendName;
            // mkdir creates only this one directory level.
            if (!(file.exists() && file.isDirectory())) {
                file.mkdir();
            }
            new Thread() {
                @Override
                public void run() {
                    // Download, insert and scan run in order on this worker thread. Only a
                    // FileNotFoundException from insertImage switches the toast to the failure
                    // text.
                    DownloadFile downLoad=new DownloadFile(filename,parentdir,imageurl,null);
                    downLoad.downloadFile();
                    String result = "图片保存成功";
                    try {
                        MediaStore.Images.Media.insertImage(context.getContentResolver(), parentdir + filename, filename, "");
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + parentdir + filename)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        result = "图片保存失败";
                    }
                    ShareUtil.toastOnMainThread(context, result);
                }
            }.start();
    }

    /**
     * Enables JavaScript, zoom, DOM storage, Web SQL and app cache. Web SQL and geolocation data
     * share one private "database" directory. The app cache is capped at 12 * 1024 * 1024 =
     * 12582912 bytes. A true net gives LOAD_DEFAULT, otherwise cached content is served first;
     * init always passes true.
     */
    private void setwebviewdata(boolean net) {
        WebSettings webSettings = webview_display.getSettings();

        // User settings

        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportZoom(true);


        //HTML5 API flags

        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);


        //HTML5 configuration parameters

        String dbPath = getApplicationContext().getDir("database", 0).getPath();
        webSettings.setDatabasePath(dbPath); // 数据库及缓存路径

        webSettings.setGeolocationDatabasePath(dbPath);

        webSettings.setAppCacheMaxSize(1024 * 1024 * 12);

        String appCachePath = getApplicationContext().getDir("cache", 0).getPath();
        webSettings.setAppCachePath(appCachePath);
        // File access lets the local newCampus pages load.
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        if (net) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }


        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(true);


        webSettings.setAllowFileAccessFromFileURLs(true);
        // File pages may read other file URLs but not content from other origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
    }


    //这里处理更新ui，如果在callback中没有其他结果的话，一律不调用
    @Override
    public void onResultSuccess(String callback, Object response, PostParamter paramter) {
        // Only the #loadnews callback is handled. The response is pushed to the page first and
        // then cached under the request JSON.
        switch (callback) {
            case "#loadnews":
                dealStringTolong((String)response, this, paramter, webview_display);
                saveMsgTodb((String)response, paramter, this);
                break;
        }
    }

    @Override
    public void onResultError(String callback, String message, PostParamter paramter) {
        switch (callback) {
            case "#loadnews":
                // On failure, the cached copy for the same request JSON is replayed, with the
                // home-list lookup as fallback.
                showErrPage(webview_display, paramter.getJsonString(), this);
                break;
        }
    }

    /**
     * Recovers in this order. First comes an exact newsmsg row for this key. Failing that, for a
     * getDetail API request with parameters, each cached home-list row (urlTag 'homeUrl') is
     * searched for the item with the same post_id. That item is wrapped as
     * {"code":"1","info":item} and delivered through the request's callback.
     */
    public void showErrPage(WebView webview,String failingUrl,Context context) {
        if (!loadMsgFromDb(failingUrl, context, webview)) {

            Gson gson = new Gson();
            final PostParamter reqestp;
            try {
                reqestp = gson.fromJson(failingUrl, PostParamter.class);
            } catch (JsonSyntaxException e) {
                return; // 加载失败的网页地址不是页面的请求，没有缓存可显示
            }
            if (reqestp.getParamter() != null && !reqestp.getParamter().isEmpty() && reqestp.getUrl().contains("m=Api&c=Topline&a=getDetail")) {

                SQLiteDatabase manager = DbManager.createDBManager(context);
                Cursor res = manager.rawQuery("select * from newsmsg where urlTag='homeUrl'", null);
                while (res.moveToNext()) {
                    String rawString = res.getString(res.getColumnIndex("response"));
                    LinkedHashTreeMap<String, Object> resPonsemsg = gson.fromJson(rawString, LinkedHashTreeMap.class);
                    ArrayList<Map<String, String>> newList = null;

                    try {
                        // Expects the cached response shaped as {"info":{"list":[...]}}. Any other
                        // shape ends the lookup after closing the cursor and the database.
                        newList = (ArrayList<Map<String, String>>) ((LinkedTreeMap<String, Object>) resPonsemsg.get("info")).get("list");
                    } catch (Exception e) {
                        res.close();
                        manager.close();
                        return;
                    }

                    for (Map<String, String> newsp : newList) {
                        // post_id values are compared as strings. Every matching item is
                        // delivered, so duplicates reach the page more than once.
                        if (newsp.get("post_id").equals(reqestp.getParamter().get("post_id"))) {
                            String jsonString = gson.toJson(newsp);
                            String data = "{\"code\" :\"1\",\"info\":" + jsonString + "}";
                            dealStringTolong(data, context, reqestp, webview);
                        }
                    }

                }
                res.close();
                manager.close();
            }
        }
    }

    /**
     * Looks up the row whose jsonString equals msg exactly. It rebuilds the PostParamter from the
     * stored JSON, so the original callback name is used, then replays the cached response.
     * Returns whether a row was found, and closes the cursor and database on both paths.
     */
    public boolean loadMsgFromDb(String msg, Context context,WebView webView){
        SQLiteDatabase db = DbManager.createDBManager(context);
        Cursor res = db.rawQuery("select * from newsmsg where jsonString=?", new String[]{msg});
        if (res.moveToFirst()) {
            String request = res.getString(res.getColumnIndex("jsonString"));
            Gson gson = new Gson();
            PostParamter paramter = gson.fromJson(request, PostParamter.class);
            dealStringTolong(res.getString(res.getColumnIndex("response")),context, paramter,webView);
            res.close();
            db.close();
            return true;
        }
        res.close();
        db.close();
        return false;
    }

    /**
     * Upserts the response keyed by the raw request JSON, storing a null urlTag as a single space.
     * The INSERT binds values by position, so it relies on the table's column order being
     * jsonString, _url, response, callback, urlTag.
     */
    public void saveMsgTodb(Object msg, PostParamter paramter,Context context){
        SQLiteDatabase db = DbManager.createDBManager(context);
        Cursor res = db.rawQuery("select * from newsmsg where jsonString=?", new String[]{paramter.getJsonString()});
        if (res.moveToFirst()) {
            //存在，更新
            db.execSQL("update newsmsg set _url=?,response=?,callback=?,urlTag=? where jsonString=?", new String[]{
                    paramter.getUrl(), (String) msg, paramter.getCallback(), paramter.getUrlTag()==null?" ":paramter.getUrlTag(),paramter.getJsonString()
            });
        } else {
            //不存在，插入
            db.execSQL("INSERT INTO newsmsg VALUES(?,?,?,?,?)", new String[]{paramter.getJsonString(), paramter.getUrl(), (String) msg,
                    paramter.getCallback(),paramter.getUrlTag()==null?" ":paramter.getUrlTag()
            });

        }
        res.close();
        db.close();

    }
    /*
*头条详情页删除给出的提示
* */
    public boolean touTiaoDelele(String string, final Context context) {
        // Returns true only for a response like {"rcode":1,"result":false,"message":"..."}. That
        // case shows the message in a dialog whose OK button closes the screen. A response lacking
        // rcode, result or message throws JSONException here and is treated as normal content,
        // returning false.
        try {
            JSONObject jsonObject = new JSONObject(string);
            int rcode=jsonObject.getInt("rcode");
            boolean result=jsonObject.getBoolean("result");
            String message=jsonObject.getString("message");

            if (rcode==1) {
                if (!result) {
                    new AlertDialog.Builder(context)
                            .setTitle("通知")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage(message)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    AdvDetialActivity.this.finish();
                                }
                            }).show();
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Sends showString, escaped with ShareUtil.escapeForJs, to the page callback named by
     * postParamter. A final call whose first argument is '<#end#end>' tells the page the stream is
     * complete. Example: 5000 characters go as 0-2048 and 2048-4096 in the loop, then 4096-5000
     * after it, then the end marker.
     */
    public void dealStringTolong(String showString, Context context, PostParamter postParamter,WebView webviewDisplay) {
        if(touTiaoDelele(showString,context)){
            return;
        }
        // 按2048字符分段传给页面回调
        int read_length=0;
        // The loop stops once at most 2048 characters remain, so the tail branch carries at least
        // one character for non-empty input. A zero-length string sends nothing, not even the end
        // marker.
        while(read_length<showString.length()-2048){
            String webviewinput=showString.substring(read_length, read_length+2048);
            webviewinput=ShareUtil.escapeForJs(webviewinput);
            webviewDisplay.loadUrl("javascript:" + postParamter.getCallback() + "('" + webviewinput + "')");
            read_length+=2048;
        }

        if(read_length>=showString.length()-2048&&read_length<showString.length()){
            String webviewinput=showString.substring(read_length, showString.length());
            webviewinput=ShareUtil.escapeForJs(webviewinput);
            webviewDisplay.loadUrl("javascript:"+postParamter.getCallback()+"('"+webviewinput+"')");
            // Extra callback arguments follow the end marker. For ["a","b"], the loop builds
            // "'a','b',", and after the trailing comma is dropped the call becomes
            // callback('<#end#end>','a','b').
            if (postParamter.getCallbackParam()!=null&&postParamter.getCallbackParam().length>0){
                String callbakSuccess= new String();
                for(int i=0;i<postParamter.getCallbackParam().length;i++){
                    callbakSuccess+="'"+postParamter.getCallbackParam()[i]+"',";
                }
                callbakSuccess="'<#end#end>',"+callbakSuccess.substring(0,callbakSuccess.length()-1);
                webviewDisplay.loadUrl("javascript:"+postParamter.getCallback()+"("+callbakSuccess+")");
            }else{
                webviewDisplay.loadUrl("javascript:"+postParamter.getCallback()+"('<#end#end>')");
            }
        }
    }
    /**
     * Parses the JSON after the #loadnews marker into a PostParamter and keeps the raw text as its
     * jsonString, which later serves as the newsmsg cache key. This activity is passed to
     * Fileupload as its listener.
     */
    private void dealnativeMethod(String msg) {
        String requrlString = msg.split("#loadnews-----")[1];


        Gson gson = new Gson();
        final PostParamter paramter = gson.fromJson(requrlString, PostParamter.class);
        paramter.setJsonString(requrlString);
        Fileupload post = new Fileupload(paramter,this) {

            @Override
            public void beforeDoInbackground(Map<String,String> mParams) {
                // Copies the request's parameter map into the outgoing parameters before the
                // background work starts. An absent or empty map adds nothing.
                if (paramter.getParamter() != null && paramter.getParamter().size() > 0) {
                    mParams.putAll(paramter.getParamter());
                }
            }
        };
        post.execute();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the rebound finish button: it steps through WebView history, or else
        // returns to HomeActivity. The back key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webview_display.canGoBack()) {
                this.webview_display.goBack();
                re_tab_bar.setVisibility(View.GONE);
            } else {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                this.finish();
            }
            return true;
        } else {
           return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Client built and installed in init.
     */
    WebViewClient mywebViewClient;
}
