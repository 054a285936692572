/*
 * Runs the startup screen. onCreate picks a splash delay, schedules SplashDelayRunnable after it,
 * and optionally sends a version request. It then loads an init page in a 1x1 web view and starts
 * an update check thread. goToMain counts the launch in appConfig.maxCount, saves it, opens
 * MainActivity and finishes. showMessageDialog asks the user through OK and cancel listeners, and
 * the back key ends the process.
 */
package com.zalravel.tzt.android.app;

import TztNetWork.Request;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalravel.gtsckh.android.app.MainActivity;
import com.zalravel.tzt.android.config.AppConfig;
import com.zalravel.tzt.android.data.util.ResUtils;
import com.zalravel.tzt.android.widget.DialogHelper;
import com.zalravel.tzt.android.widget.viewflow.ViewFlow;
import com.zalravel.tzt.android.widget.webview.TztWebView;

import java.io.File;

public class TztInitActivity extends BaseActivity {
	private int splashDelay = 3000;
	protected TztWebView initPageWebView;
	
	LinearLayout initView;
	Button startButton;
	String startUrl;
	boolean toMainStarted;
	boolean showAd = false;
	boolean hasSplashImage = false;
	ViewFlow viewFlow;
	
	float startX;
	
	private void initWebView(LinearLayout containView) {
		 initPageWebView = new TztWebView(containView.getContext());
		// The 1x1 size keeps the init page loading inside the layout while taking almost no room.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, 1);
		params.weight = 1.0f;
		initPageWebView.setLayoutParams(params);
		initPageWebView.setWebServer(appConfig.getHttpServer());
		initPageWebView.loadUrl(appConfig.getSysSetting("tztiniturlhtsc", 1));
		initPageWebView.setTztWebViewProgressListener( new InitProgressListener(this));

		containView.addView(initPageWebView);
	}
	
	String versionName = "";
	String versionCode = "";
	String downloadUrl = "";
	String updateTitle = "";
	String updateContent = "";

	String title = "";
	String message = "";

	@Override
	public void showMessageDialog(int nCommCode, int nIdentificationCode,
			String titleMsg, String message) {
		String title = "温馨提示";
		String tipContent = message;
		// A null or empty message shows nothing; a null or empty titleMsg keeps the default title.
		if (tipContent == null || tipContent.length() == 0)
			return;
		if (titleMsg != null && titleMsg.length() != 0)
			title = titleMsg;
		
			// When debugEnabled is off a plain AlertDialog is shown; when it is on, DialogHelper
			// is used. Both get the same title and message.
			if (!AppConfig.debugEnabled) {
				new AlertDialog.Builder(this)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton("确定", new InitAlertOkListener(this))
						.setNegativeButton("取消", new InitAlertCancelListener(this)).show();
			} else {
				new DialogHelper(this, 0, title, message, 0,
						new InitDialogOkCallback(this),
						new InitDialogCancelCallback(this));
			}
	}

	public void exitApp() {
		finish();
		// finish alone only ends this activity; killProcess ends the whole process right after.
		Process.killProcess(Process.myPid());
	}

	public void checkUpdate() {
		UpdateCheckThread updateTask = new UpdateCheckThread(this);
		updateTask.start();
	}

	@Override
	public void goToMain() {
		// maxCount counts launches that reached the main screen and is saved at once, so the
		// first-launch test in onCreate sees it on the next start.
		toMainStarted = true;
		appConfig.maxCount++;
		appConfig.saveMaxCount();
		Intent intent = new Intent();
		intent.putExtra("fromintent", "TztInitActivity");
		intent.setClassName(getApplicationContext().getPackageName(),
				MainActivity.class.getName());
		startActivity(intent);
		finish();
	}

	File externalDir = new File(""+Environment.getExternalStorageDirectory());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(this, "tzt_initmain"));

		initView = (LinearLayout) findViewById(ResUtils.getResId(this,
				"tztinitview"));
		// hasSplashImage is true only when no launch has reached main yet and more than one view
		// flow id is set, e.g. maxCount 0 with ids {3,4} gives true, while maxCount 1 gives false.
		hasSplashImage  = appConfig.maxCount<=0 && appConfig.viewFlowIds!=null && appConfig.viewFlowIds.length>1;
		// The delay is 3000 ms when launchType equals getLaunchType(this), and 5000 ms otherwise.
		splashDelay = launchType==getLaunchType(this)?3000:5000;
		if (ResUtils.getResId(this,"tzt_starttogo")>0)
		{
			startButton = (Button) findViewById(ResUtils.getResId(this,
					"tzt_starttogo"));
			if (startButton != null)
				startButton.setOnClickListener(new StartButtonClickListener(this));
		}
		new Handler().postDelayed(new SplashDelayRunnable(this), splashDelay);

		if (appConfig.junHengEnabled) {
			// The version request goes out only when junHengEnabled is set and a jh connection
			// exists; it carries upVersion, and its reply goes to VersionResponseListener.
			if (appConfig.getJhConnection() != null) {
				Request request = new Request(appConfig.getJhConnection(), 2, new VersionResponseListener(this));
				request.addParam("Version", appConfig.upVersion);
				sendRequest(request);
				request.send();
			}
		}
		initWebView(initView);
		checkUpdate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back on key down exits the whole app and returns false; every other key, and back on
			// any other action, goes to the superclass.
			result = false;
			exitApp();
		}
		else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

}
