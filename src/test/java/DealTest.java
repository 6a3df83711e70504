/*
 * Starts the game and checks the dealt table and which of the person's cards are raised and
 * playable after sixty frames.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DealTest {
	@Test
	public void startShowsTheDealtTable() throws Exception {
		Host.start();
		Host.frames(60);
		for (int i = 0; i < 4; i++)
			assertEquals(7, Animations.players[i].hand.size);
		// The deck holds 108 cards: per colour one 0 and two each of 1 to 12, plus eight wilds; 28
		// are dealt and one goes on the pile.
		assertEquals(108 - 29, Animations.deck.size);
		assertEquals(1, Animations.discardPile.size);
		MovingSprite top = Animations.discardPile.last;
		assertTrue(top.rank <= 9);
		Player2 person = Animations.players[0];
		assertEquals(person.allInvalid ? -1 : 3, person.selectedIndex);
		for (MovingSprite c = person.hand.first; c != null; c = c.nextSibling) {
			assertEquals(c.index == person.selectedIndex, c.m_iPosY < 360 - MovingSprite.spriteHeight);
			boolean playable = c.rank == top.rank || c.suit == top.suit || c.rank == 13
					|| c.rank == 14 && !person.hand.hasSuitFrom(top.suit, 0, false);
			assertEquals(playable ? 1 : 0, c.playable);
		}
	}
}
