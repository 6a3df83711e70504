import static org.junit.Assert.*;

import org.junit.Test;

public class DealTest {
	@Test
	public void startShowsTheDealtTable() throws Exception {
		Host.start();
		Host.frames(60);
		for (int i = 0; i < 4; i++)
			assertEquals(7, Animations.players[i].hand.size);
		assertEquals(108 - 29, Animations.deck.size);
		assertEquals(1, Animations.discardPile.size);
		MovingSprite top = Animations.discardPile.last;
		assertTrue(top.level <= 9);
		Player2 person = Animations.players[0];
		assertEquals(person.allInvalid ? -1 : 3, person.selectedIndex);
		for (MovingSprite c = person.hand.first; c != null; c = c.nextSibling) {
			assertEquals(c.team == person.selectedIndex, c.m_iPosY < 360 - MovingSprite.spriteHeight);
			boolean playable = c.level == top.level || c.mode == top.mode || c.level == 13
					|| c.level == 14 && !person.hand.hasRankFrom(top.mode, 0, false);
			assertEquals(playable ? 1 : 0, c.variant);
		}
	}
}
