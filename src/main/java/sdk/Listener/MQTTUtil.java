/*
 * Connects a device to an MQTT broker using connection details from a sync response, publishes
 * telemetry and twin updates, and handles cloud commands arriving on the subscribed topics. A
 * single shared instance holds the live client, publish topic and callbacks. init must run before
 * send, updateTwin or any incoming message. Outgoing messages that cannot be delivered go to
 * DataLogger and are replayed in order before the next successful publish. Incoming commands
 * either forward data to the SDK callback, re-sync one part of the cached configuration over HTTP,
 * rebuild the client with new credentials, or shut everything down when the device is flagged bad.
 */
package sdk.Listener;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sdk.common.CommonFunc;
import sdk.common.Constant;
import sdk.common.SecurityHelper;
import sdk.dao.SyncArguments;
import sdk.dao.d2c.CloudResponse;
import sdk.dao.d2c.D2CResponse;
import sdk.dao.template.Protocol;
import sdk.dao.template.SyncData;
import sdk.service.IoTConnectSDK;
import sdk.service.IoTConnectSDKImpl;
import sdk.service.SDKCallback;
import sdk.service.TwinCallback;

/**
 * Acts as both the Paho callback for its own client and the sender the SDK publishes through, so
 * client replacement always re-registers this instance as the callback.
 */
public class MQTTUtil implements MqttCallback, SenderService {

	private static Logger logger = LoggerFactory.getLogger(MQTTUtil.class);
	/**
	 * Shared instance; send, badDevice and reconnectOnConnectionLost read the bad-device flag
	 * through it rather than through this.
	 */
	private static MQTTUtil mqttUtil;
	/**
	 * Replaced in the password-change branch and on reconnect, so code must not keep a reference
	 * across those calls.
	 */
	private MqttClient mqttClient;
	private String broker;
	/**
	 * One in-memory store reused by every client this instance creates.
	 */
	private MemoryPersistence persistence = new MemoryPersistence();
	/**
	 * Set from the sync protocol; both live sends and offline replays publish here.
	 */
	private String pubTopic;
	private IoTConnectSDK iotConnectSDK;
	private IoTConnectSDKImpl ioTConnectSDKImpl;
	private SDKCallback sdkCallback;
	private TwinCallback twinCallback;
	/**
	 * Stays null until setUniqueId is called, and while null a reconnect attempt does nothing.
	 */
	private String uniqueId = null;
	/**
	 * Once true, send drops messages and reconnect is skipped; only setIsBadDevice clears it.
	 */
	private Boolean isBadDevice = false;

	public Boolean getIsBadDevice() {
		return isBadDevice;
	}

	public void setIsBadDevice(Boolean isBadDevice) {
		this.isBadDevice = isBadDevice;
	}

	private MQTTUtil() {
	}

	/**
	 * Creates the instance lazily on first call and returns the same object afterwards.
	 */
	public static MQTTUtil getInstance() {
		if (mqttUtil == null) {
			mqttUtil = new MQTTUtil();
		}
		return mqttUtil;
	}

	/**
	 * Passes auth type 0 and no properties, so the certificate TLS branch below is skipped.
	 */
	public void init(Protocol syncProtocol, IoTConnectSDK iotConnectSDK, SDKCallback sdkCallback,
			TwinCallback twinCallback, IoTConnectSDKImpl ioTConnectSDKImpl) throws Exception {
		this.init(syncProtocol, iotConnectSDK, sdkCallback, 0, null, twinCallback, ioTConnectSDKImpl);
	}

