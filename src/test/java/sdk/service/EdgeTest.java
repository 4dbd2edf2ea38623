/*
 * Runs the SDK in edge mode. Numeric readings are aggregated per 5 s tumbling window and sent with
 * mt REPORTING_EDGE, one message per attribute. Each reading is also matched against the rules,
 * and a match sends RULE_MATCHED_EDGE and passes the rule's command to the callback. Two tests
 * build SDKToHub and AggregateProperty by hand to check the per-attribute window message and the
 * selective copy.
 */
package sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sdk.TestPlatform;
import sdk.common.CommonFunc;
import sdk.common.Constant;
import sdk.dao.AggregateProperty;
import sdk.dao.Gateway;
import sdk.dao.GatewayAttribute;
import sdk.dao.SDKToHub;
import sdk.dao.d2c.CloudResponse;

public class EdgeTest {

	private static final String EVENTS = "devices/edge1/messages/events";
	private static TestPlatform platform;
	private static IoTConnectSDK sdk;
	private static BlockingQueue<CloudResponse> commands = new LinkedBlockingQueue<>();

	@BeforeClass
	public static void start() throws Exception {
		platform = new TestPlatform(false);
		// temp2, a name that temp begins, in a second rule
		platform.editRegistry("\"humidity\"", "\"temp2\"");
		// Puts rule2, with condition temp2 > 50 and command cool, ahead of rule1 in the rule list.
		platform.editRegistry("[{\"g\": \"rule1\"", "[{\"g\": \"rule2\", \"con\": \"temp2 > 50\", \"att\": [{\"g\": \"temp2\"}], \"cmd\": \"cool\"}, {\"g\": \"rule1\"");
		sdk = new IoTConnectSDKImpl("edge", "edge1", "env1", commands::add, twin -> {}, platform.properties());
	}

	@AfterClass
	public static void stop() throws Exception {
		sdk.close();
		platform.close();
	}

	/**
	 * Every reading carries the same timestamp; only the data object varies.
	 */
	private static void send(String data) throws Exception {
		sdk.sendData("[{\"uniqueId\":\"edge1\",\"time\":\"2026-01-01T00:00:00.000Z\",\"data\":" + data + "}]");
	}

	@Test
	public void valuesAreAggregatedPerTumblingWindow() throws Exception {
		// start just after a boundary of the 5 s windows, so that all values fall in one
		Thread.sleep(5200 - System.currentTimeMillis() % 5000);
		platform.next(EVENTS, "mt", Integer.MIN_VALUE, 300); // drops what an earlier window sent
		for (int temp = 10; temp <= 30; temp += 10) {
			send("{\"temp\":" + temp + ",\"status\":\"on\",\"gps\":{\"lat\":" + temp + ",\"long\":\"x\"}}");
		}
		List<String> windows = new ArrayList<>();
		// Takes at most two window messages, waiting up to 6 s for each, since temp and gps come
		// as separate messages.
		for (JsonNode message; windows.size() < 2 && (message = platform.next(EVENTS, "mt", Constant.REPORTING_EDGE, 6000)) != null;) {
			windows.add(message.at("/d/0/d/0").toString());
		}
		// Arrival order of the two messages is not fixed, so sorting by text makes the comparison
		// stable.
		windows.sort(null);
		// temp's agt 63 selects all; gps's agt 9 is min and avg: [agt, min, sum, avg, count]
		assertEquals("[{\"gps\":{\"lat\":[9,10.0,60.0,20.0,3]}}, {\"temp\":[63,10.0,30.0,60.0,20.0,3,30.0]}]", windows.toString());
		// A window with no new readings sends nothing.
		assertNull(platform.next(EVENTS, "mt", Constant.REPORTING_EDGE, 5000));
	}

