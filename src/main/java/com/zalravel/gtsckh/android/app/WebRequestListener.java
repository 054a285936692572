/*
 * Supplies the web view with certificate data for signing. It reads the cert_dn, cert_sn and usid
 * prefs that the import callbacks save under keys built by activity.buildKey from the cert type.
 * Signatures come from activity.signData, and getLocalData always returns null.
 */
package com.zalravel.gtsckh.android.app;

import com.zalravel.tzt.android.widget.webview.TztWebViewRequestListener;

import java.util.HashMap;
import java.util.Map;

class WebRequestListener implements TztWebViewRequestListener {
    final MainActivity activity;

    WebRequestListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getCertDN(String certType) {
        return this.activity.getPref(this.activity.buildKey("cert_dn", certType));
    }

    @Override
    public String getCertSN(String certType) {
        return this.activity.getPref(this.activity.buildKey("cert_sn", certType));
    }

    @Override
    public String getLocalData(String key) {
        return null;
    }

    @Override
    public String getSignature(String json, String certType) {
        return this.activity.signData(json, certType);
    }

    @Override
    public Map<String, String> getSignatureAddParam(String certType) {
        // Adds fixed sign_type, jy_type and channel values plus the stored DN, serial and user id
        // for the cert type. A missing pref goes into the map as whatever getPref returns for it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sign_type", "1");
        params.put("jy_type", "1");
        params.put("channel", "2");
        params.put("cert_dn", this.activity.getPref(this.activity.buildKey("cert_dn", certType)));
        params.put("cert_sn", this.activity.getPref(this.activity.buildKey("cert_sn", certType)));
        params.put("usid", this.activity.getPref(this.activity.buildKey("usid", certType)));
        return params;
    }
}
