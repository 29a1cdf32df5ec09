/*
 * Shows the page named by the launching intent's "url" extra in an embedded WebView and acts as a
 * bridge between that page and native code. Navigations to URLs carrying marker substrings are
 * caught in shouldOverrideUrlLoading, where they close the screen, save an image to external
 * storage, open a share dialog, or start a native POST request through Fileupload. Request results
 * come back through the UpLoadListener callbacks and are cached in the newsmsg SQLite table, keyed
 * by the request's raw JSON. They are then pushed to the page in 2048-character pieces through a
 * JavaScript callback named in the request. When a load fails, showErrPage replays cached data so
 * the page can still render.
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

/**
 * Acts as the UpLoadListener for the Fileupload requests started in dealnativeMethod, and as the
 * click listener for the close button on pages opened from the app's own links.
 */
public class PushDetialActivity extends AppCompatActivity implements UpLoadListener, View.OnClickListener {
    /**
     * Close/back button; its click handler is replaced by the WebViewClient once an external page
     * is navigated to.
     */
    ImageView imageview;
    /**
     * Title bar, hidden for external http(s) start pages and shown again after such pages finish
     * loading.
     */
    RelativeLayout re_tab_bar;
    private WebView webview_display;
    private String url;
    WebViewClient mywebViewClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share SDK is initialised here, before showShare can open a share dialog.
        ShareSDK.initSDK(this);
        // The intent must carry a non-null "url" extra, since it is logged and searched below
        // without a check.
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_push_detail);
        imageview = (ImageView) findViewById(R.id.finish);
        re_tab_bar = (RelativeLayout) findViewById(R.id.tab_bar);
        Log.d("pushdetail",url);
        if((url.contains("http://") || url.contains("https://") )&& !url.contains("http://portal.schoolnews")){
            Log.d("pushdetail",url);
            re_tab_bar.setVisibility(View.GONE);
        }else{
            Log.d("pushdetail","pushdetaileactivity");
            imageview.setOnClickListener(this);
        }
        // The view must be found before init, which configures its settings and loads the url.
        webview_display = (WebView) findViewById(R.id.webview_display);
        init();


    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Applies network cache settings, installs a client that routes marker URLs to native code,
     * then loads the start url.
     */
    private void init() {
        setwebviewdata(true);
        mywebViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // On a load error, tries cached content for the failing URL before leaving the
            // WebView's own error page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d("DetialActivity", "onReceivedError:" + errorCode);
                if (failingUrl != null) {
                    showErrPage(webview_display,failingUrl,PushDetialActivity.this);
                }
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // Returning true stops the WebView from loading the URL itself, so the three marker
            // branches consume the navigation. The checks run in order: close, native request,
            // image save, then portal, image and local pages, so a URL holding several markers
            // takes the first match.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean b = true;
                if (url.contains("#fininsh_current_webview")) {
                    finish();
                } else if (url.contains("#loadnews-----")) {
                    dealnativeMethod(url);
                } else if (url.contains("UFT_IOS_UFT_SaveImageLocation" )) {
                    saveImageToNative(url,PushDetialActivity.this);
                } else if ((url.contains("http://portal.schoolnews.example/app/") || url.endsWith("png")||url.endsWith("jpg")||url.endsWith("png"))||url.startsWith("file:///")) {
                    if (url.contains("UFT_IOS_UFT_share" )) {
                        weichatShare(url,PushDetialActivity.this);
                    }else{
                        // Here the superclass's return value decides whether the WebView loads the
                        // URL.
                        b= super.shouldOverrideUrlLoading(view, url);
                    }
                }else{
                    // Any other URL counts as an outside page. The close button is rewired to step
                    // back through WebView history, finishing only when none is left, and to hide
                    // the bar either way.
                    imageview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(webview_display.canGoBack()){
                                webview_display.goBack();
                                re_tab_bar.setVisibility(View.GONE);
                            }
                            else{
                                finish();
                                re_tab_bar.setVisibility(View.GONE);
                            }
                        }
                    });
                    b= super.shouldOverrideUrlLoading(view, url);
                }
                return b;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Uses the same URL classes as shouldOverrideUrlLoading, so only outside pages
                // reveal the bar once they have loaded.
                if ((url.contains("http://portal.schoolnews.example/app/") || url.endsWith("png")||url.endsWith("jpg")||url.endsWith("png"))||url.startsWith("file:///")) {
                    //根本什么都不做不要隐藏它！
                }else{
                    re_tab_bar.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
            }
        };
        webview_display.setWebViewClient(mywebViewClient);
        webview_display.loadUrl(url);
    }
    /**
     * Expects the marker followed by URL-encoded JSON with a "url" key. A decoded value of
     * {"url":".../pic.jpg"} splits on dots to the extension ".jpg" and is saved as the current
     * milliseconds plus ".jpg".
     */
    public static void saveImageToNative(String url,final Context context) {
        String imageurl_json =    url.split("UFT_IOS_UFT_SaveImageLocation")[1];
        imageurl_json = URLDecoder.decode(imageurl_json);
        Gson gson = new Gson();
        Map<String, String> param =  gson.fromJson(imageurl_json,Map.class);
        String imageurl = param.get("url");
        String[] extendNames = imageurl.split("\\.");
        String extendName = "."+extendNames[extendNames.length-1];
        // Files go into a woschool folder on external storage; mkdir creates only that last
        // directory level.
        final String parentdir =  Environment.getExternalStorageDirectory()+"/woschool/";
        File  file  = new File(parentdir);

        final String filename =  System.currentTimeMillis()+""+extendName;
        if(!file.exists()||!file.isDirectory()){
            file.mkdir();
        }

                // The download and gallery insert run on a new thread, and the result toast is
                // posted back through ShareUtil.toastOnMainThread.
                new Thread() {
                    @Override
                    public
                    void run() {
                        DownloadFile downloadFile = new DownloadFile(filename,parentdir,imageurl,null);
                        downloadFile.downloadFile();
                        String result = "图片保存成功";
                        try {
                            // Registers the file with the media store and asks the media scanner
                            // to index it; a FileNotFoundException switches the toast to the
                            // failure message.
                            MediaStore.Images.Media.insertImage(context.getContentResolver(),parentdir+filename, filename, "");
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+parentdir+filename)));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            result = "图片保存失败";
                        }
                        ShareUtil.toastOnMainThread(context, result);
                    }
                }.start();




    }
    /**
     * Takes the text after "UFT_IOS_UFT_share-----" and URL-decodes it as UTF-8; if decoding
     * throws, the raw text is parsed instead. It then opens the share chooser with no platform
     * preset.
     */
    public void weichatShare(String url,Context context){
        String sharemsg = url.split("UFT_IOS_UFT_share-----")[1];
        Gson gson = new Gson();
        try {
            sharemsg = URLDecoder.decode(sharemsg,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> param =  gson.fromJson(sharemsg, new TypeToken<Map<String, String>>() {}.getType()); // 数字也按字符串读出
        showShare(null,param,context);
    }
    /**
     * A null platform leaves the choice of platform to the user. The keys read from param are
     * title, post_url, imgurl, shareType, paramType and paramTid.
     */
    public void showShare(String platform, final Map<String,String> param,Context context) {
        final OnekeyShare oks = new OnekeyShare();
        if(platform!=null){
            oks.setPlatform(platform);
        }
        // title标题
        oks.setTitle(param.get("title"));
        // titleUrl是标题的网络链接
        oks.setTitleUrl(param.get("post_url"));
        // text是分享文本
        oks.setText(param.get("title"));
        // imageUrl是图片的网络路径
        if(param.get("imgurl")!=null&&!param.get("imgurl").isEmpty()&&!TextUtils.equals(param.get("imgurl"),"null")){
            // The image is set only when imgurl is non-null, non-empty and not the literal text
            // "null".
            oks.setImageUrl(param.get("imgurl"));
        }


        // url是分享的链接
        oks.setUrl(param.get("post_url"));
        // 分享结果的监听
        oks.setCallback(new PlatformActionListener() {
            // When shareType is empty, the page is told of the success through shareSuccessPost
            // with paramType and paramTid quoted. Missing values are concatenated as the text
            // null.
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                String shareType = param.get("shareType");
                if(TextUtils.isEmpty(shareType)){
                    String paramType = param.get("paramType");
                    String paramTid = param.get("paramTid");
                    webview_display.loadUrl("javascript:shareSuccessPost('"+paramType+"','"+paramTid+"')");
                }


            }

            // Share errors and cancels are ignored, so the page only hears of completed shares.
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {


            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        // A non-empty shareType marks the share silent before showing it; otherwise the normal
        // dialog is shown.
        String shareType = param.get("shareType");
        if(TextUtils.isEmpty(shareType)){
            oks.show(context);
        }else{
			oks.setSilent(true);
			oks.show(context);
        }
    }

    /**
     * The text after "#loadnews-----" is parsed as a PostParamter without URL-decoding. Its raw
     * JSON is kept through setJsonString and serves as the cache key in saveMsgTodb and
     * loadMsgFromDb, and as the failing URL in onResultError.
     */
    private void dealnativeMethod(String url) {
        String msg = url.split("#loadnews-----")[1];
        Gson gson = new Gson();
        final PostParamter paramter = gson.fromJson(msg, PostParamter.class);
        paramter.setJsonString(msg);
        // Merges the request's parameter map into the outgoing parameters when it is non-empty.
        // Results arrive in onResultSuccess or onResultError because this activity is passed as
        // the listener.
        Fileupload post = new Fileupload(paramter,this){
            @Override
            public void beforeDoInbackground(Map<String, String> mParams) {
                if (paramter.getParamter()!=null && paramter.getParamter().size()>0) {
                    mParams.putAll(paramter.getParamter());
                }
            }
        };
        post.execute();
    }

    /**
     * net true selects LOAD_DEFAULT and false selects cache-else-network; init only passes true.
     */
    private void setwebviewdata(boolean net) {
        WebSettings settings = webview_display.getSettings();
        //支持js
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Database and geolocation storage share one private app directory. The app cache uses
        // another directory and is capped at 12 * 1024 * 1024 = 12,582,912 bytes.
        String dbPath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(dbPath);
        settings.setGeolocationDatabasePath(dbPath);
        settings.setAppCacheMaxSize(12 * 1024 * 1024);
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCacheDir);

        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        if (net) settings.setCacheMode(settings.LOAD_DEFAULT);
        else settings.setCacheMode(settings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSavePassword(false);
        settings.setSaveFormData(true);

        // File URLs may read other files, but universal cross-scheme access from them stays off.
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }



    /**
     * Only the "#loadnews" tag is handled. The response is pushed to the page first and then
     * cached; the cache write still happens when dealStringTolong stops early for the deletion
     * dialog.
     */
    @Override
    public void onResultSuccess(String url, Object data, PostParamter paramter) {
        switch (url) {
            case "#loadnews":
                dealStringTolong((String) data, this, paramter, webview_display);
                saveMsgTodb((String)data,paramter,this);
                break;
        }
    }

    /**
     * The request's raw JSON is passed as the failing URL so that showErrPage can find the
     * response cached under that key.
     */
    @Override
    public void onResultError(String url, String errmsg, PostParamter paramter) {
        switch (url) {
            case "#loadnews":
                showErrPage(webview_display,paramter.getJsonString(),this);
                break;
        }
    }
    //断网的情况下，返回网页回开,
    public void showErrPage(WebView webview,String failingUrl,Context context) {
        // An exact cache hit comes first. Otherwise, when failingUrl parses as a PostParamter with
        // parameters aimed at Topline getDetail, the cached home list (urlTag homeUrl) is searched
        // for items with the same post_id. Each match is sent to the page wrapped as
        // {"code":"1","info":{...}}.
        if(!loadMsgFromDb(failingUrl,context,webview)){
            //说明本地数据库也没有
            Gson gson = new Gson();
            PostParamter reqestp;
            try {
                reqestp = gson.fromJson(failingUrl,PostParamter.class);
            } catch (JsonSyntaxException e) {
                return; // 加载失败的网页地址不是页面的请求，没有缓存可显示
            }
            if(reqestp.getParamter() != null && !reqestp.getParamter().isEmpty()) {
                if (reqestp.getUrl().contains("m=Api&c=Topline&a=getDetail")) {
                    SQLiteDatabase db = DbManager.createDBManager(context);
                    Cursor tmp_cursor = db.rawQuery("select * from newsmsg where urlTag='homeUrl'", null);
                    while (tmp_cursor.moveToNext()) {
                        String response = tmp_cursor.getString(tmp_cursor
                                .getColumnIndex("response"));
                        // Responses are parsed as generic maps. If info or list is missing or has
                        // another shape, the cast fails and the break ends the scan of all
                        // remaining rows.
                        LinkedHashTreeMap<String, Object> responsep = gson.fromJson(response,LinkedHashTreeMap.class);
                        ArrayList<Map<String,String>> newList;
                        try {
                            newList = (ArrayList<Map<String, String>>) ((LinkedTreeMap<String,Object>)responsep.get("info")).get("list");
                        }catch (Exception e){
                            break;
                        }
                        // Each matching item is sent, so a post present in several cached rows is
                        // pushed once per row.
                        for(Map<String,String> newsp:newList){
                            if(newsp.get("post_id").equals(reqestp.getParamter().get("post_id"))){
                                String jsonString = gson.toJson(newsp);
                                String data = "{\"code\" :\"1\",\"info\":"+jsonString+"}";
                                dealStringTolong(data, context, reqestp, webview);
                            }
                        }

                    }
                    tmp_cursor.close();
                    db.close();
                }
            }
        }

    }
    /**
     * Looks up the row whose jsonString equals failingUrl exactly. On a hit it rebuilds the
     * PostParamter from the stored key, replays the stored response through dealStringTolong and
     * returns true. The cursor and database are closed on both branches.
     */
    public boolean loadMsgFromDb(String failingUrl,Context context,WebView webView) {
        SQLiteDatabase db = DbManager.createDBManager(context);
        Cursor c = db.rawQuery("select * from newsmsg where jsonString=?",
                new String[] { failingUrl });
        boolean b = false;
        if (c.moveToFirst()) {
                String request = c.getString(c
                        .getColumnIndex("jsonString"));
                Gson gson = new Gson();
                PostParamter paramter = gson.fromJson(request, PostParamter.class);
                dealStringTolong(c.getString(c
                        .getColumnIndex("response")), context, paramter, webView);
                b= true;
                c.close();
                db.close();
        }else{
            c.close();
            db.close();
        }
        return b;
    }
    /**
     * Upserts by jsonString, updating when a row exists and inserting otherwise. The positional
     * insert assumes the column order jsonString, _url, response, callback, urlTag, and a null
     * urlTag is stored as a single space.
     */
    public void saveMsgTodb(Object data,PostParamter paramter,Context context){
        SQLiteDatabase db = DbManager.createDBManager(context);
        Cursor c = db.rawQuery("select * from newsmsg where jsonString=?",
                new String[] { paramter.getJsonString() });
        if (c.moveToFirst()){
            db.execSQL("update newsmsg set _url=?,response=?,callback=?,urlTag=? where jsonString=?",
                    new String[] { paramter.getUrl(),((String) data),paramter.getCallback(), paramter.getUrlTag()==null?" ":paramter.getUrlTag(),paramter.getJsonString()});
        }else{
            db.execSQL("INSERT INTO newsmsg VALUES(?,?,?,?,?)",
                    new String[] {paramter.getJsonString(),paramter.getUrl(), ((String) data),paramter.getCallback(), paramter.getUrlTag()==null?" ":paramter.getUrlTag()});
        }
        c.close();
        db.close();
    }
    /**
     * Returns true only for JSON with rcode 1 and result false, such as
     * {"rcode":1,"result":false,"message":"..."}. That case shows a dialog whose confirm button
     * finishes the activity. Non-JSON data or a missing key raises a JSONException, so ordinary
     * responses return false and continue.
     */
    public boolean touTiaoDelele(String data,Context context,WebView webView){
        try {
            JSONObject dataJO = new JSONObject(data);
            int rcode = dataJO.getInt("rcode");
            boolean result = dataJO.getBoolean("result");
            String message = dataJO.getString("message");
            if(rcode == 1 && !result){
                new AlertDialog.Builder(context)  .setTitle("通知" ).setIcon(android.R.drawable.ic_dialog_info).setMessage( message ).setPositiveButton( "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }) .show();
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Escapes each piece with ShareUtil.escapeForJs and passes it as one quoted argument to the
     * callback named in paramter, then sends the '<#end#end>' marker. For 5000 characters, the
     * loop sends [0,2048) and [2048,4096) while read_length stays below 2952, then the tail
     * [4096,5000) and the marker. Empty data sends nothing, not even the marker.
     */
    public void dealStringTolong(String data, Context context,PostParamter paramter,WebView webviewDisplay){
        if(touTiaoDelele(data,context,webviewDisplay)){
            return ;
        }
        int read_length = 0;

        String sub_data;
        //每次传2048个字符给js，转义反斜杠、单引号和换行
        while (read_length < data.length()
                - 2048) {
            sub_data = ShareUtil.escapeForJs(data.substring(read_length, read_length
                    + 2048));


            webviewDisplay.loadUrl("javascript:" + paramter.getCallback()
                    + "('" +
                    sub_data
                    + "')");

            read_length += 2048;
        }
        if (read_length >= data.length() - 2048
                && read_length < data.length()) {
            sub_data = ShareUtil.escapeForJs(data.substring(read_length, data.length()));
            webviewDisplay.loadUrl("javascript:" + paramter.getCallback()
                    + "('" +
                    sub_data
                    + "')");
            //标志结束
            if(paramter.getCallbackParam()!=null && paramter.getCallbackParam().length>0){
                String callbakSuccess = new String();
                for(int i=0;i<paramter.getCallbackParam().length;i++){
                    callbakSuccess+="'"+paramter.getCallbackParam()[i]+"',";
                }
                // With callbackParam {"a","b"}, the string "'a','b'," loses its trailing comma and
                // gets the marker in front, giving callback('<#end#end>','a','b').
                callbakSuccess = "'<#end#end>',"+callbakSuccess.substring(0,callbakSuccess.length()-1);
                webviewDisplay.loadUrl("javascript:" + paramter.getCallback()+"("+callbakSuccess+")");
            }else{
                webviewDisplay.loadUrl("javascript:" + paramter.getCallback()+"('<#end#end>')");
            }
        }
    }


    /**
     * The close button's listener from onCreate, used on start pages that are not outside sites.
     */
    public void onClick(View v) {
        finish();
    }
    /**
     * The back key steps through WebView history and hides the bar, finishing only when no history
     * is left; it is always consumed. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(webview_display.canGoBack()){
                webview_display.goBack();
                re_tab_bar.setVisibility(View.GONE);
            }
            else{
                finish();
            }
        } else {
            b = super.onKeyDown(keyCode, event);
        }

        return b;

    }
}
