/*
 * Answers one HTTP/1.0 request per connection on a daemon thread, and keeps a synchronized string
 * map that the app fills and pages read back as JSON. init must run before start, since start's
 * loop uses the bound socket; stop closes that socket, which ends the loop. Without a listener
 * every request gets a 404.
 */
package com.zalravel.tzt.android.widget.server;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's local web server on 127.0.0.1:8888. It answers each GET with what its listener gives
 * for the URL, and holds the values that the pages read and the app writes.
 */
public class HttpServer {
	private static final int PORT = 8888;
	private final Context context;
	private final Map<String, String> values = new HashMap<String, String>();
	private HttpListener listener;
	private ServerSocket serverSocket;

	/** The second argument, which the app passes as null, is not used. */
	public HttpServer(Context context, Object unused, boolean packageWithProguard) {
		this.context = context;
	}

	public void init() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress("127.0.0.1", PORT));
	}

	public void setListener(HttpListener listener) {
		this.listener = listener;
	}

	public void start() {
		Thread acceptThread = new Thread(() -> {
			// After stop, accept throws, the exception is logged, and this check then ends the
			// loop.
			while (!serverSocket.isClosed()) {
				// Each socket is closed after one answer, so connections are never kept alive.
				try (Socket socket = serverSocket.accept()) {
					serve(socket);
				} catch (IOException e) {
					Log.d("HttpServer", "" + e);
				}
			}
		});
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	public static String getBaseUrl() {
		return "http://127.0.0.1:" + PORT;
	}

	/** JSON text: {"key":"value"}, or {} when no value is held under the key. */
	public synchronized String getValue(String key) {
		JSONObject dto = new JSONObject();
		try {
			if (values.containsKey(key))
				dto.put(key, values.get(key));
		} catch (JSONException e) {
		}
		return dto.toString();
	}

	public synchronized void putValues(Map<String, String> map) {
		values.putAll(map);
	}

	private void serve(Socket socket) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		// A connection closed before sending anything gives a null line, which String.valueOf
		// turns into "null"; that splits to one element, so the answer is a 404.
		String[] requestLine = String.valueOf(reader.readLine()).split(" ");
		String line;
		// Headers are skipped up to the blank line; a request body is never read.
		while ((line = reader.readLine()) != null && line.length() > 0) {
		}
		byte[] body = requestLine.length > 1 && listener != null
				? listener.onRequest(context, Uri.parse(getBaseUrl() + requestLine[1])) : null;
		// The type depends on .htm appearing anywhere in the path or query; everything else is
		// labelled JSON.
		String head = body == null ? "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n"
				: "HTTP/1.0 200 OK\r\nContent-Type: " + (requestLine[1].contains(".htm")
						? "text/html; charset=utf-8" : "application/json") + "\r\nContent-Length: "
						+ body.length + "\r\n\r\n";
		OutputStream out = socket.getOutputStream();
		out.write(head.getBytes("UTF-8"));
		if (body != null)
			out.write(body);
		out.flush();
	}
}
