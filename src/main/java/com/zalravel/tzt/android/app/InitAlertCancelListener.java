/*
 * Does nothing on click; an AlertDialog button already closes its dialog, so the start simply
 * continues.
 */
package com.zalravel.tzt.android.app;

import android.content.DialogInterface;

/** Cancel on the splash screen's dialog: the dialog closes and the start goes on. */
class InitAlertCancelListener implements DialogInterface.OnClickListener {
	final TztInitActivity activity;

	InitAlertCancelListener(TztInitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