	/**
	 * Builds the broker URL, optionally installs a certificate-based socket factory, connects,
	 * then subscribes to the command and twin topics. Fields used by messageArrived are assigned
	 * only at the end.
	 */
	public void init(Protocol syncProtocol, IoTConnectSDK iotConnectSDK, SDKCallback sdkCallback, Integer authType,
			Properties prop, TwinCallback twinCallback, IoTConnectSDKImpl ioTConnectSDKImpl) throws Exception {

		broker = ((syncProtocol.getUserName() == null ? "tcp" : "ssl") + "://" + syncProtocol.getHost() + ":"
				+ (syncProtocol.getPort() == null ? "1883" : syncProtocol.getPort()));

		mqttClient = new MqttClient(broker, syncProtocol.getClientId(), persistence);
		MqttConnectOptions connOpts = new MqttConnectOptions();
		connOpts.setCleanSession(true);

		// Auth types 2 and 3 use certificate based TLS
		if (authType != null && (authType.intValue() == Constant.AUTH_TYPE_SELF_SIGN || authType.intValue() == Constant.AUTH_TYPE_CA_SIGN)) {
			// Empty defaults are what SecurityHelper receives when prop is null.
			String filePath = "";
			String caFile = "";
			String clientCrtFile = "";
			String clientKeyFile = "";
			String clientKeyPassword = "";

			if (prop != null) {
				filePath = prop.getProperty("filePath", "");
				caFile = prop.getProperty("caFile", "");
				clientCrtFile = prop.getProperty("clientCrtFile", "");
				clientKeyFile = prop.getProperty("clientKeyFile", "");
				clientKeyPassword = prop.getProperty("clientKeyPassword", "");
				logger.debug(" clientCrtFile " + clientCrtFile);
			}

			SSLSocketFactory socketFactory = SecurityHelper.createSocketFactory(filePath, caFile, clientCrtFile,
					clientKeyFile, clientKeyPassword);
			connOpts.setSocketFactory(socketFactory);
		}

		if (syncProtocol.getUserName() != null)
			connOpts.setUserName(syncProtocol.getUserName());

		if (syncProtocol.getPassword() != null)
			connOpts.setPassword(syncProtocol.getPassword().toCharArray());

		// The callback is set before subscribing, so messages on the new subscriptions reach
		// messageArrived.
		mqttClient.connect(connOpts);
		mqttClient.setCallback(this);
		pubTopic = syncProtocol.getPubTopic();
		mqttClient.subscribe(syncProtocol.getSubTopic(), 0);

		// Both twin topics use QoS 0; the response topic is dropped again after the first twin
		// message arrives.
		mqttClient.subscribe("$iothub/twin/PATCH/properties/desired/#", 0);
		mqttClient.subscribe("$iothub/twin/res/#", 0);
		// Sends a fixed text on the twin response topic right after connecting.
		MqttMessage twinPayload = new MqttMessage("Twin updated successfully".getBytes());
		mqttClient.publish(Constant.TWIN_RESPONSE_PUBTOPIC, twinPayload);

		this.iotConnectSDK = iotConnectSDK;
		this.ioTConnectSDKImpl = ioTConnectSDKImpl;
		this.sdkCallback = sdkCallback;
		this.twinCallback = twinCallback;
	}

	/**
	 * Publishes with QoS 1. A bad device drops the message without storing it.
	 */
	@Override
	public void send(String msg) throws MqttPersistenceException, MqttException {

		if (!mqttUtil.getIsBadDevice()) {
			MqttMessage message = new MqttMessage(msg.getBytes());
			message.setQos(1);

			try {
				// Stored messages are flushed first so they reach the broker before the new one.
				if (CommonFunc.isInternetAvailable()) {
					sendOfflineData(mqttClient);
				}
				mqttClient.publish(pubTopic, message);
			}

			catch (MqttException me) {
				// On not-connected, one reconnect is tried. If it succeeds, the backlog and this
				// message are sent; if it fails, the message is stored. An exception from the
				// retry publish propagates to the caller.
				if (me.getReasonCode() == MqttException.REASON_CODE_CLIENT_NOT_CONNECTED) {
					if (reconnectOnConnectionLost()) {
						sendOfflineData(mqttClient);
						mqttClient.publish(pubTopic, message);
					} else {
						DataLogger.write(msg);
					}
				} else {
					// Any other MQTT error stores the message for later replay instead of
					// rethrowing.
					DataLogger.write(msg);
					logger.error("send", me);
				}
			}
		}
	}

