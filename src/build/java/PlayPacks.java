/**
 * Pack content: the matches (see PackGen). The play screen (46) and its HUD panels (25, 26),
 * the result popups (2..9, 50), the level tables of the game kinds (14..24), the clock (27), the
 * wallpapers (30), the pause overlay (43), the rounds (35), the custom opponents (36) and the
 * match intro (49); in the localized packs the game titles, hints and result words.
 */
final class PlayPacks implements PackGen.Content {
	/** Opponent names, by opponent index 0..10. */
	static final String[] NAMES = { "Scorer", "Painter", "Digger", "Smasher", "Mason", "Twins", "Sprinter", "Clock",
			"Ceiling", "Junk", "Riser" };
	/** Outcome words of a match: skipped, won, won within par time. */
	static final String[] OUTCOMES = { "Skipped", "Won", "Won fast" };
	/** Level header of every level: ms per row, lock delay, next-piece delay, par seconds. */
	static final int[][] HEADER = { { 800, 500, 200, 90 }, { 650, 500, 200, 90 }, { 500, 450, 150, 100 },
			{ 380, 400, 150, 110 }, { 280, 400, 100, 120 } };
	/**
	 * The kind values of each opponent's table, level by level (the order setupScene reads them):
	 * 0 targetScore; 9 max row, min row, colours - 1; 2 top row, gems, bottom row; 4 top row, hard
	 * blocks, bottom row, garbage rows + 1; 1 top row, stones, bottom row, targetScore; 11 unused,
	 * side lines; 5 unused, lines, unused, ms per piece; 7 targetScore, ms (59 s at most: the clock
	 * bar grows a pixel a second); 8 targetScore; 3 top row, stones, lines (garbage rows + 1), bottom
	 * row; 10 min holes, max holes, rows.
	 */
	static final int[][][] VALUES = {
			{ { 1000 }, { 1500 }, { 2000 }, { 2600 }, { 3200 } },
			{ { 39, 36, 2 }, { 39, 35, 3 }, { 38, 34, 4 }, { 38, 33, 5 }, { 37, 32, 6 } },
			{ { 30, 3, 39 }, { 30, 4, 39 }, { 30, 5, 39 }, { 30, 6, 39 }, { 30, 7, 39 } },
			{ { 30, 2, 39, 3 }, { 30, 3, 39, 3 }, { 30, 4, 39, 4 }, { 30, 5, 39, 4 }, { 30, 6, 39, 5 } },
			{ { 32, 3, 39, 800 }, { 32, 4, 39, 1200 }, { 32, 5, 39, 1600 }, { 32, 6, 39, 2000 }, { 32, 7, 39, 2400 } },
			{ { 0, 3 }, { 0, 4 }, { 0, 5 }, { 0, 6 }, { 0, 7 } },
			{ { 0, 6, 0, 8000 }, { 0, 8, 0, 7000 }, { 0, 10, 0, 6000 }, { 0, 12, 0, 5000 }, { 0, 14, 0, 4000 } },
			{ { 500, 59000 }, { 700, 55000 }, { 900, 50000 }, { 1100, 45000 }, { 1300, 40000 } },
			{ { 800 }, { 1200 }, { 1600 }, { 2000 }, { 2400 } },
			{ { 30, 2, 4, 39 }, { 30, 3, 5, 39 }, { 30, 4, 6, 39 }, { 30, 5, 7, 39 }, { 30, 6, 8, 39 } },
			{ { 1, 1, 4 }, { 1, 1, 5 }, { 1, 2, 5 }, { 1, 2, 6 }, { 2, 2, 6 } } };
	/** Stride of the level records of each opponent's table. */
	static final int[] STRIDE = { 5, 7, 7, 8, 8, 6, 8, 6, 5, 8, 7 };
	static final String[] TITLES = { "Score", "Stones", "Column", "Garbage", "Hard blocks", "Quick pieces", "Free play",
			"Against the clock", "Low ceiling", "Colours", "Rising rows", "Side colours" };
	static final String[] HINTS = { "Score [X] points.",
			"Reach the score. Grey stones stay when their row clears, and a hard-dropped piece breaks up.",
			"Clear every gem in the marked column.", "Clear [X] lines. Brown stones stay when their row clears.",
			"Break every hard block: each takes four clears of its row.",
			"Clear the lines shown. A piece not placed in time drops at once.", "Play freely.",
			"Reach the score before the bar at the top fills.", "Reach the score without stacking above the marks.",
			"Clear both marked rows, each with a [COLOR] block in it.", "Clear all the grey rows. More rise as you play.",
			"Clear rows that end in the colour of their side." };
	static final String[] COLOURS = { "cyan", "yellow", "purple", "green", "red", "blue", "orange" };

