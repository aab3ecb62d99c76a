/**
 * A playback channel: the clip it holds and the player that plays it. repeat is the looping of
 * the clip; pending marks a clip that plays on after another sound took its player.
 */
public final class Channel {
	public SoundClip source = new SoundClip(null);
	public SoundPlayer player = new SoundPlayer();
	public boolean repeat;
	public boolean pending;

	/**
	 * Plays clip from its start, looping or once. Nothing plays when no player can be made.
	 */
	public final void play(SoundClip clip, boolean loop) {
		this.player.rewind();
		this.source = clip;
		this.repeat = loop;
		this.player.player = clip.handle;
		if (clip.handle.ready()) {
			this.player.setLooping(loop);
			this.player.sync();
		}
	}
}
