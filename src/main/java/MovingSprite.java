/**
 * Draws one card, either pinned to its seat's spot each frame or slid in a straight line toward a
 * target worked out from its hand's layout. setAction starts a slide: it sets the timer, adds to
 * the shared active count, and calls computeTargets, which sets the target and per-tick steps and
 * grows the shared dirty rectangle. It then picks a pending sequence from the source side and
 * layout mode. update runs every frame, stepping the slide and resetting the shared rectangle when
 * the last slide ends, or else placing the card. updateSprite picks sheet and sequence, and its
 * first run with zero sizes fills the static sizes all layout math uses.
 */
final class MovingSprite implements ScreenLayout
{
	/**
	 * Card before this one in its hand; getStepSize compares suits with it.
	 */
	public MovingSprite previous;
	/**
	 * Next card in the hand's chain, which starts at CardHand.first; computeTargets walks it.
	 */
	public MovingSprite nextSibling;
	public int rank;
	public int suit;
	/**
	 * Position in the hand, compared with the selected index and used by computeTargets to find
	 * this card in the chain.
	 */
	public int index;
	/**
	 * A value of 0 picks the alternate face sequence in updateSprite; anything other than 1 picks
	 * the alternate frames in updateFrame, both only while Animations.useAltFrames is set.
	 */
	public int playable;
	public int m_iPosX;
	public int m_iPosY;
	/**
	 * Destination set by computeTargets; at place 5, update reuses it when both coordinates are
	 * nonzero and rank is at most 9.
	 */
	public int m_iTargetX;
	public int m_iTargetY;
	/**
	 * Per-tick move, (target - position) / timer in integer division, so the remainder is dropped:
	 * 10 to 100 over 8 ticks gives 11.
	 */
	public int m_iStepX;
	public int m_iStepY;
	/**
	 * Filled lazily by updateSprite from frame 0: a 61-pixel frame gives width 60, stepSize 20 and
	 * smallStepSize 5.
	 */
	public static int spriteWidth;
	public static int spriteHeight;
	public static int stepSize;
	public static int smallStepSize;
	/**
	 * When set, the local hand eases toward its spots by quarter steps instead of snapping.
	 */
	public static boolean turnPending;
	/**
	 * Index into s_pFormationTargets, from 0 to 5.
	 */
	public int m_iSlot;
	/**
	 * Set when computeTargets gives a discard target; cleared when a later card lands in the same
	 * slot.
	 */
	public boolean positioned;
	/**
	 * Main drawable; setPosition writes to it, so it must exist before any move.
	 */
	SoundPlayer m_pSprite;
	/**
	 * Dropped by update whenever the card is not at place 0.
	 */
	SoundPlayer m_pOverlay;
	Animation m_pSheet;
	public boolean m_bAnimating;
	/**
	 * -1 means none; setAction sets it and update clears it once the sprite is playing that
	 * sequence.
	 */
	public int m_iPendingAnimationId;
	public int m_iTimer;
	/**
	 * Ticks to hold before sliding; on the last held tick sound 0 plays if neither start nor end
	 * sound is running.
	 */
	public int pauseCount;
	/**
	 * Cards now sliding; update marks the whole batch done when this drops to 0.
	 */
	public static int s_iActiveAnimationCount;
	/**
	 * Offsets that scatter low-rank discards around the centre, used in turn through
	 * s_iFormationIndex.
	 */
	static final int[] m_aX;
	static final int[] m_aY;
	/**
	 * Last card to land in each discard slot.
	 */
	public static MovingSprite[] s_pFormationTargets;
	public static int s_iFormationIndex;
	/**
	 * Bounding box of the current slide; both maxima add spriteHeight.
	 */
	int m_iMinX;
	int m_iMinY;
	int m_iMaxX;
	int m_iMaxY;
	/**
	 * Shared dirty rectangle of all slides, shrunk to the centre point when none run.
	 */
	public static int s_iRectLeft;
	public static int s_iRectTop;
	public static int s_iRectRight;
	public static int s_iRectBottom;
	
