/**
 * The store texts of sheet 327690 and the store state: mode (0 off), buy and catalogue modes, the
 * listed items, the purchases made and the product key of the links.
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
		// TODO store
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final boolean isOnline() {
		return false;
	}

	public final Text[] list() {
		return this.items;
	}

	public final void applyList(Text[] all) {
		// TODO store
	}

	/**
	 * True when the property value is not empty.
	 */
	public static boolean hasValue(Text value) {
		return Game.length(value.chars) > 0;
	}
}
