/*
 * Holds one seat's hand and turn flags, and picks plays for computer seats. startTurn and endTurn
 * bracket a turn, and both recompute each card's playable flag through updatePlayable against the
 * pile's top rank and suit; chooseAction then reads those flags. drawCards pulls cards from the
 * shared deck into the hand in sorted order, and playChosen sends the card at selectedCard to the
 * discard pile. The static chance tables are indexed by difficulty, and previousPlayable and
 * nextPlayable step from selectedIndex over cards marked unplayable.
 */
import javax.microedition.lcdui.Graphics;

final class Player2 implements ScreenLayout {
	public CardHand hand;

	public String name;

	public int phase;

	public int seat;

	public boolean active;

	public boolean lowHand;

	public boolean waiting;

	public boolean locked;

	public boolean pendingDraw;

	public boolean pendingReverse;

	public boolean skipNext;

	public boolean pendingWild;

	public boolean noMatch;

	public boolean skipDraw;

	/**
	 * Index of the highlighted card in hand, or -1 for none; CardHand.layoutCards widens the gap
	 * after this index.
	 */
	public int selectedIndex;

	/**
	 * List index that playChosen moves from hand to the discard pile.
	 */
	public int selectedCard;

	/**
	 * Count of cards updatePlayable marked playable; cards blocked by the rank 14 rule are left
	 * out.
	 */
	public int validCount;

	public boolean allInvalid;

	public boolean keepChoice;

	/**
	 * Set by startTurn so that the next updatePlayable places selectedIndex once and then clears
	 * the flag.
	 */
	public boolean needsRecount;

	/**
	 * Suit named for a rank 13 or 14 play, chosen in chooseAction; it is reset to 0 at each call.
	 */
	public int chosenSuit;

	/**
	 * Index into the chance tables below, so it must be 0, 1 or 2.
	 */
	public int difficulty;

	public int zOrder;

	public int posX;

	public int posY;

	public int baseX;

	public int shadeLevel;

	public SoundPlayer painter;

	/**
	 * Percent thresholds per difficulty, compared with MathUtil.random(0, 100); for example, at
	 * difficulty 1 a roll passes playChance when it is under 40.
	 */
	static final int wildChance[] = { 0, 40, 100 };
	static final int colorChance[] = { 50, 30, 0 };
	static final int tossChance[] = { 50, 80, 100 };
	static final int stackChance[] = { 20, 70, 100 };
	static final int playChance[] = { 0, 40, 100 };
	static final int keepChance[] = { 100, 0, 0 };
	static final int discardChance[] = { 60, 50, 30 };
	static final int riskChance[] = { 0, 70, 100 };
	static final int bluffChance[] = { 90, 0, 0 };
	static final int attackChance[] = { 60, 30, 10 };
	static final int defendChance[] = { 100, 70, 30 };

	public Player2() {
	}

	/**
	 * Clearing active first matters: the ordinary matching branch of updatePlayable requires
	 * active, so those cards become unplayable.
	 */
	public final void endTurn() {
		active = false;
		updatePlayable(Animations.topRank, Animations.topSuit);
		MovingSprite.turnPending = false;
	}

	/**
	 * Flags are reset before updatePlayable runs, and needsRecount makes that call place
	 * selectedIndex afresh.
	 */
	public final void startTurn() {
		active = true;
		needsRecount = true;
		keepChoice = false;
		skipDraw = false;
		allInvalid = false;
		waiting = false;
		updatePlayable(Animations.topRank, Animations.topSuit);
	}

	/**
	 * Passing i as the order staggers the cards of one draw, and lowHand becomes true when fewer
	 * than two cards remain.
	 */
	public final void drawCards(int num) {
		for (int i = 0; i < num; i++)
			drawCard(hand, i);

		lowHand = hand.size < 2;
		// Draws of two or more play an effect, and for seat 0 they select the first card when
		// nothing was selected.
		if (num >= 2) {
			Animations.playEffect(seat, num);
			if (seat == 0 && selectedIndex == -1) {
				selectedIndex = 0;
			}
		}
		if (seat == 0)
			Animations.showMessage(21, -1);
	}

