/*
 * Client-side value proxy for the server's RegistrationInfo type, holding a device ID and its
 * registration ID, with no locator named.
 */
package com.telnelor.cryptandroid.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

@ProxyForName("com.telnelor.cryptandroid.server.RegistrationInfo")
public interface RegistrationInfoProxy extends ValueProxy {
	public String getDeviceId();
	public void setDeviceId(String deviceId);
	public String getDeviceRegistrationId();
	public void setDeviceRegistrationId(String deviceRegistrationId);
}
