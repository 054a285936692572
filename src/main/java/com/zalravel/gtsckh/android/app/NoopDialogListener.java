/*
 * Dialog button handler with an empty onClick, so clicking only lets the dialog close as it
 * normally would.
 */
package com.zalravel.gtsckh.android.app;

import android.content.DialogInterface;

class NoopDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoopDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
