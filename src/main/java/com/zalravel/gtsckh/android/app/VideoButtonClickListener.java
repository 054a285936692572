/*
 * Routes the video screen's three buttons by comparing the view with each button. Start releases
 * the video. Close-wait sends a request whose reply or error exits the video. Return switches to
 * the wait view while video is shown, and otherwise sends a request that exits.
 */
package com.zalravel.gtsckh.android.app;

import android.view.View;

class VideoButtonClickListener implements View.OnClickListener {
    final TztAnyChatVideoActivity activity;

    VideoButtonClickListener(TztAnyChatVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view == activity.startButton) {
            activity.releaseVideo();
        } else if (view == activity.closeWaitButton) {
            activity.sendRequest(new VideoHangupCallback(this));
        } else if (view == activity.returnButton) {
            if (activity.videoShown) {
                activity.setWaitView(true);
            } else {
                activity.sendRequest(new VideoReleaseCallback(this));
            }
        }
    }
}
