/*
 * Dialog button handler for the video activity whose onClick does nothing, so a press leaves the
 * video screen's state as it was.
 */
package com.zalravel.gtsckh.android.app;

import android.content.DialogInterface;

class EmptyVideoDialogListener implements DialogInterface.OnClickListener {
    final TztAnyChatVideoActivity activity;

    EmptyVideoDialogListener(TztAnyChatVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