	public MovingSprite() {
		m_iPendingAnimationId = -1;
	}
	
	/**
	 * iFrom is the side the card comes from, and 4 leaves only sheet 23 set. The timer must be set
	 * before computeTargets, which divides by it.
	 */
	public final void setAction(final boolean bAnimating, final int iTimer, final int iFrom, final CardHand pHand) {
		this.m_bAnimating = bAnimating;
		if (this.m_bAnimating) {
			++MovingSprite.s_iActiveAnimationCount;
		}
		this.m_iTimer = iTimer;
		// Runs after the count goes up, so computeTargets sees a count of 1 for the first slide of
		// a batch and replaces the rectangle rather than merging.
		this.computeTargets(pHand);
		final int layoutMode = pHand.layoutMode;
		this.m_pSprite.setAnimation(Animations.animations[23]);
		if (iFrom == 4) {
			return;
		}
		if (layoutMode == 5) {
			this.m_pSprite.setAnimation(Animations.animations[25]);
			if (iFrom == 0) {
				return;
			}
			// In layout 5 each suit owns three consecutive sequences, one per source side 1 to 3.
			this.m_iPendingAnimationId = this.suit * 3 + (iFrom - 1);
		}
		else if (iFrom == 0) {
			// Coming from side 0 into layouts 1 to 3 uses sequence suit + 20; other layouts keep
			// the old id.
			this.m_pSprite.setAnimation(Animations.animations[25]);
			switch (layoutMode) {
				case 1:
					this.m_iPendingAnimationId = this.suit + 20;
					break;

				case 2:
					this.m_iPendingAnimationId = this.suit + 20;
					break;

				case 3:
					this.m_iPendingAnimationId = this.suit + 20;
					break;

				default:
					break;
			}
		}
		else if (layoutMode == 0) {
			// Into layout 0 from sides 1 to 3 uses sequence suit + 25.
			this.m_pSprite.setAnimation(Animations.animations[25]);
			switch (iFrom) {
				case 1:
					this.m_iPendingAnimationId = this.suit + 25;
					break;

				case 2:
					this.m_iPendingAnimationId = this.suit + 25;
					break;

				case 3:
					this.m_iPendingAnimationId = this.suit + 25;
					break;

				default:
					break;
			}
		}
		else if (iFrom == 1 && layoutMode == 2) {
			// The remaining side pairs among 1 to 3 map to fixed sequences 9 to 14; any other pair
			// keeps the old id.
			this.m_iPendingAnimationId = 9;
		}
		else if (iFrom == 2 && layoutMode == 1) {
			this.m_iPendingAnimationId = 11;
		}
		else if (iFrom == 2 && layoutMode == 3) {
			this.m_iPendingAnimationId = 12;
		}
		else if (iFrom == 3 && layoutMode == 2) {
			this.m_iPendingAnimationId = 13;
		}
		else if (iFrom == 1 && layoutMode == 3) {
			this.m_iPendingAnimationId = 10;
		}
		else if (iFrom == 3 && layoutMode == 1) {
			this.m_iPendingAnimationId = 14;
		}
		// When no branch set an id, the previous value, -1 from the constructor or a cleared one,
		// is passed on.
		this.m_pSprite.setSequence(this.m_iPendingAnimationId, 1);
	}
	
	/**
	 * Copies the card's position to the sprite and draws it, then draws the overlay at the same
	 * spot only while it has a sequence running.
	 */
	public final void syncSprite() {
		this.m_pSprite.x = this.m_iPosX;
		this.m_pSprite.y = this.m_iPosY;
		this.m_pSprite.render();
		if (this.m_pOverlay != null && this.m_pOverlay.currentSequence >= 0) {
			this.m_pOverlay.x = this.m_iPosX;
			this.m_pOverlay.y = this.m_iPosY;
			this.m_pOverlay.render();
		}
	}
	
