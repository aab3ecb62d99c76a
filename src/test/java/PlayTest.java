/*
 * Plays matches through the Emu harness with key presses, and builds board positions directly to
 * test the rules. match configures a custom tournament under the host lock and posts -54. start
 * then waits for the intro (phase 5, exit code 4), closes it and waits for state 4 with a piece
 * falling. cell, deal and remove edit the 40-by-10 stack together with the sprites drawn for it,
 * so the board and view layer 3 stay in step. nearGoal sets the counters to the goal so that the
 * next lock reaches it. KIND maps an opponent index to the game kind the asserts expect.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/**
 * Round and custom play, a match of each game kind, the end of a tournament and the pause,
 * played with keys; then the rules the matches rest on.
 */
public class PlayTest {
	/** Game kind of each opponent. */
	static final int[] KIND = { 0, 9, 2, 4, 1, 11, 5, 7, 8, 3, 10 };

	static GameContext2 model() {
		return Emu.root().model;
	}

	/** A custom tournament of the opponents at level 0, as its confirm starts it; the first piece falling. */
	static StageScreen match(int... opponents) {
		Emu.mainMenu();
		synchronized (Game.host) {
			// Tournament level 1, which the round test shows plays game level 0.
			model().tournament.level = 1;
			model().tournament.configure((byte) 1, opponents.length);
			System.arraycopy(opponents, 0, model().tournament.slots, 0, opponents.length);
			model().selection.mode = 1;
			model().dispatcher.handleKey(-54);
		}
		return start(Emu.waitFor(1));
	}

	/** Closes the intro of the match and waits for its first piece. */
	static StageScreen start(StageScreen s) {
		phase(s, 5);
		assertEquals("intro", 4, s.exitCode);
		Emu.key(Emu.SOFT_LEFT);
		Emu.frames(40);
		assertEquals(4, s.game.state.get());
		return s;
	}

	static void phase(StageScreen s, int phase) {
		// Waits up to 300 frames (9 s) for the phase, then asserts it.
		for (int n = 0; n < 300 && s.playPhase != phase; n++) {
			Emu.frames(1);
		}
		assertEquals("phase", phase, s.playPhase);
	}

	/** A one-unit block of the type at column c, row r of the stack. */
	static void cell(Game g, int type, int c, int r) {
		Piece p = g.createPiece((byte) type);
		// As in deal, setPosition takes the row plus one. The unit goes into the row and the piece
		// into view layer 3, the layer the stray-sprite test counts.
		p.setPosition(c, r + 1);
		g.board.rows[r].place(c, p.units.head);
		g.view.add(p, (byte) 3);
	}

	/** Makes the falling piece a new one of the type and rotation at column x, box top row z. */
	static Piece deal(Game g, int type, int rotation, int x, int z) {
		synchronized (Game.host) {
			// The old piece's view is released before the new piece is built and attached, all
			// under the host lock so no frame sees it half built.
			g.releaseView();
			g.current = g.createPiece((byte) type);
			g.current.rotation = rotation;
			g.current.setPosition(x, z + 1);
			g.attach(g.screen);
			return g.current;
		}
	}

	/** Takes the blocks of the type (every block for -1) out of the stack. */
	static void remove(Game g, int type) {
		for (int r = 0; r < 40; r++) {
			for (int c = 0; c < 10; c++) {
				Unit u = g.board.rows[r].units[c];
				// Any negative type matches every block, so nearGoal's -2 empties the stack for
				// kinds other than 2, 4 and 10. The sprite leaves its parent before the row entry
				// goes, so nothing stays drawn.
				if (u != null && (type < 0 || u.map.type == type)) {
					u.sprite.setParent((ContainerNode) null);
					g.board.rows[r].remove(c, (byte) -1);
				}
			}
		}
	}

	/** Brings the game to the edge of its goal (the next lock reaches it). */
	static void nearGoal(Game g) {
		remove(g, g.kind == 2 ? 9 : g.kind == 4 ? 11 : g.kind == 10 ? 8 : -2);
		g.lines = g.goal;
		// For kind 9, progress counts to 3 rather than to the goal.
		g.progress = g.kind == 9 ? 3 : g.goal;
		g.score = g.targetScore;
	}

