/*
 * Holds one attribute group of a gateway for JSON exchange: a parent name under "p", a time string
 * under "st" and a list of values under "d" whose elements are Property or AggregateProperty
 * objects, while the aggregate type is kept out of JSON. Every constructor creates its own
 * property vector, so a new instance never shares its list with the source. The two copy
 * constructors also rebuild each element as a new Property or AggregateProperty, picking the class
 * from the element's runtime class name. The getter returns the live vector, so a caller that
 * clears it or removes from it changes this object.
 */
package sdk.dao;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Vector;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GatewayAttribute  implements Serializable {

    public static final long serialVersionUID = 8L;

    @JsonProperty("p")
    private String parent;

    @JsonProperty("st")
    private String sTime;

    @JsonProperty("d")
    private Vector<Object> properties;

    /**
     * Excluded from JSON, so an instance read from JSON keeps this null until it is set;
     * SDKToHub.addValuetoJson writes this value first in every value list.
     */
    @JsonIgnore
    private Integer aggregateType;

    /**
     * Only the list is created, and parent, time and aggregate type stay null; Jackson builds
     * instances through this constructor.
     */
    public GatewayAttribute(){
        properties = new Vector<Object>();
    }

    public GatewayAttribute(String parent, String sTime, int aggregateType ){
        this.parent = parent;
        this.sTime = sTime;
        this.aggregateType = aggregateType;
        this.properties = new Vector<Object>();
    }

    /**
     * Elements are copied one by one into a new vector, so later changes to the caller's vector do
     * not reach this object, although the element objects themselves are shared.
     */
    public GatewayAttribute(String parent, String sTime, int aggregateType, Vector<Object> properties ){
        this.parent = parent;
        this.sTime = sTime;
        this.aggregateType = aggregateType;
        this.properties = new Vector<Object>();
        // A null properties argument throws NullPointerException here.
        for( Object property : properties ) {
            this.properties.add(property);
        }
    }

    public GatewayAttribute(GatewayAttribute gatewayAttribute){
        this.parent = gatewayAttribute.getParent();
        this.sTime = gatewayAttribute.getsTime();
        this.aggregateType = gatewayAttribute.getAggregateType();
        properties = new Vector<Object>();
        for( Object property : gatewayAttribute.getProperties() ) {
            // Elements whose class name contains sdk.dao.AggregateProperty are rebuilt with this
            // attribute's aggregate type. Any other element is cast to Property, so an element of
            // some other class throws ClassCastException.
            if( property.getClass().toString().contains("sdk.dao.AggregateProperty") ) {
                properties.add(new AggregateProperty((AggregateProperty) property, aggregateType));
            }
            else {
                properties.add(new Property((Property) property));
            }
        }
    }
    /**
     * Unlike the one-argument copy, AggregateProperty elements are copied without passing the
     * aggregate type. With addProperties false the copy starts with an empty list, which is how
     * SDKToHub creates an attribute before setting one chosen property on it.
     */
    public GatewayAttribute(GatewayAttribute gatewayAttribute, boolean addProperties ){
        this.parent = gatewayAttribute.getParent();
        this.sTime = gatewayAttribute.getsTime();
        this.aggregateType = gatewayAttribute.getAggregateType();
        properties = new Vector<Object>();
        if(addProperties == true) {
            for (Object property : gatewayAttribute.getProperties()) {
                if (property.getClass().toString().contains("sdk.dao.AggregateProperty")) {
                    properties.add(new AggregateProperty((AggregateProperty) property));
                } else {
                    properties.add(new Property((Property) property));
                }
            }
        }
    }
    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getsTime() {
        return sTime;
    }

    public void setsTime(String sTime) {
        this.sTime = sTime;
    }

    public Integer getAggregateType() {
        return aggregateType;
    }

    public void setAggregateType(Integer aggregateType) {
        this.aggregateType = aggregateType;
    }

    /**
     * Returns the live vector, not a copy.
     */
    public Vector<Object> getProperties() {
        return properties;
    }

    public void setProperties(Vector<Object> properties) {
        this.properties = properties;
    }


}
