/*
 * Stand-in for the platform's push-registration service (C2DM), a device service that is not
 * rebuilt here. It takes the register and unregister requests that the app starts and answers
 * as the device's service would, with the REGISTRATION broadcast to the requesting app.
 */
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PushRegistrationService {

	/** Registration IDs issued, by app package and sender. */
	private static final Map<String, String> ISSUED = new HashMap<>();

	/** Answers one request that an app started with startService. */
	public static synchronized void handle(Context context, Intent request) {
		PendingIntent app = request.getParcelableExtra("app");
		String appPackage = app.getCreatorPackage();
		String sender = request.getStringExtra("sender");
		Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.setPackage(appPackage).addCategory(appPackage);
		if ("com.google.android.c2dm.intent.REGISTER".equals(request.getAction())) {
			// This stub only ever answers with a registration ID or MISSING_SENDER, while the
			// device's C2DM service can also answer SERVICE_NOT_AVAILABLE or ACCOUNT_MISSING.
			if (sender == null) {
				answer.putExtra("error", "MISSING_SENDER");
			} else {
				answer.putExtra("registration_id", ISSUED.computeIfAbsent(appPackage + " " + sender,
						key -> UUID.randomUUID().toString()));
			}
		} else {
			ISSUED.keySet().removeIf(key -> key.startsWith(appPackage + " "));
			answer.putExtra("unregistered", appPackage);
		}
		context.sendBroadcast(answer);
	}
}
