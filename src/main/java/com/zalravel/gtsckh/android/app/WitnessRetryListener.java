/*
 * On click, sends a request through the video activity with a VideoDialogCallback, which exits the
 * video whatever the reply.
 */
package com.zalravel.gtsckh.android.app;

import android.content.DialogInterface;

class WitnessRetryListener implements DialogInterface.OnClickListener {
    final TztAnyChatVideoActivity activity;

    WitnessRetryListener(TztAnyChatVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendRequest(new VideoDialogCallback(this));
    }
}
