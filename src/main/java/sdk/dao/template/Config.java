/*
 * Holds the sync frequency read as a string from the JSON key sf. Unknown keys are ignored.
 */
package sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Config implements Serializable{

	public static final long serialVersionUID = 3L;
	@JsonProperty("sf")
	private String syncFrequency;

	public String getSyncFrequency() {
		return syncFrequency;
	}

	public void setSyncFrequency(String syncFrequency) {
		this.syncFrequency = syncFrequency;
	}
}
