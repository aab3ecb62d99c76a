/**
 * The sound manager: the sound-on setting, the music bank, and the music and jingles it plays
 * on the scheduler's channel. Clip i is entry i of the music resources (SoundBank.clip): 0 the
 * menu music, 2 + level the game music, 12 the round jingle.
 */
public final class MusicController {
	public SoundBank bank = new SoundBank();
	public boolean musicStarted;
	public boolean soundOn = true;

	/**
	 * Plays clip from its start, in place of what the channel played; nothing while sound is off.
	 * A looping clip is pending: it plays on after a sound that took its player. queued is unused.
	 */
	public final void play(int clip, boolean loop, boolean queued) {
		byte[] data = this.bank.clip(clip);
		if (!this.soundOn || data == null) {
			return;
		}
		Channel channel = Game.getScheduler().slots[0];
		this.stop();
		SoundClip source = channel.source;
		if (source.handle.data != data) {
			source.handle.release();
			source = new SoundClip(data);
		}
		channel.pending = loop;
		channel.play(source, loop);
	}

	public final void stop() {
		Channel channel = Game.getScheduler().slots[0];
		channel.pending = false;
		channel.player.rewind();
	}

	public final void setEnabled(boolean enabled) {
		this.soundOn = enabled;
		if (!enabled) {
			this.stop();
		}
	}

	/**
	 * Writes the settings and progress to the record store.
	 */
	public final void save() {
		Game.host.controller.flushEffects();
	}
}
