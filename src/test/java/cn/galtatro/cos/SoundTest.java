/*
 * Checks through Robolectric how the engine drives its SoundManager. Short sounds go through the
 * manager's SoundPool, whose recorded plays are read back. Music goes through its MediaPlayer,
 * whose shadow state is checked after each call.
 */
package cn.galtatro.cos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/** Sounds and music, as the engine plays them through the renderer. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	private Engine engine;
	private SoundManager sm;

	@Before
	public void setUp() throws Exception {
		// Every data source gets a 1000 ms duration and no preparation delay, so any file the
		// engine gives a MediaPlayer can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		engine = RendererTest.created();
		// The engine object is read as a GameRenderer, whose field mSM holds the manager under
		// test.
		Field f = GameRenderer.class.getDeclaredField("mSM");
		f.setAccessible(true);
		sm = (SoundManager) f.get(engine);
	}

	@SuppressWarnings("unchecked")
	private List<ShadowSoundPool.Playback> played() throws Exception {
		// Each call reads the pool shadow's list again, so its size counts every play so far.
		Field f = ShadowSoundPool.class.getDeclaredField("playedSounds");
		f.setAccessible(true);
		return (List<ShadowSoundPool.Playback>) f.get(shadowOf(sm.mSndPool));
	}

	@Test
	public void soundsArePlayedAtTheirPitchUntilUnloaded() throws Exception {
		int id = (int) engine.loadSound("tone.wav");
		assertTrue(id >= 0);
		engine.setFxPitch(id, 1.5f);
		engine.playSound(id);
		assertEquals(1, played().size());
		assertEquals(1.5f, played().get(0).rate, 0f);
		engine.stopSound(id);
		engine.unloadSound(id);
		engine.playSound(id);
		assertEquals(1, played().size());
		assertEquals(-1, engine.loadSound("missing.wav"));
	}

	@Test
	public void unknownSoundIdsAndSoundOffAreLeftAlone() throws Exception {
		int id = (int) engine.loadSound("tone.wav");
		// id + 1 was never loaded, so play, pitch, stop and unload on it must record nothing and
		// throw nothing.
		engine.playSound(id + 1);
		engine.setFxPitch(id + 1, 2f);
		engine.stopSound(id + 1);
		engine.unloadSound(id + 1);
		engine.setSoundAllow(0);
		engine.playSound(id);
		assertEquals(0, played().size());
		engine.setSoundAllow(1);
		engine.playSound(id);
		// This is the first recorded play, at rate 1.0. So the two earlier plays were dropped, and
		// the pitch set on id + 1 did not reach id.
		assertEquals(1.0f, played().get(0).rate, 0f);
	}

	@Test
	public void musicPlaysPausesWithSoundOffAndIsReleased() {
		assertTrue(engine.loadMusic("tone.wav"));
		MediaPlayer player = sm.mMedPlayer;
		assertTrue(player.isLooping());
		engine.setMusicLoop(false);
		assertFalse(player.isLooping());
		engine.playMusic();
		assertEquals(State.STARTED, shadowOf(player).getState());
		engine.pauseMusic();
		assertEquals(State.PAUSED, shadowOf(player).getState());
		// Turning sound on does not resume music that pauseMusic paused.
		engine.setSoundAllow(1);
		assertEquals(State.PAUSED, shadowOf(player).getState());
		engine.playMusic();
		// Sound off pauses playing music. A second off followed by on still resumes it, so the
		// repeated off does not lose that music was playing.
		engine.setSoundAllow(0);
		assertEquals(State.PAUSED, shadowOf(player).getState());
		engine.setSoundAllow(0);
		engine.setSoundAllow(1);
		assertEquals(State.STARTED, shadowOf(player).getState());
		engine.stopMusic();
		assertEquals(State.STOPPED, shadowOf(player).getState());
		engine.unloadMusic();
		assertNull(sm.mMedPlayer);
		assertTrue(engine.loadMusic("tone.wav"));
		// A failed load returns false and leaves no player, not even the one loaded just before.
		assertFalse(engine.loadMusic("missing.wav"));
		assertNull(sm.mMedPlayer);
	}
}
