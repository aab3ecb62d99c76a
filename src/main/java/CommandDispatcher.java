/**
 * Turns integer key and command codes into changes to a stack of StageScreens and into requests
 * for stages to show a screen. handleKey is the entry point: it handles -45 and -46 itself, then
 * tries handleCommand, then handleSpecialKey. handleCommand pops, clears or fills the stack and
 * creates screens through createEntity, which falls back to createSpecialEntity; most new screens
 * go through enqueue. handleSpecialKey resets or toggles settings in Game.host.controller.model,
 * or re-enters handleKey with another code.
 */
public class CommandDispatcher
{
	/**
	 * Receives the screens to show, from processQueue, enqueue and commands -55 and -52.
	 */
	public MoveController stages;
	/**
	 * Used as a stack: pushes and pops happen at NodeQueue's tail.
	 */
	public NodeQueue screens;

	/**
	 * Drops the top screen, then asks stages to show whichever screen is now on top; if none is
	 * left, nothing is requested.
	 */
	public final void processQueue()
	{
		StageScreen previous;
		NodeQueue stack;
		stack = this.screens;
		stack.pop();
		previous = Game.findScreen(stack);
		if (previous != null)
		{
			this.stages.request(previous);
		}
	}

	/**
	 * -45 and -46 count as handled even when no screen reacts, so they never reach the other two
	 * methods.
	 */
	public boolean handleKey(int key)
	{
		boolean handled;
		NodeQueue stack;
		StageScreen state;
		boolean value;
		handled = true;
		stack = this.screens;
		if (key != -45)
		{
			if (key != -46)
			{
				handled = false;
			}
			else
			{
				state = Game.findScreen(stack);
				if (state != null)
				{
					state.checkPendingInput();
				}
			}
		}
		else
		{
			// -45 acts only on a top screen of kind 5. In play phases 0, 1, 2 and 6 it just sets
			// pendingExit. Otherwise it clears pendingExit and, with no subStage and an exitCode
			// other than 6 or 7, sends -11 to the screen.
			state = Game.findScreen(stack);
			if ((state != null) && (state.screenKind == 5))
			{
				value = state.playPhase == 0 || state.playPhase == 1 || state.playPhase == 6 || state.playPhase == 2;
				state.pendingExit = value;
				if (!state.pendingExit && (state.subStage == null))
				{
					if ((state.exitCode != 6) && (state.exitCode != 7))
					{
						state.onCommand(-11);
					}
				}
			}
		}
		value = handled;
		if (!value)
		{
			value = this.handleCommand(key);
		}
		if (!value)
		{
			value = this.handleSpecialKey(key);
		}
		return value;
	}

	/**
	 * -47 and 28 re-enter handleKey as -54 and -53, which reach handleCommand and leave a cleared
	 * stack with one new screen. -43 updates the input handler, and -34 and -35 turn sound on and
	 * off.
	 */
	public boolean handleSpecialKey(int key)
	{
		boolean handled;
		InputHandler handler;
		MusicController sound;
		handled = true;
		handler = Game.host.controller;
		if (key != -50)
		{
			if (key != -47)
			{
				if (key != 28)
				{
					if (key != -43)
					{
						if (key != -34)
						{
							if (key != -35)
							{
								handled = false;
							}
							else
							{
								// -35 also clears musicStarted, while -34 leaves it unchanged.
								sound = Game.host.controller.model.sound;
								sound.setEnabled(false);
								sound.musicStarted = false;
							}
						}
						else
						{
							sound = Game.host.controller.model.sound;
							sound.setEnabled(true);
						}
					}
					else
					{
						handler.update();
					}
				}
				else
				{
					this.handleKey(-53);
				}
			}
			else
			{
				this.handleKey(-54);
			}
		}
		else
		{
			// Full reset: records, progress back to level 1 with no streak, the play selection and
			// sound on, music not started; the final -44 then pops the top screen.
			GameContext2 model;
			model = handler.model;
			model.profile.recordList.reset();
			ProgressTracker progress = model.tournament;
			progress.streak = 0;
			progress.level = 1;
			progress.dirty = false;
			progress.finished = false;
			model.selection.reset();
			sound = Game.host.controller.model.sound;
			sound.musicStarted = false;
			sound.soundOn = true;
			Game.findScreen(this.screens).checkPendingInput();
			this.handleKey(-44);
		}
		return handled;
	}

