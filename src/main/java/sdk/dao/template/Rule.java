/*
 * One rule from the template, read from the keys g, es, con, att and cmd. It holds the rule guid,
 * the event subscription guid, the condition text, the attribute guid groups the rule refers to
 * and a command text. Values arrive through Jackson or the setters.
 */
package sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Rule implements Serializable{

		public static final long serialVersionUID = 500L;
		
		@JsonProperty("g")
		private String guid;
		@JsonProperty("es")
		private String eventSubscriptionGuid;
		@JsonProperty("con")
		private String conditionText;
		/**
		 * Each RuleAttribute holds one or more attribute guids, so this field is a list of guid
		 * lists.
		 */
		@JsonProperty("att")
		private ArrayList<RuleAttribute> attributeguids;
		@JsonProperty("cmd")
		private String commandText;

		public String getGuid() {
			return guid;
		}

		public void setGuid(String guid) {
			this.guid = guid;
		}

		public String getEventSubscriptionGuid() {
			return eventSubscriptionGuid;
		}

		public void setEventSubscriptionGuid(String eventSubscriptionGuid) {
			this.eventSubscriptionGuid = eventSubscriptionGuid;
		}

		public String getConditionText() {
			return conditionText;
		}

		public void setConditionText(String conditionText) {
			this.conditionText = conditionText;
		}

		public ArrayList<RuleAttribute> getAttributeguids() {
			return attributeguids;
		}

		public void setAttributeguids(ArrayList<RuleAttribute> attributeguids) {
			this.attributeguids = attributeguids;
		}

		public String getCommandText() {
			return commandText;
		}

		public void setCommandText(String commandText) {
			this.commandText = commandText;
		}

}
