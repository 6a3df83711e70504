/*
 * Rigs a table with Host.table, presses keys for seat 0 and steps frames until a seat's turn or a
 * settled state comes, checking each turn rule through update and passTurn.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The turns, driven through the game's loop and keys; cards are named rank * 10 + suit.
 */
public class GameTest {
	static final int NONE[] = {};

	@Before
	public void start() throws Exception {
		Host.start();
	}

	static boolean turnOf(int seat) {
		return Animations.gameState == 1 && Animations.turnIndex == seat;
	}

	@Test
	public void personPlaysAMatchingCard() {
		Host.table(0, 51, new int[][] { { 31, 72 }, { 92 }, { 93 }, { 94 } });
		// FIRE plays nothing, because 72 matches neither rank 5 nor suit 1 and the selection is
		// not on 31; LEFT then moves it to 31.
		Host.key(Canvas.FIRE);
		assertEquals(2, Animations.players[0].hand.size);
		assertTrue(turnOf(0));
		Host.key(Canvas.LEFT);
		Host.key(Canvas.FIRE);
		Host.until(() -> turnOf(1));
		assertEquals(31, Host.top());
		assertEquals(3, Animations.topRank);
		assertEquals(1, Animations.players[0].hand.size);
	}

	@Test
	public void personDrawsAndPasses() {
		Host.table(0, 51, new int[][] { { 72 }, { 92 }, { 93 }, { 94 } }, 83, 84);
		// Neither 83 nor 84 matches 51, so after the draw validCount is 0 and draw passes the turn
		// at once.
		Host.key(Canvas.DOWN);
		assertEquals(2, Animations.players[0].hand.size);
		assertTrue(turnOf(1));

		Host.table(0, 51, new int[][] { { 72 }, { 92 }, { 93 }, { 94 } }, 61, 84);
		Host.key(Canvas.DOWN);
		Host.key(Canvas.LEFT);
		Host.key(Canvas.FIRE);
		Host.settle();
		assertEquals(2, Animations.players[0].hand.size);
		assertTrue(turnOf(0));
		Host.key(Canvas.DOWN);
		assertEquals(2, Animations.players[0].hand.size);
		assertTrue(turnOf(1));
	}

	@Test
	public void personPicksTheColourOfAWild() {
		Host.table(0, 51, new int[][] { { 130, 72 }, { 92 }, { 93 }, { 94 } });
		Host.key(Canvas.LEFT);
		Host.key(Canvas.FIRE);
		Host.settle();
		assertTrue(Animations.isSuitChoice());
		// With the picker on colour 1, RIGHT gives (1 + 3 + 1) % 4 + 1 = 2; encodeHand stores 13
		// << 3 | 2, whose low three bits colour the wild 2.
		Host.key(Canvas.RIGHT);
		Host.key(Canvas.FIRE);
		Host.until(() -> turnOf(1));
		assertEquals(2, Animations.topSuit);
		assertEquals(132, Host.top());
	}

	@Test
	public void computerPlaysAndDraws() {
		Host.table(1, 51, new int[][] { { 130, 72 }, { 52, 93 }, { 94 }, { 84 } }, 61, 62);
		// Seat 1 plays 52 on 51 by rank; seat 2's 94 matches neither, so it draws and ends its
		// turn holding two cards.
		Host.until(() -> turnOf(3));
		assertEquals(52, Host.top());
		assertEquals(1, Animations.players[1].hand.size);
		assertEquals(2, Animations.players[2].hand.size);
	}

	@Test
	public void skipPassesOverTheNextPlayerAndReverseTurnsTheDirection() {
		Host.table(0, 51, new int[][] { { 101, 72 }, { 92 }, { 93 }, { 94 } });
		Host.key(Canvas.LEFT);
		Host.key(Canvas.FIRE);
		Host.until(() -> Animations.gameState == 1);
		// nextPlayer(0) is 1, and the skip's rank 10 moves on once more, to 2.
		assertEquals(2, Animations.turnIndex);

		Host.table(0, 51, new int[][] { { 111, 72 }, { 92 }, { 93 }, { 94 } });
		Host.key(Canvas.LEFT);
		Host.key(Canvas.FIRE);
		Host.until(() -> Animations.gameState == 1);
		// Reverse flips direction to -1 before the next seat is taken, so (0 - 1 + 4) % 4 gives 3.
		assertEquals(3, Animations.turnIndex);
		assertEquals(-1, Animations.direction);
	}

	@Test
	public void drawTwoIsStackedThenTheWholePenaltyIsDrawn() {
		Host.table(0, 51, new int[][] { { 121, 72 }, { 122, 93 }, { 94 }, { 84 } }, 61, 62, 63, 64, 71);
		Host.key(Canvas.LEFT);
		Host.key(Canvas.FIRE);
		// 121 makes pendingPenalty 2, seat 1 stacks 122 for 4, and seat 2 draws all four: 1 + 4 =
		// 5 cards.
		Host.until(() -> turnOf(3));
		assertEquals(122, Host.top());
		assertEquals(1, Animations.players[1].hand.size);
		assertEquals(5, Animations.players[2].hand.size);
		assertEquals(0, Animations.pendingPenalty);
	}

	@Test
	public void wildDrawFourTakesAColourAndTheNextPlayerDrawsFour() {
		Host.table(1, 51, new int[][] { { 72 }, { 140, 93 }, { 94, 83 }, { 84 } }, 61, 62, 63, 64, 71);
		Host.until(() -> turnOf(3));
		assertEquals(14, Animations.topRank);
		assertTrue(Animations.topSuit > 0);
		assertEquals(Animations.topSuit, Animations.discardPile.last.suit);
		// Seat 1 is not seat 0, so the wild takes chosenSuit or a random colour from 1 to 4; seat
		// 2 then draws four on top of its two.
		assertEquals(6, Animations.players[2].hand.size);
	}

	@Test
	public void anEmptyHandEndsTheRoundAndFireDealsTheNext() {
		Host.table(0, 51, new int[][] { { 31 }, { 92 }, { 93 }, { 94 } });
		Host.key(Canvas.FIRE);
		Host.settle();
		assertEquals(8, Animations.gameState);
		// passTurn finds seat 0 empty, shows text 4 after seat 0's name and moves to state 8,
		// where FIRE deals anew.
		assertTrue(Animations.message.startsWith("You "));
		int round = Animations.round;
		Host.key(Canvas.FIRE);
		assertEquals(round + 1, Animations.round);
		assertTrue(turnOf(0));
		for (int i = 0; i < 4; i++)
			assertEquals(7, Animations.players[i].hand.size);
		assertEquals(108 - 29, Animations.deck.size);
	}

	@Test
	public void anEmptyDeckTakesBackThePileButItsTopCard() {
		Host.table(0, 51, new int[][] { { 72 }, { 92 }, { 93 }, { 94 } }, 83);
		for (int i = 0; i < 3; i++)
			CardHand.moveCard(Host.spare, 0, Animations.discardPile, 0);
		Host.key(Canvas.DOWN);
		// Drawing 83 empties the deck; the three cards under 51 go back into it and 51 stays alone
		// on the pile.
		assertEquals(3, Animations.deck.size);
		assertEquals(1, Animations.discardPile.size);
		assertEquals(51, Host.top());
	}
}
