/*
 * Receives twin data as string key-value pairs.
 */
package sdk.service;

import java.util.Map;

public interface TwinCallback {

	public abstract void twinCallBackMethod(Map<String, String> twinData);
}
