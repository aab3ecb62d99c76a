/**
 * Turns integer command codes into changes to a queue of StageScreens and into requests to a
 * MoveController to show them. handleKey handles -45 and -46 itself, then tries handleCommand,
 * then handleAction, and stops at the first that handles the code. createEntity builds the screen
 * for a code and passes codes it has no case for to createSpecial. Several handleAction cases
 * re-enter handleKey with another code. screens and stages are used without checks, so both must
 * be set first.
 */
public class CommandHandler {
	public NodeQueue screens;
	public MoveController stages;
	
	/**
	 * Drops the top entry, then shows the screen Game.findScreen locates, if there is one. Codes
	 * -56 and -44 both end here.
	 */
	public final void refresh() {
		NodeQueue stack = this.screens;
		stack.pop();
		StageScreen stageScreen = Game.findScreen(stack);
		if (stageScreen != null) {
			MoveController stageManager = this.stages;
			stageManager.request(stageScreen);
		}
	}
	
	/**
	 * Example: 28 matches neither key here. createEntity and createSpecial both yield null, so
	 * handleCommand returns false. handleAction then maps 28 to handleKey(-53), which clears the
	 * queue and dispatches the -9 screen.
	 */
	public boolean handleKey(int key) {
		boolean handled = true;
		NodeQueue stack = this.screens;
		if (key == -45) {
			StageScreen stageScreen = Game.findScreen(stack);
			if (stageScreen != null && stageScreen.screenKind == 1) {
				// pendingExit is recomputed on each -45: true for play phases 0, 1, 2 and 6, false
				// for any other phase.
				stageScreen.pendingExit = stageScreen.playPhase == 0 || stageScreen.playPhase == 1 || stageScreen.playPhase == 6 || stageScreen.playPhase == 2;
				if (!stageScreen.pendingExit && stageScreen.subStage == null && stageScreen.exitCode != 6 && stageScreen.exitCode != 7) {
					stageScreen.onCommand(-11);
				}
			}
		} else if (key == -46) {
			StageScreen stageScreen = Game.findScreen(stack);
			if (stageScreen != null) {
				stageScreen.checkPendingInput();
			}
		} else {
			handled = false;
		}
		
		if (!handled) {
			handled = this.handleCommand(key);
		}
		
		if (!handled) {
			handled = this.handleAction(key);
		}
		
		return handled;
	}

	/**
	 * Codes -33 through 27 only fall into default and return false. -33 never arrives here from
	 * handleKey, because handleCommand takes it first.
	 */
	public boolean handleAction(int key) {
		boolean handled = true;
		InputHandler context = Game.host.controller;
		MusicController music = context.model.sound;
		switch (key) {
		case -50:
			GameContext2 model = context.model;
			// -50 wipes the records and returns the tournament to level 1 with no streak. It
			// clears the selection, turns sound on with music not started, saves, and pops the top
			// screen through -44.
			model.profile.recordList.reset();
			ProgressTracker tracker = model.tournament;
			tracker.streak = 0;
			tracker.level = 1;
			tracker.dirty = false;
			tracker.finished = false;
			model.selection.reset();
			music.musicStarted = false;
			music.soundOn = true;
			music.save();
			StageScreen stageScreen = Game.findScreen(this.screens);
			stageScreen.checkPendingInput();
			this.handleKey(-44);
			break;
		case -47:
			// Redirects to -54, which clears the queue and dispatches the -10 screen.
			this.handleKey(-54);
			break;
		case -43:
			context.update();
			break;
		case -35:
			music.setEnabled(false);
			music.musicStarted = false;
			break;
		case -34:
			music.setEnabled(true);
			break;
		case -33:
		case -32:
		case -31:
		case -30:
		case -29:
		case -28:
		case -27:
		case -26:
		case -25:
		case -24:
		case -23:
		case -22:
		case -21:
		case -20:
		case -19:
		case -18:
		case -17:
		case -16:
		case -15:
		case -14:
		case -13:
		case -12:
		case -11:
		case -10:
		case -9:
		case -8:
		case -7:
		case -6:
		case -5:
		case -4:
		case -3:
		case -2:
		case -1:
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		default:
			handled = false;
			break;
		case 28:
			this.handleKey(-53);
		}

		return handled;
	}

	
	/**
	 * Returns false only when the code reaches default and createEntity yields no screen, which
	 * lets handleKey try handleAction next.
	 */
	public boolean handleCommand(int key) {
		boolean handled = true;
		NodeQueue stack = this.screens;
		StageScreen screen;
		switch (key) {
		case -56:
			this.refresh();
			break;
		case -55:
			int index = 0;
			// The list ends at 0, which is never created. A stage type 7 screen is pushed only
			// when languages.mode is 2 and Game.detectLocale() also returns 2.
			int[] keys = new int[] { -9, -8, -2, -3, -7, -5, 0 };

			// Codes that createEntity cannot build are skipped. Once the queue is filled,
			// Game.findScreen picks the screen to show.
			for (; keys[index] != 0; ++index) {
				screen = this.createEntity(keys[index]);
				if (screen != null) {
					ValueSet languages = Game.host.controller.model.languages;
					if (screen.stageType == 7) {
						short locale;
						if (languages.mode != 2) {
							locale = languages.mode;
						} else {
							locale = Game.detectLocale();
						}

						if (locale != 2 || languages.mode != 2) {
							continue;
						}
					}

					this.screens.push(screen);
				}
			}

			screen = Game.findScreen(this.screens);
			this.stages.request(screen);
			break;
		case -54:
			// -54, -53, -33 and 27 all clear the queue through Game.clearUntil(0, ...) before
			// anything is pushed.
			Game.clearUntil(0, stack);
			this.dispatch(this.createEntity(-10));
			break;
		case -53:
			Game.clearUntil(0, stack);
			this.dispatch(this.createEntity(-9));
			break;
		case -52:
			screen = Game.findScreen(this.screens);
			if (screen != null) {
				this.stages.request(screen);
			}
			break;
		case -44:
			this.refresh();
			break;
		case -33:
			Game.clearUntil(0, stack);
			break;
		case 27:
			Game.clearUntil(0, stack);
			this.dispatch(this.createEntity(19));
			break;
		default:
			screen = this.createEntity(key);
			if (screen != null) {
				this.dispatch(screen);
			} else {
				handled = false;
			}
		}

		return handled;
	}

