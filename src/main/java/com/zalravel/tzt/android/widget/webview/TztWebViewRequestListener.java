/*
 * Called while a request is built: DN, SN and local values fill the localdata names, then
 * getSignature and getSignatureAddParam run when sign=1.
 */
package com.zalravel.tzt.android.widget.webview;

import java.util.Map;

/** Gives a page's server request what the app adds to it: local data and the signature. */
public interface TztWebViewRequestListener {
	String getCertDN(String certType);

	String getCertSN(String certType);

	String getLocalData(String key);

	/**
	 * json receives text such as account=A&amount=10000.
	 */
	String getSignature(String json, String certType);

	Map<String, String> getSignatureAddParam(String certType);
}
