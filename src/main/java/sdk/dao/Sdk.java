/*
 * Describes the SDK inside hub messages, with language, version and environment under the JSON
 * keys "l", "v" and "e".
 */
package sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Sdk implements Serializable {

	public static final long serialVersionUID = 102L;
	
	@JsonProperty("l")
	private String lang;
	
	@JsonProperty("v")
	private String ver;
	
	@JsonProperty("e")
	private String env;
	
	/**
	 * All three values are stored as given; a null is accepted and is written as JSON null by
	 * Jackson's default settings.
	 */
	public Sdk(String lang, String ver, String env) {
		this.lang = lang;
		this.ver = ver;
		this.env = env;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}	
}