	public final void dispatch(StageScreen screen) {
		this.screens.push(screen);
		this.stages.request(screen);
	}

	/**
	 * For -9, -6 and -5 the new screen goes into replacement instead of screen, and replacement
	 * wins. When neither is set, including for -4, -1 and unknown codes, createSpecial decides.
	 * Several screens take codes handled in this class as constructor arguments: -50 and -44 for
	 * -29, and -34 and -35 for -7.
	 */
	public StageScreen createEntity(int key) {
		StageScreen replacement = null;
		StageScreen screen = null;
		switch (key) {
		case -29:
			screen = new StageScreen(26, 1474605, -50, -44, 10, 9);
			break;
		case -16:
			screen = new StageScreen(24, 1474605, 28, -44, 9, 9);
			break;
		case -15:
			screen = new StageScreen(23, 1474605, -43, -44, 8, 9);
			break;
		case -14:
			screen = new StageScreen(9, 1310760, 11);
			break;
		case -13:
			screen = new StageScreen(10, 1277991, 18);
			break;
		case -12:
			screen = new StageScreen(15, 1376298, 14);
			break;
		case -10:
			screen = new StageScreen(27, 1507374, 1);
			screen.nodeLayers = new Slot();
			break;
		case -9:
			replacement = new StageScreen(8, 1245222, 7);
			break;
		case -8:
			screen = new StageScreen(4, 1015839, 6000, (byte) 15);
			break;
		case -7:
			screen = new StageScreen(6, 1572912, -34, -35, 15, 13);
			break;
		case -6:
			replacement = new StageScreen(16, 1114146, 6);
			replacement.nodeLayers = new Slot();
			break;
		case -5:
			replacement = new StageScreen(7, 1114146, 6);
			replacement.nodeLayers = new Slot();
			break;
		case -4:
		case -1:
		default:
			break;
		case -3:
			screen = new StageScreen(3, 1081377, 3000, (byte) 15);
			break;
		case -2:
			screen = new StageScreen(2, 1048608, 3000, (byte) 15);
			break;
		case 16:
			screen = new StageScreen(17);
		}

		if (replacement != null) {
			screen = replacement;
		} else if (screen == null) {
			screen = this.createSpecial(key);
		}

		return screen;
	}

	
	/**
	 * Returns null for every code except -19, -20, -18, -23 and -24. Example: -18 recurses to -20
	 * and returns the screen built for -20.
	 */
	public final StageScreen createSpecial(int key) {
		StageScreen screen = null;
		StoreSettings store = Game.host.controller.model.store;
		if (key == -19) {
			screen = new StageScreen(19, 1441836, 12, (byte) 0, 6, -44, 5, 4);
		} else if (key != -23 && key != -24) {
			if (key == -20) {
				screen = new StageScreen(20, 1703988, 2);
				screen.nodeLayers = new Slot();
			} else if (key == -18) {
				screen = this.createSpecial(-20);
			} else if (key == -25) {
				// The URI is a text prefix followed by the store key's characters. Because null is
				// returned, handleCommand reports -25 and -26 as unhandled after the browser has
				// opened.
				Text productKey = store.key;
				Text uri = new Text(Game.text("MG_BUYURI_").append(productKey.chars));
				Game.getRoot().launchBrowser(uri, true);
			} else if (key == -26) {
				Text productKey = store.key;
				Text uri = new Text(Game.text("MG_CATURI_").append(productKey.chars));
				Game.getRoot().launchBrowser(uri, true);
			}
		} else {
			int action = -25;
			if (key == -24) {
				action = -26;
			}

			screen = new StageScreen(21, 1474605, action, -44, 14, 9);
		}

		return screen;
	}
}
