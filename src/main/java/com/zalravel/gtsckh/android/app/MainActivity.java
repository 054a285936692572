/*
 * Hosts the web-based account opening app. onCreate inflates the layout and, when sessionInfo is
 * null, creates the signing control and wires the main web view to the URL, progress, request,
 * audio and certificate listeners. It then points the web view at the local HTTP server and loads
 * the configured start page. Results from launched activities come back through onActivityResult,
 * which saves pictures to savePath and reloads reloadUrl, or switches to a returned URL. Signing
 * passwords are read from a private preference file under keys made by buildKey, and the back key
 * walks web history or asks before leaving or returning home.
 */
package com.zalravel.gtsckh.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.infosec.mobile.android.InfosecAndroidSecurity;

import com.zalravel.tzt.android.app.BaseActivity;
import com.zalravel.tzt.android.config.AppConfig;
import com.zalravel.tzt.android.data.DataStore;
import com.zalravel.tzt.android.data.util.ResUtils;
import com.zalravel.tzt.android.widget.server.HttpServer;
import com.zalravel.tzt.android.widget.title.TitleBarListener;
import com.zalravel.tzt.android.widget.webview.TztWebView;
import com.zalravel.tzt.android.widget.webview.TztWebViewAudioListener;
import com.zalravel.tzt.android.widget.webview.TztWebViewCERRequestListener;
import com.zalravel.tzt.android.widget.webview.TztWebViewClientUrlDealListener;
import com.zalravel.tzt.android.widget.webview.TztWebViewProgressListener;
import com.zalravel.tzt.android.widget.webview.TztWebViewRequestListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： <br> 应用入口类
 *
 *
 */
public class MainActivity extends BaseActivity {
    /** 是否第一次启动应用程序 **/
    private static boolean firstRun = true;

    /**
     * 显示网页视图
     */
    RelativeLayout rootLayout;

    /**
     * 加载图片
     */
    public ProgressBar loadingBar;

    ////////////// 签名操作参数 ////////////////
    /** 安全控件 **/
    InfosecAndroidSecurity security;
    /** 文件保存路径 **/
    String savePath;
    String p10;
    /** 重新加载地址 **/
    String reloadUrl;
    /** 默认密码 **/
    private final String defaultPassword = "123456";
    private final int signMode = 1;
    private final int cameraMode = 1;

    String lastDn = "";

    /** 密码存储标识 **/
    private final String keyStorePwdName = "KeyStorePwd";
    private final int requestCameraCode = 1010;
    private final int requestAlbumCode = 1011;
    private final int requestCropCode = 1012;
    private final int requestSaveCode = 1013;

    int pickMode = 0;

    /**
     * Filled from the fromintent extra in onCreate. When it is null or empty, the startup network
     * check runs.
     */
    String fromIntentValue = "";

    /** 最近一次证书申请的身份证号 **/
    String lastCardId;
    /** 证书申请结果: 1010 网络失败, 1012 成功, 1013 导入失败 **/
    int certStatus;
    /** 最近一次打开视频见证的时间 **/
    long lastVideoTime;

    ////////// 定义一系列的事件接口 //////////////////
    /** URL拦截 **/
    private TztWebViewClientUrlDealListener urlDealListener = new UrlDealListener(this);
    /** 应用的Progress进度回调 **/
    private TztWebViewProgressListener progressListener = new WebProgressListener(this);
    /** 视频接口控制 **/
    private TztWebViewAudioListener audioListener = new WebMediaListener(this);
    /** web接口请求回调监听器 **/
    TztWebViewRequestListener requestListener = new WebRequestListener(this);

    /**
     * Registered on the main web view in initWebView, alongside the other listeners.
     */
    public TztWebViewCERRequestListener certListener = new CertRequestListener(this);

    ////////// 定义一系列的事件接口 //////////////////
    /** 标题栏回退 **/
    private TitleBarListener titleBackListener = new TitleBackListener(this);
    /** 标题栏关闭 **/
    private TitleBarListener titleCloseListener = new TitleCloseListener(this);

    Runnable reloadPageTask = new ReloadPageTask(this);
    /** 加载新地址 **/
    Runnable loadNewUrlTask = new ReloadUrlTask(this);

