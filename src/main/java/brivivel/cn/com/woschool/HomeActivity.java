/*
 * Hosts the campus web app in a WebView and bridges a few native actions to it. onCreate checks
 * connectivity, configures the WebView and its clients, loads the headline page, and posts a
 * version check through Fileupload with this activity as the listener. Page starts and finishes
 * drive a simulated progress bar through the handler. my_onLoadResource intercepts resource URLs
 * whose last path segment starts with a command word, to open a report dialog, pick an image, dial
 * a number or load another page. A picked image flows through onActivityResult, postimg and
 * compressBitmap to an upload. onResultSuccess then passes the returned image URL to page
 * JavaScript, with currentPhototag, img_width and img_height carrying state between these steps.
 */
package brivivel.cn.com.woschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import brivivel.cn.com.woschool.constants.Const;
import brivivel.cn.com.woschool.dialog.CustomProgressDialog;
import brivivel.cn.com.woschool.dialog.EnsureDialog;
import brivivel.cn.com.woschool.dialog.NetWorkDialog;
import brivivel.cn.com.woschool.dialog.ReportIllagelDialog;
import brivivel.cn.com.woschool.listener.UpLoadListener;
import brivivel.cn.com.woschool.utils.Fileupload;

public class HomeActivity extends Activity implements UpLoadListener{
    WebView webviewDisplay;
    /**
     * Tag passed to this class's Log.d calls.
     */
    public static String log = HomeActivity.class.getSimpleName();
    ProgressBar web_progressbar;
    CustomProgressDialog progressDialog;
    /**
     * 当前选择图片时的标识
     */
    private String currentPhototag = null;
    /**
     * Created during construction on the main thread, so the progress bar is only touched there.
     * Message 0 advances the bar by 3 and message 1 resets it to 0. A page start queues 30
     * increments, adding up to 90, before onPageFinished sets 100 and schedules the reset.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    web_progressbar.setProgress(web_progressbar.getProgress() + 3);
                    break;
                case 1:
                    web_progressbar.setProgress(0);
                    break;
            }
            super.handleMessage(msg);
        }

    };
   /**
    * exittime holds when the last back press on a top-level page happened, with 0 meaning none.
    * sum becomes 1 once that press has shown the exit toast.
    */
   Long exittime=0L;
          int sum=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        webviewDisplay = (WebView) findViewById(R.id.webview_display);
        web_progressbar = (ProgressBar) findViewById(R.id.my_progress);
        web_progressbar.setMax(100);
        // The connectivity result chooses the cache mode in setwebviewdata, and when offline it
        // also shows NetWorkDialog.
        init(isNetworkConnected(this));
        //检查版本信息
        checkversion();

    }

    /**
     * Sends Const.VERSION as form field versionCode. The reply is matched in onResultSuccess by
     * this exact URL string, which opens the update dialog.
     */
    private void checkversion() {
        new Fileupload("http://campus.example/wocampus/index.php?app=w3g&mod=Update&act=update_android",this,null) {
            @Override
            public void beforeDoInbackground(Map<String,String> mParams) {
                //添加表单信息
                mParams.put("versionCode", Const.VERSION);
            }
        }.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Same test as isNetworkConnected but without the dialog, so it can run on every intercepted
     * resource load. A null context counts as connected.
     */
    private boolean idnetworkok(Context context) {
        // 　获取手机所有连接管理对象（包括对wi-fi,net等连接的管理） 　
        boolean netWorkState = true;
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo == null) {
                netWorkState = false;
            } else {
                // 　　获取NetworkInfo对象
                netWorkState = mNetworkInfo.isAvailable();
            }
        }
        return netWorkState;
    }

    /**
     * Returns false only when a context is given and there is no active network or the network
     * reports unavailable. In that case it shows NetWorkDialog before returning.
     */
    public boolean isNetworkConnected(Context context) {
        // 　获取手机所有连接管理对象（包括对wi-fi,net等连接的管理） 　
        boolean netWorkState = true;
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo == null) {
                netWorkState = false;
            } else {
                // 　　获取NetworkInfo对象

                netWorkState = mNetworkInfo.isAvailable();
            }
        }

        if (!netWorkState) {
            NetWorkDialog dialog = new NetWorkDialog(HomeActivity.this,
                    R.style.iphone_progress_dialog);
            dialog.show();
        }
        return netWorkState;
    }


    /**
     * Settings and both clients must be in place before the loadUrl at the end starts the first
     * page.
     */
    private void init(boolean net) {
        setwebviewdata(net);
        webviewDisplay.setWebViewClient(new android.webkit.WebViewClient() {


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(log, "onPageStarted");
                // Starts the simulated progress, which onPageFinished completes.
                webviewProgressload();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.d(log, "onLoadResource:" + url);
                // A true result means my_onLoadResource consumed the URL itself, so the default
                // handling is skipped.
                if (!my_onLoadResource(url)) {
                    //back 处理要用js
                    //1，主界面不能返回到上一界面(在onKeyDown方法中)
                    //2，登录界面不能返回主界面
                    // 3，如果跳转到了登录界面，点击返回，则把url置空（在onKeyDown方法中(上面两个方法)，用js执行否则容易判别错误）
                    super.onLoadResource(view, url);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(log, "onPageFinished");
                web_progressbar.setProgress(100);
                // The full bar stays visible for 800 ms, then message 1 resets it to 0.
                handler.sendMessageDelayed(Message.obtain(handler, 1), 800);
                super.onPageFinished(view, url);
            }


        });
        webviewDisplay.loadUrl("http://campus.example/wocampus/index.php?app=w3g&mod=Weiba&act=toutiao#finish");


    }

    /**
     * Sends 30 increments about 33 ms apart, roughly one second, from a background thread, while
     * only the handler touches the view. Each page start spawns a new thread, so overlapping loads
     * add their increments together until the bar reaches its maximum.
     */
    private void webviewProgressload() {
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < 30; i++) {
                    handler.sendEmptyMessage(0);
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * When online the cache mode is LOAD_DEFAULT. When offline it is LOAD_CACHE_ELSE_NETWORK, so
     * cached pages can still appear. my_onLoadResource switches back to LOAD_DEFAULT once the
     * network returns.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setwebviewdata(boolean net) {
        WebSettings settings = webviewDisplay.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        //使用localstorage则必须打开
        settings.setDomStorageEnabled(true);
        //使用数据库
        settings.setDatabaseEnabled(true);
        String dbPath = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(dbPath);
        settings.setGeolocationDatabasePath(dbPath);
        //设置缓存大小(媒体缓存最大12m)
        settings.setAppCacheMaxSize(1024 * 1024 * 12);
        String appCacheDir = this.getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCacheDir);
        //允许webview访问文件
        settings.setAllowFileAccess(true);
        //应用可以有缓存
        settings.setAppCacheEnabled(true);
        if (net) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        webviewDisplay.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts and prompts are only logged, and the default chrome client behaviour
                // still handles them.
                Log.d(log, "url:" + url + ",message:" + message);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.d(log, "url:" + url + ",message:" + message + ",defaultValue:" + defaultValue);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            /**
             * 应用缓存达到上限时扩大配额
             *
             * @param requiredStorage
             * @param quota
             * @param quotaUpdater
             */
            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the required size; for example, a 5 MB requirement gets a 10 MB
                // quota.
                quotaUpdater.updateQuota(requiredStorage * 2);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String url = webviewDisplay.getUrl() == null ? "" : webviewDisplay.getUrl(); // 页面还没有加载时为null
        Log.d(log, "return url:" + url);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(log, "currenturl:" + webviewDisplay.getUrl());
            // Back from the login page loads the site root instead of returning to the page that
            // led there.
            if (url.contains("mod=Public&act=login")) {
                webviewDisplay.loadUrl("http://campus.example/wocampus/");
                return true;
            } else if (url.contains("mod=Setting&act=base")) {
                // Keeps everything before the settings query and appends the personal-center
                // query, so '...?app=w3g&mod=Setting&act=base' becomes
                // '...?app=w3g&mod=Index&act=mycenter'.
                webviewDisplay.loadUrl(webviewDisplay.getUrl().split("mod=Setting&act=base")[0] + "mod=Index&act=mycenter");
                return true;
            } else if (url.contains("mod=Index&act=mycenter#finish") || url.contains("mod=Weiba&act=star_assocation#finish") || url.contains("mod=Weiba&act=learn#finish") || url.contains("mod=Weiba&act=life#finish") || url.contains("mod=Weiba&act=toutiao#finish")) {
                // A second press within 3000 ms, after the toast has set sum to 1, finishes the
                // activity and clears both fields.
                if (exittime != 0 && System.currentTimeMillis() - exittime < 3000&&sum==1) {
                    exittime = 0L;
                    sum=0;
                    Log.d(log,"keydown:0");
                    finish();
                } else if (exittime != 0 && System.currentTimeMillis() - exittime > 3000) {
                    exittime = System.currentTimeMillis();
                    Toast.makeText(HomeActivity.this, "再次点击退出", Toast.LENGTH_LONG).show();
                    Log.d(log,"keydown:1");
                    sum=1;
                } else {
                    exittime = System.currentTimeMillis();
                    Toast.makeText(HomeActivity.this, "再次点击退出", Toast.LENGTH_LONG).show();
                    Log.d(log,"keydown:2");
                    sum=1;
                }
                return true;

            } else if (webviewDisplay.canGoBack()) {
                webviewDisplay.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }





    /**
     * 从系统默认的相册中获取文件
     */
    private void photoFromAlbum() {
        // Request code 2 routes the chosen image to the upload branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 2);

    }

    /**
     * Returns true when the URL was consumed, so onLoadResource skips its default handling.
     * Commands arrive as the last path segment: 'report_illagel----' followed by comma-separated
     * key:value pairs, 'takenphoto:<tag>', 'callnumber:<number>', or 'new_webveiw:<scheme>:<rest>'
     * with '/' written as '__'. Report and page-load commands still return false.
     */
    private boolean my_onLoadResource(String url) {
        boolean bool = false;
        //判断网络是否连接
        if (idnetworkok(this)) {

            // Being online again undoes the cache-first mode that setwebviewdata may have chosen
            // while offline.
            webviewDisplay.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            Log.d(log, "url是:" + url);
            String[] strings = url.split("/");
            Log.d(log, "hhh:" + strings[strings.length - 1]);
            if (TextUtils.isEmpty(strings[strings.length - 1])) {
                Log.d(log, "hehheh");
            }
            //如果是接受口水餐的状态
            else if (strings[strings.length - 1].startsWith("report_illagel----")) {
                System.out.print("repory_illagel:" + strings[strings.length - 1]);
                ReportIllagelDialog dialog = new ReportIllagelDialog(this, R.style.draw_dialog);
                // Everything after the marker is turned into the dialog's map by dealIllegalmsg.
                String illegal = strings[strings.length - 1].split("report_illagel----")[1];
                dialog.setHashMap(dealIllegalmsg(illegal));
                dialog.show();
            } else if (strings[strings.length - 1].startsWith("takenphoto")) {
                Log.d(log, "ddd:" + strings[strings.length - 1]);
                // The text after the first colon is kept in currentPhototag. postimg,
                // compressBitmap and onResultSuccess later test it for 'doaddfm' or
                // 'get_width_height_img'.
                currentPhototag = strings[strings.length - 1].split(":")[1];
                //进入相册
                photoFromAlbum();
                bool = true;
            }else if(strings[strings.length-1].startsWith("callnumber")){
                String[] strs  = strings[strings.length-1].split(":");
                // 'callnumber:' splits to a single element, so a toast reports that no number was
                // given instead of dialing.
                if(strs.length==1){
                    Toast.makeText(this,"该用户没有提供手机号码",Toast.LENGTH_SHORT).show();
                    bool = true;
                }else{
                    callNumber(strs[1]);
                    bool = true;
                }
            } else if(strings[strings.length-1].startsWith("new_webveiw")){
                //执行到了内容界面功能
                Log.d(log, strings[strings.length - 1]);
                String [] strs = strings[strings.length-1].split(":");
                if (strs.length > 2 && isWebScheme(strs[1])) {
                    strs[2] = strs[2].replaceAll("__","/");
                    Log.d(log,"strs:"+strs[2]);
                    webviewDisplay.loadUrl(strs[1]+":"+strs[2]);
                }
            }
        } else {
            // While offline, every intercepted resource replaces the page with this inline notice
            // and is reported as handled.
            String html = "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<meta content='text/html; charset=utf-8' http-equiv='Content-Type' />\n" +
                    "<title></title>\n" +
                    "<meta content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0'\n" +
                    "name='viewport' />\n" +
                    "<meta content='yes' name='apple-mobile-web-app-capable' />\n" +
                    "<meta content='black' name='apple-mobile-web-app-status-bar-style' />\n" +
                    "<meta name='format-detection' content='telephone=no' />\n" +
                    "</head>\n" +
                    "<body>\n"  +
                    "<section  style='text-align: center;padding: 0;position: absolute;top: 35%;width: 100%;z-index: 9999'>\n" +
                    "    <div  style='display: inline-block;width: 100px;height: 100px;margin: 0 auto;\tvertical-align: middle'></div>\n" +
                    "    <h1>数据加载失败</h1>\n" +
                    "    <p>请检查您的手机是否联网</p>\n" +
                    "</section>\n" +
                    "</body>\n" +
                    "</html>";
            webviewDisplay.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            bool = true;
        }
        return bool;
    }


    /**
     * 处理口水餐所收到的数据
     *
     * @param illegal
     */
    private Map<String, String> dealIllegalmsg(String illegal) {
        // Each comma-separated item is split at ':' into a key and a value, so 'id:5,type:2' gives
        // {id=5, type=2}. A repeated key keeps its last value, and text after a second colon is
        // dropped.
        String[] str = illegal.split(",");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (int i = 0; i < str.length; i++) {

            String[] strsplit = str[i].split(":");
            hashMap.put(strsplit[0], strsplit[1]);

        }
        return hashMap;
    }
    /**
     * Case-insensitive check that restricts new_webveiw loads to web schemes.
     */
    private boolean isWebScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    //拨打电话的方法
    private void callNumber(String number){
        if(!TextUtils.isEmpty(number)){
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Bitmap bitMap = null;
        ContentResolver resolver = getContentResolver();
        switch (requestCode) {
            case 1:
                //自定义签名回执
                webviewDisplay.loadUrl("http://campus.example/wocampus/index.php?app=w3g&mod=Weiba&act=toutiao#finish");

                break;
            case 2:
                // A cancelled pick delivers null data and returns before super is called.
                if (data != null) {
                    Uri originuri = data.getData();
                    System.out.println("originuri:" + originuri);
                    if (bitMap != null) {
                        bitMap.recycle();
                    }
                    try {
                        // The full-size image is decoded and handed to postimg. A read failure is
                        // only printed.
                        bitMap = MediaStore.Images.Media.getBitmap(resolver, originuri);
                        Log.d(log,"没压缩前："+bitMap.getByteCount());
                        postimg(bitMap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 压缩文件
     *
     * @param bitmap
     * @return
     */
    private byte[] compressBitmap(Bitmap bitmap) {
        // Compresses to JPEG at quality 50, lowering by 5 each pass, until the output is at most
        // 800000 bytes or eleven passes have run. The passes use 50, 45 and so on down to 0, after
        // which i is 11 and the loop stops. For the 'get_width_height_img' tag, each pass also
        // decodes its output to record img_width and img_height.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = 0;

        do {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50 - i * 5, baos);
            if(currentPhototag.contains("get_width_height_img")){
                ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                Bitmap mybitmap = BitmapFactory.decodeStream(isBm,null,null);
                img_width = mybitmap.getWidth();
                img_height = mybitmap.getHeight();
            }
            i++;
            Log.d(log, "imgsize:" + baos.size());
        } while (baos.size() > 800000 && i <= 10); // 质量已降到0时不再压缩
        return baos.toByteArray();

    }
    private void uploadimg(){

    }
    /**
     * PNG is lossless, so the quality argument of 50 has no effect.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 50, baos);
        return baos.toByteArray();
    }

    /**
     * postimgs maps the form field name to the compressed bytes for Fileupload. img_width and
     * img_height are written by compressBitmap and read when the upload succeeds.
     */
    HashMap postimgs;
    int img_width;
    int img_height;
    /**
     * 上传文件
     *
     * @param bitmap
     */
    private void postimg(Bitmap bitmap) {
        // A fresh map for each upload carries the image under the field 'st_logo'.
        postimgs = new HashMap();
        postimgs.put("st_logo", compressBitmap(bitmap));
      String  url = "http://campus.example/wocampus/index.php?app=w3g&mod=Weiba&act=getimage";

        // Every tag case uses the same getimage URL, and that string must equal the case in
        // onResultSuccess for the reply to be handled.
        if(currentPhototag.contains("doaddfm")){
            url = "http://campus.example/wocampus/index.php?app=w3g&mod=Weiba&act=getimage";
        }else if(currentPhototag.contains("get_width_height_img")){
            url = "http://campus.example/wocampus/index.php?app=w3g&mod=Weiba&act=getimage";

        }
        Log.d(log,"执行到这里了，1:"+url);
        new Fileupload(url, this,postimgs) {
            @Override
            public void beforeDoInbackground(Map<String,String> mParams) {
                //添加表单信息
                mParams.put("filelength", "31736");
            }
        }.execute();
    }

    /**
     * Dispatches on the request URL, so each case string must equal the URL the request was made
     * with. A getimage reply prefixes its relative 'imgurl' with the site base and passes it to
     * the page's puturl function, adding the recorded width and height when the tag asked for
     * them. An update reply shows EnsureDialog with 'downurl' and 'updatemsg', and a jubao reply
     * toasts its 'data' field.
     */
    @Override
    public void onResultSuccess(String url, Object data) {
        Log.d(log,"return url:"+url);
        final Map<String,String> map = (Map) data;
        Log.d(log,"map de zhi :"+ map.toString());
        switch(url){
            case "http://campus.example/wocampus/index.php?app=w3g&mod=Weiba&act=getimage":
                Log.d(log,"go on");
                final  String imgurl=  "http://campus.example/wocampus/"+map.get("imgurl");
                if(currentPhototag.contains("get_width_height_img")){
                    // WebView calls are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webviewDisplay.loadUrl("javascript:puturl('" + imgurl+"'," + img_width + "," + img_height+")");
                        }
                    });
                }else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webviewDisplay.loadUrl("javascript:puturl('" + imgurl+"')");
                    }
                });

                break;
            case "http://campus.example/wocampus/index.php?app=w3g&mod=Update&act=update_android":
                Log.d(log,"update_apk:" + map.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is created once and reused for later update replies.
                        if(dialog==null){
                            dialog = new EnsureDialog(HomeActivity.this,R.style.ensuredialog);
                        }
                        Log.d(log,"upadetemsg"+map.get("updatemsg"));
                        dialog.setUrl(map.get("downurl"));
                        dialog.show();
                        dialog.seterrmsg(map.get("updatemsg"));
                    }
                });
               //弹窗提示
                break;
            case "http://campus.example/wocampus/index.php?app=w3g&mod=weiba&act=jubao":
                Toast.makeText(this,map.get("data"),Toast.LENGTH_LONG).show();
                break;
        default:break;
        }
    }
    EnsureDialog dialog;
    /**
     * Only jubao errors are shown, and errors for any other URL are ignored.
     */
    @Override
    public void onResultError(String url, String errmsg) {
        switch (url){
            case "http://campus.example/wocampus/index.php?app=w3g&mod=weiba&act=jubao":
                Toast.makeText(this,errmsg,Toast.LENGTH_LONG).show();
                break;
            default:break;
        }
    }
}
