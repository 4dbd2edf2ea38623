/*
 * SDK settings block of the template reply: the heartbeat under hb, log settings under log and the
 * sync frequency under sf.
 */
package sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import sdk.dao.Heartbeat;
import sdk.dao.Log;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SDKConfig implements Serializable{

	public static final long serialVersionUID = 15L;
	@JsonProperty("hb")
	private Heartbeat heartbeat;
	@JsonProperty("log")
	private Log log;
	/**
	 * Read as an Integer here, while Config reads the same sf key as a String. An absent key
	 * leaves it null.
	 */
	@JsonProperty("sf")
	private Integer syncFrequency;

	public Heartbeat getHeartbeat() {
		return heartbeat;
	}

	public void setHeartbeat(Heartbeat heartbeat) {
		this.heartbeat = heartbeat;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public Integer getSyncFrequency() {
		return syncFrequency;
	}

	public void setSyncFrequency(Integer syncFrequency) {
		this.syncFrequency = syncFrequency;
	}
}
