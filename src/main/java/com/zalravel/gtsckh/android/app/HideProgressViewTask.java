/*
 * UI-thread task that hides the activity's loading bar. It uses INVISIBLE, which keeps the bar's
 * layout space, so surrounding views do not move.
 */
package com.zalravel.gtsckh.android.app;

import android.view.View;

class HideProgressViewTask implements Runnable {
    final MainActivity activity;

    HideProgressViewTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingBar.setVisibility(View.INVISIBLE);
    }
}
