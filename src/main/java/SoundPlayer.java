/*
 * Runs two things: a per-instance timer that steps through the frames of one Animation sequence
 * and draws it, and a static sound system with MAX_PLAYERS channels of MMAPI Player objects. Sound
 * requests are put into small per-channel ring buffers by the queue methods and later drained by
 * processCommands, called from tick or the run loop, which moves each channel's Player through its
 * states. initialize must run first; every static method that checks the initialized flag returns
 * early until it is set. Sound bytes stored by loadSound become a Player only when a play or
 * prepare command reaches the head of a queue.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundPlayer implements Runnable {
	int							x;
	int							y;
	int							flags;
	Animation	animation;
	/**
	 * A value of -1 means no sequence: render, update and the frame helpers do nothing, and
	 * isActive reports true.
	 */
	int							currentSequence;
	int							currentFrame;
	public int					elapsed;
	/**
	 * Extra passes left after the current one: 0 stops at the end of this pass, and a negative
	 * value loops forever.
	 */
	private int					repeatsLeft;
	/**
	 * True once playback has ended, and set by reset before any sequence starts; update does
	 * nothing while it is true.
	 */
	private boolean				active;
	/**
	 * Scales each frame's duration from the Animation into the tick count that update compares
	 * against.
	 */
	private static int			ticksPerFrame				= 40;

	private static final int	MAX_PLAYERS;
	static int					volume;								// global volume
	static int					soundCount;
	private static boolean		initialized;
	private static byte			soundData[][];
	private static int			soundTypes[];
	private static Player		players[];
	private static int			currentSound[];
	/**
	 * Priority of the sound started on each channel; prepare lets an equal or smaller number
	 * replace it.
	 */
	private static int			priority[];
	/**
	 * Per channel: 0 means no player, 1 means prefetched but not running, 2 means started and 3
	 * means paused.
	 */
	private static int			playerState[];
	private static int			channelVolume[];
	private static int			channelLoops[];
	private static Thread		thread;

	// per channel ring buffer of 7 queued commands, 5 values each
	private static int			commandData[];
	/**
	 * Ring index of each channel's oldest command; commandCount holds how many follow from it.
	 */
	private static int			commandHead[];
	private static int			commandCount[];

	static {
		MAX_PLAYERS = 2;
	}

	SoundPlayer() {
		reset();
	}

	SoundPlayer(final Animation animation, final int x, final int y) {
		reset();

		this.x = x;
		this.y = y;
		setAnimation(animation);
	}

	private void reset() {
		x = 0;
		y = 0;
		currentSequence = -1;
		currentFrame = 0;
		animation = null;
		flags = 0;
		elapsed = 0;
		repeatsLeft = 1;
		active = true;
	}

	final void setAnimation(final Animation a) {
		animation = a;
		setSequence(-1, -1);
	}

	/**
	 * Restarts only when idle or when given a different sequence, so asking again for the running
	 * one keeps its frame. loops counts total passes: 2 gives repeatsLeft 1, which is one restart
	 * and then a stop, while 0 or less loops forever.
	 */
	final void setSequence(final int sequence, final int loops) {
		if (active || sequence != currentSequence) {
			currentSequence = sequence;
			wrapFrame(0);
			repeatsLeft = loops - 1;
			active = false;
		}
	}

	private int wrapFrame(int frame) {
		if (currentSequence < 0) {
			return -1;
		}

		int numFrames = frameCount();

		while (frame > numFrames) {
			frame -= numFrames;
		}
		currentFrame = frame;
		// Clearing elapsed gives the new frame its full duration.
		elapsed = 0;
		return frame;
	}

	private int frameCount() {
		return currentSequence >= 0 ? animation.getFrameCount(currentSequence) : -1;
	}

	private int frameDuration() {
		return currentSequence >= 0 ? animation.getFrameDuration(currentSequence, currentFrame)
				* ticksPerFrame : 0;
	}

	final boolean isActive() {
		if (currentSequence < 0) {
			return true;
		}

		// An endless sequence never reports itself as done.
		if (repeatsLeft < 0) {
			return false;
		}

		return active;
	}

	final void render() {
		if (currentSequence < 0) {
			return;
		}
		animation.drawSequence(MathUtil.graphics, currentSequence, currentFrame, x, y,
				flags, 0, 0);
	}

	final void update(final int ticks) {
		if (active || currentSequence < 0) {
			return;
		}

		elapsed += ticks;
		// One call can move through several frames: with a duration of 3 per frame, each frame
		// lasts 120 ticks, so update(250) from elapsed 0 moves on two frames and leaves elapsed at
		// 10.
		for (int duration = frameDuration(); elapsed >= duration; duration = frameDuration()) {
			elapsed -= duration;
			if (currentFrame < animation.getFrameCount(currentSequence) - 1) {
				currentFrame++;
			} else {
				// At the last frame with no passes left, playback stays on that frame and is
				// marked done.
				if (repeatsLeft == 0) {
					active = true;
					return;
				}
				if (repeatsLeft > 0) {
					repeatsLeft--;
				}

				currentFrame = 0;
			}
		}
	}

	/**
	 * Reduces an index into 0..6 for the ring, so 8 gives 1 and -1 gives 6.
	 */
	private static int wrapCommand(int i) {
		while (i >= 7) {
			i -= 7;
		}
		while (i < 0) {
			i += 7;
		}
		return i;
	}

	/**
	 * Each channel owns 35 ints, so channel 1, entry 2 starts at 35 + 10 = 45.
	 */
	private static int commandOffset(final int sound, final int which) {
		return sound * 7 * 5 + which * 5;
	}

	private static int getCommandValue(final int sound, final int which) {
		return commandData[commandOffset(sound, commandHead[sound]) + which];
	}

	/**
	 * The sound number also picks the channel queue, so it must be below MAX_PLAYERS. With head 5
	 * and count 3, end is wrap(8) = 1, and the loop checks entries 0, 6 and 5, newest first.
	 */
	private static void insertCommand(final int sound, final int command, final int volume,
			final int priority, final int loops, final int distance) {
		if (!initialized) {
			return;
		}
		int head = commandHead[sound];

		int count = commandCount[sound];
		int end = wrapCommand(head + count);

		for (int i = 0; i < count; i++) {
			int index = commandOffset(sound, wrapCommand(end - i - 1));

			// Setting a command to 0 leaves it in the ring, and processCommands pops it as a
			// no-op.
			if (commandData[index + 0] == command) {
				if (command == 3 || command == 1) {
					if (commandData[index + 2] >= priority) {

						// cull duplicate commands that don't have high
						// enough priority
						commandData[index + 0] = 0;
					}
				} else {
					// other commands: only the newest one is kept
					commandData[index + 0] = 0;
				}
			}
		}
		int index = commandOffset(sound, end);

		// The stored order is command, sound, priority, volume, loops, as prepare and startPlayer
		// read it.
		commandData[index + 0] = command;
		commandData[index + 1] = sound;
		commandData[index + 2] = priority;
		commandData[index + 3] = volume;
		commandData[index + 4] = loops;
		commandCount[sound]++;
	}

	private static void addCommand(final int sound, final int command) {
		insertCommand(sound, command, -1, -1, -1, -1);
	}

	private static void popCommand(final int sound) {
		commandHead[sound] = wrapCommand(commandHead[sound] + 1);
		commandCount[sound]--;
	}

	static void initialize(final int maxSounds) throws Exception {
		players = new Player[MAX_PLAYERS];
		currentSound = new int[MAX_PLAYERS];
		priority = new int[MAX_PLAYERS];
		playerState = new int[MAX_PLAYERS];
		channelVolume = new int[MAX_PLAYERS];
		channelLoops = new int[MAX_PLAYERS];
		commandData = new int[MAX_PLAYERS * 7 * 5];
		commandHead = new int[MAX_PLAYERS];
		commandCount = new int[MAX_PLAYERS];

		for (int i = 0; i < MAX_PLAYERS; i++) {
			currentSound[i] = -1;
			commandHead[i] = 0;
			commandCount[i] = 0;
		}
		soundCount = maxSounds;
		soundData = new byte[soundCount][];
		soundTypes = new int[soundCount];
		volume = 100;
		initialized = true;
	}

	static void loadSound(final String file, final int sound) throws Exception {
		loadSoundResource(file, sound, true);
	}

	private static void loadSoundResource(final String base, final int sound, final boolean midi)
			throws Exception {
		if (!initialized) {
			return;
		}
		if (sound < 0) {
			return;
		}

		MathUtil.openResourceFile(base);

		byte midiData[] = MathUtil.readResource(sound);
		// resourceType is read after readResource so that it describes the resource just read.
		int type = MathUtil.resourceType;

		storeSound(midiData, type, sound, midi);
	}

	private static void storeSound(final byte[] source, final int type, final int index,
			final boolean midi) throws Exception {
		if (!initialized) {
			return;
		}

		soundData[index] = source;
		soundTypes[index] = type;
	}

	// functions for queueing commands for sound player
	static void queuePlay(final int sound, final int volume, final int distance, final int loops,
			final int priority) {
		// A negative volume or zero loops drops the request, so the loops value 0 in startPlayer
		// is never reached through queuePlay.
		if (volume < 0) {
			return;
		}
		if (loops == 0) {
			return;
		}

		insertCommand(sound, 3, volume, priority, loops, distance);
	}

	static final void queueStop(final int sound) {
		addCommand(sound, 4);
	}

	static final void queuePause(final int sound) {
		addCommand(sound, 5);
	}

	static final void queueResume(final int sound) {
		addCommand(sound, 6);
	}

	private static void prepare(final int index) throws Exception {
		int sound = getCommandValue(index, 1);
		int priority = getCommandValue(index, 2);

		// While a sound is playing, a request with a larger priority number than the running one
		// is ignored.
		if (playerState[index] == 2 && SoundPlayer.priority[index] < priority) {
			return;
		}

		// The same sound already loaded is reused. Because processCommands moves a finished player
		// back to state 1, replaying it restarts without a reload.
		if (currentSound[index] == sound && playerState[index] != 0) {
			return;
		}

		// Releasing first keeps at most one Player per channel.
		releasePlayer(index);
		String type = MathUtil.getContentType(soundTypes[sound]);

		players[index] = Manager.createPlayer(new ByteArrayInputStream(soundData[sound]), type);
		if (players[index] == null) {
			return;
		}

		// Realize and prefetch leave the player at state 1, which startPlayer requires before it
		// calls start.
		players[index].realize();
		players[index].prefetch();

		playerState[index] = 1;
		currentSound[index] = sound;
	}

	private static void startPlayer(final int index) throws Exception {
		prepare(index);

		// State is not 1 when prepare skipped a lower-priority request or the same sound is still
		// playing.
		if (playerState[index] != 1 || players[index] == null) {
			return;
		}

		int sound = getCommandValue(index, 1);
		int priority = getCommandValue(index, 2);
		int loops = getCommandValue(index, 4);
		int channelVolume = getCommandValue(index, 3);

		// MMAPI treats a loop count of -1 as endless.
		if (loops == 0) {
			players[index].setLoopCount(-1);
		} else {
			players[index].setLoopCount(loops);
		}

		((VolumeControl) players[index].getControl("VolumeControl"))
				.setLevel(channelVolume * volume * 100 / 10000);
		// The level set above is channel volume times global volume divided by 100; 80 and 50 give
		// 80 * 50 * 100 / 10000 = 40, and multiplying first keeps integer precision.
		players[index].start();

		// Stored after start so that setVolume can apply this channel's volume again later.
		playerState[index] = 2;
		SoundPlayer.channelVolume[index] = channelVolume;
		SoundPlayer.channelLoops[index] = loops;
		SoundPlayer.priority[index] = priority;
		currentSound[index] = sound;
	}

	static void setVolume(final int v) throws Exception {
		if (!initialized) {
			return;
		}

		volume = v;
		try {
			for (int i = 0; i < MAX_PLAYERS; i++) {
				// getControl gives null when a player has no VolumeControl, and that exception is
				// swallowed along with any other.
				if (players[i] != null) {
					((VolumeControl) players[i].getControl("VolumeControl"))
							.setLevel(channelVolume[i] * volume * 100 / 10000);
				}
			}
		} catch (Exception e) {}
	}

	/* functions for manipulating sound player directly */
	private static void stopPlayer(final int index) throws Exception {
		if (players[index] == null) {
			return;
		}

		// Stopping keeps the player loaded at state 1, so a later play of the same sound restarts
		// it without recreating it.
		players[index].stop();
		playerState[index] = 1;
	}

	private static void pausePlayer(final int index) throws Exception {
		// Only a started player can pause, and only a paused one (state 3) can resume.
		if (playerState[index] != 2) {
			return;
		}

		if (players[index] == null) {
			return;
		}

		players[index].stop();
		playerState[index] = 3;
	}

	private static void resumePlayer(final int index) throws Exception {
		if (playerState[index] != 3) {
			return;
		}

		if (players[index] == null) {
			return;
		}

		players[index].start();
		playerState[index] = 2;
	}

	static void tick() {
		processCommands();
	}

	private static void processCommands() {
		if (!initialized) {
			return;
		}

		for (int i = 0; i < MAX_PLAYERS; i++) {
			// A player that ended by itself still shows state 2, so it is moved to 1 here and a
			// queued play can restart it.
			if (commandCount[i] > 0 && playerState[i] == 2) {
				boolean playing = false;

				try {
					playing = isPlaying(i);
				} catch (Exception e) {}
				if (!playing) {
					playerState[i] = 1;
				}
			}

			// run every queued command of this channel
			while (commandCount[i] > 0) {
				// Each command has its own try, so a failing one is still popped rather than
				// retried forever.
				try {
					switch (getCommandValue(i, 0)) {
					case 3:
						startPlayer(i);
						break;
					case 1:
						prepare(i);
						break;
					case 2:
						releasePlayer(i);
						break;
					case 4:
						stopPlayer(i);
						break;
					case 5:
						pausePlayer(i);
						break;
					case 6:
						resumePlayer(i);
						break;
					// Commands culled by insertCommand arrive here as 0.
					case 0:
						break;
					}
				} catch (Exception e) {}

				popCommand(i);
			}
		}
	}

	/**
	 * Drains the queues about every 66 ms for as long as the static thread reference is not null.
	 */
	public final void run() {
		while (thread != null) {
			processCommands();
			try {
				Thread.sleep(66);
			} catch (Exception exception) {}
		}
	}

	protected static boolean isPlaying(final int playerIndex) throws Exception {
		if (!initialized) {
			return false;
		}
		if (players[playerIndex] == null) {
			return false;
		}
		if (players[playerIndex].getState() != Player.STARTED) {
			return false;
		}
		return true;
	}

	private static void releasePlayer(final int audioIndex) throws Exception {
		if (!initialized) {
			return;
		}
		if (players[audioIndex] != null) {
			players[audioIndex].stop();
			players[audioIndex].deallocate();
			players[audioIndex].close();
			players[audioIndex] = null;
			System.gc();
		}

		// Set even with no player, so the next prepare always creates a fresh one.
		playerState[audioIndex] = 0;
	}

	static int getCurrentSound(final int channel) {
		if (!initialized) {
			return -1;
		}
		// Returns -1 before initialize, otherwise the sound last prepared or started on that
		// channel.
		return currentSound != null ? currentSound[channel] : -1;
	}
}
