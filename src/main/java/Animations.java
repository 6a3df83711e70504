import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game: the table, the turns of the person at seat 0 and the three computer players, and the
 * loop that steps and paints it.
 */
final class Animations extends Canvas implements Runnable, ScreenLayout {
	/**
	 * Sheets by the indices the files use: 16 the sprite entries, 17 the avatars, 23 the wild cards
	 * and backs, 24 the coloured cards, 25 the moves.
	 */
	public static Animation animations[] = new Animation[26];

	/**
	 * The font is at 3.
	 */
	public static Animation fonts[] = new Animation[4];

	public static Player2 players[] = new Player2[4];

	public static CardHand deck;

	public static CardHand discardPile;

	/**
	 * The colour picker of a wild card played by the person.
	 */
	public static CardHand suitPicker;

	public static int turnIndex;

	public static int direction = 1;

	/**
	 * 0 a played card is on its way, 1 a player's turn, 8 the round is over, 13 the person picks a
	 * colour.
	 */
	public static int gameState;

	/**
	 * Frames since the state was set.
	 */
	static int stateStep;

	public static int topRank;

	public static int topSuit;

	public static int pendingPenalty;

	public static MovingSprite lastMoved;

	public static int lastPlayer;

	/**
	 * At 4 the colour picker, encoded by encodeHand.
	 */
	public static int handCodes[] = new int[5];

	public static SoundPlayer startSound = new SoundPlayer();

	public static SoundPlayer endSound = new SoundPlayer();

	public static boolean animationsDone;

	public static int pendingLevel = -1;

	public static MovingSprite pendingSprite;

	/**
	 * The round number.
	 */
	public static int round;

	/**
	 * The settings: the difficulty of seats 1 to 3, then allowSkip, strictRules, countMode,
	 * lockedOut, useAltFrames, ruleMode and ruleCount.
	 */
	public static byte settings[] = { 0, 1, 2, 0, 0, 0, 0, 1, 0, 0 };

	public static boolean allowSkip;

	public static boolean strictRules;

	public static boolean countMode;

	public static boolean lockedOut;

	public static boolean useAltFrames;

	public static int ruleMode;

	public static int ruleCount;

	/**
	 * The record store that keeps the round and the settings.
	 */
	static final String STORE = "cardgame";

	static String texts[] = new String[22];

	static String message = "";

	static final int avatarX[] = { 150, 64, 200, 544 };

	static final int avatarY[] = { 290, 150, 8, 150 };

	private Display display;

	private Thread thread;

	private int key;

	public Animations(MIDlet midlet, Display display) {
		this.display = display;
		setFullScreenMode(true);
		MathUtil.canvasWidth = getWidth();
		MathUtil.canvasHeight = getHeight();
	}

	public final void init() {
		try {
			MathUtil.openResourceFile("/sprites.pak");
			for (int i = 0; i < animations.length; i++) {
				byte data[] = MathUtil.readResource(i);
				// An empty entry leaves its slot null.
				if (data.length > 0)
					animations[i] = new Animation(data);
			}
			// The font is the entry just after the last sheet index, 26 in the sprite pack.
			fonts[3] = new Animation(MathUtil.readResource(animations.length));
			MathUtil.openResourceFile("/texts.pak");
			for (int i = 0; i < texts.length; i++)
				texts[i] = new String(MathUtil.readResource(i), "UTF-8");
			SoundPlayer.initialize(1);
			SoundPlayer.loadSound("/sounds.pak", 0);
		} catch (Exception e) {
			// A pack that fails to load is only printed; the settings and the table are still
			// built.
			e.printStackTrace();
		}
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// Record 1 holds an int round followed by the settings bytes, as saveState writes
			// them.
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				round = in.readInt();
				// The settings take every byte left, so a record shorter than ten settings fails
				// on the reads below.
				settings = new byte[in.available()];
				in.readFully(settings);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		allowSkip = settings[3] != 0;
		strictRules = settings[4] != 0;
		countMode = settings[5] != 0;
		lockedOut = settings[6] != 0;
		useAltFrames = settings[7] != 0;
		ruleMode = settings[8];
		ruleCount = settings[9];

		for (int i = 0; i < 4; i++) {
			Player2 player = players[i] = new Player2();
			player.seat = i;
			player.hand = newHand(i, player);
			player.name = texts[i];
			player.painter = new SoundPlayer(animations[17], avatarX[i], avatarY[i]);
			player.painter.setSequence(0, -1);
			// Seat i uses settings[i - 1]; seat 0 is the person and has no difficulty.
			if (i > 0)
				player.difficulty = settings[i - 1];
		}
		deck = newHand(4, null);
		discardPile = newHand(5, null);
		suitPicker = newHand(5, null);
		// Per suit one 0 and two of each rank 1 to 12 makes 25, so 100 for the four suits.
		for (int suit = 1; suit < 5; suit++) {
			deck.addCard(0, suit);
			for (int rank = 1; rank < 13; rank++) {
				deck.addCard(rank, suit);
				deck.addCard(rank, suit);
			}
		}
		for (int i = 0; i < 4; i++) {
			// The wilds have suit 0; four of each brings the deck to 108.
			deck.addCard(13, 0);
			deck.addCard(14, 0);
		}
		deal();
	}

