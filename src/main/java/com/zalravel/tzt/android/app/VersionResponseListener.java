/*
 * Handles the answer to the version request on the first connection. A non-negative ErrorNo
 * together with a non-empty JyAddress moves the trade connection to that address. Both success and
 * failure then release the first connection through releaseJhConnection.
 */
package com.zalravel.tzt.android.app;

import TztNetWork.Packet;
import TztNetWork.ResponseListener;

import android.util.Log;

/**
 * The JunHeng server's answer to the version request: the trade server's address ("JyAddress"),
 * where the trade connection goes from now on. The JunHeng connection is done with either way.
 */
class VersionResponseListener implements ResponseListener {
	final TztInitActivity activity;

	VersionResponseListener(TztInitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDataReceived(Object caller, Packet request, Packet response) {
		String address = response.getString("JyAddress");
		// A missing ErrorNo reads as 0 and counts as success, so only an explicit negative code
		// rejects the address.
		if (response.getInt("ErrorNo") >= 0 && address != null && address.length() > 0)
			activity.appConfig.setJyAddress(address);
		activity.appConfig.releaseJhConnection();
	}

	@Override
	public void onErrorReceived(Object caller, Packet request, String error) {
		Log.e("JunHeng", "" + error);
		activity.appConfig.releaseJhConnection();
	}
}
