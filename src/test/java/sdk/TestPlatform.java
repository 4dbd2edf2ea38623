/*
 * Sets up a local test environment: a mosquitto process on ports chosen at start, a PlatformStub
 * HTTP server that serves this test's copy of the registry with its ports rewritten, and a
 * recorder client that queues every message seen under devices/ and $iothub/. Tests point the SDK
 * at it through properties(), read what was published with next, and inject messages with publish.
 * stopBroker and startBroker restart the broker on the same port. The constructor and close both
 * delete the offline data file, so each test starts without one.
 */
package sdk;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import platform.PlatformStub;
import sdk.common.CommonFunc;
import sdk.common.Constant;

/**
 * What the tests run against: mosquitto on free loopback ports, the platform's stand-in on a copy
 * of stubs/registry.json that points at it, and a client recording what reaches the broker.
 */
public class TestPlatform implements AutoCloseable {

	public static final String EVENTS = "devices/";
	public final Path dir;
	public final Path registry;
	/**
	 * Each port comes from binding a socket to port 0 and closing it, and is then written into the
	 * broker config.
	 */
	public final int port = freePort();
	public final int tlsPort = freePort();
	private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
	private Process mosquitto;
	private MqttClient recorder;
	private HttpServer stub;

	/**
	 * With tls, the broker is set up as stubs/mosquitto.conf says, with certificates that
	 * stubs/certs.sh makes in dir/certs.
	 */
	public TestPlatform(boolean tls) throws Exception {
		dir = Files.createTempDirectory("sdk");
		dir.toFile().setExecutable(true, false);
		// Without tls, only a plain anonymous listener on loopback is written; its 1883 is
		// replaced by port below.
		String settings = "listener 1883 127.0.0.1\nallow_anonymous true\n";
		if (tls) {
			new ProcessBuilder("bash", "stubs/certs.sh", dir.resolve("certs").toString()).inheritIO().start().waitFor();
			// Points the config's certs/ paths at this test's directory; the 1883 and 8883 in it
			// are then replaced by the two chosen ports.
			settings = Files.readString(Paths.get("stubs/mosquitto.conf")).replace("certs/", dir.resolve("certs") + "/");
		}
		Files.writeString(dir.resolve("mosquitto.conf"), settings.replace("1883", String.valueOf(port))
				.replace("8883", String.valueOf(tlsPort)));
		registry = dir.resolve("registry.json");
		// The first edit copies stubs/registry.json into dir, and the second edits that copy, so
		// both replacements land in one file.
		editRegistry("1883", String.valueOf(port));
		editRegistry("8883", String.valueOf(tlsPort));
		Files.deleteIfExists(Constant.DATA_FILE);
		startBroker();
		// Port 0 lets the stub pick its own port, which properties() reads back from its address.
		stub = new PlatformStub().start(0, registry, "tcp://127.0.0.1:" + port);
	}

	private static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void editRegistry(String text, String replacement) throws Exception {
		// The template is read only while no copy exists; later edits build on the copy.
		// Replacement is plain text, so every occurrence changes.
		Path source = Files.exists(registry) ? registry : Paths.get("stubs/registry.json");
		Files.writeString(registry, Files.readString(source).replace(text, replacement));
	}

	public Properties properties() {
		Properties properties = new Properties();
		properties.setProperty("discoveryUrl", "http://127.0.0.1:" + stub.getAddress().getPort()
				+ "/api/sdk/cpid/%s/lang/%s/ver/%s/env/%s");
		return properties;
	}

	public void startBroker() throws Exception {
		mosquitto = new ProcessBuilder("mosquitto", "-c", dir.resolve("mosquitto.conf").toString())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(dir.resolve("mosquitto.log").toFile())).start();
		// Tries up to 101 connects 50 ms apart, about five seconds in all, and then rethrows the
		// last error.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
		// The nanoTime suffix gives each restart a fresh client id, so the new recorder cannot
		// collide with an earlier one.
		recorder = new MqttClient("tcp://127.0.0.1:" + port, "recorder-" + System.nanoTime(), new MemoryPersistence());
		recorder.connect();
		for (String topic : new String[] { EVENTS + "#", "$iothub/#" }) {
			// Each message is queued as its topic and its payload decoded with the platform's
			// default charset.
			recorder.subscribe(topic, 1, (name, message) -> received.add(new String[] { name, new String(message.getPayload()) }));
		}
	}

	public void stopBroker() throws Exception {
		// Waits no time for work in progress and gives the disconnect at most 100 ms before the
		// broker process is ended.
		recorder.disconnectForcibly(0, 100);
		recorder.close();
		mosquitto.destroy();
		mosquitto.waitFor();
	}

	public void publish(String topic, String payload) throws Exception {
		recorder.publish(topic, new MqttMessage(payload.getBytes()));
	}

	/**
	 * The next message on a topic starting with the prefix whose field has the value (any message
	 * when field is null), within the time; null when none came. Messages passed over are dropped.
	 */
	public JsonNode next(String topicPrefix, String field, int value, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Each poll waits only for the time that remains, so the call ends by the deadline; a zero
		// or negative wait returns at once.
		for (String[] message; (message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			JsonNode json = message[0].startsWith(topicPrefix) ? CommonFunc.getMapper().readTree(message[1]) : null;
			// asInt(-1) reads a missing field as -1, so such a message matches only when value is
			// -1.
			if (json != null && (field == null || json.path(field).asInt(-1) == value)) {
				return json;
			}
		}
		return null;
	}

	public JsonNode next(String topicPrefix, String field, int value) throws Exception {
		// Waits up to ten seconds.
		return next(topicPrefix, field, value, 10000);
	}

	@Override
	public void close() throws Exception {
		stopBroker();
		stub.stop(0);
		Files.deleteIfExists(Constant.DATA_FILE);
	}
}