	@Test
	public void roundPlayStartsThreeDistinctOpponents() {
		Emu.mainMenu();
		model().tournament.level = 1;
		Emu.key(Emu.FIRE);
		StageScreen rounds = Emu.waitFor(3);
		assertEquals("round 1 open", 18, rounds.choiceList.itemAt(0).command);
		// Round 1 carries command 18; the locked round 2 carries 0.
		assertEquals("round 2 locked", 0, rounds.choiceList.itemAt(1).command);
		Emu.key(Emu.FIRE);
		Emu.waitFor(17);
		ProgressTracker t = model().tournament;
		assertEquals(3, t.size);
		assertEquals(0, model().selection.mode);
		// The three opponents of a round are pairwise different.
		assertTrue(t.slots[0] != t.slots[1] && t.slots[1] != t.slots[2] && t.slots[0] != t.slots[2]);
		Emu.key(Emu.SOFT_LEFT);
		StageScreen s = start(Emu.waitFor(1));
		assertEquals(KIND[t.slots[0]], s.game.kind);
		assertEquals("round 1 plays level 0", 0, s.game.level);
	}

	@Test
	public void customPlayRunsTheTickedOpponentsInOrder() {
		Emu.mainMenu();
		model().selection.mask = 0;
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		StageScreen s = Emu.waitFor(5);
		// The star key ticks all eleven opponents (2047 = 2^11 - 1), then none. With none ticked,
		// the confirm key is hidden.
		Emu.key(Canvas.KEY_STAR);
		assertEquals("all on", 2047, model().selection.mask);
		Emu.key(Canvas.KEY_STAR);
		assertEquals("all off", 0, model().selection.mask);
		assertFalse("no confirm", s.leftKey.sprite.visible);
		for (int n = 0; n < 3; n++) {
			Emu.key(Emu.DOWN);
		}
		Emu.key(Emu.RIGHT);
		Emu.key(Emu.UP);
		Emu.key(Emu.UP);
		Emu.key(Emu.RIGHT);
		// Worked: the presses tick two opponents, mask 10 = bits 1 and 3. So the slots become {1,
		// 3}, and the first match is KIND[1] = 9.
		assertEquals(10, model().selection.mask);
		Emu.key(Emu.SOFT_LEFT);
		Emu.waitFor(17);
		assertArrayEquals(new int[] { 1, 3 }, model().tournament.slots);
		Emu.key(Emu.SOFT_LEFT);
		assertEquals(9, start(Emu.waitFor(1)).game.kind);
	}

	@Test
	public void aMatchIsPlayedWithTheKeys() {
		Game g = match(0).game;
		model().selection.ghostShown = true;
		Piece p = g.current;
		int x = p.x;
		Emu.key(Emu.LEFT);
		// LEFT moves one column left; FIRE turns to rotation 1, and 1 turns back to 0.
		assertEquals(x - 1, p.x);
		Emu.key(Emu.FIRE);
		assertEquals(1, p.rotation);
		Emu.key(Canvas.KEY_NUM1);
		assertEquals(0, p.rotation);
		assertTrue("ghost", g.sprites[0].visible);
		int z = p.z;
		Game.keyHandler.keyPressed(Emu.DOWN);
		Emu.frames(4);
		Game.keyHandler.keyReleased(Emu.DOWN);
		Emu.frames(1);
		// Holding DOWN for 4 frames soft-drops: the piece moves lower and adds score.
		assertTrue("soft drop", p.z > z && g.score > 0);
		Emu.key(Emu.UP);
		// UP hard-drops and locks: a new piece falls and row 39 has reserved cells.
		assertTrue("hard drop locks", g.current != p && g.board.rows[39].reserved != 0);
		Emu.frames(40);
		// After 40 frames the score panel shows the score as decimal text.
		assertEquals("score HUD", Integer.toString(g.score), Game.toText(g.screen.scorePanel.label.text, 0,
				Game.length(g.screen.scorePanel.label.text.chars)));
	}