	private static CardHand newHand(int layoutMode, Player2 owner) {
		CardHand hand = new CardHand();
		hand.layoutMode = layoutMode;
		hand.owner = owner;
		return hand;
	}

	/**
	 * Takes every card back into the deck and starts the next round: seven cards each, a number
	 * card on the pile, seat 0 first.
	 */
	static void deal() {
		setState(0, 8);
		for (int i = 0; i < 4; i++)
			while (players[i].hand.size > 0)
				CardHand.moveCard(players[i].hand, 0, deck, 0);
		while (discardPile.size > 0)
			CardHand.moveCard(discardPile, 0, deck, 0);
		turnIndex = 0;
		direction = 1;
		pendingPenalty = 0;
		for (int i = 0; i < 4; i++)
			players[i].drawCards(7);
		int idx;
		// random never returns deck.size, and the loop only ends once it hits a card of rank 9 or
		// less.
		do {
			idx = MathUtil.random(0, deck.size);
		} while (deck.getCard(idx).rank > 9);
		MovingSprite card = deck.getCard(idx);
		card.playable = 1;
		card.setAction(true, 8, deck.layoutMode, discardPile);
		CardHand.moveCard(deck, idx, discardPile, discardPile.size);
		markTopCard(card.rank, card.suit);
		// Every deal counts, the first one after loading too.
		round++;
		message = texts[7] + " " + round;
		setState(0, 1);
		players[0].startTurn();
	}

	public final void resume() {
		display.setCurrent(this);
		for (int i = 0; i < SoundPlayer.soundCount; i++)
			SoundPlayer.queueResume(i);
		thread = new Thread(this);
		thread.start();
	}

	public final void pause() {
		thread = null;
		for (int i = 0; i < SoundPlayer.soundCount; i++)
			SoundPlayer.queuePause(i);
		SoundPlayer.tick();
	}

