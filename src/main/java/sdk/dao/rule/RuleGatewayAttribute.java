package sdk.dao.rule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import sdk.dao.GatewayAttribute;

/**
 * The readings that met a rule, with the JSON keys of GatewayAttribute: "p", "st" and "d".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RuleGatewayAttribute implements Serializable {

	public static final long serialVersionUID = 6002L;
	@JsonProperty("p")
	private String parent;
	@JsonProperty("st")
	private String sTime;
	@JsonProperty("d")
	private Vector<Object> properties;

	public RuleGatewayAttribute(GatewayAttribute gatewayAttribute, List propertyList) {
		this.parent = gatewayAttribute.getParent();
		this.sTime = gatewayAttribute.getsTime();
		this.properties = new Vector<Object>(propertyList);
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getsTime() {
		return sTime;
	}

	public void setsTime(String sTime) {
		this.sTime = sTime;
	}

	public Vector<Object> getProperties() {
		return properties;
	}

	public void setProperties(Vector<Object> properties) {
		this.properties = properties;
	}
}
