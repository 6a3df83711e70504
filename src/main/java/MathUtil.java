import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The frame's drawing state, random numbers and the resource packs. A pack is an int count, then
 * per entry a byte type, an int length and that many bytes.
 */
final class MathUtil {
	public static Graphics graphics;

	public static int canvasWidth;

	public static int canvasHeight;

	/**
	 * Milliseconds the last frame took.
	 */
	public static int frameTicks;

	/**
	 * Type of the entry that readResource returned last: 0 data, 1 MIDI.
	 */
	public static int resourceType;

	static final String contentTypes[] = { "application/octet-stream", "audio/midi" };

	private static final Random generator = new Random();

	private static byte entries[][];

	private static int entryTypes[];

	/**
	 * Returns min <= r < max, or min when the range is empty.
	 */
	public static int random(int min, int max) {
		// An empty or reversed range returns min without using the generator.
		if (max <= min)
			return min;
		// nextInt(n) gives 0 to n - 1, so max itself never comes back.
		return min + generator.nextInt(max - min);
	}

	public static void openResourceFile(String name) throws Exception {
		// getResourceAsStream gives null for a missing pack, and readInt then throws.
		DataInputStream in = new DataInputStream(MathUtil.class.getResourceAsStream(name));
		int count = in.readInt();
		// Opening a pack drops the previous one; indices refer to the last pack opened.
		entries = new byte[count][];
		entryTypes = new int[count];
		for (int i = 0; i < count; i++) {
			// The type indexes contentTypes.
			entryTypes[i] = in.readByte();
			entries[i] = new byte[in.readInt()];
			in.readFully(entries[i]);
		}
		in.close();
	}

	public static byte[] readResource(int index) {
		resourceType = entryTypes[index];
		return entries[index];
	}

	public static String getContentType(int type) {
		return contentTypes[type];
	}

	public static void release() {
		entries = null;
		entryTypes = null;
	}
}
