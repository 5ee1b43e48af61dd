/*
 * Stores, reads and broadcasts a session token and supplies a device identifier.
 */
package com.jalvelio.touch.client.internal.device;

public interface DeviceInterface {
	String getSessionToken();

	void setSessionToken(String sessionToken);

	void announceNewSessionToken(String token);

	String getDeviceIdentifier();
}
