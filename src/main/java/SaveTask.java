/**
 * Writes the saved data at once.
 */
public final class SaveTask {
	public SaveTask() {
		((InputHandler) Game.host.controller).flushEffects();
	}
}
