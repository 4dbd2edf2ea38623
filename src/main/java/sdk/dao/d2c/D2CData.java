/*
 * Carries one command from the cloud as five string fields that Jackson fills by their JSON names,
 * skipping any other keys. A command callback reads them through the getters, as the example
 * program does when it prints each command.
 */
package sdk.dao.d2c;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "data" of a cloud message; a JSON boolean or number is read as its text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class D2CData {

	@JsonProperty("uniqueId")
	private String uniqueId;

	@JsonProperty("command")
	private String command;

	@JsonProperty("value")
	private String value;

	/**
	 * ack and ackId stay text, so a caller that needs a number must parse them itself.
	 */
	@JsonProperty("ack")
	private String ack;

	@JsonProperty("ackId")
	private String ackId;

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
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
		return ackId;
	}

	public void setAckId(String ackId) {
		this.ackId = ackId;
	}
}
