import javax.microedition.lcdui.Canvas;

/**
 * Test harness: starts the MIDlet once in MicroEmulator without a window (in-memory record
 * store, the JAD of the project), stops its loop thread, and drives frames with a virtual clock so
 * tests run fast and repeatably. Keys go through the canvas as a person's presses do.
 */
final class Emu {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static int time;
	private static boolean started;

	static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", "game.jad", "tetrispop" });
		// running is set last in startApp, just before the loop thread starts
		for (int n = 0; n < 500 && (Game.midlet == null || !Game.midlet.running); n++) {
			sleep(20);
		}
		Game.midlet.running = false;
		sleep(200);
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Runs frames of delta ms each. */
	static void frames(int count, int delta) {
		for (int n = 0; n < count; n++) {
			time += delta;
			synchronized (Game.host) {
				Game.midlet.frame(time, delta);
			}
		}
	}

	static void frames(int count) {
		frames(count, 30);
	}

	/** Presses and releases a key, with a few frames after each. */
	static void key(int keyCode) {
		Game.keyHandler.keyPressed(keyCode);
		frames(2);
		Game.keyHandler.keyReleased(keyCode);
		frames(3);
	}

	static void digit(int d) {
		key(Canvas.KEY_NUM0 + d);
	}

	static InputHandler root() {
		return Game.host.controller;
	}

	/** The screen on top of the stack. */
	static StageScreen top() {
		return Game.findScreen(root().model.screens);
	}

	/** The screen that holds the input, once no change is pending. */
	static StageScreen active() {
		return root().model.stages.activeState;
	}

	/** Runs frames until the active screen has the kind, or fails after about ten seconds. */
	static StageScreen waitFor(int kind) {
		for (int n = 0; n < 400; n++) {
			StageScreen s = active();
			if (s != null && s.screenKind == kind) {
				return s;
			}
			frames(1, 30);
		}
		throw new AssertionError("screen kind " + kind + " not reached; active "
				+ (active() == null ? "none" : "kind " + active().screenKind));
	}

	/** Goes to the main menu from anywhere, as the quit-to-menu command does. */
	static StageScreen mainMenu() {
		start();
		// the boot stages queue the startup screens last, so they must be done first
		for (int n = 0; n < 400 && root().model.bootStages != null; n++) {
			frames(1);
		}
		synchronized (Game.host) {
			root().model.dispatcher.handleKey(-53);
		}
		return waitFor(7);
	}
}
