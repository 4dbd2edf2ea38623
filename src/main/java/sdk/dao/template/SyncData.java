/*
 * Wraps the sync reply so that Jackson reads the template object from "d" and drops every other
 * key; IoTConnectSDKImpl reaches it through getResponse.
 */
package sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The sync reply; its template is under "d".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncData implements Serializable{

	public static final long serialVersionUID = 20L;
	@JsonProperty("d")
	private Response response;

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}
}
