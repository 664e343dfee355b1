/*
 * Stand-in for the app's backend (not the real server): the server type behind LoginProxy and
 * LoginRequest. It keeps accounts in memory and answers from what it holds.
 */
package com.telnelor.cryptandroid.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Login {

	private static final Map<String, Login> ACCOUNTS = new ConcurrentHashMap<>();

	private String email;
	private String userId;
	private String userPwd;
	private String deviceRegistrationID;

	/** The account held under this ID, or null. */
	public static Login find(String userId) {
		return ACCOUNTS.get(userId);
	}

	/** Stores a new account; the answer is "success", or "duplicate" when the ID is taken. */
	public String makeDB() {
		if (userId == null || userPwd == null) {
			return "invalid";
		}
		return ACCOUNTS.putIfAbsent(userId, this) == null ? "success" : "duplicate";
	}

	/** Logs in: "success" when ID and password match a held account. */
	public String send() {
		Login held = find(userId);
		return held != null && held.userPwd.equals(userPwd) ? "success" : "failure";
	}

	/** "success" when the held account's device registration ID is the one sent. */
	public String CompareToDeviceId() {
		Login held = userId == null ? null : find(userId);
		return held != null && String.valueOf(held.deviceRegistrationID).equals(deviceRegistrationID)
				? "success" : "failure";
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getDeviceRegistrationID() {
		return deviceRegistrationID;
	}

	public void setDeviceRegistrationID(String deviceRegistrationID) {
		this.deviceRegistrationID = deviceRegistrationID;
	}
}