	public void plain(PackGen.Pack pack) {
		play(pack.entry(46));
		panel(pack.entry(25), 1, "Score");
		panel(pack.entry(26), 96, "To go");
		popups(pack);
		for (int opp = 0; opp < 11; opp++) {
			PackGen.Entry e = pack.entry(14 + opp);
			for (int lv = 0; lv < 5; lv++) {
				for (int n = 0; n < STRIDE[opp]; n++) {
					int v = n < 4 ? HEADER[lv][n] : VALUES[opp][lv][n - 4];
					e.set(STRIDE[opp] * lv + n, new PackGen.Int(v));
				}
			}
		}
		// kind 2 (opponent 2): the marks under the target column
		pack.entry(16).set(35, PackGen.rect(255, 255, 255, 0, 140, 7, 1)).set(36, PackGen.rect(255, 200, 0, 0, 141, 5, 3));
		// kind 8: the marks of the ceiling, row 26
		pack.entry(22).set(25, PackGen.rect(255, 60, 60, 30, 54, 3, 2)).set(26, PackGen.rect(255, 60, 60, 95, 54, 3, 2));
		// kind 9: the colours drawn from, marks at the well sides (43+), pointers in the rows (50+)
		PackGen.Entry e = pack.entry(15);
		int[] order = { 4, 5, 3, 6, 1, 0, 2 };
		for (int n = 0; n < 7; n++) {
			int[] rgb = rgb(n);
			e.set(36 + n, new PackGen.Int(order[n]));
			e.set(43 + n, new PackGen.Triple(rgb[0], rgb[1], rgb[2])).set(50 + n, new PackGen.Triple(rgb[0], rgb[1], rgb[2]));
		}
		e.set(57, new PackGen.Shorts(order));
		// kind 7 (opponent 7): its sound (30) and the clock mark beside the bar (32)
		pack.entry(21).set(30, SoundPacks.clip(300, 660)).set(32, cont(0, 0, 128, 160, PackGen.rect(255, 220, 120, 28, 13, 4, 4)));
		clock(pack.entry(27));
		// 30: the wallpaper colour of each round (33..38) and of other screens (41); 46 a menu sound
		int[][] walls = { { 16, 32, 64 }, { 48, 24, 64 }, { 16, 56, 40 }, { 64, 40, 16 }, { 56, 16, 24 }, { 24, 24, 24 } };
		for (int n = 0; n < 6; n++) {
			pack.entry(30).set(33 + n, new PackGen.Triple(walls[n][0], walls[n][1], walls[n][2]));
		}
		pack.entry(30).set(41, new PackGen.Triple(16, 24, 48)).set(46, SoundPacks.clip(30, 990));
		pause(pack.entry(43));
		rounds(pack.entry(35));
		opponents(pack.entry(36));
		e = pack.entry(49);
		PackGen.Cont c = PackGen.frame(e, "Next match", -54, "Play", -53, "Back");
		PackGen.TBox t = new PackGen.TBox().at(4, 24, 120, 116);
		t.scrollable = false;
		c.add(t.clip().add(PackGen.label("", PackGen.SMALL, 1, true, 0, 0, 120, 0)));
		e.set(3, t).set(5, new PackGen.Txt("Get ready!"));
		String[] tips = { "Tip: 0 holds the piece for later.", "Tip: 2 drops the piece at once.",
				"Tip: 1 and 3 turn the piece either way.", "Tip: the ghost shows where the piece lands." };
		for (int n = 0; n < 4; n++) {
			e.set(6 + n, new PackGen.Txt("\n" + tips[n]));
		}
	}

	public void localized(PackGen.Pack pack) {
		PackGen.Entry e = pack.entry(54);
		e.set(2, new PackGen.Txt("Replay")).set(23, new PackGen.Txt("You lost"));
		String[] ranks = { "Excellent!", "Well done!", "You won." };
		for (int n = 0; n < 3; n++) {
			e.set(24 + n, new PackGen.Txt(ranks[n]));
		}
		pack.entry(55).set(62, new PackGen.Txt("Locked: win the round before it 3 times."));
		e = pack.entry(56);
		for (int n = 0; n < 12; n++) {
			e.set(28 + n, new PackGen.Txt(TITLES[n])).set(40 + n, new PackGen.Txt(HINTS[n]));
		}
		e.set(52, new PackGen.Txt("Score ")).set(53, new PackGen.Txt("\nLines ")).set(54, new PackGen.Txt("\nTo go "));
		for (int n = 0; n < 7; n++) {
			e.set(74 + n, new PackGen.Txt(COLOURS[n]));
		}
	}

