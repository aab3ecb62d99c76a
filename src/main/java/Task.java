/**
 * A prompt shown on a StageScreen that varies by mode and decides how the screen continues once it
 * ends. bindSlots reads rootEntity and contentEntity from targetRecord. activate then shows the
 * content, registers the task in the controller's controls, focuses the control for the mode and
 * sets phase 2. update counts the timer down and calls begin(0) when it expires. begin records the
 * target and calls finish, which deregisters the task and acts on the screen's exit code.
 * controlEntity, itemList, textBox and scoreTable are used here but not assigned here.
 */
public final class Task extends BaseTask {
	public ContainerNode rootEntity;
	public ContainerNode contentEntity;
	public ContainerNode controlEntity;
	public SelectionList itemList;
	public TextBox textBox;
	public StageScreen stageScreen;
	public int stage;
	public byte mode;
	public int delay;
	public int timer;
	public Label titleLabel;
	public Label textLabel;
	public ObjectSlot record;
	public ObjectSlot targetRecord;
	public ScoreTable scoreTable;
	public int target;
	public int phase;
	public ControlSwitch leftKey;
	public ControlSwitch rightKey;
	
	private boolean hasTarget() {
		return this.targetRecord != null && this.targetRecord.isActive();
	}

	public final void begin(int target) {
		this.release();
		Game.host.controller.moveToNode(Game.host.controller);
		this.target = target;
		this.phase = 3;
		if (this.mode != 2) {
			this.finish();
		} else {
			this.scoreTable.start();
			this.finish();
		}

	}

	/**
	 * Mode 4 needs only an active targetRecord. Every other mode also needs an active record.
	 */
	public final boolean canProceed() {
		byte currentMode = this.mode;
		boolean ready = false;
		switch (currentMode) {
		case 0:
			ready = this.record != null && this.record.isActive() && this.hasTarget();
			break;
		case 1:
			ready = this.record != null && this.record.isActive() && this.hasTarget();
			break;
		case 2:
			ready = this.record != null && this.record.isActive() && this.hasTarget();
			break;
		case 3:
			ready = this.record != null && this.record.isActive() && this.hasTarget();
			break;
		case 4:
			ready = this.hasTarget();
			break;
		case 5:
			ready = this.record != null && this.record.isActive() && this.hasTarget();
			break;
		case 6:
			ready = this.record != null && this.record.isActive() && this.hasTarget();
			break;
		default:
			ready = this.record != null && this.record.isActive() && this.hasTarget();
		}

		return ready;
	}

	private void init(StageScreen screen, ControlSwitch leftKey, ControlSwitch rightKey) {
		this.stageScreen = screen;
		this.leftKey = leftKey;
		this.rightKey = rightKey;
		this.stage = -1;
		this.phase = 0;
		this.target = 0;
	}

	/**
	 * stage selects the object that bindSlots reads. Modes 0, 2 and 6 use object 2. Mode 4 keeps
	 * -1 and so reads object 0, the same object as the root. All other modes use object 1. Only
	 * mode 5 gets a non-zero delay.
	 */
	public Task(StageScreen screen, ControlSwitch leftKey, ControlSwitch rightKey, int mode) {
		this.mode = (byte) mode;
		switch (mode) {
		case 0:
		case 2:
		case 6:
			this.init(screen, leftKey, rightKey);
			this.stage = 1;
			this.delay = 0;
			break;
		case 4:
			this.init(screen, leftKey, rightKey);
			break;
		case 5:
			this.init(screen, leftKey, rightKey);
			this.stage = 0;
			this.delay = 6000;
			break;
		default:
			this.init(screen, leftKey, rightKey);
			this.stage = 0;
			this.delay = 0;
		}

	}

	public final void update(int time, int delta) {
		// The countdown runs only while phase is 2 and the timer is positive, so a delay of 0
		// never expires. Example: a delay of 6000 with deltas of 100 reaches 0 on the 60th call
		// and ends the task with target 0.
		if (this.phase == 2 && this.timer > 0) {
			this.timer -= delta;
			if (this.timer <= 0) {
				this.begin(0);
			}
		}
		
	}

	
	public final void bindSlots() {
		ObjectReader data = this.targetRecord.current;
		this.rootEntity = (ContainerNode) data.getObject(0);
		// Needs targetRecord to be set first. The object index is 1 + stage.
		this.contentEntity = (ContainerNode) data.getObject(1 + this.stage);
	}

	
	/**
	 * Does nothing until bindSlots has set contentEntity.
	 */
	public final void cancel() {
		if (this.contentEntity != null) {
			this.contentEntity.setVisible(false);
			this.release();
			Game.host.controller.controls.remove(this);
		}
	}
	
	
	/**
	 * Detaches the root from its parent, returns the target record through Game.release and
	 * deregisters the task.
	 */
	public final void reset() {
		if (this.rootEntity != null) {
			this.rootEntity.setParent((ContainerNode) null);
		}

		if (this.targetRecord != null) {
			Game.release(this.targetRecord);
			this.targetRecord = null;
		}

		Game.host.controller.controls.remove(this);
	}
	
