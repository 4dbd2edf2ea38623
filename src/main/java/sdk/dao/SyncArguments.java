/*
 * Models a sync request body: a cpId, a uniqueId and an "option" object of SyncArgumentOption
 * flags.
 */
package sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncArguments {
	
	public static final long serialVersionUID = 19L;

	@JsonProperty("cpId")
	private String cpId;
	
    @JsonProperty("uniqueId")
	private String uniqueId;

    @JsonProperty("option")
    private SyncArgumentOption syncArgumentOption;

	/**
	 * Starts with every option flag on, so a request built without explicit options asks for every
	 * category.
	 */
	public SyncArguments() {
		this.syncArgumentOption = new SyncArgumentOption();
	}
	
	/**
	 * Chains to the no-argument constructor, so the options are created with every flag on before
	 * the ids are set.
	 */
	public SyncArguments(String cpId, String uniqueId) {
		this();
		this.cpId = cpId;
		this.uniqueId = uniqueId;
	}
	
	/**
	 * Builds its own option object from primitive flags, so no flag can be null, and rule is set
	 * explicitly instead of defaulting.
	 */
	public SyncArguments(String cpId, String uniqueId, boolean attribute, boolean setting, boolean protocol, boolean device, boolean sdkConfig, boolean rule) {
		this.cpId = cpId;
		this.uniqueId = uniqueId;
		this.syncArgumentOption = new SyncArgumentOption(attribute, setting, protocol, device, sdkConfig, rule);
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

	public SyncArgumentOption getSyncArgumentOption() {
		return syncArgumentOption;
	}

	public void setSyncArgumentOption(SyncArgumentOption syncArgumentOption) {
		this.syncArgumentOption = syncArgumentOption;
	}
}
