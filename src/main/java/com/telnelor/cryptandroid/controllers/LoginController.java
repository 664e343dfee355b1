/*
 * Sends a user ID, password and the stored device registration ID to the backend through
 * RequestFactory's send request. It records whether the server answered "success" in a static
 * flag. Each doLogin call builds its own factory and transport around the stored auth cookie.
 * Callers read isSucceed() once doLogin returns.
 */
package com.telnelor.cryptandroid.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnelor.cryptandroid.AndroidRequestTransport;
import com.telnelor.cryptandroid.Util;
import com.telnelor.cryptandroid.client.MyRequestFactory;
import com.telnelor.cryptandroid.shared.LoginProxy;
import com.google.web.bindery.event.shared.SimpleEventBus;
import com.google.web.bindery.requestfactory.shared.Receiver;
import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.ServerFailure;
import com.google.web.bindery.requestfactory.vm.RequestFactorySource;

import java.net.URI;
import java.net.URISyntaxException;

public class LoginController {

	/**
	 * Holds the result of the latest doLogin call for every caller. It is false until a call
	 * completes.
	 */
	private static boolean isSucceed;

	/**
	 * Synchronous: the transport waits for the reply, so isSucceed holds this call's result once it
	 * returns. Run it off the main thread.
	 */
	public static void doLogin(Context context, String id, String pw){
        SharedPreferences settings = Util.getSharedPreferences(context);
        String authCookie = settings.getString("authCookie", null);
        // A missing ID falls back to the literal string "null".
        String deviceRegistrationID = settings.getString("deviceRegistrationID", "null");
        
        final MyRequestFactory requestFactory = RequestFactorySource.create(MyRequestFactory.class);
		URI uri = null;
		try {
			uri = new URI("https://app-backend.example/gwtRequest");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// initialize must run before loginRequest(); the transport attaches the auth cookie to
		// each request.
		requestFactory.initialize(new SimpleEventBus(), new AndroidRequestTransport(uri, authCookie));
		
		MyRequestFactory.LoginRequest req = requestFactory.loginRequest();
		// The proxy belongs to this request context, which is why the same req fires it.
		LoginProxy login = req.create(LoginProxy.class);
		login.setUserId(id);
		login.setUserPwd(pw);
		login.setDeviceRegistrationID(deviceRegistrationID);
		
		Request<String> loginDo = req.send().using(login); // Login서버에 로그인한다.
		loginDo.fire(new Receiver<String>() {
			@Override
			public void onSuccess(String response) {
				// The match is exact and case-sensitive. Any other reply, and any server failure,
				// leaves the flag false.
				if(response.equals("success")){
					setSucceed(true);
				}else{
					setSucceed(false);
				}
			}

			@Override
			public void onFailure(ServerFailure error) {
				setSucceed(false);
			}
		});
	}

	public static boolean isSucceed() {
		return isSucceed;
	}

	public static void setSucceed(boolean isSucceed) {
		LoginController.isSucceed = isSucceed;
	}
}
