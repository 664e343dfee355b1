/*
 * Static helpers the tests share: the Robolectric application, starting the backend, seeding an
 * account, and waitFor, which bridges real background threads and Robolectric's paused main
 * looper.
 */
package com.telnelor.cryptandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.telnelor.cryptandroid.server.BackendServer;
import com.telnelor.cryptandroid.server.Login;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in and lets AsyncTasks finish, as the app's host would. */
final class TestSupport {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void startBackend() throws Exception {
		BackendServer.start();
	}

	/** Holds an account in the backend stand-in, as a Join would. */
	static void holdAccount(String userId, String password, String deviceRegistrationID) {
		Login login = new Login();
		login.setUserId(userId);
		login.setUserPwd(password);
		login.setDeviceRegistrationID(deviceRegistrationID);
		// makeDB saves the login in the backend's store.
		login.makeDB();
	}

	/** Runs the main looper until done holds, while background work goes on. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives background work 20 seconds before failing with "timed out".
		long deadline = System.currentTimeMillis() + 20000;
		// Idling first runs posted callbacks such as onPostExecute, which only run when the main
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// The sleep lets background threads make progress in real time between looper runs.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
