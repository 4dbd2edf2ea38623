/*
 * Starts the SDK against a platform built with true and the TLS client settings from certificates.
 * The matching client certificate connects, and a reading then arrives under devices/secure1/ with
 * mt REPORTING. A certificate the broker refuses, or a key file that does not exist, makes the
 * constructor itself throw, so the start fails there.
 */
package sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.file.NoSuchFileException;
import java.util.Properties;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sdk.TestPlatform;
import sdk.common.Constant;

public class CertificateStartTest {

	private static TestPlatform platform;

	@BeforeClass
	public static void start() throws Exception {
		platform = new TestPlatform(true);
	}

	@AfterClass
	public static void stop() throws Exception {
		platform.close();
	}

	/**
	 * File names are resolved under filePath, here the certs directory of the platform's working
	 * dir; the key password is the same for every pair.
	 */
	private static Properties certificates(String clientCrtFile, String clientKeyFile) {
		Properties properties = platform.properties();
		properties.setProperty("filePath", platform.dir.resolve("certs").toString());
		properties.setProperty("caFile", "ca.crt");
		properties.setProperty("clientCrtFile", clientCrtFile);
		properties.setProperty("clientKeyFile", clientKeyFile);
		properties.setProperty("clientKeyPassword", "secret");
		return properties;
	}

	@Test
	public void connectsWithItsClientCertificate() throws Exception {
		IoTConnectSDK sdk = new IoTConnectSDKImpl("tls", "secure1", "env1", null, twin -> {}, certificates("client.crt", "client.key"));
		sdk.sendData("[{\"uniqueId\":\"secure1\",\"time\":\"t\",\"data\":{\"temp\":21}}]");
		// The reading arrives under /d/0/d unchanged, which shows the TLS session carries data
		// once the constructor returns.
		assertEquals("[{\"temp\":21}]", platform.next("devices/secure1/", "mt", Constant.REPORTING).at("/d/0/d").toString());
		sdk.close();
	}

	@Test
	public void refusedCertificateOrMissingFileEndsTheStart() {
		// The constructor connects, so both failures surface from new rather than from a later
		// call.
		assertThrows(MqttException.class, () -> new IoTConnectSDKImpl("tls", "secure1", "env1", null, twin -> {},
				certificates("other-client.crt", "other-client.key")));
		assertThrows(NoSuchFileException.class, () -> new IoTConnectSDKImpl("tls", "secure1", "env1", null, twin -> {},
				certificates("client.crt", "missing.key")));
	}
}
