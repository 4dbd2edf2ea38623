/*
 * Models the message sent to the hub, with gateways under "d", and through getSDKToHubForAttribute
 * splits out an outgoing message for one requested attribute or property. That method walks this
 * object's gateways and builds a new SDKToHub holding copies of the matching data, together with
 * positional value arrays from addValuetoJson. It then clears or removes the sent values from this
 * object's own tree, and it returns null if nothing matched. The accessors for time, message type,
 * sdk and gateways are synchronized on the instance, as is the split method, so a split does not
 * interleave with those setters; the cpId and template-guid accessors are not synchronized.
 */
package sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sdk.common.CommonFunc;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SDKToHub implements Serializable, Cloneable{
		
	public static final long serialVersionUID = 16L;
	private Logger logger = LoggerFactory.getLogger(SDKToHub.class);

	@JsonProperty("cpId")
	private String cpId;
	
	@JsonProperty("t")
	private String time = null;
	
	@JsonProperty("mt")
	private Integer msgType = null;
	
	@JsonProperty("dtg")
	private String deviceTemplateGuid;
	
	@JsonProperty("sdk")
	private Sdk sdk;
	
	@JsonProperty("d")
	private ArrayList<Gateway> gateways;

	public SDKToHub(){
		gateways = new ArrayList<Gateway>();
	}
	
	/**
	 * Each gateway is copied through Gateway's copy constructor, so the new message does not hold
	 * the caller's list.
	 */
	public SDKToHub(String cpId, String company, String time, Integer msgType, String deviceTemplateGuid, Sdk sdk, ArrayList<Gateway> gateways) {
		this.cpId = cpId;
		this.time = time;
		this.msgType = msgType;
		this.deviceTemplateGuid = deviceTemplateGuid;
		
		this.sdk = sdk;
		
		this.gateways = new ArrayList<Gateway>();
		for(Gateway gateway : gateways) {
			this.gateways.add(new Gateway(gateway));
		}
	}
	
	public SDKToHub(String time, Integer msgType, String deviceTemplateGuid, Sdk sdk){
		this.time = time;
		this.msgType = msgType;
		this.deviceTemplateGuid = deviceTemplateGuid;
		
		this.sdk = sdk;
		gateways = new ArrayList<Gateway>();
	}
	
	/**
	 * This constructor shares the source's gateway list object, so adding to or removing from it
	 * affects both messages; cpId is not copied.
	 */
	public SDKToHub(SDKToHub sdkToHub) {
		this.time = sdkToHub.getTime();
		this.msgType = sdkToHub.getMsgType();
		this.deviceTemplateGuid = sdkToHub.getDeviceTemplateGuid();
		
		this.sdk = sdkToHub.getSdk();	
		this.gateways = sdkToHub.getGateways();
	}

	public synchronized String getTime() {
		return time;
	}

	public synchronized void setTime(String time) {
		this.time = time;
	}

	public synchronized Integer getMsgType() {
		return msgType;
	}

	public synchronized void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}
	
	public synchronized Sdk getSdk() {
		return sdk;
	}

	public synchronized void setSdk(Sdk sdk) {
		this.sdk = sdk;
	}

	public synchronized ArrayList<Gateway> getGateways() {
		return gateways;
	}

	public synchronized void setGateways(ArrayList<Gateway> gateways) {
		this.gateways = gateways;
	}	
	
	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getDeviceTemplateGuid() {
		return deviceTemplateGuid;
	}

	public void setDeviceTemplateGuid(String deviceTemplateGuid) {
		this.deviceTemplateGuid = deviceTemplateGuid;
	}
	
	/**
	 * Attributes with a non-empty parent are matched against localName by parent; a match is sent
	 * whole and its values are then cleared. For attributes with an empty parent, the method looks
	 * for a property whose local name plus tag equals localName and whose tag equals tag, and it
	 * sends only that property. For example, local name "temp" with tag "a" matches localName
	 * "tempa" and tag "a". The result carries the current time and this object's cpId, type,
	 * template and sdk.
	 */
	public synchronized SDKToHub getSDKToHubForAttribute(String localName, String tag) {	
		SDKToHub tmpSDKToHub = new SDKToHub();
		tmpSDKToHub.setCpId(getCpId());
		tmpSDKToHub.setTime(CommonFunc.formatDate(new Date()));
		tmpSDKToHub.setMsgType(getMsgType());
		tmpSDKToHub.setDeviceTemplateGuid(getDeviceTemplateGuid());
		
		tmpSDKToHub.setSdk(getSdk());
		
		// Positions are tracked so the matched property can be removed after the loops, because
		// removing inside the for-each would throw ConcurrentModificationException. Only the last
		// match's positions are kept, so at most one property is removed per call.
		int gatewayIndex = -1;
		int attributeIndex = -1;
		int propertyIndex = -1;
		int delGatewayIndex = -1;
		int delAttributeIndex = -1;
		int delPropertyIndex = -1;
		boolean doRemoveAttribute = false;
		boolean doRemoveProperty = false;
		// A null tag is replaced so that tag.equals below cannot throw.
		if (tag==null){
			tag="";
		}
		
		for(Gateway gateway : this.getGateways()) {
			gatewayIndex++;
			attributeIndex = -1;
			for( GatewayAttribute gatewayAttribute : gateway.getEdgeGatewayAttributes() ) {
				attributeIndex++;
				propertyIndex = -1;
				if( !gatewayAttribute.getParent().equals("")) {
					// Only an attribute holding values is sent, and its values are cleared once sent.
					if( localName.equals(gatewayAttribute.getParent()) && !gatewayAttribute.getProperties().isEmpty()) {
						// The outgoing gateway carries a copy of the attribute plus a one-entry
						// map from the parent name to a map of each child local name to its value
						// array.
						Gateway tmpGateway = new Gateway( gateway.getUniqueId(), gateway.getdTime());
						Vector<GatewayAttribute> tmpGatewayAttributeList = new Vector<GatewayAttribute>();
						tmpGatewayAttributeList.add(new GatewayAttribute(gatewayAttribute));
						tmpGateway.setEdgeGatewayAttributes(tmpGatewayAttributeList);
						Map<String, List> childValues = new HashMap<>();
						for( Object obj : gatewayAttribute.getProperties() ) {
							// Every element is cast to AggregateProperty, so a plain Property here
							// throws ClassCastException.
							childValues.put(((AggregateProperty)obj).getLocalName(), addValuetoJson(gatewayAttribute, (AggregateProperty)obj));
						}
						tmpGateway.setGatewayAttributesList(Collections.singletonList(Collections.singletonMap(gatewayAttribute.getParent(), childValues)));
						// The clear happens after the copy is made, so the sent copy keeps the
						// values while this object's list empties, and the loop over that list has
						// already finished.
						gatewayAttribute.getProperties().clear();
						tmpSDKToHub.getGateways().add(new Gateway(tmpGateway));
						doRemoveAttribute = true;
						delGatewayIndex = gatewayIndex;
						delAttributeIndex = attributeIndex;
					}
				}
				else {
					propertyIndex = -1;
					Map<String, List> finalVal=null;
					for( Object obj : gatewayAttribute.getProperties() ) {
						// A fresh map is made for each property, so every match gets its own map.
						finalVal = new HashMap<>();
						propertyIndex++;
						AggregateProperty aggProp = (AggregateProperty)obj;
						String aggregateLocalName =aggProp.getLocalName()+aggProp.getTag();
						if( aggregateLocalName.equals(localName)&&tag.equals(aggProp.getTag())) {
							Gateway tmpGateway = new Gateway( gateway.getUniqueId(), gateway.getdTime());
							// The copy starts with no properties and then gets exactly one,
							// rebuilt with the attribute's aggregate type.
							GatewayAttribute tmpGatewayAttribute = new GatewayAttribute(gatewayAttribute, false);
							Vector<GatewayAttribute> tmpGatewayAttributeList = new Vector<GatewayAttribute>();
							Vector<Object> tmpPropertyList = new Vector<Object>();
							tmpPropertyList.add(new AggregateProperty(aggProp, tmpGatewayAttribute.getAggregateType()));
							tmpGatewayAttribute.setProperties(tmpPropertyList);
							tmpGatewayAttributeList.add(tmpGatewayAttribute);
							List finalValList=new ArrayList<>();
							List finalList=addValuetoJson(tmpGatewayAttribute,aggProp);
							finalVal.put(aggProp.getLocalName(),finalList);
							finalValList.add(finalVal);
							tmpGateway.setGatewayAttributesList(finalValList);
							tmpSDKToHub.getGateways().add(new Gateway(tmpGateway));
							doRemoveAttribute = true;
							doRemoveProperty = true;
							delGatewayIndex = gatewayIndex;
							delAttributeIndex = attributeIndex;
							delPropertyIndex = propertyIndex;
						}
					}
				}
			}
		}
		
		// Delete data that already sent to HUB.
		if( doRemoveProperty ) {
			// The removal happens after the loops finish, using the positions recorded at the last
			// match.
			getGateways().get(delGatewayIndex).getEdgeGatewayAttributes().get(delAttributeIndex).getProperties().remove(delPropertyIndex);
		}
		
		// Callers must check for null before sending.
		if( tmpSDKToHub.getGateways().size() == 0 ) {
			tmpSDKToHub = null;
		}
		

		return tmpSDKToHub;
	}
	/**
	 * Builds a positional array. It holds the aggregate type first, then min and max only when
	 * CommonFunc flags them for the type, then always the sum, then the average if flagged, then
	 * always the count, and the latest value if flagged. Positions shift with the type, so a
	 * reader must decode with the same flags. For example, a type flagged only for min and max
	 * yields [type, min, max, sum, count].
	 */
	private List addValuetoJson(GatewayAttribute tmpGatewayAttribute,AggregateProperty aggProp ){
		List finalList = new ArrayList();
		Integer aggregateType = tmpGatewayAttribute.getAggregateType();
		finalList.add(aggregateType);
		if( CommonFunc.hadMin(aggregateType)) {
			finalList.add(aggProp.getMin());
		}
		if( CommonFunc.hadMax(aggregateType)) {
			finalList.add(aggProp.getMax());
		}
		finalList.add(aggProp.getSum());
		if( CommonFunc.hadAvg(aggregateType)) {
			finalList.add(aggProp.getAverage());
		}
		finalList.add(aggProp.getCount());
		if( CommonFunc.hadLatestValue(aggregateType)) {
			finalList.add(aggProp.getLatestValue());
		}
		return finalList;
	}
}
