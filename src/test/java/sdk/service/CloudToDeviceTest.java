/*
 * Covers messages from the cloud to the device. Commands published on the gateway's devicebound
 * topic reach the command callback as CloudResponse objects. The twin reaches the twin callback at
 * connect and again on each desired patch. Update commands make the SDK sync one section again
 * from the edited registry, and the password update also reconnects. All tests share one sdk and
 * the platform's registry, so edits made in one test persist for the others in this class.
 */
package sdk.service;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sdk.TestPlatform;
import sdk.common.CommonFunc;
import sdk.common.Constant;
import sdk.dao.d2c.CloudResponse;
import sdk.dao.template.Response;

public class CloudToDeviceTest {

	private static final String COMMANDS = "devices/gateway1/messages/devicebound/";
	private static TestPlatform platform;
	private static IoTConnectSDKImpl sdk;
	/**
	 * Both callbacks only add to these queues; tests poll with a timeout so they wait for the MQTT
	 * thread to deliver.
	 */
	private static BlockingQueue<CloudResponse> commands = new LinkedBlockingQueue<>();
	private static BlockingQueue<Object> twins = new LinkedBlockingQueue<>();

	@BeforeClass
	public static void start() throws Exception {
		platform = new TestPlatform(false);
		sdk = new IoTConnectSDKImpl("demo", "gateway1", "env1", commands::add, twins::add, platform.properties());
	}

	@AfterClass
	public static void stop() throws Exception {
		sdk.close();
		platform.close();
	}

	/**
	 * Sends a command carrying the given cmdType and returns the command text of the next
	 * callback; if none arrives within 10 s, poll yields null and the call throws.
	 */
	private static String command(String cmdType) throws Exception {
		platform.publish(COMMANDS, "{\"cmdType\":\"" + cmdType + "\",\"data\":{\"uniqueId\":\"gateway1\",\"command\":\"led on\","
				+ "\"value\":\"1\",\"ack\":true,\"ackId\":\"a1\"}}");
		return commands.poll(10, TimeUnit.SECONDS).getCommand();
	}

	@Test
	public void commandsReachTheCallback() throws Exception {
		assertEquals("led on", command("0x01"));
		platform.publish(COMMANDS, "{\"cmdType\":\"0x02\",\"data\":{\"uniqueId\":\"gateway1\",\"command\":\"ota\",\"ack\":true,\"ackId\":\"f9\"}}");
		CloudResponse firmware = commands.poll(10, TimeUnit.SECONDS);
		// A firmware command without a value still carries uniqueId, command, ack and ackId
		// through to the callback.
		assertEquals("gateway1 ota true f9", firmware.getUniqueId() + " " + firmware.getCommand() + " " + firmware.getAck() + " " + firmware.getAckId());
		// Writing and reading back through the shared mapper keeps uniqueId and ackId, so
		// CloudResponse serializes both ways.
		CloudResponse parsed = CommonFunc.getMapper().readValue(CommonFunc.getMapper().writeValueAsString(firmware), CloudResponse.class);
		assertEquals("gateway1 f9", parsed.getUniqueId() + " " + parsed.getAckId());
	}

	@Test
	public void twinAtStartAndDesiredPatches() throws Exception {
		// The first twin is the whole twin answered at connect; a later desired patch is handed
		// over alone, as a map of its keys.
		assertEquals("{desired={led=off}, reported={led=off}}", String.valueOf(twins.poll(10, TimeUnit.SECONDS)));
		platform.publish(Constant.TWIN_PROPERTY_SUBTOPIC + "?$version=2", "{\"led\":\"on\"}");
		assertEquals("{led=on}", String.valueOf(twins.poll(10, TimeUnit.SECONDS)));
	}

	@Test
	public void updateCommandsResyncTheirSection() throws Exception {
		// The registry is edited before the commands, so each sync sees the new section.
		platform.editRegistry("\"interval\"", "\"rate\"");
		platform.editRegistry("\"0to100\"", "\"0to50\"");
		platform.editRegistry("{\"id\": \"child1\", \"tg\": \"ch\"}", "{\"id\": \"child2\", \"tg\": \"ch\"}");
		platform.editRegistry("\"r\": [],", "\"r\": [{\"g\": \"rule9\"}],");
		// The Response is fetched once, before the commands, yet later shows the new settings and
		// rules, so the SDK fills the same object in place.
		Response response = sdk.getSyncResponse().getResponse();

		// For update commands the callback receives the cmdType followed by the section name
		// instead of the payload's command.
		assertEquals("0x10 : ATTRIBUTE_INFO_UPDATE", command("0x10"));
		assertEquals("0to50", sdk.getAttributesList().get(2).getChildAttributes().get(0).getDataValidation());
		assertEquals("0x11 : SETTING_INFO_UPDATE", command("0x11"));
		assertEquals("rate", response.getSettings().get(0).getLocalName());
		assertEquals("0x13 : DEVICE_INFO_UPDATE", command("0x13"));
		assertEquals("child2", sdk.getDeviceList().get(1).getUniqueId());
		assertEquals("0x15 : RULE_INFO_UPDATE", command("0x15"));
		assertEquals("rule9", response.getRules().get(0).getGuid());
	}

	@Test
	public void passwordUpdateResyncsTheProtocolAndReconnects() throws Exception {
		// After the password update the SDK syncs the protocol again and reconnects, so data goes
		// to the new events3 topic, and commands and twin patches still arrive on the new
		// connection.
		platform.editRegistry("devices/{id}/messages/events", "devices/{id}/messages/events3");
		assertEquals("0x12 : PASSWORD_INFO_UPDATE", command("0x12"));
		sdk.sendData("[{\"uniqueId\":\"gateway1\",\"time\":\"t\",\"data\":{\"temp\":3}}]");
		assertEquals("[{\"temp\":3}]", platform.next("devices/gateway1/messages/events3", "mt", 0).at("/d/0/d").toString());
		assertEquals("led on", command("0x01"));
		platform.publish(Constant.TWIN_PROPERTY_SUBTOPIC + "?$version=3", "{\"led\":\"dim\"}");
		assertEquals("{led=dim}", String.valueOf(twins.poll(10, TimeUnit.SECONDS)));
	}
}