	/**
	 * A closed client cannot be reused, so callers that continue afterwards must create a new
	 * MqttClient, as the password branch does.
	 */
	public void close() throws MqttException {
		// Without quiescing, which from messageArrived (0x12, 153) would wait the whole 30 s for
		// that call itself to end; Paho never completes a forced DISCONNECT, so its wait is short.
		mqttClient.disconnectForcibly(0, 100);
		mqttClient.close();
	}

	/**
	 * Only logs; reconnection happens lazily the next time send hits a not-connected error.
	 */
	@Override
	public void connectionLost(Throwable cause) {
		logger.debug("MQTT Connection Lost");
	}

	/**
	 * Every payload, twin ones included, is parsed as D2CResponse first. Branches are then tested
	 * in order: bad device, then twin topic, then the numeric command types. A command matching
	 * none of them is ignored.
	 */
	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		SyncArguments syncArgs = null;
		String templateData = null;
		SyncData syncResponse = null;
		boolean rule = false;
		boolean sdkConfig = false;
		boolean device = false;
		boolean protocol = false;
		boolean setting = false;
		boolean attribute = false;

		// Acknowledges the message before processing, so an exception below does not stop the
		// acknowledgement.
		mqttClient.messageArrivedComplete(message.getId(), 0);
		D2CResponse d2cResponse = mapper.readValue(new String(message.getPayload()), D2CResponse.class);
		Integer cmdType = null;

