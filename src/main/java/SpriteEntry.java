/*
 * Keeps two static lists of sprite entries drawn from the shared animation in slot 16. Layer 0 is
 * packed in order, and insert and remove shift the entries after the changed position. Layer 1 has
 * 9 fixed slots that can have gaps. Each entry's slot field mirrors its array index, so every
 * shift also updates slot.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteEntry implements ScreenLayout {

	/**
	 * Capacity is 27 entries in layer 0 and 9 in layer 1, and neither add nor insert checks these
	 * bounds.
	 */
	public static SpriteEntry[]	layer0Items	= new SpriteEntry[27];
	public static SpriteEntry[]	layer1Items	= new SpriteEntry[9];

	public static int	count0;
	public static int	count1;

	public int			x;
	public int			y;

	/**
	 * Used by draw as the sequence number, with frame as the frame within it.
	 */
	public int			index;
	public int			frame;
	public int			layer;
	public int			slot;

	public final void setPosition(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	public final void draw() {
		// every entry is drawn with the shared animation in slot 16
		if (Animations.animations[16] != null) {
			Animations.animations[16].drawSequence(MathUtil.graphics, index, frame, x, y, 0, 0, 0);
		}
	}

	/**
	 * Appends at the end of layer 0; in layer 1 it takes the first empty slot.
	 */
	public static void add(final int layer, final int index) {
		SpriteEntry entry = new SpriteEntry();

		entry.index = index;
		entry.layer = layer;

		if (layer == 0) {
			entry.slot = count0;
			layer0Items[count0] = entry;
			count0++;
		} else {
			int slot = 0;
			while (layer1Items[slot] != null) {
				slot++;
			}
			entry.slot = slot;
			layer1Items[slot] = entry;
			count1++;
		}
	}

	/**
	 * In layer 0 with count0 3, inserting at slot 1 moves the entries at 2 and 1 to 3 and 2,
	 * raising their slot fields, and then count0 becomes 4.
	 */
	public final void insert(final int layer, final int slot) {
		if (layer == 0) {
			for (int i = count0; i > slot; i--) {
				layer0Items[i] = layer0Items[i - 1];

				layer0Items[i].slot = layer0Items[i].slot + 1;
			}
			layer0Items[slot] = this;
			layer0Items[slot].slot = slot;
			layer0Items[slot].layer = layer;

			count0++;
		} else {
			if (layer1Items[slot] == null) {
				layer1Items[slot] = this;
				layer1Items[slot].layer = layer;
				layer1Items[slot].slot = slot;

				count1++;
			} else {
				replaceAt(this, slot);
			}
		}
	}

	/**
	 * Swaps entries: the occupant moves to ent's current layer and slot, which still hold ent's
	 * old position, and then ent takes the layer 1 slot.
	 */
	private static void replaceAt(final SpriteEntry ent, final int slot) {
		if (ent == null) {
			return;
		}
		SpriteEntry occupant = takeAt(1, slot);
		occupant.insert(ent.layer, ent.slot);

		ent.insert(1, slot);
	}

	public static SpriteEntry takeAt(final int layer, final int slot) {
		SpriteEntry entry = null;

		if (layer == 0) {
			entry = layer0Items[slot];
		} else {
			entry = layer1Items[slot];
		}
		// When a layer 0 entry is removed, the next one moves into this slot, so entry must be read
		// first.
		remove(layer, slot);
		return entry;
	}

	public static void remove(final int layer, final int slot) {
		if (layer == 0) {
			if (layer0Items[slot] == null) {
				return;
			}

			// Later entries move down one place to close the gap, and the freed last cell is
			// cleared.
			for (int i = slot; i < count0 - 1; i++) {
				layer0Items[i] = layer0Items[i + 1];
				layer0Items[i].slot -= 1;
			}
			layer0Items[count0 - 1] = null;
			count0--;
		} else {
			if (layer1Items[slot] == null) {
				return;
			}
			layer1Items[slot] = null;
			count1--;
		}
	}

}
