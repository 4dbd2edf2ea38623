package sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The log settings of the sync reply's "sc" section ("log").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Log implements Serializable {

	/**
	 * With no fields and unknown keys ignored, any "log" content reads as an empty object.
	 */
	public static final long serialVersionUID = 12L;
}
