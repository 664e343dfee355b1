/*
 * Drives the connect and disconnect screens end to end. A click makes AccountsActivity start a
 * service request, PushRegistrationService.handle answers it, C2DMReceiver tells the backend, and
 * the broadcast updates connectionStatus. Assertions then check the stored preferences, the
 * backend's RegistrationInfo and the notification text. waitFor is needed because the backend call
 * runs on an AsyncTask.
 */
package com.telnelor.cryptandroid;

import static com.telnelor.cryptandroid.TestSupport.app;
import static com.telnelor.cryptandroid.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.telnelor.cryptandroid.server.RegistrationInfo;
import com.telnelor.cryptandroid.views.CryptAndroidActivity;
import com.telnelor.cryptandroid.views.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import standin.PushRegistrationService;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		prefs = Util.getSharedPreferences(app());
		// Sets ANDROID_ID so the backend registration can be looked up as "device-1".
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// CryptAndroidActivity's receiver turns the status broadcast into connectionStatus.
		Robolectric.buildActivity(CryptAndroidActivity.class).create();
	}

	/** Clicks the screen's button, then lets the push service stand-in answer the request. */
	private void clickAndAnswer(int button) {
		// setupActivity runs onCreate, which picks the connect or disconnect layout from the
		// current connectionStatus.
		AccountsActivity accounts = Robolectric.setupActivity(AccountsActivity.class);
		accounts.findViewById(button).performClick();
		// The click's startService is only recorded by the shadow, not run; handle answers that
		// recorded request.
		PushRegistrationService.handle(app(), shadowOf(app()).getNextStartedService());
	}

	private String notificationText() {
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		// ID 0 is the fixed ID that Util.generateNotification posts under, and "android.text" is
		// the key of the content text.
		return notifications.getNotification(0).extras.getString("android.text");
	}

	@Test
	public void connectRegistersTheDeviceAndDisconnectForgetsIt() throws Exception {
		shadowOf(AccountManager.get(app())).addAccount(new Account("me@mail.example", "com.google"));
		clickAndAnswer(R.id.connect);
		// The UI broadcast arrives only after the backend call, so the test polls for
		// connectionStatus.
		waitFor(() -> "connected".equals(prefs.getString("connectionStatus", null)));
		assertEquals("me@mail.example", prefs.getString("accountName", null));
		String registrationId = prefs.getString("deviceRegistrationID", null);
		assertNotNull(registrationId);
		assertEquals(registrationId, RegistrationInfo.find("device-1"));
		assertEquals(app().getString(R.string.registration_succeeded, "me@mail.example"),
				notificationText());

		// Join now passes its registration check.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.entpid)).setText("connected-joiner");
		((EditText) login.findViewById(R.id.entppw)).setText("pw");
		// doJoin requires a stored deviceRegistrationID, which the registration has just supplied.
		login.doJoin();
		waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));

		// With connectionStatus now "connected", the same helper gets the disconnect layout.
		clickAndAnswer(R.id.disconnect);
		waitFor(() -> "disconnected".equals(prefs.getString("connectionStatus", null)));
		// Unregistering removes the backend's entry for this device.
		assertNull(RegistrationInfo.find("device-1"));
		assertEquals(app().getString(R.string.unregistration_succeeded, "me@mail.example"),
				notificationText());
	}

	@Test
	public void withoutAnAccountNothingIsRequested() {
		AccountsActivity accounts = Robolectric.setupActivity(AccountsActivity.class);
		assertEquals(app().getString(R.string.needs_account),
				((TextView) accounts.findViewById(R.id.connect_text)).getText().toString());
		// No listener is set on this path, so the click below starts nothing.
		assertFalse(accounts.findViewById(R.id.connect).isEnabled());
		accounts.findViewById(R.id.connect).performClick();
		assertNull(shadowOf(app()).getNextStartedService());
	}
}
