/*
 * Holds a server's host and port and runs one request-and-answer exchange per fresh socket, so
 * nothing stays open between calls: exchange writes the packet, reads one reply and closes the
 * socket. release only sets a flag that makes every later exchange fail at once. setAddress can
 * point the same object at another server between exchanges.
 */
package TztNetWork;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** The address of one of the broker's servers; each exchange opens a socket of its own. */
public class Connection {
	private String host;
	private int port;
	private boolean released = false;

	public Connection(Context context, String host, int port, int type) {
		this.host = host;
		this.port = port;
	}

	/** "host:port", or a host alone that keeps the port. */
	public void setAddress(String address) {
		int npos = address.lastIndexOf(':');
		if (npos > 0) {
			port = Integer.parseInt(address.substring(npos + 1).trim());
			address = address.substring(0, npos);
		}
		host = address.trim();
	}

	/** A released connection sends nothing more. */
	public void release(Context context) {
		released = true;
	}

	public String getAddress() {
		return host + ":" + port;
	}

	Packet exchange(Packet request) throws IOException {
		if (released)
			throw new IOException("connection released");
		if (!Packet.proguardMode)
			Log.d("TztNetWork", getAddress() + " <- " + request.getString("function"));
		try (Socket socket = new Socket()) {
			// Connecting waits at most 5 s and each read at most 30 s; a timeout reaches the
			// caller as an IOException.
			socket.connect(new InetSocketAddress(host, port), 5000);
			socket.setSoTimeout(30000);
			request.write(socket.getOutputStream());
			return Packet.read(socket.getInputStream());
		}
	}
}
