/**
 * Pack content (see PackGen).
 */
final class PlayPacks implements PackGen.Content {
	public void plain(PackGen.Pack pack) {
	}

	public void localized(PackGen.Pack pack) {
	}
}
