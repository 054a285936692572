/*
 * Opens one numbered file in app storage in a single direction, chosen when it is constructed.
 * read or write then use whichever stream was opened, and close shuts it. Calling read on a
 * writer, or write on a reader, throws NullPointerException, because the other stream stays null.
 */
package com.zalravel.tzt.android.data;

import android.content.Context;

import com.zalravel.tzt.android.data.util.ResUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One of the app's numbered private files ("tztfile8.dat" for 8), opened for reading or, with
 * forWrite, emptied and opened for writing. Opening a missing file for reading throws.
 */
public class LocalFile {
	private InputStream in;
	private OutputStream out;

	public LocalFile(Context context, int fileId, boolean forWrite) throws IOException {
		File file = new File(context.getFilesDir(), "tztfile" + fileId + ".dat");
		// FileOutputStream empties an existing file, so a writer always starts from nothing.
		if (forWrite)
			out = new FileOutputStream(file);
		else
			in = new FileInputStream(file);
	}

	public byte[] read() throws IOException {
		// Reads to the end of the stream in a single call.
		return ResUtils.readAll(in);
	}

	public void write(byte[] data) throws IOException {
		out.write(data);
	}

	public void close() throws IOException {
		if (in != null)
			in.close();
		if (out != null)
			out.close();
	}
}
