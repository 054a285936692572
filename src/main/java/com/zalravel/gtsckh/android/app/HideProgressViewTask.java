package com.zalravel.gtsckh.android.app;

class HideProgressViewTask implements Runnable {
    final MainActivity activity;

    HideProgressViewTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingBar.setVisibility(4);
    }
}
