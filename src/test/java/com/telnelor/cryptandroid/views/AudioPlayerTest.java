/*
 * Drives AudioPlayerInSDCardActivity over three files in the mp3 folder, using ShadowMediaPlayer
 * so that playback, completion and seeking follow the looper clock. Each test opens the player at
 * a list position the way the MP3 list does, then checks the shown path, mPlayer's state and the
 * toasts. Expected indexes come from paths, not from file names, because the listing order isn't
 * specified.
 */
package com.telnelor.cryptandroid.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telnelor.cryptandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

	private File folder;
	/** The folder's .mp3 files in the order the player lists them. */
	private String[] paths;
	/**
	 * Maps each absolute path to its duration in ms, so a test can find a track's length whatever
	 * order the listing returns.
	 */
	private final Map<String, Integer> durations = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		folder = new File(Environment.getExternalStorageDirectory(), "mp3");
		folder.mkdirs();
		// The host's part: the media player knows each file's duration.
		int[] millis = {61000, 185000, 2000};
		String[] names = {"a.mp3", "b.mp3", "c.mp3"};
		for (int i = 0; i < names.length; i++) {
			File file = new File(folder, names[i]);
			file.createNewFile();
			// Without MediaInfo for a data source the shadow player cannot prepare it; this gives
			// each file its duration.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
					new MediaInfo(millis[i], 0));
			durations.put(file.getAbsolutePath(), millis[i]);
		}
		// Uses the same .mp3 filter and path format as the player, so paths[i] is the file at
		// position i.
		String[] listed = folder.list((dir, name) -> name.endsWith(".mp3"));
		paths = new String[listed.length];
		for (int i = 0; i < listed.length; i++) {
			paths[i] = folder.getAbsolutePath() + "/" + listed[i];
		}
	}

	/** Opens the player as a tapped row of the MP3 list does. */
	private AudioPlayerInSDCardActivity open(int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerInSDCardActivity.class)
				.putExtra("MP3_LIST_POSITION", position);
		return Robolectric.buildActivity(AudioPlayerInSDCardActivity.class, intent).setup().get();
	}

	private static String shown(AudioPlayerInSDCardActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private int duration(String path) {
		return durations.get(path);
	}

	private static String mmss(int millis) {
		// Formats a duration the way the total-time label shows it; for example 61000 gives
		// "01:01" and 185000 gives "03:05".
		return String.format("%02d:%02d", millis / 60000, millis / 1000 % 60);
	}

	@Test
	public void opensAtTheTappedTrackAndPlaysAndPauses() {
		AudioPlayerInSDCardActivity player = open(1);
		assertEquals("File : " + paths[1], shown(player, R.id.text));
		player.findViewById(R.id.audioPlayButton).performClick();
		assertTrue(player.mPlayer.isPlaying());
		// The total-duration label is filled once play starts.
		assertEquals(mmss(duration(paths[1])), shown(player, R.id.audioTotalDuration));
		player.findViewById(R.id.audioPlayPauseButton).performClick();
		assertFalse(player.mPlayer.isPlaying());

		// Calls the error listener directly with what 1 and extra 2 to check the toast's format.
		shadowOf(player.mPlayer).invokeErrorListener(1, 2);
		assertEquals("OnError occured. what = 1 ,extra = 2", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previousAndNextWrapAndCompletionPlaysTheNextTrack() {
		AudioPlayerInSDCardActivity player = open(0);
		// Rewind at position 0 wraps to the last file, and forward from there wraps back to the
		// first.
		player.findViewById(R.id.audioRewindButton).performClick();
		assertEquals("File : " + paths[2], shown(player, R.id.text));
		player.findViewById(R.id.audioForwardButton).performClick();
		assertEquals("File : " + paths[0], shown(player, R.id.text));

		// Picks the shortest track so the completion wait stays brief; with the durations above,
		// that is the 2000 ms file.
		int shortest = 0;
		for (int i = 1; i < paths.length; i++) {
			if (duration(paths[i]) < duration(paths[shortest])) {
				shortest = i;
			}
		}
		player = open(shortest);
		player.findViewById(R.id.audioPlayButton).performClick();
		// Idling past the track's duration fires completion, which starts the next file and wraps
		// after the last one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration(paths[shortest]) + 500));
		assertEquals("File : " + paths[(shortest + 1) % paths.length], shown(player, R.id.text));
		assertTrue(player.mPlayer.isPlaying());
	}

	@Test
	public void draggingTheSeekBarSeeksInMilliseconds() {
		AudioPlayerInSDCardActivity player = open(1);
		player.findViewById(R.id.audioPlayButton).performClick();
		SeekBar bar = player.findViewById(R.id.SeekBar);
		// The bar's maximum is the track's duration in milliseconds.
		assertEquals(duration(paths[1]), bar.getMax());
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		// Simulates a full user drag: start tracking, a user-made change to 30000 ms, then stop
		// tracking.
		drag.onProgressChanged(bar, 30000, true);
		drag.onStopTrackingTouch(bar);
		// After 1.5 s of looper time, both the player's position and the bar's progress are at
		// least the seek target, so playback went on and the bar follows the player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(player.mPlayer.isPlaying());
		assertTrue(player.mPlayer.getCurrentPosition() >= 30000);
		assertTrue(bar.getProgress() >= 30000);
	}

	@Test
	public void aTappedRowOfThePlayersListPlaysThatFile() {
		AudioPlayerInSDCardActivity player = open(0);
		ListView list = player.findViewById(R.id.list);
		// Clicking row 2 plays that file and toasts its path.
		list.performItemClick(null, 2, 0);
		assertEquals("File : " + paths[2], shown(player, R.id.text));
		assertTrue(player.mPlayer.isPlaying());
		assertEquals(paths[2], ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyFolderClosesThePlayer() {
		// Deleting every file leaves the player's list empty, so opening it finishes the screen at
		// once with the no_file toast.
		for (File file : folder.listFiles()) {
			file.delete();
		}
		AudioPlayerInSDCardActivity player = open(0);
		assertTrue(player.isFinishing());
		assertEquals(player.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
	}
}
