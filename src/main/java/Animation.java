import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite sheet read from a pack entry: frames with a size, sequences of timed frames and
 * palettes of one colour each. The art is missing, so a frame is drawn as a blank rectangle in the
 * palette's colour; a sheet without frames serves as a font, drawn with the device font.
 */
final class Animation {
	/**
	 * Width and height of each frame.
	 */
	private int frameSizes[];

	/**
	 * Per sequence, a frame and its duration for each step.
	 */
	private int sequences[][];

	private int palettes[];

	/**
	 * Index into palettes; it stays 0 until setFrameIndex is called.
	 */
	private int palette;

	/**
	 * Entry layout: a byte frame count and per frame a byte width and height; a byte sequence count
	 * and per sequence a byte step count and per step a byte frame and duration; a byte palette
	 * count and per palette an int colour.
	 */
	Animation(byte data[]) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// Widths and heights are interleaved, so frame f has its width at 2f and its height at 2f
		// + 1.
		frameSizes = new int[in.readUnsignedByte() * 2];
		for (int i = 0; i < frameSizes.length; i++)
			frameSizes[i] = in.readUnsignedByte();
		sequences = new int[in.readUnsignedByte()][];
		for (int i = 0; i < sequences.length; i++) {
			// Two slots per step: the frame at the even slot and its duration at the odd one.
			sequences[i] = new int[in.readUnsignedByte() * 2];
			for (int j = 0; j < sequences[i].length; j++)
				sequences[i][j] = in.readUnsignedByte();
		}
		palettes = new int[in.readUnsignedByte()];
		for (int i = 0; i < palettes.length; i++)
			palettes[i] = in.readInt();
	}

	final int getFrameCount(int sequence) {
		return sequences[sequence].length / 2;
	}

	final int getFrameDuration(int sequence, int frame) {
		return sequences[sequence][frame * 2 + 1];
	}

	final int frameWidth(int frame) {
		return frameSizes[frame * 2];
	}

	final int frameHeight(int frame) {
		return frameSizes[frame * 2 + 1];
	}

	/**
	 * Picks the palette that the next drawing uses.
	 */
	final void setFrameIndex(int palette) {
		this.palette = palette;
	}

	final void drawSequence(Graphics g, int sequence, int frame, int x, int y, int flags, int hx, int hy) {
		// The step names a frame of this sheet, and that frame's size gives the rectangle.
		int f = sequences[sequence][frame * 2];
		g.setColor(palettes[palette]);
		g.fillRect(x, y, frameWidth(f), frameHeight(f));
		g.setColor(0);
		// drawRect covers width + 1 pixels, so one pixel less keeps the black outline on the
		// filled area.
		g.drawRect(x, y, frameWidth(f) - 1, frameHeight(f) - 1);
	}

	/**
	 * Only the colour comes from the sheet; the text is drawn with the device font.
	 */
	final void draw(Graphics g, String text, int x, int y, int anchor) {
		g.setColor(palettes[palette]);
		g.drawString(text, x, y, anchor);
	}
}
