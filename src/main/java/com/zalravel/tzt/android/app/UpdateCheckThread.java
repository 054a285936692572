/*
 * Runs the update check on its own thread, because execute blocks on the network. It sends the
 * configured version, compares the answer's versionCode with the installed one, and only for a
 * newer build copies the answer's texts and URL into the activity and shows the dialog on the UI
 * thread.
 */
package com.zalravel.tzt.android.app;

import TztNetWork.Packet;
import TztNetWork.Request;

import android.util.Log;

/**
 * Asks the trade server for the newest version of the app; one newer than this build is offered
 * in the splash screen's message dialog, its download address kept for OK.
 */
class UpdateCheckThread extends Thread {
	/** The server's function that tells the newest version. */
	static final int FUNCTION_UPDATE = 1;

	final TztInitActivity activity;

	UpdateCheckThread(TztInitActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// No listener is needed, because the request goes through execute directly and not
			// through send.
			Request request = new Request(activity.appConfig.getJyConnection(), FUNCTION_UPDATE,
					null);
			request.addParam("Version", activity.appConfig.upVersion);
			Packet answer = request.execute();
			int installed = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionCode;
			// A missing or non-numeric versionCode reads as 0, so it never counts as newer than an
			// installed build numbered 1 or more.
			if (answer.getInt("versionCode") <= installed)
				return;
			activity.versionCode = answer.getString("versionCode");
			activity.versionName = answer.getString("versionName");
			activity.downloadUrl = answer.getString("downloadUrl");
			activity.updateTitle = answer.getString("updateTitle");
			activity.updateContent = answer.getString("updateContent");
			activity.title = activity.updateTitle;
			activity.message = activity.updateContent;
			// Dialogs can only be shown from the UI thread, so the dialog is built through
			// runOnUiThread.
			activity.runOnUiThread(() -> activity.showMessageDialog(0, 0, activity.title,
					activity.message));
		} catch (Exception e) {
			// Any failure, whether from the network or the package lookup, is only logged, and the
			// start goes on without an offer.
			Log.e("update", "" + e);
		}
	}
}
