/**
 * The live dispatcher. Besides the commands of CommandHandler it fires the focused item (-59),
 * sets the ghost option (-36 on, -37 off), ends the application once -43 has saved, and creates
 * the screens CommandHandler does not: the rounds (19), the custom opponents (-4), the help menu
 * (-1), its text (-17) and keypad (-21) pages, and the screen shown once every round is completed
 * (23).
 */
public final class MenuHandler extends CommandHandler {

	public final boolean handleKey(int key) {
		if (key == -59) {
			Widget focus = Game.host.controller.currentNode;
			if (focus instanceof Button) {
				((Button) focus).fire();
				return true;
			}
			return false;
		}
		return super.handleKey(key);
	}

	public final boolean handleAction(int key) {
		if (key == -36 || key == -37) {
			Game.host.controller.model.selection.ghostShown = key == -36;
			return true;
		}
		boolean handled = super.handleAction(key);
		if (key == -43) {
			Game.host.controller.finishGame();
		}
		return handled;
	}

	public final StageScreen createEntity(int key) {
		StageScreen screen = super.createEntity(key);
		if (screen != null) {
			return screen;
		}
		switch (key) {
			case 19:
				return new StageScreen(11, 1146915, 3);
			case -4:
				return new StageScreen(5, 1179684, 5);
			case -1:
				return new StageScreen(13, 1212453, 16);
			case -17:
				return new StageScreen(14, 1343529, 8);
			case -21:
				return new StageScreen(17, 1867833, 10);
			case 23:
				return new StageScreen(12);
			default:
				return null;
		}
	}
}
