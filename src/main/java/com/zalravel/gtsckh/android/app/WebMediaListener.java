/*
 * Serves the web view's media hooks. It adds size and contact parameters to image uploads, opens
 * the video activity and starts the photo chooser for a URL supplied by the page. onOpenVideo
 * ignores calls that come too soon after the last one. onPhotograph fills activity.reloadUrl and
 * savePath before the chooser opens. The three share hooks return false without acting.
 */
package com.zalravel.gtsckh.android.app;

import android.content.Intent;

import com.zalravel.tzt.android.widget.webview.TztWebViewAudioListener;

import java.util.HashMap;
import java.util.Map;

class WebMediaListener implements TztWebViewAudioListener {
    final MainActivity activity;

    WebMediaListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Map<String, String> getUpLoadImageAddParam(byte[] imageBytes) {
        Map<String, String> params = new HashMap<String, String>();
        // Volume is the image's byte count, so a 2048-byte image gives "2048". imageBytes must not
        // be null, since its length is read.
        params.put("Volume", String.valueOf(imageBytes.length));
        params.put("ContactID", String.valueOf(activity.getContactId(imageBytes)));
        return params;
    }

    @Override
    public boolean onOpenVideo(int errno, String errmsg, Map<String, String> responseHeaders) {
        // Opens the video activity at most once per second. A call 800 ms after the last opening
        // is ignored, while one 1500 ms later goes through. The timestamp is updated only when the
        // activity actually opens, and the result comes back under request code 102.
        long passed = System.currentTimeMillis() - activity.lastVideoTime;
        if (passed > 1000L) {
            activity.lastVideoTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.putExtra("MobileCode", responseHeaders.get("mobileNo"));
            intent.putExtra("CardId", responseHeaders.get("cardId"));
            intent.putExtra("urlfalse", responseHeaders.get("urlfalse"));
            intent.putExtra("urltrue", responseHeaders.get("urltrue"));
            intent.setClassName(activity.getApplicationContext().getPackageName(),
                    TztAnyChatVideoActivity.class.getName());
            activity.startActivityForResult(intent, 102);
        }
        return false;
    }

    @Override
    public boolean onPhotograph(int errno, String errmsg, Map<String, String> responseHeaders) {
        activity.reloadUrl = responseHeaders.get("url");
        // A "type" parameter of "3" selects chooser mode 3, and any other or missing value selects
        // mode 1.
        String type = activity.getUrlParam(activity.reloadUrl, "type");
        boolean fromAlbum = "3".equals(type);
        if (activity.reloadUrl != null && activity.reloadUrl.length() > 0) {
            // The "val" parameter is kept in savePath and appended to the URL as "&val=...". With
            // a null or empty url this step is skipped, but the chooser still opens.
            activity.savePath = activity.getUrlParam(activity.reloadUrl, "val");
            activity.reloadUrl = activity.reloadUrl + "&val=" + activity.savePath;
        }
        activity.showPhotoChooser(activity.rootLayout, fromAlbum ? 3 : 1);
        return true;
    }

    @Override
    public boolean onShareQQSpace(int taskId, String title, Map<String, String> params) {
        return false;
    }

    @Override
    public boolean onShareSinaWeiBo(int taskId, String title, Map<String, String> params) {
        return false;
    }

    @Override
    public boolean onShareWeiXin(int taskId, String title, Map<String, String> params) {
        return false;
    }
}