	/**
	 * Codes without a case here go to createEntity. If that yields no screen, the method returns
	 * false and handleKey tries handleSpecialKey.
	 */
	public boolean handleCommand(int key)
	{
		boolean handled;
		int[] menuCodes;
		NodeQueue queue;
		ValueSet languages;
		StageScreen screen;
		StageScreen node;
		handled = true;
		queue = this.screens;
		switch (key) {
			case -56:
				this.processQueue();
				break;
			case -55:
				// Nothing is cleared first, so these screens stack over the current ones. The 0
				// entry ends the loop, and the last screen pushed is the one requested.
				menuCodes = new int[7];
				menuCodes[0] = -9;
				menuCodes[1] = -8;
				menuCodes[2] = -2;
				menuCodes[3] = -3;
				menuCodes[4] = -7;
				menuCodes[5] = -5;
				menuCodes[6] = 0;
				int i = 0;
				while (menuCodes[i] != 0)
				{
					screen = this.createEntity(menuCodes[i]);
					if (screen != null)
					{
						languages = Game.host.controller.model.languages;
						if (screen.stageType == 7)
						{
							// kind 7 entries are listed only when both the stored and the effective mode are 2
							short mode = languages.mode != 2 ? languages.mode : Game.detectLocale();
							if (mode == 2 && languages.mode == 2) {
								this.screens.push(screen);
							}
						}
						else
						{
							this.screens.push(screen);
						}
					}
					i++;
				}
				screen = Game.findScreen(this.screens);
				this.stages.request(screen);
				break;
			case -54:
				// Each of these commands empties the stack with Game.clearUntil(0) before pushing its
				// new screen.
				Game.clearUntil(0, queue);
				node = this.createEntity(-10);
				this.enqueue(node);
				break;
			case -53:
				Game.clearUntil(0, queue);
				node = this.createEntity(-9);
				this.enqueue(node);
				break;
			case -52:
				screen = Game.findScreen(this.screens);
				if (screen != null)
				{
					this.stages.request(screen);
				}
				break;
			case -44:
				this.processQueue();
				break;
			case -33:
				Game.clearUntil(0, queue);
				break;
			case 27:
				Game.clearUntil(0, queue);
				node = this.createEntity(19);
				this.enqueue(node);
				break;
			default:
				node = this.createEntity(key);
				if (node != null)
				{
					this.enqueue(node);
				}
				else
				{
					handled = false;
				}
				break;
		}
		return handled;
	}

	/**
	 * Codes -10, -6 and -5 also get a fresh Slot as nodeLayers. An unknown code yields null only
	 * if createSpecialEntity has no branch for it either.
	 */
	public StageScreen createEntity(int code) {
		StageScreen entity;
		StageScreen special;
		entity = null;
		special = null;
		switch (code) {
			case -29:
				entity = new StageScreen(26, 1474605, -50, -44, 10, 14);
				break;
			case -16:
				entity = new StageScreen(24, 1474605, 28, -44, 9, 14);
				break;
			case -15:
				entity = new StageScreen(23, 1474605, -43, -44, 8, 14);
				break;
			case -14:
				entity = new StageScreen(9, 1310760, 13);
				break;
			case -13:
				entity = new StageScreen(10, 1277991, 15);
				break;
			case -12:
				entity = new StageScreen(15, 1376298, 12);
				break;
			case -10:
				entity = new StageScreen(27, 1507374, 5);
				entity.nodeLayers = new Slot();
				break;
			case -9:
				special = new StageScreen(8, 1245222, 0);
				break;
			case -8:
				entity = new StageScreen(4, 1015839, 6000, 11);
				break;
			case -7:
				entity = new StageScreen(6, 1572912, -34, -35, 15, 10);
				break;
			case -6:
				special = new StageScreen(16, 1114146, 18);
				special.nodeLayers = new Slot();
				break;
			case -5:
				special = new StageScreen(7, 1114146, 18);
				special.nodeLayers = new Slot();
				break;
			case -3:
				entity = new StageScreen(3, 1081377, 3000, 11);
				break;
			case -2:
				entity = new StageScreen(2, 1048608, 3000, 11);
				break;
			case 16:
				entity = new StageScreen(16);
				break;
			default:
				break;
		}
		// Codes -9, -6 and -5 fill special instead of entity; either way that screen is returned.
		if (special != null) {
			entity = special;
		} else if (entity == null) {
			entity = this.createSpecialEntity(code);
		}

		return entity;
	}

	/**
	 * -18 is built exactly as -20. -23 and -24 build the same screen kind, passing -25 or -26, the
	 * codes handled below. -25 and -26 open a browser on a URI made of a Game.text prefix followed
	 * by the store key. They return null, so handleCommand reports them unhandled.
	 */
	public final StageScreen createSpecialEntity(int code) {
		StageScreen entity;
		InputHandler handler;
		StoreSettings store;
		Text productKey;

		entity = null;
		handler = Game.host.controller;
		store = handler.model.store;
		if (code == -19)
		{
			entity = new StageScreen(19, 1441836, 12, 0, 6, -44, 5, 1);
		}
		else if ((code == -23) || (code == -24))
		{
			int mode = -25;
			if (code == -24)
			{
				mode = -26;
			}
			entity = new StageScreen(21, 1474605, mode, -44, 14, 14);
		}
		else if (code == -20)
		{
			entity = new StageScreen(20, 1703988, 3);
			entity.nodeLayers = new Slot();
		}
		else if (code == -18)
		{
			entity = this.createSpecialEntity(-20);
		}
		else if (code == -25)
		{
			productKey = store.key;
			Text prefix = Game.text("MG_BUYURI_");
			Text uri = new Text(prefix.append(productKey.chars));
			handler.launchBrowser(uri, true);
		}
		else if (code == -26)
		{
			productKey = store.key;
			Text prefix = Game.text("MG_CATURI_");
			Text uri = new Text(prefix.append(productKey.chars));
			handler.launchBrowser(uri, true);
		}
		return entity;
	}

	/**
	 * The screen is pushed before the request, so it is already on top when stages is asked to
	 * show it.
	 */
	public final void enqueue(StageScreen entity) {
		this.screens.push(entity);
		this.stages.request(entity);
	}

}
