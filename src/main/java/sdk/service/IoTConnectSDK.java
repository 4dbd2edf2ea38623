/*
 * Declares what a device client offers: sending JSON data with or without a cpid and log message,
 * acknowledging by ack id, pushing desired twin values, closing or reconnecting, and reading
 * attributes and devices.
 */
package sdk.service;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdk.dao.template.Attribute;
import sdk.dao.template.Device;

public interface IoTConnectSDK {
	
	/**
	 * Jackson raises JsonProcessingException when JSON cannot be written or parsed.
	 */
	public abstract void sendData(String jsonString)throws JsonProcessingException;
	
	public abstract void sendData(String cpid, String jsonString)throws JsonProcessingException;
	
	public abstract void sendDataLog(String cpid, String jsonString, String logMessage)throws JsonProcessingException;
	
	public abstract void sendAck(String jsonString, Integer ackId) throws JsonProcessingException;
	
	public abstract void updateTwin(Map<String, String> desiredTwinHashMap)throws JsonProcessingException;
	
	public abstract String getCpId();
	
	public abstract void close();
	
	public abstract void closeOldConnection();
	
	public abstract void reConnect();
	
	public abstract ArrayList<Attribute> getAttributesList();
	
	public abstract List<Device> getDeviceList();
}
