/*
 * Checks the pieces one at a time on the running game: pack reading, random ranges, timed
 * sequences, frame filling, the two layers of entries, card moves and a computer's pick.
 */
import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The packs, the sheets, SpriteEntry's layers, the hand layout and the computer players' choice.
 */
public class PartsTest {
	@Before
	public void start() throws Exception {
		Host.start();
	}

	@Test
	public void aPackEntryReadsBackAsWritten() throws Exception {
		// The pack is written next to the compiled test class, so getResourceAsStream finds it at
		// the root as /test.pak.
		File pack = new File(new File(PartsTest.class.getResource("PartsTest.class").toURI()).getParent(), "test.pak");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(pack));
		out.writeInt(2);
		out.writeByte(0);
		out.writeInt(0);
		out.writeByte(1);
		out.writeInt(3);
		out.write(new byte[] { 7, 8, 9 });
		out.close();
		MathUtil.openResourceFile("/test.pak");
		assertArrayEquals(new byte[] { 7, 8, 9 }, MathUtil.readResource(1));
		assertEquals(1, MathUtil.resourceType);
		assertEquals("audio/midi", MathUtil.getContentType(MathUtil.resourceType));
	}

	@Test
	public void randomStaysInItsRangeAndGivesMinForAnEmptyOne() {
		boolean seen[] = new boolean[4];
		for (int i = 0; i < 400; i++)
			seen[MathUtil.random(1, 5) - 1] = true;
		assertArrayEquals(new boolean[] { true, true, true, true }, seen);
		// An empty or reversed range returns min without calling the generator.
		assertEquals(0, MathUtil.random(0, 0));
		assertEquals(3, MathUtil.random(3, 1));
	}

	@Test
	public void aSequenceStepsByItsDurationsAndEndsOnlyWhenPlayedOnce() {
		SoundPlayer player = new SoundPlayer(Animations.animations[25], 0, 0);
		player.setSequence(0, 1);
		// The test expects the first step of sequence 0 to last 40 ticks: 39 stays on frame 0 and
		// one more moves on.
		player.update(39);
		assertEquals(0, player.currentFrame);
		player.update(1);
		assertEquals(1, player.currentFrame);
		assertFalse(player.isActive());
		player.update(40);
		assertTrue(player.isActive());

		// With -1 in place of a count the test expects isActive to stay false, even after 4000
		// ticks.
		player.setSequence(0, -1);
		player.update(4000);
		assertFalse(player.isActive());
	}

	@Test
	public void aFrameIsFilledWithItsPaletteColour() {
		Image image = Image.createImage(60, 70);
		Animations.animations[24].setFrameIndex(2);
		Animations.animations[24].drawSequence(image.getGraphics(), 5, 0, 0, 0, 0, 0, 0);
		int pixel[] = new int[1];
		// Point 20,20 lies inside the black outline, so it shows the palette colour; the mask
		// drops the alpha that getRGB returns.
		image.getRGB(pixel, 0, 1, 20, 20, 1, 1);
		assertEquals(0x20A040, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void spriteEntriesKeepTheirSlotsAndSwapBetweenLayers() {
		SpriteEntry.layer0Items = new SpriteEntry[27];
		SpriteEntry.layer1Items = new SpriteEntry[9];
		SpriteEntry.count0 = SpriteEntry.count1 = 0;
		SpriteEntry.add(1, 5);
		SpriteEntry.add(1, 6);
		SpriteEntry.add(1, 7);
		SpriteEntry.remove(1, 0);
		// Removing slot 0 frees it, and the next add reuses it, so 8 lands before 6 and 7 and the
		// count stays 3.
		SpriteEntry.add(1, 8);
		assertEquals(8, SpriteEntry.layer1Items[0].index);
		assertEquals(6, SpriteEntry.layer1Items[1].index);
		assertEquals(7, SpriteEntry.layer1Items[2].index);
		assertEquals(3, SpriteEntry.count1);

		SpriteEntry.add(0, 1);
		SpriteEntry.add(0, 2);
		SpriteEntry entry = SpriteEntry.takeAt(0, 0);
		// takeAt then insert swaps: the taken entry lands in layer 1 slot 2, and the entry that
		// held it, index 7, fills layer 0 slot 0; both counts are unchanged.
		entry.insert(1, 2);
		assertSame(entry, SpriteEntry.layer1Items[2]);
		assertEquals(7, SpriteEntry.layer0Items[0].index);
		assertEquals(2, SpriteEntry.layer0Items[1].index);
		assertEquals(2, SpriteEntry.count0);
		assertEquals(3, SpriteEntry.count1);

		Image image = Image.createImage(40, 40);
		MathUtil.graphics = image.getGraphics();
		SpriteEntry.add(0, 0);
		SpriteEntry.layer0Items[2].setPosition(10, 10);
		SpriteEntry.layer0Items[2].draw();
		int pixel[] = new int[1];
		image.getRGB(pixel, 0, 1, 15, 15, 1, 1);
		// The entry at index 0 is expected to paint white at 15,15, five pixels inside its
		// position.
		assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void aCardEndsItsMoveWhereTheBottomHandLaysItOut() {
		Host.table(0, 51, new int[][] { { 72, 93 }, { 92 }, { 73 }, { 94 } }, 31, 84);
		Host.key(Canvas.DOWN);
		MovingSprite card = Animations.players[0].hand.first;
		assertEquals(31, card.rank * 10 + card.suit);
		// The drawn 31 comes first in the hand; once its move has ended and one more frame is
		// painted, it sits at its target.
		Host.until(() -> !card.m_bAnimating);
		Host.frames(1);
		assertEquals(card.m_iTargetX, card.m_iPosX);
		assertEquals(card.m_iTargetY, card.m_iPosY);
	}

	@Test
	public void aComputerPlayerFindsTheSeatWithTheFewestCards() {
		Host.table(1, 31, new int[][] { { 72, 73, 82, 83 }, { 140, 21, 101, 93, 94 }, { 64, 62 }, { 74, 52, 53 } });
		Animations.players[1].difficulty = 2;
		// Of seat 1's cards, 21 and 101 match suit 1; the next seat, 2, holds only two cards, and
		// at difficulty 2 the test expects the skip 101, which passes over it.
		Host.until(() -> Animations.turnIndex != 1);
		assertEquals(101, Host.top());
	}
}
