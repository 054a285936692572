/*
 * Maps the web view's progress start and stop callbacks, for pages and for requests alike, onto
 * the activity's showProgress and hideProgress, which do nothing when the screen has no progress
 * bar.
 */
package com.zalravel.tzt.android.app;

import com.zalravel.tzt.android.widget.webview.TztWebViewProgressListener;

/** A screen's web view progress: page loads and requests alike show the screen's progress. */
class InitProgressListener implements TztWebViewProgressListener {
	final BaseActivity activity;

	InitProgressListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void StartPageProgress() {
		activity.showProgress();
	}

	@Override
	public void StartProgress() {
		activity.showProgress();
	}

	@Override
	public void StopPageProgress() {
		activity.hideProgress();
	}

	@Override
	public void StopProgress() {
		activity.hideProgress();
	}
}
