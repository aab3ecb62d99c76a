/**
 * Pack content: the start, the menus and the message screens (see PackGen). Each screen's entry
 * holds what StageScreen reads for its kind: the frame (cursor and soft keys) at 0..2, then the
 * kind's own widgets and texts.
 */
final class MenuPacks implements PackGen.Content {
	static final String[] LANGUAGES = { "English", "Francais", "Deutsch", "Italiano", "Espanol" };

	public void plain(PackGen.Pack pack) {
		// 0: loading indicator; 1: focus marker; 11: menu background, its entry 0 the menu sound
		PackGen.Spr spinner = new PackGen.Spr().at(0, 0, 16, 16);
		spinner.frame = 34;
		pack.entry(0).set(0, spinner);
		pack.entry(1).set(0, PackGen.rect(48, 72, 144, 0, 0, 120, 14));
		pack.entry(11).set(0, SoundPacks.clip(40, 880));
		// 31, 33, 32: splash and logos (kind 15)
		logo(pack.entry(31), "Falling Blocks", "Stack the pieces,\nclear the lines.");
		logo(pack.entry(33), "A plain build", null);
		PackGen.Entry e = logo(pack.entry(32), null, null);
		PackGen.Lbl studio = PackGen.label("Logo", PackGen.BOLD, 1, false, 0, 0, 100, 20);
		((PackGen.Cont) e.objects.get(0)).add(studio);
		e.set(3, studio);
		languages(pack.entry(34));
		menu(pack.entry(37), "Help", -44, "Back", new int[] { -13, -17, -21 },
				new String[] { "Topics", "How to play", "Keys" });
		menu(pack.entry(38), "Main menu", -15, "Quit", new int[] { 19, -4, -12, -1, -14, -18, -19, -15 },
				new String[] { "Play", "Custom play", "Settings", "Help", "About", "Store", "More games", "Quit" });
		topics(pack.entry(39));
		about(pack.entry(40));
		e = pack.entry(41);
		textBox(e, PackGen.frame(e, "How to play", 0, "", -44, "Back"), 20, 124,
				"Pieces fall into the well. Move them with 4 and 6, turn them with 1, 3, 5, 7 or 9, drop "
						+ "them with 2 or slowly with 8, and hold one with 0.\n\nA full row clears. Each "
						+ "opponent adds a rule of its own: a target score, a number of lines, a column to fill, "
						+ "rising rows, hard blocks, coloured rows or a clock. Reach the goal before the stack "
						+ "reaches the top.\n\nA round is three matches. Win the newest round three times to open the next one.");
		hideLeft(e);
		settings(pack.entry(42));
		message(pack.entry(44));
		confirm(pack.entry(45), -44, "No").set(8, new PackGen.Txt("Quit the game?"))
				.set(9, new PackGen.Txt("Quit to the main menu?")).set(10, new PackGen.Txt("Reset all progress?"))
				.set(14, new PackGen.Txt("Open the link?"));
		confirm(pack.entry(48), -35, "No").set(15, new PackGen.Txt("Turn the sound on?"));
		e = pack.entry(51);
		PackGen.frame(e, null, -53, "OK", 0, "").add(
				PackGen.label("All rounds complete!\n\nWell played.", PackGen.BOLD, 1, true, 4, 50, 120, 60));
		hideRight(e);
		e = pack.entry(57);
		// the left soft key keeps its command (5 and fire press it here) but shows no label
		PackGen.frame(e, "Keys", -44, "", 0, "").add(PackGen.label("Menus: 2 4 6 8 or arrows move, 5 or fire"
				+ " selects.\nPlay: 4 6 move, 2 drops, 8 drops slowly, 1 3 5 7 9 * # turn, 0 holds, the right soft "
				+ "key pauses.\nHere: 5 or fire goes back.", PackGen.SMALL, 0, true, 4, 20, 120, 124));
		hideRight(e);
	}

	public void localized(PackGen.Pack pack) {
		String[] words = { "Resume", "Select", "Pause", "Continue", "Info", "OK", "Next" };
		for (int n = 0; n < words.length; n++) {
			pack.entry(56).set(n, new PackGen.Txt(words[n]));
		}
		pack.entry(56).set(27, new PackGen.Txt("Round"));
	}

