/*
 * Contract for publishing a message and exposing the SDK callback.
 */
package sdk.Listener;

import sdk.service.SDKCallback;

public interface SenderService {

	public void send(String msg) throws Exception;

	public SDKCallback getCallbackClass();
}
