/**
 * Pack content (see PackGen).
 */
final class StorePacks implements PackGen.Content {
	public void plain(PackGen.Pack pack) {
	}

	public void localized(PackGen.Pack pack) {
	}
}
