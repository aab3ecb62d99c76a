/*
 * Drives the menus of the running MIDlet through the Emu harness. Each test starts at the main
 * menu, presses keys or posts commands, then reads the model, the active screen or the cache.
 * choose walks a selection list to an item one key at a time and selects it, next waits for a
 * screen change, and locale swaps the platform locale and returns the old value so it can be
 * restored. Every test shares one started MIDlet, so tests that change the language or key layout
 * set it back at the end.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/**
 * The start, the main menu and the screens it opens, settings and language, the help, about and
 * text screens, reset, quit and the key codes, played with keys; then the rules they rest on.
 */
public class MenuTest {
	static GameContext2 model() {
		return Emu.root().model;
	}

	static void post(int command) {
		// The same lock Emu.frames takes around each frame, so a command never runs in the middle
		// of a frame.
		synchronized (Game.host) {
			model().dispatcher.handleKey(command);
		}
	}

	/** On a list screen, moves to the item of command, selects it and waits for kind. */
	static StageScreen choose(int command, int kind) {
		SelectionList list = Emu.active().choiceList;
		int target = Game.indexOfCommand(list, command);
		assertTrue("no item " + command, target >= 0);
		// list.selected is read again after every key; the loop relies on each DOWN or UP moving
		// the selection by one item.
		while (list.selected != target) {
			Emu.key(list.selected < target ? Emu.DOWN : Emu.UP);
		}
		Emu.key(Emu.FIRE);
		return Emu.waitFor(kind);
	}

	/** Runs frames until another screen holds the input. */
	static StageScreen next(StageScreen shown) {
		// Waits up to 500 frames (15 s at 30 ms each). If nothing changes, it returns whatever is
		// active then and leaves the check to the caller's assertions.
		for (int n = 0; n < 500 && (Emu.active() == shown || Emu.active() == null); n++) {
			Emu.frames(1);
		}
		return Emu.active();
	}

	static String text(TextBox box) {
		Text t = ((Label) box.lineAt(0)).text;
		return Game.toText(t, 0, Game.length(t.chars));
	}

	static String locale(String value) {
		String old = System.getProperty("microedition.locale");
		// null removes the property, so restoring a locale that was unset leaves it unset again.
		if (value == null) {
			System.clearProperty("microedition.locale");
		} else {
			System.setProperty("microedition.locale", value);
		}
		return old;
	}

	@Test
	public void startAsksForSoundThenShowsLogosSplashAndMenu() {
		Emu.mainMenu();
		assertNull("boot stages done", model().bootStages);
		assertTrue("first sheet", model().spinner.target.isActive());
		Game.clearUntil(0, model().screens);
		model().languages.mode = 3;
		model().sound.soundOn = false;
		post(-55);
		Emu.waitFor(13);
		Emu.key(Emu.FIRE);
		assertTrue(SettingsAccess.isEnabled());
		int[] types = { 3, 2, 4, 8 }, shown = { 3000, 3000, 6000 };
		StageScreen s = Emu.active();
		// since holds the time the previous screen appeared. For n = 1 the check is that the type
		// 3 screen stayed at least 3000 ms; for n = 3, that the type 4 screen stayed at least 6000
		// ms.
		for (int n = 0, since = 0; n < 4; since = Emu.time, n++) {
			s = next(s);
			assertEquals(types[n], s.stageType);
			assertTrue(n == 0 || Emu.time - since >= shown[n - 1]);
		}
		assertEquals(7, s.screenKind);
	}

	@Test
	public void unknownLocaleAsksForTheLanguageFirst() {
		Emu.mainMenu();
		String old = locale("xx-XX");
		model().languages.mode = 2;
		Game.clearUntil(0, model().screens);
		post(-55);
		StageScreen s = Emu.waitFor(6);
		// The old locale goes back before any assertion can fail.
		locale(old);
		assertEquals(7, s.stageType);
		assertEquals(-43, s.rightKey.sprite.command);
		// Choosing -79 selects language 3, sets mode 3 and goes on to the kind 13 screen.
		choose(-79, 13);
		assertEquals(3, SettingsAccess.getSelected());
		assertEquals(3, model().languages.mode);
	}

	@Test
	public void mainMenuItemsOpenWhatTheyName() {
		int[] commands = { 19, -4, -12, -1, -14, -18, -19, -15 }, kinds = { 3, 5, 14, 16, 11, 2, 4, 9 };
		for (int n = 0; n < commands.length; n++) {
			// The -18 item is tried only when the menu lists it; choose fails on any other missing
			// command.
			if (Game.indexOfCommand(Emu.mainMenu().choiceList, commands[n]) >= 0 || commands[n] != -18) {
				choose(commands[n], kinds[n]);
			}
		}
		Emu.mainMenu();
		choose(-1, 16);
		int[] help = { -13, -17, -21 }, helpKinds = { 18, 8, 10 };
		for (int n = 0; n < 3; n++) {
			choose(help[n], helpKinds[n]);
			// The first two help pages go back with the right soft key and the third with FIRE,
			// each to the help list (kind 16).
			Emu.key(n == 2 ? Emu.FIRE : Emu.SOFT_RIGHT);
			Emu.waitFor(16);
		}
	}