	/** A container holding the children. */
	static PackGen.Cont cont(int x, int y, int w, int h, PackGen.Wgt... children) {
		PackGen.Cont c = new PackGen.Cont();
		c.at(x, y, w, h);
		return c.add(children);
	}

	static PackGen.Cont hide(PackGen.Cont c) {
		c.visible = false;
		return c;
	}

	/** Red, green and blue of piece colour n, as SpriteBank draws it. */
	static int[] rgb(int n) {
		int[] c = { 0x20d0e0, 0xe0d020, 0xa040d0, 0x40c040, 0xd03030, 0x3050e0, 0xe08020 };
		return new int[] { c[n] >> 16 & 255, c[n] >> 8 & 255, c[n] & 255 };
	}

	/** A board layer: the well with its 3-pixel scroll, clipped to the visible rows. */
	static PackGen.Cont layer() {
		PackGen.Cont c = new PackGen.Cont().at(34, 19, 60, 120);
		c.offX = 3;
		c.offY = 3;
		return c.clip();
	}

	/** A box of the side with a caption: the next piece (layer 5) or the held one (layer 6). */
	static PackGen.Cont box(int x, String caption) {
		return cont(x, 20, 30, 30, PackGen.rect(0, 0, 24, 0, 0, 30, 30),
				PackGen.label(caption, PackGen.SMALL, 1, false, 0, 0, 30, 11));
	}

	/**
	 * Kind 1: the cursor with the well (37), the side panels (4, 7, colour 3), the title (38), the
	 * layers (28..36, 34 the hold box), the ghost (40), the HUD frame (5), sounds (8..10) and the
	 * soft key font (45).
	 */
	static void play(PackGen.Entry e) {
		PackGen.Cont cursor = new PackGen.Cont().at(0, 0, 128, 160);
		PackGen.Cont well = cont(0, 0, 128, 160, PackGen.rect(90, 90, 110, 33, 18, 62, 122),
				PackGen.rect(0, 0, 0, 34, 19, 60, 120));
		PackGen.Rect left = PackGen.rect(0, 0, 0, 0, 16, 33, 132);
		PackGen.Rect right = PackGen.rect(0, 0, 0, 95, 16, 33, 132);
		PackGen.Lbl title = PackGen.label("", PackGen.BOLD, 1, false, 0, 1, 128, 12);
		PackGen.Lbl unused = PackGen.label("", PackGen.SMALL, 0, false, 0, 0, 1, 1).hidden();
		PackGen.Cont root = cont(0, 0, 128, 160, title, unused);
		PackGen.Cont hud = cont(0, 0, 128, 160, left, right, root);
		PackGen.Cont[] layers = new PackGen.Cont[9];
		for (int n = 0; n < 9; n++) {
			layers[n] = n > 0 && n < 5 ? layer() : new PackGen.Cont().at(0, 0, 128, 160);
		}
		layers[0].at(32, 8, 64, 134);
		layers[5] = box(96, "Next");
		layers[6] = box(2, "Hold");
		PackGen.Cont ghost = layer();
		PackGen.Cont board = cont(0, 0, 128, 160, layers[1], layers[2], layers[3], ghost, layers[4],
				layers[7]);
		PackGen.Cont overlay = new PackGen.Cont().at(0, 0, 128, 160).hidden();
		PackGen.Btn l = PackGen.button(15, "Info", 0, 2, 148, 60, 12);
		PackGen.Btn r = PackGen.button(-11, "Pause", 2, 66, 148, 60, 12);
		cursor.add(well, hud, board, overlay, l, r);
		e.set(0, cursor).set(1, l).set(2, r).set(3, new PackGen.Triple(20, 28, 56)).set(4, left).set(7, right);
		e.set(5, cont(0, 0, 128, 160, layers[0], layers[5], layers[8])).set(6, root);
		for (int n = 0; n < 3; n++) {
			e.set(8 + n, SoundPacks.clip(n == 1 ? 150 : 60, 330 + 220 * n));
		}
		for (int n = 0; n < 9; n++) {
			e.set(28 + n, layers[n]);
		}
		e.set(37, well).set(38, title).set(39, overlay).set(40, ghost).set(41, unused).set(45, PackGen.SMALL);
	}

