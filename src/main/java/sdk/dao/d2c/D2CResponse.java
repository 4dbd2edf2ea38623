/*
 * Jackson target for a device-to-cloud message: the cmdType key gives the command type and the
 * data key is bound to a nested D2CData. Unknown keys are ignored.
 */
package sdk.dao.d2c;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class D2CResponse {

	@JsonProperty("cmdType")
	private String cmdType;

	/**
	 * The JSON key is data, so the field name d2cData never appears in JSON.
	 */
	@JsonProperty("data")
	private D2CData d2cData;
	
	public String getCmdType() {
		return cmdType;
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
	}

	public D2CData getD2cData() {
		return d2cData;
	}

	public void setD2cData(D2CData d2cData) {
		this.d2cData = d2cData;
	}
}
