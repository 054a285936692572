/*
 * Media and share callbacks, each answering whether it took the action; the share callbacks get
 * the action number and the page's title parameter.
 */
package com.zalravel.tzt.android.widget.webview;

import java.util.Map;

/** Hears the pages' media actions: photos, the video witness, sharing. */
public interface TztWebViewAudioListener {
	/** The parameters that go with a picture the page uploads. */
	Map<String, String> getUpLoadImageAddParam(byte[] imageBytes);

	/**
	 * Called with errno 0, an empty message, and the action URL's parameters.
	 */
	boolean onOpenVideo(int errno, String errmsg, Map<String, String> responseHeaders);

	boolean onPhotograph(int errno, String errmsg, Map<String, String> responseHeaders);

	boolean onShareQQSpace(int taskId, String title, Map<String, String> params);

	boolean onShareSinaWeiBo(int taskId, String title, Map<String, String> params);

	boolean onShareWeiXin(int taskId, String title, Map<String, String> params);
}