	/**
	 * iPlace is the card's seat or pile, iCoord its coordinate along that edge, and iSelected the
	 * selected index in the hand.
	 */
	public final void update(final int iPlace, final int iCoord, final int iSelected) {
		if (this.m_bAnimating) {
			if (this.pauseCount > 0) {
				if (this.pauseCount == 1) {
					if (Animations.startSound.currentSequence < 0) {
						if (Animations.endSound.currentSequence < 0) {
							Animations.playSound(0, 1);
						}
					}
				}
				--this.pauseCount;
				this.updateFrame(iPlace);
				return;
			}
			// Once the pending sequence is showing and active, clear it and let updateSprite
			// choose the resting look.
			if (this.m_pSprite.currentSequence == this.m_iPendingAnimationId && this.m_pSprite.isActive()) {
				this.m_iPendingAnimationId = -1;
				this.updateSprite(iPlace);
			}
			if (--this.m_iTimer <= 0) {
				this.m_bAnimating = false;
				// The last slide to finish shrinks the shared rectangle back to the centre and
				// raises animationsDone.
				if (--MovingSprite.s_iActiveAnimationCount == 0) {
					Animations.animationsDone = true;
					MovingSprite.s_iRectLeft = ScreenLayout.halfWidth;
					MovingSprite.s_iRectTop = ScreenLayout.halfHeight;
					MovingSprite.s_iRectRight = ScreenLayout.halfWidth;
					MovingSprite.s_iRectBottom = ScreenLayout.halfHeight;
				}
				this.m_iStepX = 0;
				this.m_iStepY = 0;
				this.m_iTimer = 0;
				if (Animations.isReady()) {
					if (Animations.lastMoved != null && (Animations.lastMoved.rank == 7 || Animations.lastMoved.rank == 0)) {
						if (Animations.pendingLevel != -1 && Animations.pendingSprite == null && iPlace == 5) {
							Animations.requestAction(7);
						}
					}
				}
				if (this == Animations.lastMoved) {
					Animations.lastMoved = null;
				}
				// The top discard records its rank and suit and takes its slot, unmarking the card
				// that held it.
				if (this == Animations.discardPile.last) {
					Animations.markTopCard(this.rank, this.suit);
					if (MovingSprite.s_pFormationTargets[this.m_iSlot] != null) {
						MovingSprite.s_pFormationTargets[this.m_iSlot].positioned = false;
					}
					MovingSprite.s_pFormationTargets[this.m_iSlot] = this;
				}
			}
			// Also runs on the final tick, but the steps were zeroed just above, so the card stays
			// put.
			this.setPosition(this.m_iPosX + this.m_iStepX, this.m_iPosY + this.m_iStepY);
			if (this.m_pSprite != null) {
				this.m_pSprite.update(MathUtil.frameTicks);
			}
			this.updateFrame(iPlace);
			return;
		}
		switch (iPlace) {
			case 0: {
				// Only on the local seat during that player's turn, with no skip, wild, draw or
				// lock flag set, does the selected card lift; otherwise every card sits on the
				// bottom edge.
				if (Animations.players[Animations.turnIndex].seat == iPlace && !Animations.players[Animations.turnIndex].skipNext && !Animations.players[Animations.turnIndex].pendingWild && !Animations.players[Animations.turnIndex].pendingDraw && !Animations.players[Animations.turnIndex].locked) {
					if (MovingSprite.turnPending) {
						// the selected card slides up, the others slide back down
						if (iSelected == this.index) {
							if (Animations.direction == 1) {
								// The lift is stepSize*2/3, plus 6 when direction is 1, eased by a
								// quarter per tick and then clamped. With stepSize 20 that is a
								// lift of 13, or 19, at 3 pixels a tick.
								if (this.m_iPosY > MathUtil.canvasHeight - MovingSprite.spriteHeight - (MovingSprite.stepSize * 2 / 3 + 6)) {
									this.setPosition(this.m_iPosX, this.m_iPosY - MovingSprite.stepSize * 2 / 3 / 4);
								}
								if (this.m_iPosY <= MathUtil.canvasHeight - MovingSprite.spriteHeight - (MovingSprite.stepSize * 2 / 3 + 6)) {
									this.setPosition(this.m_iPosX, MathUtil.canvasHeight - MovingSprite.spriteHeight - (MovingSprite.stepSize * 2 / 3 + 6));
								}
							}
							else {
								if (this.m_iPosY > MathUtil.canvasHeight - MovingSprite.spriteHeight - MovingSprite.stepSize * 2 / 3) {
									this.setPosition(this.m_iPosX, this.m_iPosY - MovingSprite.stepSize * 2 / 3 / 4);
								}
								if (this.m_iPosY <= MathUtil.canvasHeight - MovingSprite.spriteHeight - MovingSprite.stepSize * 2 / 3) {
									this.setPosition(this.m_iPosX, MathUtil.canvasHeight - MovingSprite.spriteHeight - MovingSprite.stepSize * 2 / 3);
								}
							}
						}
						else if (Animations.direction == 1) {
							if (this.m_iPosY < MathUtil.canvasHeight - MovingSprite.spriteHeight) {
								this.setPosition(this.m_iPosX, this.m_iPosY + MovingSprite.stepSize / 4);
							}
							if (this.m_iPosY >= MathUtil.canvasHeight - MovingSprite.spriteHeight) {
								this.setPosition(this.m_iPosX, MathUtil.canvasHeight - MovingSprite.spriteHeight);
							}
						}
						else {
							if (this.m_iPosY < MathUtil.canvasHeight - MovingSprite.spriteHeight) {
								this.setPosition(this.m_iPosX, this.m_iPosY + MovingSprite.stepSize / 4);
							}
							if (this.m_iPosY >= MathUtil.canvasHeight - MovingSprite.spriteHeight) {
								this.setPosition(this.m_iPosX, MathUtil.canvasHeight - MovingSprite.spriteHeight);
							}
						}
						// x eases by a quarter step toward iCoord and snaps once within that
						// distance, so it cannot swing back and forth.
						if (this.m_iPosX < iCoord) {
							this.m_iPosX += MovingSprite.stepSize / 4;
						}
						else if (this.m_iPosX > iCoord) {
							this.m_iPosX -= MovingSprite.stepSize / 4;
						}
						if (Math.abs(this.m_iPosX - iCoord) < MovingSprite.stepSize / 4) {
							this.setPosition(iCoord, this.m_iPosY);
						}
						break;
					}
					if (iSelected == this.index) {
						if (Animations.direction == 1) {
							this.setPosition(iCoord, MathUtil.canvasHeight - MovingSprite.spriteHeight - (MovingSprite.stepSize * 2 / 3 + 6));
							break;
						}
						this.setPosition(iCoord, MathUtil.canvasHeight - MovingSprite.spriteHeight - MovingSprite.stepSize * 2 / 3);
						break;
					}
					this.setPosition(iCoord, MathUtil.canvasHeight - MovingSprite.spriteHeight);
					break;
				}
				this.setPosition(iCoord, MathUtil.canvasHeight - MovingSprite.spriteHeight);
				break;
			}
			case 1: {
				// Side seats sit 10 pixels past the screen edge; the right seat's offset uses
				// spriteHeight.
				this.setPosition(-10, iCoord);
				break;
			}
			case 2: {
				this.setPosition(iCoord, -10);
				break;
			}
			case 3: {
				this.setPosition(MathUtil.canvasWidth - MovingSprite.spriteHeight + 10, iCoord);
				break;
			}
			case 4: {
				if (Animations.isLandscape()) {
					this.setPosition(0, ScreenLayout.bottomCardY);
					break;
				}
				this.setPosition(0, ScreenLayout.halfHeight + 28);
				break;
			}
			case 5: {
				// Low-rank discards keep their scattered target; others, or cards with no target
				// yet, go to the centre.
				if (this.m_iTargetX != 0 && this.m_iTargetY != 0 && this.rank <= 9) {
					this.setPosition(this.m_iTargetX, this.m_iTargetY);
					break;
				}
				this.setPosition(MathUtil.canvasWidth - MovingSprite.spriteWidth >> 1, MathUtil.canvasHeight - MovingSprite.spriteHeight >> 1);
				break;
			}
		}
		if (this.m_pSprite != null) {
			this.m_pSprite.update(MathUtil.frameTicks);
		}
		if (iPlace != 0 && this.m_pOverlay != null) {
			this.m_pOverlay = null;
		}
		if (this.m_pOverlay != null && this.m_pOverlay.currentSequence >= 0) {
			this.m_pOverlay.update(MathUtil.frameTicks);
		}
		this.updateFrame(iPlace);
	}
	