    /**
     * 初始化主页,根据初始化地址
     *
     * @param secondLayout
     *            主网页视图
     */
    private void initWebView(RelativeLayout secondLayout) {
        // The web view comes from the inflated layout, so setContentView must already have run.
        // All listeners and the local HTTP server are attached before loadUrl, so the first load
        // reports through them. The start URL is setting tztiniturlhtsc at index 1, the same value
        // handleBackPress treats as the home page.
        webView = (TztWebView) findViewById(ResUtils.getResId(this, "tztmainwebview"));
        webView.setTztWebViewClientUrlDealListener(urlDealListener);
        webView.setTztWebViewProgressListener(progressListener);
        webView.setTztWebViewRequestListener(requestListener);
        webView.setTztWebViewAudioListener(audioListener);
        webView.setTztWebViewCERRequestListener(certListener);
        webView.setWebServer(appConfig.getHttpServer());
        // 初始化的时候想加载默认的地址
        webView.loadUrl(appConfig.getSysSetting("tztiniturlhtsc", 1));
    }
    /**
     * 读取保存在本地的数据
     *
     * @param pKey
     */
    public String getPref(String pKey) {
        // Reads from a private preference file named after the package plus .pwd, the same file
        // savePref writes. A missing key yields an empty string rather than null, and only the key
        // name is logged.
        SharedPreferences settings = getSharedPreferences(getPackageName()
                + ".pwd", Context.MODE_PRIVATE);
        String pStr = settings.getString(pKey, "");
        Log.e("SharedPreferences", "onGet;" + pKey);
        return pStr;
    }

    /**
     * 多步骤服务开始时,需要显示进度条
     */
    @Override
    public void showProgress() {
        // 显示进度条
        runOnUiThread(new ShowProgressViewTask(this));
    }

    /**
     * 服务结束时,需要隐藏进度条
     */
    @Override
    public void hideProgress() {
        // 隐藏进度条
        runOnUiThread(new HideProgressViewTask(this));
    }
    /**
     * Looks up the tztprogressBar view from the layout and starts it hidden.
     */
    public void initLoadingBar(RelativeLayout layout) {
        loadingBar = (ProgressBar) findViewById(ResUtils.getResId(this, "tztprogressBar"));
        loadingBar.setVisibility(ProgressBar.INVISIBLE);
    }
    @Override
    public void handleCameraResult(int requestCode, int resultCode) {
        // Only request codes 1 (camera) and 3 (album) are handled. Result 0 runs pickPhoto for 3
        // or takePhoto for 1 and keeps the returned path in photoPath, result 1 clears the photo,
        // and any other result is ignored.
        if (requestCode == 1
                || requestCode == 3) {
            if (resultCode == 0) {
                if (requestCode == 3)
                    photoPath = pickPhoto(requestCode, photoPath);
                else
                    photoPath = takePhoto(requestCode, photoPath);
            } else if (resultCode == 1)
                clearPhoto();
        }
    }

