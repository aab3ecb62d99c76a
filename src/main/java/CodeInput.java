/**
 * Digit entry for the key codes. Holding key 0 for a second arms it; while armed every key goes
 * to the codes, the digit keys as digits (key layout 1), and three idle seconds disarm it and give
 * the keys back their earlier layout.
 */
public final class CodeInput extends EventHandler {
	public boolean active;
	public int idleTime;
	public int[] digits = new int[16];
	public int length;
	public int firstKey;
	public int timer;
	public int savedMode;
	public DelegatingHandler timeout;

	public CodeInput() {
		this.timeout = new DelegatingHandler();
		this.timeout.handler = this;
	}

	public final void handleAction(int time, int delta) {
		KeyLayout keyLayout = Game.host.controller.model.keyLayout;
		if (this.active) {
			this.idleTime += delta;
			if (this.idleTime > 3000) {
				this.active = false;
				this.length = 0;
				this.timeout.close();
				keyLayout.setMode(this.savedMode);
			} else if (keyLayout.mode != 1) {
				// a new screen set its own layout
				this.savedMode = keyLayout.setMode(1);
			}
		} else if (this.firstKey == 0) {
			this.timeout.close();
		} else {
			this.timer += delta;
			if (this.timer >= 1000) {
				this.active = true;
				this.length = 0;
				this.idleTime = 0;
				// the new layout drops the held key 0 without its release
				this.firstKey = 0;
				this.savedMode = keyLayout.setMode(1);
			}
		}
	}

	/**
	 * Starts the entry over; the input stays armed.
	 */
	public final void reset() {
		this.length = 0;
		this.idleTime = 0;
	}
}
