/*
 * UI-thread task that closes the web view's current page and loads activity.reloadUrl, so callers
 * must set reloadUrl before posting it.
 */
package com.zalravel.gtsckh.android.app;

class ReloadPageTask implements Runnable {
    final MainActivity activity;

    ReloadPageTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.closeCurrWebView();
        activity.webView.loadUrl(activity.reloadUrl);
    }
}