		// A missing cmdType becomes 0. Integer.decode accepts decimal or hex, so "16" and "0x10"
		// both give 16.
		if (d2cResponse.getCmdType() == null) {
			cmdType = 0;
		} else {
			cmdType = Integer.decode(d2cResponse.getCmdType());
		}
		// Command 153 marks the device as bad
		if (Constant.BAD_DEVICE == cmdType.intValue()) {

			// Checked before the topic test, so a bad-device command on a twin topic still shuts
			// the client down.
			mqttUtil.badDevice();

		} else if (topic.contains(Constant.TWIN_PROPERTY_SUBTOPIC)
				|| topic.contains(Constant.TWIN_RESPONSE_SUBTOPIC)) {

			Map<String, String> twinProperties = mapper.readValue(message.getPayload(), Map.class);
			// After the first twin message, responses on this topic stop arriving until init
			// subscribes again.
			mqttClient.unsubscribe("$iothub/twin/res/#");
			twinCallback.twinCallBackMethod(twinProperties);
		} else if (Constant.D2C_OK == cmdType.intValue() || Constant.OTA_UPDATE == cmdType.intValue()) {

			// D2C_OK and OTA_UPDATE forward the command data unchanged; no sync call is made.
			if (sdkCallback != null) {
				CloudResponse cloudResponse = new CloudResponse(d2cResponse.getD2cData());
				sdkCallback.sdkCallbackMethod(cloudResponse);

			}
		}
		// Attribute info update
		else if (Constant.D2C_ATTRIBUTE_CHANGED == cmdType.intValue()) {

			// Each sync branch sets exactly one of the six flags, asking the server for only that
			// part of the configuration.
			attribute = true;
			syncArgs = new SyncArguments(iotConnectSDK.getCpId(), d2cResponse.getD2cData().getUniqueId(), attribute,
					setting, protocol, device, sdkConfig, rule);

			// POSTs the JSON arguments to the discovery base URL plus "sync". The response is
			// parsed into a fresh SyncData.
			templateData = CommonFunc.getData(ioTConnectSDKImpl.getDiscoveryResponse().getBaseUrl() + "sync", null,
					mapper.writeValueAsString(syncArgs), Constant.Method.POST);

			syncResponse = mapper.readValue(templateData, SyncData.class);

			// Only the attributes in the cached sync response are replaced; other parts keep their
			// old values.
			ioTConnectSDKImpl.getSyncResponse().getResponse().setAttributes(syncResponse.getResponse().getAttributes());
			CloudResponse cloudResponse = new CloudResponse(d2cResponse.getD2cData());
			cloudResponse.setCommand(d2cResponse.getCmdType() + " : ATTRIBUTE_INFO_UPDATE");
			if (sdkCallback != null)
				sdkCallback.sdkCallbackMethod(cloudResponse);
		}
		// Setting info update
		else if (Constant.D2C_SETTING_CHANGED == cmdType.intValue()) {

			setting = true;
			syncArgs = new SyncArguments(iotConnectSDK.getCpId(), d2cResponse.getD2cData().getUniqueId(), attribute,
					setting, protocol, device, sdkConfig, rule);

			templateData = CommonFunc.getData(ioTConnectSDKImpl.getDiscoveryResponse().getBaseUrl() + "sync", null,
					mapper.writeValueAsString(syncArgs), Constant.Method.POST);

			syncResponse = mapper.readValue(templateData, SyncData.class);

			// Only the settings are replaced in the cached sync response.
			ioTConnectSDKImpl.getSyncResponse().getResponse().setSettings(syncResponse.getResponse().getSettings());

			CloudResponse cloudResponse = new CloudResponse(d2cResponse.getD2cData());
			cloudResponse.setCommand(d2cResponse.getCmdType() + " : SETTING_INFO_UPDATE");
			if (sdkCallback != null)
				sdkCallback.sdkCallbackMethod(cloudResponse);
		}
		// Password info update: resync the protocol and reconnect
		else if (Constant.D2C_PASSWORD_CHANGED == cmdType.intValue()) {

			// The old subscribe topic is released and the client closed before the protocol is
			// resynced, because a new client with the new credentials replaces the current one.
			protocol = true;
			// The sub topic comes from the cached protocol, which must still hold the old value
			// because setProtocol runs later.
			mqttClient.unsubscribe(ioTConnectSDKImpl.getSyncResponse().getResponse().getProtocol().getSubTopic());
			close();
			syncArgs = new SyncArguments(iotConnectSDK.getCpId(), d2cResponse.getD2cData().getUniqueId(), attribute,
					setting, protocol, device, sdkConfig, rule);

			templateData = CommonFunc.getData(ioTConnectSDKImpl.getDiscoveryResponse().getBaseUrl() + "sync", null,
					mapper.writeValueAsString(syncArgs), Constant.Method.POST);

			syncResponse = mapper.readValue(templateData, SyncData.class);

			ioTConnectSDKImpl.getSyncResponse().getResponse().setProtocol(syncResponse.getResponse().getProtocol());

			// Same URL rule as init, applied to the freshly synced protocol.
			broker = ((syncResponse.getResponse().getProtocol().getUserName() == null ? "tcp" : "ssl") + "://"
					+ syncResponse.getResponse().getProtocol().getHost() + ":" + (syncResponse.getResponse()
							.getProtocol().getPort() == null ? "1883" : syncResponse.getResponse().getProtocol().getPort()));

			// The new client reuses the shared persistence. Its options set only user name and
			// password.
			mqttClient = new MqttClient(broker, syncResponse.getResponse().getProtocol().getClientId(), persistence);
			MqttConnectOptions connOpts = new MqttConnectOptions();
			connOpts.setCleanSession(true);

			if (syncResponse.getResponse().getProtocol().getUserName() != null)
				connOpts.setUserName(syncResponse.getResponse().getProtocol().getUserName());

			if (syncResponse.getResponse().getProtocol().getPassword() != null)
				connOpts.setPassword(syncResponse.getResponse().getProtocol().getPassword().toCharArray());

			mqttClient.connect(connOpts);
			mqttClient.setCallback(this);
			pubTopic = syncResponse.getResponse().getProtocol().getPubTopic();
			mqttClient.subscribe(syncResponse.getResponse().getProtocol().getSubTopic(), 0);
			// Only the command and desired-property topics are subscribed here.
			mqttClient.subscribe("$iothub/twin/PATCH/properties/desired/#", 0);

			CloudResponse cloudResponse = new CloudResponse(d2cResponse.getD2cData());
			cloudResponse.setCommand(d2cResponse.getCmdType() + " : PASSWORD_INFO_UPDATE");
			if (sdkCallback != null)
				sdkCallback.sdkCallbackMethod(cloudResponse);
		}
		// Device info update
		else if (Constant.D2C_DEVICE_CHANGED == cmdType.intValue()) {

			device = true;
			syncArgs = new SyncArguments(iotConnectSDK.getCpId(), d2cResponse.getD2cData().getUniqueId(), attribute,
					setting, protocol, device, sdkConfig, rule);

			templateData = CommonFunc.getData(ioTConnectSDKImpl.getDiscoveryResponse().getBaseUrl() + "sync", null,
					mapper.writeValueAsString(syncArgs), Constant.Method.POST);

			syncResponse = mapper.readValue(templateData, SyncData.class);

			// Only the devices are replaced in the cached sync response.
			ioTConnectSDKImpl.getSyncResponse().getResponse().setDevices(syncResponse.getResponse().getDevices());
			CloudResponse cloudResponse = new CloudResponse(d2cResponse.getD2cData());
			cloudResponse.setCommand(d2cResponse.getCmdType() + " : DEVICE_INFO_UPDATE");
			if (sdkCallback != null)
				sdkCallback.sdkCallbackMethod(cloudResponse);
		}
		// Rule info update
		else if (Constant.D2C_RULES_CHANGED == cmdType.intValue()) {

			rule = true;
			syncArgs = new SyncArguments(iotConnectSDK.getCpId(), d2cResponse.getD2cData().getUniqueId(), attribute,
					setting, protocol, device, sdkConfig, rule);

			templateData = CommonFunc.getData(ioTConnectSDKImpl.getDiscoveryResponse().getBaseUrl() + "sync", null,
					mapper.writeValueAsString(syncArgs), Constant.Method.POST);

			syncResponse = mapper.readValue(templateData, SyncData.class);

			// Only the rules are replaced in the cached sync response.
			ioTConnectSDKImpl.getSyncResponse().getResponse().setRules(syncResponse.getResponse().getRules());
			CloudResponse cloudResponse = new CloudResponse(d2cResponse.getD2cData());
			cloudResponse.setCommand(d2cResponse.getCmdType() + " : RULE_INFO_UPDATE");
			if (sdkCallback != null)
				sdkCallback.sdkCallbackMethod(cloudResponse);
		}

	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	@Override
	public SDKCallback getCallbackClass() {
		return this.sdkCallback;
	}

