/**
 * Digit entry for the key codes. Holding key 0 for a second arms it; while armed every key goes
 * to the codes, and three idle seconds disarm it.
 */
public final class CodeInput extends EventHandler {
	public boolean active;
	public int idleTime;
	public int[] digits = new int[16];
	public int length;
	public int firstKey;
	public int timer;
	public DelegatingHandler timeout;

	public CodeInput() {
		this.timeout = new DelegatingHandler();
		this.timeout.handler = this;
	}

	public final void handleAction(int time, int delta) {
		if (this.active) {
			this.idleTime += delta;
			if (this.idleTime > 3000) {
				this.active = false;
				this.length = 0;
				this.timeout.close();
			}
		} else if (this.firstKey == 0) {
			this.timeout.close();
		} else {
			this.timer += delta;
			if (this.timer >= 1000) {
				this.active = true;
				this.length = 0;
				this.idleTime = 0;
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
