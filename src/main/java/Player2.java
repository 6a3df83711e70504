import javax.microedition.lcdui.Graphics;

final class Player2 implements ScreenLayout {
	public CardHand hand;

	public String name;

	public int phase;

	public int mode;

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

	public int selectedIndex;

	public int selectedCard;

	public int validCount;

	public boolean allInvalid;

	public boolean keepChoice;

	public boolean needsRecount;

	public int chosenSuit;

	public int difficulty;

	public int zOrder;

	public int posX;

	public int posY;

	public int baseX;

	public int shadeLevel;

	public SoundPlayer painter;

	/**
	 * Each chance table is indexed by difficulty 0 to 2 and compared against MathUtil.random(0,
	 * 100), read as a percentage.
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

	public final void endTurn() {
		active = false;
		updatePlayable(Animations.topRank, Animations.topSuit);
		MovingSprite.turnPending = false;
	}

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
	 * Draws num cards one by one; lowHand is set when fewer than two cards remain.
	 */
	public final void drawCards(int num) {
		for (int i = 0; i < num; i++)
			playCard(hand, i);

		lowHand = hand.size < 2;
		if (num >= 2) {
			Animations.playEffect(mode, num);
			// After a multi-card draw the human player gets a selection so the cursor is not left
			// empty.
			if (mode == 0 && selectedIndex == -1) {
				selectedIndex = 0;
			}
		}
		if (mode == 0)
			Animations.showMessage(21, -1);
	}

	/**
	 * Moves one card from the deck into cardhand at the sorted position that containsCard
	 * computes, then animates it.
	 */
	private static void playCard(CardHand cardhand, int num) {
		int idx = -1;
		
		// For the human player, bias the draw towards useful cards
		if (!Animations.lockedOut && Animations.gameState == 1 && cardhand.owner.mode == 0)
		{
			if (Animations.pendingPenalty == 0) {
				if (MathUtil.random(0, 100) < 30 && !cardhand.hasCardFrom(14,0,false) && !cardhand.hasCardFrom(13,0,false))
					if (Animations.deck.hasCardFrom(14,0,false)) {
						idx = Animations.deck.cursor;
					}
				if (idx == -1 && MathUtil.random(0, 100) < 30 && !cardhand.hasCardFrom(14,0,false) && !cardhand.hasCardFrom(13,0,false))
					if (Animations.deck.hasCardFrom(13,0,false)) {
						idx = Animations.deck.cursor;
					}
				if (idx == -1)
					if (MathUtil.random(0, 100) < 50 && !cardhand.hasRankFrom(Animations.topSuit,0,false))
						if (Animations.deck.hasRankFrom(Animations.topSuit,0,false))
							idx = Animations.deck.cursor;
			}
		}
		if (idx == -1)
			idx = MathUtil.random(0, Animations.deck.size - 1);
		MovingSprite movingsprite1 = Animations.deck.getCard(idx);
		// containsCard is called only for the cursor it leaves, the insertion point that keeps the
		// hand sorted.
		cardhand.containsCard(movingsprite1.level, movingsprite1.mode);
		CardHand.moveCard(Animations.deck, idx, cardhand, cardhand.cursor);
		if (Animations.gameState != 0)
			movingsprite1.pauseCount = 7 * num + 1;
		movingsprite1.setAction(true, 7, Animations.deck.layoutMode, cardhand);
		Animations.lastMoved = movingsprite1;
		// An empty deck is refilled at once so the next draw always finds a card.
		if (Animations.deck.first == null)
			Animations.reshuffleDeck();
	}

