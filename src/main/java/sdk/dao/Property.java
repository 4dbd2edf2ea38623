/*
 * Holds one named attribute reading as two strings, which Jackson maps to and from the short keys,
 * ignoring unknown keys on input.
 */
package sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One reading of an attribute, with JSON keys "ln" and "v".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Property implements Serializable {

	public static final long serialVersionUID = 9L;

	@JsonProperty("ln")
	private String localName;

	@JsonProperty("v")
	private String value;

	/**
	 * Jackson needs this no-argument constructor to create the object before it sets the fields.
	 */
	public Property() {
	}

	public Property(String localName, String value) {
		this.localName = localName;
		this.value = value;
	}

	/**
	 *  Copy constructor 
	 * @param vProperty
	 */
	public Property(Property vProperty) {
		// Copies both strings; a null source throws NullPointerException.
		this.localName = vProperty.getLocalName();
		this.value = vProperty.getValue();
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
