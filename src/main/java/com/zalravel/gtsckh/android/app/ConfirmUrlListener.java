/*
 * On confirmation, clears AppConfig.defaultHost and then opens the URL given at construction. It
 * does this by writing the URL to activity.reloadUrl and posting loadNewUrlTask to the UI thread,
 * which reads reloadUrl.
 */
package com.zalravel.gtsckh.android.app;

import android.content.DialogInterface;

import com.zalravel.tzt.android.config.AppConfig;

class ConfirmUrlListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final String url;

    ConfirmUrlListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppConfig.defaultHost = "";
        activity.reloadUrl = url;
        activity.runOnUiThread(activity.loadNewUrlTask);
    }
}
