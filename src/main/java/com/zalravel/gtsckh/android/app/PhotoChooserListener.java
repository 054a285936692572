/*
 * Forwards a photo chooser dialog's click to the activity. The clicked item's index goes to
 * handleCameraResult as its result code, together with the request code this listener was made
 * with, so one class can serve several chooser dialogs.
 */
package com.zalravel.gtsckh.android.app;

import android.content.DialogInterface;

/**
 * 图片选择框的选择: 第0项拍照或相册, 第1项取消
 */
class PhotoChooserListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final int requestCode;

    PhotoChooserListener(MainActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handleCameraResult(requestCode, which);
    }
}