	/**
	 * Re-syncs the protocol and rebuilds the client. It returns false only when an exception
	 * occurs, which makes send store the message.
	 */
	private boolean reconnectOnConnectionLost() {
		try {
			// With no unique id or a bad device, it skips the rebuild but still returns true.
			if(uniqueId!=null && !mqttUtil.getIsBadDevice()) {
				// Argument order matches messageArrived, so only the protocol flag is set.
				SyncArguments syncArgs = new SyncArguments(iotConnectSDK.getCpId(), uniqueId, false, false, true, false,
						false, false);

				String templateData = CommonFunc.getData(ioTConnectSDKImpl.getDiscoveryResponse().getBaseUrl() + "sync", null,
						CommonFunc.getMapper().writeValueAsString(syncArgs), Constant.Method.POST);

				SyncData syncResponse = CommonFunc.getMapper().readValue(templateData, SyncData.class);

				ioTConnectSDKImpl.getSyncResponse().getResponse().setProtocol(syncResponse.getResponse().getProtocol());
				broker = ((syncResponse.getResponse().getProtocol().getUserName() == null ? "tcp" : "ssl") + "://"
						+ syncResponse.getResponse().getProtocol().getHost() + ":" + (syncResponse.getResponse()
								.getProtocol().getPort() == null ? "1883" : syncResponse.getResponse().getProtocol().getPort()));

				// The old client is closed before the field is overwritten, releasing its
				// resources.
				mqttClient.close();
				mqttClient = new MqttClient(broker, syncResponse.getResponse().getProtocol().getClientId(), persistence);

				MqttConnectOptions connOpts = new MqttConnectOptions();
				connOpts.setCleanSession(true);

				if (syncResponse.getResponse().getProtocol().getUserName() != null)
					connOpts.setUserName(syncResponse.getResponse().getProtocol().getUserName());

				if (syncResponse.getResponse().getProtocol().getPassword() != null)
					connOpts.setPassword(syncResponse.getResponse().getProtocol().getPassword().toCharArray());

				mqttClient.connect(connOpts);
				mqttClient.setCallback(this);

				pubTopic = syncResponse.getResponse().getProtocol().getPubTopic();

				mqttClient.subscribe(syncResponse.getResponse().getProtocol().getSubTopic(), 0);
				mqttClient.subscribe("$iothub/twin/PATCH/properties/desired/#", 0);
			}
			return true;

		} catch (Exception e) {
			return false;
		}

	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	/**
	 * Replays stored lines one at a time to pubTopic with default message settings. After each
	 * publish, the file is rewritten with the lines not yet sent.
	 */
	public void sendOfflineData(MqttClient mqttClient) throws MqttPersistenceException, MqttException {
		List<String> logDataList = DataLogger.read();
		List<String> remainingLogDataList = new ArrayList<>(logDataList);
		if (!logDataList.isEmpty()) {
			for (String line : logDataList) {
				// Removes the first equal entry, so duplicate lines are consumed one per iteration
				// in order.
				remainingLogDataList.remove(line);
				mqttClient.publish(pubTopic, new MqttMessage(line.getBytes()));
				// If a publish throws, this rewrite is skipped for that line, so the unsent line
				// stays stored.
				DataLogger.writeInNewFile(remainingLogDataList);
			}
		}
	}

	/**
	 * Sets the flag, drops all three subscriptions, closes the client and deletes stored messages.
	 * MQTT errors are printed and logged, not thrown.
	 */
	public void badDevice() {
		try {

			// The flag is set before unsubscribing, so concurrent send calls stop publishing even
			// if a later step fails.
			mqttUtil.setIsBadDevice(true);
			mqttClient.unsubscribe(ioTConnectSDKImpl.getSyncResponse().getResponse().
					getProtocol().getSubTopic());

			mqttClient.unsubscribe("$iothub/twin/PATCH/properties/desired/#");
			mqttClient.unsubscribe("$iothub/twin/res/#");

			close();
			// Deleted only after close succeeds; an exception from close skips it.
			DataLogger.deleteLogFile();
		} catch (MqttException e) {

			System.out.println("===> " + e.getMessage());
			logger.error("badDevice", e);
		}

	}

	/**
	 * Publishes the given text to the twin property topic with default QoS. Any failure is printed
	 * and logged, never thrown.
	 */
	public void updateTwin(String twinProperty) {
		try {
			MqttMessage newMqttMessage = new MqttMessage(twinProperty.getBytes());
			mqttClient.publish(Constant.TWIN_PROPERTY_PUBTOPIC, newMqttMessage);
		} catch (Exception e) {
			System.out.println("Error While Updating Twin Property " + e.getMessage());
			logger.error("Error While Updating Twin Property " + e.getMessage());

		}
	}

}
