/*
 * Builds the message the SDK sends to the hub about edge rules. It carries a time, a message type,
 * the device template guid under dtg, the Sdk block and a list of RuleGateway entries under data.
 * Every constructor starts with an empty gateway list. The third constructor also fills in one
 * gateway carrying one attribute and sets msgType to Constant.RULE_MATCHED_EDGE.
 */
package sdk.dao.rule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sdk.common.Constant;
import sdk.dao.Gateway;
import sdk.dao.GatewayAttribute;
import sdk.dao.Sdk;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RuleSDKToHub implements Serializable, Cloneable {
	public static final long serialVersionUID = 6001L;
	@JsonProperty("time")
	private String time;
	@JsonProperty("msgType")
	private Integer msgType;
	@JsonProperty("dtg")
	private String deviceTemplateGuid;
	@JsonProperty("sdk")
	private Sdk sdk;
	@JsonProperty("data")
	private ArrayList<RuleGateway> gateways;
	
	public RuleSDKToHub() {
		gateways = new ArrayList <RuleGateway>();
	}
	
	public RuleSDKToHub(String time, Integer msgType, String deviceTemplateGuid, Sdk sdk) {
		this.time = time;
		this.msgType = msgType;
		this.deviceTemplateGuid = deviceTemplateGuid;
		this.sdk = sdk;
		gateways = new ArrayList <RuleGateway>();
	}
	
	/**
	 * Copies the gateway's unique id and dTime into a new RuleGateway and adds a single
	 * RuleGatewayAttribute built from gatewayAttribute and propertyList. gateway must be non-null.
	 * propertyList is a raw List, so its element type is not checked here.
	 */
	public RuleSDKToHub(String time, String deviceTemplateGuid, Sdk sdk, Gateway gateway, GatewayAttribute gatewayAttribute, List propertyList) {
		this.time = time;
		this.msgType = Constant.RULE_MATCHED_EDGE;
		this.deviceTemplateGuid = deviceTemplateGuid;
		this.sdk = sdk;
		gateways = new ArrayList <RuleGateway>();
		RuleGateway rg = new RuleGateway(gateway.getUniqueId(), gateway.getdTime());
		rg.getRuleGatewayAttribute().add(new RuleGatewayAttribute(gatewayAttribute, propertyList));
		gateways.add(rg);
	}
	
	/**
	 * Only the time and msgType accessors synchronize on this instance. The other accessors and
	 * the gateway list itself take no lock.
	 */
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
	/**
	 * Returns the live list, so entries a caller adds or removes show up when the message is
	 * serialized.
	 */
	public ArrayList<RuleGateway> getGateways() {
		return gateways;
	}
	public void setGateways(ArrayList<RuleGateway> gateways) {
		this.gateways = gateways;
	}

	public Sdk getSdk() {
		return sdk;
	}

	public void setSdk(Sdk sdk) {
		this.sdk = sdk;
	}
	
	public String getDeviceTemplateGuid() {
		return deviceTemplateGuid;
	}

	public void setDeviceTemplateGuid(String deviceTemplateGuid) {
		this.deviceTemplateGuid = deviceTemplateGuid;
	}
}
