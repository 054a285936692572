/*
 * Polls the witness state. Each timer tick sends a state request for the activity's card. The
 * answer arrives on the main thread, and only a changed state is reported through onVideoEvent,
 * with the state as the event and its text as the message.
 */
package com.zalravel.tzt.android.app;

import TztNetWork.Packet;
import TztNetWork.Request;
import TztNetWork.ResponseListener;

/** Asks the card's witness state each time it runs; a state other than the last is an event. */
class WitnessWatchTask extends java.util.TimerTask implements ResponseListener {
	final TztVideoBaseActivity activity;
	/**
	 * Starts at -1, the same value a missing witnessState reads as, so answers without a state are
	 * ignored until a real state has arrived.
	 */
	private int lastState = -1;

	WitnessWatchTask(TztVideoBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Request request = new Request(activity.appConfig.getJyConnection(),
				TztVideoBaseActivity.FUNCTION_WITNESS_STATE, this);
		request.addParam("Idno", activity.cardNo);
		request.addParam("MobileCode", activity.mobile);
		activity.sendRequest(request);
		// Each tick sends without waiting for the previous answer, so requests can overlap when
		// the server takes longer than a second.
		request.send();
	}

	@Override
	public void onDataReceived(Object caller, Packet request, Packet response) {
		int state = response.getInt("witnessState", -1);
		// isWatching drops answers that arrive after stopVideoTimer; a negative ErrorNo or an
		// unchanged state is skipped as well.
		if (!activity.isWatching() || response.getInt("ErrorNo") < 0 || state == lastState)
			return;
		lastState = state;
		if (response.getString("gonghao") != null)
			activity.companyName = response.getString("gonghao");
		if (response.getString("yybcode") != null)
			activity.yybCode = response.getString("yybcode");
		activity.onVideoEvent(state,
				activity.buildWitnessMessage(state, response.getString("witnessReason"), 0));
	}

	/**
	 * A failed poll is dropped; the next tick asks again.
	 */
	@Override
	public void onErrorReceived(Object caller, Packet request, String error) {
	}
}
