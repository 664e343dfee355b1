/*
 * Client-side value proxy mirroring the server's Login type, carrying email, user ID, password and
 * device registration ID. The controllers fill the last three before firing requests.
 */
package com.telnelor.cryptandroid.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

@ProxyForName(value = "com.telnelor.cryptandroid.server.Login", locator = "com.telnelor.cryptandroid.server.LoginLocator")
public interface LoginProxy extends ValueProxy {
	public String getEmail();
	public void setEmail(String email);
	public String getUserId();
	public void setUserId(String userId);
	public String getUserPwd();
	public void setUserPwd(String userPwd);
	public String getDeviceRegistrationID();
	public void setDeviceRegistrationID(String deviceRegId);
}
