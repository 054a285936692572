package com.zalravel.tzt.android.widget.webview;

import java.util.Map;

/** Hears the pages' media actions: photos, the video witness, sharing. */
public interface TztWebViewAudioListener {
	/** The parameters that go with a picture the page uploads. */
	Map getUpLoadImageAddParam(byte[] imageBytes);

	boolean onOpenVideo(int errno, String errmsg, Map responseHeaders);

	boolean onPhotograph(int errno, String errmsg, Map responseHeaders);

	boolean onShareQQSpace(int taskId, String title, Map params);

	boolean onShareSinaWeiBo(int taskId, String title, Map params);

	boolean onShareWeiXin(int taskId, String title, Map params);
}
