/*
 * A plain holder for one reply record with five string fields: unique id, command, value, ack and
 * ack id. It can be built empty, from five strings, or by copying the same five values out of a
 * D2CData. Jackson skips unknown JSON keys when it reads this class.
 */
package sdk.dao.d2c;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudResponse {

	/**
	 * The fields are private and have no annotations, so Jackson names the properties after the
	 * getters and setters. The JSON keys are therefore uniqueId and ackId, not the lower-case
	 * field spellings.
	 */
	private String uniqueid;
	private String command;
	private String value;
	private String ack;
	private String ackid;

	public CloudResponse() {

	}

	public CloudResponse(String uniqueid,String command,String value,String ack,String ackid) {
		this.uniqueid= uniqueid;
		this.command=command;
		this.value=value;
		this.ack=ack;
		this.ackid=ackid;
	}
	
	/**
	 * Copies the five values through the getters of data. data must not be null, or the first call
	 * throws NullPointerException.
	 */
	public CloudResponse(D2CData data) {
		
		this.uniqueid=data.getUniqueId();
		this.command=data.getCommand();
		this.value=data.getValue();
		this.ack=data.getAck();
		this.ackid=data.getAckId();
	}

	public String getUniqueId() {
		return uniqueid;
	}

	public void setUniqueId(String uniqueid) {
		this.uniqueid = uniqueid;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}

	public String getAckId() {
		return ackid;
	}

	public void setAckId(String ackid) {
		this.ackid = ackid;
	}
}
