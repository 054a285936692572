/*
 * Called once per GET request, on the server's accept thread, with the full local URL.
 */
package com.zalravel.tzt.android.widget.server;

import android.content.Context;
import android.net.Uri;

/** Gives the local server what a page asks for: the bytes to answer, or null for "not found". */
public interface HttpListener {
	byte[] onRequest(Context context, Uri uri);
}
