/*
 * Builds a TLS socket factory from PEM files. The CA certificate goes into an in-memory trust
 * store, and the client certificate with its decrypted private key goes into an in-memory key
 * store; both feed one TLSv1.2 SSLContext. readCertificate and readPrivateKey do the file parsing
 * for createSocketFactory. The one password string is used three times: to decrypt the key, to
 * protect the key store entry and to unlock that entry in the key manager factory.
 */
package sdk.common;

import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * TLS with a client certificate, for the auth types 2 (self-signed) and 3 (CA-signed).
 */
public class SecurityHelper {

	private SecurityHelper() {
	}

	/**
	 * Trusts the PEM CA certificate and presents the PEM client certificate with its private key,
	 * which may be encrypted with clientKeyPassword. Each file name is joined to filePath.
	 */
	public static SSLSocketFactory createSocketFactory(String filePath, String caFile, String clientCrtFile,
			String clientKeyFile, String clientKeyPassword) throws Exception {
		// A null clientKeyPassword throws here, even when the key file is not encrypted.
		char[] password = clientKeyPassword.toCharArray();

		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) initialises an empty store; without it setCertificateEntry would throw
		// because the store is not yet loaded.
		trustStore.load(null, null);
		trustStore.setCertificateEntry("ca", readCertificate(filePath, caFile));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStore);

		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);
		// The chain holds only the client certificate, with no intermediate certificates.
		keyStore.setKeyEntry("client", readPrivateKey(filePath, clientKeyFile, password), password,
				new Certificate[] { readCertificate(filePath, clientCrtFile) });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);

		// TLS 1.2 refuses a client certificate within the handshake, so the connect itself fails
		SSLContext context = SSLContext.getInstance("TLSv1.2");
		// A null SecureRandom lets the context use its default source of randomness.
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context.getSocketFactory();
	}

	private static Certificate readCertificate(String filePath, String file) throws Exception {
		// Paths.get joins the two parts, so filePath "certs" with file "ca.pem" reads
		// certs/ca.pem; generateCertificate takes only the first certificate in the stream.
		try (InputStream in = Files.newInputStream(Paths.get(filePath, file))) {
			return CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	/**
	 * Reads a PKCS#8 or traditional OpenSSL key, encrypted or not.
	 */
	private static PrivateKey readPrivateKey(String filePath, String file, char[] password) throws Exception {
		Object pem;
		try (Reader reader = Files.newBufferedReader(Paths.get(filePath, file)); PEMParser parser = new PEMParser(reader)) {
			// Only the first PEM object in the file is used.
			pem = parser.readObject();
		}
		// An encrypted PKCS#8 key decrypts straight to a PrivateKeyInfo, while an encrypted
		// traditional key decrypts to a PEMKeyPair, which the next step reduces.
		if (pem instanceof PKCS8EncryptedPrivateKeyInfo) {
			pem = ((PKCS8EncryptedPrivateKeyInfo) pem)
					.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(password));
		} else if (pem instanceof PEMEncryptedKeyPair) {
			pem = ((PEMEncryptedKeyPair) pem).decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(password));
		}
		// An unencrypted traditional key also arrives as a PEMKeyPair; an unencrypted PKCS#8 key
		// is already a PrivateKeyInfo and passes through unchanged.
		if (pem instanceof PEMKeyPair) {
			pem = ((PEMKeyPair) pem).getPrivateKeyInfo();
		}
		// Any other PEM object, such as a certificate, fails this cast with a ClassCastException.
		return new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo) pem);
	}
}
