/*
 * Handles three of the web view's actions for Activity10061: finishing the screen, loading another
 * info URL into the same web view, and going back through a synthetic back key. All other actions
 * return false.
 */
package com.zalravel.tzt.android.app;

import android.view.KeyEvent;

import com.zalravel.tzt.android.widget.webview.TztWebViewClientUrlDealListener;

import java.util.Map;

/** The info page's actions: another info page opens in place, return is the back key. */
class InfoUrlDealListener implements TztWebViewClientUrlDealListener {
	final Activity10061 activity;

	InfoUrlDealListener(Activity10061 activity) {
		this.activity = activity;
	}

	@Override
	public boolean OnActionCall(String phone, Map<String, String> params) {
		return false;
	}

	@Override
	public boolean OnActionPageType(int taskId, String pageType, Map<String, String> params) {
		return false;
	}

	@Override
	public boolean OnActionStock(String code, String name) {
		return false;
	}

	@Override
	public boolean OnFinishCurrentView() {
		activity.finish();
		return true;
	}

	@Override
	public boolean OnLoad10061(String url) {
		// Reuses the current web view instead of opening a new screen.
		activity.webView.loadUrl(url);
		return true;
	}

	@Override
	public boolean OnLoadingUrl(String url, Map<String, String> responseHeaders) {
		return false;
	}

	@Override
	public boolean OnReturenBack() {
		// Returns whatever onKeyDown returns for the synthetic back press, so the result shows
		// whether the screen consumed it.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