	@Test
	public void aTournamentEndsWithItsResult() {
		Emu.mainMenu();
		ProgressTracker t = model().tournament;
		t.level = 1;
		t.streak = 2;
		Emu.key(Emu.FIRE);
		Emu.waitFor(3);
		Emu.key(Emu.FIRE);
		Emu.waitFor(17);
		Emu.key(Emu.SOFT_LEFT);
		StageScreen s = Emu.waitFor(1);
		for (int m = 0; m < 3; m++) {
			start(s);
			// Each of the three matches is won from nearGoal by one hard drop. After the third win
			// comes the round result (exit 6), which opens round 2 and marks the tournament
			// finished.
			nearGoal(s.game);
			Emu.key(Emu.UP);
			phase(s, 5);
			assertEquals("won", 2, s.exitCode);
			Emu.key(Emu.SOFT_LEFT);
			Emu.frames(5);
		}
		phase(s, 5);
		assertEquals("round result", 6, s.exitCode);
		assertEquals("round 2 open", 2, t.level);
		assertTrue("completed", t.finished);
		Emu.key(Emu.SOFT_LEFT);
		assertEquals(18, Emu.waitFor(3).choiceList.itemAt(1).command);
	}

	@Test
	public void thePauseOverlayResumesRestartsAndQuits() {
		StageScreen s = match(0);
		Emu.key(Emu.SOFT_RIGHT);
		// The right soft key pauses (phase 6) and resumes (phase 3); hideNotify also leads to the
		// pause.
		phase(s, 6);
		Emu.key(Emu.SOFT_RIGHT);
		assertEquals("resumed", 3, s.playPhase);
		Game.keyHandler.hideNotify();
		Emu.frames(3);
		phase(s, 6);
		Game.keyHandler.showNotify();
		Emu.key(Emu.DOWN);
		Emu.key(Emu.DOWN);
		// Two DOWN presses and FIRE open the kind 14 screen, whose back key returns to this
		// still-paused match. One DOWN press and FIRE then restart it with a new Game.
		Emu.key(Emu.FIRE);
		Emu.waitFor(14);
		Emu.key(Emu.SOFT_RIGHT);
		assertSame(s, Emu.waitFor(1));
		phase(s, 6);
		Game old = s.game;
		Emu.key(Emu.DOWN);
		Emu.key(Emu.FIRE);
		assertNotSame("restarted", old, start(s).game);
		Emu.key(Emu.SOFT_LEFT);
		// The left soft key during play shows the info overlay (exit 5); pressing it again returns
		// to play.
		phase(s, 5);
		assertEquals("info", 5, s.exitCode);
		Emu.key(Emu.SOFT_LEFT);
		assertEquals(3, s.playPhase);
		Emu.key(Emu.SOFT_RIGHT);
		phase(s, 6);
		for (int n = 0; n < 3; n++) {
			Emu.key(Emu.DOWN);
		}
		// Three DOWN presses and FIRE ask for confirmation (kind 9); FIRE there leaves for the
		// main menu.
		Emu.key(Emu.FIRE);
		Emu.waitFor(9);
		Emu.key(Emu.FIRE);
		Emu.waitFor(7);
	}

	@Test
	public void fullRowsClearAndTheRowsAboveComeDown() {
		Game g = match(0).game;
		synchronized (Game.host) {
			for (int c = 0; c < 9; c++) {
				cell(g, 8, c, 39);
			}
			cell(g, 8, 0, 38);
		}
		deal(g, 0, 1, 7, 20);
		Emu.key(Emu.UP);
		// State 7 lasts while the row clears. After 15 frames one line is counted, the row 38
		// block sits in row 39, and the height reads 37.
		assertEquals("clearing", 7, g.state.get());
		Emu.frames(15);
		assertEquals(1, g.lines);
		assertTrue(g.score >= 100);
		assertTrue("row 38 came down", g.board.rows[39].isOccupied(0) && g.board.rows[39].isOccupied(9));
		assertFalse(g.board.rows[39].isOccupied(1));
		assertEquals(37, g.board.height);
	}

