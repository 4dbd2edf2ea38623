/*
 * Wraps the attribute guids of one rule entry, read from the key g.
 */
package sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RuleAttribute implements Serializable{

		public static final long serialVersionUID = 501L;
		/**
		 * ACCEPT_SINGLE_VALUE_AS_ARRAY lets a lone string stand in for the array: "g":"a1" becomes
		 * the one-element list ["a1"].
		 */
		@JsonProperty("g")
		@JsonFormat(with =JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
		private ArrayList<String> attributeguid;

		public ArrayList<String> getAttributeguid() {
			return attributeguid;
		}

		public void setAttributeguid(ArrayList<String> attributeguid) {
			this.attributeguid = attributeguid;
		}
		

}
