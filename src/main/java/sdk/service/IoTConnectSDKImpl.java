/*
 * Runs one device session. The constructor fetches the discovery reply; connect then posts a sync
 * request to the discovery reply's base URL and keeps the answer, and only when its code equals
 * Response.OK does it hand the protocol settings to the MQTTUtil singleton. sendData parses a JSON
 * array of device entries, checks each value against the template, and publishes accepted and
 * rejected values as two messages; an edge device instead folds its numbers into per-window
 * aggregates that Quartz jobs send later. The sync reply is shared state that every send method
 * and getter reads, so it is always set before connect returns, and reConnect replaces it.
 */
package sdk.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sdk.Listener.MQTTUtil;
import sdk.common.CommonFunc;
import sdk.common.Constant;
import sdk.dao.AggregateProperty;
import sdk.dao.DiscoveryResponse;
import sdk.dao.Gateway;
import sdk.dao.GatewayAttribute;
import sdk.dao.Property;
import sdk.dao.SDKToHub;
import sdk.dao.SDKToHubAck;
import sdk.dao.Sdk;
import sdk.dao.SyncArguments;
import sdk.dao.rule.RuleSDKToHub;
import sdk.dao.template.Attribute;
import sdk.dao.template.ChildAttribute;
import sdk.dao.template.Device;
import sdk.dao.template.Response;
import sdk.dao.template.SyncData;
import sdk.pojo.SdkToHubPojo;

/**
 * The SDK's start: discovery, sync, then MQTT through MQTTUtil. The properties may be null; they
 * carry the certificate settings and "discoveryUrl", a format like Constant.DISCOVERY_URL.
 */
public class IoTConnectSDKImpl implements IoTConnectSDK {

	private static Logger logger = LoggerFactory.getLogger(IoTConnectSDKImpl.class);
	private String cpId;
	private String uniqueId;
	private String env;
	private SDKCallback sdkCallback;
	private TwinCallback twinCallback;
	private Properties properties;
	private DiscoveryResponse discoveryResponse;
	private SyncData syncResponse;
	/**
	 * Edge values waiting for their tumbling window; null unless the sync reply has "ee": true.
	 */
	private SDKToHub edgeSDKToHub;
	private Scheduler scheduler;
	/**
	 * True from connecting until the connection is closed; MQTTUtil may replace its client meanwhile.
	 */
	private boolean open;

	public IoTConnectSDKImpl(String cpId, String uniqueId, String env, SDKCallback sdkCallback,
			TwinCallback twinCallback, Properties properties) throws Exception {
		this.cpId = cpId;
		this.uniqueId = uniqueId;
		this.env = env;
		this.sdkCallback = sdkCallback;
		this.twinCallback = twinCallback;
		this.properties = properties;
		// A properties object without discoveryUrl also falls back to the built-in format; the
		// four %s slots take cpId, Constant.LANG, Constant.VER and env in that order.
		String discoveryUrl = properties == null ? Constant.DISCOVERY_URL
				: properties.getProperty("discoveryUrl", Constant.DISCOVERY_URL);
		// A failed discovery request throws out of the constructor before any connection is made,
		// so the caller gets no object to close.
		discoveryResponse = CommonFunc.getMapper().readValue(CommonFunc.getData(
				String.format(discoveryUrl, cpId, Constant.LANG, Constant.VER, env), null, null, Constant.Method.GET),
				DiscoveryResponse.class);
		// An exception from connect is logged and then rethrown, so the caller still sees it.
		try {
			connect();
		} catch (Exception e) {
			logger.error("IoTConnectSDKImpl", e);
			throw e;
		}
	}

	/**
	 * Syncs the template; only a device the platform knows is connected.
	 */
	private void connect() throws Exception {
		// The body is cpId and uniqueId as JSON; "sync" is appended directly, so the base URL must
		// end with its own separator.
		String templateData = CommonFunc.getData(discoveryResponse.getBaseUrl() + "sync", null,
				CommonFunc.getMapper().writeValueAsString(new SyncArguments(cpId, uniqueId)), Constant.Method.POST);
		syncResponse = CommonFunc.getMapper().readValue(templateData, SyncData.class);
		Response response = syncResponse.getResponse();
		// An unregistered device leaves open false and starts nothing; after that each send method
		// returns at once, and only the getters are of use.
		if (!isRegistered()) {
			String code = String.valueOf(response.getResponseCode());
			// Replaces the numeric code with the name of a public int field of Response that holds
			// the same value, for the log. For example, a code equal to Response.OK would log OK.
			// With no match the number itself is logged, and with several matches the last field
			// checked wins.
			for (Field field : Response.class.getFields()) {
				if (field.getType() == int.class && code.equals(String.valueOf(field.getInt(null)))) {
					code = field.getName();
				}
			}
			logger.error("Sync of " + uniqueId + ": " + code);
			return;
		}
		// Edge state is built before the connection opens; addValue relies on a non-null
		// edgeSDKToHub to route numbers into windows.
		if (Boolean.TRUE.equals(response.getEdgeEnable())) {
			startEdge(response);
		}
		MQTTUtil.getInstance().setUniqueId(uniqueId);
		MQTTUtil.getInstance().init(response.getProtocol(), this, sdkCallback, response.getAuthType(), properties,
				twinCallback, this);
		// open is set only after init returns, so a failing init leaves closeOldConnection nothing
		// to close.
		open = true;
	}

