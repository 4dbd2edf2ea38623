/*
 * One device setting from the template, made of a local name, a guid, a data type and a data
 * validation string under the keys ln, g, dt and dv.
 */
package sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Settings implements Serializable{

	public static final long serialVersionUID = 17L;
	@JsonProperty("ln")
	private String localName;
	@JsonProperty("g")
	private String guid;
	/**
	 * Kept as a String, unlike the Integer dt of Attribute and ChildAttribute, so a numeric JSON
	 * value is stored as text.
	 */
	@JsonProperty("dt")
	private String dataType;
	@JsonProperty("dv")
	private String dataValidation;

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataValidation() {
		return dataValidation;
	}

	public void setDataValidation(String dataValidation) {
		this.dataValidation = dataValidation;
	}
}
