/*
 * Holds the MQTT connection settings from the sync reply as plain fields that Jackson fills from
 * short JSON keys, ignoring any other keys. IoTConnectSDKImpl passes the whole object on to
 * MQTTUtil.init.
 */
package sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The broker and topics of the device. A null port means 1883; a user name means TLS.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Protocol implements Serializable{

	public static final long serialVersionUID = 13L;
	@JsonProperty("h")
	private String host;
	/**
	 * An Integer rather than an int, so a reply without "p" leaves it null instead of 0.
	 */
	@JsonProperty("p")
	private Integer port;
	@JsonProperty("id")
	private String clientId;
	/**
	 * With password, read from "un" and "pwd"; either stays null when its key is absent.
	 */
	@JsonProperty("un")
	private String userName;
	@JsonProperty("pwd")
	private String password;
	/**
	 * pubTopic and subTopic are taken as given from "pub" and "sub", with nothing added to them.
	 */
	@JsonProperty("pub")
	private String pubTopic;
	@JsonProperty("sub")
	private String subTopic;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPubTopic() {
		return pubTopic;
	}

	public void setPubTopic(String pubTopic) {
		this.pubTopic = pubTopic;
	}

	public String getSubTopic() {
		return subTopic;
	}

	public void setSubTopic(String subTopic) {
		this.subTopic = subTopic;
	}
}
