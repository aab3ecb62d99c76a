/**
 * The music resources: the menu music and the music of the play screen.
 */
public final class SoundBank {
	public ObjectSlot menuMusic;
	public ObjectSlot gameMusic;

	public final boolean isReady() {
		return this.menuMusic != null && this.menuMusic.isActive();
	}
}
