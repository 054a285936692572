package com.zalravel.gtsckh.android.app;

class UrlLoadTask implements Runnable {
	final NetDataCallback owner;
	private final String url;

	UrlLoadTask(NetDataCallback paramNetDataCallback, String paramString) {
		this.owner = paramNetDataCallback;
		this.url = paramString;
	}

	@Override
	public void run() {
		// A null text is ignored. After any retry, the status uses code 6 instead of 0.
		if (this.url != null) {
			if (owner.activity.retryCount > 0) {
				this.owner.activity.showStatus(this.url, 6);
			} else {
				this.owner.activity.showStatus(this.url, 0);
			}
		}
	}
}
