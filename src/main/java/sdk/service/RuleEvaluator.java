/*
 * Checks device rules against current property values and acts on each rule whose condition holds.
 * evaluateRule first narrows the rules with findRulesForProperty. It then rewrites each condition
 * into a JavaScript expression, with property values bound as variables, and evaluates it through
 * the javax.script engine. On a true result, sendMessage notifies the callback and sends the
 * shared RuleSDKToHub through SenderService. Rules, properties and that message come from the
 * constructor and are reused on every call.
 */
package sdk.service;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sdk.Listener.SenderService;
import sdk.common.CommonFunc;
import sdk.dao.Property;
import sdk.dao.d2c.CloudResponse;
import sdk.dao.rule.RuleGateway;
import sdk.dao.rule.RuleSDKToHub;
import sdk.dao.template.Rule;
import sdk.dao.template.RuleAttribute;

public class RuleEvaluator {
	
	private Logger logger = LoggerFactory.getLogger(RuleEvaluator.class);
	
	private List<Rule> rules;

	private List<Property> proprties;

	private String parent;

	private SenderService senderService;

	/**
	 * Shared message whose gateways are overwritten for each matching rule before it is sent.
	 */
	RuleSDKToHub ruleSDKToHub = null;

	public RuleEvaluator(List<Rule> rules, List<Property> proprties, RuleSDKToHub ruleSDKToHub, String parent,
			SenderService senderService) {

		this.rules = rules;
		this.proprties = proprties;
		this.parent = parent;
		this.senderService = senderService;
		this.ruleSDKToHub = ruleSDKToHub;

	}

	public void evaluateRule() {
		String ruleConditionText = null;
		String conditionText = null;
		String propertyName = null;
		ScriptEngineManager mgr = new ScriptEngineManager();
		// get engine
		ScriptEngine engine = mgr.getEngineByName("javascript");

		ArrayList<Rule> rulesToBeEvaluatedList = findRulesForProperty();

		for (Rule rule : rulesToBeEvaluatedList) {

			conditionText = rule.getConditionText();
			ruleConditionText = conditionText;
			Bindings bindings = engine.createBindings();
			int index = 0;
			for (Property property : proprties) {
				if (parent != null && parent.length() != 0) {
					// Conditions name properties qualified by parent, e.g. parent "gps" and local
					// name "lat" gives "gps.lat".
					propertyName = parent + "." + property.getLocalName();
				} else {
					propertyName = property.getLocalName();
				}
				String variableName = "__property" + index + "__";
				index++;
				// Replaces the whole name with a placeholder such as __property0__. The
				// lookarounds stop "temp" matching inside "temp2", and Pattern.quote keeps the dot
				// literal.
				conditionText = conditionText.replaceAll("(?<!\\w)" + Pattern.quote(propertyName) + "(?!\\w)", variableName);
				bindings.put(variableName, toScriptValue(property.getValue()));
			}
			// translate rule operators into JavaScript syntax
			conditionText = conditionText.replaceAll(" = ", " == ").replaceAll("OR", "||").replaceAll("AND", "&&");
			try {
				// A non-Boolean result throws ClassCastException, which the second catch logs, so
				// one bad rule does not stop the loop.
				boolean result = (Boolean) engine.eval(conditionText, bindings);
				if (result) {
					sendMessage(rule.getGuid(), ruleConditionText);
				}
			} catch (ScriptException e) {
				logger.error("evaluateRule",e);
			} catch (Exception e) {
				logger.error("evaluateRule",e);
			}

		}

	}

	/**
	 * Numeric text becomes a Double so the script compares numbers, e.g. " 25 " gives 25.0; other
	 * text such as "on" stays a String.
	 */
	private Object toScriptValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return Double.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return value;
		}
	}

	private ArrayList<Rule> findRulesForProperty() {
		ArrayList<Rule> ruleList = new ArrayList<Rule>();
		for (Rule rule : rules) {
			for (RuleAttribute ruleAttribute : rule.getAttributeguids()) {
				for (Property property : proprties) {
					// Keeps a rule if any attribute guid contains any property's local name; the
					// contains check adds each rule once.
					if (ruleAttribute.getAttributeguid().contains(property.getLocalName()) && !ruleList.contains(rule)) {
						ruleList.add(rule);
					}
				}
			}
		}
		return ruleList;
	}

	private void sendMessage(String ruleGuid, String conditionText) throws Exception {
		for (RuleGateway vRuleGateway : ruleSDKToHub.getGateways()) {
			vRuleGateway.setRuleGuid(ruleGuid);
			vRuleGateway.setSubscription("");
			// Every gateway gets the condition as written in the rule, before placeholder
			// substitution.
			vRuleGateway.setConditionText(conditionText);
		}

		String commandText = getRuleCommand(rules, ruleGuid);

		if (senderService.getCallbackClass() != null && commandText != null) {
			// The callback runs only when one is registered and the rule has command text; it uses
			// the first gateway's unique id.
			CloudResponse cloudResponse = new CloudResponse(ruleSDKToHub.getGateways().get(0).getUniqueId(),
					commandText, null, "false", null);
			senderService.getCallbackClass().sdkCallbackMethod(cloudResponse);
		}

		senderService.send(CommonFunc.getMapper().writeValueAsString(ruleSDKToHub));

	}

	/**
	 * Returns the command text of the first rule whose guid matches, or null.
	 */
	private String getRuleCommand(List<Rule> ruleList, String ruleGuid) {
		if (ruleList != null && ruleGuid != null) {
			for (Rule vRule : ruleList) {
				if (ruleGuid.equals(vRule.getGuid())) {
					return vRule.getCommandText();
				}
			}
		}
		return null;
	}

}
