/**
 * Base callback with a no-op resize and an onEvent that returns false.
 */
public class Listener {
	public void onResize(int width, int height) {
	}

	public boolean onEvent(Widget event, int x, int y) {
		return false;
	}
}
