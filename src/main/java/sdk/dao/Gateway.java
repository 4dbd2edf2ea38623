/*
 * A gateway message read and written by Jackson, with id, time, tag and a list of attribute maps
 * under "d". Two more collections are kept out of JSON and filled by constructors or setters: a
 * plain attribute map and a vector of GatewayAttribute entries for edge data. The constructors
 * differ in what they copy and in which collections may stay null, so code using a Gateway should
 * check for null before iterating.
 */
package sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Gateway implements Serializable {


	/**
			 *  Serial Version UID
	 */
	public static final long serialVersionUID = 7L;
	
	
	@JsonProperty("id")
	private String uniqueId;
	@JsonProperty("dt")
	private String dTime;
	/**
	 * Not serialised; only the list under "d" carries attributes in JSON.
	 */
	@JsonIgnore
	private HashMap<String, Object>gatewayAttributes;
	@JsonIgnore
	private Vector<GatewayAttribute>edgeGatewayAttributes;
	@JsonProperty("tg")
	private String tag;
	@JsonProperty("d")
    List<Map<String,Object>> gatewayAttributesList;


	/**
	 * The no-argument constructor is the only one that creates all three collections, which
	 * Jackson relies on when reading a message.
	 */
	public Gateway() {
		edgeGatewayAttributes = new Vector<>();
		gatewayAttributes = new HashMap<>();
		gatewayAttributesList = new ArrayList<>();
	}
	 
	/**
	 * All three collections stay null here.
	 */
	public Gateway(String uniqueId, String dTime) {
		super();
		this.uniqueId = uniqueId;
		this.dTime = dTime;
	}

	/**
	 * 
	 * Without edge data constructor
	 * 
	 * @param uniqueId
	 * @param dTime
	 * @param gatewayAttributes
	 */
	public Gateway(String uniqueId, String dTime, HashMap<String, Object> gatewayAttributes) {
		super();
		this.uniqueId = uniqueId;
		this.dTime = dTime;
		// Entries are copied into a new map, so later changes to the caller's map do not reach
		// this gateway, though the values themselves are shared.
		this.gatewayAttributes = new HashMap<String, Object>();
		this.gatewayAttributes.putAll(gatewayAttributes);
	}
	
	/**
	 *  Copy constructor 
	 * @param vGateway
	 */
	public Gateway(Gateway vGateway) {
		// Collections that are null or empty in the source stay null in the copy. The attribute
		// list is shared with the source, the plain map is copied into a new map, and each edge
		// entry is replaced by a new GatewayAttribute built from it. tag is not copied.
		this.uniqueId= vGateway.getUniqueId();
		this.dTime=vGateway.getdTime();
		if(vGateway.getGatewayAttributesList()!=null && vGateway.getGatewayAttributesList().size()>0){
			this.gatewayAttributesList = vGateway.getGatewayAttributesList();

		}
		if((vGateway.getEdgeGatewayAttributes()!=null) && (vGateway.getEdgeGatewayAttributes().size()>0)){
			this.edgeGatewayAttributes = new Vector<>();
			for(GatewayAttribute vGatewayAttribute :vGateway.getEdgeGatewayAttributes()){
				this.edgeGatewayAttributes.add(new GatewayAttribute(vGatewayAttribute));
			}
		} if((vGateway.getGatewayAttributes()!=null) && (vGateway.getGatewayAttributes().size()>0)){
			 this.gatewayAttributes = new HashMap<>();

			this.gatewayAttributes.putAll(vGateway.getGatewayAttributes());

		}
	}
	
	/**
	 * Always starts with an empty edge vector and an empty map. With addAttribute true, it copies
	 * both from the source and passes the flag to each GatewayAttribute. A null collection in the
	 * source then throws NullPointerException. The attribute list and tag are never copied and
	 * stay null.
	 */
	public Gateway(Gateway vGateway, boolean addAttribute) {
		this.uniqueId= vGateway.getUniqueId();
		this.dTime=vGateway.getdTime();
		this.edgeGatewayAttributes = new Vector<>();
		this.gatewayAttributes=new HashMap<String, Object> ();

		if(addAttribute){
			for(GatewayAttribute vGatewayAttribute :  vGateway.getEdgeGatewayAttributes()){
				this.edgeGatewayAttributes.add(new GatewayAttribute(vGatewayAttribute,addAttribute));
			}
			
			this.gatewayAttributes.putAll(vGateway.getGatewayAttributes());

		} 
		
	}
	
	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getdTime() {
		return dTime;
	}

	public void setdTime(String dTime) {
		this.dTime = dTime;
	}

	public Vector<GatewayAttribute> getEdgeGatewayAttributes() {
		return edgeGatewayAttributes;
	}

	public void setEdgeGatewayAttributes(Vector<GatewayAttribute> edgeGatewayAttributes) {
		this.edgeGatewayAttributes = edgeGatewayAttributes;
	}
	
	public HashMap<String, Object> getGatewayAttributes() {
		return gatewayAttributes;
	}

	public void setGatewayAttributes(HashMap<String, Object> gatewayAttributes) {
		this.gatewayAttributes = gatewayAttributes;
	}

	public void setGatewayAttributesList(List<Map<String, Object>> gatewayAttributesList) {
		this.gatewayAttributesList = gatewayAttributesList;
	}
	
	public List<Map<String, Object>> getGatewayAttributesList() {
		return gatewayAttributesList;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
 
}