	/**
	 * Moves one card from the deck into toHand at the sorted position that containsCard
	 * computes, then animates it; order staggers the start of each card of one draw.
	 */
	private static void drawCard(CardHand toHand, int order) {
		// -1 means no biased pick has been made yet; the uniform random pick below is used only
		// then.
		int idx = -1;
		
		// For the human player, bias the draw towards useful cards
		if (!Animations.lockedOut && Animations.gameState == 1 && toHand.owner.seat == 0)
		{
			// The bias applies only when no penalty is pending. Each check rolls separately: a 30
			// in 100 roll for rank 14 when the hand holds neither 14 nor 13, then the same for
			// rank 13, then a 50 in 100 roll for a top suit card when the hand has none. A hit
			// takes deck.cursor as its index.
			if (Animations.pendingPenalty == 0) {
				if (MathUtil.random(0, 100) < 30 && !toHand.hasCardFrom(14,0,false) && !toHand.hasCardFrom(13,0,false))
					if (Animations.deck.hasCardFrom(14,0,false)) {
						idx = Animations.deck.cursor;
					}
				if (idx == -1 && MathUtil.random(0, 100) < 30 && !toHand.hasCardFrom(14,0,false) && !toHand.hasCardFrom(13,0,false))
					if (Animations.deck.hasCardFrom(13,0,false)) {
						idx = Animations.deck.cursor;
					}
				if (idx == -1)
					if (MathUtil.random(0, 100) < 50 && !toHand.hasSuitFrom(Animations.topSuit,0,false))
						if (Animations.deck.hasSuitFrom(Animations.topSuit,0,false))
							idx = Animations.deck.cursor;
			}
		}
		if (idx == -1)
			idx = MathUtil.random(0, Animations.deck.size - 1);
		MovingSprite card = Animations.deck.getCard(idx);
		// The return value is ignored: containsCard leaves cursor at the sorted insertion index,
		// which becomes toIndex for moveCard.
		toHand.containsCard(card.rank, card.suit);
		CardHand.moveCard(Animations.deck, idx, toHand, toHand.cursor);
		// The third card of a draw (order 2) gets a pauseCount of 15.
		if (Animations.gameState != 0)
			card.pauseCount = 7 * order + 1;
		card.setAction(true, 7, Animations.deck.layoutMode, toHand);
		Animations.lastMoved = card;
		// An emptied deck triggers reshuffleDeck straight after the draw that emptied it.
		if (Animations.deck.first == null)
			Animations.reshuffleDeck();
	}