	private boolean isRegistered() {
		// equals on Integer.valueOf turns a null response code into false instead of throwing.
		return Integer.valueOf(Response.OK).equals(syncResponse.getResponse().getResponseCode());
	}

	/**
	 * Holds one gateway per device with one edge attribute per template attribute of its tag, and
	 * schedules each tumbling window.
	 */
	private void startEdge(Response response) throws SchedulerException {
		// The edge message starts with a null time; aggregate later copies each reading's time
		// onto its gateway.
		edgeSDKToHub = new SDKToHub(null, Constant.REPORTING_EDGE, response.getDeviceTemplateGuid(),
				new Sdk(Constant.LANG, Constant.VER, env));
		edgeSDKToHub.setCpId(cpId);
		for (Device device : response.getDevices()) {
			Gateway gateway = new Gateway();
			gateway.setUniqueId(device.getUniqueId());
			gateway.setTag(device.getTag());
			for (Attribute attribute : response.getAttributes()) {
				// Only attributes whose tag matches the device's tag, ignoring case, get an edge
				// attribute; a device with a null tag throws here.
				if (device.getTag().equalsIgnoreCase(attribute.getTag())) {
					// A null parent becomes "", which matches the parent "" that addValue and
					// aggregate use for top-level values.
					gateway.getEdgeGatewayAttributes().add(new GatewayAttribute(
							Objects.toString(attribute.getParent(), ""), null, attribute.getAggregateType()));
				}
			}
			edgeSDKToHub.getGateways().add(gateway);
		}
		// Quartz builds each job from its class alone, so the edge message reaches the jobs
		// through the scheduler context under "edge".
		scheduler = new StdSchedulerFactory().getScheduler();
		scheduler.getContext().put("edge", edgeSDKToHub);
		for (Attribute attribute : response.getAttributes()) {
			// An attribute with a parent gets one job; one without a parent gets one job per child
			// attribute, named by the child's group name.
			if (!"".equals(Objects.toString(attribute.getParent(), ""))) {
				schedule(attribute.getParent(), attribute.getTag(), attribute.getTumblingWindow());
			} else {
				for (ChildAttribute childAttribute : attribute.getChildAttributes()) {
					schedule(childAttribute.getGroupName(), childAttribute.getTag(), childAttribute.getTumblingWindow());
				}
			}
		}
		// Because the scheduler starts only after every job is scheduled, no window can fire while
		// the edge gateways are still being built.
		scheduler.start();
	}

	private void schedule(String name, String tag, String tumblingWindow) throws SchedulerException {
		// The job name is name, Constant.SEPARATOR and tag joined, which EdgeJob splits back at
		// indexes 0 and 1. Scheduling the same name and tag twice throws, because Quartz job keys
		// must be unique.
		scheduler.scheduleJob(
				JobBuilder.newJob(EdgeJob.class).withIdentity(name + Constant.SEPARATOR + tag).build(),
				TriggerBuilder.newTrigger()
						.withSchedule(CronScheduleBuilder.cronSchedule(CommonFunc.getChroneExpression(tumblingWindow)))
						.build());
	}

	/**
	 * Sends one tumbling window of an attribute; the job's name joins the attribute's name and tag.
	 */
	public static class EdgeJob implements Job {

		@Override
		public void execute(JobExecutionContext context) throws JobExecutionException {
			String key = context.getJobDetail().getKey().getName();
			try {
				// Recovers the attribute name and tag from the job key; when
				// getSDKToHubForAttribute returns null, this window sends nothing.
				SDKToHub sdkToHub = ((SDKToHub) context.getScheduler().getContext().get("edge"))
						.getSDKToHubForAttribute(CommonFunc.getValue(key, 0), CommonFunc.getValue(key, 1));
				if (sdkToHub != null) {
					MQTTUtil.getInstance().send(CommonFunc.getMapper().writeValueAsString(sdkToHub));
				}
			} catch (Exception e) {
				// Send and serialisation errors are logged but not rethrown, so the job always
				// ends normally.
				logger.error("execute", e);
			}
		}
	}

