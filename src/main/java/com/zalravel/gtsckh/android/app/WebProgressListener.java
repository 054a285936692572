/*
 * Maps the web view's progress callbacks onto the activity: both kinds of start call showProgress
 * and both kinds of stop call hideProgress. A stop of either kind therefore hides the indicator,
 * whichever kind started it.
 */
package com.zalravel.gtsckh.android.app;

import com.zalravel.tzt.android.widget.webview.TztWebViewProgressListener;

class WebProgressListener implements TztWebViewProgressListener {
    final MainActivity activity;

    WebProgressListener(MainActivity activity) {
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