	/**
	 * Chooses the index of the card to play, or -1 when none fits; i is the top level and j the
	 * top suit, and chosenSuit is set when a wild type card is picked.
	 */
	public final int chooseAction(int i, int j) {
		chosenSuit = 0;
		noMatch = !hand.hasRankFrom(j,0,false);
		if (Animations.isSuitChoice()) {
			Animations.finishSuitChoice();
			hand.containsCard(Animations.topRank, Animations.topSuit);
			return hand.cursor;
		}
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
		int j1 = Animations.currentPlayer();
		int i1 = Animations.currentPlayer();
		int k1 = Animations.players[j1].hand.size;
		// Finds the player with the fewest cards among the current one and the next three.
		for (int j2 = 0; j2 < 3; j2++) {
			i1 = Animations.nextPlayer(i1);
			if (Animations.players[i1].hand.size < k1) {
				j1 = i1;
				k1 = Animations.players[i1].hand.size;
			}
		}

		boolean flag = j1 == Animations.currentPlayer() && MathUtil.random(0, 100) < playChance[difficulty];
		if (Animations.currentPlayer() == 0 && MathUtil.random(0, 100) < keepChance[difficulty])
			flag = false;
		boolean flag1 = j1 == Animations.secondPlayer() && MathUtil.random(0, 100) < playChance[difficulty];
		if (Animations.secondPlayer() == 0 && MathUtil.random(0, 100) < keepChance[difficulty])
			flag1 = false;
		int cards[] = new int[5];
		int cards2[] = new int[5];
		int k2 = -1;
		int l2 = 1;
		int i3 = 1;
		// cards counts playable cards per suit, cards2 all cards per suit; suits run 1 to 4, so
		// index 0 is unused.
		for (MovingSprite movingsprite = hand.first; movingsprite != null; movingsprite = movingsprite.nextSibling) {
			if (movingsprite.variant > 0)
				cards[movingsprite.mode]++;
			cards2[movingsprite.mode]++;
		}

		for (int j3 = 1; j3 < 5; j3++) {
			if (cards[j3] >= cards[l2])
				l2 = j3;
			if (cards2[j3] >= cards2[i3])
				i3 = j3;
			if (cards[j3] > 0 && k2 == -1)
				k2 = j3;
			else
			if (cards[j3] > 0 && cards2[j3] >= cards2[k2])
				k2 = j3;
		}

		int ai1[] = new int[5];
		int k3 = 1;
		int l3 = -1;
		for (MovingSprite movingsprite1 = Animations.players[0].hand.first; movingsprite1 != null; movingsprite1 = movingsprite1.nextSibling)
			ai1[movingsprite1.mode]++;
		for (int i4 = 1; i4 < 5; i4++) {
			if (ai1[i4] >= ai1[k3])
				k3 = i4;
			if( l3 == -1 )
			{
				if( cards[i4] > 0 && ai1[i4] > 0)
				l3 = i4;
			}
			else
			if (cards[i4] > 0 && ai1[i4] > ai1[l3])
				l3 = i4;
		}

		// No playable card at all disables suit-based play, leaving only wild cards below.
		if (0 == cards[l2]) {
			k2 = -1;
			l3 = -1;
		}
		boolean flag2 = MathUtil.random(0, 100) < keepChance[difficulty];
		if (flag2 && l3 != -1) {
			if (l3 == j) {
				if (hand.hasLowRankFrom(l3,0,true))
					return hand.cursor;
			} else
			if (i != 12 && i != 11 && hand.containsCard(i, l3))
				return hand.cursor;
			if (hand.hasCardFrom(13,0,false)) {
				if (cards2[l3] > 0)
					chosenSuit = l3;
				else
				if (i3 != -1)
					chosenSuit = i3;
				else
					chosenSuit = MathUtil.random(1, 5);
				return hand.cursor;
			}
			if (Animations.currentPlayer() != 0 && (noMatch || MathUtil.random(0, 100) < discardChance[difficulty]) && hand.hasCardFrom(14,0,false)) {
				if (cards2[l3] > 0)
					chosenSuit = l3;
				else
				if (i3 != -1)
					chosenSuit = i3;
				else
					chosenSuit = MathUtil.random(1, 5);
				return hand.cursor;
			}
		}
		if (k2 == -1) {
			if ((MathUtil.random(0, 100) < attackChance[difficulty] || !hand.hasCardFrom(14,0,false)) && hand.hasCardFrom(13,0,false)) {
				if (flag2 && MathUtil.random(0, 100) < bluffChance[difficulty] && cards2[k3] > 0)
					chosenSuit = k3;
				else if (i3 != -1)
					chosenSuit = i3;
				else
					chosenSuit = MathUtil.random(1, 5);
				return hand.cursor;
			}
			if (hand.hasCardFrom(14,0,false)) {
				if (flag2 && MathUtil.random(0, 100) < bluffChance[difficulty] && cards2[k3] > 0)
					chosenSuit = k3;
				else if (i3 != -1)
					chosenSuit = i3;
				else
					chosenSuit = MathUtil.random(1, 5);
				return hand.cursor;
			}
		}
		else {
			if (flag) {
				if((noMatch || MathUtil.random(0, 100) < discardChance[difficulty]) && hand.hasCardFrom(14,0,false))
				{
					if (MathUtil.random(0, 100) < riskChance[difficulty])
						chosenSuit = i3;
					else
						chosenSuit = MathUtil.random(1, 5);
					return hand.cursor;
				}
				// Before any other play, prefers level 12, then 11, then 10, first of suit k2,
				// then any playable one.
				if (hand.containsCard(12, k2) && hand.getCard(hand.cursor).variant > 0)
					return hand.cursor;
				if (hand.hasCardFrom(12,0,true))
					return hand.cursor;
				if (hand.containsCard(11, k2) && hand.getCard(hand.cursor).variant > 0)
					return hand.cursor;
				if (hand.hasCardFrom(11,0,true))
					return hand.cursor;
				if (hand.containsCard(10, k2) && hand.getCard(hand.cursor).variant > 0)
					return hand.cursor;
				if (hand.hasCardFrom(10,0,true))
					return hand.cursor;
			}
			if (flag1 && hand.hasCardFrom(14,0,false)) {
				if (hand.containsCard(10, k2) && hand.getCard(hand.cursor).variant > 0)
					return hand.cursor;
				if (hand.hasCardFrom(10,0,true))
					return hand.cursor;
			}
			if (MathUtil.random(0, 100) < riskChance[difficulty]) {
				if ((flag1 || MathUtil.random(0, 100) < defendChance[difficulty]) && hand.hasLowRankFrom(k2,0,true))
					return hand.cursor;
				if (hand.hasRankFrom(k2,0,true))
					return hand.cursor;
			}
			if ((flag1 || MathUtil.random(0, 100) < defendChance[difficulty]) && hand.hasLowRankFrom(j,0,true))
				return hand.cursor;
			if (hand.hasRankFrom(j,0,true))
				return hand.cursor;
			if (hand.hasCardFrom(i, 0,true))
				return hand.cursor;
			if (hand.hasCardFrom(13,0,false)) {
				if (MathUtil.random(0, 100) < riskChance[difficulty])
					chosenSuit = i3;
				else
					chosenSuit = MathUtil.random(1, 5);
				return hand.cursor;
			}
			if (hand.hasCardFrom(14,0,false)) {
				if (MathUtil.random(0, 100) < riskChance[difficulty])
					chosenSuit = i3;
				else
					chosenSuit = MathUtil.random(1, 5);
				return hand.cursor;
			}
		}
		// -1 means nothing found; the caller must handle it.
		return -1;
	}

