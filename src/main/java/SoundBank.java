/**
 * The music resources: the menu music and the music of the play screen. Their entries are
 * SoundPacks.clip byte arrays.
 */
public final class SoundBank {
	public ObjectSlot menuMusic;
	public ObjectSlot gameMusic;

	public final boolean isReady() {
		return this.menuMusic != null && this.menuMusic.isActive();
	}

	/**
	 * Entry i of the game music when that holds it, otherwise of the menu music; null if neither.
	 */
	public final byte[] clip(int i) {
		byte[] data = entry(this.gameMusic, i);
		return data != null ? data : entry(this.menuMusic, i);
	}

	private static byte[] entry(ObjectSlot slot, int i) {
		if (slot == null || !slot.isActive() || i >= slot.current.objectTotal) {
			return null;
		}
		return (byte[]) slot.current.getObject(i);
	}
}
