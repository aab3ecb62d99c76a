/**
 * The sound manager: the sound-on setting (muted true means sound is on), the music bank, and
 * the music and jingles it plays on the scheduler's channel. Clip i is entry i of the music
 * resources: 0 the menu music, 2 + level the game music, 12 the round jingle.
 */
public final class MusicController {
	public SoundBank bank = new SoundBank();
	public boolean musicStarted;
	public boolean muted = true;

	public final void play(int clip, boolean loop, boolean queued) {
		// TODO sound
	}

	public final void stop() {
		// TODO sound
	}

	public final void setEnabled(boolean enabled) {
		this.muted = enabled;
		if (!enabled) {
			this.stop();
		}
	}

	/**
	 * Writes the settings and progress to the record store.
	 */
	public final void save() {
		((InputHandler) Game.host.controller).flushEffects();
	}
}
