/*
 * Stand-in replacement for the Infosec mobile security library, which no registry serves: the
 * calls this app makes, doing the real work on BouncyCastle. One key pair at a time, kept in the
 * app's files with the private key encrypted under the caller's password; getLastErrnum tells
 * how the last call ended ("00000000" for success).
 */
package cn.com.infosec.mobile.android;

import android.content.Context;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

public class InfosecAndroidSecurity {
	public static final String ERR_OK = "00000000";
	public static final String ERR_FAILED = "00000001";
	public static final String ERR_NO_KEY = "00000002";
	public static final String ERR_PASSWORD = "00000003";
	public static final String ERR_BAD_CERT = "00000004";
	public static final String ERR_NO_CERT = "00000005";
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();

	public String getLastErrnum = ERR_OK;
	private final File keyFile;
	private final File publicKeyFile;
	private final File certFile;
	private final File algorithmFile;

	public InfosecAndroidSecurity(Context context) {
		File dir = new File(context.getFilesDir(), "infosec");
		dir.mkdirs();
		keyFile = new File(dir, "key.p8");
		publicKeyFile = new File(dir, "key.pub");
		certFile = new File(dir, "cert.der");
		algorithmFile = new File(dir, "key.alg");
	}

	/** A new key pair of keyLen bits and its PKCS#10 request for dn, Base64; "" on failure. */
	public String CreateP10(String dn, String algorithm, String keyLen, String password) {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", BC);
			generator.initialize(Integer.parseInt(keyLen));
			KeyPair pair = generator.generateKeyPair();
			byte[] p10 = new JcaPKCS10CertificationRequestBuilder(new X500Name(dn), pair.getPublic())
					.build(new JcaContentSignerBuilder(algorithm).setProvider(BC).build(pair.getPrivate()))
					.getEncoded();
			PKCS8Generator encrypted = new JcaPKCS8Generator(pair.getPrivate(),
					new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setProvider(BC)
							.setPassword(password.toCharArray()).build());
			Files.write(keyFile.toPath(), encrypted.generate().getContent());
			Files.write(publicKeyFile.toPath(), pair.getPublic().getEncoded());
			Files.write(algorithmFile.toPath(), algorithm.getBytes(StandardCharsets.UTF_8));
			certFile.delete();
			getLastErrnum = ERR_OK;
			return Base64.getEncoder().encodeToString(p10);
		} catch (Exception e) {
			getLastErrnum = ERR_FAILED;
			return "";
		}
	}

	/** Keeps the certificate (Base64 DER) when it is for the key that password opens. */
	public void ImportCert(String certificate, String password) {
		try {
			if (loadKey(password) == null)
				return;
			X509CertificateHolder holder = new X509CertificateHolder(
					Base64.getMimeDecoder().decode(certificate));
			if (!Arrays.equals(holder.getSubjectPublicKeyInfo().getEncoded(),
					Files.readAllBytes(publicKeyFile.toPath()))) {
				getLastErrnum = ERR_BAD_CERT;
				return;
			}
			Files.write(certFile.toPath(), holder.getEncoded());
			getLastErrnum = ERR_OK;
		} catch (Exception e) {
			getLastErrnum = ERR_BAD_CERT;
		}
	}

	/** The Base64 signature of data with the certified key; null on failure. */
	public String RAWSign(byte[] data, String password) {
		try {
			PrivateKey key = loadKey(password);
			if (key == null)
				return null;
			if (!certFile.exists()) {
				getLastErrnum = ERR_NO_CERT;
				return null;
			}
			Signature signature = Signature.getInstance(
					new String(Files.readAllBytes(algorithmFile.toPath()), StandardCharsets.UTF_8), BC);
			signature.initSign(key);
			signature.update(data);
			getLastErrnum = ERR_OK;
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			getLastErrnum = ERR_FAILED;
			return null;
		}
	}

	private PrivateKey loadKey(String password) throws IOException {
		if (!keyFile.exists()) {
			getLastErrnum = ERR_NO_KEY;
			return null;
		}
		try {
			PrivateKeyInfo info = new PKCS8EncryptedPrivateKeyInfo(Files.readAllBytes(keyFile.toPath()))
					.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC)
							.build(password.toCharArray()));
			return new JcaPEMKeyConverter().setProvider(BC).getPrivateKey(info);
		} catch (Exception e) {
			getLastErrnum = ERR_PASSWORD;
			return null;
		}
	}
}
