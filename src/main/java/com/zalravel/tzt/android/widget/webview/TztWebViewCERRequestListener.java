/*
 * Certificate callbacks, each given the action number, an empty string and the action URL's
 * parameters.
 */
package com.zalravel.tzt.android.widget.webview;

import java.util.Map;

/** Hears the pages' certificate actions. */
public interface TztWebViewCERRequestListener {
	void onCreateP10(int requestType, String response, Map<String, String> headers);

	void onRequestCER(int requestType, String response, Map<String, String> headers);
}
