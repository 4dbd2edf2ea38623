/*
 * Models an acknowledgement message with the JSON keys "uniqueId", "cpId", "t", "mt", "sdk" and
 * "d". The "d" map starts empty, so callers can put entries without creating it first. Time,
 * message type and sdk accessors are synchronized on the instance, and the others are not.
 */
package sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SDKToHubAck {

	@JsonProperty("uniqueId")
	private String uniqueId;

	@JsonProperty("cpId")
	private String cpId;

	@JsonProperty("t")
	private String time;

	@JsonProperty("mt")
	private Integer msgType;

	@JsonProperty("sdk")
	private Sdk sdk;

	@JsonProperty("d")
	private HashMap<String, Object> ackAttributes = new HashMap<>();

	public synchronized String getTime() {
		return time;
	}

	public synchronized void setTime(String time) {
		this.time = time;
	}

	public synchronized Integer getMsgType() {
		return msgType;
	}

	public synchronized void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}

	public synchronized Sdk getSdk() {
		return sdk;
	}

	public synchronized void setSdk(Sdk sdk) {
		this.sdk = sdk;
	}

	/**
	 * Returns the live map, so entries a caller puts here appear in the serialized "d" object.
	 */
	public HashMap<String, Object> getAckAttributes() {
		return ackAttributes;
	}

	public void setAckAttributes(HashMap<String, Object> ackAttributes) {
		this.ackAttributes = ackAttributes;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	
	
}
