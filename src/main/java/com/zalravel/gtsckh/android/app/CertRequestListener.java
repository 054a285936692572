/*
 * Drives certificate enrolment for the web view. onRequestCER checks whether a usable certificate
 * already exists. If it does not, onCreateP10 generates a random key store password, saves it,
 * creates a P10 through activity.security and sends an application. Cert type "1" sends a template
 * application and any other type a plain one, and the replies land in CertGridImportCallback or
 * CertImportCallback. These pieces share state through the activity: p10, lastCardId, lastDn and
 * the prefs keyed by buildKey. The password pref is saved before the request goes out because the
 * callbacks read it to import the certificate.
 */
package com.zalravel.gtsckh.android.app;

import android.util.Log;
import android.widget.Toast;

import com.zalravel.tzt.android.widget.webview.TztWebViewCERRequestListener;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

class CertRequestListener implements TztWebViewCERRequestListener {
    final MainActivity activity;

    CertRequestListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds the subject DN and also records it in activity.lastDn. Cert type "1" gives "n" and
     * any other value gives "y". For example, cardId "123" with certType "0" gives
     * "CN=smy_123@1,ou=customer,O=exampleorg,C=cn". certType must not be null, since equals is
     * called on it.
     */
    protected String buildDn(String cardId, String certType) {
        StringBuilder sb = new StringBuilder("CN=sm").append(certType.equals("1") ? "n" : "y").append("_")
                .append(cardId).append("@");
        activity.lastDn = sb.append(1).append(",ou=customer,O=").append("exampleorg").append(",C=cn").toString();
        return activity.lastDn;
    }

    /**
     * Sends the plain certificate application using the card id, URLs, full name and cert type
     * from the headers, with an empty cert type defaulting to "0". It expects activity.p10 to
     * already hold the cleaned P10 from onCreateP10. errno and errmsg are not read.
     */
    public void applyCert(int errno, String errmsg, Map<String, String> responseHeaders, int transactionId) {
        String cardId = responseHeaders.get("CardId");
        String urlFalse = responseHeaders.get("urlfalse");
        String urlTrue = responseHeaders.get("urltrue");
        String fullName = responseHeaders.get("FullName");
        String certType = responseHeaders.get("tztcerttype");
        if (certType == null || certType.length() <= 0) {
            certType = "0";
        }
        // lastCardId set earlier in caller
        TztNetWork.Request pkg = new TztNetWork.Request(this.activity.appConfig.getJyConnection(), transactionId,
                new CertImportCallback(this, urlFalse, certType, cardId, urlTrue));
        // The CertImportCallback bound above receives the reply. It rebuilds the DN with buildDn
        // when saving cert_dn, so the value stored matches the "dn" sent here.
        pkg.addParam("usid", cardId);
        pkg.addParam("customer_inst", "002");
        pkg.addParam("uk_serial", "123456");
        pkg.addParam("dn", buildDn(cardId, certType));
        pkg.addParam("user_name", fullName);
        pkg.addParam("p10", this.activity.p10);
        pkg.addParam("nat", "156");
        pkg.addParam("id_type", "01");
        pkg.addParam("id_no", cardId);
        pkg.addParam("cert_type", "1");
        pkg.addParam("cert_appmode", "02");
        pkg.addParam("key_len", "10");
        pkg.addParam("channel", "2");
        this.activity.sendRequest(pkg);
        pkg.send();
    }

    /**
     * Template variant that sends tmpl_name in place of the name and identity fields, with the
     * reply going to CertGridImportCallback. certType is not defaulted here; onCreateP10 reaches
     * this method only when it equals "1".
     */
    public void applyCertTemplate(int errno, String errmsg, Map<String, String> responseHeaders, int transactionId) {
        String cardId = responseHeaders.get("CardId");
        String urlFalse = responseHeaders.get("urlfalse");
        String urlTrue = responseHeaders.get("urltrue");
        String certType = responseHeaders.get("tztcerttype");
        TztNetWork.Request pkg = new TztNetWork.Request(this.activity.appConfig.getJyConnection(), transactionId,
                new CertGridImportCallback(this, urlFalse, certType, cardId, urlTrue));
        pkg.addParam("usid", cardId);
        pkg.addParam("customer_inst", "002");
        pkg.addParam("uk_serial", "123456");
        pkg.addParam("dn", buildDn(cardId, certType));
        pkg.addParam("tmpl_name", "EE_CUSTOMER");
        pkg.addParam("p10", this.activity.p10);
        pkg.addParam("key_len", "10");
        pkg.addParam("channel", "2");
        this.activity.sendRequest(pkg);
        pkg.send();
    }