	public final void run() {
		long last = System.currentTimeMillis();
		// The loop stops once pause clears thread or resume starts another thread.
		while (thread == Thread.currentThread()) {
			long now = System.currentTimeMillis();
			// Real milliseconds since the last step, not the 40 ms of the sleep.
			MathUtil.frameTicks = (int) (now - last);
			last = now;
			update();
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
			}
		}
	}

	protected final void keyPressed(int keyCode) {
		key = getGameAction(keyCode);
	}

	/**
	 * One step of the game; the cards themselves move as they are painted.
	 */
	final void update() {
		int action = key;
		// A key counts once: a second press before the next step replaces the first.
		key = 0;
		SoundPlayer.tick();
		stateStep++;
		Player2 player = players[turnIndex];
		switch (gameState) {
		case 0:
			if (isReady())
				applyCard();
			break;
		case 1:
			if (!isReady())
				break;
			if (turnIndex != 0) {
				// A computer acts only after more than 12 steps in this state; stateStep is reset
				// after each action.
				if (stateStep > 12) {
					int idx = player.chooseAction(topRank, topSuit);
					// A chosen card that is not playable makes the player draw instead.
					if (idx >= 0 && player.hand.getCard(idx).playable > 0)
						play(player, idx);
					else
						draw(player);
					stateStep = 0;
				}
			} else if (action == LEFT) {
				select(player, player.previousPlayable());
			} else if (action == RIGHT) {
				select(player, player.nextPlayable());
			} else if (action == FIRE) {
				if (player.selectedIndex >= 0 && player.hand.getCard(player.selectedIndex).playable > 0)
					play(player, player.selectedIndex);
			} else if (action == DOWN) {
				draw(player);
			}
			break;
		case 8:
			if (action == FIRE)
				deal();
			break;
		case 13:
			MovingSprite picker = suitPicker.first;
			if (action == LEFT || action == RIGHT) {
				// Suits cycle 1 to 4 and wrap: RIGHT on 4 gives (4 + 3 + 1) % 4 + 1 = 1, LEFT on 1
				// gives 4.
				picker.suit = (picker.suit + 3 + (action == LEFT ? -1 : 1)) % 4 + 1;
				// finishSuitChoice reads the colour from this code, so it must follow every
				// change.
				handCodes[4] = encodeHand(suitPicker);
			} else if (action == FIRE) {
				finishSuitChoice();
			}
			break;
		}
	}

	private static void select(Player2 player, int idx) {
		if (idx >= 0) {
			player.selectedIndex = idx;
			MovingSprite.turnPending = true;
		}
	}

	private static void play(Player2 player, int idx) {
		player.selectedCard = idx;
		player.playChosen(player.hand.getCard(idx));
	}

	/**
	 * Draws the whole penalty and loses the turn, or draws one card, or after a draw passes; a draw
	 * that gives nothing playable passes at once.
	 */
	static void draw(Player2 player) {
		// A stacked penalty is drawn at once and costs the turn.
		if (pendingPenalty > 0) {
			player.drawCards(pendingPenalty);
			pendingPenalty = 0;
			passTurn(null);
		} else if (player.skipDraw) {
			passTurn(null);
		} else {
			player.drawCards(1);
			player.skipDraw = true;
			player.needsRecount = true;
			player.updatePlayable(topRank, topSuit);
			if (player.validCount == 0)
				passTurn(null);
		}
	}

	/**
	 * The card on the pile has landed: a wild first takes its colour, then the turn passes.
	 */
	static void applyCard() {
		MovingSprite card = discardPile.last;
		// Suit 0 marks a wild that has not yet been given a colour.
		if (card.suit == 0) {
			if (turnIndex == 0) {
				players[0].beginSuitChoice();
				suitPicker.first.playable = 1;
				showMessage(5, -1);
				// The turn does not pass here; finishSuitChoice returns to state 0, and this
				// method then runs again with a coloured card.
				return;
			}
			int chosen = players[turnIndex].chosenSuit;
			// random(1, 5) gives a suit 1 to 4.
			colourWild(chosen > 0 ? chosen : MathUtil.random(1, 5));
		}
		passTurn(card);
	}

	private static void colourWild(int colour) {
		MovingSprite card = discardPile.last;
		card.suit = colour;
		card.updateSprite(5);
		topSuit = colour;
	}

	/**
	 * Ends the current player's turn and starts the next one's; card is the card played, or null.
	 */
	static void passTurn(MovingSprite card) {
		Player2 player = players[turnIndex];
		player.endTurn();
		player.pendingDraw = false;
		player.pendingWild = false;
		// An empty hand ends the round before the card's effect is applied.
		if (player.hand.size == 0) {
			showMessage(4, turnIndex);
			setState(0, 8);
			return;
		}
		int next = nextPlayer(turnIndex);
		if (card != null) {
			if (card.rank == 10) {
				next = nextPlayer(next);
			} else if (card.rank == 11) {
				direction = -direction;
				// The direction is flipped first, so from seat 0 play goes to seat 3.
				next = nextPlayer(turnIndex);
			} else if (card.rank == 12) {
				// Penalties add up: a second draw two makes 4.
				pendingPenalty += 2;
				players[next].pendingDraw = true;
			} else if (card.rank == 14) {
				pendingPenalty += 4;
				players[next].pendingWild = true;
			}
		}
		turnIndex = next;
		setState(0, 1);
		players[next].startTurn();
	}

	protected final void paint(Graphics g) {
		MathUtil.graphics = g;
		MathUtil.canvasWidth = getWidth();
		MathUtil.canvasHeight = getHeight();
		g.setColor(0x106030);
		g.fillRect(0, 0, MathUtil.canvasWidth, MathUtil.canvasHeight);
		deck.drawSelected();
		discardPile.drawSelected();
		for (int i = 0; i < 4; i++) {
			players[i].shadeLevel = i == turnIndex ? 1 : 0;
			players[i].render();
		}
		if (isSuitChoice()) {
			// The picker is moved and drawn only while a colour is being picked.
			suitPicker.first.update(5, -1, -1);
			suitPicker.first.syncSprite();
		}
		fonts[3].draw(g, message, halfWidth, footerY, Graphics.HCENTER | Graphics.TOP);
	}

	public static int currentPlayer() {
		return turnIndex;
	}

	public static int nextPlayer(int seat) {
		// Adding 4 keeps the sum positive when direction is -1: (0 - 1 + 4) % 4 = 3.
		return (seat + direction + 4) % 4;
	}

	public static int secondPlayer() {
		return nextPlayer(turnIndex);
	}

	public static void setState(int step, int state) {
		stateStep = step;
		gameState = state;
	}

	public static boolean isSuitChoice() {
		return gameState == 13;
	}

	/**
	 * The wild on the pile takes the colour under the picker, and play goes on.
	 */
	public static void finishSuitChoice() {
		// The picker holds one card, so the low three bits of its code are its suit.
		colourWild(handCodes[4] & 7);
		setState(0, 0);
		// A fresh picker for the next wild.
		suitPicker = newHand(5, null);
	}

	/**
	 * A draw two or wild draw four waits: the player stacks the same card or draws the penalty.
	 */
	public static boolean isWildPending() {
		return pendingPenalty > 0;
	}

	/**
	 * The pile but its top card goes back into the deck.
	 */
	public static void reshuffleDeck() {
		// Index 0 is the bottom; only the last card stays on the pile.
		while (discardPile.size > 1)
			CardHand.moveCard(discardPile, 0, deck, 0);
	}

	public static void playEffect(int seat, int count) {
		showMessage(6, seat);
		message += " " + count;
	}

	/**
	 * Shows a line of the game's texts, after the name of the seat unless it is -1.
	 */
	public static void showMessage(int text, int seat) {
		message = (seat < 0 ? "" : players[seat].name + " ") + texts[text];
	}

	/**
	 * One byte per card, rank in the high five bits and suit in the low three.
	 */
	public static int encodeHand(CardHand hand) {
		int code = 0;
		for (MovingSprite card = hand.first; card != null; card = card.nextSibling)
			code = code << 8 | card.rank << 3 | card.suit;
		return code;
	}

	public static void playSound(int sound, int loops) {
		SoundPlayer.queuePlay(sound, 100, 0, loops, 0);
	}

	/**
	 * No card is moving.
	 */
	public static boolean isReady() {
		return MovingSprite.s_iActiveAnimationCount == 0;
	}

	public static void requestAction(int state) {
		setState(0, state);
	}

	/**
	 * The card that landed on the pile.
	 */
	public static void markTopCard(int rank, int suit) {
		topRank = rank;
		topSuit = suit;
	}

	public static boolean isLandscape() {
		return MathUtil.canvasWidth > MathUtil.canvasHeight;
	}

	/**
	 * The rectangle that holds both rectangles, as left, top, right, bottom.
	 */
	public static int[] aabbUnion(int left, int top, int right, int bottom, int left2, int top2, int right2, int bottom2) {
		return new int[] { Math.min(left, left2), Math.min(top, top2), Math.max(right, right2), Math.max(bottom, bottom2) };
	}

	/**
	 * Keeps the round number and the settings in the record store, at record + 1.
	 */
	public static void saveState(int record, int round, byte settings[]) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(round);
			out.write(settings);
			byte buffer[] = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// Record ids start at 1, so record 0 is id 1; a missing record is added instead.
			if (store.getNumRecords() > record)
				store.setRecord(record + 1, buffer, 0, buffer.length);
			else
				store.addRecord(buffer, 0, buffer.length);
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