	/** A HUD panel at x: entry 0 the panel, entry 1 its value. */
	static void panel(PackGen.Entry e, int x, String caption) {
		PackGen.Lbl value = PackGen.label("0", PackGen.BOLD, 1, false, 0, 13, 31, 12);
		e.set(0, cont(x, 56, 31, 28, PackGen.rect(0, 0, 24, 0, 0, 31, 28),
				PackGen.label(caption, PackGen.SMALL, 1, false, 0, 1, 31, 12), value)).set(1, value);
	}

	/** A popup body: the small (1) or large (2) panel of the common resource. */
	static PackGen.Cont body(boolean large) {
		return large ? new PackGen.Cont().at(4, 20, 120, 124) : new PackGen.Cont().at(8, 44, 112, 72);
	}

	/** The result popups: 2 common, then one resource per popup type. */
	static void popups(PackGen.Pack pack) {
		PackGen.Cont small = hide(cont(8, 44, 112, 72, PackGen.rect(200, 200, 220, 0, 0, 112, 72),
				PackGen.rect(24, 32, 64, 1, 1, 110, 70)));
		PackGen.Cont large = hide(cont(4, 20, 120, 124, PackGen.rect(200, 200, 220, 0, 0, 120, 124),
				PackGen.rect(24, 32, 64, 1, 1, 118, 122)));
		pack.entry(2).set(0, cont(0, 0, 128, 160, small, large)).set(1, small).set(2, large);
		// types 7 (3, lost), 0 (5, intro) and 1 (9, info): a title and a text
		int[] ids = { 3, 5, 9 };
		for (int n = 0; n < 3; n++) {
			boolean large2 = ids[n] == 5;
			PackGen.Cont c = body(large2);
			PackGen.Lbl title = PackGen.label("", PackGen.BOLD, 1, false, 2, 4, c.w - 4, 13);
			PackGen.Lbl text = PackGen.label("", PackGen.SMALL, 1, true, 4, 20, c.w - 8, c.h - 22);
			pack.entry(ids[n]).set(0, c.add(title, text)).set(1, title).set(2, text);
		}
		// type 6 (4): the round result
		PackGen.Entry e = pack.entry(4);
		PackGen.Cont c = body(true);
		PackGen.Lbl round = PackGen.label("", PackGen.BOLD, 1, false, 2, 4, 116, 13);
		PackGen.TBox box = new PackGen.TBox().at(0, 0, 1, 1);
		box.scrollable = false;
		c.add(round, box);
		e.set(0, c).set(1, round).set(2, box);
		for (int n = 0; n < 3; n++) {
			PackGen.Lbl name = PackGen.label("", PackGen.SMALL, 0, false, 6, 28 + 16 * n, 64, 13);
			PackGen.Lbl result = PackGen.label("", PackGen.SMALL, 2, false, 64, 28 + 16 * n, 50, 13);
			c.add(name, result);
			e.set(3 + n, name).set(6 + n, result).set(12 + n, new PackGen.Txt(OUTCOMES[n]));
		}
		for (int n = 0; n < 11; n++) {
			e.set(15 + n, new PackGen.Txt(NAMES[n]));
		}
		// type 3 (6): replay or quit after a lost match
		c = body(false).add(PackGen.label("Try again?", PackGen.BOLD, 1, false, 2, 4, 108, 13));
		PackGen.SList list = new PackGen.SList().at(16, 24, 80, 28);
		list.add(PackGen.button(3, "Retry", 1, 0, 0, 80, 14), PackGen.button(4, "Quit", 1, 0, 14, 80, 14));
		pack.entry(6).set(0, c.add(list)).set(1, list);
		// type 5 (7): won, with the rank word
		c = body(false).add(PackGen.label("Match won", PackGen.BOLD, 1, false, 2, 4, 108, 13));
		PackGen.Lbl word = PackGen.label("", PackGen.SMALL, 1, false, 2, 30, 108, 13);
		pack.entry(7).set(0, c.add(word)).set(1, word);
		// type 2 (8): the score table, rows hung in the template (2); 50 its fonts and words
		c = body(true).add(PackGen.label("Results", PackGen.BOLD, 1, false, 2, 4, 116, 13));
		PackGen.TBox rows = new PackGen.TBox().at(4, 20, 112, 100);
		rows.scrollable = false;
		PackGen.Cont template = new PackGen.Cont().at(4, 20, 112, 100);
		pack.entry(8).set(0, c.add(rows, template)).set(1, rows).set(2, template);
		e = pack.entry(50).set(0, PackGen.BOLD).set(2, PackGen.SMALL).set(14, new PackGen.Txt("-"));
		for (int n = 0; n < 11; n++) {
			e.set(3 + n, new PackGen.Txt(NAMES[n]));
		}
		for (int n = 0; n < 3; n++) {
			e.set(16 + n, new PackGen.Txt(OUTCOMES[n]));
		}
	}

