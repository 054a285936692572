/*
 * Static helpers around a Context: reading assets and streams into byte arrays, looking up
 * resource ids by name, lenient int parsing, and converting dp to pixels.
 */
package com.zalravel.tzt.android.data.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Resources and assets looked up by name, and small conversions. */
public class ResUtils {
	/** The asset's bytes, or null when there is no such asset. */
	public static byte[] readBytes(Context context, String name) {
		try (InputStream in = context.getAssets().open(name)) {
			return readAll(in);
		} catch (IOException e) {
			// A missing asset comes as an IOException from open and is turned into null here.
			return null;
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		// Stops when read returns -1 at the end of the stream.
		while ((count = in.read(buffer)) > 0)
			bytes.write(buffer, 0, count);
		return bytes.toByteArray();
	}

	/** 0 for text that is not a whole number. */
	public static int toInt(String text) {
		try {
			// Null text and non-numeric text both end up in the catch.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The id of the view named so, 0 when there is none. */
	public static int getResId(Context context, String name) {
		// getIdentifier returns 0 for an unknown name.
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which
		// becomes 5, and 10 dp at density 2.625 gives 26.75, which becomes 26.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
