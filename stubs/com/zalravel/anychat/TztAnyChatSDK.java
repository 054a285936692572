/*
 * Stand-in for the video chat SDK, which no registry serves: it keeps the calls the app makes and
 * reports through the listener what its connection to the video server tells it (connected,
 * logged in, room entered, who is in the room, who came, who left, closed). The line protocol
 * is the stand-in server's (stubs/broker). It has no camera and renders nothing.
 */
package com.zalravel.anychat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class TztAnyChatSDK {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Integer> roomUsers = new ArrayList<Integer>();
	private TztAnyChatEventListener listener;
	private Socket socket;
	private PrintWriter out;
	private boolean localVideoOpen = false;
	private boolean released = false;

	public TztAnyChatSDK(Context context) {
	}

	public void OnVideoInit(TztAnyChatEventListener listener) {
		this.listener = listener;
	}

	/** Nothing is rendered, so there is no view to size. */
	public void setAdjustReSizeVideoView(boolean adjust) {
	}

	public void OnVideoConnect(final String address, final int port) {
		new Thread(() -> {
			try {
				socket = new Socket();
				socket.connect(new InetSocketAddress(address, port), 5000);
				out = new PrintWriter(socket.getOutputStream(), true);
				report(() -> listener.OnVideoConnect(true));
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				String line;
				while ((line = in.readLine()) != null)
					dispatch(line.split(" "));
				report(() -> listener.OnVideoConnectDis(0));
			} catch (IOException e) {
				if (out == null)
					report(() -> listener.OnVideoConnect(false));
				else
					report(() -> listener.OnVideoConnectDis(-1));
			}
		}).start();
	}

	/** Nothing is reported once the SDK is released. */
	private void report(final Runnable event) {
		mainHandler.post(() -> {
			if (!released)
				event.run();
		});
	}

	private void dispatch(String[] message) {
		final int value = message.length > 1 && message[1].matches("-?\\d+") ? Integer.parseInt(message[1]) : 0;
		switch (message[0]) {
		case "LOGIN":
			report(() -> listener.OnVideoLogin(value, value > 0));
			break;
		case "ONLINE":
			synchronized (roomUsers) {
				roomUsers.clear();
				for (int i = 1; i < message.length; i++)
					roomUsers.add(Integer.parseInt(message[i]));
			}
			final int[] users = getCheckUserID();
			report(() -> listener.OnVideoOnLine(users, users.length));
			break;
		case "ENTER":
			report(() -> listener.OnVideoBegin(value, Integer.parseInt(message[2])));
			break;
		case "IN":
			synchronized (roomUsers) {
				roomUsers.add(value);
			}
			report(() -> listener.OnVideoCheck(value));
			break;
		case "OUT":
			synchronized (roomUsers) {
				roomUsers.remove(Integer.valueOf(value));
			}
			report(() -> listener.OnVideoCheckLeave(value));
			break;
		default:
			break;
		}
	}

	private void send(String line) {
		if (out != null)
			out.println(line);
	}

	public void OnVideoLogin(String name, String password) {
		send("LOGIN " + name);
	}

	/** Enters the room. */
	public void OnVideoBegin(int roomId) {
		send("ENTER " + roomId);
	}

	public boolean IsOpenLocalVideo() {
		return localVideoOpen;
	}

	/** The other users in the room. */
	public int[] getCheckUserID() {
		synchronized (roomUsers) {
			int[] users = new int[roomUsers.size()];
			for (int i = 0; i < users.length; i++)
				users[i] = roomUsers.get(i);
			return users;
		}
	}

	/** Starts the video with userId: the local camera's and the remote user's. */
	public void OnInitVideoControl(int userId, SurfaceView remote, int flags, SurfaceView local) {
		localVideoOpen = true;
		send("VIDEO " + userId);
	}

	/** Leaves the room. */
	public void OnVideoEnd(int roomId) {
		send("LEAVE " + roomId);
		synchronized (roomUsers) {
			roomUsers.clear();
		}
	}

	public void ReleaseVideo() {
		localVideoOpen = false;
	}

	public void Release() {
		released = true;
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}

	public void OnPause() {
		localVideoOpen = false;
	}

	public void OnRestart() {
		localVideoOpen = true;
	}
}