    /**
     * 保存数据到本地
     *
     * @param pKey
     * @param pValue
     */
    public void savePref(String pKey, String pValue) {
        // Writes to the same private .pwd preference file that getPref reads. commit writes
        // synchronously, so the value is stored when this returns. Only the key is logged, not the
        // value.
        SharedPreferences settings = getSharedPreferences(getPackageName()
                + ".pwd", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(pKey, pValue);
        Log.e("SharedPreferences", "onSave;" + pKey);
        editor.commit();
    }
    /**
     * 根据源数据进行签名操作
     *
     * @param sourceValue
     *            原始文本
     */
    public String signData(String sourceValue, String userId) {
        // Returns null when the source is null, when the security control reports an error, or
        // when signing throws. The password is looked up under the key buildKey makes from
        // KeyStorePwd and userId; if nothing is stored, RAWSign receives an empty string.
        if (sourceValue == "" || sourceValue == null)
            return null;

        String pwd = getPref(buildKey(keyStorePwdName, userId));
        try {
            // Signs the UTF-8 bytes of the text. The signature is returned only when getLastErrnum
            // equals the success code compared here; otherwise control falls through to null.
            String sign = security.RAWSign(sourceValue.getBytes("utf-8"), pwd);
            if (security.getLastErrnum.equals("00000000"))
                return sign;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    public String buildKey(String title, String pZhjg) {
        // Starts from the base class key and appends an underscore and the digit 1, so a base key
        // K becomes K_1.
        String newTitle = super.buildKey(title, pZhjg);
        if (pZhjg == null)
            pZhjg = "0";
        pZhjg = pZhjg.length() > 0 ? pZhjg : "0";
        newTitle += "_";
        if (pZhjg.equals("0"))
            pZhjg = "";
        newTitle += 1;
        return newTitle;
    }
    @Override
    public void handleBackPress() {
        /** 后台限制返回上一个页面 **/
        try {
            // The current URL is lower-cased before it is compared with the local server base. A
            // page served by the local server throws on purpose, so history is skipped and the
            // home-page prompt below runs. Any other exception here, such as a null URL, also ends
            // up there.
            String currUrl = webView.getCurWebView().getUrl().toLowerCase();
            appConfig.getHttpServer();
            // 当前地址以本地服务地址开头时不回退
            if (currUrl.startsWith(HttpServer.getBaseUrl()))
                throw new Exception();

            // Steps back once in history, refreshes the title bar from the web view's title and
            // returns without showing a dialog.
            if (webView.canGoBack()) {
                webView.goBack();
                String currtitle = webView.getTitle();
                setTitleText(currtitle);
                return;
            }
        } catch (Exception e) {

        }
        // 先判断如果是首页地址提示退出，否则返回首页
        String homeUrl = appConfig.getSysSetting("tztiniturlhtsc", 1);
        // A home URL that starts with the fixed loopback prefix is rebased onto
        // HttpServer.getBaseUrl() so it can be compared with the current URL. For example, prefix
        // plus /index.html becomes base plus /index.html.
        if (homeUrl.startsWith("http://127.0.0.1:8888")) {
            homeUrl = HttpServer.getBaseUrl()
                    + homeUrl.substring("http://127.0.0.1:8888".length(),
                    homeUrl.length());
        }
        // On the home page the dialog offers to exit the app; on any other page it offers to go
        // back to homeUrl through ConfirmUrlListener.
        if (homeUrl.equals(webView.getCurWebView().getUrl())) {
            new AlertDialog.Builder(this)
                    .setTitle("确认信息")
                    .setMessage("确定退出手机开户吗?")
                    .setPositiveButton("确定", new ExitConfirmListener(this))
                    .setNegativeButton("取消",
                            new CloseDialogListener(this)).show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("确定要返回到开户首页吗?")
                    .setPositiveButton("确定",
                            new ConfirmUrlListener(this, homeUrl))
                    .setNegativeButton("取消",
                            new NoopDialogListener(this)).show();

        }
    }
    /**
     * 记录设备网络连接类型
     *
     * @throws JSONException
     */
    public void reportNetworkType() throws JSONException {
        // Wi-Fi wins over mobile when both are connected. A missing NetworkInfo leaves its state
        // null, which counts as not connected, so the result stays unknown.
        ConnectivityManager tztConnectMananger = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        String phoneType = "unknown";
        NetworkInfo mobileInfo = tztConnectMananger.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
        NetworkInfo wiFiInfo = tztConnectMananger.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wiFiState = wiFiInfo != null ? wiFiInfo.getState() : null;
        if (wiFiState == NetworkInfo.State.CONNECTED) {
            phoneType = "wifi";
        } else if (mobileState == NetworkInfo.State.CONNECTED) {
            phoneType = "3g";
        } else {
            phoneType = "unknown";
        }
        // SURFMETHOD is filled only when the server has none or an empty one, so an existing value
        // is kept. The stored value must parse as a JSON object, or JSONException reaches the
        // caller.
        if (appConfig.getHttpServer() != null) {
            JSONObject dto = new JSONObject(appConfig.getHttpServer().getValue("SURFMETHOD"));
            if (!dto.has("SURFMETHOD")
                    || (dto.get("SURFMETHOD").toString() == null)
                    || (dto.get("SURFMETHOD").toString().length() <= 0)) {
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("SURFMETHOD", phoneType);
                appConfig.getHttpServer().putValues(maps);
            }
        }
    }

    /**
     * 图片选择器的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is dropped, including cancels. Codes 100 and 101 bring a
        // photo, 102 returns from another page with a URL or a cancel flag, and 103 brings a
        // picked image URI.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 100
                || requestCode == 101) {

            // 获取图片地址
            Bitmap bitmap = null;
            // A pending photoPath takes priority. Otherwise the bitmap in the data extra is used
            // only when external storage is mounted, and with no extras at all the path of the
            // returned URI is decoded instead.
            if (photoPath != null && photoPath.length() > 0) {
                // 照相机返回
                bitmap = getBitmapFromPath(photoPath, requestCode);
            } else if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Object obj = bundle.get("data");
                    if (obj != null
                            && Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED))
                        bitmap = (Bitmap) obj;
                } else if (data.getData() != null) {
                    String fileName = data.getData().getPath();
                    if (fileName != null)
                        bitmap = getBitmapFromPath(fileName, requestCode);
                }
            }
            // The picture is saved to savePath and the bitmap recycled before reloadUrl is loaded.
            // If saving fails, a toast is shown and the page is not reloaded.
            if (bitmap != null) {
                try {
                    saveBitmap(bitmap, savePath);
                    bitmap.recycle();
                    webView.loadUrl(reloadUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "保存图片失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 102) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The cancel flag releases the app config, finishes the activity and kills the
                    // process, which ends the whole app.
                    if (bundle.getBoolean("onCancelActivity")) {
                        appConfig.release();
                        //  退出当前页面,退出当前应用
                        this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        String theUrl = bundle.getString("url");
                        // A non-empty URL that differs from the current web tag is stored in
                        // reloadUrl and loaded on the UI thread through loadNewUrlTask. The same
                        // URL is ignored.
                        if (theUrl != null && theUrl.length() > 0
                                && !theUrl.equals(webView.getCurrWebTag())) {
                            reloadUrl = theUrl;
                            // 更新页面加载
                            this.runOnUiThread(loadNewUrlTask);
                        }
                    }
                }
            }
        } else if (requestCode == 103) {
            // Decodes the chosen URI, then saves and reloads the same way as codes 100 and 101. A
            // save failure shows a toast, and any other exception is logged.
            Uri uri = data.getData();
            Log.e("uri", uri.toString());
            Bitmap bitmap;
            try {
                bitmap = getBitmapFromUri(uri, requestCode);
                if (bitmap != null) {
                    try {
                        saveBitmap(bitmap, savePath);
                        bitmap.recycle();
                        webView.loadUrl(reloadUrl);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, "保存图片失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", e.getMessage(), e);
            }
        }
    }

    /**
     * 初始化界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWebView and initLoadingBar look up their views by
        // resource id.
        setContentView(ResUtils.getLayoutId(this, "tztmain_htsc"));
        // 初始化运行参数信息
        AppConfig.dataStore = new DataStore(this, 1);

        // The rest of setup runs only when sessionInfo is null; otherwise only the layout and data
        // store are set up.
        if (sessionInfo == null) {
            // 获取启动来源
            fromIntentValue = this.getIntent().getStringExtra("fromintent");
            // 初始化签名控件
            security = new InfosecAndroidSecurity(this);
            // 获取主容器
            rootLayout = (RelativeLayout) findViewById(ResUtils.getResId(this,
                    "tztmainview"));
            // 初始Webview
            initWebView(rootLayout);
            // 初始化进度条
            initLoadingBar(rootLayout);
            // 处理应用的操作转向
            handleStartAction();
            // 界面启动的时进行网络判断
            if (fromIntentValue == null || fromIntentValue.length() <= 0) {
                // A launch that carries a fromintent value skips this startup network check.
                checkNetwork(true);
            }
        }
    }
    /**
     * 监听返回按钮的动作 返回回退到上个页面，如果不存在回退，提示是否要退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down is routed to handleBackPress and never reaches super, so the activity is
        // not finished by default. All other keys get the normal handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            handleBackPress();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // webView stays null when onCreate skipped setup because sessionInfo was set, hence the
        // null check before GoBackOnLoad.
        super.onResume();
        // 设置是否需要回退或者关闭
        if (webView != null)
            webView.GoBackOnLoad();
    }

    /**
     * 取地址中的参数, 没有时为null
     */
    public String getUrlParam(String url, String key) {
        // A null URL gives null, and so does a missing key. For example, key id on a URL ending in
        // ?id=7&x=1 gives 7.
        return url == null ? null : Uri.parse(url).getQueryParameter(key);
    }

    /**
     * 显示拍照(1)或相册(3)的选择, 选择结果交给handleCameraResult
     */
    public void showPhotoChooser(RelativeLayout layout, int requestCode) {
        // Request code 3 offers the album item and any other code offers the camera item; the
        // second item is always cancel. PhotoChooserListener receives the request code along with
        // the choice.
        String[] items = {requestCode == 3 ? "从相册选择" : "拍照", "取消"};
        new AlertDialog.Builder(this).setItems(items,
                new PhotoChooserListener(this, requestCode)).show();
    }

    /**
     * 上传图片的标识: 图片内容的CRC32
     */
    public long getContactId(byte[] imageBytes) {
        // Returns the CRC32 of the image bytes as an unsigned 32-bit value held in a long, from 0
        // to 4294967295. Equal bytes give the same id, and an empty array gives 0.
        CRC32 crc = new CRC32();
        crc.update(imageBytes);
        return crc.getValue();
    }
}
