/*
 * Checks LoginActivity as the launcher: its form widgets, that it opens AccountsActivity until
 * connectionStatus is "connected", its options menu, and the double back press that leaves.
 * Preferences persist within a test, so the second launch in the first test sees the stored
 * status.
 */
package com.telnelor.cryptandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.internal.view.menu.MenuBuilder;
import com.telnelor.cryptandroid.views.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsLoginFormAndOpensAccountsUntilConnected() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		assertTrue(login.findViewById(R.id.entpid) instanceof EditText);
		assertTrue(login.findViewById(R.id.entppw) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_button) instanceof ImageButton);
		assertTrue(login.findViewById(R.id.join_button) instanceof Button);
		// No connectionStatus is stored yet, so onCreate sends the user to AccountsActivity.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(AccountsActivity.class.getName(), next.getComponent().getClassName());

		Util.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("connectionStatus", "connected").commit();
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void optionsMenuFirstItemOpensAccounts() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Drains the AccountsActivity start from onCreate so the next read sees only the one from
		// the menu.
		shadowOf(login).getNextStartedActivity();
		// A bare MenuBuilder lets onCreateOptionsMenu fill a real menu outside any action bar.
		MenuBuilder menu = new MenuBuilder(login);
		login.onCreateOptionsMenu(menu);
		assertEquals(login.getString(R.string.accounts), menu.getItem(0).getTitle());
		// performItemAction returns true once the activity has handled the item.
		assertTrue(menu.performItemAction(menu.getItem(0), 0));
		assertEquals(AccountsActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceWithinThreeSecondsLeaves() {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		login.onBackPressed();
		assertNotNull(ShadowToast.getLatestToast());
		assertFalse(login.isFinishing());
		// Advances the looper clock by 2 seconds, inside the 3-second window, so the second press
		// finishes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}
}
