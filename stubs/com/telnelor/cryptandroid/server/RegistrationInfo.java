/*
 * Stand-in for the app's backend (not the real server): the server type behind
 * RegistrationInfoProxy. It holds each registered device's registration ID in memory.
 */
package com.telnelor.cryptandroid.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegistrationInfo {

	private static final Map<String, String> DEVICES = new ConcurrentHashMap<>();

	private String deviceId;
	private String deviceRegistrationId;

	/** The registration ID held for this device, or null. */
	public static String find(String deviceId) {
		return DEVICES.get(deviceId);
	}

	public void register() {
		DEVICES.put(deviceId, deviceRegistrationId);
	}

	public void unregister() {
		DEVICES.remove(deviceId);
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceRegistrationId() {
		return deviceRegistrationId;
	}

	public void setDeviceRegistrationId(String deviceRegistrationId) {
		this.deviceRegistrationId = deviceRegistrationId;
	}
}
