/**
 * Pack content (see PackGen).
 */
final class MenuPacks implements PackGen.Content {
	public void plain(PackGen.Pack pack) {
	}

	public void localized(PackGen.Pack pack) {
	}
}
