/*
 * Example device program: starts the SDK for cpId, uniqueId and env, with an optional properties
 * file, prints each command and twin it receives, and sends each line of standard input with
 * sendData. At the end of input, or when the device could not start, it closes the SDK and ends.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import sdk.service.IoTConnectSDK;
import sdk.service.IoTConnectSDKImpl;

public class DeviceExample {

	public static void main(String[] args) throws Exception {
		Properties properties = new Properties();
		// The fourth argument is optional; without it the properties stay empty rather than null,
		// so the SDK still uses its default discovery URL.
		if (args.length > 3) {
			try (Reader reader = Files.newBufferedReader(Paths.get(args[3]))) {
				properties.load(reader);
			}
		}
		IoTConnectSDK sdk = new IoTConnectSDKImpl(args[0], args[1], args[2],
				command -> System.out.println("Command: uniqueId=" + command.getUniqueId() + " command=" + command.getCommand()
						+ " value=" + command.getValue() + " ack=" + command.getAck() + " ackId=" + command.getAckId()),
				twin -> System.out.println("Twin: " + twin), properties);
		// A null device list is taken to mean the device did not start, and input is then not
		// read.
		if (sdk.getDeviceList() != null) {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// Each line goes to sendData as a JSON list, so blank lines are skipped.
				if (!line.isBlank()) {
					sdk.sendData(line);
				}
			}
		}
		// Reached on both paths, so the connection and any edge scheduler are always closed.
		sdk.close();
	}
}
