/*
 * Checks toMainStarted before calling goToMain, the same guard the start button uses, so the two
 * ways forward share one flag.
 */
package com.zalravel.tzt.android.app;

/** The splash screen's time is up: on to the main screen, unless already gone. */
class SplashDelayRunnable implements Runnable {
	final TztInitActivity activity;

	SplashDelayRunnable(TztInitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.toMainStarted)
			activity.goToMain();
	}
}