	@Test
	public void settingsToggleSoundAndGhostAndChangeTheLanguage() {
		Emu.mainMenu();
		choose(-12, 14);
		// LEFT and RIGHT switch the focused setting off and on; DOWN moves focus to the ghost
		// setting.
		Emu.key(Emu.LEFT);
		assertFalse(SettingsAccess.isEnabled());
		Emu.key(Emu.RIGHT);
		assertTrue(SettingsAccess.isEnabled());
		Emu.key(Emu.DOWN);
		Emu.key(Emu.LEFT);
		assertFalse(model().selection.ghostShown);
		Emu.key(Emu.RIGHT);
		assertTrue(model().selection.ghostShown);
		assertEquals(16, choose(-6, 6).stageType);
		choose(-81, 14);
		assertEquals(18, SettingsAccess.getSelected());
		Cache cache = model().cache;
		// Worked: 18 << 16 | 0x4000 | 54 = 1179648 + 16384 + 54 = 1196086.
		assertEquals(18 << 16 | 0x4000 | 54, cache.slots[54].elapsed);
		assertNull("old language dropped", cache.slots[55].current);
		// Puts language 3 back, the value the other tests expect.
		model().options.setSelected((short) 3);
	}

	@Test
	public void helpAboutAndTextPagesScrollAndPage() {
		Emu.mainMenu();
		String about = text(choose(-14, 11).textbox);
		assertTrue(about, about.indexOf("Version 1.21.28") >= 0 && about.indexOf("ERROR") < 0);
		Emu.mainMenu();
		choose(-1, 16);
		StageScreen topics = choose(-13, 18);
		String first = text(topics.textbox);
		Emu.key(Emu.DOWN);
		assertFalse(first.equals(text(topics.textbox)));
		// RIGHT pages the topic text, so offsetY leaves 0.
		Emu.key(Emu.RIGHT);
		assertTrue(topics.textbox.offsetY > 0);
		Emu.key(Emu.SOFT_RIGHT);
		Emu.waitFor(16);
		TextBox page = choose(-17, 8).textbox;
		Emu.key(Emu.DOWN);
		Emu.key(Emu.DOWN);
		// TextBox.scrollBy shows both arrows only while offsetY lies strictly between 0 and the
		// scroll limit.
		assertTrue(page.offsetY > 0 && page.nextArrow.visible && page.prevArrow.visible);
	}

	@Test
	public void resetProgressAfterConfirming() {
		Emu.mainMenu();
		ProgressTracker progress = model().tournament;
		progress.level = 4;
		progress.streak = 2;
		choose(-12, 14);
		StageScreen confirm = choose(-29, 9);
		// -50 is the command that clears the record list. FIRE picks it, and settings come back
		// with level 1 and streak 0.
		assertEquals(-50, confirm.choiceList.itemAt(0).command);
		Emu.key(Emu.FIRE);
		Emu.waitFor(14);
		assertEquals(1, progress.level);
		assertEquals(0, progress.streak);
	}

	@Test
	public void quitAsksFirstAndNoGoesBack() {
		Emu.mainMenu();
		StageScreen confirm = choose(-15, 9);
		assertEquals(-43, confirm.choiceList.itemAt(0).command);
		assertEquals(-44, confirm.choiceList.itemAt(1).command);
		// DOWN moves from -43 to -44, so FIRE answers no and the main menu returns.
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		Emu.waitFor(7);
	}

