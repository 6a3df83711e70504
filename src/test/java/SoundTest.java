/*
 * Tests the sound queue: commands queued on SoundPlayer take effect when tick runs, in the order
 * they were queued, and reflection reads private player state that the public calls do not expose.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * The sound queue and MicroEmulator's MMAPI players; a machine without a sound device still
 * starts them, silent.
 */
public class SoundTest {
	/**
	 * Runs before each test, so every test gets a freshly started host with the sound pack loaded.
	 */
	@Before
	public void start() throws Exception {
		Host.start();
		SoundPlayer.initialize(1);
		SoundPlayer.loadSound("/sounds.pak", 0);
	}

	/**
	 * A null owner reads a static field, and setAccessible lets the test read private fields.
	 */
	static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void aDealtCardPlaysTheCardSound() throws Exception {
		Host.settle();
		Animations.deal();
		Host.frames(3);
		assertEquals(0, SoundPlayer.getCurrentSound(0));
		assertTrue(SoundPlayer.isPlaying(0));
	}

	@Test
	public void aQueuedPlayStartsThatSoundWithItsLoopsAndVolume() throws Exception {
		// After one tick, the queued 80 shows up in channelVolume[0] and the 3 in the player's
		// iLoopCount.
		SoundPlayer.queuePlay(0, 80, 0, 3, 0);
		SoundPlayer.tick();
		assertEquals(0, SoundPlayer.getCurrentSound(0));
		assertTrue(SoundPlayer.isPlaying(0));
		Object player = ((Object[]) field(SoundPlayer.class, null, "players"))[0];
		assertEquals(3, field(player.getClass(), player, "iLoopCount"));
		assertEquals(80, ((int[]) field(SoundPlayer.class, null, "channelVolume"))[0]);
	}

	@Test
	public void pauseAndResumeRunInTheirOrder() throws Exception {
		SoundPlayer.queuePlay(0, 80, 0, 1, 0);
		SoundPlayer.queuePause(0);
		SoundPlayer.queueResume(0);
		SoundPlayer.tick();
		assertTrue(SoundPlayer.isPlaying(0));
		// Reversing the pair within one tick leaves the sound stopped, so the later command wins.
		SoundPlayer.queueResume(0);
		SoundPlayer.queuePause(0);
		SoundPlayer.tick();
		assertFalse(SoundPlayer.isPlaying(0));
	}
}