	/** A timed screen without soft keys: a title and a line of text. */
	static PackGen.Entry logo(PackGen.Entry e, String title, String text) {
		PackGen.Cont c = PackGen.frame(e, null, 0, "", 0, "");
		if (title != null) {
			c.add(PackGen.label(title, PackGen.BOLD, 1, false, 0, 60, 128, 16));
		}
		if (text != null) {
			c.add(PackGen.label(text, PackGen.SMALL, 1, true, 4, 84, 120, 40));
		}
		hideLeft(e);
		return hideRight(e);
	}

	static PackGen.Entry hideLeft(PackGen.Entry e) {
		PackGen.Btn b = (PackGen.Btn) e.objects.get(1);
		b.checked = false;
		b.visible = false;
		return e;
	}

	static PackGen.Entry hideRight(PackGen.Entry e) {
		PackGen.Btn b = (PackGen.Btn) e.objects.get(2);
		b.checked = false;
		b.visible = false;
		return e;
	}

	/** A clipped list of buttons, one per command, stacked from its top. */
	static PackGen.SList list(int x, int y, int w, int h, int[] commands, String[] texts) {
		PackGen.SList l = new PackGen.SList().at(x, y, w, h);
		for (int n = 0; n < commands.length; n++) {
			l.add(PackGen.button(commands[n], texts[n], 1, 0, n * 14, w, 14));
		}
		return l.clip();
	}

	/** A list screen: entry 3 the list; the left soft key selects. */
	static PackGen.SList menu(PackGen.Entry e, String title, int right, String rightText, int[] commands,
			String[] texts) {
		PackGen.SList l = list(4, 20, 120, 124, commands, texts);
		PackGen.frame(e, title, -59, "Select", right, rightText).add(l);
		e.set(3, l);
		return l;
	}

	/** A clipped text box at entry 3 whose line 0 is a multi-line label, with scroll marks. */
	static PackGen.TBox textBox(PackGen.Entry e, PackGen.Cont cursor, int y, int h, String text) {
		PackGen.TBox t = new PackGen.TBox().at(4, y, 116, h);
		t.clip().add(PackGen.label(text, PackGen.SMALL, 0, true, 0, 0, 116, 0));
		t.prev = PackGen.button(0, "^", 1, 120, y, 8, 10);
		t.next = PackGen.button(0, "v", 1, 120, y + h - 10, 8, 10);
		t.prev.checked = t.next.checked = false;
		cursor.add(t, t.prev, t.next);
		e.set(3, t);
		return t;
	}

	/** Kind 6: five languages (commands -79..-83), soft key words per item at 4 + 3i. */
	static void languages(PackGen.Entry e) {
		PackGen.SList l = new PackGen.SList().at(4, 60, 120, 44);
		for (int n = 0; n < 5; n++) {
			l.add(PackGen.button(-79 - n, LANGUAGES[n], 1, n % 2 * 60, n / 2 * 16, 58, 14));
			e.set(4 + 3 * n, new PackGen.Txt("Select")).set(5 + 3 * n, new PackGen.Txt("Back"));
			e.set(6 + 3 * n, new PackGen.Txt("Exit"));
		}
		PackGen.frame(e, "Language", -59, "Select", -44, "Back").add(l);
		e.set(3, l);
		// from the settings (stageType 16): a panel behind, and the box the list moves into
		PackGen.Cont panel = new PackGen.Cont().at(0, 0, 128, 160);
		e.set(24, panel.add(PackGen.rect(16, 24, 48, 0, 0, 128, 160), PackGen.label("Language", PackGen.BOLD, 1,
				false, 0, 2, 128, 14)));
		e.set(25, new PackGen.Cont().at(0, 40, 128, 130));
		e.set(27, PackGen.SMALL);
	}

