import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts GloftUNOG once in MicroEmulator, headless, as the host does, then stops its loop so that
 * the tests step the game frame by frame; rigs tables with cards named rank * 10 + suit.
 */
final class Host {
	static Animations game;

	static Image screen;

	static CardHand spare = new CardHand();

	static synchronized Animations start() throws Exception {
		if (game == null) {
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "640", "360", "GloftUNOG" });
			// Up to 200 × 50 ms for the midlet to create the game.
			for (int i = 0; i < 200 && GloftUNOG.game == null; i++)
				Thread.sleep(50);
			Thread.sleep(300);
			// pause ends the game's loop, so only the tests step it from here on.
			GloftUNOG.game.pause();
			Thread.sleep(300);
			game = GloftUNOG.game;
			screen = Image.createImage(640, 360);
		}
		return game;
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			// A fixed 40 ms per frame, the loop's sleep, keeps the timings the same on every run.
			MathUtil.frameTicks = 40;
			game.update();
			game.paint(screen.getGraphics());
		}
	}

	/**
	 * Steps until the person is to act, a colour is to be picked or the round is over.
	 */
	static void settle() {
		// After 3000 frames it gives up and reports the state, the turn and the cards still
		// moving.
		for (int i = 0; i < 3000; i++) {
			frames(1);
			int state = Animations.gameState;
			if (Animations.isReady() && (state == 8 || state == 13 || state == 1 && Animations.turnIndex == 0))
				return;
		}
		throw new AssertionError("the game did not settle: " + Animations.gameState + " " + Animations.turnIndex + " " + MovingSprite.s_iActiveAnimationCount);
	}

	static void until(BooleanSupplier condition) {
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++)
			frames(1);
		if (!condition.getAsBoolean())
			throw new AssertionError("the game did not get there");
	}

	static void key(int action) {
		// getKeyCode turns the action into a key code, and keyPressed maps it back through
		// getGameAction.
		game.keyPressed(game.getKeyCode(action));
		frames(1);
	}

	/**
	 * Puts top on the pile and the hands in the seats, leaves only deckCards in the deck when there
	 * are any, and starts the turn of seat.
	 */
	static void table(int seat, int top, int hands[][], int... deckCards) {
		// Cards parked by the last table go back first, so the deck again holds all 108.
		while (spare.size > 0)
			CardHand.moveCard(spare, 0, Animations.deck, 0);
		// No card may be in flight while the hands are moved.
		settle();
		CardHand all[] = { Animations.discardPile, Animations.players[0].hand, Animations.players[1].hand,
				Animations.players[2].hand, Animations.players[3].hand };
		for (int i = 0; i < all.length; i++)
			while (all[i].size > 0)
				CardHand.moveCard(all[i], 0, Animations.deck, 0);
		move(top, Animations.deck, Animations.discardPile);
		// 51 is rank 5, suit 1; 132 is rank 13, suit 2.
		Animations.markTopCard(top / 10, top % 10);
		for (int i = 0; i < 4; i++) {
			Player2 player = Animations.players[i];
			for (int j = 0; j < hands[i].length; j++)
				move(hands[i][j], Animations.deck, player.hand);
			player.pendingDraw = false;
			player.pendingWild = false;
			player.endTurn();
		}
		// Only when deckCards are given: the whole deck is parked in spare, and the listed cards
		// come back in order.
		while (deckCards.length > 0 && Animations.deck.size > 0)
			CardHand.moveCard(Animations.deck, 0, spare, 0);
		for (int i = 0; i < deckCards.length; i++)
			move(deckCards[i], spare, Animations.deck);
		Animations.pendingPenalty = 0;
		Animations.direction = 1;
		Animations.turnIndex = seat;
		Animations.setState(0, 1);
		Animations.players[seat].startTurn();
	}

	private static void move(int card, CardHand from, CardHand to) {
		int i = 0;
		// The card must be in from; there is no end check on the walk.
		for (MovingSprite c = from.first; c.rank != card / 10 || c.suit != card % 10; c = c.nextSibling)
			i++;
		CardHand.moveCard(from, i, to, to.size);
	}

	static int top() {
		return Animations.discardPile.last.rank * 10 + Animations.discardPile.last.suit;
	}
}
