/**
 * What the player chose: the play mode (0 rounds, 1 custom), the last round started, the custom
 * opponents (bit n for opponent n), and the ghost piece setting of the options.
 */
public final class Selection {
	public byte mode;
	public byte lastRound;
	public int mask;
	public boolean ghostShown = true;

	public final int count() {
		int n = 0;
		for (int bit = 0; bit < 11; bit++) {
			if ((this.mask & 1 << bit) != 0) {
				n++;
			}
		}
		return n;
	}

	public final void setSelected(int index, boolean selected) {
		if (selected) {
			this.mask |= 1 << index;
		} else {
			this.mask &= ~(1 << index);
		}
	}

	public final void reset() {
		this.mode = 0;
		this.lastRound = 0;
		this.mask = 0;
		this.ghostShown = true;
	}
}
