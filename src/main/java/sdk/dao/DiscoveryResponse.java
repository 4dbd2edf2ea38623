/*
 * Maps the discovery reply read by Jackson, keeping baseUrl and the raw logInfo text, and ignores
 * unknown fields. getLogInfoObj parses that text into a LogInfo object on demand.
 */
package sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

@JsonIgnoreProperties(ignoreUnknown = true)

public class DiscoveryResponse implements Serializable {

	/**
			 *  Serial Version UID
	 */
	public static final long serialVersionUID = 5L;

	@JsonProperty("baseUrl")
	private String baseUrl;
	@JsonProperty("logInfo")
	private String logInfo;
	@JsonIgnore
	private LogInfo logInfoObj;
	
	public String getBaseUrl() {
		return baseUrl;
	}
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	
	public String getLogInfo() {
		return logInfo;
	}
	public void setLogInfo(String logInfo) {
		this.logInfo = logInfo;
	}
	
	public LogInfo getLogInfoObj() throws JAXBException {
		
		
		// Each call builds a new JAXB context, parses logInfo as UTF-8 XML and overwrites
		// logInfoObj. Malformed XML raises JAXBException, and a null logInfo raises
		// NullPointerException.
		JAXBContext jaxbContext = JAXBContext.newInstance(LogInfo.class);
			
		Unmarshaller jaxbUnmarshaller;
		jaxbUnmarshaller = jaxbContext.createUnmarshaller();

		logInfoObj = (LogInfo) jaxbUnmarshaller.unmarshal(new ByteArrayInputStream(
				logInfo.getBytes(StandardCharsets.UTF_8)));
		
		return logInfoObj;
		
	}

	
}
