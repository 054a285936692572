/*
 * Callbacks for navigation actions, plus a hook for ordinary URLs whose params hold the decoded
 * query; action URLs never reach OnLoadingUrl.
 */
package com.zalravel.tzt.android.widget.webview;

import java.util.Map;

/** Hears the pages' navigation actions; each answers whether it took the action. */
public interface TztWebViewClientUrlDealListener {
	boolean OnActionCall(String phone, Map<String, String> params);

	/**
	 * taskId is the action number, 10005.
	 */
	boolean OnActionPageType(int taskId, String pageType, Map<String, String> params);

	boolean OnActionStock(String code, String name);

	boolean OnFinishCurrentView();

	boolean OnLoad10061(String url);

	/** Every URL a page goes to passes here first; true keeps the web view from loading it. */
	boolean OnLoadingUrl(String url, Map<String, String> responseHeaders);

	boolean OnReturenBack();
}
