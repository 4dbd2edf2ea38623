package sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A device of the template, gateway or child; its tag picks its attributes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Device implements Serializable{

	public static final long serialVersionUID = 4L;
	/**
	 * Only "id" and "tg" are read; other keys are ignored.
	 */
	@JsonProperty("id")
	private String uniqueId;
	/**
	 * IoTConnectSDKImpl matches this tag against attribute tags, ignoring case.
	 */
	@JsonProperty("tg")
	private String tag;

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
