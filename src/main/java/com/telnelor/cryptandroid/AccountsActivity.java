/*
 * On create, the stored connectionStatus picks one of two layouts, and each button hands a
 * push-service request to askPushService, which closes the screen at once. The connect path first
 * records the chosen accountName, because C2DMReceiver later reads it from the same preferences.
 * This screen never writes connectionStatus itself.
 */
package com.telnelor.cryptandroid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Connects the device: picks one of the device's Google accounts and asks the platform's push
 * service (C2DM) for a registration; while connected, asks it to unregister. The answer arrives
 * at C2DMReceiver.
 */
public class AccountsActivity extends Activity {

	/**
	 * Filled only on the connect path; the click listener indexes it by the list's checked
	 * position, so list rows and array entries must keep the same order.
	 */
	private Account[] mAccounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String connectionStatus = Util.getSharedPreferences(this).getString("connectionStatus",
				"disconnected");
		// Any other value, including the "disconnected" default for a missing key, falls through
		// to the connect screen.
		if ("connected".equals(connectionStatus)) {
			setContentView(R.layout.disconnect);
			findViewById(R.id.disconnect).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent unregister = new Intent("com.google.android.c2dm.intent.UNREGISTER");
					askPushService(unregister);
				}
			});
		} else {
			setContentView(R.layout.connect);
			mAccounts = AccountManager.get(this).getAccountsByType("com.google");
			// With no Google account the button is disabled and no listener is attached, so
			// nothing can be requested.
			if (mAccounts.length == 0) {
				((TextView) findViewById(R.id.connect_text)).setText(R.string.needs_account);
				findViewById(R.id.connect).setEnabled(false);
				return;
			}
			String[] names = new String[mAccounts.length];
			for (int i = 0; i < mAccounts.length; i++) {
				names[i] = mAccounts[i].name;
			}
			final ListView list = (ListView) findViewById(R.id.select_account);
			list.setAdapter(new ArrayAdapter<String>(this, R.layout.account, names));
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Pre-checking the first row means getCheckedItemPosition is not -1 at click time,
			// which would otherwise index outside mAccounts.
			list.setItemChecked(0, true);
			findViewById(R.id.connect).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String accountName = mAccounts[list.getCheckedItemPosition()].name;
					// The name is saved before the request so C2DMReceiver can put it in its
					// status broadcast; commit writes synchronously.
					Util.getSharedPreferences(AccountsActivity.this).edit()
							.putString("accountName", accountName).commit();
					Intent register = new Intent("com.google.android.c2dm.intent.REGISTER");
					register.putExtra("sender", Setup.SENDER_ID);
					askPushService(register);
				}
			});
		}
	}

	/**
	 * Sends the request to the push service with this app's identity; the screen then closes.
	 */
	private void askPushService(Intent request) {
		// setPackage limits delivery to the push service's package; the "app" extra, an immutable
		// broadcast PendingIntent, lets the service identify the requesting package.
		request.setPackage("com.google.android.gsf");
		request.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(),
				PendingIntent.FLAG_IMMUTABLE));
		startService(request);
		// Closing right away leaves the outcome to C2DMReceiver's broadcast.
		finish();
	}
}
