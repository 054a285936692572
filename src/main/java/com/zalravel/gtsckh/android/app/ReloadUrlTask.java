/*
 * Runnable that reads activity.reloadUrl only when it runs, so the last value written before it
 * executes is the one that loads.
 */
package com.zalravel.gtsckh.android.app;

class ReloadUrlTask implements Runnable {
    final MainActivity activity;

    ReloadUrlTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // close current WebView and load the pending URL
        activity.webView.closeCurrWebView();
        activity.webView.loadUrl(activity.reloadUrl);
    }
}
