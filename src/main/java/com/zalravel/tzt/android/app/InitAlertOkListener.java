/*
 * On OK, opens downloadUrl with a VIEW intent and then leaves through exitApp. With an empty URL,
 * the click only closes the dialog.
 */
package com.zalravel.tzt.android.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** OK on the splash screen's dialog: with an update offered, fetch it and leave the app. */
class InitAlertOkListener implements DialogInterface.OnClickListener {
	final TztInitActivity activity;

	InitAlertOkListener(TztInitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// downloadUrl has to be non-null here, because length() is called on it directly.
		if (activity.downloadUrl.length() > 0) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.downloadUrl)));
			activity.exitApp();
		}
	}
}