	public final void activate(boolean flag) {
		Widget node = this.rootEntity;
		ContainerNode parent = node.parent;
		// move the node to the end of its parent's children
		if (parent.head != parent.tail) {
			parent.removeChild(node);
			parent.appendChild(node);
		}
		node.refresh();
		this.contentEntity.setVisible(true);
		// Focus goes to the controller first and then moves to the mode's control below. Mode 4
		// leaves it on the controller.
		Game.host.controller.moveToNode(Game.host.controller);
		// The timer restarts from delay on every activation.
		this.timer = this.delay;
		Game.host.controller.controls.add(this);
		this.phase = 1;
		switch (this.mode) {
		case 0:
			Game.host.controller.moveToNode(this.stageScreen.touchArea);
			this.controlEntity.setVisible(true);
			this.phase = 2;
			break;
		case 1:
			Game.host.controller.moveToNode(this.stageScreen.touchArea);
			this.controlEntity.setVisible(true);
			this.phase = 2;
			break;
		case 2:
			Game.host.controller.moveToNode(this.textBox);
			this.controlEntity.setVisible(true);
			this.phase = 2;
			break;
		case 3:
			Game.host.controller.moveToNode(this.itemList);
			this.itemList.select(0, true, false, true);
			this.controlEntity.setVisible(true);
			this.phase = 2;
			break;
		case 4:
			this.phase = 2;
			break;
		case 5:
			Game.host.controller.moveToNode(this.stageScreen.touchArea);
			this.controlEntity.setVisible(true);
			this.phase = 2;
			break;
		case 6:
			Game.host.controller.moveToNode(this.textBox);
			this.textBox.press();
			this.controlEntity.setVisible(true);
			this.phase = 2;
			break;
		default:
			Game.host.controller.moveToNode(this.stageScreen.touchArea);
			this.controlEntity.setVisible(true);
			this.phase = 2;
		}
	}

	
	/**
	 * Mode 4 never shows controlEntity, so it is left alone here.
	 */
	private void release() {
		switch (this.mode) {
		case 0:
			this.controlEntity.setVisible(false);
			break;
		case 1:
			this.controlEntity.setVisible(false);
			break;
		case 2:
			this.controlEntity.setVisible(false);
			break;
		case 3:
			this.controlEntity.setVisible(false);
			break;
		case 4:
			break;
		case 5:
			this.controlEntity.setVisible(false);
			break;
		case 6:
			this.controlEntity.setVisible(false);
			break;
		default:
			this.controlEntity.setVisible(false);
		}

	}
	
	/**
	 * Clears the screen's exitCode before branching on its old value. Exits 4 and 5 restore the
	 * left key and the HUD and set playPhase 3. Exit 4 also puts the game in mode 2.
	 */
	private void finish() {
		this.contentEntity.setVisible(false);
		Game.host.controller.controls.remove(this);
		this.phase = 0;
		Game.host.controller.moveToNode(this.stageScreen.touchArea);
		StageScreen screen = this.stageScreen;
		int target = this.target;
		
		byte exit = screen.exitCode;
		screen.exitCode = 0;
		screen.releaseTransition();
		Game.host.controller.model.keyLayout.setMode(2);
		if (exit == 4) {
			screen.leftKey.addSprite(Game.string(4, -2145222600));
			screen.leftKey.setFrame(15);
			screen.setHudVisible(true);
			screen.playPhase = 3;
			screen.game.setMode((byte) 2);
		} else if (exit == 5) {
			screen.leftKey.addSprite(Game.string(4, -2145222600));
			screen.leftKey.setFrame(15);
			screen.setHudVisible(true);
			screen.playPhase = 3;
		} else {
			// With target 3, exits other than 2 and 3 set playPhase 1. Otherwise exit 6 sends key
			// 27, and 7 or any other exit sends -53.
			if (exit != 2 && exit != 3) {
				if (exit != 6 && exit != 7) {
					if (target == 3) {
						screen.playPhase = 1;
					} else {
						screen.onCommand(-53);
					}
				} else if (target == 3) {
					screen.playPhase = 1;
				} else {
					int key = 27;
					if (exit == 7) {
						key = -53;
					}

					screen.onCommand(key);
				}
			} else if (!screen.game.isDone()) {
				screen.startResult((byte) 1);
			} else {
				ProgressTracker tournament = Game.host.controller.model.tournament;
				tournament.addStep(screen.game.slideDir);
				if (tournament.cursor >= tournament.size) {
					tournament.finishStep();
					Game.host.controller.update();
					byte playMode = Game.host.controller.model.selection.mode;
					if (playMode == 0) {
						// Sends 23 instead of showing result 6 when defaultLevel is 4 and level
						// minus one, cast to byte, is 5, that is, at level 6.
						if (tournament.defaultLevel == 4 && (byte) (tournament.level - 1) == 5) {
							screen.onCommand(23);
						} else {
							screen.startResult((byte) 6);
						}
					} else if (playMode == 1) {
						screen.startResult((byte) 7);
					}
				} else {
					screen.playPhase = 1;
				}
			}

		}
		
		// Every branch ends with the screen's keys reset.
		screen.resetKeys();
	}
}
