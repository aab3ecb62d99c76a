/**
 * A popup over the play screen that the host ticks while it is open.
 */
public abstract class BaseTask {
	public abstract void update(int time, int delta);
}
