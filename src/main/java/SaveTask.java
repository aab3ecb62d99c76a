/**
 * Writes the saved data at once.
 */
public final class SaveTask {
	public SaveTask() {
		Game.host.controller.flushEffects();
	}
}