	@Test
	public void codesRunAfterHoldingZero() {
		Emu.mainMenu();
		CodeInput input = model().codeInput;
		Game.keyHandler.keyPressed(Canvas.KEY_NUM0);
		// 40 frames are 1200 ms of virtual time, long enough for the hold to open code input in
		// key layout mode 1.
		Emu.frames(40);
		Game.keyHandler.keyReleased(Canvas.KEY_NUM0);
		assertTrue(input.active);
		assertEquals(1, model().keyLayout.mode);
		for (int d : new int[] { 8, 7, 8, 9, 0, 2 }) {
			Emu.digit(d);
		}
		assertEquals(model().languages.allowed[2], SettingsAccess.getSelected());
		model().options.setSelected((short) 3);
		Emu.digit(1);
		// A 1 is dropped at once because no code starts with it, so the buffer stays empty.
		assertEquals("no code starts with 1", 0, input.length);
		for (int d : new int[] { 8, 7, 9, 0, 0, 2, 3 }) {
			Emu.digit(d);
		}
		Emu.waitFor(12);
		// Runs 110 frames (3300 ms) after the kind 12 screen; by then the input has closed and the
		// layout is mode 3.
		Emu.frames(110);
		assertFalse(input.active);
		assertEquals(3, model().keyLayout.mode);
		Emu.mainMenu();
		Game.host.seed = 1;
		Game.keyHandler.keyPressed(Canvas.KEY_NUM0);
		Emu.frames(40);
		Game.keyHandler.keyReleased(Canvas.KEY_NUM0);
		for (int d : new int[] { 8, 4, 7, 7, 8, 7, 9, 0, 0, 1, 6 }) {
			Emu.digit(d);
		}
		StageScreen s = Emu.waitFor(17);
		// The shown text must end with entry 8 of the screen's resource table, and RIGHT moves it
		// on to entry 9.
		assertTrue("page 8 shown", text(s.textbox).endsWith(page(s, 8)));
		Emu.key(Emu.RIGHT);
		assertTrue("the page after it", text(s.textbox).endsWith(page(s, 9)));
	}

	static String page(StageScreen s, int entry) {
		Text t = (Text) s.resourceTable.getObject(entry);
		return Game.toText(t, 0, Game.length(t.chars));
	}

	@Test
	public void packReadingCompactShortsAndReferences() {
		Emu.mainMenu();
		ObjectReader r = new ObjectReader();
		r.stream = new DataInput(Game.text("gamelib"));
		// Eight bytes decode in order to four compact shorts: -1, 129, -100 and 20000.
		r.stream.buffer = new byte[] { (byte) 0xFE, 3, 2, 57, (byte) 0xFE, 65, 57, 2 };
		r.stream.position = 0;
		assertEquals(-1, r.readCompactShort());
		assertEquals(129, r.readCompactShort());
		assertEquals(-100, r.readCompactShort());
		assertEquals(20000, r.readCompactShort());
		ObjectSlot slot = Game.load(1376298);
		// frame loads the queued reader only when the cache is not busy, so one frame is needed
		// before slot.current is read.
		Emu.frames(1);
		ObjectReader settings = slot.current;
		Button sound = ((SelectionList) settings.getObject(3)).itemAt(0);
		// Three paths must reach one instance: sheet entry 4, the first sound item's target and
		// that item's child 1.
		assertSame(settings.getObject(4), sound.target);
		assertSame(sound.target, sound.childAt(1));
		Game.release(slot);
	}

	@Test
	public void keysMapToSlotsPerLayout() {
		Emu.mainMenu();
		MainCanvas canvas = Game.keyHandler;
		assertEquals(12, canvas.slotOf(Canvas.KEY_NUM5));
		assertEquals(17, canvas.slotOf(Canvas.KEY_STAR));
		assertEquals(24, canvas.slotOf(Emu.SOFT_LEFT));
		assertEquals(20, canvas.slotOf(Emu.FIRE));
		InputHandler root = Emu.root();
		// InputHandler.slotOf maps canvas slots per key layout. Here 12 and 20 both give 5, and in
		// mode 2 slot 15 maps to itself.
		assertEquals(5, root.slotOf(12));
		assertEquals(5, root.slotOf(20));
		assertEquals(2, root.slotOf(15));
		assertEquals(6, root.slotOf(25));
		model().keyLayout.setMode(2);
		assertEquals(15, root.slotOf(15));
		// Sets layout mode 3 again for the tests after this one.
		model().keyLayout.setMode(3);
	}

	@Test
	public void screenStackAndChangePhases() {
		StageScreen menu = Emu.mainMenu();
		post(-14);
		StageScreen about = Emu.waitFor(11);
		assertSame(menu, about.parentStage);
		assertEquals(6, about.changePhase);
		// With about opened over it, the menu is its parent stage, loses its touch area and stays
		// at change phase 0 while about is at 6.
		assertNull("menu taken out", menu.touchArea);
		assertEquals(0, menu.changePhase);
		Emu.key(Emu.SOFT_RIGHT);
		assertSame(menu, Emu.waitFor(7));
		assertEquals(1, model().screens.size);
		// After going back, one screen remains on the stack and the focus is on the menu's first
		// item.
		assertSame(menu.choiceList.itemAt(0), Emu.root().currentNode);
	}

	@Test
	public void languageFallsBackToTheDefault() {
		Emu.mainMenu();
		model().options.setSelected((short) 99);
		// An out-of-range selection reads back as 3. detectLocale gives 18 for de-DE and 2 for an
		// unknown locale.
		assertEquals(3, SettingsAccess.getSelected());
		String old = locale("de-DE");
		assertEquals(18, Game.detectLocale());
		locale("xx");
		assertEquals(2, Game.detectLocale());
		locale(old);
	}
}
