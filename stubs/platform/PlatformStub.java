/*
 * Stand-in for the platform's HTTP side and its twin answer, for runs and tests on this machine;
 * it is not the platform. Discovery answers any GET under /api/sdk/ with this server's baseUrl;
 * sync (POST baseUrl + "sync") answers from a device registry file, read at each request, which
 * holds per cpId: dtg, ee, at, the protocol ("{id}" stands for the device's uniqueId), the
 * template's sections, the devices and their twins. The twin GET that a device publishes at
 * connect is answered on the broker with the twin of the device that synced last.
 * Arguments: HTTP port, registry file, broker URI (as tcp://127.0.0.1:1883).
 */
package platform;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import sdk.dao.template.Response;

public class PlatformStub {

	private static final ObjectMapper mapper = new ObjectMapper();
	private static final Map<String, String> SECTIONS = Map.of("attribute", "att", "setting", "set", "protocol", "p",
			"device", "d", "sdkConfig", "sc", "rule", "r");
	private volatile JsonNode lastTwin;

	public static void main(String[] args) throws Exception {
		new PlatformStub().start(Integer.parseInt(args[0]), Paths.get(args[1]), args[2]);
	}

	/**
	 * Returns the server; port 0 picks a free one.
	 */
	public HttpServer start(int port, Path registry, String broker) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
		server.createContext("/api/sdk/", exchange -> reply(exchange, mapper.createObjectNode().put("baseUrl", baseUrl)));
		server.createContext("/api/sync", exchange -> reply(exchange, sync(mapper.readTree(exchange.getRequestBody()), registry)));
		server.start();

		MqttClient twinClient = new MqttClient(broker, "platform-stub-" + server.getAddress().getPort(), new MemoryPersistence());
		twinClient.connect();
		twinClient.subscribe("$iothub/twin/GET/#", 0, (topic, message) -> {
			if (lastTwin != null) {
				// Always answers with $rid=0 and the twin of whichever device synced last, where
				// IoT Hub echoes the request's $rid and answers each device with its own twin.
				twinClient.publish("$iothub/twin/res/200/?$rid=0", new MqttMessage(lastTwin.toString().getBytes(StandardCharsets.UTF_8)));
			}
		});
		return server;
	}

	private JsonNode sync(JsonNode request, Path registry) throws IOException {
		String cpId = request.path("cpId").asText();
		String uniqueId = request.path("uniqueId").asText();
		JsonNode entry = mapper.readTree(registry.toFile()).path(cpId);
		ObjectNode response = mapper.createObjectNode().put("rc", Response.DEVICE_NOT_FOUND);
		for (JsonNode device : entry.path("d")) {
			if (device.path("id").asText().equals(uniqueId)) {
				response.put("rc", Response.OK).put("cpId", cpId);
				response.set("dtg", entry.get("dtg"));
				response.set("ee", entry.get("ee"));
				response.set("at", entry.get("at"));
				for (Map.Entry<String, String> section : SECTIONS.entrySet()) {
					if (request.path("option").path(section.getKey()).asBoolean()) {
						response.set(section.getValue(), mapper.readTree(entry.path(section.getValue()).toString().replace("{id}", uniqueId)));
					}
				}
				lastTwin = entry.path("twin").get(uniqueId);
			}
		}
		return mapper.createObjectNode().set("d", response);
	}

	private static void reply(HttpExchange exchange, JsonNode body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
