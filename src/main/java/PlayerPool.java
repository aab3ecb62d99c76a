import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The prefetched players, stamped with counter so the oldest is evicted first. As the listener
 * of every player it replays the music channel when a sound ends while the music is pending.
 */
public final class PlayerPool implements PlayerListener {
	public PlayerHandle[] slots = new PlayerHandle[1];
	public int[] stamps = new int[1];
	public int counter;

	public final void remove(PlayerHandle handle) {
		for (int n = 0; n < this.slots.length; n++) {
			if (this.slots[n] == handle) {
				this.slots[n] = null;
			}
		}
	}

	/**
	 * Acts on end of media and stop, for a player back at 300 (prefetched) only. The channels are
	 * searched first, then the pool; the sound found is wound back to its start, and the channel of
	 * the same index plays again when it is pending.
	 */
	public final void playerUpdate(Player player, String event, Object data) {
		if (event != PlayerListener.END_OF_MEDIA && event != PlayerListener.STOPPED) {
			return;
		}
		Channel[] channels = Game.getScheduler().slots;
		Game.acquireLock();
		try {
			if (player.getState() == Player.PREFETCHED) {
				for (int group = 0; group < 2; group++) {
					int count = group == 0 ? channels.length : this.slots.length;
					for (int n = 0; n < count; n++) {
						PlayerHandle entry = group == 0 ? channels[n].source.handle : this.slots[n];
						if (entry != null && entry.player == player) {
							try {
								player.setMediaTime(0L);
							} catch (Exception e) {
							}
							if (n < channels.length && channels[n].pending) {
								channels[n].player.sync();
							}
							return;
						}
					}
				}
			}
		} finally {
			Game.releaseLock();
		}
	}
}
