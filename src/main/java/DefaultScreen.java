/**
 * An EventHandler subclass that adds only a no-argument constructor.
 */
public final class DefaultScreen extends EventHandler {
	public DefaultScreen() {
	}
}
