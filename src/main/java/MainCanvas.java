import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The lcdui canvas. Keys become InputHandler slots: 1-4 up, down, left, right; 7-16 the digits
 * 0-9; 17 star; 18 pound; 20 fire; 24 and 25 the left and right soft keys; 22 clear. The
 * 128 x 160 game area is drawn in the middle of the screen.
 */
public final class MainCanvas extends Canvas {
	public short[] bounds = new short[] { 0, 0, 128, 160 };
	/** Queued events: slot, or -1 for hidden and -2 for shown; release in the sign of the pair. */
	private int[] queue = new int[64];
	private int queued;

	public MainCanvas() {
		this.setFullScreenMode(true);
	}

	public final int slotOf(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 7 + keyCode - KEY_NUM0;
		}
		switch (keyCode) {
			case KEY_STAR:
				return 17;
			case KEY_POUND:
				return 18;
			case -6:
				return 24;
			case -7:
				return 25;
			case -8:
				return 22;
			default:
				break;
		}
		int action;
		try {
			action = this.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
		switch (action) {
			case UP:
				return 1;
			case DOWN:
				return 2;
			case LEFT:
				return 3;
			case RIGHT:
				return 4;
			case FIRE:
				return 20;
			default:
				return 0;
		}
	}

	private synchronized void post(int a, int b) {
		if (this.queued + 2 <= this.queue.length) {
			this.queue[this.queued++] = a;
			this.queue[this.queued++] = b;
		}
	}

	/**
	 * Hands the queued events to the root node; called on the loop thread.
	 */
	public final void deliver(InputHandler root) {
		int[] events;
		int count;
		synchronized (this) {
			count = this.queued;
			events = new int[count];
			System.arraycopy(this.queue, 0, events, 0, count);
			this.queued = 0;
		}
		for (int n = 0; n < count; n += 2) {
			if (events[n] == -1) {
				root.setActive(true);
			} else if (events[n] == -2) {
				root.setActive(false);
			} else {
				root.handleKey(events[n], events[n + 1] != 0);
			}
		}
	}

	protected void keyPressed(int keyCode) {
		int slot = this.slotOf(keyCode);
		if (slot != 0) {
			this.post(slot, 0);
		}
	}

	protected void keyReleased(int keyCode) {
		int slot = this.slotOf(keyCode);
		if (slot != 0) {
			this.post(slot, 1);
		}
	}

	protected void hideNotify() {
		this.post(-1, 0);
	}

	protected void showNotify() {
		this.post(-2, 0);
		Game.dirty = true;
	}

	protected void paint(Graphics g) {
		int left = (this.getWidth() - this.bounds[2]) / 2;
		int top = (this.getHeight() - this.bounds[3]) / 2;
		g.setClip(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		if (Game.host == null || Game.host.controller == null) {
			return;
		}
		synchronized (Game.host) {
			Game.dirty = false;
			GraphicsCanvas canvas = new GraphicsCanvas(new int[] { left, top, this.bounds[2], this.bounds[3] });
			canvas.graphics = g;
			canvas.originX = (short) left;
			canvas.originY = (short) top;
			Game.host.controller.paint(canvas);
		}
	}
}
