/*
 * Builds a server call as a Packet whose first field is the function number, and runs it through a
 * Connection. execute blocks the calling thread; send runs it on a new background thread. The
 * outcome is posted through a main-looper Handler to the listener together with caller, so caller
 * has to be set before send.
 */
package TztNetWork;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * A call of one server function: the function number travels as the field "function". send()
 * goes out on a thread of its own and hands the answer, or the failure, to the listener on the
 * main thread.
 */
public class Request extends Packet {
	private final Connection connection;
	private final ResponseListener listener;
	/** Passed to the listener as its caller; the activity that sent the request. */
	public Object caller;

	public Request(Connection connection, int function, ResponseListener listener) {
		this.connection = connection;
		this.listener = listener;
		addParam("function", String.valueOf(function));
	}

	/** Blocks until the server answers. */
	public Packet execute() throws IOException {
		return connection.exchange(this);
	}

	public void send() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				final Packet response = execute();
				mainHandler.post(() -> listener.onDataReceived(caller, this, response));
			} catch (IOException e) {
				// Some IOExceptions carry no message; toString then gives at least the class name,
				// so the listener receives a non-null error text.
				final String error = e.getMessage() != null ? e.getMessage() : e.toString();
				mainHandler.post(() -> listener.onErrorReceived(caller, this, error));
			}
		}).start();
	}
}
