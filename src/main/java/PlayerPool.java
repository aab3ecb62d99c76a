import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The prefetched players, stamped with counter so the oldest is evicted first.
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

	public final void playerUpdate(Player player, String event, Object data) {
		// TODO sound
	}
}