	@Test
	public void rulesSendMatchesAndHandOnTheirCommand() throws Exception {
		// The matched message holds the rule's guid and the triggering value as text under ln and
		// v; the rule's command reaches the callback.
		send("{\"temp\":60}");
		JsonNode matched = platform.next(EVENTS, "msgType", Constant.RULE_MATCHED_EDGE);
		assertEquals("rule1", matched.at("/data/0/ruleGuid").asText());
		assertEquals("[{\"ln\":\"temp\",\"v\":\"60\"}]", matched.at("/data/0/data/0/d").toString());
		assertEquals("fan on", commands.poll(1, TimeUnit.SECONDS).getCommand());

		// A reading that matches no rule sends nothing and passes on no command.
		send("{\"temp\":20}");
		assertNull(platform.next(EVENTS, "msgType", Constant.RULE_MATCHED_EDGE, 2000));
		assertNull(commands.poll());

		// Only temp2 is over 50 here, and the match reported is rule2 with its command cool.
		send("{\"temp\":1,\"temp2\":60}");
		assertEquals("rule2", platform.next(EVENTS, "msgType", Constant.RULE_MATCHED_EDGE).at("/data/0/ruleGuid").asText());
		assertEquals("cool", commands.poll(1, TimeUnit.SECONDS).getCommand());
	}

	@Test
	public void windowMessagePerAttributeBranch() throws Exception {
		// One gateway gets two edge attributes: gps, whose lat child uses MAX, and an unnamed
		// parent whose temp child, tagged t1, uses MIN.
		SDKToHub edge = new SDKToHub(null, Constant.REPORTING_EDGE, "dtg", null);
		Gateway gateway = new Gateway();
		gateway.setUniqueId("d1");
		gateway.getEdgeGatewayAttributes().add(new GatewayAttribute("gps", null, Constant.MAX, new Vector<>(List.of(aggregate("lat", "t1", 5F)))));
		gateway.getEdgeGatewayAttributes().add(new GatewayAttribute("", null, Constant.MIN, new Vector<>(List.of(aggregate("temp", "t1", 7F)))));
		edge.getGateways().add(gateway);

		// A child with no named parent is found by local name plus tag, so temp fails and tempt1
		// matches; each branch returns its data once, and asking again gives null.
		assertNull(edge.getSDKToHubForAttribute("temp", "t1"));
		// MIN alone gives the aggregate type 1 followed by min, sum and count; for gps, MAX gives
		// type 2 followed by max, sum and count.
		assertEquals("[{\"temp\":[1,7.0,7.0,1]}]", json(edge.getSDKToHubForAttribute("tempt1", "t1")));
		assertNull(edge.getSDKToHubForAttribute("tempt1", "t1"));
		assertEquals("[{\"gps\":{\"lat\":[2,5.0,5.0,1]}}]", json(edge.getSDKToHubForAttribute("gps", null)));
		assertNull(edge.getSDKToHubForAttribute("gps", null));
	}

	/**
	 * Calls reset first, then sets every statistic to one value with count 1, as if a single
	 * reading had been taken.
	 */
	private static AggregateProperty aggregate(String localName, String tag, Float value) {
		AggregateProperty property = new AggregateProperty();
		property.reset();
		property.setLocalName(localName);
		property.setTag(tag);
		property.setDataType(Constant.DATA_TYPE_NUMBER);
		property.setMin(value);
		property.setMax(value);
		property.setSum(value);
		property.setAverage(value);
		property.setLatestValue(value);
		property.setCount(1);
		return property;
	}

	private static String json(SDKToHub sdkToHub) throws Exception {
		return CommonFunc.getMapper().writeValueAsString(sdkToHub.getGateways().get(0).getGatewayAttributesList());
	}

	@Test
	public void selectiveCopyKeepsWhatTheAggregateTypeAsks() throws Exception {
		// For a number, MIN plus AVG keeps min and avg along with sum and count; for a string,
		// even all six bits (0x3F) keep only sum, count and the latest value.
		AggregateProperty number = aggregate("temp", "", 4F);
		assertEquals("{\"localName\":\"temp\",\"tag\":\"\",\"min\":4.0,\"sum\":4.0,\"count\":1,\"avg\":4.0}",
				CommonFunc.getMapper().writeValueAsString(new AggregateProperty(number, Constant.MIN | Constant.AVG)));
		number.setDataType(Constant.DATA_TYPE_STRING);
		assertEquals("{\"localName\":\"temp\",\"tag\":\"\",\"sum\":4.0,\"count\":1,\"lv\":4.0}",
				CommonFunc.getMapper().writeValueAsString(new AggregateProperty(number, 0x3F)));
	}
}