	/**
	 * Chooses the index of the card to play, or -1 when none fits, against the pile's topRank and
	 * topSuit; chosenSuit is set when a wild type card is picked.
	 */
	public final int chooseAction(int topRank, int topSuit) {
		chosenSuit = 0;
		// noMatch is true when no card of the top suit is held at all, whether playable or not.
		noMatch = !hand.hasSuitFrom(topSuit,0,false);
		// During a suit choice it returns the card with both top rank and top suit, or
		// containsCard's insertion point when that card is absent.
		if (Animations.isSuitChoice()) {
			Animations.finishSuitChoice();
			hand.containsCard(Animations.topRank, Animations.topSuit);
			return hand.cursor;
		}
		// A pending draw or wild is answered with the first playable card of rank 12 or 14, and
		// the flag is consumed.
		if (Animations.isWildPending() && (pendingDraw || pendingWild)) {
			if (pendingDraw) {
				pendingDraw = false;
				hand.hasCardFrom(12,0,true);
				return hand.cursor;
			}
			if (pendingWild) {
				pendingWild = false;
				hand.hasCardFrom(14,0,true);
				return hand.cursor;
			}
		}
		// Finds the seat with the fewest cards among the current player and the next three; only a
		// strictly smaller count replaces it, so ties keep the earlier seat.
		int fewestSeat = Animations.currentPlayer();
		int seat = Animations.currentPlayer();
		int fewestCount = Animations.players[fewestSeat].hand.size;
		for (int i = 0; i < 3; i++) {
			seat = Animations.nextPlayer(seat);
			if (Animations.players[seat].hand.size < fewestCount) {
				fewestSeat = seat;
				fewestCount = Animations.players[seat].hand.size;
			}
		}

		// keepChance is 100 at difficulty 0 and 0 above it, so at difficulty 0 a current seat 0
		// has pressLead cancelled on a roll under 100.
		boolean pressLead = fewestSeat == Animations.currentPlayer() && MathUtil.random(0, 100) < playChance[difficulty];
		if (Animations.currentPlayer() == 0 && MathUtil.random(0, 100) < keepChance[difficulty])
			pressLead = false;
		// blockNext applies the same test to the second player in turn order.
		boolean blockNext = fewestSeat == Animations.secondPlayer() && MathUtil.random(0, 100) < playChance[difficulty];
		if (Animations.secondPlayer() == 0 && MathUtil.random(0, 100) < keepChance[difficulty])
			blockNext = false;
		int playableBySuit[] = new int[5];
		int heldBySuit[] = new int[5];
		int bestSuit = -1;
		int mostPlayableSuit = 1;
		int mostHeldSuit = 1;
		// playableBySuit counts playable cards per suit, heldBySuit all cards per suit; suits run 1
		// to 4, so index 0 is unused.
		for (MovingSprite card = hand.first; card != null; card = card.nextSibling) {
			if (card.playable > 0)
				playableBySuit[card.suit]++;
			heldBySuit[card.suit]++;
		}

		// Because the comparisons use >=, ties go to the higher suit. bestSuit is the playable
		// suit with the most held cards: held {3,2,3,1} with playable cards only in suits 1 and 3
		// gives bestSuit 3.
		for (int suit = 1; suit < 5; suit++) {
			if (playableBySuit[suit] >= playableBySuit[mostPlayableSuit])
				mostPlayableSuit = suit;
			if (heldBySuit[suit] >= heldBySuit[mostHeldSuit])
				mostHeldSuit = suit;
			if (playableBySuit[suit] > 0 && bestSuit == -1)
				bestSuit = suit;
			else
			if (playableBySuit[suit] > 0 && heldBySuit[suit] >= heldBySuit[bestSuit])
				bestSuit = suit;
		}

		// Counts seat 0's cards per suit; personPlayableSuit is a suit this hand can play in which
		// seat 0 holds the most.
		int personBySuit[] = new int[5];
		int personSuit = 1;
		int personPlayableSuit = -1;
		for (MovingSprite card = Animations.players[0].hand.first; card != null; card = card.nextSibling)
			personBySuit[card.suit]++;
		for (int suit = 1; suit < 5; suit++) {
			if (personBySuit[suit] >= personBySuit[personSuit])
				personSuit = suit;
			if( personPlayableSuit == -1 )
			{
				if( playableBySuit[suit] > 0 && personBySuit[suit] > 0)
				personPlayableSuit = suit;
			}
			else
			if (playableBySuit[suit] > 0 && personBySuit[suit] > personBySuit[personPlayableSuit])
				personPlayableSuit = suit;
		}

		// With no playable card in any suit, both playable suit picks are cleared.
		if (0 == playableBySuit[mostPlayableSuit]) {
			bestSuit = -1;
			personPlayableSuit = -1;
		}
		// On a keepChance roll it first steers play toward seat 0's suit.
		boolean favourPerson = MathUtil.random(0, 100) < keepChance[difficulty];
		if (favourPerson && personPlayableSuit != -1) {
			// If that suit is on top, it plays a playable card of rank 9 or below; otherwise it
			// tries the card of top rank in that suit, which is skipped when the top rank is 12 or
			// 11.
			if (personPlayableSuit == topSuit) {
				if (hand.hasNumberOfSuitFrom(personPlayableSuit,0,true))
					return hand.cursor;
			} else
			if (topRank != 12 && topRank != 11 && hand.containsCard(topRank, personPlayableSuit))
				return hand.cursor;
			// A rank 13 card names seat 0's suit if this hand holds that suit, and otherwise the
			// suit held most.
			if (hand.hasCardFrom(13,0,false)) {
				if (heldBySuit[personPlayableSuit] > 0)
					chosenSuit = personPlayableSuit;
				else
				if (mostHeldSuit != -1)
					chosenSuit = mostHeldSuit;
				else
					chosenSuit = MathUtil.random(1, 5);
				return hand.cursor;
			}
			// A rank 14 card is used here only when the current player is not seat 0, and only
			// when no top suit card is held or a discardChance roll passes.
			if (Animations.currentPlayer() != 0 && (noMatch || MathUtil.random(0, 100) < discardChance[difficulty]) && hand.hasCardFrom(14,0,false)) {
				if (heldBySuit[personPlayableSuit] > 0)
					chosenSuit = personPlayableSuit;
				else
				if (mostHeldSuit != -1)
					chosenSuit = mostHeldSuit;
				else
					chosenSuit = MathUtil.random(1, 5);
				return hand.cursor;
			}
		}
		// With nothing playable by suit, it plays rank 13 when an attackChance roll passes or no
		// 14 is held; otherwise it plays rank 14.
		if (bestSuit == -1) {
			if ((MathUtil.random(0, 100) < attackChance[difficulty] || !hand.hasCardFrom(14,0,false)) && hand.hasCardFrom(13,0,false)) {
				if (favourPerson && MathUtil.random(0, 100) < bluffChance[difficulty] && heldBySuit[personSuit] > 0)
					chosenSuit = personSuit;
				else if (mostHeldSuit != -1)
					chosenSuit = mostHeldSuit;
				else
					chosenSuit = MathUtil.random(1, 5);
				return hand.cursor;
			}
			if (hand.hasCardFrom(14,0,false)) {
				if (favourPerson && MathUtil.random(0, 100) < bluffChance[difficulty] && heldBySuit[personSuit] > 0)
					chosenSuit = personSuit;
				else if (mostHeldSuit != -1)
					chosenSuit = mostHeldSuit;
				else
					chosenSuit = MathUtil.random(1, 5);
				return hand.cursor;
			}
		}
		else {
			// The seat that leads plays a rank 14 card first on noMatch or a discardChance roll,
			// naming mostHeldSuit on a riskChance roll and a random suit otherwise.
			if (pressLead) {
				if((noMatch || MathUtil.random(0, 100) < discardChance[difficulty]) && hand.hasCardFrom(14,0,false))
				{
					if (MathUtil.random(0, 100) < riskChance[difficulty])
						chosenSuit = mostHeldSuit;
					else
						chosenSuit = MathUtil.random(1, 5);
					return hand.cursor;
				}
				// Before any other play, prefers rank 12, then 11, then 10, first of bestSuit, then
				// any playable one.
				if (hand.containsCard(12, bestSuit) && hand.getCard(hand.cursor).playable > 0)
					return hand.cursor;
				if (hand.hasCardFrom(12,0,true))
					return hand.cursor;
				if (hand.containsCard(11, bestSuit) && hand.getCard(hand.cursor).playable > 0)
					return hand.cursor;
				if (hand.hasCardFrom(11,0,true))
					return hand.cursor;
				if (hand.containsCard(10, bestSuit) && hand.getCard(hand.cursor).playable > 0)
					return hand.cursor;
				if (hand.hasCardFrom(10,0,true))
					return hand.cursor;
			}
			// When blockNext holds and a rank 14 card is in hand, it plays a rank 10 card,
			// preferring bestSuit.
			if (blockNext && hand.hasCardFrom(14,0,false)) {
				if (hand.containsCard(10, bestSuit) && hand.getCard(hand.cursor).playable > 0)
					return hand.cursor;
				if (hand.hasCardFrom(10,0,true))
					return hand.cursor;
			}
			// After a riskChance roll, a low card of bestSuit is tried before any card of
			// bestSuit.
			if (MathUtil.random(0, 100) < riskChance[difficulty]) {
				if ((blockNext || MathUtil.random(0, 100) < defendChance[difficulty]) && hand.hasNumberOfSuitFrom(bestSuit,0,true))
					return hand.cursor;
				if (hand.hasSuitFrom(bestSuit,0,true))
					return hand.cursor;
			}
			// Then it tries top suit cards (low ones first when blocking or on a defendChance
			// roll), then a top rank match, and then the wild ranks 13 and 14.
			if ((blockNext || MathUtil.random(0, 100) < defendChance[difficulty]) && hand.hasNumberOfSuitFrom(topSuit,0,true))
				return hand.cursor;
			if (hand.hasSuitFrom(topSuit,0,true))
				return hand.cursor;
			if (hand.hasCardFrom(topRank, 0,true))
				return hand.cursor;
			if (hand.hasCardFrom(13,0,false)) {
				if (MathUtil.random(0, 100) < riskChance[difficulty])
					chosenSuit = mostHeldSuit;
				else
					chosenSuit = MathUtil.random(1, 5);
				return hand.cursor;
			}
			if (hand.hasCardFrom(14,0,false)) {
				if (MathUtil.random(0, 100) < riskChance[difficulty])
					chosenSuit = mostHeldSuit;
				else
					chosenSuit = MathUtil.random(1, 5);
				return hand.cursor;
			}
		}
		// -1 tells the caller that no card is chosen.
		return -1;
	}

