/*
 * Exercises LoginActivity's join and login buttons against the backend. setUp stores a connected
 * status, a registration ID and an account name, so the screen skips opening AccountsActivity and
 * join has what it needs to store. holdAccount seeds accounts directly. Validation failures toast
 * synchronously, while backend outcomes are polled with waitFor.
 */
package com.telnelor.cryptandroid;

import static com.telnelor.cryptandroid.TestSupport.app;
import static com.telnelor.cryptandroid.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.telnelor.cryptandroid.server.BackendServer;
import com.telnelor.cryptandroid.server.Login;
import com.telnelor.cryptandroid.views.CryptAndroidActivity;
import com.telnelor.cryptandroid.views.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoinLoginTest {

	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		Util.getSharedPreferences(app()).edit().putString("connectionStatus", "connected")
				.putString("deviceRegistrationID", "reg-join").putString("accountName", "me@mail.example")
				.commit();
		login = Robolectric.setupActivity(LoginActivity.class);
	}

	private void type(String id, String password) {
		((EditText) login.findViewById(R.id.entpid)).setText(id);
		((EditText) login.findViewById(R.id.entppw)).setText(password);
	}

	/**
	 * Join asks for confirmation first; pressing the dialog's positive button and idling the main
	 * looper runs the join.
	 */
	private void joinConfirmed() {
		login.findViewById(R.id.join_button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void joinStoresTheAccountInTheBackend() throws Exception {
		type("joiner", "secret");
		joinConfirmed();
		waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
		Login held = Login.find("joiner");
		// The backend holds the typed password, the stored accountName as email, and the stored
		// registration ID.
		assertEquals("secret", held.getUserPwd());
		assertEquals("me@mail.example", held.getEmail());
		assertEquals("reg-join", held.getDeviceRegistrationID());

		// A second join with the same ID is refused and toasted as the ID followed by "failed".
		joinConfirmed();
		waitFor(() -> "joinerfailed".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void joinChecksItsFieldsAndTheRegistration() {
		type("", "secret");
		joinConfirmed();
		// An empty ID is rejected before any request is made, so no wait is needed.
		assertEquals("Please, Input ID and Password", ShadowToast.getTextOfLatestToast());

		// Removing only the registration ID, with valid fields, reaches the second check.
		Util.getSharedPreferences(app()).edit().remove("deviceRegistrationID").commit();
		type("someone", "secret");
		joinConfirmed();
		assertEquals("Please, Register Device ID", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginOpensTheListOnlyWithTheRightPassword() throws Exception {
		TestSupport.holdAccount("member", "pw", "reg-join");
		type("member", "wrong");
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> "member has failed to Login.".equals(ShadowToast.getTextOfLatestToast()));
		// A failed login starts nothing and keeps the screen open.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		type("member", "pw");
		login.findViewById(R.id.login_button).performClick();
		// On success the screen finishes and opens the list with the user ID as the userId extra.
		waitFor(login::isFinishing);
		Intent opened = shadowOf(login).getNextStartedActivity();
		assertEquals(CryptAndroidActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("member", opened.getStringExtra("userId"));
		assertTrue(ShadowToast.showedToast("member has succeeded to Login."));
	}

	@Test
	public void loginFailsWhileTheBackendIsDown() throws Exception {
		TestSupport.holdAccount("offline", "pw", "reg-join");
		// Stopping the server makes the request fail in the transport, which is reported the same
		// way as a wrong password.
		BackendServer.stop();
		type("offline", "pw");
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> "offline has failed to Login.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
