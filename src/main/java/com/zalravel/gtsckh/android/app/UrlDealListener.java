/*
 * Hooks into the web view's URL handling, but only three actions are taken over. OnLoad10061 opens
 * Activity10061 with the URL as its "url" extra. OnLoadingUrl reports the network type on every
 * load. OnReturenBack passes the back action to the activity's handleBackPress and returns true.
 * The remaining methods return false without acting.
 */
package com.zalravel.gtsckh.android.app;

import android.content.Intent;

import com.zalravel.tzt.android.widget.webview.TztWebViewClientUrlDealListener;

import java.util.Map;

class UrlDealListener implements TztWebViewClientUrlDealListener {
    final MainActivity activity;

    UrlDealListener(MainActivity activity) {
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
        return false;
    }

    @Override
    public boolean OnLoad10061(String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        // Targets Activity10061 by class name inside this app's own package.
        intent.setClassName(activity.getPackageName(), Activity10061.class.getName());
        activity.startActivity(intent);
        return true;
    }

    @Override
    public boolean OnLoadingUrl(String url, Map<String, String> responseHeaders) {
        try {
            // Any exception from reportNetworkType is printed and does not leave this method,
            // which still returns false.
            activity.reportNetworkType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean OnReturenBack() {
        activity.handleBackPress();
        return true;
    }
}