	@Override
	public void sendData(String jsonString) throws JsonProcessingException {
		// Uses the cpId given at construction.
		sendData(cpId, jsonString);
	}

	/**
	 * Sends the accepted values (mt 0) and the rejected ones (mt 1) of each known device. For an
	 * edge device, accepted numbers wait for their window instead, and its rules are evaluated.
	 */
	@Override
	public void sendData(String cpid, String jsonString) throws JsonProcessingException {
		// An unregistered device drops the data without any log.
		if (!isRegistered()) {
			return;
		}
		SdkToHubPojo sdkToHubPojo = createMessages(cpid, jsonString);
		// The accepted message is sent first, then the rejected one; a message with no gateways is
		// skipped, so input naming only unknown devices publishes nothing.
		for (SDKToHub sdkToHub : new SDKToHub[] { sdkToHubPojo.getSdkToHub(), sdkToHubPojo.getSdkToHubFault() }) {
			if (!sdkToHub.getGateways().isEmpty()) {
				publish(sdkToHub);
			}
		}
	}

	private SdkToHubPojo createMessages(String cpid, String jsonString) throws JsonProcessingException {
		Response response = syncResponse.getResponse();
		// One timestamp and one Sdk are shared by both messages and by every rule message built in
		// this call.
		String time = CommonFunc.formatDate(new Date());
		Sdk sdk = new Sdk(Constant.LANG, Constant.VER, env);
		SDKToHub sdkToHub = new SDKToHub(time, Constant.REPORTING, response.getDeviceTemplateGuid(), sdk);
		SDKToHub sdkToHubFault = new SDKToHub(time, Constant.FAULTY, response.getDeviceTemplateGuid(), sdk);
		sdkToHub.setCpId(cpid);
		sdkToHubFault.setCpId(cpid);
		// The input must be a JSON array of objects, for example
		// [{"uniqueId":"a","time":"t","data":{"temp":20,"gps":{"lat":1}}}]; an object under data
		// is a parent attribute whose keys are its children.
		for (Map<String, Object> entry : CommonFunc.getMapper().readValue(jsonString,
				new TypeReference<List<Map<String, Object>>>() {})) {
			// An entry whose uniqueId the template lacks is logged and skipped, while the other
			// entries are still sent.
			Device device = response.getDevice((String) entry.get("uniqueId"));
			if (device == null) {
				logger.error("sendData: device not found: " + entry.get("uniqueId"));
				continue;
			}
			// The gateway time is the entry's own "time" string, not this call's timestamp.
			Gateway gateway = new Gateway(device.getUniqueId(), (String) entry.get("time"));
			Map<String, Object> values = new LinkedHashMap<>();
			Map<String, Object> faultyValues = new LinkedHashMap<>();
			Map<String, GatewayAttribute> readings = new LinkedHashMap<>();
			// An entry without a "data" object makes this line throw, which ends the whole call.
			for (Map.Entry<String, Object> data : ((Map<String, Object>) entry.get("data")).entrySet()) {
				if (data.getValue() instanceof Map) {
					for (Map.Entry<String, Object> child : ((Map<String, Object>) data.getValue()).entrySet()) {
						addValue(gateway, device.getTag(), data.getKey(), child.getKey(), child.getValue(), values,
								faultyValues, readings);
					}
				} else {
					addValue(gateway, device.getTag(), "", data.getKey(), data.getValue(), values, faultyValues,
							readings);
				}
			}
			// Each device adds at most one gateway to each message, and only when it has values of
			// that kind.
			addGateway(sdkToHub, gateway, device.getTag(), values);
			addGateway(sdkToHubFault, gateway, device.getTag(), faultyValues);
			// readings is filled only while edgeSDKToHub is set, so rules are evaluated only for
			// edge devices, once per parent attribute.
			for (GatewayAttribute reading : readings.values()) {
				List<Property> propertyList = (List) reading.getProperties();
				new RuleEvaluator(response.getRules(), propertyList, new RuleSDKToHub(time,
						response.getDeviceTemplateGuid(), sdk, gateway, reading, propertyList), reading.getParent(),
						MQTTUtil.getInstance()).evaluateRule();
			}
		}
		return new SdkToHubPojo(sdkToHub, sdkToHubFault);
	}

