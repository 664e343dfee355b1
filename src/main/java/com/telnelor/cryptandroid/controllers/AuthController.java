/*
 * Asks the backend, through a RequestFactory login request, whether the given sender ID matches
 * the device registration ID stored in shared preferences. The outcome goes into a static flag.
 * doAuth builds a new factory and transport on every call, using the stored auth cookie, and fires
 * CompareToDeviceId. The receiver then sets the flag, and callers read it with isSucceed() after
 * doAuth returns.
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

public class AuthController {
	/**
	 * Holds the outcome of the most recent doAuth call. It is shared by all callers and is false
	 * before any call.
	 */
	private static boolean isSucceed;
	
	/**
	 * Returns after the server has replied, since the transport is synchronous: isSucceed then
	 * reflects this call. Run it off the main thread.
	 */
	public static void doAuth(Context context, String senderId){
		SharedPreferences settings = Util.getSharedPreferences(context);
        String authCookie = settings.getString("authCookie", null);
        // A missing registration ID is sent as the four-letter string "null", not as a null value.
        String deviceRegistrationID = settings.getString("deviceRegistrationID", "null");
        
        final MyRequestFactory requestFactory = RequestFactorySource.create(MyRequestFactory.class);
		URI uri = null;
		try {
			uri = new URI("https://app-backend.example/gwtRequest");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// The factory must be initialized with a transport before loginRequest() is called. The
		// transport carries the stored auth cookie.
		requestFactory.initialize(new SimpleEventBus(), new AndroidRequestTransport(uri, authCookie));
		
		MyRequestFactory.LoginRequest req = requestFactory.loginRequest();
		// The proxy is created from the same request context that fires below, so its fields
		// travel with this request.
		LoginProxy login = req.create(LoginProxy.class);
		login.setDeviceRegistrationID(deviceRegistrationID);
		login.setUserId(senderId);
		
		Request<String> auth = req.CompareToDeviceId().using(login);
		auth.fire(new Receiver<String>() {
			@Override
			public void onSuccess(String response) {
				// Only the exact text "success" counts; for example, "Success" or "ok" sets the
				// flag to false.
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
		AuthController.isSucceed = isSucceed;
	}
}
