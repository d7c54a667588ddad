/*
 * Runs the MIDlet's main loop as a state machine. Each tick, run() picks a state from shared
 * static flags (message, loader, splash, pause, transition, module overlay, screen stack, ready
 * game), advances that state, then reschedules itself with callSerially and repaints the canvas,
 * where render() draws the same state. The canvas's key and pointer callbacks are routed by the
 * current state to the game, the top screen or the module bridge. Commands are packed ints decoded
 * by dispatchCommand. Many actions set state to 0, which makes the next tick choose the state
 * afresh. The class also owns the screen stack and the settings bytes kept in record store slot 0.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class HG extends MIDlet implements Runnable {

	/**
	 * Set by the constructor so that static code can reach the MIDlet for Display, platformRequest
	 * and destroyApp.
	 */
	public static HG instance = null;

	/**
	 * Grows by 50 on every unpaused tick, even when the tick step is 25 ms.
	 */
	public static int frameTicks = 0;
	private static Canvas mainCanvas;
	private static boolean soundFlip;
	private static LoadTask loader;
	private static boolean started;
	private static boolean paused;
	/**
	 * State codes are named in onKey's cases. 0 means "not chosen yet": the next run() picks a new
	 * state, and a tick that ends with state 0 runs again at once instead of waiting for
	 * callSerially.
	 */
	private static int state;
	private static int loadedLevel;
	private static Image splash;
	private static int splashTimer;
	private static int pendingAction;
	/**
	 * Time of the last render in an active state, or -1. Both run() and render() pause the app
	 * when it is more than 3000 ms old.
	 */
	public static long lastActivity;
	/**
	 * 1 counts transitionTime up to transitionLength, -1 counts it back down, and 0 means no
	 * transition.
	 */
	private static byte transitionDirection = 0;
	private static int transitionCommand = -1;
	private static int transitionTime = 0;
	private static int transitionLength = 0;
	/**
	 * Screen stack: topIndex is the top entry (-1 when empty), and bottomIndex is the lowest entry
	 * that render() draws.
	 */
	private static GameScreen[] screens = new GameScreen[2];
	private static byte bottomIndex = -1;
	private static byte topIndex = -1;
	public static boolean ready;
	/**
	 * Last digit keys pressed while paused, 4 bits per digit, so it holds the newest 16.
	 */
	private static long keyBuffer;

	private static String[] messageLines = null;
	private static int messageId = -1;
	private static boolean messageWrap = false;
	private static boolean messageClosable = false;

	/**
	 * Larger side of the canvas at start. resize() ignores sizes where neither side equals it.
	 */
	private static int screenSize;

	private static byte[] userDefinedLevels = null;

	/**
	 * Loads the settings lazily on first use: from store slot 0 if present, else from
	 * ScreenPainter's defaults, which are also used if reading fails. Later calls only index the
	 * array.
	 */
	public static byte getUserDefinedLevel(int id) {
		if (userDefinedLevels == null) {
			if (RandomUtil.hasSave(0)) {
				try {
					DataInputStream data = RandomUtil.openReader(0);
					// Record layout: one length byte, then that many setting bytes.
					byte length = data.readByte();
					// At least 8 entries, so fixed indexes 0 to 7 stay valid even when a shorter
					// record was stored.
					userDefinedLevels = new byte[length < 8 ? 8
							: length];
					data.read(userDefinedLevels, 0, length);
				} catch (Throwable t) {
					userDefinedLevels = null;
				}
			}
			if (userDefinedLevels == null) {
				userDefinedLevels = ScreenPainter.defaultSettings();
			}
		}
		return userDefinedLevels[id];
	}

	/**
	 * The get call is made only to force the load; it also reads index id, so an id out of range
	 * fails there first.
	 */
	public static void setUserDefinedLevel(int id, int level) {
		if (userDefinedLevels == null) {
			getUserDefinedLevel(id);
		}
		userDefinedLevels[id] = (byte) level;
	}

	private static byte[] userDefinedLevelsBack = null;

	/**
	 * Needs the settings already loaded. Command 0x1003 copies this backup back over the live
	 * settings.
	 */
	public static void backupSave() {
		if (userDefinedLevelsBack == null) {
			userDefinedLevelsBack = new byte[8];
		}
		System.arraycopy(userDefinedLevels, 0, userDefinedLevelsBack, 0,
				userDefinedLevels.length);
	}

	public HG() {
		instance = this;
	}

	public static int getTransitionDirection() {
		return transitionDirection;
	}

	protected void startApp() {
		// A later startApp, such as one after pauseApp, returns here and keeps the current state.
		if (!started) {
			started = true;
		} else {
			return;
		}

		HG mainMidlet = this;
		ready = false;
		frameTicks = 0;

		mainCanvas = null;
		new Vector();
		soundFlip = false;
		loader = null;
		paused = false;
		state = -1;
		loadedLevel = -1;
		splash = null;
		splashTimer = 0;
		pendingAction = -1;
		lastActivity = -1L;
		transitionDirection = 0;
		transitionCommand = -1;
		transitionTime = 0;
		transitionLength = 0;
		screens = new GameScreen[2];
		bottomIndex = -1;
		topIndex = -1;
		keyBuffer = 0L;

		try {
			// Any failure while making or measuring the canvas destroys the app.
			mainCanvas = (Canvas) Class.forName("MainCanvas").newInstance();

			Display.getDisplay(mainMidlet).setCurrent(mainCanvas);

			Layout.width = mainCanvas.getWidth();
			Layout.height = mainCanvas.getHeight();
			if (Layout.height > Layout.width) {
				screenSize = Layout.height;
			} else {
				screenSize = Layout.width;
			}
			Layout.height = mainCanvas.getHeight();
			Layout.width = mainCanvas.getWidth();

			// landscape start: show the rotate message
			if (Layout.width > Layout.height) {
				messageId = 160;
				messageWrap = true;
				messageClosable = false;
			}
		} catch (Exception err) {
			mainMidlet.destroyApp(true);
		}
		// Phase 0 shows the first splash image and starts the loader thread. The first tick is
		// then run directly instead of through callSerially.
		startLoader(0, 0);

		run();
	}

	protected void destroyApp(boolean unconditional) {
		started = false;
		notifyDestroyed();
	}

	public void pauseApp() {
		setPaused(true);
	}

	/**
	 * Ignored until ready is set. Pausing also pauses all sound entries and drops the collected
	 * digits.
	 */
	public static void setPaused(boolean flag) {
		if (!ready) {
			return;
		}
		if (paused == flag) {
			return;
		}

		paused = flag;
		if (paused) {
			state = 0;

			EntryCache.pauseAll();

			keyBuffer = 0L;
		} else {
			EntryCache.resumeAll();
		}
	}

	public static int getLevel() {
		return loadedLevel;
	}

	public static final void pressKey(int key) {
		handleKey(key, -1);
	}

	/**
	 * Gives the key to the top screen's menu when a screen is open. Otherwise it opens a new
	 * screen built from the key.
	 */
	private static void handleKey(int key, int modifier) {
		if (topIndex != -1) {
			screens[topIndex].openMenu(key, modifier, true);

			InputTracker.clearPending();
		} else {
			pushScreen(new GameScreen(key));
		}
	}

	public static final void pushScreen(GameScreen addScreen) {
		// Grows the array by one slot when it is full, so the stack has no fixed depth.
		if (topIndex + 1 == screens.length) {
			GameScreen[] tempGameInputScreenArray = new GameScreen[screens.length + 1];
			System.arraycopy(screens, 0, tempGameInputScreenArray, 0,
					screens.length);
			screens = tempGameInputScreenArray;
		}
		screens[++topIndex] = addScreen;
		bottomIndex = topIndex;
		// Walks down past see-through screens to the nearest opaque one. For [opaque, clear,
		// clear] with top 2, bottomIndex ends at 0, so all three are drawn.
		while (!screens[bottomIndex].opaque && bottomIndex > 0) {
			--bottomIndex;
		}
		addScreen.activate(false);
		InputTracker.clearPending();

		state = 0;
	}

	public static final boolean hasScreen() {
		if (topIndex >= 0) {
			return true;
		}
		return false;
	}

	public static final GameScreen currentScreen() {
		if (topIndex >= 0) {
			return screens[topIndex];
		}
		return null;
	}

	public static final void clearScreens() {

		topIndex = -1;

		for (int count = 0; count < screens.length; ++count) {
			screens[count] = null;
		}

	}

	public static final void popScreen() {
		if (topIndex >= 0) {

			screens[topIndex] = null;
			--topIndex;
		}
		bottomIndex = topIndex;
		// The bottomIndex > 0 test comes first, so an emptied stack (topIndex -1) never reads
		// screens[-1].
		while (bottomIndex > 0 && !screens[bottomIndex].opaque) {
			--bottomIndex;
		}
		if (topIndex >= 0) {
			// The uncovered screen lays itself out again, since the size may have changed while it
			// was hidden.
			screens[topIndex].relayout();
		}
		InputTracker.clearPending();

		state = 0;
	}

	/**
	 * Phase 0 also starts the splash sequence: image /s0.png, shown for 3000 ms, with loadedLevel
	 * used as the splash index.
	 */
	private static void startLoader(int nextPhase, int nextPhaseParam) {

		if (nextPhase == 0) {
			try {
				splash = Image.createImage("/s0.png");

				splashTimer = 3000;
				loadedLevel = 0;
			} catch (Exception err) {
			}
		}
		loader = new LoadTask(nextPhase, nextPhaseParam);
		loader.start();

		state = 0;
	}

	/**
	 * Called while loading. The yield gives the drawing thread a chance to show the new
	 * percentage.
	 */
	public static void setLoaderProgress(int percent) {
		if (loader != null) {
			loader.progress = percent;

			Thread.yield();
		}
	}

	/**
	 * Ignores code -1. Every Throwable from a command is swallowed, so one failed command never
	 * stops the loop.
	 */
	public static void dispatchCommand(int code, int arg) {
		if (code == -1) {
			return;
		}

		// high nibble selects the command group, the rest is its parameter
		int opcodeGroup = code & 0xf000;
		// Example: 0x3005 gives group 0x3000 and param 5, which loads level 5.
		int param = code & 0xfff;

		try {
			switch (opcodeGroup) {
			case 0x1000: {
				// In group 0x1000 the full code is matched, and codes without a case do nothing.
				switch (code) {
				case 0x1002: {
					GameScreen topScreen = HG.currentScreen();
					int itemCount = topScreen.getItemCount();
					while (--itemCount >= 0) {
						int[] item = topScreen.getItemSpec(itemCount);
						// Only items of type 205 that name a target setting (item[5]) copy their
						// value (item[7]) into the settings.
						if (item[0] == 205 && item[5] != -1) {
							setUserDefinedLevel(item[5], item[7]);
						}
					}

					EntryCache.applySoundSettings();
					// Makes sure the settings array exists before it is written below.
					getUserDefinedLevel(7);

					// 保存到record store
					try {
						DataOutputStream save = RandomUtil.openWriter(0);
						// Same layout as the reader: length byte 8, then the first 8 settings.
						save.write(8);
						save.write(userDefinedLevels, 0, 8);
						RandomUtil.closeStore();
					} catch (Throwable t) {
					}
					topScreen.goBack();

					break;
				}
				case 0x1003: {
					// discard the edited settings and restore the backup
					System.arraycopy(userDefinedLevelsBack, 0,
							userDefinedLevels, 0, userDefinedLevelsBack.length);
					userDefinedLevelsBack = null;

					// When setting 4 is 0 or lower after the restore, the last played sound entry
					// is released.
					if (getUserDefinedLevel(4) <= 0) {
						int lastId = EntryCache.getLastId();
						if (lastId >= 0) {
							EntryCache.releaseEntry(lastId);
						}
					}

					EntryCache.applySoundSettings();
					getUserDefinedLevel(7);
					currentScreen().goBack();

					break;
				}
				case 0x1004:
					instance.destroyApp(false);
					break;
				case 0x1005: {
					if (topIndex != -1) {
						screens[topIndex].goBack();
					}
					break;
				}
				case 0x1801: {
					// splash sequence finished
					splash = null;

					GameScreen2.startLoadingScreen();

					break;
				}
				}

				break;
			}
			case 0x2000: {
				// The low 12 bits select the loader phase, and arg is passed through to the
				// loader.
				startLoader(param, arg);

				break;
			}
			case 0x3000: {
				// Loading a level empties the whole screen stack, and state 0 makes the next tick
				// pick the play state.
				loadedLevel = param;

				GameScreen2.loadLevel(param);

				int i = screens.length;
				while (--i >= 0) {
					screens[i] = null;
				}
				bottomIndex = -1;
				topIndex = -1;
				state = 0;
				break;
			}
			case 0x4000: {
				handleKey(param, arg);

				break;
			}
			case 0x5000: {
				GameScreen tempGameInputScreen;

				(tempGameInputScreen = new GameScreen()).init(param, arg);

				pushScreen(tempGameInputScreen);

				break;
			}
			case 0x6000: {
				ModuleBridge.updateActive(param);

				break;
			}
			// Codes of any other group first close a top screen of kind 3. They then go to the
			// screen painter (only when a screen is open) and always to the game.
			default: {
				if (hasScreen()) {
					if (currentScreen().kind == 3) {
						popScreen();
					}
					ScreenPainter.handleCommand(code);
				}
				GameScreen2.handleCommand(code, arg);
				break;
			}
			}
		} catch (Throwable err) {
		}
	}

	/**
	 * Returns whether the key was used. Key code 1 pauses in play and dialog states and resumes
	 * when paused.
	 */
	public static boolean onKey(int code, boolean doublePress, boolean repeat) {
		boolean consumed = false;

		try {
			switch (state) {
			case 1: // STATE_PLAY
				if (code == 1) {
					instance.pauseApp();
					consumed = true;
				} else {
					consumed = GameScreen2.handleKey(code);
				}
				break;
			case 2: // STATE_DIALOG
				if (code == 1) {
					instance.pauseApp();
					consumed = true;
				} else {
					consumed = screens[topIndex].onKey(code, repeat);
				}
				break;
			case 3: // STATE_PAUSED
				if (code == 1) {
					setPaused(false);
					consumed = true;
				} else if (code >= 10 && code <= 19) {
					// digit keys are collected as a hex-coded sequence
					keyBuffer <<= 4;
					// Example: digits 1 then 2 arrive as codes 11 and 12 and leave the low byte as
					// 0x12.
					keyBuffer |= (code - 10);
					GameScreen2.onCheatCode(keyBuffer);
				}
				break;
			case 4: // STATE_TRANSITION
				// A fresh press of key 0 skips the transition. On the way in it runs the command
				// at once, with no fade back.
				if (code == 0 && !repeat) {
					if (transitionDirection == 1) {
						dispatchCommand(transitionCommand, 0);
					}
					transitionDirection = 0;
					consumed = true;
				}
				break;
			case 9: // STATE_SPLASH
				if (code == 0) {
					splashTimer = 0;
				}
				break;
			case 10: // STATE_MESSAGE
				if (code == 0) {
					// A wrapping message exits the app through 0x1004. A closable one is only
					// cleared.
					if (messageWrap) {
						dispatchCommand(0x1004, 0);
					} else if (messageClosable) {
						clearMessage();
					}
				}
				break;
			case 11: // STATE_MODULE_OVERLAY
				consumed = ModuleBridge.consumeKey(code);
				break;
			}

		} catch (Throwable err) {
		}

		return consumed;
	}

	public static boolean flushInput() {
		try {
			switch (state) {
			case 1:
				GameScreen2.resetInput();
				break;
			}
		} catch (Throwable err) {
		}

		return false;
	}

	/**
	 * Returns true unless a handler says otherwise, so touches are consumed by default.
	 */
	public static boolean onPointerPressOrRelease(int x, int y, boolean released) {

		boolean consumed = true;

		try {
			switch (state) {
			case 1: // STATE_PLAY
				consumed = GameScreen2.handlePointer(x, y, released);
				break;
			case 2: // STATE_DIALOG
				consumed = screens[topIndex].handlePointer(x, y, released);
				break;
			case 3: // STATE_PAUSED

				// A tap outside the combo check resumes play.
				if (!TouchRegions.checkComboSequence(x, y)) {
					setPaused(false);
					consumed = true;
				}
				break;
			// A touch ends states 5 and 7; state 0 then lets the next tick choose again.
			case 5:
			case 7: // STATE_IDLE

				state = 0;
				consumed = true;
				break;
			case 9: // STATE_SPLASH
				splashTimer = 0;
				break;
			case 10: // STATE_MESSAGE
				if (messageWrap) {
					dispatchCommand(0x1004, 0);
				} else if (messageClosable) {
					clearMessage();
				}
				break;
			case 11: // STATE_MODULE_OVERLAY
				consumed = ModuleBridge.handleTouch(x, y);
				break;

			default:
				consumed = true;
				break;
			}

		} catch (Throwable err) {
		}

		return consumed;
	}

	/**
	 * Only the play state can refuse a held pointer; every other state allows it.
	 */
	public static boolean onPointerHeld(int x, int y) {
		boolean allowed;

		switch (state) {
		case 1: // STATE_PLAY
			allowed = GameScreen2.handlePointerDrag(x, y);
			break;
		default:
			allowed = true;
			break;
		}

		return allowed;

	}

	/**
	 * In the module overlay, drags are reported as not consumed.
	 */
	public static boolean onPointerDrag(int dragX, int dragY, int prevX, int prevY) {
		boolean consumed = true;

		try {
			switch (state) {
			case 1: // STATE_PLAY
				consumed = GameScreen2.handleDragScroll(dragX, dragY, prevX, prevY);
				break;
			case 2: // STATE_DIALOG
				consumed = screens[topIndex].handleDrag(dragX, dragY, prevX, prevY);
				break;
			case 11: // STATE_MODULE_OVERLAY
				consumed = false;
				break;

			default:
				break;
			}

		} catch (Throwable err) {
		}

		return consumed;
	}

	/**
	 * The release x is used only by the module overlay, to check for a swipe.
	 */
	public static void onPointerReleased(int releaseX) {
		try {
			switch (state) {
			case 1: // STATE_PLAY
				GameScreen2.clearPointerFlags();
				break;
			case 11: // STATE_MODULE_OVERLAY
				ModuleBridge.checkSwipe(releaseX);

				break;
			}
		} catch (Throwable err) {
		}
	}

	/**
	 * Accepts only sizes with one side equal to screenSize. It then lays out the visible screens,
	 * rewraps any shown message for the new width, and shows message 159 in landscape, clearing it
	 * in portrait.
	 */
	public static void resize(int width, int height) {
		if (width != screenSize && height != screenSize) {
			return;
		}

		Layout.width = width;
		Layout.height = height;

		if (hasScreen()) {
			for (int count = (bottomIndex); count <= topIndex; ++count) {
				screens[count].relayout();
			}
		}

		if (state == 10 && messageId != -1) {
			showMessage(messageId, messageWrap, messageClosable);
		}

		if (Layout.width > Layout.height) {
			showMessage(159, false, false);
		} else if (messageId == 159) {
			clearMessage();
		}
	}

	public static void toggleFlag() {
		soundFlip = !soundFlip;
	}

	public static void enterIdle() {
		state = 7;
	}

	public static void sleepBriefly() {
		try {
			Thread.sleep(200);
		} catch (Exception err) {

		}
	}

	public long lastFrameTime = System.currentTimeMillis();

	private long frameStart = System.currentTimeMillis();

	public static boolean isPaused() {
		return paused;
	}

	/**
	 * Command 8194 is 0x2002, which dispatchCommand turns into startLoader(2, 0) at the midpoint.
	 * With advanceTimer, the fade starts a fifth of the way in: for a length of 20, the count
	 * starts at 4.
	 */
	public static void startTransition(boolean advanceTimer) {

		transitionCommand = 8194;

		transitionDirection = 1;

		transitionLength = GameScreen2.getDelay(0);
		transitionTime = 0;

		if (advanceTimer) {
			transitionTime = (transitionLength / 5);
		}
		state = 0;
	}

	public void run() {
		try {

			// Save handshake: run moves step 1 to 2, render moves step 2 to 3 after a frame, and
			// run then saves. This way the status text is drawn before the save blocks.
			if (state == 2 || state == 1) {
				if (SaveManager.pending && SaveManager.saveStep == 1) {
					SaveManager.saveStep = 2;
				}

				if (SaveManager.saveStep == 3) {
					SaveManager.saveGame(SaveManager.currentSlot);
				}
			}

			frameStart = System.currentTimeMillis();

			long diff = (frameStart - lastFrameTime);

			int timeStepMs = 50;
			if (state == 1 && (GameScreen2.inRouletteGame || GameScreen2.inCardGame)) {
				timeStepMs = 25;
			}

			// a long gap between frames means the application was suspended
			if (diff > 3000
					|| (lastActivity != -1 && frameStart - lastActivity > 3000)) {
				pauseApp();
			}

			// Catches up after a late frame. With a 50 ms step and 80 ms already gone, convertMs
			// is 35, so the loop waits only until 85 ms, about 5 ms more.
			long convertMs = 0;
			if (System.currentTimeMillis() - lastFrameTime > timeStepMs) {
				convertMs = System.currentTimeMillis() - lastFrameTime + 5
						- timeStepMs;
			}

			while (System.currentTimeMillis() - lastFrameTime < timeStepMs
					+ convertMs) {
				Thread.yield();
			}
			lastFrameTime = System.currentTimeMillis();

			selectState: {
				// A message takes priority over every other state. Play and states 7 and 8 keep
				// their state until something resets it; the others are chosen in this order.
				if (messageId != -1) {
					state = 10;
				}

				else if (state != 1 && state != 7 && state != 8) {

					if (loader != null) {
						state = 6;
					} else if (splash != null) {
						// Splash images are shown 3000 ms each, counted in 50 ms ticks. The
						// sequence ends at the first /sN.png that fails to load.
						splashTimer -= 50;
						if (splashTimer <= 0) {
							splashTimer = 3000;

							try {
								splash = Image.createImage("/s" + (++loadedLevel) + ".png");
							} catch (Exception err) {
								splash = null;
								loadedLevel = 0;
								dispatchCommand(0x1801, 0);
								break selectState;
							}
						}
						state = 9;
					} else if (paused) {
						state = 3;
					} else if (transitionDirection != 0) {
						state = 4;
					} else if (ModuleBridge.isActive()) {
						state = 11; // STATE_MODULE_OVERLAY
					} else if (topIndex != -1) {
						state = 2;
					} else if (ready) {
						state = 1;
					}
				}
			}

			if (!paused) {

				frameTicks += 50;
			}
			InputTracker.update();

			switch (state) {
			case 1: // STATE_PLAY
				// In play, a nonzero splashTimer is used as a delay before pendingAction is
				// dispatched.
				if (splashTimer != 0) {
					splashTimer -= 50;
					if (splashTimer <= 0) {
						splashTimer = 0;
						dispatchCommand(pendingAction, 0);
					}
				}
				GameScreen2.update();
				break;
			case 2: // STATE_DIALOG
				if (hasScreen()) {
					if (topIndex != -1 && topIndex < screens.length) {
						ScreenPainter.updateBackground(screens[topIndex]);
					}
				}
				break;
			case 4: // STATE_TRANSITION
				// The transition moves one unit per tick. Going up, it fires the command once past
				// the length, then counts down from a fresh length until below 0.
				transitionTime += transitionDirection;
				if (transitionDirection == 1) {
					if (transitionTime > transitionLength) {
						dispatchCommand(transitionCommand, 0);
						transitionCommand = -1;
						transitionDirection = -1;
						transitionTime = transitionLength = GameScreen2.getDelay(0);
					}
				} else if (transitionDirection < 0) {
					if (transitionTime < 0) {
						transitionDirection = 0;
					}
				}
				break;
			case 6: // STATE_LOADING
				if (loader != null) {
					// When the loader thread has finished, the command it set is dispatched with
					// its argument, and play unpauses.
					if (!loader.isAlive()) {
						dispatchCommand(loader.result, loader.arg);
						setPaused(false);
						loader = null;
					}
				}
				break;
			case 11: // STATE_MODULE_OVERLAY
				ModuleBridge.tickModule();
				break;
			}

			if (!paused) {
				EntryCache.tickSlots();
			}

			Thread.yield();
		} catch (Throwable err) {
		}

		// State 0 means this tick changed the state, so run() goes again at once to choose the new
		// state.
		if (started) {
			if (state != 0) {
				Display.getDisplay(this).callSerially(this);

				mainCanvas.repaint();
			} else {
				run();
			}
		}
	}

	/**
	 * Draws the state chosen by run(). On a stale lastActivity it pauses first, and it records
	 * lastActivity again only for active states.
	 */
	public static void render(Graphics outputG) {
		if (lastActivity != -1
				&& System.currentTimeMillis() - lastActivity > 3000) {
			instance.pauseApp();
		}
		lastActivity = -1;

		try {
			switch (state) {
			case 1: // STATE_PLAY
			case 2: // STATE_DIALOG
			case 4: // STATE_TRANSITION
			case 8:
				lastActivity = System.currentTimeMillis();

				Graphics g = outputG;
				if (topIndex == -1) {
					GameScreen2.paint(g);
				} else {
					// An opaque bottom screen replaces the game picture. A see-through one is
					// drawn over the game.
					if (screens[bottomIndex].opaque) {
						ScreenPainter.paintScreen(g,
								screens[bottomIndex]);
					} else {
						GameScreen2.paint(g);
					}
					// Items are drawn bottom to top, and only the top screen gets a frame.
					for (int i = (bottomIndex); i <= topIndex; ++i) {
						ScreenPainter.paintItems(g, screens[i]);
					}
					ScreenPainter.paintFrame(g, screens[topIndex]);
				}

				if (SaveManager.pending) {
					MapRenderer.drawStatusText(g, SaveManager.statusTextId);
				}

				if (transitionDirection != 0) {
					GameScreen2.drawTransition(g, 0, transitionTime, transitionLength,
							transitionDirection);
				}
				break;
			case 3: // STATE_PAUSED
				GameScreen2.paintMessage(outputG);
				break;
			case 6: // STATE_LOADING
				if (loader != null) {
					GameScreen2.paintLoading(outputG, loader.taskId,
							loader.progress);
				}
				break;
			case 9: // STATE_SPLASH
				Layout.fillBackground(outputG,
						Layout.splashColor(0 + loadedLevel));
				// Anchor 3 is Graphics.HCENTER | VCENTER, which centers the image on the screen.
				outputG.drawImage(splash, Layout.width / 2, Layout.height / 2,
						3);
				break;
			case 10: // STATE_MESSAGE
				Graphics g2 = outputG;
				Layout.fillBackground(outputG, 0);
				if (messageLines != null) {
					int lineHeight = Font.getDefaultFont().getHeight();
					// Centers the block of lines vertically, one default-font height per line.
					int drawY = (Layout.height - (lineHeight * messageLines.length)) / 2;

					for (int i = 0; i < messageLines.length; ++i) {
						Layout.drawText(g2, Layout.width / 2, drawY,
								messageLines[i], -1, 0x11, 1, 0xffffff, 0);
						drawY += lineHeight;
					}
				}
				break;
			case 11: // STATE_MODULE_OVERLAY
				lastActivity = System.currentTimeMillis();
				ModuleBridge.paintOverlay(outputG);
				break;
			}

		} catch (Throwable err) {
		}

		// The save status stays up for statusTicks frames after saving starts, then pending is
		// cleared.
		if (SaveManager.statusTicks > 0 && SaveManager.saveStep >= 3) {
			--SaveManager.statusTicks;
			if (SaveManager.statusTicks == 0) {
				SaveManager.pending = false;
			}
		}

		if (SaveManager.saveStep == 2) {
			SaveManager.saveStep = 3;
		}
	}

	public static Image getSplash() {
		return splash;
	}

	/**
	 * Switches to state 10 and pauses the app. The text is wrapped to 5 pixels less than the
	 * screen width.
	 */
	public static void showMessage(int id, boolean wrap, boolean closable) {
		// a pending wrapping message is not replaced by a non-wrapping one
		if (messageWrap && !wrap) {
			id = messageId;
			wrap = messageWrap;
			closable = messageClosable;
		}

		messageWrap = wrap;
		messageId = id;
		messageClosable = closable;

		// Wrapping is done here once, which is why resize() calls this again when the width
		// changes.
		messageLines = TextWrapper.wrap(TextWrapper.getText(id),
				Font.getDefaultFont(), Layout.width - 5);

		setPaused(true);
		state = 10;
	}

	private static void clearMessage() {
		messageLines = null;
		messageId = -1;
		messageClosable = false;
	}

	static int getMessageId() {
		return messageId;
	}

	static boolean isMessageWrap() {
		return messageWrap;
	}

	static boolean isMessageClosable() {
		return messageClosable;
	}

}
