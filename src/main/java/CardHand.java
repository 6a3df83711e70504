/**
 * Doubly linked hand of cards: nextSibling points forward and owner points back; first has a null
 * owner and last a null nextSibling.
 */
final class CardHand implements ScreenLayout {
  public MovingSprite first;

  public MovingSprite last;

  public int size;

  public Player2 owner;

  public int cursor;

  public int layoutMode;

  public CardHand() {}

  /**
   * Adds at the tail; null is ignored so size only counts real nodes.
   */
  private void append(MovingSprite node) {
    if (node == null) {
      return;
    }
    if (first != null) {
      node.owner = last;
      last.nextSibling = node;
      last = node;
    } else {
      last = node;
      first = node;
      node.nextSibling = null;
      node.owner = null;
    }
    size++;
  }

  public final void addCard(int i, int i1) {
    MovingSprite movingsprite = new MovingSprite();
    movingsprite.level = i;
    movingsprite.mode = i1;
    movingsprite.updateSprite(layoutMode);
    append(movingsprite);
  }

  /**
   * Out-of-range indices clamp to the ends instead of failing: a negative index gives first and
   * any index at or past size gives last.
   */
  public final MovingSprite getCard(int i) {
    if (size == 0) {
      return null;
    }
    if (i <= 0) {
      return first;
    } else if (i >= size) {
      return last;
    }
    MovingSprite movingsprite = first;
    for (; i > 0; i--) {
      movingsprite = movingsprite.nextSibling;
    }
    return movingsprite;
  }

  /**
   * Unlinks the card at index i from cardhand and inserts it into cardhand1 so that it ends up at
   * index i1; i1 of 0 or less inserts at the head, i1 of size or more appends.
   */
  public static void moveCard(CardHand cardhand, int i, CardHand cardhand1, int i1) {
    MovingSprite movingsprite = cardhand.getCard(i);
    if (movingsprite == null) {
      return;
    }
    if (movingsprite.owner == null) {
      if (movingsprite.nextSibling == null) {
        cardhand.first = null;
        cardhand.last = null;
      } else {
        cardhand.first = movingsprite.nextSibling;
        movingsprite.nextSibling.owner = null;
        movingsprite.nextSibling = null;
      }
    } else if (movingsprite.nextSibling == null) {
      movingsprite.owner.nextSibling = null;
      cardhand.last = movingsprite.owner;
      movingsprite.owner = null;
    } else {
      movingsprite.owner.nextSibling = movingsprite.nextSibling;
      movingsprite.nextSibling.owner = movingsprite.owner;
      movingsprite.owner = null;
      movingsprite.nextSibling = null;
    }
    cardhand.size--;
    // Restyles the card for the destination layout before linking it in.
    movingsprite.updateSprite(cardhand1.layoutMode);
    // An empty destination needs first and last both set to the card, with its links already
    // cleared by the unlink above.
    if (cardhand1.size == 0) {
      cardhand1.first = movingsprite;
      cardhand1.last = movingsprite;
    } else {
      if (i1 <= 0) {
        movingsprite.nextSibling = cardhand1.first;
        cardhand1.first.owner = movingsprite;
        cardhand1.first = movingsprite;
      } else {
        if (i1 >= cardhand1.size) {
          movingsprite.owner = cardhand1.last;
          cardhand1.last.nextSibling = movingsprite;
          cardhand1.last = movingsprite;
        } else {
          // Walks to the node at index i1 - 1 so the card is spliced in right after it; for i1 = 3
          // the loop steps twice from first.
          MovingSprite l1 = cardhand1.first;
          while (i1 > 1) {
            i1--;
            l1 = l1.nextSibling;
          }
          MovingSprite movingsprite1 = l1.nextSibling;
          movingsprite.owner = l1;
          l1.nextSibling = movingsprite;
          movingsprite.nextSibling = movingsprite1;
          movingsprite1.owner = movingsprite;
        }
      }
    }
    cardhand1.size++;
    // Both hands are renumbered because team holds each card's list index and every later node
    // shifted by one.
    cardhand.updateIndices();
    cardhand1.updateIndices();
  }

  /**
   * Finds a card of level i, scanning from index i1 to the end and then wrapping from 0 up to i1;
   * with flag set only cards whose variant is positive count. On success cursor holds the match's
   * index.
   */
  public final boolean hasCardFrom(int i, int i1, boolean flag ) {
    // An i1 equal to size is accepted; getCard clamps it to last, and cursor with it.
    if (i1 < 0 || i1 > size) {
      return false;
    }
    MovingSprite movingsprite = getCard(i1);
    cursor = Math.min(i1, size - 1);
    for (; movingsprite != null; movingsprite = movingsprite.nextSibling) {
      if(flag)
      {
          if(i == movingsprite.level && movingsprite.variant > 0)
          {
              return true;
          }
      }
      else
      if (i == movingsprite.level) {
        return true;
      }
      cursor++;
    }

    // Second pass covers the cards before the start index, so every card is checked exactly once.
    movingsprite = first;
    cursor = 0;
    for (; movingsprite != null && cursor < i1; movingsprite = movingsprite.nextSibling) {
      
      if(flag)
      {
          if(i == movingsprite.level && movingsprite.variant > 0)
          {
              return true;
          }
      }
      else
      if (i == movingsprite.level) {
        return true;
      }
      cursor++;
    }

    return false;
  }

