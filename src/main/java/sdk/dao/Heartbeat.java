package sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The heartbeat settings of the sync reply's "sc" section ("hb").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Heartbeat implements Serializable {

	/**
	 * With no fields and unknown keys ignored, any "hb" content reads as an empty object.
	 */
	public static final long serialVersionUID = 11L;
}
