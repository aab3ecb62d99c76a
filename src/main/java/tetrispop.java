import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.io.ConnectionNotFoundException;

/**
 * The MIDlet. It sets up the host globals and the canvas, builds the root input node, and runs
 * the loop: each frame it loads the queued resource readers, ticks the registered controls,
 * sends -109 to the root and repaints. Key and visibility events from the canvas are queued and
 * handled at the start of the next frame, on the loop thread.
 */
public final class tetrispop extends MIDlet implements Runnable {
	public boolean launchRequested;
	public String launchUrl;
	public volatile boolean running;
	private Thread loop;

	protected void startApp() {
		if (Game.midlet == null) {
			Game.midlet = this;
			Game.host = new GameContext();
			Game.host.midlet = this;
			Game.host.scheduler = new Scheduler();
			Game.host.sprites = new SpriteBank();
			Game.alive = true;
			MainCanvas canvas = new MainCanvas();
			Game.keyHandler = canvas;
			Display.getDisplay(this).setCurrent(canvas);
			new InputHandler(0);
		}
		if (this.loop == null) {
			this.running = true;
			this.loop = new Thread(this);
			this.loop.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		this.running = false;
	}

	/**
	 * Saves and leaves.
	 */
	public final void exit() {
		this.destroyApp(true);
		this.notifyDestroyed();
	}

	/**
	 * Opens the requested URL through the platform.
	 */
	public final void processRequests() {
		if (this.launchRequested) {
			this.launchRequested = false;
			try {
				this.platformRequest(this.launchUrl);
			} catch (ConnectionNotFoundException e) {
				throw new RuntimeException(this.launchUrl);
			}
		}
	}

	/**
	 * One frame of the game.
	 */
	public final void frame(int time, int delta) {
		InputHandler root = Game.host.controller;
		Game.keyHandler.deliver(root);
		if (!root.model.cache.busy) {
			while (Game.host.pendingReaders.size() > 0) {
				ObjectReader reader = (ObjectReader) Game.host.pendingReaders.elementAt(0);
				Game.host.pendingReaders.removeElementAt(0);
				reader.load();
			}
		}
		root.controls.tick(time, delta);
		root.dispatch(root, -109, 0);
	}

	public void run() {
		long start = System.currentTimeMillis();
		long last = start;
		while (this.running) {
			long now = System.currentTimeMillis();
			synchronized (Game.host) {
				this.frame((int) (now - start), (int) (now - last));
			}
			last = now;
			if (Game.dirty) {
				Game.keyHandler.repaint();
				Game.keyHandler.serviceRepaints();
			}
			long spent = System.currentTimeMillis() - now;
			try {
				Thread.sleep(spent < 30 ? 30 - spent : 1);
			} catch (InterruptedException e) {
			}
		}
		this.loop = null;
	}
}
