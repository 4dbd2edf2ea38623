/*
 * Holds one property's aggregated statistics (min, max, sum, average, count and latest value) for
 * JSON output through Jackson. The selective constructor copies a full aggregate but nulls the
 * statistics not requested by an aggregateType bit mask. Because null fields are omitted on
 * output, only the requested statistics reach the JSON. dataType is never serialised, but it
 * decides whether min, max and average are kept at all.
 */
package sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import sdk.common.CommonFunc;
import sdk.common.Constant;

/**
 * Unknown JSON properties are ignored on input and null fields are left out on output. average and
 * latestValue use the names "avg" and "lv".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AggregateProperty implements Serializable {


	public static final long serialVersionUID = 135L;
	
	
	private String guid;
	private String localName;
	private String tag;
	private Float min, max, sum;
	@JsonProperty("avg")
	private Float average;
	@JsonProperty("lv")
	private Float latestValue;
	private Integer count;
	
	@JsonIgnore
	private Integer dataType;

	public AggregateProperty() {
	 
	}

	
	/**
	 *  Copy constructor 
	 * @param vAggregateProperty
	 */
	public AggregateProperty(AggregateProperty vAggregateProperty) {
		this.guid= vAggregateProperty.getGuid();
		this.localName=vAggregateProperty.getLocalName();
		// getTag turns a null tag into "", so a copy carries an empty tag, which NON_NULL still
		// writes out.
		this.tag= vAggregateProperty.getTag();
		this.min=vAggregateProperty.getMin();
		this.max=vAggregateProperty.getMax();
		this.sum=vAggregateProperty.getSum();
		this.average=vAggregateProperty.getAverage();
		this.latestValue=vAggregateProperty.getLatestValue();
		this.count=vAggregateProperty.getCount();
		this.dataType = vAggregateProperty.getDataType();
	}
	
	/**
	 * 
	 * This constructor used to create object with selected value(average, latest,min,max)
	 * 
	 * @param vAggregateProperty
	 * @param aggregateType
	 */
	public AggregateProperty(AggregateProperty vAggregateProperty,Integer aggregateType) {
		// For a numeric property with aggregateType 0x21 (MIN | LATEST_VAL), min and latestValue
		// are copied while max and average become null. Sum and count are copied for every type.
		// When dataType is null or the string type, min, max and average stay null whatever the
		// mask.
		this.guid= vAggregateProperty.getGuid();
		this.localName=vAggregateProperty.getLocalName();
		this.tag= vAggregateProperty.getTag();
	
		this.dataType = vAggregateProperty.getDataType();
		if(this.dataType!=null && Constant.DATA_TYPE_STRING!=this.dataType){
			if(CommonFunc.hadMin(aggregateType)){
				this.min=vAggregateProperty.getMin();
			}else{
				this.min=null;
			}
			if(CommonFunc.hadMax(aggregateType)){
				this.max=vAggregateProperty.getMax();
			}else{
				this.max=null;
			}
			if(CommonFunc.hadAvg(aggregateType)){
				this.average=vAggregateProperty.getAverage();
			}else{
				this.average=null;				
			}
			
		
		}
		this.sum=vAggregateProperty.getSum();
		this.count=vAggregateProperty.getCount();
		if(CommonFunc.hadLatestValue(aggregateType)){
			this.latestValue=vAggregateProperty.getLatestValue();
		}else{
			this.latestValue=null;				
		}
		
	}
	
	
	
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	/**
	 * A missing tag reads as "" rather than null, which also affects both copying constructors.
	 */
	public String getTag() {
		return tag==null ?"" : tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Float getMin() {
		return min;
	}

	public void setMin(Float min) {
		this.min = min;
	}

	public Float getMax() {
		return max;
	}

	public void setMax(Float max) {
		this.max = max;
	}

	public Float getSum() {
		return sum;
	}

	public void setSum(Float sum) {
		this.sum = sum;
	}

	public Float getAverage() {
		return average;
	}

	public void setAverage(Float average) {
		this.average = average;
	}

	public Float getLatestValue() {
		return latestValue;
	}

	public void setLatestValue(Float latestValue) {
		this.latestValue = latestValue;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	

	public Integer getDataType() {
		return dataType;
	}


	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}
	
	/**
	 * This method is used to reset object values.
	 */
	
	public void reset() {
		// Statistics become zero instead of null, so they serialise as 0 until set. latestValue
		// returns to null and tag keeps its value.
		guid = null;
		localName = null;
		min = 0F;
		max = 0F;
		sum = 0F;
		average = 0F;
		count = 0;
		dataType = null;
		latestValue = null;
	}

}
