/**
 * A playback channel: the clip it holds and the player that plays it.
 */
public final class Channel {
	public SoundClip source;
	public SoundPlayer player = new SoundPlayer();
	public boolean repeat;
	public boolean pending;
}
