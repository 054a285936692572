/*
 * UI-thread task that makes the activity's loading bar visible; HideProgressViewTask reverses it.
 */
package com.zalravel.gtsckh.android.app;

import android.view.View;

class ShowProgressViewTask implements Runnable {
    final MainActivity activity;

    ShowProgressViewTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingBar.setVisibility(View.VISIBLE);
    }
}
