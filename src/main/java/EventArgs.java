/**
 * Property values exchanged with an animation. Kind 1 carries a value table read after the
 * fields; bounds are the first four values.
 */
public final class EventArgs {
	public int kind;
	public short[] values;
	public int flags;

	public EventArgs(int kind) {
		this.kind = kind;
		this.values = new short[4];
	}

	/**
	 * Stream: the flags int.
	 */
	public final void readFrom(ObjectReader r) {
		this.flags = r.stream.readInt();
	}

	public final short[] getBounds() {
		return new short[] { this.values[0], this.values[1], this.values[2], this.values[3] };
	}

	public final void setBounds(short x, short y, short width, short height) {
		if (this.values == null || this.values.length < 4) {
			this.values = new short[4];
		}
		this.values[0] = x;
		this.values[1] = y;
		this.values[2] = width;
		this.values[3] = height;
	}
}
