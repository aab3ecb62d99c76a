/**
 * The audio mixer: the pool of prefetched players, the playback channel, the global mute and the
 * master volume.
 */
public final class Scheduler {
	public PlayerPool pool = new PlayerPool();
	public Channel[] slots = new Channel[] { new Channel() };
	public boolean muted;
	public int masterVolume = 255;
}
