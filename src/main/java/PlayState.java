/**
 * The state of a match: 0 new, 1 waiting for the intro, 2 starting (set when the intro closes),
 * 3 waiting to deal the next piece, 4 piece falling, 5 piece resting on the stack (lock delay),
 * 6 time up (kind 7), 7 rows clearing, 8 over, 10 skipped by a code.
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