	/**
	 * Files one value by its template attribute as accepted or rejected; a name the template lacks
	 * is dropped. An edge device's accepted values are also its readings for the rules.
	 */
	private void addValue(Gateway gateway, String tag, String parent, String name, Object value,
			Map<String, Object> values, Map<String, Object> faultyValues, Map<String, GatewayAttribute> readings) {
		// A null result means the template has no such attribute, and the value is dropped without
		// a log.
		Attribute attribute = syncResponse.getResponse().getAttributes(parent, name, tag);
		if (attribute == null) {
			return;
		}
		for (ChildAttribute childAttribute : attribute.getChildAttributes()) {
			// The first child whose local name and tag match, ignoring case, decides the value's
			// fate, and the method returns.
			if (childAttribute.getLocalName().equalsIgnoreCase(name) && childAttribute.getTag().equalsIgnoreCase(tag)) {
				// String.valueOf turns a JSON null into the text "null", and that text is what
				// gets validated.
				String text = String.valueOf(value);
				// A rejected value never takes the edge path, so it reaches neither the rules nor
				// a window.
				if (CommonFunc.validate(text, childAttribute.getDataValidation(), childAttribute.getDataType()) == Constant.FAULTY) {
					put(faultyValues, parent, name, value);
					return;
				}
				// Without edge, valid values are sent at once and no readings are kept.
				if (edgeSDKToHub == null) {
					put(values, parent, name, value);
					return;
				}
				// Readings are grouped per parent; each group keeps the gateway time and aggregate
				// type that were current when its first value arrived.
				readings.computeIfAbsent(parent, key -> new GatewayAttribute(parent, gateway.getdTime(),
						attribute.getAggregateType())).getProperties().add(new Property(name, text));
				// Non-number values and empty text are sent now; only a non-empty number waits for
				// its window. For example, "21.5" goes to aggregate as 21.5f.
				if (Constant.DATA_TYPE_NUMBER != childAttribute.getDataType() || "".equals(text)) {
					put(values, parent, name, value);
				} else {
					aggregate(gateway, parent, attribute.getAggregateType(), childAttribute, Float.valueOf(text));
				}
				return;
			}
		}
	}

	private static void put(Map<String, Object> values, String parent, String name, Object value) {
		// A top-level value sits directly in the map, while a child value goes into a nested map
		// under its parent; for example, put(values, "gps", "lat", 1) gives {"gps":{"lat":1}}.
		if ("".equals(parent)) {
			values.put(name, value);
		} else {
			((Map<String, Object>) values.computeIfAbsent(parent, key -> new LinkedHashMap<String, Object>())).put(name, value);
		}
	}

	private static void addGateway(SDKToHub sdkToHub, Gateway gateway, String tag, Map<String, Object> values) {
		// Each message gets its own Gateway copy, whose single attribute entry is the whole values
		// map.
		if (!values.isEmpty()) {
			Gateway vGateway = new Gateway(gateway.getUniqueId(), gateway.getdTime());
			vGateway.setTag(tag);
			vGateway.setGatewayAttributesList(Collections.singletonList(values));
			sdkToHub.getGateways().add(vGateway);
		}
	}

	/**
	 * Adds an edge value to its child's aggregate in the device's edge attribute; the device's
	 * time is the reading's.
	 */
	private void aggregate(Gateway reading, String parent, int aggregateType, ChildAttribute childAttribute, float value) {
		// Locks the shared edge message, which the window jobs also read through the scheduler
		// context, while one value is added.
		synchronized (edgeSDKToHub) {
			for (Gateway gateway : edgeSDKToHub.getGateways()) {
				for (GatewayAttribute gatewayAttribute : gateway.getEdgeGatewayAttributes()) {
					// Finds this device's edge attribute with the same parent and aggregate type;
					// when none exists, the value is dropped.
					if (gateway.getUniqueId().equals(reading.getUniqueId()) && gatewayAttribute.getParent().equals(parent)
							&& gatewayAttribute.getAggregateType() == aggregateType) {
						gateway.setdTime(reading.getdTime());
						AggregateProperty aggregateProperty = null;
						// If several properties share the local name, the last one found is used.
						for (Object property : gatewayAttribute.getProperties()) {
							if (((AggregateProperty) property).getLocalName().equals(childAttribute.getLocalName())) {
								aggregateProperty = (AggregateProperty) property;
							}
						}
						if (aggregateProperty == null) {
							aggregateProperty = new AggregateProperty();
							aggregateProperty.reset();
							aggregateProperty.setLocalName(childAttribute.getLocalName());
							aggregateProperty.setTag(childAttribute.getTag());
							aggregateProperty.setDataType(childAttribute.getDataType());
							// A first value seeds min and max with itself, so the Math.min and
							// Math.max updates below keep it.
							aggregateProperty.setMin(value);
							aggregateProperty.setMax(value);
							gatewayAttribute.getProperties().add(aggregateProperty);
						}
						aggregateProperty.setMin(Math.min(aggregateProperty.getMin(), value));
						aggregateProperty.setMax(Math.max(aggregateProperty.getMax(), value));
						// Starting from a property whose sum and count are zero, the values 2 and
						// then 4 give sum 6, count 2, average 3, min 2, max 4 and latest 4.
						aggregateProperty.setSum(aggregateProperty.getSum() + value);
						aggregateProperty.setCount(aggregateProperty.getCount() + 1);
						aggregateProperty.setAverage(aggregateProperty.getSum() / aggregateProperty.getCount());
						aggregateProperty.setLatestValue(value);
						return;
					}
				}
			}
		}
	}

