/*
 * Callback pair through which Request.send reports either the decoded answer or an error text
 * after switching to the main thread.
 */
package TztNetWork;

/** Hears how a Request ended, on the main thread. caller is what the request was sent for. */
public interface ResponseListener {
	void onDataReceived(Object caller, Packet request, Packet response);

	void onErrorReceived(Object caller, Packet request, String error);
}
