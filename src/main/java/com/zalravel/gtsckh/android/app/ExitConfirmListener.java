/*
 * Exit confirmation that releases the app config and finishes the activity. Only when the activity
 * holds a non-empty fromIntentValue does it also kill the whole process.
 */
package com.zalravel.gtsckh.android.app;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.appConfig.release();
        activity.finish();
        if (activity.fromIntentValue != null && activity.fromIntentValue.length() > 0) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
