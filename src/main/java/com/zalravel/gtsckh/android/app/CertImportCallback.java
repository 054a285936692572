/*
 * Handles the reply to the plain certificate application sent by CertRequestListener.applyCert.
 * The certificate text comes only from "grid0". It is located by the card id, or failing that by
 * "CN=C@", then cut to the body between the BEGIN and END markers and imported with the
 * KeyStorePwd pref saved for this cert type. Success saves the serial, DN and card id and loads
 * the success URL. An import failure loads the fail URL and shows a fixed message. An empty or
 * missing "grid0" leaves reloadUrl unchanged and posts no reload.
 */
package com.zalravel.gtsckh.android.app;

import android.util.Log;

import java.util.Map;

class CertImportCallback implements TztNetWork.ResponseListener {
    final CertRequestListener owner;
    private final String failUrl;
    private final String certType;
    private final String idCard;
    private final String successUrl;

    CertImportCallback(CertRequestListener owner, String failUrl, String certType, String idCard,
            String successUrl) {
        this.owner = owner;
        this.failUrl = failUrl;
        this.certType = certType;
        this.idCard = idCard;
        this.successUrl = successUrl;
    }

    @Override
    public void onDataReceived(Object packet, TztNetWork.Packet request, TztNetWork.Packet response) {
        for (Map.Entry<String, TztNetWork.PacketValue> entry : response.fields.entrySet()) {
            TztNetWork.PacketValue pv = entry.getValue();
            Log.e("DealData", pv.name + "=" + new String(pv.data));
        }
        // A negative ErrorNo is a server rejection: its ErrorMessage is shown and the fail URL is
        // reloaded.
        if (response.getInt("ErrorNo") < 0) {
            this.owner.activity.showMessageDialog(1, 0, "", response.getString("ErrorMessage"));
            this.owner.activity.reloadUrl = failUrl;
            this.owner.activity.runOnUiThread(this.owner.activity.reloadPageTask);
        } else {
            String grid = response.getString("grid0");
            String certSn = response.getString("cert_sn");
            if (grid != null && grid.length() > 0) {
                String keyStorePwd = this.owner.activity.getPref(this.owner.activity
                        .buildKey("KeyStorePwd", this.certType));
                // The "CN=C@" search is tried only when the card id is absent. If neither is
                // found, the grid is imported unchanged.
                int idx = grid.indexOf(this.idCard);
                if (idx < 0) {
                    idx = grid.indexOf("CN=C@");
                }
                if (idx >= 0) {
                    String content = grid.substring(idx, grid.length());
                    // Keeps the text between the markers. For example, "CN=C@...-----BEGIN
                    // CERTIFICATE-----\nAB CD\n-----END CERTIFICATE-----" gives "\nAB CD\n", which
                    // then becomes "ABCD".
                    grid = content.substring(content.indexOf("-----BEGIN CERTIFICATE-----")
                            + "-----BEGIN CERTIFICATE-----".length(),
                            content.indexOf("-----END CERTIFICATE-----"));
                }
                grid = grid.replace("\r\n", "");
                grid = grid.replace("\n", "");
                grid = grid.replace(" ", "");
                this.owner.activity.security.ImportCert(grid, keyStorePwd);
                // Only the error code "00000000" from the security object counts as a successful
                // import.
                if (this.owner.activity.security.getLastErrnum.equals("00000000")) {
                    this.owner.activity.savePref(
                            this.owner.activity.buildKey("cert_sn", this.certType), certSn);
                    this.owner.activity.savePref(
                            this.owner.activity.buildKey("cert_dn", this.certType),
                            this.owner.buildDn(this.idCard, this.certType));
                    this.owner.activity.savePref(
                            this.owner.activity.buildKey("usid", this.certType), this.idCard);
                    // The P10 has been used, and the next application sends whatever activity.p10
                    // holds at that point.
                    this.owner.activity.p10 = "";
                    this.owner.activity.certStatus = 1012;
                    this.owner.activity.reloadUrl = this.successUrl;
                } else {
                    this.owner.activity.certStatus = 1013;
                    this.owner.activity.reloadUrl = failUrl;
                    this.owner.activity.showMessageDialog(1, 0, "", "\u5bfc\u5165\u8bc1\u4e66\u5931\u8d25");
                }
                this.owner.activity.runOnUiThread(this.owner.activity.reloadPageTask);
            }
        }
        // Ends the progress started in onCreateP10 on every data path.
        if (this.owner.activity.webView.getTztWebViewProgressListener() != null) {
            this.owner.activity.webView.getTztWebViewProgressListener().StopProgress();
        }
    }

    @Override
    public void onErrorReceived(Object packet, TztNetWork.Packet request, String error) {
        // A network error sets certStatus to 1010 and reloads the fail URL with no message shown.
        this.owner.activity.certStatus = 1010;
        this.owner.activity.reloadUrl = failUrl;
        this.owner.activity.runOnUiThread(this.owner.activity.reloadPageTask);
    }
}