	/**
	 * Returns while a slide's pending sequence has not yet become active, so the resting face does
	 * not cut it off. Suited cards at places 0 and 5 use sheet 24 and show sequence rank; all
	 * others use sheet 23.
	 */
	public final void updateSprite(final int iPlace) {
		if (this.m_bAnimating && this.m_iPendingAnimationId >= 0 && !this.m_pSprite.isActive()) {
			return;
		}
		if (iPlace == 0 && (Animations.players[Animations.turnIndex].seat != 0 || Animations.players[Animations.turnIndex].phase == 0)) {
			if (this.suit == 0) {
				this.m_pSheet = Animations.animations[23];
				if (this.m_pSheet != null && this.m_pSprite == null) {
					this.m_pSprite = new SoundPlayer(this.m_pSheet, this.m_iPosX, this.m_iPosY);
				}
				this.m_pSprite.setAnimation(this.m_pSheet);
				// A suit-0 card of rank 14 shows sequence 1, or 3 with the alternate frames.
				if (this.playable == 0 && Animations.useAltFrames) {
					// Ranks are offset by 13 to index the sequence; the alternate frames sit two
					// sequences further on.
					this.m_pSprite.setSequence(this.rank - 13 + 2, -1);
				}
				else {
					this.m_pSprite.setSequence(this.rank - 13, -1);
				}
			}
			else {
				this.m_pSheet = Animations.animations[24];
				if (this.m_pSheet != null && this.m_pSprite == null) {
					this.m_pSprite = new SoundPlayer(this.m_pSheet, this.m_iPosX, this.m_iPosY);
				}
				this.m_pSprite.setAnimation(this.m_pSheet);
				this.m_pSprite.setSequence(this.rank, -1);
			}
		}
		else if (iPlace == 5) {
			if (this.suit == 0) {
				this.m_pSheet = Animations.animations[23];
				if (this.m_pSheet != null && this.m_pSprite == null) {
					this.m_pSprite = new SoundPlayer(this.m_pSheet, this.m_iPosX, this.m_iPosY);
				}
				this.m_pSprite.setAnimation(this.m_pSheet);
				this.m_pSprite.setSequence(this.rank - 13, -1);
			}
			else {
				this.m_pSheet = Animations.animations[24];
				if (this.m_pSheet != null && this.m_pSprite == null) {
					this.m_pSprite = new SoundPlayer(this.m_pSheet, this.m_iPosX, this.m_iPosY);
				}
				this.m_pSprite.setAnimation(this.m_pSheet);
				this.m_pSprite.setSequence(this.rank, -1);
			}
		}
		else if (iPlace == 4) {
			this.m_pSheet = Animations.animations[23];
			if (this.m_pSheet != null && this.m_pSprite == null) {
				this.m_pSprite = new SoundPlayer(this.m_pSheet, this.m_iPosX, this.m_iPosY);
			}
			this.m_pSprite.setAnimation(this.m_pSheet);
			this.m_pSprite.setSequence(4, -1);
			// At place 4, ranks 13 and 14 revert to suit 0.
			if (this.rank == 14 || this.rank == 13) {
				this.suit = 0;
			}
			if (Animations.isLandscape()) {
				this.setPosition(0, ScreenLayout.bottomCardY);
			}
			else {
				this.setPosition(0, ScreenLayout.halfHeight + 28);
			}
		}
		else {
			this.m_pSheet = Animations.animations[23];
			if (this.m_pSheet != null && this.m_pSprite == null) {
				this.m_pSprite = new SoundPlayer(this.m_pSheet, this.m_iPosX, this.m_iPosY);
			}
			this.m_pSprite.setAnimation(this.m_pSheet);
			// Card backs: place 1 gives sequence 6, 2 gives 7 and 3 gives 8. Place 0 lands here
			// during the local player's own non-zero phase and gets 5.
			this.m_pSprite.setSequence(6 + (iPlace - 1), -1);
		}
		if (MovingSprite.spriteWidth == 0 || MovingSprite.spriteHeight == 0) {
			MovingSprite.spriteWidth = this.m_pSheet.frameWidth(0) - 1;
			MovingSprite.spriteHeight = this.m_pSheet.frameHeight(0);
			MovingSprite.stepSize = MovingSprite.spriteWidth / 3;
			MovingSprite.smallStepSize = MovingSprite.stepSize >> 2;
		}
	}
	
