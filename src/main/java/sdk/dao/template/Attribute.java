/*
 * Template attribute group read from JSON with short keys (p, dt, tg, d, agt, tw): a parent name,
 * a data type, a tag, its child attributes, an aggregate type and a tumbling window. getGroupName
 * joins parent and tag, and @JsonIgnore keeps it out of JSON.
 */
package sdk.dao.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Attribute implements Serializable{
	
	public static final long serialVersionUID = 1L;
	@JsonProperty("p")
    private String parent;
	@JsonProperty("dt")
    private Integer dataType;
	@JsonProperty("tg")
	private String tag;
	/**
	 * Stays null when the d key is absent. Response.getAttributes iterates this list for each
	 * matching group, so a null here makes that loop throw.
	 */
	@JsonProperty("d")
    private ArrayList<ChildAttribute> childAttributes;
	/**
	 * A primitive int, so a missing agt key reads as 0.
	 */
	@JsonProperty("agt")
    private int aggregateType;
	@JsonProperty("tw")
    private String tumblingWindow;

	public String getParent() {
		return parent;
	}
	public void setParent(String parent) {
		this.parent = parent;
	}
	public Integer getDataType() {
		return dataType;
	}
	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}
	
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public ArrayList<ChildAttribute> getChildAttributes() {
		return childAttributes;
	}
	public void setChildAttributes(ArrayList<ChildAttribute> childAttributes) {
		this.childAttributes = childAttributes;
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
	 * Plain string concatenation: parent "temp" and tag "t1" give "tempt1". A null part becomes
	 * the text "null".
	 */
	@JsonIgnore 
	public String getGroupName() {
		return this.parent+this.tag;
	}
}
