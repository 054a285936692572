/*
 * Runnable that carries one message for the owner's activity; run picks the status code from the
 * activity's retryCount and hands both to showStatus.
 */
package com.zalravel.gtsckh.android.app;

class VideoErrorHintTask implements Runnable {
	final NetDataCallback owner;
	private final String message;

	VideoErrorHintTask(NetDataCallback owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void run() {
		// A null text is ignored. After any retry, the status uses code 6 instead of 0.
		if (this.message != null) {
			if (owner.activity.retryCount > 0) {
				this.owner.activity.showStatus(this.message, 6);
			} else {
				this.owner.activity.showStatus(this.message, 0);
			}
		}
	}
}
