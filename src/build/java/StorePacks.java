/**
 * Pack content (see PackGen): the store texts 327690 (index 10; see StoreSettings) and the store
 * screen 1703988 (index 52). Store screen entries: 0 to 2 the frame, 3 the item list, 4 the
 * options list, 5 and 6 the buy and catalogue buttons, 7 the title, 9 the detail, 10 the item
 * count, 11 on the titles, 14 on the details, 20 on the keys of the items.
 */
final class StorePacks implements PackGen.Content {
	static final String[] KEYS = { "GAME1", "GAME2", "GAME3" };

	public void plain(PackGen.Pack pack) {
		PackGen.Entry texts = pack.entry(10);
		texts.add(new PackGen.Txt("GAME1")).add(new PackGen.Int(1)).add(new PackGen.Int(0)).add(new PackGen.Int(0));
		for (String key : KEYS) {
			texts.add(new PackGen.Txt(key));
		}
		PackGen.Entry e = pack.entry(52);
		PackGen.Cont cursor = PackGen.frame(e, "Store", -31, "Select", -44, "Back");
		PackGen.SList options = new PackGen.SList().at(4, 120, 120, 24);
		PackGen.SList items = new PackGen.SList().at(4, 18, 120, 36);
		for (int n = 0; n < KEYS.length; n++) {
			PackGen.Btn item = PackGen.button(-31, "Game " + (n + 1), 0, 0, n * 12, 120, 12);
			item.target = options;
			items.add(item);
			e.set(11 + n, new PackGen.Txt("Game " + (n + 1))).set(14 + n, new PackGen.Txt("Another game to play."));
			e.set(20 + n, new PackGen.Txt(KEYS[n]));
		}
		PackGen.Lbl title = PackGen.label("", PackGen.BOLD, 0, false, 4, 58, 120, 14);
		PackGen.Lbl detail = PackGen.label("", PackGen.SMALL, 0, true, 4, 74, 120, 44);
		cursor.add(items, options, title, detail);
		e.set(3, items).set(4, options).set(5, PackGen.button(-23, "Buy", 0, 0, 0, 120, 12));
		e.set(6, PackGen.button(-24, "More games", 0, 0, 0, 120, 12)).set(7, title).set(9, detail);
		e.set(10, new PackGen.Int(KEYS.length));
	}

	public void localized(PackGen.Pack pack) {
	}
}
