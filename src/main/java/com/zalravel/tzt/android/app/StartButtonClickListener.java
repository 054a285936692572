/*
 * Checks the same toMainStarted flag as the splash timer before calling goToMain, so both ways to
 * the main screen go through one guard.
 */
package com.zalravel.tzt.android.app;

import android.view.View;

/** The splash screen's start button: on to the main screen at once. */
class StartButtonClickListener implements View.OnClickListener {
	final TztInitActivity activity;

	StartButtonClickListener(TztInitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (!activity.toMainStarted)
			activity.goToMain();
	}
}
