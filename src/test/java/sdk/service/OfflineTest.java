/*
 * While the broker is down, sendData appends each message as one line of Constant.DATA_FILE. Once
 * the broker is back, the stored messages are delivered in order ahead of new ones, and the file
 * is emptied. cmdType 153 marks the device as bad: the file is removed, and later readings are
 * neither sent nor stored.
 */
package sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sdk.TestPlatform;
import sdk.common.Constant;

public class OfflineTest {

	private static final String EVENTS = "devices/gateway1/messages/events";
	private static TestPlatform platform;
	private static IoTConnectSDK sdk;
	private static BlockingQueue<Object> twins = new LinkedBlockingQueue<>();

	@BeforeClass
	public static void start() throws Exception {
		platform = new TestPlatform(false);
		sdk = new IoTConnectSDKImpl("demo", "gateway1", "env1", null, twins::add, platform.properties());
	}

	@AfterClass
	public static void stop() throws Exception {
		sdk.close();
		platform.close();
	}

	private static void send(int temp) throws Exception {
		sdk.sendData("[{\"uniqueId\":\"gateway1\",\"time\":\"t\",\"data\":{\"temp\":" + temp + "}}]");
	}

	@Test
	public void storedWhileOfflineSentFirstOnceBackThenDroppedForABadDevice() throws Exception {
		platform.stopBroker();
		send(1);
		send(2);
		// Two sends while offline give two stored lines.
		assertEquals(2, Files.readAllLines(Constant.DATA_FILE).size());
		platform.startBroker();
		send(3);
		// Messages 1 and 2 from the file arrive before 3, in the order they were stored.
		for (int temp = 1; temp <= 3; temp++) {
			assertEquals("[{\"temp\":" + temp + "}]", platform.next(EVENTS, "mt", 0).at("/d/0/d").toString());
		}
		assertEquals(0, Files.size(Constant.DATA_FILE));
		// Earlier twins are cleared so that the poll sees only this patch, which shows the
		// reconnected session still receives them.
		twins.clear();
		platform.publish(Constant.TWIN_PROPERTY_SUBTOPIC + "?$version=2", "{\"led\":\"on\"}");
		assertEquals("{led=on}", String.valueOf(twins.poll(10, TimeUnit.SECONDS)));

		// 153: the device is bad; nothing more is sent or stored
		platform.publish("devices/gateway1/messages/devicebound/", "{\"cmdType\":\"153\"}");
		// Waits up to 200 × 100 ms for the SDK to remove the data file.
		for (int i = 0; i < 200 && Files.exists(Constant.DATA_FILE); i++) {
			Thread.sleep(100);
		}
		assertFalse(Files.exists(Constant.DATA_FILE));
		// After 153, a reading is neither published nor written, so the file stays absent.
		send(4);
		assertNull(platform.next(EVENTS, null, 0, 1000));
		assertFalse(Files.exists(Constant.DATA_FILE));
	}
}