	private void publish(Object message) throws JsonProcessingException {
		try {
			// Only an MqttException is logged and swallowed; a serialisation failure still reaches
			// the caller.
			MQTTUtil.getInstance().send(CommonFunc.getMapper().writeValueAsString(message));
		} catch (MqttException e) {
			logger.error("publish", e);
		}
	}

	@Override
	public void sendDataLog(String cpid, String jsonString, String logMessage) throws JsonProcessingException {
		logger.info(logMessage);
		sendData(cpid, jsonString);
	}

	/**
	 * ackId is the message type: Constant.ACK for a command, Constant.OTA for a firmware update.
	 */
	@Override
	public void sendAck(String jsonString, Integer ackId) throws JsonProcessingException {
		if (!isRegistered()) {
			return;
		}
		SDKToHubAck sdkToHubAck = new SDKToHubAck();
		sdkToHubAck.setUniqueId(uniqueId);
		sdkToHubAck.setCpId(cpId);
		sdkToHubAck.setTime(CommonFunc.formatDate(new Date()));
		sdkToHubAck.setMsgType(ackId);
		sdkToHubAck.setSdk(new Sdk(Constant.LANG, Constant.VER, env));
		// The ack body must be a JSON object, and its map becomes the message's attributes.
		sdkToHubAck.setAckAttributes(CommonFunc.getMapper().readValue(jsonString, HashMap.class));
		publish(sdkToHubAck);
	}

	@Override
	public void updateTwin(Map<String, String> desiredTwinHashMap) throws JsonProcessingException {
		// An unregistered device skips the twin update without any log.
		if (isRegistered()) {
			MQTTUtil.getInstance().updateTwin(CommonFunc.getMapper().writeValueAsString(desiredTwinHashMap));
		}
	}

	@Override
	public String getCpId() {
		return cpId;
	}

	@Override
	public void close() {
		closeOldConnection();
		try {
			// scheduler stays null unless the sync reply enabled edge.
			if (scheduler != null) {
				scheduler.shutdown();
			}
		} catch (SchedulerException e) {
			logger.error("close", e);
		}
	}

	@Override
	public void closeOldConnection() {
		try {
			// a bad device's client is closed already
			if (open && !MQTTUtil.getInstance().getIsBadDevice()) {
				MQTTUtil.getInstance().close();
			}
			// open is cleared even when nothing was closed, so a second call does nothing; if
			// close throws, this line is skipped and open stays true.
			open = false;
		} catch (MqttException e) {
			logger.error("closeOldConnection", e);
		}
	}

	/**
	 * Closes the connection, syncs again and connects with the new reply.
	 */
	@Override
	public void reConnect() {
		close();
		try {
			// connect sets up edge again only when the new reply enables it; an error in the new
			// sync or connect is only logged, which leaves the instance closed.
			connect();
		} catch (Exception e) {
			logger.error("reConnect", e);
		}
	}

	@Override
	public ArrayList<Attribute> getAttributesList() {
		// Reads the latest sync reply, so after reConnect it reflects the new template.
		return syncResponse.getResponse().getAttributes();
	}

	@Override
	public List<Device> getDeviceList() {
		// May be null when the reply has no devices, which the example program checks before
		// sending.
		return syncResponse.getResponse().getDevices();
	}

	public DiscoveryResponse getDiscoveryResponse() {
		return discoveryResponse;
	}

	public SyncData getSyncResponse() {
		return syncResponse;
	}
}