  /**
   * Same wrap-around search as hasCardFrom but matches on mode instead of level; the parameter
   * shadows the field, hence this.cursor.
   */
  public final boolean hasRankFrom(int i, int cursor, boolean flag) {
    if (cursor < 0 || cursor > size) {
      return false;
    }
    MovingSprite movingsprite = getCard(cursor);
    this.cursor = Math.min(cursor, size - 1);
    for (; movingsprite != null; movingsprite = movingsprite.nextSibling) {
      if(flag)
      {
          if(i == movingsprite.mode && movingsprite.variant > 0)
          {
              return true;
          }
      }
      else
      if (i == movingsprite.mode) {
        return true;
      }
      this.cursor++;
    }

    movingsprite = first;
    this.cursor = 0;
    for (; movingsprite != null && this.cursor < cursor; movingsprite = movingsprite.nextSibling) {
      if(flag)
      {
          if(i == movingsprite.mode && movingsprite.variant > 0)
          {
              return true;
          }
      }
      else
      if (i == movingsprite.mode) {
        return true;
      }
      this.cursor++;
    }

    return false;
  }

  /**
   * Like hasRankFrom but only accepts cards with level 9 or below.
   */
  public final boolean hasLowRankFrom(int i, int cursor, boolean flag) {
    if (cursor < 0 || cursor > size) {
      return false;
    }
    MovingSprite movingsprite = getCard(cursor);
    this.cursor = Math.min(cursor, size - 1);
    for (; movingsprite != null; movingsprite = movingsprite.nextSibling) {
      if(flag)
      {
          if(i == movingsprite.mode && movingsprite.level <=9 && movingsprite.variant > 0)
          {
              return true;
          }
      }
      else
      if (i == movingsprite.mode && movingsprite.level <=9) {
        return true;
      }
      this.cursor++;
    }

    movingsprite = first;
    this.cursor = 0;
    for (; movingsprite != null && this.cursor < cursor; movingsprite = movingsprite.nextSibling) {
      if(flag)
      {
          if(i == movingsprite.mode && movingsprite.level <=9 && movingsprite.variant > 0)
          {
              return true;
          }
      }
      else
      if (i == movingsprite.mode && movingsprite.level <= 9) {
        return true;
      }
      this.cursor++;
    }

    return false;
  }

  // Leaves cursor at the matching card or where the scan stopped
  public final boolean containsCard(int level, int mode) {
    // Starts at -1 so the first increment gives index 0.
    cursor = -1;
    for (MovingSprite spr = first; spr != null; spr = spr.nextSibling) {
      cursor++;
      if (spr.level == level && spr.mode == mode) {
        return true;
      }
      // Assumes the hand is ordered by ascending mode and, within a mode, descending level;
      // stopping here leaves cursor at the insertion point that keeps that order.
      if ((spr.mode > mode) || (spr.mode == mode && spr.level < level)) {
        return false;
      }
    }
    // Not found after the whole list: cursor becomes size, the append position.
    cursor++;
    return false;
  }

  /**
   * Writes each card's list position into team, which layoutCards and selection code compare
   * against selectedIndex.
   */
  public final void updateIndices() {
    MovingSprite movingsprite = first;
    for (int cursor = 0; movingsprite != null; cursor++) {
      movingsprite.team = cursor;
      movingsprite = movingsprite.nextSibling;
    }

  }

  // Returns {left, top, right, bottom} of the hand area
  public final int[] getBounds() {
    int i = size;
    int x, y, k, l;
    int j;
    if(layoutMode == 0 )
    {
        if(i > 5)
        {
            // The first five cards use full steps and the rest overlap more with smallStepSize.
            j = MovingSprite.spriteWidth + 5 * MovingSprite.stepSize + (i - 5) * MovingSprite.smallStepSize;   
        }
        else
        {
            j = MovingSprite.spriteWidth + i * MovingSprite.stepSize;
        }
        x = (screenWidth - j) >> 1;
        k = MovingSprite.spriteHeight + (MovingSprite.spriteHeight >> 2);
        y = MathUtil.canvasHeight - k;
    }
    else
    {
        if(i > 5)
        {
            j = MovingSprite.spriteWidth + 4 * MovingSprite.stepSize + (i - 5) * MovingSprite.smallStepSize;
        }
        else
        {
            // Other layouts count the steps between cards, so one card less step than layout 0.
            j = MovingSprite.spriteWidth + (i - 1) * MovingSprite.stepSize; 
        }
        if(layoutMode == 2)
        {
            x = ((screenWidth + j) >> 1) - MovingSprite.spriteWidth;
            x -= j - MovingSprite.spriteWidth;
            y = -10;
            k = MovingSprite.spriteHeight;
            l = j;
        }
        else
        if(layoutMode == 1)
        {
            x = -10;
            y = ((MathUtil.canvasHeight - j) >> 1) - 10;
            k = j;
            l = MovingSprite.spriteHeight;
        }
        else
        {
            x = screenWidth - MovingSprite.spriteHeight + 10;
            y = ((MathUtil.canvasHeight + j) >> 1) - MovingSprite.spriteWidth - 10;
            k = j;
            y -= k - MovingSprite.spriteWidth;
            l = MovingSprite.spriteHeight;
        }
        // Width is l and height k here, since the cards run along the other axis.
        return new int[] { x, y, x + l, y + k };

    }
    return new int[] { x, y, x + j, y + k };
  }