	@Test
	public void fixedBlocksStayThroughClearsAndCutBlocksDrop() {
		Game g = match(3).game;
		synchronized (Game.host) {
			remove(g, -1);
			// Opponent 3: a type 11 block at column 0, and type 8 blocks in columns 1 to 9 except
			// 8, the column the J fills.
			cell(g, 11, 0, 39);
			for (int c = 1; c < 10; c++) {
				if (c != 8) {
					cell(g, 8, c, 39);
				}
			}
		}
		deal(g, 5, 1, 7, 22);
		Emu.key(Emu.UP);
		Emu.frames(15);
		Unit hard = g.board.rows[39].units[0];
		// The type 11 block stays through the clear with one hit: step 1, frame 26, the first
		// damage stage SpriteBank draws.
		assertEquals("hard block hit once", 1, hard.map.step);
		assertEquals(26, hard.getFrame());
		assertTrue("rest of the J dropped", g.board.rows[39].isOccupied(8) && g.board.rows[39].isOccupied(9));
		g = match(4).game;
		synchronized (Game.host) {
			remove(g, -1);
			int[] columns = { 3, 5, 6 };
			for (int n = 0; n < 3; n++) {
				cell(g, 8, columns[n], 39);
			}
		}
		deal(g, 0, 0, 3, 22);
		Emu.key(Emu.UP);
		assertTrue("a hard-dropped piece breaks up", g.board.rows[39].isOccupied(4) && g.board.rows[38].isOccupied(3));
	}

	@Test
	public void blocksAboveAClosingRowComeDownWhole() {
		Game g = match(9).game;
		synchronized (Game.host) {
			remove(g, -1);
			for (int c = 0; c < 9; c++) {
				// Row 39 is full except column 9, and column 0 rises to row 36; clearing row 39
				// must bring both columns down whole.
				cell(g, 8, c, 39);
			}
			for (int r = 36; r < 39; r++) {
				cell(g, 8, 0, r);
			}
		}
		deal(g, 0, 1, 7, 20);
		Emu.key(Emu.UP);
		Emu.frames(15);
		int units = 0;
		for (int r = 0; r < 40; r++) {
			for (int c = 0; c < 10; c++) {
				units += g.board.rows[r].units[c] == null ? 0 : 1;
			}
		}
		for (int r = 37; r < 40; r++) {
			assertTrue("column 0, row " + r, g.board.rows[r].isOccupied(0) && g.board.rows[r].isOccupied(9));
		}
		assertEquals(6, units);
		int drawn = 0;
		// Every remaining unit must have exactly one sprite in layer 3.
		for (Widget w = g.view.layers[3].head; w != null; w = w.next) {
			drawn++;
		}
		assertEquals("no stray sprite", units, drawn);
	}

	@Test
	public void holdWorksOncePerPiece() {
		Game g = match(0).game;
		Piece p = g.current;
		Piece next = g.queue.get(0);
		// 0 holds the falling piece and takes the next one from the queue. A second 0 before the
		// lock changes nothing.
		Emu.key(Canvas.KEY_NUM0);
		assertSame(p, g.held);
		assertSame(next, g.current);
		Emu.key(Canvas.KEY_NUM0);
		assertSame("once per piece", p, g.held);
		Emu.key(Emu.UP);
		Emu.frames(10);
		Emu.key(Canvas.KEY_NUM0);
		// After the lock, 0 swaps the held piece back in.
		assertSame("swapped", p, g.current);
	}

	@Test
	public void turnsNextToTheWallsKickInward() {
		Game g = match(0).game;
		Piece p = deal(g, 0, 1, -2, 22);
		Emu.key(Emu.FIRE);
		assertEquals("I turned at the left wall", 2, p.rotation);
		assertTrue(p.fits(p.x, p.z, 2) && p.x >= 0);
		p = deal(g, 2, 3, 8, 22);
		Emu.key(Canvas.KEY_NUM1);
		assertEquals("T turned at the right wall", 2, p.rotation);
		assertEquals(7, p.x);
	}

