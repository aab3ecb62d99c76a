/**
 * Effect slots loaded from resource tables and played by id.
 */
public final class Audio {
	public final void load(ObjectReader table, byte slot, int first, int count) {
		// TODO sound
	}

	public final void load(ObjectReader table, byte id, int entry) {
		// TODO sound
	}

	public final void release(byte slot, int count) {
		// TODO sound
	}

	public final boolean isLoaded(byte slot) {
		return false;
	}

	public final boolean contains(byte id) {
		return false;
	}

	public final void remove(byte id) {
	}

	public final boolean isPlaying(byte id) {
		return false;
	}

	public final void play(byte id, byte loops) {
	}

	public final boolean isDone(byte id) {
		return true;
	}

	public final void reset(byte id) {
	}
}
