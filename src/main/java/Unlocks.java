/**
 * Which shared resource groups the cache holds: bit 1 the language group (texts of the menus,
 * the shared sheet and the wallpaper sheet), bit 2 the menu group (background, menu texts, focus
 * marker and menu music).
 */
public final class Unlocks {
	public static final int[] LANGUAGE_GROUP = { -2145550282, 1736757, 983070 };
	public static final int[] MENU_GROUP = { 360459, -2145386441, 32769, 393228 };
	public int flags;

	/**
	 * Sets each bit from what the cache holds now.
	 */
	public final void refresh() {
		Cache cache = Game.host.controller.model.cache;
		this.flags = 0;
		if (holdsAll(cache, LANGUAGE_GROUP)) {
			this.flags |= 1;
		}
		if (holdsAll(cache, MENU_GROUP)) {
			this.flags |= 2;
		}
	}

	private static boolean holdsAll(Cache cache, int[] ids) {
		for (int n = 0; n < ids.length; n++) {
			if (cache.slots[ids[n] & 0x7fff] == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops the menu group and its sound, for a screen that needs the memory. The language group
	 * stays: the play screen reads its texts and wallpapers.
	 */
	public final void reset() {
		GameContext2 model = Game.host.controller.model;
		for (int n = 0; n < MENU_GROUP.length; n++) {
			model.cache.evict(MENU_GROUP[n]);
		}
		model.audio.release((byte) 1, 1);
		// the menu music went with the group: the next menu screen asks for it again
		model.sound.bank.menuMusic = null;
		this.flags &= ~2;
	}
}