	@Test
	public void theQueueDealsEachTypeOnceInEverySeven() {
		Emu.start();
		Game g = new Game(0);
		for (int bag = 0; bag < 4; bag++) {
			int seen = 0;
			for (int n = 0; n < 7; n++) {
				seen |= 1 << g.queue.peek().type;
			}
			// Every run of seven peeks must cover types 0 to 6, so seen reaches 127 = 2^7 - 1 in
			// each of four runs.
			assertEquals(127, seen);
		}
	}

	@Test
	public void everyKindIsWonAtItsGoalAndLostAtTheTop() {
		for (int opp = 0; opp < 11; opp++) {
			StageScreen s = match(opp);
			assertEquals(KIND[opp], s.game.kind);
			assertTrue("goal not reached at start", s.game.nextLabel() > 0);
			assertEquals("HUD from the start", Integer.toString(s.game.nextLabel()), Game.toText(s.goalPanel.label.text, 0,
					Game.length(s.goalPanel.label.text.chars)));
			nearGoal(s.game);
			Emu.key(Emu.UP);
			phase(s, 5);
			assertEquals("won " + opp, 2, s.exitCode);
			Game g = match(opp).game;
			synchronized (Game.host) {
				for (int r = 20; r < 40; r++) {
					int keep = 9;
					// keep ends on the rightmost free column of the row, and only cells left of it
					// are filled. So no row completes or clears, the stack reaches row 20, and the
					// next drop loses with exit 3.
					while (!g.board.isFree(keep, r)) {
						keep--;
					}
					for (int c = 0; c < keep; c++) {
						if (g.board.isFree(c, r)) {
							cell(g, 8, c, r);
						}
					}
				}
			}
			Emu.key(Emu.UP);
			phase(g.screen, 5);
			assertEquals("lost " + opp, 3, g.screen.exitCode);
		}
	}

	@Test
	public void theClockAndTheCeilingLose() {
		Game g = match(7).game;
		// Opponent 7: the clock at its limit gives state 6 with the alarm shown, then a loss.
		g.clock.elapsed = g.clock.limit;
		Emu.frames(5);
		assertEquals("time up", 6, g.state.get());
		assertTrue("alarm", g.clock.alarm.visible);
		phase(g.screen, 5);
		assertEquals(3, g.screen.exitCode);
		g = match(8).game;
		synchronized (Game.host) {
			for (int r = 27; r < 40; r++) {
				// Opponent 8: a column of blocks at column 4 from row 27 down. The type 1 piece
				// lands on it and gives state 8 without a win.
				cell(g, 8, 4, r);
			}
		}
		deal(g, 1, 0, 3, 22);
		Emu.key(Emu.UP);
		assertEquals("above the marks", 8, g.state.get());
		assertFalse(g.hasWon());
	}

	@Test
	public void resultsCloseAsTheTournamentGoesOn() {
		StageScreen s = match(0, 8);
		int first = s.game.kind;
		Emu.key(Emu.UP);
		// Hard drops repeat, at most 30 times, until play leaves phase 3, which loses the first
		// match.
		for (int n = 0; n < 30 && s.playPhase == 3; n++) {
			Emu.key(Emu.UP);
		}
		phase(s, 5);
		assertEquals("lost", 3, s.exitCode);
		Emu.key(Emu.SOFT_LEFT);
		phase(s, 5);
		// A loss in an unfinished tournament offers retry (exit 1). FIRE replays the same opponent
		// with the cursor still at 0.
		assertEquals("not done: retry or quit", 1, s.exitCode);
		Emu.key(Emu.FIRE);
		assertEquals("replayed", first, start(s).game.kind);
		assertEquals(0, model().tournament.cursor);
		nearGoal(s.game);
		Emu.key(Emu.UP);
		phase(s, 5);
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("next opponent", 8, start(s).game.kind);
		assertEquals(1, model().tournament.cursor);
		nearGoal(s.game);
		Emu.key(Emu.UP);
		phase(s, 5);
		Emu.key(Emu.SOFT_LEFT);
		phase(s, 5);
		// Winning the second opponent ends the tournament with a score table of two rows, one for
		// each match.
		assertEquals("score table", 7, s.exitCode);
		assertEquals(2, s.transition.scoreTable.count);
		Emu.key(Emu.SOFT_LEFT);
		Emu.waitFor(7);
	}
}