	public final void playChosen(MovingSprite movingsprite) {
		movingsprite.setAction(true, 8, hand.layoutMode, Animations.discardPile);
		CardHand.moveCard(hand, selectedCard, Animations.discardPile, Animations.discardPile.size);
		Animations.lastMoved = movingsprite;
		Animations.setState(0, 0);
	}

	public final void updatePlayable(int i, int j) {
		validCount = 0;
		allInvalid = true;
		for (MovingSprite movingsprite = hand.first; movingsprite != null; movingsprite = movingsprite.nextSibling) {
			// The rule chosen by the game state decides playability; variant is set to 1 for
			// playable cards and 0 otherwise.
			if (Animations.isSuitChoice()) {
				if (i == movingsprite.level && movingsprite.mode == j) {
					validCount++;
					movingsprite.variant = 1;
					allInvalid = false;
				} else {
					movingsprite.variant = 0;
				}
			} else if (Animations.isWildPending() && ((i == 14 && pendingWild) || (i == 12 && pendingDraw))) {
				if (i == movingsprite.level && !skipNext) {
					validCount++;
					movingsprite.variant = 1;
					allInvalid = false;
				} else {
					movingsprite.variant = 0;
				}
			} else if (movingsprite.level == i || movingsprite.mode == j || movingsprite.level == 13 || movingsprite.level == 14) {
				if (!locked && !pendingDraw && !pendingWild && active) {
					// Without allowSkip a level 14 card is blocked while a card of the top suit is
					// still held.
					if ((movingsprite.level == 14 && !Animations.allowSkip && hand.hasRankFrom(j,0,false))) {
						movingsprite.variant = 0;
					} else {
						validCount++;
						movingsprite.variant = 1;
					}
					// In strict rules, holding only wild types still counts as all invalid.
					if (Animations.strictRules) {
						if (movingsprite.level != 14 && movingsprite.level != 13)
							allInvalid = false;
					} else {
						allInvalid = false;
					}
				} else {
					movingsprite.variant = 0;
				}
			} else {
				movingsprite.variant = 0;
			}
			if (mode == 0)
				movingsprite.updateSprite(0);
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
				int k = 0;
				for (MovingSprite movingsprite1 = hand.first; movingsprite1 != null; movingsprite1 = movingsprite1.nextSibling) {
					if (movingsprite1.variant == 0 || movingsprite1.level >= 13)
						k++;
					else
						break;
				}

				// If every card is wild or unplayable, k reaches size and the selection falls back
				// as below.
				if (k > 0 && k < hand.size)
					selectedIndex = k;
				else if (hand.first.level >= 13)
					selectedIndex = 0;
			} else {
				selectedIndex = hand.size / 2;
			}
			needsRecount = false;
		}
	}

	public final void render() {
		if (Animations.gameState != 8)
			hand.layoutCards();
		if (phase == 2)
			return;
		int i = painter.animation.frameHeight(0);
		int j = painter.startFrame;
		painter.animation.setFrameIndex(shadeLevel);
		painter.render();
		painter.update(MathUtil.frameTicks);
		Animations.overlays[3].setFrameIndex(shadeLevel);
		int k = painter.endFrame + (i >> 1);
		Animations.overlays[3].draw(MathUtil.graphics, name, j, k, Graphics.HCENTER | Graphics.TOP);
		Animations.overlays[3].setFrameIndex(0);
	}

	public final void beginSuitChoice() {
		Animations.playerPile.addCard(0, 1);
		Animations.lastPlayer = mode;
		Animations.sideEffects[4] = Animations.encodeHand(Animations.playerPile);
		lowHand = true;
		Animations.setState(0, 13);
	}

	/**
	 * Steps back to the previous playable card; returns -1 from index 0, and if none before is
	 * playable the result goes below zero.
	 */
	public final int previousPlayable() {
		int i = selectedIndex;
		if (selectedIndex <= 0)
			return -1;
		MovingSprite movingsprite = hand.getCard(selectedIndex);
		for (movingsprite = movingsprite.owner, i--; movingsprite != null && movingsprite.variant == 0; movingsprite = movingsprite.owner)
			i--;

		return i;
	}

	/**
	 * Returns -1 when the selection is last or no later card is playable.
	 */
	public final int nextPlayable() {
		int i = selectedIndex;
		MovingSprite movingsprite = hand.getCard(selectedIndex);
		if (movingsprite.nextSibling == null)
			return -1;
		do {
			movingsprite = movingsprite.nextSibling;
			i++;
		} while (movingsprite != null && movingsprite.variant == 0);
		if (i >= hand.size)
			return -1;
		return i;
	}
}
