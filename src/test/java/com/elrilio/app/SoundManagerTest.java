/*
 * Tests SoundManager playback against Robolectric's ShadowMediaPlayer. It covers playing raw
 * resources and named files, muting, the callback for a missing file, releasing the previous
 * player, pause/resume/stop, and a file that fails to load. setUp gives every data source a 300 ms
 * duration with no preparation delay, and builds a fresh BaseActivity for each test. The done list
 * collects completion callbacks, so a test counts entries to see that the callback fired when
 * nothing played.
 */
package com.elrilio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;

import com.velnozo.apps.R;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
	private BaseActivity a;
	private final List<MediaPlayer> done = new ArrayList<>();

	@Before
	public void setUp() {
		// Applies to any data source, including files the tests write themselves, so prepare
		// succeeds without registering each one.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		a = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@Test
	public void playsAndMutes() throws Exception {
		SoundManager sm = new SoundManager(a, "fx", 3);
		sm.start(R.raw.alose, false, null);
		assertTrue(sm.getMediaPlayer().isPlaying());

		// The file exists only in the fx2 subfolder of the sound directory; the asserts after it
		// expect the manager built with "fx" and 3 to play it from there.
		Path old = Paths.get(a.getSoundDir().getAbsolutePath(), "fx2", "ding.mp3");
		Files.createDirectories(old.getParent());
		// One byte is enough because the media info provider, not the file content, decides
		// whether playback works.
		Files.write(old, new byte[] { 1 });
		sm.start("ding.mp3", false, null);
		assertEquals(DataSource.toDataSource(a, Uri.parse(old.toString())), shadowOf(sm.getMediaPlayer()).getDataSource());
		assertTrue(sm.getMediaPlayer().isPlaying());

		sm.setMute(true, false);
		assertTrue(sm.isMute());
		// While muted, start must not play but must still run the callback exactly once.
		sm.start(R.raw.alose, false, done::add);
		assertEquals(1, done.size());
		assertFalse(sm.getMediaPlayer().isPlaying());
		sm.setMute(false, false);
		assertFalse(sm.isMute());
	}

	@Test
	public void fallsBackAtVersionOne() {
		SoundManager sm = a.getSoundManager();
		// A missing name runs the callback at once instead of playing.
		sm.start("missing", false, done::add);
		assertEquals(1, done.size());
		sm.start("alose.wav", 0, false, null);
		assertTrue(sm.getMediaPlayer().isPlaying());
	}

	@Test
	public void releasesResumesAndReportsBadFiles() throws Exception {
		SoundManager sm = new SoundManager(a, "fx", 3);
		sm.start(R.raw.alose, false, null);
		MediaPlayer first = sm.getMediaPlayer();
		sm.start(R.raw.alose, false, null);
		// Starting again releases the earlier player, which the shadow reports in state END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

		MediaPlayer mp = sm.getMediaPlayer();
		// With ASSERT, any call made in a wrong player state fails the test, so pause, resume and
		// stop must respect MediaPlayer's state rules.
		shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		sm.pause();
		sm.resume();
		assertTrue(mp.isPlaying());
		// Resuming also schedules the volume check on checkVolumeHandler.
		assertTrue(sm.checkVolumeHandler.hasCallbacks(sm.checkVolumeCallback));
		sm.stop();
		// After stop, resume must not restart playback.
		sm.resume();
		assertFalse(mp.isPlaying());

		Path bad = Paths.get(a.getSoundDir().getAbsolutePath(), "fx3", "bad.mp3");
		Files.createDirectories(bad.getParent());
		Files.write(bad, new byte[] { 1 });
		// The shadow throws an IOException when this path is set as the data source; start has to
		// absorb it and still report completion.
		ShadowMediaPlayer.addException(DataSource.toDataSource(a, Uri.parse(bad.toString())), new IOException());
		sm.setMute(false, false);
		sm.start("bad.mp3", false, done::add);
		assertEquals(1, done.size());
	}
}