	/**
	 * The frame index is set on the sheet, which updateSprite takes from the shared animations
	 * table, so it is set again on every update before drawing. Suit 1 maps to frame 0.
	 */
	private void updateFrame(final int iPlace) {
		if (iPlace == 0 || iPlace == 5) {
			if (this.suit == 0) {
				return;
			}
			// With alternate frames, a card whose playable is not 1 uses frames four further along;
			// suit 0 leaves the frame alone.
			if (this.playable != 1 && Animations.useAltFrames) {
				this.m_pSheet.setFrameIndex(this.suit - 1 + 4);
			}
			else {
				this.m_pSheet.setFrameIndex(this.suit - 1);
			}
		}
		else {
			this.m_pSheet.setFrameIndex(0);
		}
	}
	
	/**
	 * Keeps the logical position and the sprite's position in step.
	 */
	private void setPosition(final int iX, final int iY) {
		this.m_iPosX = iX;
		this.m_iPosY = iY;
		this.m_pSprite.x = this.m_iPosX;
		this.m_pSprite.y = this.m_iPosY;
	}
	
	/**
	 * For layouts 0 to 3, measures the hand's span, centres it, then walks the chain adding each
	 * card's step until this card. With layout 0, four cards, turnIndex 0, width 60, step 20 and a
	 * 240-wide canvas, the span is 140 and the offset 50.
	 */
	private void computeTargets(final CardHand cardHand) {
		final int layoutMode = cardHand.layoutMode;
		if (layoutMode != 5) {
			final int count = cardHand.size;
			final int iSelected = cardHand.owner.selectedIndex;
			int iOffset;
			if (layoutMode == 0) {
				int iSpan;
				if (count > 5) {
					if (Animations.turnIndex == 0) {
						iSpan = MovingSprite.spriteWidth + MovingSprite.stepSize * 5 + MovingSprite.smallStepSize * (count - 5);
					}
					else {
						iSpan = MovingSprite.spriteWidth + MovingSprite.stepSize * 4 + MovingSprite.smallStepSize * (count - 5);
					}
				}
				else if (Animations.turnIndex == 0) {
					iSpan = MovingSprite.spriteWidth + MovingSprite.stepSize * count;
				}
				else {
					iSpan = MovingSprite.spriteWidth + MovingSprite.stepSize * (count - 1);
				}
				// When turnIndex is 0 the span has one extra step, which the walk spends after the
				// selected card.
				iOffset = MathUtil.canvasWidth - iSpan >> 1;
			}
			else {
				int iSpan;
				if (count > 5) {
					iSpan = MovingSprite.spriteWidth + MovingSprite.stepSize * 4 + MovingSprite.smallStepSize * (count - 5);
				}
				else {
					iSpan = MovingSprite.spriteWidth + MovingSprite.stepSize * (count - 1);
				}
				if (layoutMode == 2) {
					// Layouts 2 and 3 start from the far end and subtract steps; the -20 in the
					// vertical layouts moves the centre up by 10.
					iOffset = (MathUtil.canvasWidth + iSpan >> 1) - MovingSprite.spriteWidth;
				}
				else if (layoutMode == 1) {
					iOffset = MathUtil.canvasHeight - iSpan - 20 >> 1;
				}
				else {
					iOffset = (MathUtil.canvasHeight + iSpan - 20 >> 1) - MovingSprite.spriteWidth;
				}
			}
			// walk the pile until this card is found; each following card shifts the offset by its own step
			MovingSprite sibling = cardHand.first;
			while (sibling != null) {
				if (sibling.index == this.index) {
					switch (layoutMode) {
						case 0: {
							this.m_iTargetX = iOffset;
							this.m_iTargetY = MathUtil.canvasHeight - MovingSprite.spriteHeight;
							break;
						}
						case 1: {
							this.m_iTargetX = -10;
							this.m_iTargetY = iOffset;
							break;
						}
						case 2: {
							this.m_iTargetX = iOffset;
							this.m_iTargetY = -10;
							break;
						}
						case 3: {
							this.m_iTargetX = MathUtil.canvasWidth - MovingSprite.spriteHeight + 10;
							this.m_iTargetY = iOffset;
							break;
						}
					}
					break;
				}
				if ((sibling = sibling.nextSibling) != null) {
					if (layoutMode == 0 && sibling.index == iSelected + 1 && Animations.turnIndex == 0) {
						iOffset += sibling.getStepSize(iSelected, count, layoutMode == 0);
						iOffset += MovingSprite.stepSize;
					}
					else if (layoutMode == 0 || layoutMode == 1) {
						iOffset += sibling.getStepSize(iSelected, count, layoutMode == 0);
					}
					else {
						iOffset -= sibling.getStepSize(iSelected, count, layoutMode == 0);
					}
				}
			}
		}
		else if (this.rank <= 9) {
			this.m_iTargetX = (MathUtil.canvasWidth - MovingSprite.spriteWidth >> 1) + MovingSprite.m_aX[MovingSprite.s_iFormationIndex % MovingSprite.m_aX.length];
			this.m_iTargetY = (MathUtil.canvasHeight - MovingSprite.spriteHeight >> 1) + MovingSprite.m_aY[MovingSprite.s_iFormationIndex % MovingSprite.m_aY.length];
			// m_iSlot ranges 0..4 here and is m_aX.length (5) for ranks above 9, so
			// s_pFormationTargets needs six entries; shrinking that array or growing m_aX without
			// it overflows the index in update.
			this.m_iSlot = MovingSprite.s_iFormationIndex % MovingSprite.m_aX.length;
			this.positioned = true;
			++MovingSprite.s_iFormationIndex;
		}
		else {
			this.m_iTargetX = MathUtil.canvasWidth - MovingSprite.spriteWidth >> 1;
			this.m_iTargetY = MathUtil.canvasHeight - MovingSprite.spriteHeight >> 1;
			this.positioned = true;
			this.m_iSlot = MovingSprite.m_aX.length;
		}
		// A timer of 0 leaves the steps and the rectangle unchanged.
		if (this.m_iTimer != 0) {
			this.m_iStepX = (this.m_iTargetX - this.m_iPosX) / this.m_iTimer;
			this.m_iStepY = (this.m_iTargetY - this.m_iPosY) / this.m_iTimer;
			this.m_iMinX = ((this.m_iTargetX < this.m_iPosX) ? this.m_iTargetX : this.m_iPosX);
			this.m_iMinY = ((this.m_iTargetY < this.m_iPosY) ? this.m_iTargetY : this.m_iPosY);
			this.m_iMaxX = ((this.m_iTargetX > this.m_iPosX) ? this.m_iTargetX : this.m_iPosX) + MovingSprite.spriteHeight;
			this.m_iMaxY = ((this.m_iTargetY > this.m_iPosY) ? this.m_iTargetY : this.m_iPosY) + MovingSprite.spriteHeight;
			if (MovingSprite.s_iActiveAnimationCount == 1) {
				MovingSprite.s_iRectLeft = this.m_iMinX;
				MovingSprite.s_iRectTop = this.m_iMinY;
				MovingSprite.s_iRectRight = this.m_iMaxX;
				MovingSprite.s_iRectBottom = this.m_iMaxY;
			}
			else {
				// grow the shared dirty rectangle to cover this movement
				final int[] union = Animations.aabbUnion(this.m_iMinX, this.m_iMinY, this.m_iMaxX, this.m_iMaxY, MovingSprite.s_iRectLeft, MovingSprite.s_iRectTop, MovingSprite.s_iRectRight, MovingSprite.s_iRectBottom);
				MovingSprite.s_iRectLeft = union[0];
				MovingSprite.s_iRectTop = union[1];
				MovingSprite.s_iRectRight = union[2];
				MovingSprite.s_iRectBottom = union[3];
			}
		}
	}
	
