/*
 * One child field of a template attribute, read from the JSON keys ln, dt, dv, tg and tw. cSeq and
 * aggregateType carry @JsonIgnore, so their values come only from code through the setters.
 * getGroupName joins the local name and the tag.
 */
package sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChildAttribute implements Serializable{

	public static final long serialVersionUID = 2L;
	@JsonProperty("ln")
	private String localName;
	@JsonProperty("dt")
	private Integer dataType;
	@JsonProperty("dv")
	private String dataValidation;
	@JsonProperty("tg")
	private String tag;
	/**
	 * Ignored in JSON both ways. The ignore on the field also covers its getter and setter, so the
	 * property is left out entirely.
	 */
	@JsonIgnore
	private Integer cSeq;
	/**
	 * Also ignored in JSON, unlike Attribute, whose agt key is read. It defaults to 0 until
	 * setAggregateType is called.
	 */
	@JsonIgnore
	private int aggregateType;
	@JsonProperty("tw")
	private String tumblingWindow;

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public Integer getDataType() {
		return dataType;
	}

	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	public String getDataValidation() {
		return dataValidation;
	}

	public void setDataValidation(String dataValidation) {
		this.dataValidation = dataValidation;
	}

	
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	public Integer getcSeq() {
		return cSeq;
	}
	public void setcSeq(Integer cSeq) {
		this.cSeq = cSeq;
	}

	
	public int getAggregateType() {
		return aggregateType;
	}

	public void setAggregateType(int aggregateType) {
		this.aggregateType = aggregateType;
	}

	public String getTumblingWindow() {
		return tumblingWindow;
	}

	public void setTumblingWindow(String tumblingWindow) {
		this.tumblingWindow = tumblingWindow;
	}
	
	/**
	 * Concatenates localName and tag: "humidity" and "t2" give "humidityt2". A null part appears
	 * as "null".
	 */
	@JsonIgnore 
	public String getGroupName() {
		return this.localName+this.tag;
	}
}
