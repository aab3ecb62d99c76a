/**
 * Resource slots kept between screens, one per resource index, and the pack tables the
 * resources are read from. A localized resource (negative id) comes from the pack of the
 * current language and remembers that language in its key (language << 16 | 0x4000 | index).
 * busy is set while a screen is being set up; queued readers are loaded once it is clear.
 */
public final class Cache {
	public ObjectSlot[] slots = new ObjectSlot[58];
	public boolean busy;
	public OffsetTable plain;
	public OffsetTable localized;
	public int localizedLanguage = -1;

	private OffsetTable table(boolean local) {
		if (!local) {
			if (this.plain == null) {
				this.plain = new OffsetTable(Game.text("gamelib"));
			}
			return this.plain;
		}
		int language = SettingsAccess.getSelected();
		if (this.localized == null || this.localizedLanguage != language) {
			this.localized = new OffsetTable(Game.text("gamelib" + language));
			this.localizedLanguage = language;
		}
		return this.localized;
	}

	private static int key(int id) {
		int index = id & 0x7fff;
		return id < 0 ? SettingsAccess.getSelected() << 16 | 0x4000 | index : index;
	}

	private boolean holds(int id) {
		ObjectSlot slot = this.slots[id & 0x7fff];
		return slot != null && slot.current != null && slot.elapsed == key(id);
	}

	/**
	 * The cached slot of id, or a new slot whose reader is queued on host.pendingReaders.
	 */
	public final ObjectSlot open(int id) {
		if (this.holds(id)) {
			return this.slots[id & 0x7fff];
		}
		ObjectSlot slot = new ObjectSlot();
		slot.elapsed = key(id);
		ObjectReader reader = new ObjectReader();
		reader.state = 1;
		reader.pool = this.table(id < 0);
		reader.tableIndex = (short) (id & 0x7fff);
		slot.current = reader;
		Game.host.pendingReaders.addElement(reader);
		return slot;
	}

	/**
	 * Loads id, unless already held in the current language, and keeps it until evicted.
	 */
	public final void execute(int id) {
		this.pin(id);
	}

	public final ObjectSlot pin(int id) {
		int index = id & 0x7fff;
		if (!this.holds(id)) {
			ObjectSlot slot = this.open(id);
			slot.delay = index;
			this.slots[index] = slot;
		}
		return this.slots[index];
	}

	public final void evict(int id) {
		int index = id & 0x7fff;
		if (this.slots[index] != null) {
			this.slots[index].clear();
			this.slots[index] = null;
		}
	}
}
