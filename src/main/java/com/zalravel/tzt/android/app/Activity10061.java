/*
 * Shows a web page under a title bar with a back button. onCreate reads url and fullscreen from
 * the intent and finds the tztinfoview container. It then either restarts as this exact class or
 * fills the container with the title bar at index 0 and a web view next to it. The back key walks
 * the web view's history and closes the screen once no history is left.
 */
package com.zalravel.tzt.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalravel.tzt.android.data.util.ResUtils;
import com.zalravel.tzt.android.widget.title.TitleBarListener;
import com.zalravel.tzt.android.widget.webview.TztWebView;
import com.zalravel.tzt.android.widget.webview.TztWebViewClientUrlDealListener;
import com.zalravel.tzt.android.widget.webview.TztWebViewProgressListener;

public class Activity10061 extends BaseActivity {
	public String url;
	public String fullscreen = "0";
	public TitleBarListener titleListener = new InfoTitleListener(this);
	public TztWebViewClientUrlDealListener urlDealListener = new InfoUrlDealListener(this);

	public LinearLayout container;
	
	@Override
	public void setupTitleBar(LinearLayout containView) {
		titleBar = new InfoTitleBar(this,
				containView.getContext());
		titleBar.setTitleType(InfoTitleBar.TYPE_BACK_TITLE);
		titleBar.initTitle();
		titleBar.setListener(titleListener);
		titleBar.setListener(backListener);
		float zoomRate = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		// The height is 50 density-independent units, e.g. density 2.0 gives 100 pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int) (zoomRate * 50));
		titleBar.setLayoutParams(params);
		containView.addView(titleBar, 0);
	}

	private TztWebViewProgressListener progressListener = new InfoProgressListener(
			this);

	public void addWebView(LinearLayout containView, int index) {
		webView = new TztWebView(containView.getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		params.weight = 1.0f;
		webView.setTztWebViewProgressListener(progressListener);
		webView.setTztWebViewClientUrlDealListener(urlDealListener);
		webView.setLayoutParams(params);
		webView.loadUrl(url);
		// With fullscreen "1" the web view goes to index 0, ahead of the title bar; otherwise it
		// goes to index 1, right after it. A null fullscreen, as left by an intent without that
		// extra, also takes index 1.
		containView.addView(webView, "1".equals(fullscreen) ? 0 : 1);
	}

	public void initProgressBar(LinearLayout containView) {
		// Looks up tzt_progressbar in the current layout and starts it hidden; containView is not
		// used.
		progressBar = (ProgressBar) findViewById(ResUtils.getResId(this,
				"tzt_progressbar"));
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils
				.getLayoutId(this, "tztinfo10061"));
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		fullscreen = intent.getStringExtra("fullscreen");
		intent.getBooleanExtra("showwithcommclass", false);
		// Content is built only while no title bar exists and only when the layout provides a
		// tztinfoview id; otherwise the screen stays as inflated.
		if (titleBar == null) {
			if (ResUtils.getResId(this, "tztinfoview") > 0) {
				container = (LinearLayout) findViewById(ResUtils
						.getResId(this, "tztinfoview"));
				 // The class check keeps the restarted Activity10061 from restarting again, since
				 // only subclasses can take this path.
				 boolean dealWithSelf = getClass() != Activity10061.class
						&& (container.getTag() != null && "dealwithselfclass"
							.equals(container.getTag().toString()));
				// A subclass whose container is tagged "dealwithselfclass" restarts as this class with
				// only the url and then finishes, so fullscreen is not carried over.
				if (dealWithSelf) {
					Intent restartIntent = new Intent();
					restartIntent.putExtra("url", url);
					restartIntent.setClassName(getPackageName(),
							"com.zalravel.tzt.android.app.Activity10061");
					startActivity(restartIntent);
					finish();
				} else {
					setupTitleBar(container);
					addWebView(container,0);
					// The toolbar view is hidden only when the layout defines tzt_toolbar_view.
					if(ResUtils.getResId(this,"tzt_toolbar_view")>0){
						View  toolbarView = findViewById(ResUtils.getResId(this,"tzt_toolbar_view"));
						toolbarView.setVisibility(View.GONE);
					}
				}
				
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			// Back goes one page back in the web history and sets the title from
			// webView.getTitle(); with no history the screen finishes. Either way the key is
			// consumed, while every other key returns false without reaching the superclass.
			if (webView.canGoBack()) {
				webView.goBack();
				setTitleText(webView.getTitle());
			}
			else
				finish();
			result = true;
			break;
		
		default:
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
