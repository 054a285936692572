/*
 * Title bar listener whose back button steps the web view back one page when there is history.
 * Unlike TitleBackListener, it checks webView for null and leaves the title text unchanged. Left
 * and right clicks do nothing.
 */
package com.zalravel.gtsckh.android.app;

import android.view.View;

import com.zalravel.tzt.android.widget.title.TitleBarListener;

class TitleCloseListener implements TitleBarListener {
    final MainActivity activity;

    TitleCloseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClick(View view, int button) {
    }

    @Override
    public void onRightClick(View view, int button) {
    }

    @Override
    public void onBackClick(View view, int button) {
        if (activity.webView != null && activity.webView.canGoBack()) {
            activity.webView.goBack();
        }
    }
}