	/**
	 * The animation target is set before unlinking; toIndex equal to the pile's size appends the
	 * card as the pile's last node.
	 */
	public final void playChosen(MovingSprite movingsprite) {
		movingsprite.setAction(true, 8, hand.layoutMode, Animations.discardPile);
		CardHand.moveCard(hand, selectedCard, Animations.discardPile, Animations.discardPile.size);
		Animations.lastMoved = movingsprite;
		Animations.setState(0, 0);
	}

	/**
	 * Under strictRules, only a playable card other than rank 13 or 14 clears allInvalid, so a
	 * hand whose only playable cards are wilds counts as all invalid.
	 */
	public final void updatePlayable(int topRank, int topSuit) {
		validCount = 0;
		allInvalid = true;
		for (MovingSprite card = hand.first; card != null; card = card.nextSibling) {
			// The rule chosen by the game state decides playability; playable is set to 1 for
			// playable cards and 0 otherwise.
			if (Animations.isSuitChoice()) {
				if (topRank == card.rank && card.suit == topSuit) {
					validCount++;
					card.playable = 1;
					allInvalid = false;
				} else {
					card.playable = 0;
				}
			} else if (Animations.isWildPending() && ((topRank == 14 && pendingWild) || (topRank == 12 && pendingDraw))) {
				if (topRank == card.rank && !skipNext) {
					validCount++;
					card.playable = 1;
					allInvalid = false;
				} else {
					card.playable = 0;
				}
			} else if (card.rank == topRank || card.suit == topSuit || card.rank == 13 || card.rank == 14) {
				if (!locked && !pendingDraw && !pendingWild && active) {
					// Without allowSkip a rank 14 card is blocked while a card of the top suit is
					// still held.
					if ((card.rank == 14 && !Animations.allowSkip && hand.hasSuitFrom(topSuit,0,false))) {
						card.playable = 0;
					} else {
						validCount++;
						card.playable = 1;
					}
					if (Animations.strictRules) {
						if (card.rank != 14 && card.rank != 13)
							allInvalid = false;
					} else {
						allInvalid = false;
					}
				} else {
					card.playable = 0;
				}
			} else {
				card.playable = 0;
			}
			// Only seat 0's sprites are refreshed to reflect their playable state.
			if (seat == 0)
				card.updateSprite(0);
		}

		if (keepChoice)
			allInvalid = false;
		if (needsRecount) {
			if (allInvalid) {
				selectedIndex = -1;
			} else if (Animations.countMode) {
				if (selectedIndex < 0)
					selectedIndex = 0;
				// Select the first playable card that is not a wild
				int index = 0;
				for (MovingSprite card = hand.first; card != null; card = card.nextSibling) {
					if (card.playable == 0 || card.rank >= 13)
						index++;
					else
						break;
				}

				// If every card is wild or unplayable, index reaches size and the selection falls
				// back as below.
				if (index > 0 && index < hand.size)
					selectedIndex = index;
				else if (hand.first.rank >= 13)
					selectedIndex = 0;
			} else {
				// Without countMode the middle card is selected, for example index 3 in a hand of
				// 7.
				selectedIndex = hand.size / 2;
			}
			needsRecount = false;
		}
	}

