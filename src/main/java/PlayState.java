/**
 * The state of a match (TODO gameplay: document values).
 */
public final class PlayState {
	public byte value;

	public final byte get() {
		return this.value;
	}

	public final void set(byte value) {
		this.value = value;
	}
}