	/**
	 * Returns the spacing before this card. Hands of five or fewer use the full step; larger hands
	 * keep full steps near the selected card and squeeze the rest. For ten cards with 5 selected,
	 * indices 4 to 7 get full steps.
	 */
	public final int getStepSize(final int iSelected, final int iCount, final boolean bBottom) {
		final int step;
		if (iCount <= 5) {
			step = MovingSprite.stepSize;
		}
		else if (bBottom && Animations.ruleMode == 1 && Animations.ruleCount == 4 && Animations.players[Animations.turnIndex].hand.layoutMode == 0) {
			// In that rule setup a card keeps the full step only where its suit differs from the
			// previous card's, marking a change between groups.
			if (this.previous != null && this.previous.suit != this.suit) {
				step = MovingSprite.stepSize;
			}
			else {
				step = MovingSprite.smallStepSize;
			}
		}
		else if (iCount - 1 - iSelected > 2 && iSelected > 2) {
			if (this.index <= iSelected && this.index + 2 > iSelected) {
				step = MovingSprite.stepSize;
			}
			else if (this.index > iSelected && iSelected + 2 >= this.index) {
				step = MovingSprite.stepSize;
			}
			else {
				step = MovingSprite.smallStepSize;
			}
		}
		else if (iSelected <= 2) {
			if (this.index < 5) {
				step = MovingSprite.stepSize;
			}
			else {
				step = MovingSprite.smallStepSize;
			}
		}
		else if (this.index > iCount - 5) {
			step = MovingSprite.stepSize;
		}
		else {
			step = MovingSprite.smallStepSize;
		}
		return step;
	}
	
	static {
		MovingSprite.turnPending = false;
		m_aX = new int[] { -9, -3, 7, 12, 2 };
		m_aY = new int[] { -10, 3, -14, -3, -7 };
		MovingSprite.s_pFormationTargets = new MovingSprite[6];
		MovingSprite.s_iFormationIndex = 0;
		s_iActiveAnimationCount = 0;
		MovingSprite.s_iRectLeft = ScreenLayout.halfWidth;
		MovingSprite.s_iRectTop = ScreenLayout.halfHeight;
		MovingSprite.s_iRectRight = ScreenLayout.halfWidth;
		MovingSprite.s_iRectBottom = ScreenLayout.halfHeight;
	}
}
