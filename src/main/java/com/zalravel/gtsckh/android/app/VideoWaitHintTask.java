/*
 * Runnable that shows a fixed waiting status on the activity reached through its NetDataCallback
 * owner, only when a hint was supplied. The hint text itself is never displayed.
 */
package com.zalravel.gtsckh.android.app;

class VideoWaitHintTask implements Runnable {
    final NetDataCallback owner;
    private final String hint;

    VideoWaitHintTask(NetDataCallback owner, String hint) {
        this.owner = owner;
        this.hint = hint;
    }

    @Override
    public void run() {
        if (hint != null) {
            owner.activity.showStatus("\u6B63\u5728\u7B49\u5F85\u89C6\u9891\u89C1\u8BC1\u4EBA\u89C1\u8BC1", 0);
        }
    }
}
