/*
 * Tests the certificate action 10060 and the signed request action 10070 against the broker
 * server, which records the certificates it issued and the algorithms it saw. certified runs a
 * full issue and waits until the web view lands on the success URL. The other tests cover reuse of
 * a stored certificate, a request changed after signing, a stopped server, an empty card id, and
 * answers fed straight into CertImportCallback.
 */
package com.zalravel.gtsckh.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import TztNetWork.Packet;
import TztNetWork.Request;

import android.view.View;

import java.net.URLEncoder;
import java.util.Map;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest extends AppTestSupport {
    static final String INNER = "http://127.0.0.1:8888/kh/inner.htm";
    static final String CARD = "110101199001011234";

    static String certAction(String cardId, String urlTrue) throws Exception {
        // Both return URLs are URL-encoded so their own ?cert= query stays inside the action's
        // parameters; handleUrl hands them on decoded.
        return "http://action:10060/?CardId=" + cardId + "&FullName=Zhang&urltrue="
                + URLEncoder.encode(urlTrue, "UTF-8") + "&urlfalse=" + URLEncoder.encode(INNER + "?cert=fail", "UTF-8");
    }

    static MainActivity certified() throws Exception {
        server();
        MainActivity main = startMain();
        follow(main.webView, INNER);
        follow(main.webView, certAction(CARD, INNER + "?cert=ok"));
        waitFor(() -> (INNER + "?cert=ok").equals(page(main.webView)));
        return main;
    }

    @Test
    public void certificateIsIssuedStoredAndThenReused() throws Exception {
        MainActivity main = certified();
        // The SN stored for certificate type 0 is the key to the server's record of what it
        // issued.
        String sn = main.requestListener.getCertSN("0");
        assertNotNull(server.certificates.get(sn));
        // The value stored under the password key must differ from the key's own name.
        assertNotEquals(main.buildKey("KeyStorePwd", "0"), main.getPref(main.buildKey("KeyStorePwd", "0")));
        // The issued certificate carries a 2048-bit RSA key, checked by parsing its public key
        // info.
        assertEquals(2048, RSAPublicKey.getInstance(server.certificates.get(sn).getSubjectPublicKeyInfo()
                .parsePublicKey()).getModulus().bitLength());
        assertEquals("SHA256WITHRSA", server.signAlgorithms.get(sn));
        assertEquals("CN=smy_" + CARD + "@1,ou=customer,O=exampleorg,C=cn", main.requestListener.getCertDN("0"));
        assertEquals(View.INVISIBLE, main.loadingBar.getVisibility());
        // A second action for the same card must not issue again, so the count stays the same.
        int issued = server.certificates.size();
        follow(main.webView, certAction(CARD, INNER + "?cert=again"));
        waitFor(() -> (INNER + "?cert=again").equals(page(main.webView)));
        assertEquals(issued, server.certificates.size());
    }

    @Test
    public void signedRequestIsAcceptedAndAChangedOneRefused() throws Exception {
        MainActivity main = certified();
        // sign=1 with certtype=0 makes sendRequest sign account and amount in name order.
        follow(main.webView, "http://action:10070/?function=26801&sign=1&certtype=0&account=" + CARD + "&amount=10000");
        // getValue returns JSON text, so the check looks for 0 inside it.
        waitFor(() -> main.appConfig.getHttpServer().getValue("ErrorNo").contains("0"));
        assertEquals("{\"ErrorMessage\":\"提交成功\"}", main.appConfig.getHttpServer().getValue("ErrorMessage"));
        // Built by hand with amount 99999 but with a signature over amount=10000, the text
        // sendRequest made for the original.
        Request changed = new Request(main.appConfig.getJyConnection(), 26801, null);
        changed.addParam("account", CARD);
        changed.addParam("amount", "99999");
        changed.addParam("signfields", "account,amount");
        changed.addParam("signature", main.requestListener.getSignature("account=" + CARD + "&amount=10000", "0"));
        for (Object entry : main.requestListener.getSignatureAddParam("0").entrySet())
            changed.addParam((String) ((Map.Entry) entry).getKey(), (String) ((Map.Entry) entry).getValue());
        // execute returns the answer directly, and the server must refuse the signature.
        assertEquals("签名验证失败", changed.execute().getString("ErrorMessage"));
    }

    @Test
    public void networkErrorEndsOnUrlFalse() throws Exception {
        // With no server listening the certificate request fails, so the page must reach urlfalse.
        stopServer();
        MainActivity main = startMain();
        follow(main.webView, certAction(CARD, INNER + "?cert=ok"));
        waitFor(() -> (INNER + "?cert=fail").equals(page(main.webView)));
        assertEquals(1010, main.certStatus);
    }

    @Test
    public void emptyCardIdIsRefusedBeforeAnyRequest() throws Exception {
        // The empty card id must end the flow before any request is sent.
        MainActivity main = startMain();
        follow(main.webView, certAction("", INNER + "?cert=ok"));
        assertEquals("身份证号不能为空！", message(dialog()));
        // No wait is needed: the page is already on urlfalse when follow returns.
        assertEquals(INNER + "?cert=fail", page(main.webView));
    }

    @Test
    public void errorAnswerAndFailedImportEndOnUrlFalse() throws Exception {
        MainActivity main = startMain();
        CertImportCallback callback = new CertImportCallback((CertRequestListener) main.certListener,
                INNER + "?cert=fail", "0", CARD, INNER + "?cert=ok");
        Packet refused = new Packet();
        refused.addParam("ErrorNo", "-1");
        refused.addParam("ErrorMessage", "P10签名无效");
        // ErrorNo -1 sends the page to the failure URL and shows the answer's ErrorMessage.
        callback.onDataReceived(main, null, refused);
        waitFor(() -> (INNER + "?cert=fail").equals(page(main.webView)));
        assertEquals("P10签名无效", message(dialog()));
        // Loading the inner page again lets the next wait see a fresh arrival at the failure URL.
        main.webView.loadUrl(INNER);
        Packet badCertificate = new Packet();
        // grid0 holds the card id and a PEM block whose body is no certificate, so the import must
        // fail.
        badCertificate.addParam("grid0", CARD + "\r\n-----BEGIN CERTIFICATE-----\r\nAAAA\r\n-----END CERTIFICATE-----");
        callback.onDataReceived(main, null, badCertificate);
        waitFor(() -> (INNER + "?cert=fail").equals(page(main.webView)));
        assertEquals(1013, main.certStatus);
        assertEquals("导入证书失败", message(dialog()));
        assertFalse(main.getPref(main.buildKey("cert_sn", "0")).length() > 0);
    }
}
