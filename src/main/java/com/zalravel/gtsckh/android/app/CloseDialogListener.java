/*
 * Dialog button handler whose onClick does nothing, so a press has no effect beyond the dialog's
 * own dismissal.
 */
package com.zalravel.gtsckh.android.app;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CloseDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
