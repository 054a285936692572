/*
 * Two start/stop pairs: one for each page load, one for each sent request.
 */
package com.zalravel.tzt.android.widget.webview;

/** Hears a page load (Page) and a server request (plain) start and stop. */
public interface TztWebViewProgressListener {
	void StartPageProgress();

	void StartProgress();

	void StopPageProgress();

	void StopProgress();
}
