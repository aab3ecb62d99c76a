/**
 * Effect slots loaded from resource tables and played by id. A table entry is a sound file
 * (SoundPacks.clip); an entry that is not a byte array leaves its slot empty.
 */
public final class Audio {
	public Channel[] slots = new Channel[16];
	/** Bit id set from play until reset: the slot has played since. */
	public int started;

	/**
	 * Slots slot .. slot + count - 1 from entries first .. first + count - 1.
	 */
	public final void load(ObjectReader table, byte slot, int first, int count) {
		for (int n = 0; n < count; n++) {
			this.load(table, (byte) (slot + n), first + n);
		}
	}

	public final void load(ObjectReader table, byte id, int entry) {
		this.remove(id);
		Object data = entry < table.objectTotal ? table.getObject(entry) : null;
		if (data instanceof byte[]) {
			this.slots[id] = new Channel();
			this.slots[id].source = new SoundClip((byte[]) data);
		}
	}

	public final void release(byte slot, int count) {
		for (int n = 0; n < count; n++) {
			this.remove((byte) (slot + n));
		}
	}

	public final boolean isLoaded(byte slot) {
		return this.slots[slot] != null;
	}

	public final boolean contains(byte id) {
		return this.slots[id] != null;
	}

	public final void remove(byte id) {
		if (this.slots[id] != null) {
			this.slots[id].player.rewind();
			this.slots[id].source.handle.release();
			this.slots[id] = null;
		}
		this.started &= ~(1 << id);
	}

	public final boolean isPlaying(byte id) {
		return this.slots[id] != null && this.slots[id].player.isPlaying();
	}

	/**
	 * Plays slot id once, or looping when loops is 0 or less; nothing while sound is off.
	 */
	public final void play(byte id, byte loops) {
		if (this.slots[id] != null && SettingsAccess.isEnabled()) {
			this.slots[id].play(this.slots[id].source, loops <= 0);
			this.started |= 1 << id;
		}
	}

	/**
	 * True once slot id has played and stopped, until reset.
	 */
	public final boolean isDone(byte id) {
		return (this.started & 1 << id) != 0 && !this.isPlaying(id);
	}

	/**
	 * Stops slot id and winds it back to its start.
	 */
	public final void reset(byte id) {
		this.started &= ~(1 << id);
		if (this.slots[id] != null) {
			this.slots[id].player.rewind();
		}
	}
}
