/*
 * Holds flags that select which categories a sync request covers: attribute, setting, protocol,
 * device, sdkConfig and rule, each under a JSON key of the same name.
 */
package sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncArgumentOption {
		
	public static final long serialVersionUID = 18L;
	
	@JsonProperty("attribute")
	private Boolean attribute;

	@JsonProperty("setting")
	private Boolean setting;

	@JsonProperty("protocol")
	private Boolean protocol;

	@JsonProperty("device")
	private Boolean device;

	@JsonProperty("sdkConfig")
	private Boolean sdkConfig;

	@JsonProperty("rule")
	private Boolean rule;

	/**
	 * Turns every flag on. Jackson builds instances through this constructor, so a flag missing
	 * from incoming JSON stays true.
	 */
	public SyncArgumentOption() {
		this.attribute = true;
		this.setting = true;
		this.protocol = true;
		this.device = true;
		this.sdkConfig = true;
		this.rule = true;
	}

	/**
	 * The five-flag form always sets rule to false, unlike the no-argument form, which sets it
	 * true.
	 */
	public SyncArgumentOption(Boolean attribute, Boolean setting, Boolean protocol, Boolean device, Boolean sdkConfig) {
		this.attribute = attribute;
		this.setting = setting;
		this.protocol = protocol;
		this.device = device;
		this.sdkConfig = sdkConfig;
		this.rule = false;
	}

	/**
	 * Boolean objects are stored as given, so a null leaves that flag null and JSON then carries
	 * null for it.
	 */
	public SyncArgumentOption(Boolean attribute, Boolean setting, Boolean protocol, Boolean device, Boolean sdkConfig, Boolean rule) {
		this.attribute = attribute;
		this.setting = setting;
		this.protocol = protocol;
		this.device = device;
		this.sdkConfig = sdkConfig;
		this.rule = rule;
	}

	/**
	 * Returns the boxed value, which is null only if a constructor or setter stored null; unboxing
	 * a null in a condition throws NullPointerException.
	 */
	public Boolean getAttribute() {
		return attribute;
	}

	public void setAttribute(Boolean attribute) {
		this.attribute = attribute;
	}

	public Boolean getSetting() {
		return setting;
	}

	public void setSetting(Boolean setting) {
		this.setting = setting;
	}

	public Boolean getProtocol() {
		return protocol;
	}

	public void setProtocol(Boolean protocol) {
		this.protocol = protocol;
	}

	public Boolean getDevice() {
		return device;
	}

	public void setDevice(Boolean device) {
		this.device = device;
	}

	public Boolean getSdkConfig() {
		return sdkConfig;
	}

	public void setSdkConfig(Boolean sdkConfig) {
		this.sdkConfig = sdkConfig;
	}

	public Boolean getRule() {
		return rule;
	}

	public void setRule(Boolean rule) {
		this.rule = rule;
	}
}
