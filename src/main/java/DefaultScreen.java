/**
 * Adds nothing to BaseScreen.
 */
public final class DefaultScreen extends BaseScreen {
	public DefaultScreen() {
	}
}
