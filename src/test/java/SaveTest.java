/*
 * Checks that settings and progress survive a simulated restart: values are changed through the
 * running emulator, saved by the frames that follow, overwritten in memory, and then read back
 * into a fresh SpriteSet at boot stage 4. The first record of a set is a big-endian write count,
 * and later records are fixed-size sections. The set with the higher count wins, and a section it
 * lacks is taken from the other set.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/**
 * Saved data: the settings and progress are written to the record store and read back at the next
 * start; the rules of the record layout, the versions and the merge of the two record sets.
 */
public class SaveTest {
	/** Starts over as the next start does: a new SpriteSet read by boot stage 4. */
	static void restart() {
		InputHandler root = Emu.root();
		// A fresh SpriteSet drops what was loaded, so anything seen afterwards must come from the
		// record store.
		root.model.profile = new SpriteSet();
		// frames run before boot stage 4 reads the saved data
		Emu.frames(1);
		// The stack holds 8 below 4, and top = 1 indexes the 4, so the dispatch below handles boot
		// stage 4 with 8 beneath it.
		KeyStack stages = new KeyStack();
		stages.stack = new int[] { 8, 4 };
		stages.top = 1;
		root.model.bootStages = stages;
		root.dispatchAction(0, 0);
	}

	static byte[] record(String name, int id) throws Exception {
		// The false flag opens an existing store without creating one; MIDP record ids start at 1.
		RecordStore store = RecordStore.openRecordStore(name, false);
		byte[] data = store.getRecord(id);
		store.closeRecordStore();
		return data;
	}

	@Test
	public void settingsAndProgressComeBackAtTheNextStart() throws Exception {
		Emu.mainMenu();
		GameContext2 model = Emu.root().model;
		synchronized (Game.host) {
			model.dispatcher.handleKey(-35);
			model.options.setSelected((short) 17);
			SettingsAccess.setMode((short) 17);
			model.tournament.level = 3;
			model.selection.mask = 5;
		}
		// Two frames let the changed values be written before they are overwritten in memory.
		Emu.frames(2);
		// The values are overwritten in memory just before restart, so the asserts can pass only
		// if restart reads back what was saved.
		synchronized (Game.host) {
			model.sound.soundOn = true;
			model.options.setSelected((short) 3);
			model.tournament.level = 1;
			model.selection.mask = 0;
			restart();
		}
		assertFalse(model.sound.soundOn);
		assertEquals(17, SettingsAccess.getSelected());
		assertEquals(17, model.languages.mode);
		assertEquals(3, model.tournament.level);
		assertEquals(5, model.selection.mask);
		// Sets the sound, option, mode, level and mask values back with -34, and lets two frames
		// save them.
		synchronized (Game.host) {
			model.dispatcher.handleKey(-34);
			model.options.setSelected((short) 3);
			SettingsAccess.setMode((short) 2);
			model.tournament.level = 1;
			model.selection.mask = 0;
		}
		Emu.frames(2);
	}

	@Test
	public void eachWriteStoresTheSectionsAndCountsTheVersionUp() throws Exception {
		Emu.mainMenu();
		GameContext2 model = Emu.root().model;
		int version = model.profile.records.version;
		synchronized (Game.host) {
			model.languages.selected = 18;
			model.languages.mode = 2;
		}
		Emu.frames(1);
		// Record 1 holds the write count as a big-endian int, and one frame with a change raises
		// it by exactly one.
		byte[] count = record("a", 1);
		assertEquals(version + 1, count[0] << 24 | (count[1] & 255) << 16 | (count[2] & 255) << 8 | count[3] & 255);
		// Record 2 is an 18-byte section: byte 0 is 1, then selected (18) and mode (2) follow as
		// big-endian ints in bytes 1 to 8.
		byte[] section = record("a", 2);
		assertEquals(18, section.length);
		assertArrayEquals(new byte[] { 1, 0, 0, 0, 18, 0, 0, 0, 2 }, java.util.Arrays.copyOf(section, 9));
		// After a further frame with no change, the in-memory count still matches the stored one.
		Emu.frames(1);
		assertEquals(version + 1, model.profile.records.version);
		synchronized (Game.host) {
			// Puts selected back to 3 and saves it, so 18 does not stay in store a.
			model.languages.selected = 3;
		}
		Emu.frames(1);
	}

	@Test
	public void theNewerSetWinsAndTakesWhatItLacksFromTheOther() throws Exception {
		Emu.mainMenu();
		GameContext2 model = Emu.root().model;
		// Set b gets the count bytes 0,0,0x7f,0, which read as 0x7f00 = 32512. Its first section
		// has only 3 bytes, too short to load, and its 180-byte progress section has byte 4 set to
		// 4.
		RecordStore b = RecordStore.openRecordStore("b", true);
		b.addRecord(new byte[] { 0, 0, 0x7f, 0 }, 0, 4);
		b.addRecord(new byte[3], 0, 3);
		byte[] progress = new byte[180];
		progress[4] = 4;
		b.addRecord(progress, 0, 180);
		b.closeRecordStore();
		synchronized (Game.host) {
			// The two frames save -35 into set a, and soundOn is then set true in memory only.
			model.dispatcher.handleKey(-35);
		}
		Emu.frames(2);
		synchronized (Game.host) {
			model.sound.soundOn = true;
			restart();
		}
		// b is deleted after restart has read it; the loaded model keeps the name b.
		RecordStore.deleteRecordStore("b");
		assertEquals("b", model.profile.records.name);
		// Level 4 comes from b, which wins by its higher count, while soundOn comes back false
		// from set a because b's first section is too short.
		assertEquals(4, model.tournament.level);
		assertFalse(model.sound.soundOn);
		synchronized (Game.host) {
			// With b gone, restart reads set a alone, after which the settings and level are set
			// back.
			restart();
			model.dispatcher.handleKey(-34);
			model.tournament.level = 1;
		}
		assertEquals("a", model.profile.records.name);
		Emu.frames(2);
	}

	@Test
	public void aMissingOrShortRecordLeavesTheDefaults() throws Exception {
		Emu.start();
		// Store c has count 5, a 17-byte first section and no progress record. Given section sizes
		// 18 and 180, sync reads the count but marks neither section present.
		RecordStore c = RecordStore.openRecordStore("c", true);
		c.addRecord(new byte[] { 0, 0, 0, 5 }, 0, 4);
		c.addRecord(new byte[17], 0, 17);
		c.closeRecordStore();
		RecordSet set = new RecordSet("c", new int[] { 18, 180 });
		set.sync(0);
		RecordStore.deleteRecordStore("c");
		assertEquals(5, set.version);
		assertFalse(set.has(0));
		assertFalse(set.has(1));
	}
}