	/** Kind 18: topics whose text shows below the list as each is focused (entries 6..11). */
	static void topics(PackGen.Entry e) {
		String[] names = { "Goal", "Rounds", "Custom play", "Ghost" };
		String[] texts = { "Clear rows and reach each opponent's goal before the stack reaches the top.",
				"A round is three matches against three opponents. Win the round to open the next one. "
						+ "There are five rounds.",
				"Pick any opponents with left and right, or all of them with *, and play them in order.",
				"The ghost shows where the piece will land. Turn it on or off in the settings." };
		PackGen.SList l = list(4, 18, 120, 56, new int[4], names);
		PackGen.Cont c = PackGen.frame(e, "Topics", 0, "", -44, "Back").add(l);
		PackGen.TBox t = textBox(e, c, 78, 66, "");
		e.set(3, l).set(4, t);
		for (int n = 0; n < 6; n++) {
			e.set(6 + n, n < texts.length ? new PackGen.Txt(texts[n]) : null);
		}
		hideLeft(e);
	}

	/** Kind 11: texts 5..8 around the version line. */
	static void about(PackGen.Entry e) {
		textBox(e, PackGen.frame(e, "About", 0, "", -44, "Back"), 20, 124, "");
		e.set(5, new PackGen.Txt("Falling Blocks")).set(6, new PackGen.Txt("Version "));
		e.set(7, new PackGen.Txt("A falling-block puzzle game for MIDP 2.0 phones."));
		e.set(8, new PackGen.Txt("Placeholder art and sound."));
		hideLeft(e);
	}

	/** Kind 14: sound and ghost toggles (entries 4 and 5), language and reset (style -2). */
	static void settings(PackGen.Entry e) {
		PackGen.SList l = list(4, 20, 120, 124, new int[] { 0, 0, -6, -29 },
				new String[] { "Sound", "Ghost", "Language", "Reset progress" });
		for (int n = 0; n < 2; n++) {
			PackGen.Btn item = (PackGen.Btn) l.children.get(n);
			item.children.get(0).at(0, 0, 60, 14);
			PackGen.SList toggle = new PackGen.SList().at(64, 0, 56, 14);
			toggle.add(PackGen.button(n == 0 ? -35 : -37, "Off", 1, 0, 0, 28, 14),
					PackGen.button(n == 0 ? -34 : -36, "On", 1, 28, 0, 28, 14));
			item.add(toggle);
			item.target = toggle;
			e.set(4 + n, toggle);
		}
		((PackGen.Btn) l.children.get(2)).style = -2;
		((PackGen.Btn) l.children.get(3)).style = -2;
		PackGen.frame(e, "Settings", -59, "Select", -44, "Back").add(l);
		e.set(3, l);
	}

	/** Wraps the background (cursor child 0) in a container, for the screens that swap it. */
	static PackGen.Cont boxed(PackGen.Cont cursor) {
		PackGen.Cont back = new PackGen.Cont().at(0, 0, 128, 160);
		cursor.children.set(0, back.add(cursor.children.get(0)));
		return cursor;
	}

	/** Kind 4, stageType 19: message 12, labels 6 and 5; 16 replaces the background, 17 and 18 fonts. */
	static void message(PackGen.Entry e) {
		textBox(e, boxed(PackGen.frame(e, null, 0, "", -44, "")), 20, 120, "");
		e.set(5, new PackGen.Txt("Back")).set(6, new PackGen.Txt("OK"));
		e.set(12, new PackGen.Txt("More games are waiting in the catalogue of your phone's browser."));
		e.set(16, PackGen.rect(24, 32, 64, 0, 0, 128, 160)).set(17, PackGen.BOLD).set(18, PackGen.SMALL);
	}

	/** Kinds 9 and 13: a message box (4) over a yes (6) / no (7) list (3). */
	static PackGen.Entry confirm(PackGen.Entry e, int right, String rightText) {
		PackGen.SList l = list(24, 96, 80, 28, new int[] { 0, 0 }, new String[] { "Yes", "No" });
		PackGen.Cont c = boxed(PackGen.frame(e, null, -59, "Select", right, rightText));
		PackGen.TBox t = new PackGen.TBox().at(4, 24, 120, 64);
		t.scrollable = false;
		t.clip().add(PackGen.label("", PackGen.BOLD, 1, true, 0, 0, 120, 0));
		c.add(t, l);
		e.set(3, l).set(4, t).set(5, null).set(6, l.children.get(0)).set(7, l.children.get(1));
		e.set(16, PackGen.rect(24, 32, 64, 0, 0, 128, 160)).set(17, PackGen.BOLD).set(18, PackGen.SMALL);
		return e;
	}
}
