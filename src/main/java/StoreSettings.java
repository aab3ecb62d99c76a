/**
 * The store texts of sheet 327690 and the store state: mode (0 off), buy and catalogue modes, the
 * listed items, the purchases made and the product key of the links. Sheet entries: 0 the product
 * key, 1 to 3 the mode, buy mode and catalogue mode (Integer), then the keys of the items in
 * store order.
 */
public final class StoreSettings {
	public ObjectSlot sheet;
	public Text key;
	public int mode;
	public int buyMode;
	public int catMode;
	public Text[] items = new Text[0];
	public int itemCount;
	public int maxItems;
	public java.util.Vector purchases = new java.util.Vector();
	public boolean linkShown;

	public final void parse() {
		ObjectReader table = this.sheet.current;
		this.key = (Text) table.getObject(0);
		this.mode = ((Integer) table.getObject(1)).intValue();
		this.buyMode = ((Integer) table.getObject(2)).intValue();
		this.catMode = ((Integer) table.getObject(3)).intValue();
		this.applyList(this.list());
		this.maxItems = this.items.length;
		this.itemCount = this.maxItems;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * True when the application may open links: Browser-Launch-Enabled is exactly "1".
	 */
	public final boolean isOnline() {
		Text value = Game.appProperty(Game.text("Browser-Launch-Enabled"));
		return "1".equals(Game.toText(value, 0, Game.length(value.chars)));
	}

	/**
	 * Every item of the store texts, in their order.
	 */
	public final Text[] list() {
		ObjectReader table = this.sheet.current;
		Text[] all = new Text[table.objectTotal - 4];
		for (int n = 0; n < all.length; n++) {
			all[n] = (Text) table.getObject(4 + n);
		}
		return all;
	}

	/**
	 * Lists the items in the given order; itemCount says how many of them the store shows.
	 */
	public final void applyList(Text[] all) {
		this.items = all;
	}

	/**
	 * True when the property value is not empty.
	 */
	public static boolean hasValue(Text value) {
		return Game.length(value.chars) > 0;
	}
}
