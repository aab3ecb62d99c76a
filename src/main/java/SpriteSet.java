/**
 * The saved data: the record set written to (records) and the one read beside it at start
 * (backup). Section 0 holds the sound and language settings, 1 the round progress, 2 the play
 * selection. recordList is the record list that -50 clears.
 */
public final class SpriteSet {
	public RecordSet records;
	public RecordSet backup;
	public RecordList recordList;

	public SpriteSet() {
		int[] sizes = new int[] { 18, 180, 10 };
		this.records = new RecordSet("a", sizes);
		this.backup = new RecordSet("b", sizes);
		this.recordList = this.records.data;
	}

	/**
	 * Writes the section from the model into its buffer, in the layout InputHandler reads at
	 * start: 0 sound byte, language int, language mode int; 1 streak int, level byte, dirty byte;
	 * 2 mode byte, opponent mask int, ghost byte.
	 */
	public final void store(int section) {
		GameContext2 model = Game.host.controller.model;
		DataBuffer out = this.records.get(section);
		out.position = 0;
		if (section == 0) {
			out.writeByte((byte) (model.sound.soundOn ? 1 : 0));
			out.writeInt(model.languages.selected);
			out.writeInt(model.languages.mode);
		} else if (section == 1) {
			out.writeInt(model.tournament.streak);
			out.writeByte(model.tournament.level);
			out.writeByte((byte) (model.tournament.dirty ? 1 : 0));
		} else {
			out.writeByte(model.selection.mode);
			out.writeInt(model.selection.mask);
			out.writeByte((byte) (model.selection.ghostShown ? 1 : 0));
		}
		out.setFlag(true);
	}

	/**
	 * Marks the section to be written with the next save.
	 */
	public final void markDirty(int section) {
		this.records.get(section).dirty = true;
	}
}
