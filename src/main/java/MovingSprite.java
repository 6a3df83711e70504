final class MovingSprite implements ScreenLayout
{
	public MovingSprite m_pOwner;
	public MovingSprite m_pNextSibling;
	public int m_iLevel;
	public int m_iMode;
	public int m_iTeam;
	public int m_iVariant;
	public int m_iPosX;
	public int m_iPosY;
	public int m_iTargetX;
	public int m_iTargetY;
	public int m_iStepX;
	public int m_iStepY;
	public static int m_iSpriteWidth;
	public static int m_iSpriteHeight;
	public static int m_iStepSize;
	public static int m_iSmallStepSize;
	public static boolean s_bChoosing;
	public int m_iSlot;
	public boolean m_bFormationWaiting;
	SoundPlayer m_pSprite;
	SoundPlayer m_pOverlay;
	Animation m_pSheet;
	public boolean m_bAnimating;
	public int m_iPendingAnimationId;
	public int m_iTimer;
	public int m_iStartDelay;
	public static int s_iActiveAnimationCount;
	static final int[] m_aX;
	static final int[] m_aY;
	public static MovingSprite[] s_pFormationTargets;
	public static int s_iFormationIndex;
	int m_iMinX;
	int m_iMinY;
	int m_iMaxX;
	int m_iMaxY;
	public static int s_iRectLeft;
	public static int s_iRectTop;
	public static int s_iRectRight;
	public static int s_iRectBottom;
	
	public MovingSprite() {
		m_iPendingAnimationId = -1;
	}
	
	public final void setAction(final boolean bAnimating, final int iTimer, final int iFrom, final CardHand pHand) {
		this.m_bAnimating = bAnimating;
		if (this.m_bAnimating) {
			++MovingSprite.s_iActiveAnimationCount;
		}
		this.m_iTimer = iTimer;
		this.computeTargets(pHand);
		final int m_iLayoutMode = pHand.m_iLayoutMode;
		this.m_pSprite.setAnimation(GameRoot.m_pAnims[23]);
		// From 4 keeps the base sheet with no queued sequence; layout 5 from 0 likewise returns
		// early.
		if (iFrom == 4) {
			return;
		}
		if (m_iLayoutMode == 5) {
			this.m_pSprite.setAnimation(GameRoot.m_pAnims[25]);
			if (iFrom == 0) {
				return;
			}
			// In layout 5 each mode owns three consecutive sequences, one per source side 1 to 3.
			this.m_iPendingAnimationId = this.m_iMode * 3 + 0 + (iFrom - 1);
		}
		else if (iFrom == 0) {
			this.m_pSprite.setAnimation(GameRoot.m_pAnims[25]);
			switch (m_iLayoutMode) {
				case 1:
					this.m_iPendingAnimationId = this.m_iMode + 20;
					break;

				case 2:
					this.m_iPendingAnimationId = this.m_iMode + 20;
					break;

				case 3:
					this.m_iPendingAnimationId = this.m_iMode + 20;
					break;

				default:
					break;
			}
		}
		else if (m_iLayoutMode == 0) {
			this.m_pSprite.setAnimation(GameRoot.m_pAnims[25]);
			switch (iFrom) {
				case 1:
					this.m_iPendingAnimationId = this.m_iMode + 25;
					break;

				case 2:
					this.m_iPendingAnimationId = this.m_iMode + 25;
					break;

				case 3:
					this.m_iPendingAnimationId = this.m_iMode + 25;
					break;

				default:
					break;
			}
		}
		else if (iFrom == 1 && m_iLayoutMode == 2) {
			this.m_iPendingAnimationId = 9;
		}
		else if (iFrom == 2 && m_iLayoutMode == 1) {
			this.m_iPendingAnimationId = 11;
		}
		else if (iFrom == 2 && m_iLayoutMode == 3) {
			this.m_iPendingAnimationId = 12;
		}
		else if (iFrom == 3 && m_iLayoutMode == 2) {
			this.m_iPendingAnimationId = 13;
		}
		else if (iFrom == 1 && m_iLayoutMode == 3) {
			this.m_iPendingAnimationId = 10;
		}
		else if (iFrom == 3 && m_iLayoutMode == 1) {
			this.m_iPendingAnimationId = 14;
		}
		// If none of the branches set an id, the previously pending value, initially -1, is passed
		// on.
		this.m_pSprite.setSequence(this.m_iPendingAnimationId, 1);
	}
	
	public final void syncSprite() {
		SoundPlayer soundPlayer;
		(soundPlayer = this.m_pSprite).startFrame = this.m_iPosX;
		soundPlayer.endFrame = this.m_iPosY;
		this.m_pSprite.render();
		SoundPlayer soundPlayer2;
		if (this.m_pOverlay != null && (soundPlayer2 = this.m_pOverlay).currentSequence >= 0) {
			(soundPlayer = this.m_pOverlay).startFrame = this.m_iPosX;
			soundPlayer.endFrame = this.m_iPosY;
			this.m_pOverlay.render();
		}
	}
	
	public final void update(final int iPlace, final int iCoord, final int iSelected) {
		if (this.m_bAnimating) {
			// During the start delay the sprite does not move; the sound plays only on the last
			// delay tick, and only when neither start nor end sound is busy.
			if (this.m_iStartDelay > 0) {
				if (this.m_iStartDelay == 1) {
					final SoundPlayer m_pStartSound;
					if ((m_pStartSound = GameRoot.m_pStartSound).currentSequence < 0) {
						final SoundPlayer m_pEndSound;
						if ((m_pEndSound = GameRoot.m_pEndSound).currentSequence < 0) {
							GameRoot.playSound(0, 1);
						}
					}
				}
				--this.m_iStartDelay;
				this.updateFrame(iPlace);
				return;
			}
			SoundPlayer soundPlayer;
			// The queued sequence is cleared once the sprite plays it and finishes, so
			// updateSprite can swap the sheet without cutting the transition short.
			if ((soundPlayer = this.m_pSprite).currentSequence == this.m_iPendingAnimationId && this.m_pSprite.isActive()) {
				this.m_iPendingAnimationId = -1;
				this.updateSprite(iPlace);
			}
			if (--this.m_iTimer <= 0) {
				this.m_bAnimating = false;
				// When the last running animation ends, the shared rectangle collapses to the
				// screen centre so the next batch starts from an empty area.
				if (--MovingSprite.s_iActiveAnimationCount == 0) {
					GameRoot.m_bAnimationsDone = true;
					MovingSprite.s_iRectLeft = ScreenLayout.HALF_WIDTH;
					MovingSprite.s_iRectTop = ScreenLayout.m_iHalfHeight;
					MovingSprite.s_iRectRight = ScreenLayout.HALF_WIDTH;
					MovingSprite.s_iRectBottom = ScreenLayout.m_iHalfHeight;
				}
				this.m_iStepX = 0;
				this.m_iStepY = 0;
				this.m_iTimer = 0;
				if (GameRoot.isReady()) {
					if (GameRoot.m_pActiveMovingSprite != null && (GameRoot.m_pActiveMovingSprite.m_iLevel == 7 || GameRoot.m_pActiveMovingSprite.m_iLevel == 0)) {
						if (GameRoot.m_iPendingLevel != -1 && GameRoot.m_pPendingSprite == null && iPlace == 5) {
							GameRoot.requestAction(7);
						}
					}
				}
				if (this == GameRoot.m_pActiveMovingSprite) {
					GameRoot.m_pActiveMovingSprite = null;
				}
				// Only the pile head records its final slot; a sprite already in that slot is
				// released from waiting before it is overwritten.
				if (this == GameRoot.m_pSpriteList.SpriteList_head) {
					GameRoot.markFormation(this.m_iLevel, this.m_iMode);
					if (MovingSprite.s_pFormationTargets[this.m_iSlot] != null) {
						MovingSprite.s_pFormationTargets[this.m_iSlot].m_bFormationWaiting = false;
					}
					MovingSprite.s_pFormationTargets[this.m_iSlot] = this;
				}
			}
			this.setPosition(this.m_iPosX + this.m_iStepX, this.m_iPosY + this.m_iStepY);
			if (this.m_pSprite != null) {
				this.m_pSprite.update(ScreenManager.frameTicks);
			}
			this.updateFrame(iPlace);
			return;
		}
		switch (iPlace) {
			case 0: {
				if (GameRoot.m_aPlayers[GameRoot.m_iCurrentPlayer].m_iMode == iPlace && !GameRoot.m_aPlayers[GameRoot.m_iCurrentPlayer].m_bSkipTurn && !GameRoot.m_aPlayers[GameRoot.m_iCurrentPlayer].m_bForceChange && !GameRoot.m_aPlayers[GameRoot.m_iCurrentPlayer].m_bForceMatch && !GameRoot.m_aPlayers[GameRoot.m_iCurrentPlayer].m_bSuspended) {
					if (MovingSprite.s_bChoosing) {
						// the selected card slides up, the others slide back down
						if (iSelected == this.m_iTeam) {
							if (GameRoot.m_iDirection == 1) {
								// The selected card rises to two thirds of a step above the bottom
								// edge, six pixels more when the direction is 1, moving a quarter
								// of that lift per tick and clamping when it overshoots.
								if (this.m_iPosY > ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight - (MovingSprite.m_iStepSize * 2 / 3 + 6)) {
									this.setPosition(this.m_iPosX, this.m_iPosY - MovingSprite.m_iStepSize * 2 / 3 / 4);
								}
								if (this.m_iPosY <= ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight - (MovingSprite.m_iStepSize * 2 / 3 + 6)) {
									this.setPosition(this.m_iPosX, ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight - (MovingSprite.m_iStepSize * 2 / 3 + 6));
								}
							}
							else {
								if (this.m_iPosY > ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight - MovingSprite.m_iStepSize * 2 / 3) {
									this.setPosition(this.m_iPosX, this.m_iPosY - MovingSprite.m_iStepSize * 2 / 3 / 4);
								}
								if (this.m_iPosY <= ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight - MovingSprite.m_iStepSize * 2 / 3) {
									this.setPosition(this.m_iPosX, ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight - MovingSprite.m_iStepSize * 2 / 3);
								}
							}
						}
						else if (GameRoot.m_iDirection == 1) {
							if (this.m_iPosY < ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight) {
								this.setPosition(this.m_iPosX, this.m_iPosY + MovingSprite.m_iStepSize / 4);
							}
							if (this.m_iPosY >= ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight) {
								this.setPosition(this.m_iPosX, ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight);
							}
						}
						else {
							if (this.m_iPosY < ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight) {
								this.setPosition(this.m_iPosX, this.m_iPosY + MovingSprite.m_iStepSize / 4);
							}
							if (this.m_iPosY >= ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight) {
								this.setPosition(this.m_iPosX, ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight);
							}
						}
						// Horizontal slides also move a quarter step per tick and snap once within
						// one quarter step of the target.
						if (this.m_iPosX < iCoord) {
							this.m_iPosX += MovingSprite.m_iStepSize / 4;
						}
						else if (this.m_iPosX > iCoord) {
							this.m_iPosX -= MovingSprite.m_iStepSize / 4;
						}
						if (Math.abs(this.m_iPosX - iCoord) < MovingSprite.m_iStepSize / 4) {
							this.setPosition(iCoord, this.m_iPosY);
						}
						break;
					}
					if (iSelected == this.m_iTeam) {
						if (GameRoot.m_iDirection == 1) {
							this.setPosition(iCoord, ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight - (MovingSprite.m_iStepSize * 2 / 3 + 6));
							break;
						}
						this.setPosition(iCoord, ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight - MovingSprite.m_iStepSize * 2 / 3);
						break;
					}
					this.setPosition(iCoord, ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight);
					break;
				}
				this.setPosition(iCoord, ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight);
				break;
			}
			case 1: {
				this.setPosition(-10, iCoord);
				break;
			}
			case 2: {
				this.setPosition(iCoord, -10);
				break;
			}
			case 3: {
				this.setPosition(ScreenManager.m_iScreenWidth - MovingSprite.m_iSpriteHeight + 10, iCoord);
				break;
			}
			case 4: {
				if (GameRoot.isLandscape()) {
					this.setPosition(0, ScreenLayout.LANDSCAPE_Y);
					break;
				}
				this.setPosition(0, ScreenLayout.m_iHalfHeight + 28);
				break;
			}
			case 5: {
				if (this.m_iTargetX != 0 && this.m_iTargetY != 0 && this.m_iLevel <= 9) {
					this.setPosition(this.m_iTargetX, this.m_iTargetY);
					break;
				}
				// Places without a preset target centre the sprite; the shift binds after the
				// subtraction, so this halves the free space.
				this.setPosition(ScreenManager.m_iScreenWidth - MovingSprite.m_iSpriteWidth >> 1, ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight >> 1);
				break;
			}
		}
		if (this.m_pSprite != null) {
			this.m_pSprite.update(ScreenManager.frameTicks);
		}
		// The overlay is dropped for any place other than 0 and never restored here.
		if (iPlace != 0 && this.m_pOverlay != null) {
			this.m_pOverlay = null;
		}
		SoundPlayer soundPlayer3;
		if (this.m_pOverlay != null && (soundPlayer3 = this.m_pOverlay).currentSequence >= 0) {
			this.m_pOverlay.update(ScreenManager.frameTicks);
		}
		this.updateFrame(iPlace);
	}
	
	public final void updateSprite(final int iPlace) {
		// While an animation still has a queued sequence, the sheet is not replaced until that
		// sequence has finished.
		if (this.m_bAnimating && this.m_iPendingAnimationId >= 0 && !this.m_pSprite.isActive()) {
			return;
		}
		if (iPlace == 0 && (GameRoot.m_aPlayers[GameRoot.m_iCurrentPlayer].m_iMode != 0 || GameRoot.m_aPlayers[GameRoot.m_iCurrentPlayer].m_iPhase == 0)) {
			if (this.m_iMode == 0) {
				this.m_pSheet = GameRoot.m_pAnims[23];
				if (this.m_pSheet != null && this.m_pSprite == null) {
					this.m_pSprite = new SoundPlayer(this.m_pSheet, this.m_iPosX, this.m_iPosY);
				}
				this.m_pSprite.setAnimation(this.m_pSheet);
				if (this.m_iVariant == 0 && GameRoot.m_bUseAltFrames) {
					// Levels are offset by 13 to index the sequence; the alternate frames sit two
					// sequences further on.
					this.m_pSprite.setSequence(this.m_iLevel - 13 + 2, -1);
				}
				else {
					this.m_pSprite.setSequence(this.m_iLevel - 13, -1);
				}
			}
			else {
				this.m_pSheet = GameRoot.m_pAnims[24];
				if (this.m_pSheet != null && this.m_pSprite == null) {
					this.m_pSprite = new SoundPlayer(this.m_pSheet, this.m_iPosX, this.m_iPosY);
				}
				this.m_pSprite.setAnimation(this.m_pSheet);
				this.m_pSprite.setSequence(this.m_iLevel, -1);
			}
		}
		else if (iPlace == 5) {
			if (this.m_iMode == 0) {
				this.m_pSheet = GameRoot.m_pAnims[23];
				if (this.m_pSheet != null && this.m_pSprite == null) {
					this.m_pSprite = new SoundPlayer(this.m_pSheet, this.m_iPosX, this.m_iPosY);
				}
				this.m_pSprite.setAnimation(this.m_pSheet);
				this.m_pSprite.setSequence(this.m_iLevel - 13, -1);
			}
			else {
				this.m_pSheet = GameRoot.m_pAnims[24];
				if (this.m_pSheet != null && this.m_pSprite == null) {
					this.m_pSprite = new SoundPlayer(this.m_pSheet, this.m_iPosX, this.m_iPosY);
				}
				this.m_pSprite.setAnimation(this.m_pSheet);
				this.m_pSprite.setSequence(this.m_iLevel, -1);
			}
		}
		else if (iPlace == 4) {
			this.m_pSheet = GameRoot.m_pAnims[23];
			if (this.m_pSheet != null && this.m_pSprite == null) {
				this.m_pSprite = new SoundPlayer(this.m_pSheet, this.m_iPosX, this.m_iPosY);
			}
			this.m_pSprite.setAnimation(this.m_pSheet);
			this.m_pSprite.setSequence(4, -1);
			if (this.m_iLevel == 14 || this.m_iLevel == 13) {
				this.m_iMode = 0;
			}
			if (GameRoot.isLandscape()) {
				this.setPosition(0, ScreenLayout.LANDSCAPE_Y);
			}
			else {
				this.setPosition(0, ScreenLayout.m_iHalfHeight + 28);
			}
		}
		else {
			this.m_pSheet = GameRoot.m_pAnims[23];
			if (this.m_pSheet != null && this.m_pSprite == null) {
				this.m_pSprite = new SoundPlayer(this.m_pSheet, this.m_iPosX, this.m_iPosY);
			}
			this.m_pSprite.setAnimation(this.m_pSheet);
			// Places 1 to 3 map to sequences 6 to 8.
			this.m_pSprite.setSequence(6 + (iPlace - 1), -1);
		}
		// Shared sizes are taken once from the first sheet frame; the step is a third of the width
		// and the small step a quarter of that, e.g. width 60 gives steps 20 and 5.
		if (MovingSprite.m_iSpriteWidth == 0 || MovingSprite.m_iSpriteHeight == 0) {
			// The width is one less than the frame width.
			MovingSprite.m_iSpriteWidth = this.m_pSheet.frameWidth(0) - 1;
			MovingSprite.m_iSpriteHeight = this.m_pSheet.frameHeight(0);
			MovingSprite.m_iStepSize = MovingSprite.m_iSpriteWidth / 3;
			MovingSprite.m_iSmallStepSize = MovingSprite.m_iStepSize >> 2;
		}
	}
	
	private void updateFrame(final int iPlace) {
		if (iPlace == 0 || iPlace == 5) {
			if (this.m_iMode == 0) {
				return;
			}
			// With alternate frames, any variant other than 1 uses frames four further along; mode
			// 0 leaves the frame alone.
			if (this.m_iVariant != 1 && GameRoot.m_bUseAltFrames) {
				this.m_pSheet.setFrameIndex(this.m_iMode - 1 + 4);
			}
			else {
				this.m_pSheet.setFrameIndex(this.m_iMode - 1);
			}
		}
		else {
			this.m_pSheet.setFrameIndex(0);
		}
	}
	
	private void setPosition(final int iX, final int iY) {
		this.m_iPosX = iX;
		this.m_iPosY = iY;
		final SoundPlayer m_pSprite = this.m_pSprite;
		final int m_iPosX = this.m_iPosX;
		final int m_iPosY = this.m_iPosY;
		m_pSprite.startFrame = m_iPosX;
		m_pSprite.endFrame = m_iPosY;
	}
	
	private void computeTargets(final CardHand cardHand) {
		final int m_iLayoutMode;
		if ((m_iLayoutMode = cardHand.m_iLayoutMode) != 5) {
			final int m_iLevel = cardHand.m_iLevel;
			final int iSelected = cardHand.m_pCursor.m_iIndex;
			int iOffset;
			if (m_iLayoutMode == 0) {
				int iSpan;
				// Beyond five cards, the first five use the full step and the rest the small step;
				// player 0's bottom row gets one extra full step for the raised selected card.
				if (m_iLevel > 5) {
					if (GameRoot.m_iCurrentPlayer == 0) {
						iSpan = MovingSprite.m_iSpriteWidth + MovingSprite.m_iStepSize * 5 + MovingSprite.m_iSmallStepSize * (m_iLevel - 5);
					}
					else {
						iSpan = MovingSprite.m_iSpriteWidth + MovingSprite.m_iStepSize * 4 + MovingSprite.m_iSmallStepSize * (m_iLevel - 5);
					}
				}
				else if (GameRoot.m_iCurrentPlayer == 0) {
					iSpan = MovingSprite.m_iSpriteWidth + MovingSprite.m_iStepSize * m_iLevel;
				}
				else {
					iSpan = MovingSprite.m_iSpriteWidth + MovingSprite.m_iStepSize * (m_iLevel - 1);
				}
				iOffset = ScreenManager.m_iScreenWidth - iSpan >> 1;
			}
			else {
				int iSpan;
				if (m_iLevel > 5) {
					iSpan = MovingSprite.m_iSpriteWidth + MovingSprite.m_iStepSize * 4 + MovingSprite.m_iSmallStepSize * (m_iLevel - 5);
				}
				else {
					iSpan = MovingSprite.m_iSpriteWidth + MovingSprite.m_iStepSize * (m_iLevel - 1);
				}
				if (m_iLayoutMode == 2) {
					// Layout 2 lays out right to left, so the offset starts at the right end and
					// later cards subtract their step.
					iOffset = (ScreenManager.m_iScreenWidth + iSpan >> 1) - MovingSprite.m_iSpriteWidth;
				}
				else if (m_iLayoutMode == 1) {
					// Side layouts run along the screen height with twenty pixels kept back.
					iOffset = ScreenManager.m_iScreenHeight - iSpan - 20 >> 1;
				}
				else {
					iOffset = (ScreenManager.m_iScreenHeight + iSpan - 20 >> 1) - MovingSprite.m_iSpriteWidth;
				}
			}
			// walk the pile until this card is found; each following card shifts the offset by its own step
			MovingSprite sibling = cardHand.m_pPile_first;
			while (sibling != null) {
				if (sibling.m_iTeam == this.m_iTeam) {
					switch (m_iLayoutMode) {
						case 0: {
							this.m_iTargetX = iOffset;
							this.m_iTargetY = ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight;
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
							this.m_iTargetX = ScreenManager.m_iScreenWidth - MovingSprite.m_iSpriteHeight + 10;
							this.m_iTargetY = iOffset;
							break;
						}
					}
					break;
				}
				if ((sibling = sibling.m_pNextSibling) != null) {
					// On player 0's bottom row, the card after the selected one gets one extra
					// full step of gap.
					if (m_iLayoutMode == 0 && sibling.m_iTeam == iSelected + 1 && GameRoot.m_iCurrentPlayer == 0) {
						iOffset += sibling.getStepSize(iSelected, m_iLevel, m_iLayoutMode == 0);
						iOffset += MovingSprite.m_iStepSize;
					}
					else if (m_iLayoutMode == 0 || m_iLayoutMode == 1) {
						iOffset += sibling.getStepSize(iSelected, m_iLevel, m_iLayoutMode == 0);
					}
					else {
						iOffset -= sibling.getStepSize(iSelected, m_iLevel, m_iLayoutMode == 0);
					}
				}
			}
		}
		else if (this.m_iLevel <= 9) {
			// Formation targets cycle through five fixed offsets around the screen centre; the
			// index wraps with modulo, so the sixth sprite reuses the first offset.
			this.m_iTargetX = (ScreenManager.m_iScreenWidth - MovingSprite.m_iSpriteWidth >> 1) + MovingSprite.m_aX[MovingSprite.s_iFormationIndex % MovingSprite.m_aX.length];
			this.m_iTargetY = (ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight >> 1) + MovingSprite.m_aY[MovingSprite.s_iFormationIndex % MovingSprite.m_aY.length];
			// m_iSlot ranges 0..4 here and is m_aX.length (5) for levels above 9, so
			// s_pFormationTargets needs six entries; shrinking that array or growing m_aX without
			// it overflows the index in update.
			this.m_iSlot = MovingSprite.s_iFormationIndex % MovingSprite.m_aX.length;
			this.m_bFormationWaiting = true;
			++MovingSprite.s_iFormationIndex;
		}
		else {
			this.m_iTargetX = ScreenManager.m_iScreenWidth - MovingSprite.m_iSpriteWidth >> 1;
			this.m_iTargetY = ScreenManager.m_iScreenHeight - MovingSprite.m_iSpriteHeight >> 1;
			this.m_bFormationWaiting = true;
			this.m_iSlot = MovingSprite.m_aX.length;
		}
		// A zero timer leaves the step and bounding box untouched, which also avoids dividing by
		// zero; integer division truncates, e.g. a distance of 100 over 30 ticks steps 3 per tick
		// and stops 10 short.
		if (this.m_iTimer != 0) {
			this.m_iStepX = (this.m_iTargetX - this.m_iPosX) / this.m_iTimer;
			this.m_iStepY = (this.m_iTargetY - this.m_iPosY) / this.m_iTimer;
			this.m_iMinX = ((this.m_iTargetX < this.m_iPosX) ? this.m_iTargetX : this.m_iPosX);
			this.m_iMinY = ((this.m_iTargetY < this.m_iPosY) ? this.m_iTargetY : this.m_iPosY);
			// The box is widened by the sprite height on both axes, not the width, so it assumes
			// the height is at least as large as the width for the area to cover the whole sprite.
			this.m_iMaxX = ((this.m_iTargetX > this.m_iPosX) ? this.m_iTargetX : this.m_iPosX) + MovingSprite.m_iSpriteHeight;
			this.m_iMaxY = ((this.m_iTargetY > this.m_iPosY) ? this.m_iTargetY : this.m_iPosY) + MovingSprite.m_iSpriteHeight;
			// setAction has already counted this sprite, so a count of 1 means it is the only
			// mover and the shared rectangle is replaced instead of grown.
			if (MovingSprite.s_iActiveAnimationCount == 1) {
				MovingSprite.s_iRectLeft = this.m_iMinX;
				MovingSprite.s_iRectTop = this.m_iMinY;
				MovingSprite.s_iRectRight = this.m_iMaxX;
				MovingSprite.s_iRectBottom = this.m_iMaxY;
			}
			else {
				// grow the shared dirty rectangle to cover this movement
				final int[] aabbUnion;
				MovingSprite.s_iRectLeft = (aabbUnion = GameRoot.aabbUnion(this.m_iMinX, this.m_iMinY, this.m_iMaxX, this.m_iMaxY, MovingSprite.s_iRectLeft, MovingSprite.s_iRectTop, MovingSprite.s_iRectRight, MovingSprite.s_iRectBottom))[0];
				MovingSprite.s_iRectTop = aabbUnion[1];
				MovingSprite.s_iRectRight = aabbUnion[2];
				MovingSprite.s_iRectBottom = aabbUnion[3];
			}
		}
	}
	
	/**
	 * Returns the full step for cards near the selection and the small step for the rest; five or
	 * fewer cards always use the full step.
	 */
	public final int getStepSize(final int iSelected, final int iCount, final boolean bBottom) {
		final int n4;
		if (iCount <= 5) {
			n4 = MovingSprite.m_iStepSize;
		}
		else if (bBottom && GameRoot.m_iRuleMode == 1 && GameRoot.m_iRuleCount == 4 && GameRoot.m_aPlayers[GameRoot.m_iCurrentPlayer].m_pPile.m_iLayoutMode == 0) {
			// In that rule setup a card keeps the full step only where its mode differs from its
			// owner's, marking a change between groups.
			if (this.m_pOwner != null && this.m_pOwner.m_iMode != this.m_iMode) {
				n4 = MovingSprite.m_iStepSize;
			}
			else {
				n4 = MovingSprite.m_iSmallStepSize;
			}
		}
		else if (iCount - 1 - iSelected > 2 && iSelected > 2) {
			if (this.m_iTeam <= iSelected && this.m_iTeam + 2 > iSelected) {
				n4 = MovingSprite.m_iStepSize;
			}
			else if (this.m_iTeam > iSelected && iSelected + 2 >= this.m_iTeam) {
				n4 = MovingSprite.m_iStepSize;
			}
			else {
				n4 = MovingSprite.m_iSmallStepSize;
			}
		}
		else if (iSelected <= 2) {
			if (this.m_iTeam < 5) {
				n4 = MovingSprite.m_iStepSize;
			}
			else {
				n4 = MovingSprite.m_iSmallStepSize;
			}
		}
		else if (this.m_iTeam > iCount - 5) {
			n4 = MovingSprite.m_iStepSize;
		}
		else {
			n4 = MovingSprite.m_iSmallStepSize;
		}
		return n4;
	}
	
	static {
		MovingSprite.s_bChoosing = false;
		m_aX = new int[] { -9, -3, 7, 12, 2 };
		m_aY = new int[] { -10, 3, -14, -3, -7 };
		MovingSprite.s_pFormationTargets = new MovingSprite[6];
		MovingSprite.s_iFormationIndex = 0;
		s_iActiveAnimationCount = 0;
		MovingSprite.s_iRectLeft = ScreenLayout.HALF_WIDTH;
		MovingSprite.s_iRectTop = ScreenLayout.m_iHalfHeight;
		MovingSprite.s_iRectRight = ScreenLayout.HALF_WIDTH;
		MovingSprite.s_iRectBottom = ScreenLayout.m_iHalfHeight;
	}
}