    /**
     * Create CSR (P10): validate input, create the P10 via activity.security
     * and send the matching certificate application.
     */
    @Override
    public void onCreateP10(int requestType, String response, Map<String, String> headers) {
        // Starts progress here; whichever import callback gets the reply stops it.
        if (this.activity.webView.getTztWebViewProgressListener() != null) {
            this.activity.webView.getTztWebViewProgressListener().StartProgress();
        }
        String cardId = headers.get("CardId");
        // lastCardId is recorded before validation, so even an empty id replaces the previous
        // value.
        this.activity.lastCardId = cardId;
        String urlFalse = headers.get("urlfalse");
        String urlTrue = headers.get("urltrue");
        String certType = headers.get("tztcerttype");
        if (certType == null || certType.length() <= 0) {
            certType = "0";
        }
        // An empty card id shows a fixed message and reloads the fail URL, leaving the prefs and
        // p10 untouched.
        if (cardId == null || cardId.length() <= 0) {
            this.activity.showMessageDialog(1, 0, "", "\u8eab\u4efd\u8bc1\u53f7\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            this.activity.reloadUrl = urlFalse;
            this.activity.runOnUiThread(this.activity.reloadPageTask);
            return;
        }
        // store a random keystore password in prefs
        String keyStorePwd = new BigInteger(130, new SecureRandom()).toString(32);
        // The password is 130 random bits written in base 32, so it has at most 26 characters. It
        // is saved under the cert type's key before CreateP10 so that the import callbacks can
        // read it back for ImportCert.
        this.activity.savePref(this.activity.buildKey("KeyStorePwd", certType), keyStorePwd);
        // create P10 via core
        this.activity.p10 = this.activity.security.CreateP10(
                buildDn(cardId, certType), "SHA256WithRSA", "2048", keyStorePwd);
        Log.e("P10", "DN=" + buildDn(cardId, certType));
        // cleanup
        this.activity.p10 = this.activity.p10.replace("\r\n", "");
        this.activity.p10 = this.activity.p10.replace("\n", "");
        this.activity.p10 = this.activity.p10.replace(" ", "");
        // On success, cert type "1" goes to the template application with transaction 26730 and
        // all others to the plain one with 26732. On failure, the fail URL is reloaded and a short
        // toast is shown.
        if (this.activity.security.getLastErrnum.equals("00000000")) {
            if (certType.equals("1")) {
                applyCertTemplate(requestType, response, headers, 26730);
            } else {
                applyCert(requestType, response, headers, 26732);
            }
        } else {
            this.activity.reloadUrl = urlFalse;
            this.activity.runOnUiThread(this.activity.reloadPageTask);
            Toast.makeText(this.activity.getApplicationContext(),
                    "\u751f\u6210p10\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request certificate: check existing prefs; if missing, create new P10 and apply,
     * otherwise navigate to success URL.
     */
    @Override
    public void onRequestCER(int requestType, String response, Map<String, String> headers) {
        String cardId = headers.get("CardId");
        this.activity.lastCardId = cardId;
        String urlFalse = headers.get("urlfalse");
        String urlTrue = headers.get("urltrue");
        String certType = headers.get("tztcerttype");
        if (certType == null || certType.length() <= 0) {
            certType = "0";
        }
        // A certificate counts as present only when a KeyStorePwd pref exists, a non-empty
        // signature comes back for the request type, and the stored cert_sn is not the empty
        // string. Any miss restarts enrolment through onCreateP10.
        String storedPwd = this.activity.getPref(this.activity.buildKey("KeyStorePwd", certType));
        String sign = this.activity.requestListener.getSignature(String.valueOf(requestType), certType);
        if (storedPwd == null || storedPwd.length() <= 0 || sign == null || sign.length() <= 0
                || "".equals(this.activity.getPref(this.activity.buildKey("cert_sn", certType)))) {
            onCreateP10(requestType, response, headers);
            return;
        }
        // When already enrolled, the success URL is opened directly through the activity's
        // loadNewUrlTask, with no network request.
        this.activity.reloadUrl = urlTrue;
        this.activity.runOnUiThread(this.activity.loadNewUrlTask);
    }
}
