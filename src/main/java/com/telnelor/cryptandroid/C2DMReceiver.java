/*
 * Reads the push service's reply extras: a registration_id is stored as deviceRegistrationID, an
 * unregistered extra marks an unregistration, and neither means an error that is reported at once.
 * Otherwise goAsync keeps the broadcast alive while an AsyncTask calls tellBackend off the main
 * thread, then onPostExecute broadcasts the resulting status and finishes the pending result.
 * tellBackend builds a RequestFactory over AndroidRequestTransport, using CryptApi.BASE_URL and
 * the stored authCookie.
 */
package com.telnelor.cryptandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.web.bindery.event.shared.SimpleEventBus;
import com.google.web.bindery.requestfactory.shared.Receiver;
import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.ServerFailure;
import com.google.web.bindery.requestfactory.vm.RequestFactorySource;
import com.telnelor.cryptandroid.api.CryptApi;
import com.telnelor.cryptandroid.client.MyRequestFactory;
import com.telnelor.cryptandroid.shared.RegistrationInfoProxy;

import java.net.URI;

/**
 * Takes the push service's answer to a register or unregister request, tells the backend, and
 * broadcasts Util.UPDATE_UI_INTENT with AccountName and Status (1 registered, 2 unregistered,
 * 3 error).
 */
public class C2DMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context appContext = context.getApplicationContext();
		final SharedPreferences prefs = Util.getSharedPreferences(appContext);
		final String registrationId = intent.getStringExtra("registration_id");
		final boolean unregistered = intent.getStringExtra("unregistered") != null;
		// A reply carrying neither extra counts as a failed request and is reported as status 3
		// without contacting the backend.
		if (registrationId == null && !unregistered) {
			sendStatus(appContext, prefs, 3);
			return;
		}
		if (registrationId != null) {
			// Saved before the backend call because doInBackground reads the ID back from
			// preferences; on unregistration the previously stored ID is sent instead.
			prefs.edit().putString("deviceRegistrationID", registrationId).commit();
		}
		// Without goAsync the receiver could be torn down when onReceive returns; result.finish
		// must run only after the status has been sent.
		final PendingResult result = goAsync();
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// Example: an unregistered reply with backend success yields 2, while a
				// registration whose backend call fails yields 3.
				return tellBackend(appContext, prefs.getString("deviceRegistrationID", ""),
						!unregistered) ? (unregistered ? 2 : 1) : 3;
			}

			@Override
			protected void onPostExecute(Integer status) {
				sendStatus(appContext, prefs, status);
				result.finish();
			}
		}.execute();
	}

	/**
	 * Registers or unregisters this device with the backend; true when the backend answered.
	 */
	private static boolean tellBackend(Context context, String registrationId, boolean register) {
		// A one-element array lets the anonymous Receiver set the flag. It is read after fire
		// returns, which works because AndroidRequestTransport calls the receiver before send
		// returns.
		final boolean[] succeeded = new boolean[1];
		try {
			MyRequestFactory factory = RequestFactorySource.create(MyRequestFactory.class);
			factory.initialize(new SimpleEventBus(), new AndroidRequestTransport(
					new URI(CryptApi.BASE_URL),
					Util.getSharedPreferences(context).getString("authCookie", null)));
			MyRequestFactory.RegistrationInfoRequest request = factory.registrationInfoRequest();
			RegistrationInfoProxy info = request.create(RegistrationInfoProxy.class);
			// The device's ANDROID_ID is the key under which the backend keeps the registration.
			info.setDeviceId(Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID));
			info.setDeviceRegistrationId(registrationId);
			Request<Void> call = register ? request.register().using(info)
					: request.unregister().using(info);
			call.fire(new Receiver<Void>() {
				@Override
				public void onSuccess(Void response) {
					succeeded[0] = true;
				}

				@Override
				public void onFailure(ServerFailure error) {
				}
			});
		} catch (Exception e) {
			// Any exception, such as a malformed BASE_URL, counts as failure.
			return false;
		}
		return succeeded[0];
	}

	private static void sendStatus(Context context, SharedPreferences prefs, int status) {
		Intent update = new Intent(Util.UPDATE_UI_INTENT);
		// Falls back to "Unknown" when no account name was stored.
		update.putExtra("AccountName", prefs.getString("accountName", "Unknown"));
		update.putExtra("Status", status);
		context.sendBroadcast(update);
	}
}
