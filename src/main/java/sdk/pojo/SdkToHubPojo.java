/*
 * Holds up to three SDKToHub messages (primary, fault and edge) or a single SDKToHubAck, so they
 * travel as one object. Each constructor sets only the fields it takes and leaves the rest null.
 * Callers must therefore null-check any getter whose part was not supplied.
 */
package sdk.pojo;

import sdk.dao.SDKToHub;
import sdk.dao.SDKToHubAck;

public class SdkToHubPojo {
	
	private SDKToHub sdkToHub;
	
	private SDKToHub sdkToHubFault;
	
	private SDKToHub sdkToHubEdge;
	
	private SDKToHubAck sdkToHubAck;

	/**
	 * Ack-only form: all three SDKToHub fields stay null.
	 */
	public SdkToHubPojo(SDKToHubAck sdkToHubAck){
		this.sdkToHubAck = sdkToHubAck;
	}
	
	public SdkToHubPojo(SDKToHub sdkToHub, SDKToHub sdkToHubFault){
		this.sdkToHub = sdkToHub;
		this.sdkToHubFault = sdkToHubFault;
	}
	
	public SdkToHubPojo(SDKToHub sdkToHub){
		this.sdkToHub = sdkToHub;
	}
	
	public SdkToHubPojo(SDKToHub sdkToHub, SDKToHub sdkToHubFault, SDKToHub sdkToHubEdge){
		this.sdkToHub = sdkToHub;
		this.sdkToHubFault = sdkToHubFault;
		this.sdkToHubEdge = sdkToHubEdge;
	}

	public SDKToHub getSdkToHub() {
		return sdkToHub;
	}

	public void setSdkToHub(SDKToHub sdkToHub) {
		this.sdkToHub = sdkToHub;
	}

	public SDKToHub getSdkToHubFault() {
		return sdkToHubFault;
	}

	public void setSdkToHubFault(SDKToHub sdkToHubFault) {
		this.sdkToHubFault = sdkToHubFault;
	}
	
	public SDKToHub getSdkToHubEdge() {
		return sdkToHubEdge;
	}

	public void setSdkToHubEdge(SDKToHub sdkToHubEdge) {
		this.sdkToHubEdge = sdkToHubEdge;
	}

	public SDKToHubAck getSdkToHubAck() {
		return sdkToHubAck;
	}

	public void setSdkToHubAck(SDKToHubAck sdkToHubAck) {
		this.sdkToHubAck = sdkToHubAck;
	}
	
}
