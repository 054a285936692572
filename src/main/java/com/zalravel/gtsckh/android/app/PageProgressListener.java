/*
 * Forwards web view progress callbacks to the owning Activity10061. Both start events call
 * showProgress and both stop events call hideProgress, so page loads and other progress are
 * handled the same way.
 */
package com.zalravel.gtsckh.android.app;

import com.zalravel.tzt.android.widget.webview.TztWebViewProgressListener;

class PageProgressListener implements TztWebViewProgressListener {
	final Activity10061 activity;

	PageProgressListener(Activity10061 activity) {
		this.activity = activity;
	}

	@Override
	public void StartPageProgress() {
		this.activity.showProgress();
	}

	@Override
	public void StartProgress() {
		this.activity.showProgress();
	}

	@Override
	public void StopPageProgress() {
		this.activity.hideProgress();
	}

	@Override
	public void StopProgress() {
		this.activity.hideProgress();
	}
}