	/** 27: the clock of kind 7, on layer 0 (origin 32, 8): frame 0, bar 5, alarm 6; sounds 1, 3. */
	static void clock(PackGen.Entry e) {
		PackGen.Cont bar = cont(1, 1, 0, 2, PackGen.rect(255, 80, 60, 0, 0, 59, 2));
		bar.clipped = true;
		PackGen.Cont alarm = hide(cont(2, 50, 60, 16, PackGen.rect(160, 20, 20, 0, 0, 60, 16),
				PackGen.label("Time up", PackGen.BOLD, 1, false, 0, 2, 60, 12)));
		PackGen.Cont frame = cont(2, 6, 61, 4, PackGen.rect(60, 60, 80, 0, 0, 61, 4), bar, alarm);
		e.set(0, frame).set(1, SoundPacks.clip(100, 880)).set(3, SoundPacks.clip(400, 440)).set(5, bar).set(6, alarm);
	}

	/** 43: the pause overlay: backdrop 0 and its list 1 (resume, restart, settings, quit). */
	static void pause(PackGen.Entry e) {
		PackGen.SList list = new PackGen.SList().at(20, 58, 88, 56);
		int[] commands = { 13, 12, -12, -16 };
		String[] texts = { "Resume", "Restart", "Settings", "Quit" };
		for (int n = 0; n < 4; n++) {
			list.add(PackGen.button(commands[n], texts[n], 1, 0, n * 14, 88, 14));
		}
		PackGen.Cont back = cont(0, 0, 128, 160, PackGen.rect(200, 200, 220, 14, 36, 100, 84),
				PackGen.rect(24, 32, 64, 15, 37, 98, 82), PackGen.label("Paused", PackGen.BOLD, 1, false, 14, 40, 100, 13),
				list);
		e.set(0, back).set(1, list);
	}

	/** 35: the five rounds (3), the text of the round (5), its done mark (6), the wins line (7). */
	static void rounds(PackGen.Entry e) {
		PackGen.SList list = new PackGen.SList().at(14, 22, 100, 70);
		for (int n = 0; n < 5; n++) {
			list.add(PackGen.button(0, "Round " + (n + 1), 1, 0, n * 14, 100, 14));
		}
		PackGen.Lbl text = PackGen.label("", PackGen.SMALL, 1, true, 4, 98, 120, 26);
		PackGen.SBar done = new PackGen.SBar().at(34, 104, 60, 4);
		for (int n = 0; n < 3; n++) {
			done.colors[n] = new PackGen.Triple(80, 200, 80);
		}
		PackGen.frame(e, "Rounds", 17, "Play", -53, "Back").add(list, text, done);
		e.set(3, list).set(5, text).set(6, done).set(7, new PackGen.Txt("Wins needed"));
	}

	/**
	 * 36: the eleven opponents (3), each with an off/on toggle as child 1 and target; the chosen
	 * value is drawn in green, apart from the blue focus band of the row.
	 */
	static void opponents(PackGen.Entry e) {
		PackGen.SList list = new PackGen.SList().at(4, 18, 120, 128);
		list.clipped = true;
		for (int n = 0; n < 11; n++) {
			PackGen.Btn item = PackGen.button(0, NAMES[n], 0, 0, n * 11, 120, 11);
			PackGen.SList toggle = new PackGen.SList().at(64, 0, 56, 11);
			toggle.add(PackGen.button(0, "Off", 1, 0, 0, 28, 11), PackGen.button(0, "On", 1, 28, 0, 28, 11));
			for (PackGen.Wgt value : toggle.children) {
				((PackGen.Lbl) ((PackGen.Btn) value).children.get(0)).band = new PackGen.Triple(40, 140, 60);
			}
			toggle.initial = 0;
			item.add(toggle);
			item.target = toggle;
			list.add(item);
		}
		PackGen.frame(e, "Opponents", 16, "Start", -53, "Back").add(list);
		e.set(3, list);
	}
}
