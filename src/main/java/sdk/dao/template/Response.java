/*
 * Top-level template reply parsed from JSON. It carries a cpId, the device template guid, a
 * response code, the edge flag, SDK settings, lists of devices, attributes, settings and rules, a
 * protocol and an auth type. The int constants give named values to compare with responseCode. Two
 * lookups search the parsed lists: getDevice finds a device by unique id, and getAttributes finds
 * an attribute group by parent, local name and tag.
 */
package sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Response implements Serializable{
	public static final long serialVersionUID = 14L;
        
        /**
         * Values for responseCode. That field is an Integer, so a reply without an rc key leaves
         * it null rather than OK.
         */
        public static final int OK = 0;
        public static final int DEVICE_NOT_REGISTERED = 1;
        public static final int AUTO_REGISTER = 2;
        public static final int DEVICE_NOT_FOUND = 3;
        public static final int DEVICE_INACTIVE = 4;
        public static final int OBJECT_MOVED = 5;
			
	@JsonProperty("cpId")
	private String cpId;
	@JsonProperty("dtg")
	private String deviceTemplateGuid;
	@JsonProperty("rc")
	private Integer responseCode;
	@JsonProperty("ee")
	private Boolean edgeEnable;
	@JsonProperty("sc")
	private SDKConfig sdkConfig;
	@JsonProperty("d")
	private ArrayList<Device> devices;
	@JsonProperty("att")
	private ArrayList<Attribute> attributes;
	@JsonProperty("set")
	private ArrayList<Settings> settings;
	@JsonProperty("r")
	private ArrayList<Rule> rules;
	@JsonProperty("p")
	private Protocol protocol;
	@JsonProperty("at")
	private Integer authType;

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getDeviceTemplateGuid() {
		return deviceTemplateGuid;
	}

	public void setDeviceTemplateGuid(String deviceTemplateGuid) {
		this.deviceTemplateGuid = deviceTemplateGuid;
	}

	public Integer getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(Integer responseCode) {
		this.responseCode = responseCode;
	}

	
	public Boolean getEdgeEnable() {
		return edgeEnable;
	}

	public void setEdgeEnable(Boolean edgeEnable) {
		this.edgeEnable = edgeEnable;
	}

	public SDKConfig getSdkConfig() {
		return sdkConfig;
	}

	public void setSdkConfig(SDKConfig sdkConfig) {
		this.sdkConfig = sdkConfig;
	}

	public ArrayList<Device> getDevices() {
		return devices;
	}

	public void setDevices(ArrayList<Device> devices) {
		this.devices = devices;
	}

	public ArrayList<Attribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(ArrayList<Attribute> attributes) {
		this.attributes = attributes;
	}

	public ArrayList<Settings> getSettings() {
		return settings;
	}

	public void setSettings(ArrayList<Settings> settings) {
		this.settings = settings;
	}

	public Protocol getProtocol() {
		return protocol;
	}

	public void setProtocol(Protocol protocol) {
		this.protocol = protocol;
	}

	public ArrayList<Rule> getRules() {
		return rules;
	}

	public void setRules(ArrayList<Rule> rules) {
		this.rules = rules;
	}

	/**
	 * Linear scan that ignores case, where the first match wins: "AB12" finds a device whose id is
	 * "ab12". Returns null when nothing matches. uniqueId and devices must both be non-null, or a
	 * NullPointerException follows.
	 */
	public Device getDevice(String uniqueId) {
		for (Device device : devices) {
			if(uniqueId.equalsIgnoreCase(device.getUniqueId())) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Returns the first attribute group holding a child whose local name and tag both match,
	 * ignoring case. Returns null when no group matches.
	 */
	public Attribute getAttributes(String parentName, String localName, String tagName) {
		// A null or empty parentName selects only top-level groups, whose parent is exactly the
		// empty string. A group with a null parent matches in neither branch.
		if(parentName != null && !parentName.equals("")){
			for (Attribute attribute : attributes) {
				// Parent names compare case-sensitively, unlike local name and tag, so parent
				// "Env" does not match "env".
				if(parentName.equals(attribute.getParent())){
					for (ChildAttribute childAttribute : attribute.getChildAttributes()) {
						// The child list of a matching group, and each child's localName and tag,
						// must be non-null, or this line throws NullPointerException.
						if(childAttribute.getLocalName().equalsIgnoreCase(localName) && childAttribute.getTag().equalsIgnoreCase(tagName)) {
							return attribute;
						}						
					}
				}
			}
		} else {
			for (Attribute attribute : attributes) {
				if("".equals(attribute.getParent())){
					for (ChildAttribute childAttribute : attribute.getChildAttributes()) {
						if(childAttribute.getLocalName().equalsIgnoreCase(localName) && childAttribute.getTag().equalsIgnoreCase(tagName)) {
							return attribute;
						}						
					}
				}
			}			
		}
		return null;
	}
	public Integer getAuthType() {
		return authType;
	}

	public void setAuthType(Integer authType) {
		this.authType = authType;
	}
	
}