  /**
   * Positions every card from a computed start, spacing them by each card's own step size.
   */
  public final void layoutCards() {
    MovingSprite movingsprite = first;
    int startX;
    int i = size;
    int o;
    if(layoutMode == 0)
    {
        if(i > 5)
        {
            // The bottom hand's total width depends on whose turn it is, since the current hand's
            // layout changes the spacing formula.
            if(Animations.players[Animations.turnIndex].hand.layoutMode == 0)
            {
                o = MovingSprite.spriteWidth + 5 * MovingSprite.stepSize + (i - 5) * MovingSprite.smallStepSize;
            }
            else
            {
                o = MovingSprite.spriteWidth + 4 * MovingSprite.stepSize + (i - 5) * MovingSprite.smallStepSize;
            }
            
        }
        else
        {
            if(Animations.players[Animations.turnIndex].hand.layoutMode == 0)
            {
                o = MovingSprite.spriteWidth + i * MovingSprite.stepSize;
            }
            else
            {
                o = MovingSprite.spriteWidth + (i -1) * MovingSprite.stepSize;
            }
        }
        startX = ( screenWidth - o) >> 1;
    }
    else
    {
            if(i > 5)
            {
                 o = MovingSprite.spriteWidth + 4 * MovingSprite.stepSize + (i - 5) * MovingSprite.smallStepSize;
            }
            else
            {
                 o = MovingSprite.spriteWidth + (i -1) * MovingSprite.stepSize;
            }
            if(layoutMode == 2)
            {
                startX = (( screenWidth + o) >> 1) - MovingSprite.spriteWidth;
            }
            else
            if(layoutMode == 1)
            {
                startX = ((MathUtil.canvasHeight - o) - 20 ) >> 1;
            }
            else
            {
                startX = (( (MathUtil.canvasHeight + o) - 20 ) >> 1) - MovingSprite.spriteWidth;
            }
                   
    }
    for (; movingsprite != null; ) {
      movingsprite.update(layoutMode, startX, owner.selectedIndex);
      movingsprite.syncSprite();
      movingsprite = movingsprite.nextSibling;
      if (movingsprite == null) {
        continue;
      }
      // The card after the selected one gets extra spacing in the player's hand
      if(layoutMode == 0 && movingsprite.team == owner.selectedIndex + 1 && Animations.players[Animations.turnIndex].hand.layoutMode == 0)
      {
            startX += movingsprite.getStepSize(owner.selectedIndex, i, layoutMode == 0 );
            // During gameState 4 with direction 1 this extra step is left out.
            if(Animations.direction == 1 && Animations.gameState == 4)
            {}
            else
            startX += MovingSprite.stepSize;  
      }
      else
      if(layoutMode == 0 || layoutMode == 1)
      startX += movingsprite.getStepSize(owner.selectedIndex, i, layoutMode == 0);
      else
      startX -= movingsprite.getStepSize(owner.selectedIndex, i, layoutMode == 0);
    }

  }

  /**
   * Layout 4 only refreshes the first card; the other layouts refresh only cards already marked
   * positioned.
   */
  public final void drawSelected() {
    MovingSprite movingsprite = first;
    if (movingsprite == null) {
      return;
    }
    if (layoutMode == 4) {
      movingsprite.update(layoutMode, -1, -1);
      movingsprite.syncSprite();
      return;
    }
    do {
      if (movingsprite == null) {
        break;
      }
      if (!movingsprite.positioned) {
        movingsprite = movingsprite.nextSibling;
        continue;
      }
      movingsprite.update(layoutMode, -1, -1);
      movingsprite.syncSprite();
      movingsprite = movingsprite.nextSibling;
    } while (true);
  }

  public final void refreshAll() {
    for (MovingSprite movingsprite = first; movingsprite != null; movingsprite = movingsprite.nextSibling) {
      movingsprite.updateSprite(layoutMode);
    }

  }
}
