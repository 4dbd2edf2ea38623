/*
 * Serializable, Jackson-mapped record of one gateway in a rule message. It holds the gateway's
 * unique id and dTime, the rule guid, the subscription and the condition text, and a list of
 * attribute entries under the JSON key data. Both constructors create an empty Vector for that
 * list, so a caller can add to getRuleGatewayAttribute() straight away.
 */
package sdk.dao.rule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Vector;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RuleGateway implements Serializable{

	public static final long serialVersionUID = 7L;
	@JsonProperty("uniqueId")
	private String uniqueId;
	@JsonProperty("dTime")
	private String dTime;
	@JsonProperty("ruleGuid")
	private String ruleGuid;
	@JsonProperty("subscription")
	private String subscription;
	@JsonProperty("conditionText")
	private String conditionText;
	/**
	 * A Vector, so single add and get calls are synchronized. The getter hands out this live list,
	 * not a copy, and the setter replaces it, possibly with null.
	 */
	@JsonProperty("data")
	private Vector<RuleGatewayAttribute> ruleGatewayAttribute;
	
	public RuleGateway() {
		ruleGatewayAttribute = new Vector <RuleGatewayAttribute>();
	}
	
	/**
	 * Sets only the two identifying fields. ruleGuid, subscription and conditionText stay null
	 * until their setters run.
	 */
	public RuleGateway(String uniqueId, String dTime) {
		this.uniqueId = uniqueId;
		this.dTime = dTime;
		ruleGatewayAttribute = new Vector <RuleGatewayAttribute>();
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getdTime() {
		return dTime;
	}

	public void setdTime(String dTime) {
		this.dTime = dTime;
	}

	public String getRuleGuid() {
		return ruleGuid;
	}

	public void setRuleGuid(String ruleGuid) {
		this.ruleGuid = ruleGuid;
	}

	public String getSubscription() {
		return subscription;
	}

	public void setSubscription(String subscription) {
		this.subscription = subscription;
	}

	public String getConditionText() {
		return conditionText;
	}

	public void setConditionText(String conditionText) {
		this.conditionText = conditionText;
	}

	public Vector<RuleGatewayAttribute> getRuleGatewayAttribute() {
		return ruleGatewayAttribute;
	}

	public void setRuleGatewayAttribute(Vector<RuleGatewayAttribute> ruleGatewayAttribute) {
		this.ruleGatewayAttribute = ruleGatewayAttribute;
	}
}
