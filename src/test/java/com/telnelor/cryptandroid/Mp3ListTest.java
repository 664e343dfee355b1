/*
 * Covers CryptAndroidActivity as a login leaves it. It authenticates the userId against the
 * backend, succeeding only when the held account's registration ID matches the device's stored
 * one, then lists the .mp3 files of the mp3 folder in external storage. setUp mounts storage,
 * creates the folder and stores a connected status with ID reg-list. Each test seeds the account
 * and files it needs before opening the screen.
 */
package com.telnelor.cryptandroid;

import static com.telnelor.cryptandroid.TestSupport.app;
import static com.telnelor.cryptandroid.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnelor.cryptandroid.server.BackendServer;
import com.telnelor.cryptandroid.views.AudioPlayerInSDCardActivity;
import com.telnelor.cryptandroid.views.CryptAndroidActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class Mp3ListTest {

	private File folder;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		folder = new File(Environment.getExternalStorageDirectory(), "mp3");
		folder.mkdirs();
		Util.getSharedPreferences(app()).edit().putString("connectionStatus", "connected")
				.putString("deviceRegistrationID", "reg-list").commit();
	}

	/** Opens the list as LoginActivity does after a login. */
	private CryptAndroidActivity open(String userId) {
		Intent intent = new Intent(app(), CryptAndroidActivity.class).putExtra("userId", userId);
		// setup runs the full start lifecycle, so the authentication request begins at once.
		return Robolectric.buildActivity(CryptAndroidActivity.class, intent).setup().get();
	}

	@Test
	public void aMatchingDeviceSeesOneRowPerFileAndATapOpensThePlayer() throws Exception {
		new File(folder, "first song.mp3").createNewFile();
		new File(folder, "second.mp3").createNewFile();
		new File(folder, "notes.txt").createNewFile();
		// The held account's ID matches the device's reg-list, so authentication succeeds.
		TestSupport.holdAccount("listener", "pw", "reg-list");
		CryptAndroidActivity list = open("listener");
		ListView view = list.findViewById(R.id.main_list_view);
		// The adapter is set only after authentication succeeds, which makes it a ready signal.
		waitFor(() -> view.getAdapter() != null);
		assertEquals("authentication succeeded", ShadowToast.getTextOfLatestToast());

		ListAdapter adapter = view.getAdapter();
		// notes.txt is skipped; only the two .mp3 files become rows.
		assertEquals(2, adapter.getCount());
		HashSet<String> titles = new HashSet<>();
		for (int i = 0; i < 2; i++) {
			View row = adapter.getView(i, null, view);
			titles.add(((TextView) row.findViewById(R.id.mp3_list_title)).getText().toString());
			// The detail line carries the row position, for example "Track 0" for the first row.
			assertEquals("Track " + i,
					((TextView) row.findViewById(R.id.mp3_cell_detail_text)).getText().toString());
		}
		// Titles drop the .mp3 extension and are compared as a set because the order of the
		// directory listing isn't specified.
		assertEquals(new HashSet<>(Arrays.asList("first song", "second")), titles);

		adapter.getView(1, null, view).performClick();
		Intent player = shadowOf(list).getNextStartedActivity();
		assertEquals(AudioPlayerInSDCardActivity.class.getName(), player.getComponent().getClassName());
		// The tapped row's position is passed to the player as MP3_LIST_POSITION.
		assertEquals(1, player.getIntExtra("MP3_LIST_POSITION", -1));
	}

	@Test
	public void anotherDeviceOrAnUnreachableBackendIsRefused() throws Exception {
		new File(folder, "song.mp3").createNewFile();
		// reg-other differs from the device's reg-list, so the backend refuses this user.
		TestSupport.holdAccount("elsewhere", "pw", "reg-other");
		CryptAndroidActivity list = open("elsewhere");
		waitFor(() -> "authentication failed".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) list.findViewById(R.id.main_list_view)).getAdapter());

		TestSupport.holdAccount("unreached", "pw", "reg-list");
		BackendServer.stop();
		// Clears the earlier "authentication failed" toast so the next wait cannot pass on it.
		ShadowToast.reset();
		CryptAndroidActivity unreached = open("unreached");
		waitFor(() -> "authentication failed".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) unreached.findViewById(R.id.main_list_view)).getAdapter());
	}

	@Test
	public void anEmptyFolderClosesTheScreen() throws Exception {
		TestSupport.holdAccount("empty", "pw", "reg-list");
		CryptAndroidActivity list = open("empty");
		// With no .mp3 file the screen finishes after authenticating and shows the no_file
		// message.
		waitFor(list::isFinishing);
		waitFor(() -> app().getString(R.string.no_file).equals(ShadowToast.getTextOfLatestToast()));
	}
}
