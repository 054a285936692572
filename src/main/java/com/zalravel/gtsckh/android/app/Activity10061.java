/*
 * Shows page 10061 with no title bar. It overrides the base activity's hooks so the title bar
 * setup does nothing, the web view is built here with full size and weight 1, and the progress bar
 * is looked up and starts hidden. Progress events from the web view reach showProgress and
 * hideProgress through a PageProgressListener bound to this activity.
 */
package com.zalravel.gtsckh.android.app;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalravel.tzt.android.data.util.ResUtils;
import com.zalravel.tzt.android.widget.webview.TztWebView;
import com.zalravel.tzt.android.widget.webview.TztWebViewProgressListener;

/**
 * @className: Activity10061
 * @description: 10061页面,不展示标题栏,由本类创建网页视图和进度条
 */
public class Activity10061 extends com.zalravel.tzt.android.app.Activity10061 {
    /**
     * 本页面展示页 进度条的监听
     */
    private TztWebViewProgressListener progressListener = new PageProgressListener(this);

    /**
     * 不展示标题栏
     */
    @Override
    public void setupTitleBar(LinearLayout primary) {

    }

    /**
     * 创建网页视图并加入对应的容器
     *
     * @param layout    对应的容器
     */
    @Override
    public void addWebView(LinearLayout layout, int btnCount) {
        // The view fills the container and takes weight 1 of its free space. Both listeners are
        // set before loadUrl, so the first load already drives the progress bar.
        webView = new TztWebView(layout.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        params.weight = 1;
        webView.setTztWebViewProgressListener(progressListener);
        webView.setTztWebViewClientUrlDealListener(urlDealListener);
        webView.setLayoutParams(params);
        webView.loadUrl(url);
        layout.addView(webView);
    }

    /**
     * 页面展示进度条
     */
    @Override
    public void initProgressBar(LinearLayout layout) {
        // The bar stays hidden until PageProgressListener calls showProgress.
        progressBar = (ProgressBar) findViewById(ResUtils.getResId(this, "tzt_progressbar"));
        progressBar.setVisibility(ProgressBar.INVISIBLE);
    }

    /**
     *  创建页面后初始化进度条
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The progress bar is looked up only after the base class has finished onCreate.
        super.onCreate(savedInstanceState);
        initProgressBar(container);
    }
}
