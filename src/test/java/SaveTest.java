/*
 * Plays and deals a round, destroys the MIDlet and restarts it, expecting the kept round and
 * settings back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveTest {
	@Test
	public void theRoundAndTheSettingsAreKeptAcrossARestart() throws Exception {
		Host.start();
		Host.table(0, 51, new int[][] { { 31 }, { 92 }, { 93 }, { 94 } });
		Host.key(Canvas.FIRE);
		Host.settle();
		Host.key(Canvas.FIRE);
		Host.settle();
		int round = Animations.round;
		Animations.settings[1] = 0;
		GloftUNOG.instance.destroyApp(true);

		GloftUNOG.game = null;
		// These settings would give difficulty 2, so 0 must come from the record; init's deal then
		// adds one to the round.
		Animations.settings = new byte[] { 2, 2, 2, 0, 0, 0, 0, 1, 0, 0 };
		GloftUNOG midlet = new GloftUNOG();
		midlet.startApp();
		midlet.pauseApp();
		Host.game = GloftUNOG.game;
		assertEquals(round + 1, Animations.round);
		assertEquals(0, Animations.players[1].difficulty);
		assertEquals(0, Animations.players[2].difficulty);
	}
}
