/*
 * Runs a video witness session. onCreate reads the return URLs and card id, shows the wait view
 * and asks the server for the witness state. A status 1 marks video ready, and startConnect drops
 * any old SDK and requests room info. An EVENT_CONNECT event then creates the SDK and connects;
 * the SDK callbacks log in with the card id or a random number, join videoRoomId and start video
 * control for the first remote user. The flags videoReady, videoShown, sdkReady and controlStarted
 * gate each step and are cleared by releaseVideo, and the activity finishes with CHECKSTATUS 0 and
 * urlTrue, or with CHECKSTATUS 1.
 */
package com.zalravel.gtsckh.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravel.anychat.TztAnyChatEventListener;
import com.zalravel.anychat.TztAnyChatSDK;
import com.zalravel.tzt.android.app.TztVideoBaseActivity;
import com.zalravel.tzt.android.app.VideoStatusInfo;
import com.zalravel.tzt.android.config.AppConfig;
import com.zalravel.tzt.android.data.util.ResUtils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述： anychat视频
 *
 *
 */
public class TztAnyChatVideoActivity extends TztVideoBaseActivity implements
        TztAnyChatEventListener {
    // 返回键
    Button returnButton;
    // 开始见主播按钮
    Button startButton;
    // 关闭按钮
    TextView closeWaitButton;

    // 主播视频
    private SurfaceView remoteSurface;
    // 自己视频
    private SurfaceView localSurface;

    /**
     * Holds both video surfaces; setWaitView shows it only while the wait layout is hidden.
     */
    private FrameLayout videoContainer;

    // 等待视频页面
    private LinearLayout waitLayout;
    // 等待视频标题
    private TextView titleText;
    private TextView companyText;
    private TextView yybCodeText;
    // 等待视频图标
    private ImageView waitIcon;
    // 等待视频状态文本
    private TextView waitStatusText;

    String statusMessage;

    /**
     * Comes from the CardId extra and is never null after onCreate. It is sent as Idno and used as
     * the login name when non-empty.
     */
    private String cardId;

    /**
     * Set when onVideoStatus receives status 1. It gates startConnect, OnVideoOnLine and the
     * onPause, onRestart and onResume handling, and releaseVideo clears it.
     */
    private boolean videoReady = false;
    /**
     * True while the video view is up. setWaitView sets it to the inverse of its argument, and
     * releaseVideo clears it.
     */
    boolean videoShown = false;
    private boolean sdkReady = false; // 视频环境
    /**
     * Guards startVideoCheck so video control starts once, until reset by releaseVideo, onPause or
     * the remote user leaving.
     */
    private boolean controlStarted = false; // 视频通道

    // 后台给的跳转的转向页面
    private String urlFalse = "";
    /**
     * Read from the urltrue extra and returned as the url extra by finishWithUrl.
     */
    private String urlTrue = "";

    public TztAnyChatSDK sdk;

    /**
     * Static, so it is shared by every instance. Once cancelled it is set to null and is not
     * recreated in this class.
     */
    private static Timer timer = new Timer(true);
    private static TimerTask timerTask ;

    int retryCount = 0;
    // 参数 默认
    String serverAddress = "";
    /**
     * Passed together with serverAddress to OnVideoConnect when EVENT_CONNECT arrives.
     */
    int serverPort = 8906;

    /**
     * 点击的方法
     */
    private View.OnClickListener clickListener = new VideoButtonClickListener(this);

    /**
     * Showing the wait view also releases the SDK video when it is ready, which is why the end and
     * error events fall back to setWaitView(true). Hiding it reveals the video container and hides
     * the start button.
     */
    void setWaitView(boolean showWaitview) {
        videoShown = !showWaitview;
        if (showWaitview) {
            waitLayout.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            // 释放当前的视频
            if (videoReady && sdk != null) {
                sdk.ReleaseVideo();
            }
        } else {
            waitLayout.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates the SDK only while sdk is null, registers this activity for its events and turns off
     * automatic resizing of the video views. releaseVideo and startConnect set sdk to null, so the
     * next connect builds a fresh instance.
     */
    private void initSdk() {
        if (sdk == null) {
            sdk = new TztAnyChatSDK(this);
            sdk.OnVideoInit(this);
            sdkReady = true;
            sdk.setAdjustReSizeVideoView(false);
        }
    }

    private void initViews() {
        setContentView(ResUtils.getLayoutId(this, "tztvideo_wait"));

        videoContainer = (FrameLayout) findViewById(ResUtils.getResId(this,
                "tztvideoviewshow_layout"));
        waitLayout = (LinearLayout) findViewById(ResUtils.getResId(this,
                "tztvideoviewwait_layout"));
        // 返回按钮
        returnButton = (Button) findViewById(ResUtils.getResId(this,
                "tztvideoview_top_returnback"));
        // 开始见主播按钮
        startButton = (Button) findViewById(ResUtils.getResId(this,
                "tztvideoviewwait_startvideo_btn"));
        // 关闭按钮
        closeWaitButton = (TextView) findViewById(ResUtils.getResId(this,
                "tztvideoviewwait_closewait_btn"));
        // 标题
        titleText = (TextView) findViewById(ResUtils.getResId(this,
                "tztvideoview_top_titleview"));

        // 设置底部进度条宽度占比为屏幕宽度
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The bottom progress image is sized to the full display width and 60 dp high.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                screenWidth, ResUtils.dip2px(this.getApplicationContext(), 60));
        ImageView iv = (ImageView) findViewById(ResUtils.getResId(this,
                "tztvideoviewwait_progress_img"));
        iv.setLayoutParams(linearParams);

        companyText = (TextView) findViewById(ResUtils.getResId(this, "gonghaoTv"));
        yybCodeText = (TextView) findViewById(ResUtils.getResId(this, "yybCodeTv"));
        // 等待视频图标
        waitIcon = (ImageView) findViewById(ResUtils.getResId(this,
                "tztvideoviewwait_icon_img"));
        // 等待视频状态文本
        waitStatusText = (TextView) findViewById(ResUtils.getResId(this,
                "tztvideoviewwait_waitstatus_text"));
        waitStatusText.setText("等待视频见证");

        localSurface = (SurfaceView) findViewById(ResUtils.getResId(this,
                "tztvideoview_surface_local"));
        // 计算分辨率的
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        // The local preview takes 2/5 of the screen width and 1/3 of its height; a 1080x1920
        // display gives 432x640 pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                dm.widthPixels * 2 / 5, dm.heightPixels / 3);
        localSurface.setLayoutParams(params);
        remoteSurface = (SurfaceView) findViewById(ResUtils.getResId(this,
                "tztvideoview_surface_remote"));
        // 绑定按钮
        returnButton.setOnClickListener(clickListener);
        // The return, start and close buttons share one click listener, which tells them apart
        // itself.
        startButton.setOnClickListener(clickListener);
        closeWaitButton.setOnClickListener(clickListener);

        // 启动的时候设置界面按钮情况
        setWaitView(true);
    }
    private void startConnect() {
        showStatus(
                "正在连接服务器，请稍后",
                0);
        // Does nothing beyond the status text until videoReady is set. Then it tears down any
        // existing SDK and clears sdkReady, so the next EVENT_CONNECT builds a new SDK, and asks
        // for room info.
        if (videoReady) {
            // 先重新进行一次主界面的初始化，停止控制图的显示，显示等待图形
            if (sdk != null) {
                sdk.Release();
                sdk = null;
            }
            sdkReady = false;
            requestRoom();
        }
    }
    private void requestRoom() {
        requestVideoInfo(cardId, "", new NetDataCallback(
                this));
    }

    @Override
    public void OnVideoBegin(int userId, int errorCode) {
        // Goes through handleStep(EVENT_BEGINVIDEO), which calls OnVideoOnLine to start control
        // for the first user the SDK reports.
        String cuetip = "视频见证中！";
        showStatus(cuetip, 0);
        // 开始见主播
        handleStep(EVENT_BEGINVIDEO);
    }

    /******************** AnyChatSClientEvent *****************************/
    /**
     * 视频接入开始
     */
    @Override
    public void OnVideoCheck(int userId) {
        // Even when this passes, startVideoCheck ignores the call while controlStarted is already
        // set.
        if (!sdk.IsOpenLocalVideo()) {
            startVideoCheck(userId);
        }
    }
    /**
     * 视频人员数目变化，服务器推送客户登录还是挂断
     */
    @Override
    public void OnVideoCheckLeave(int dwUserId) {
        // Falls back to the wait view while video is showing.
        if (videoShown) {
            // 释放掉本层的视频相关信息
            setWaitView(true);
            // Clearing controlStarted lets a later check or online callback start video control
            // again.
            controlStarted = false;
        }
    }

    /**
     * 视频连接的通知
     */
    @Override
    public void OnVideoConnect(boolean bSuccess) {

        if (!bSuccess) {
            showStatus("连接服务器失败，自动重连中",
                    0);
        } else {
            showStatus("连接服务器成功，请稍后",
                    0);

            String userName = "";
            // 没有证件号时使用随机数登录
            String loginName = cardId;
            // An empty card id (onCreate turns null into an empty string) falls back to a random
            // int as the login name, which may be negative, for example -12345.
            if (cardId == null || cardId.length() <= 0) {
                Random rand = new Random();
                int rNum = rand.nextInt();
                loginName = rNum + "";
            }
            sdk.OnVideoLogin(loginName, userName);
        }
    }

    /**
     * 连接断开
     */
    @Override
    public void OnVideoConnectDis(int errorCode) {
        String cuetipString = "连接关闭，error：" + errorCode;
        showStatus(cuetipString, 0);
    }

    /**
     * 视频的连接成功登陆回调
     */
    @Override
    public void OnVideoLogin(int userId, boolean bSuccess) {
        if (bSuccess) {
            // A successful login joins videoRoomId; a failed login does nothing here.
            sdk.OnVideoBegin(videoRoomId);
            Log.e("roomid", videoRoomId + "");
        }
    }

    /**
     * 现有视频用户的回调
     */
    @Override
    public void OnVideoOnLine(int[] userArray, int iArrayLength) {
        // The passed array and length are not read. The SDK is asked for the users to check, and
        // only the first id is used, with both null and empty results ignored.
        if (videoReady && sdk != null) {
            int[] userID = sdk.getCheckUserID();
            if (userID != null && userID.length > 0) {
                startVideoCheck(userID[0]);
            }
        }
    }

    /***********************************************************************/

    static final int EVENT_BEGIN = 0;
    static final int EVENT_BEGINVIDEO = 2;

    /**
     * 处理视频流程步骤
     */
    public void handleStep(int step) {
        if (step == EVENT_BEGIN) {
            // 获取视频签名
            TztNetWork.Request request = new TztNetWork.Request(appConfig.getJyConnection(),
                    FUNCTION_WITNESS_STATE, new WitnessStateCallback(this));
            // The mobile number is sent under two parameter names, and IphoneKey is this object's
            // hash code in decimal.
            request.addParam("MobileCode", mobile);
            request.addParam("mobile", mobile);
            request.addParam("IphoneKey", hashCode() + "");
            request.addParam("Idno", cardId);
            request.addParam("calltype", "itdep");
            sendRequest(request);
            request.send();
        } else if (step == EVENT_BEGINVIDEO) {
            int[] array = new int[0];
            // Passes an empty array and videoRoomId as the length; OnVideoOnLine reads neither.
            OnVideoOnLine(array, videoRoomId);
        }
    }

    /**
     * 客户的数据转为页面的客户 画面
     */
    @Override
    public void onVideoStatus(int topclass, VideoStatusInfo messageDto) {
        // 设置页面展示的内容
        switch (messageDto.status) {
            // 发起视频后的返回的数据放进去

            case 0:
                // The wait text changes only when a message is present; the company name and
                // yybCode are always refreshed.
                if (messageDto.message != null && messageDto.message.length() > 0) {
                    waitStatusText.setText(messageDto.message);
                }
                companyText.setText(companyName);
                yybCodeText.setText(yybCode);
                break;
            case 1:
                // Status 1 stops the shared wait timer, marks video ready and connects unless
                // video is already on screen.
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;
                timerTask = null;
                videoReady = true;
                if (!videoShown) {
                    startConnect();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onVideoEvent(int topclass, String messageinfo) {
        super.onVideoEvent(topclass, messageinfo);
        // The base handler runs first, and every event message is shown in the status line.
        showStatus(messageinfo, 0);
        // 设置服务结束的
        switch (topclass) {

            /***
             * 连接视频服务器
             */
            case EVENT_CONNECT:
                // Connects only once per cycle, since releaseVideo and startConnect reset sdkReady.
                // The address and port come from the fields above.
                if (!sdkReady) {
                    initSdk();
                    sdkReady = true;
                    sdk.OnVideoConnect(serverAddress, serverPort);
                }
                break;

            // Codes 3, 5, 6, 8, 9 and 10 only return to the wait view. Code 4 also releases the
            // SDK and resets all flags, and code 7 releases and finishes with urlTrue.
            case 3:
                setWaitView(true);
                break;

            case 4:
                setWaitView(true);
                releaseVideo();
                break;
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
                setWaitView(true);
                break;
            /****
             * 释放视频并跳到目标地址
             */
            case 7:
                releaseVideo();
                finishWithUrl();
                break;

            default:
                break;
        }
    }

    public void startVideoCheck(int userId) {
        // controlStarted is set before the SDK call, so repeated checks from OnVideoCheck or
        // OnVideoOnLine start control only once. The remote user is bound to remoteSurface and the
        // own camera to localSurface.
        if (!controlStarted) {
            showStatus("开始视频见证",
                    0);
            controlStarted = true;

            setWaitView(false);
            sdk.OnInitVideoControl(userId, remoteSurface, -1, localSurface);
        }
    }
    /**
     * 停止计时的,进入视频后就应该停止的
     */
    @Override
    protected void stopVideoTimer() {
        // The static timer is cancelled and cleared before the base class stops its own timing.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        timerTask = null;
        super.stopVideoTimer();
    }

    /**
     * All four flags are reset first, so the state is cleared even if the SDK calls throw. Each
     * SDK step has its own try, so a failure, including a null sdk after an earlier release, does
     * not skip the later steps. sdk is nulled at the end.
     */
    public void releaseVideo() {
        videoReady = false;
        videoShown = false;
        sdkReady = false;
        controlStarted = false;
        // 停止视频计时的,进入视频后就应该停止的
        stopVideoTimer();
        try {
            sdk.OnVideoEnd(videoRoomId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sdk.ReleaseVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sdk.Release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        sdk = null;
    }
    protected void exitVideo() {
        // Releases the video first, then finishes with CHECKSTATUS 1 through finishWithStatus.
        releaseVideo();
        // 逻辑跳转，将传过来的数据传回去
        finishWithStatus();

    }
    @Override
    protected void finishWithUrl() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Reports CHECKSTATUS 0 with urlTrue as the url, for the caller's onActivityResult.
        bundle.putString("CHECKSTATUS", "0");
        bundle.putString("url", urlTrue);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    protected void finishWithStatus() {
        // Clears the shared default host before reporting CHECKSTATUS 1 without any URL.
        AppConfig.defaultHost = "";
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("CHECKSTATUS", "1");
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * 初始化界面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urlTrue = this.getIntent().getStringExtra("urltrue");
        urlFalse = this.getIntent().getStringExtra("urlfalse");
        cardId = this.getIntent().getStringExtra("CardId");

        // A missing CardId becomes an empty string, so later length checks and the Idno parameter
        // never see null.
        if (cardId == null) {
            cardId = "";
        }
        // The views must exist before the witness request, because status callbacks write into
        // waitStatusText, companyText and yybCodeText.
        this.initViews();

        // 预览视频的内容
        handleStep(EVENT_BEGIN);
    }

    @Override
    protected void onDestroy() {
        // Releases the SDK before the base class is destroyed; releaseVideo tolerates a null sdk.
        releaseVideo();
        super.onDestroy();
    }

    /**
     * 监听返回按钮的动作 提示是否要退出视频见证
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // The back key is consumed, and the dialog's two listeners decide what happens next.
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("确定要退出视频见证吗?")
                    .setPositiveButton("确定",
                            new WitnessRetryListener(this))
                    .setNegativeButton("取消",
                            new EmptyVideoDialogListener(this)).show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // While video is on screen the SDK is paused. When video is ready but not shown,
        // controlStarted is cleared so control can start again after returning.
        if (videoReady) {
            if (videoShown) {
                sdk.OnPause();
            } else {
                controlStarted = false;
            }
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a session that was showing video resumes the SDK; otherwise onResume reconnects.
        if (videoReady) {
            if (videoShown) {
                sdk.OnRestart();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 判断是否让他可以继续联系的
        if (videoReady) {
            // When video is ready but not on screen, the whole connection is rebuilt through
            // startConnect.
            if (!videoShown) {
                startConnect();
            }
        }
    }

}
