/**
 * The saved data: the record set written to (slots) and the one read beside it at start
 * (secondary). Section 0 holds the sound and language settings, 1 the round progress, 2 the
 * play selection.
 */
public final class SpriteSet {
	public RecordSet slots;
	public RecordSet secondary;
	public RecordList board;

	public SpriteSet() {
		// TODO save
	}

	public final void store(int section) {
		// TODO save
	}

	public final void setIndex(int section) {
		// TODO save
	}
}
