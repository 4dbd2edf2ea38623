/*
 * Shared constants for the SDK: the HTTP verbs used by CommonFunc.getData, validation results,
 * acknowledge and command codes, transport names, data-type and authentication codes, aggregate
 * bit flags and twin topics. The private constructor prevents instances.
 */
package sdk.common;

import java.nio.file.Path;
import java.nio.file.Paths;

public class Constant {
   
 
	private Constant() {}
	
	public enum Method{
		GET,POST
	}
	
	/**
	 * A relative path, so it resolves against the process's working directory whenever it is used.
	 */
	public static final Path DATA_FILE = Paths.get("data.txt");

	
	/**
	 * Holds four %s placeholders that a format call fills in order.
	 */
	public static final String DISCOVERY_URL = "https://discovery.iotconnect.io/api/sdk/cpid/%s/lang/%s/ver/%s/env/%s";
	
	public static final String SEPARATOR = "__#__";
	/**
	 * Values returned by CommonFunc.validate and its helpers. REPORTING (0) means the value passed
	 * the range check.
	 */
	public static final int FAULTY = 1;
	public static final int REPORTING = 0;
	
	//Acknowledge type
	public static final int	REPORTING_EDGE  = 2;
	public static final int ERR = 0;
	public static final int RULE_MATCHED_EDGE = 3;
	public static final int LOG = 4;
	public static final int ACK = 5;
	public static final int OTA = 6;
	
	
	public static final String HEARTBEAT_MSG = "{\"msg\":\"Java SDK is sending heartbeat\"}"; //json format
	public static final long HEARTBEAT_TIME = 1000 * 5;
	
	public static final int D2C_OK = 1;
	public static final int OTA_UPDATE  = 2;
	public static final int D2C_ATTRIBUTE_CHANGED  = 16;
	public static final int D2C_SETTING_CHANGED  = 17;
	public static final int D2C_PASSWORD_CHANGED  = 18;
	public static final int D2C_DEVICE_CHANGED  = 19;
	public static final int D2C_NA = 20;
	public static final int D2C_RULES_CHANGED = 21;
	public static final int BAD_DEVICE = 153;
	
	
	public static final String MQTT = "mqtt";
	public static final String MQTT_WS = "mqtt_ws";
	public static final String HTTP = "http";
	public static final String HTTPS = "https";
	public static final String AMQP = "amqp";
	public static final String AMQPS = "amqps";
	public static final String AMQPS_WS = "amqps_ws";
	
	public static final long D2C_MESSAGE_TIMEOUT = 2000;
	
	public static final String LANG = "M_JAVA";
	public static final String VER = "2.0";
	public static final boolean showLog = false;
	

	
	/**
	 * Each flag occupies its own bit so several can be ORed into one aggregateType.
	 * CommonFunc.hadMin, hadMax, hadAvg and hadLatestValue test them with a bitwise AND.
	 */
	public static final int MIN = 0x01;
	public static final int MAX = 0x02;
	public static final int SUM = 0x04;
	public static final int AVG = 0x08;
	public static final int COUNT = 0x10;
	public static final int LATEST_VAL = 0x20; 
	/**
	 * These codes select the checker in CommonFunc.validate: numbers get the range check, strings
	 * get the list check, and objects are not checked.
	 */
	public static final int DATA_TYPE_NUMBER = 0;
	public static final int DATA_TYPE_STRING = 1;
	public static final int DATA_TYPE_OBJECT = 2;
	public static final int AUTH_TYPE_SYMENTIC_KEY = 1;
	public static final int AUTH_TYPE_SELF_SIGN = 2;
	public static final int AUTH_TYPE_CA_SIGN = 3;
	
	
	
	public static final String TWIN_PROPERTY_PUBTOPIC =  "$iothub/twin/PATCH/properties/reported/?$rid=1";
	public static final String TWIN_PROPERTY_SUBTOPIC =  "$iothub/twin/PATCH/properties/desired/";
	
	public static final String TWIN_RESPONSE_PUBTOPIC =  "$iothub/twin/GET/?$rid=0";
	public static final String TWIN_RESPONSE_SUBTOPIC =  "$iothub/twin/res/";
}
