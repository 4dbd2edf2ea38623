/*
 * Receives CloudResponse objects, such as a fired rule's command.
 */
package sdk.service;

import sdk.dao.d2c.CloudResponse;

public interface SDKCallback {

	public abstract void sdkCallbackMethod(CloudResponse cloudResponse);

}
