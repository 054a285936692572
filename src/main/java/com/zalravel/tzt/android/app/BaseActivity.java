/*
 * Shared base for the app's screens. onCreate prepares the shared AppConfig and its local HTTP
 * server. Subclasses fill in the view fields (webView, titleBar, progressBar), and the helpers
 * here check those fields for null before using them. It also provides a network check, camera and
 * album launches whose answers come back under the fixed codes 100 and 103, bitmap loading and
 * saving, and the caller stamp a Request needs before it is sent.
 */
package com.zalravel.tzt.android.app;

import TztNetWork.Request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalravel.tzt.android.config.AppConfig;
import com.zalravel.tzt.android.widget.title.TitleBarListener;
import com.zalravel.tzt.android.widget.webview.TztWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Every screen's base. Its onCreate is the program's start: the settings (AppConfig) and the
 * local web server are made by the first screen that opens.
 */
public class BaseActivity extends Activity {
	/** The launch type of a start from the launcher's icon. */
	public static final int LAUNCH_FROM_LAUNCHER = 1;

	public AppConfig appConfig;
	public TztWebView webView;
	public InfoTitleBar titleBar;
	/**
	 * Title bar back clicks become a synthetic back key press on this screen, so onKeyDown handles
	 * both in the same way.
	 */
	public TitleBarListener backListener = new InfoTitleListener(this);
	public ProgressBar progressBar;
	/** Where the camera puts the picture being taken; "" when none is pending. */
	public String photoPath = "";
	/** A screen restored into a running session; the app has none. */
	public Object sessionInfo;
	public int launchType = LAUNCH_FROM_LAUNCHER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every screen sets the context before it reads the instance; the application context
		// outlives any single screen.
		AppConfig.setContext(getApplicationContext());
		appConfig = AppConfig.getInstance();
		// The null check keeps a later screen from starting a second server.
		if (appConfig.getHttpServer() == null)
			appConfig.initHttpServer();
	}

	public void showProgress() {
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		// INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift when the
		// bar hides.
		if (progressBar != null)
			progressBar.setVisibility(View.INVISIBLE);
	}

	public void setTitleText(String title) {
		// Without a title bar, the window's own title is used instead.
		if (titleBar != null)
			titleBar.setTitleText(title);
		else
			setTitle(title);
	}

	/** A screen has no title bar unless it builds one here. */
	public void setupTitleBar(LinearLayout containView) {
	}

	/** Leaves this screen for the one below it. */
	public void goToMain() {
		finish();
	}

	/**
	 * Builds a dialog with a single OK button whose listener is null, so pressing it only closes
	 * the dialog; the text comes from title and message alone.
	 */
	public void showMessageDialog(int nCommCode, int nIdentificationCode, String title,
			String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/** Marks this screen as the request's caller; request.send() sends it. */
	public void sendRequest(Request request) {
		// Only stamps the caller; the sender still has to call request.send(), as the video
		// screens do on the next line.
		request.caller = this;
	}

	/** LAUNCH_FROM_LAUNCHER when the screen was started from the launcher's icon, else 0. */
	public int getLaunchType(Context context) {
		// context is cast to Activity, so it has to be a screen. A start from the launcher carries
		// ACTION_MAIN together with CATEGORY_LAUNCHER.
		Intent intent = ((Activity) context).getIntent();
		return intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
				&& intent.hasCategory(Intent.CATEGORY_LAUNCHER) ? LAUNCH_FROM_LAUNCHER : 0;
	}

	/** The key a value of this user is stored under. */
	public String buildKey(String title, String userId) {
		// For example, title "token" and user "1001" give "token_1001"; a null part is written as
		// "null".
		return title + "_" + userId;
	}

	public void handleBackPress() {
		finish();
	}

	/** Hears the photo chooser: which (0 the photo, 1 cancel) for request code 1 or 3. */
	public void handleCameraResult(int requestCode, int resultCode) {
	}

	/** A screen started with a "url" extra opens on that page. */
	public void handleStartAction() {
		// Does nothing until webView is set, so it has to run after the subclass has built its
		// view.
		String url = getIntent().getStringExtra("url");
		if (url != null && url.length() > 0 && webView != null)
			webView.loadUrl(url);
	}

	/** Whether a network is up; without one the user is told when showTip is set. */
	public boolean checkNetwork(boolean showTip) {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// With no active network, info is null, which counts as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected && showTip)
			Toast.makeText(this, "网络连接不可用，请检查网络设置", Toast.LENGTH_LONG).show();
		return connected;
	}

	/** Opens the album for requestCode; its answer comes to onActivityResult as 103. */
	public String pickPhoto(int requestCode, String photoPath) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 103);
		return "";
	}

	/** Opens the camera onto a new file; its answer comes to onActivityResult as 100. */
	public String takePhoto(int requestCode, String photoPath) {
		// A millisecond timestamp gives each shot a new file name. The path is returned so the
		// caller can keep it in photoPath and read the picture once the camera answers.
		File file = new File(getExternalCacheDir(), "tztphoto" + System.currentTimeMillis()
				+ ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, 100);
		return file.getPath();
	}

	public void clearPhoto() {
		photoPath = "";
	}

	/** Null when there is no picture at path. */
	public Bitmap getBitmapFromPath(String path, int requestCode) {
		return BitmapFactory.decodeFile(path);
	}

	public Bitmap getBitmapFromUri(Uri uri, int requestCode) throws IOException {
		// The stream is closed even if decoding fails; a uri the resolver cannot open fails with
		// an IOException.
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Saves as JPEG; a relative path is taken under the app's files. */
	public void saveBitmap(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		// For example, "img/a.jpg" becomes img/a.jpg under getFilesDir().
		if (!file.isAbsolute())
			file = new File(getFilesDir(), path);
		// Missing folders are created first so the FileOutputStream can open the file.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// JPEG quality 90 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
