/*
 * Serves the local HTTP server's requests. /value returns the server-held value for the key query
 * parameter as UTF-8 bytes. Any other path, minus its leading slash, is read from assets, so
 * /index.html reads the asset index.html, and a missing asset gives null.
 */
package com.zalravel.tzt.android.config;

import android.content.Context;
import android.net.Uri;

import com.zalravel.tzt.android.data.util.ResUtils;
import com.zalravel.tzt.android.widget.server.HttpListener;

import java.nio.charset.StandardCharsets;

/** Answers the local server: /value?key=K with the held value K, any other path with that asset. */
public class AppHttpListener implements HttpListener {
	private final AppConfig appConfig;

	public AppHttpListener(AppConfig appConfig) {
		this.appConfig = appConfig;
	}

	@Override
	public byte[] onRequest(Context context, Uri uri) {
		if ("/value".equals(uri.getPath()))
			return appConfig.getHttpServer().getValue(uri.getQueryParameter("key"))
					.getBytes(StandardCharsets.UTF_8);
		return ResUtils.readBytes(context, uri.getPath().substring(1));
	}
}
