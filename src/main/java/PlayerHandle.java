import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Audio bytes with their MIME type, and the player made from them on demand.
 */
public final class PlayerHandle {
	public Player player;
	public String key;
	public byte[] data;

	public final void create() {
		try {
			this.player = Manager.createPlayer(new ByteArrayInputStream(this.data), this.key);
			this.player.addPlayerListener(Game.getScheduler().pool);
			this.player.realize();
		} catch (Exception e) {
			this.player = null;
		}
	}

	/**
	 * Makes the player when there is none or the last one was closed; false when none can be made.
	 */
	public final boolean ready() {
		if (this.player != null && this.player.getState() == Player.CLOSED) {
			this.release();
		}
		if (this.player == null) {
			this.create();
		}
		return this.player != null;
	}

	/**
	 * 200 (realized) while there is no player.
	 */
	public final int getState() {
		return this.player == null ? Player.REALIZED : this.player.getState();
	}

	public final void release() {
		if (this.player != null) {
			Game.getScheduler().pool.remove(this);
			this.player.close();
			this.player = null;
		}
	}
}
