/*
 * Runs the SDK end to end against the test platform. sendData splits readings into REPORTING and
 * FAULTY messages per device and drops unknown attributes and unknown devices. A device missing
 * from the registry never connects, and its calls publish nothing. Acks, data logs and twin
 * reports are published on their topics. Update commands still sync without a callback. close
 * followed by reConnect syncs again. All tests share one sdk, and one test closes and reconnects
 * it.
 */
package sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sdk.TestPlatform;
import sdk.common.Constant;

public class IoTConnectSDKImplTest {

	private static final String EVENTS = "devices/gateway1/messages/events";
	private static TestPlatform platform;
	private static IoTConnectSDK sdk;

	@BeforeClass
	public static void start() throws Exception {
		platform = new TestPlatform(false);
		sdk = new IoTConnectSDKImpl("demo", "gateway1", "env1", null, twin -> {}, platform.properties());
	}

	@AfterClass
	public static void stop() throws Exception {
		sdk.close();
		platform.close();
	}

	@Test
	public void sendDataSplitsValuesByValidationAndDevice() throws Exception {
		// The gateway's temp 25 and lat "1" pass, status broken and long "x" fail, and unknown is
		// dropped; child1 reports humidity while its temp appears in neither message; the
		// stranger's entry is dropped entirely.
		sdk.sendData("[{\"uniqueId\":\"gateway1\",\"time\":\"2026-01-01T00:00:00.000Z\",\"data\":{\"temp\":25,\"status\":\"broken\","
				+ "\"gps\":{\"lat\":\"1\",\"long\":\"x\"},\"unknown\":1}},"
				+ "{\"uniqueId\":\"child1\",\"time\":\"2026-01-01T00:00:01.000Z\",\"data\":{\"humidity\":40,\"temp\":1}},"
				+ "{\"uniqueId\":\"stranger\",\"time\":\"2026-01-01T00:00:01.000Z\",\"data\":{\"temp\":1}}]");

		JsonNode reporting = platform.next(EVENTS, "mt", Constant.REPORTING);
		assertEquals("demo", reporting.get("cpId").asText());
		assertEquals("demo-template", reporting.get("dtg").asText());
		// Every message carries an sdk header with language, version and the env given to the
		// constructor.
		assertEquals("{\"l\":\"M_JAVA\",\"v\":\"2.0\",\"e\":\"env1\"}", reporting.get("sdk").toString());
		assertEquals("[{\"id\":\"gateway1\",\"dt\":\"2026-01-01T00:00:00.000Z\",\"tg\":\"gw\",\"d\":[{\"temp\":25,\"gps\":{\"lat\":\"1\"}}]},"
				+ "{\"id\":\"child1\",\"dt\":\"2026-01-01T00:00:01.000Z\",\"tg\":\"ch\",\"d\":[{\"humidity\":40}]}]",
				reporting.get("d").toString());
		JsonNode faulty = platform.next(EVENTS, "mt", Constant.FAULTY);
		assertEquals("[{\"id\":\"gateway1\",\"dt\":\"2026-01-01T00:00:00.000Z\",\"tg\":\"gw\",\"d\":[{\"status\":\"broken\",\"gps\":{\"long\":\"x\"}}]}]",
				faulty.get("d").toString());

		// a message left empty is not sent
		sdk.sendData("{\"uniqueId\":\"gateway1\",\"time\":\"t\",\"data\":{\"unknown\":1}}");
		// The single object here holds only an unknown attribute, so both messages end up empty
		// and nothing is published within a second.
		assertNull(platform.next(EVENTS, null, 0, 1000));
	}

	@Test
	public void unregisteredDeviceDoesNotConnect() throws Exception {
		// The registry has no device with this id, so sync finds none, the device list stays null,
		// and neither sendData nor sendAck publishes anything under devices/.
		IoTConnectSDK stranger = new IoTConnectSDKImpl("demo", "stranger", "env1", null, twin -> {}, platform.properties());
		assertNull(stranger.getDeviceList());
		stranger.sendData("[{\"uniqueId\":\"gateway1\",\"time\":\"t\",\"data\":{\"temp\":25}}]");
		stranger.sendAck("{\"ackId\":\"a1\"}", Constant.ACK);
		assertNull(platform.next("devices/", null, 0, 1000));
		stranger.close();
	}

	@Test
	public void sendAckSendDataLogAndUpdateTwin() throws Exception {
		// The ack body is passed on unchanged under d, with the device's uniqueId and cpId added
		// around it.
		sdk.sendAck("{\"ackId\":\"a1\",\"st\":7}", Constant.ACK);
		JsonNode ack = platform.next(EVENTS, "mt", Constant.ACK);
		assertEquals("gateway1", ack.get("uniqueId").asText());
		assertEquals("demo", ack.get("cpId").asText());
		assertEquals("{\"ackId\":\"a1\",\"st\":7}", ack.get("d").toString());

		// sendDataLog publishes the same REPORTING message that sendData would.
		sdk.sendDataLog("demo", "[{\"uniqueId\":\"gateway1\",\"time\":\"t\",\"data\":{\"temp\":4}}]", "logged");
		assertEquals("[{\"temp\":4}]", platform.next(EVENTS, "mt", Constant.REPORTING).at("/d/0/d").toString());

		// The map is written as JSON on the reported-properties patch topic.
		sdk.updateTwin(Map.of("led", "on"));
		assertEquals("{\"led\":\"on\"}", platform.next("$iothub/twin/PATCH/properties/reported/", null, 0).toString());
	}

	@Test
	public void updateCommandsWithoutACallbackKeepTheConnection() throws Exception {
		// cmdType 17 and 21 are 0x11 and 0x15 in decimal; with no callback the SDK still syncs,
		// and the loop waits up to 100 × 100 ms for the new rule to appear.
		platform.editRegistry("\"r\": [],", "\"r\": [{\"g\": \"rule9\"}],");
		for (String cmdType : new String[] { "17", "21" }) {
			platform.publish("devices/gateway1/messages/devicebound/", "{\"cmdType\":\"" + cmdType + "\",\"data\":{\"uniqueId\":\"gateway1\"}}");
		}
		for (int i = 0; i < 100 && ((IoTConnectSDKImpl) sdk).getSyncResponse().getResponse().getRules().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals("rule9", ((IoTConnectSDKImpl) sdk).getSyncResponse().getResponse().getRules().get(0).getGuid());
		platform.next("devices/", "cmdType", 21, 1000); // drops the commands, which the broker showed the tests too
	}

	@Test
	public void closeAndReConnect() throws Exception {
		// The registry is edited after close, so the new topic can only come from the sync that
		// reConnect performs.
		sdk.close();
		// reConnect syncs again: the protocol's new topic shows it
		platform.editRegistry("devices/{id}/messages/events", "devices/{id}/messages/events2");
		sdk.reConnect();
		sdk.sendData("[{\"uniqueId\":\"gateway1\",\"time\":\"t\",\"data\":{\"temp\":5}}]");
		assertEquals("[{\"temp\":5}]", platform.next(EVENTS + "2", "mt", Constant.REPORTING).at("/d/0/d").toString());
		// The original topic is restored so that later tests in this class publish to the usual
		// events topic.
		platform.editRegistry("devices/{id}/messages/events2", "devices/{id}/messages/events");
	}
}
