/**
 * Doubly linked hand of cards: nextSibling points forward and previous points back; first has a
 * null previous and last a null nextSibling.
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
      node.previous = last;
      last.nextSibling = node;
      last = node;
    } else {
      last = node;
      first = node;
      node.nextSibling = null;
      node.previous = null;
    }
    size++;
  }

  public final void addCard(int rank, int suit) {
    MovingSprite card = new MovingSprite();
    card.rank = rank;
    card.suit = suit;
    card.updateSprite(layoutMode);
    append(card);
  }

  /**
   * Out-of-range indices clamp to the ends instead of failing: a negative index gives first and
   * any index at or past size gives last.
   */
  public final MovingSprite getCard(int index) {
    if (size == 0) {
      return null;
    }
    if (index <= 0) {
      return first;
    } else if (index >= size) {
      return last;
    }
    MovingSprite card = first;
    for (; index > 0; index--) {
      card = card.nextSibling;
    }
    return card;
  }

  /**
   * Unlinks the card at index from hand from and inserts it into hand to so that it ends up at
   * toIndex; toIndex of 0 or less inserts at the head, toIndex of size or more appends.
   */
  public static void moveCard(CardHand from, int index, CardHand to, int toIndex) {
    MovingSprite card = from.getCard(index);
    if (card == null) {
      return;
    }
    if (card.previous == null) {
      if (card.nextSibling == null) {
        from.first = null;
        from.last = null;
      } else {
        from.first = card.nextSibling;
        card.nextSibling.previous = null;
        card.nextSibling = null;
      }
    } else if (card.nextSibling == null) {
      card.previous.nextSibling = null;
      from.last = card.previous;
      card.previous = null;
    } else {
      card.previous.nextSibling = card.nextSibling;
      card.nextSibling.previous = card.previous;
      card.previous = null;
      card.nextSibling = null;
    }
    from.size--;
    // Restyles the card for the destination layout before linking it in.
    card.updateSprite(to.layoutMode);
    // An empty destination needs first and last both set to the card, with its links already
    // cleared by the unlink above.
    if (to.size == 0) {
      to.first = card;
      to.last = card;
    } else {
      if (toIndex <= 0) {
        card.nextSibling = to.first;
        to.first.previous = card;
        to.first = card;
      } else {
        if (toIndex >= to.size) {
          card.previous = to.last;
          to.last.nextSibling = card;
          to.last = card;
        } else {
          // Walks to the node at index toIndex - 1 so the card is spliced in right after it; for
          // toIndex = 3 the loop steps twice from first.
          MovingSprite before = to.first;
          while (toIndex > 1) {
            toIndex--;
            before = before.nextSibling;
          }
          MovingSprite after = before.nextSibling;
          card.previous = before;
          before.nextSibling = card;
          card.nextSibling = after;
          after.previous = card;
        }
      }
    }
    to.size++;
    // Both hands are renumbered because index holds each card's list index and every later node
    // shifted by one.
    from.updateIndices();
    to.updateIndices();
  }

  /**
   * Finds a card of the given rank, scanning from index start to the end and then wrapping from 0
   * up to start; with playableOnly set only playable cards count. On success cursor holds the
   * match's index.
   */
  public final boolean hasCardFrom(int rank, int start, boolean playableOnly ) {
    // A start equal to size is accepted; getCard clamps it to last, and cursor with it.
    if (start < 0 || start > size) {
      return false;
    }
    MovingSprite card = getCard(start);
    cursor = Math.min(start, size - 1);
    for (; card != null; card = card.nextSibling) {
      if(playableOnly)
      {
          if(rank == card.rank && card.playable > 0)
          {
              return true;
          }
      }
      else
      if (rank == card.rank) {
        return true;
      }
      cursor++;
    }

    // Second pass covers the cards before the start index, so every card is checked exactly once.
    card = first;
    cursor = 0;
    for (; card != null && cursor < start; card = card.nextSibling) {
      
      if(playableOnly)
      {
          if(rank == card.rank && card.playable > 0)
          {
              return true;
          }
      }
      else
      if (rank == card.rank) {
        return true;
      }
      cursor++;
    }

    return false;
  }

  /**
   * Same wrap-around search as hasCardFrom but matches on suit instead of rank.
   */
  public final boolean hasSuitFrom(int suit, int start, boolean playableOnly) {
    if (start < 0 || start > size) {
      return false;
    }
    MovingSprite card = getCard(start);
    cursor = Math.min(start, size - 1);
    for (; card != null; card = card.nextSibling) {
      if(playableOnly)
      {
          if(suit == card.suit && card.playable > 0)
          {
              return true;
          }
      }
      else
      if (suit == card.suit) {
        return true;
      }
      cursor++;
    }

    card = first;
    cursor = 0;
    for (; card != null && cursor < start; card = card.nextSibling) {
      if(playableOnly)
      {
          if(suit == card.suit && card.playable > 0)
          {
              return true;
          }
      }
      else
      if (suit == card.suit) {
        return true;
      }
      cursor++;
    }

    return false;
  }

  /**
   * Like hasSuitFrom but only accepts cards with rank 9 or below.
   */
  public final boolean hasNumberOfSuitFrom(int suit, int start, boolean playableOnly) {
    if (start < 0 || start > size) {
      return false;
    }
    MovingSprite card = getCard(start);
    cursor = Math.min(start, size - 1);
    for (; card != null; card = card.nextSibling) {
      if(playableOnly)
      {
          if(suit == card.suit && card.rank <=9 && card.playable > 0)
          {
              return true;
          }
      }
      else
      if (suit == card.suit && card.rank <=9) {
        return true;
      }
      cursor++;
    }

    card = first;
    cursor = 0;
    for (; card != null && cursor < start; card = card.nextSibling) {
      if(playableOnly)
      {
          if(suit == card.suit && card.rank <=9 && card.playable > 0)
          {
              return true;
          }
      }
      else
      if (suit == card.suit && card.rank <= 9) {
        return true;
      }
      cursor++;
    }

    return false;
  }

  // Leaves cursor at the matching card or where the scan stopped
  public final boolean containsCard(int rank, int suit) {
    // Starts at -1 so the first increment gives index 0.
    cursor = -1;
    for (MovingSprite spr = first; spr != null; spr = spr.nextSibling) {
      cursor++;
      if (spr.rank == rank && spr.suit == suit) {
        return true;
      }
      // Assumes the hand is ordered by ascending suit and, within a suit, descending rank;
      // stopping here leaves cursor at the insertion point that keeps that order.
      if ((spr.suit > suit) || (spr.suit == suit && spr.rank < rank)) {
        return false;
      }
    }
    // Not found after the whole list: cursor becomes size, the append position.
    cursor++;
    return false;
  }

  /**
   * Writes each card's list position into index, which layoutCards and selection code compare
   * against selectedIndex.
   */
  public final void updateIndices() {
    MovingSprite card = first;
    for (int index = 0; card != null; index++) {
      card.index = index;
      card = card.nextSibling;
    }

  }

  // Returns {left, top, right, bottom} of the hand area
  public final int[] getBounds() {
    int count = size;
    int x, y, height, width;
    int span;
    if(layoutMode == 0 )
    {
        if(count > 5)
        {
            // The first five cards use full steps and the rest overlap more with smallStepSize.
            span = MovingSprite.spriteWidth + 5 * MovingSprite.stepSize + (count - 5) * MovingSprite.smallStepSize;   
        }
        else
        {
            span = MovingSprite.spriteWidth + count * MovingSprite.stepSize;
        }
        x = (screenWidth - span) >> 1;
        height = MovingSprite.spriteHeight + (MovingSprite.spriteHeight >> 2);
        y = MathUtil.canvasHeight - height;
    }
    else
    {
        if(count > 5)
        {
            span = MovingSprite.spriteWidth + 4 * MovingSprite.stepSize + (count - 5) * MovingSprite.smallStepSize;
        }
        else
        {
            // Other layouts count the steps between cards, so one card less step than layout 0.
            span = MovingSprite.spriteWidth + (count - 1) * MovingSprite.stepSize; 
        }
        if(layoutMode == 2)
        {
            x = ((screenWidth + span) >> 1) - MovingSprite.spriteWidth;
            x -= span - MovingSprite.spriteWidth;
            y = -10;
            height = MovingSprite.spriteHeight;
            width = span;
        }
        else
        if(layoutMode == 1)
        {
            x = -10;
            y = ((MathUtil.canvasHeight - span) >> 1) - 10;
            height = span;
            width = MovingSprite.spriteHeight;
        }
        else
        {
            x = screenWidth - MovingSprite.spriteHeight + 10;
            y = ((MathUtil.canvasHeight + span) >> 1) - MovingSprite.spriteWidth - 10;
            height = span;
            y -= height - MovingSprite.spriteWidth;
            width = MovingSprite.spriteHeight;
        }
        // The side hands run down the screen, so their span is the height.
        return new int[] { x, y, x + width, y + height };

    }
    return new int[] { x, y, x + span, y + height };
  }

  /**
   * Positions every card from a computed start, spacing them by each card's own step size.
   */
  public final void layoutCards() {
    MovingSprite card = first;
    int startX;
    int count = size;
    int span;
    if(layoutMode == 0)
    {
        if(count > 5)
        {
            // The bottom hand's total width depends on whose turn it is, since the current hand's
            // layout changes the spacing formula.
            if(Animations.players[Animations.turnIndex].hand.layoutMode == 0)
            {
                span = MovingSprite.spriteWidth + 5 * MovingSprite.stepSize + (count - 5) * MovingSprite.smallStepSize;
            }
            else
            {
                span = MovingSprite.spriteWidth + 4 * MovingSprite.stepSize + (count - 5) * MovingSprite.smallStepSize;
            }
            
        }
        else
        {
            if(Animations.players[Animations.turnIndex].hand.layoutMode == 0)
            {
                span = MovingSprite.spriteWidth + count * MovingSprite.stepSize;
            }
            else
            {
                span = MovingSprite.spriteWidth + (count -1) * MovingSprite.stepSize;
            }
        }
        startX = ( screenWidth - span) >> 1;
    }
    else
    {
            if(count > 5)
            {
                 span = MovingSprite.spriteWidth + 4 * MovingSprite.stepSize + (count - 5) * MovingSprite.smallStepSize;
            }
            else
            {
                 span = MovingSprite.spriteWidth + (count -1) * MovingSprite.stepSize;
            }
            if(layoutMode == 2)
            {
                startX = (( screenWidth + span) >> 1) - MovingSprite.spriteWidth;
            }
            else
            if(layoutMode == 1)
            {
                startX = ((MathUtil.canvasHeight - span) - 20 ) >> 1;
            }
            else
            {
                startX = (( (MathUtil.canvasHeight + span) - 20 ) >> 1) - MovingSprite.spriteWidth;
            }
                   
    }
    for (; card != null; ) {
      card.update(layoutMode, startX, owner.selectedIndex);
      card.syncSprite();
      card = card.nextSibling;
      if (card == null) {
        continue;
      }
      // The card after the selected one gets extra spacing in the player's hand
      if(layoutMode == 0 && card.index == owner.selectedIndex + 1 && Animations.players[Animations.turnIndex].hand.layoutMode == 0)
      {
            startX += card.getStepSize(owner.selectedIndex, count, layoutMode == 0 );
            // During gameState 4 with direction 1 this extra step is left out.
            if(Animations.direction == 1 && Animations.gameState == 4)
            {}
            else
            startX += MovingSprite.stepSize;  
      }
      else
      if(layoutMode == 0 || layoutMode == 1)
      startX += card.getStepSize(owner.selectedIndex, count, layoutMode == 0);
      else
      startX -= card.getStepSize(owner.selectedIndex, count, layoutMode == 0);
    }

  }

  /**
   * Layout 4 only refreshes the first card; the other layouts refresh only cards already marked
   * positioned.
   */
  public final void drawSelected() {
    MovingSprite card = first;
    if (card == null) {
      return;
    }
    if (layoutMode == 4) {
      card.update(layoutMode, -1, -1);
      card.syncSprite();
      return;
    }
    do {
      if (card == null) {
        break;
      }
      if (!card.positioned) {
        card = card.nextSibling;
        continue;
      }
      card.update(layoutMode, -1, -1);
      card.syncSprite();
      card = card.nextSibling;
    } while (true);
  }

  public final void refreshAll() {
    for (MovingSprite card = first; card != null; card = card.nextSibling) {
      card.updateSprite(layoutMode);
    }

  }
}