	/**
	 * Layout is skipped in gameState 8 and the name plate in phase 2. shadeLevel picks the frame
	 * for both painter and font, and the font is reset to frame 0 afterwards for later text.
	 */
	public final void render() {
		if (Animations.gameState != 8)
			hand.layoutCards();
		if (phase == 2)
			return;
		int height = painter.animation.frameHeight(0);
		int x = painter.x;
		painter.animation.setFrameIndex(shadeLevel);
		painter.render();
		painter.update(MathUtil.frameTicks);
		Animations.fonts[3].setFrameIndex(shadeLevel);
		int y = painter.y + (height >> 1);
		Animations.fonts[3].draw(MathUtil.graphics, name, x, y, Graphics.HCENTER | Graphics.TOP);
		Animations.fonts[3].setFrameIndex(0);
	}

	public final void beginSuitChoice() {
		// Adds a card of rank 0 and suit 1 to suitPicker and stores its encoding in handCodes[4]
		// before the state change.
		Animations.suitPicker.addCard(0, 1);
		Animations.lastPlayer = seat;
		Animations.handCodes[4] = Animations.encodeHand(Animations.suitPicker);
		lowHand = true;
		Animations.setState(0, 13);
	}

	/**
	 * Walks backward past unplayable cards. With selectedIndex 2 and cards 1 and 0 both
	 * unplayable, the walk runs off the head and returns -1.
	 */
	public final int previousPlayable() {
		int index = selectedIndex;
		if (selectedIndex <= 0)
			return -1;
		MovingSprite card = hand.getCard(selectedIndex);
		for (card = card.previous, index--; card != null && card.playable == 0; card = card.previous)
			index--;

		return index;
	}

	/**
	 * Returns -1 when the selection is the last card, or when the walk runs off the end: with size
	 * 4, selection 1 and cards 2 and 3 unplayable, index reaches 4.
	 */
	public final int nextPlayable() {
		int index = selectedIndex;
		MovingSprite card = hand.getCard(selectedIndex);
		if (card.nextSibling == null)
			return -1;
		do {
			card = card.nextSibling;
			index++;
		} while (card != null && card.playable == 0);
		if (index >= hand.size)
			return -1;
		return index;
	}
}
