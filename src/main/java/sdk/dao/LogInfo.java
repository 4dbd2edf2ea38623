package sdk.dao;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The logging settings that discovery sends as XML in "logInfo".
 */
@XmlRootElement(name = "logInfo")
public class LogInfo implements Serializable {

	/**
	 * No element maps to a field here, so the content of "logInfo" is not kept.
	 */
	public static final long serialVersionUID = 10L;
}
