/**
 * phase is 1 while activating, 2 when active, 3 in begin, and 0 after finish. mode picks the
 * control that activate attaches.
 */
public final class Task extends BaseTask {
	public Entity rootEntity;
	public Entity contentEntity;
	public Entity controlEntity;
	public ItemList itemList;
	public Button button;
	public StageScreen stageScreen;
	public int stage;
	public byte mode;
	public int delay;
	public int timer;
	public Piece piece;
	public Piece otherPiece;
	public Record record;
	public Record targetRecord;
	public Indicator indicator;
	public int target;
	public int phase;
	public Layer layer;
	public Layer otherLayer;
	
	private boolean hasTarget() {
		return this.targetRecord != null && this.targetRecord.isReady() ? true : false;
	}

	public final void begin(int target) {
		this.release();
		PlayField.menu.host.attach((AppContext) PlayField.menu.host);
		this.target = target;
		this.phase = 3;
		if (this.mode != 2) {
			this.finish();
		} else {
			this.indicator.start();
			this.finish();
		}

	}

	/**
	 * Mode 4 needs only the target record to be ready. Every other mode also needs record to be
	 * ready.
	 */
	public final boolean canProceed() {
		byte currentMode = this.mode;
		boolean ready = false;
		switch (currentMode) {
		case 0:
			ready = this.record != null && this.record.isReady() && this.hasTarget();
			break;
		case 1:
			ready = this.record != null && this.record.isReady() && this.hasTarget();
			break;
		case 2:
			ready = this.record != null && this.record.isReady() && this.hasTarget();
			break;
		case 3:
			ready = this.record != null && this.record.isReady() && this.hasTarget();
			break;
		case 4:
			ready = this.hasTarget();
			break;
		case 5:
			ready = this.record != null && this.record.isReady() && this.hasTarget();
			break;
		case 6:
			ready = this.record != null && this.record.isReady() && this.hasTarget();
			break;
		default:
			ready = this.record != null && this.record.isReady() && this.hasTarget();
		}

		return ready;
	}

	private void init(StageScreen screen, Layer layer, Layer otherLayer) {
		this.stageScreen = screen;
		this.layer = layer;
		this.otherLayer = otherLayer;
		this.stage = -1;
		this.phase = 0;
		this.target = 0;
	}

	/**
	 * Modes 0, 2 and 6 take content from slot 2. Mode 4 keeps stage -1, so content is slot 0, the
	 * same entity as the root. Mode 5 gets a delay of 6000.
	 */
	public Task(StageScreen screen, Layer layer, Layer otherLayer, int mode) {
		this.mode = (byte) mode;
		switch (mode) {
		case 0:
		case 2:
		case 6:
			this.init(screen, layer, otherLayer);
			this.stage = 1;
			this.delay = 0;
			break;
		case 4:
			this.init(screen, layer, otherLayer);
			break;
		case 5:
			this.init(screen, layer, otherLayer);
			this.stage = 0;
			this.delay = 6000;
			break;
		default:
			this.init(screen, layer, otherLayer);
			this.stage = 0;
			this.delay = 0;
		}

	}

	public final void update(int time, int delta) {
		// Counts down only in phase 2 with a positive timer, so a delay of 0 never triggers
		// begin(0).
		if (this.phase == 2 && this.timer > 0) {
			this.timer -= delta;
			if (this.timer <= 0) {
				this.begin(0);
			}
		}
		
	}

	
	public final void bindSlots() {
		RecordData data = this.targetRecord.data;
		this.rootEntity = (Entity) data.get(0);
		this.contentEntity = (Entity) data.get(1 + this.stage);
	}

	
	/**
	 * Does nothing until bindSlots has set contentEntity.
	 */
	public final void cancel() {
		if (this.contentEntity != null) {
			this.contentEntity.setActive(false);
			this.release();
			PlayField.menu.host.tasks.remove(this);
		}
	}
	
	
	public final void reset() {
		if (this.rootEntity != null) {
			this.rootEntity.attach((Entity) null);
		}

		if (this.targetRecord != null) {
			PlayField.releaseRecords(this.targetRecord);
			this.targetRecord = null;
		}

		PlayField.menu.host.tasks.remove(this);
	}
	
	/**
	 * Needs bindSlots first. Every mode except 4 also needs controlEntity set.
	 */
	public final void activate(boolean flag) {
		Event node = this.rootEntity;
		Entity parent = node.parent;
		// move the node to the end of its parent's children
		if (parent.head != parent.tail) {
			parent.unlink(node);
			parent.append(node);
		}
		node.invalidate();
		this.contentEntity.setActive(true);
		PlayField.menu.host.attach((AppContext) PlayField.menu.host);
		// The timer restarts from delay on each activation.
		this.timer = this.delay;
		PlayField.menu.host.tasks.add(this);
		this.phase = 1;
		switch (this.mode) {
		case 0:
			PlayField.menu.host.attach(this.stageScreen.touchHandler);
			this.controlEntity.setActive(true);
			this.phase = 2;
			break;
		case 1:
			PlayField.menu.host.attach(this.stageScreen.touchHandler);
			this.controlEntity.setActive(true);
			this.phase = 2;
			break;
		case 2:
			PlayField.menu.host.attach(this.button);
			this.controlEntity.setActive(true);
			this.phase = 2;
			break;
		case 3:
			PlayField.menu.host.attach(this.itemList);
			this.itemList.select(0, true, false, true);
			this.controlEntity.setActive(true);
			this.phase = 2;
			break;
		case 4:
			this.phase = 2;
			break;
		case 5:
			PlayField.menu.host.attach(this.stageScreen.touchHandler);
			this.controlEntity.setActive(true);
			this.phase = 2;
			break;
		case 6:
			PlayField.menu.host.attach(this.button);
			this.button.press();
			this.controlEntity.setActive(true);
			this.phase = 2;
			break;
		default:
			PlayField.menu.host.attach(this.stageScreen.touchHandler);
			this.controlEntity.setActive(true);
			this.phase = 2;
		}
	}

	
	/**
	 * Mode 4 has no control entity to deactivate, matching activate.
	 */
	private void release() {
		switch (this.mode) {
		case 0:
			this.controlEntity.setActive(false);
			break;
		case 1:
			this.controlEntity.setActive(false);
			break;
		case 2:
			this.controlEntity.setActive(false);
			break;
		case 3:
			this.controlEntity.setActive(false);
			break;
		case 4:
			break;
		case 5:
			this.controlEntity.setActive(false);
			break;
		case 6:
			this.controlEntity.setActive(false);
			break;
		default:
			this.controlEntity.setActive(false);
		}

	}
	
	/**
	 * exitCode is read and reset to 0 first, so each exit is handled once.
	 */
	private void finish() {
		this.contentEntity.setActive(false);
		PlayField.menu.host.tasks.remove(this);
		this.phase = 0;
		PlayField.menu.host.attach(this.stageScreen.touchHandler);
		StageScreen screen = this.stageScreen;
		int tgt = this.target;
		
		byte exit = screen.exitCode;
		screen.exitCode = 0;
		screen.releaseTransition();
		((AppContext) PlayField.menu.host).managers.actionQueue.setState(2);
		// Exits 4 and 5 show the same panel. Only 4 also switches the active board to mode 2.
		if (exit == 4) {
			screen.panelB.show(PlayField.loadText(4, -2145222600));
			screen.panelB.setCode(15);
			screen.setInputEnabled(true);
			screen.phaseCode = 3;
			screen.activeBoard.setMode((byte) 2);
		} else if (exit == 5) {
			screen.panelB.show(PlayField.loadText(4, -2145222600));
			screen.panelB.setCode(15);
			screen.setInputEnabled(true);
			screen.phaseCode = 3;
		} else {
			// With target 3, exits other than 2 and 3 set phaseCode 1. Otherwise exit 6 sends key
			// 27, and 7 or any other exit sends -53.
			if (exit != 2 && exit != 3) {
				if (exit != 6 && exit != 7) {
					if (tgt == 3) {
						screen.phaseCode = 1;
					} else {
						screen.handleKey(-53);
					}
				} else if (tgt == 3) {
					screen.phaseCode = 1;
				} else {
					int key = 27;
					if (exit == 7) {
						key = -53;
					}

					screen.handleKey(key);
				}
			} else if (!screen.activeBoard.isDone()) {
				screen.startTransition((byte) 1);
			} else {
				ModeManager s1 = ((AppContext) PlayField.menu.host).managers.modeManager;
				s1.apply(screen.activeBoard.slideDir);
				if (s1.count >= s1.limit) {
					s1.finish();
					((AppContext) PlayField.menu.host).advance();
					byte trackerKind = ((AppContext) PlayField.menu.host).managers.playMode.mode;
					if (trackerKind == 0) {
						// In play mode 0, kind 4 at level 6 sends key 23 instead of transition 6.
						if (s1.kind == 4 && (byte) (s1.level - 1) == 5) {
							screen.handleKey(23);
						} else {
							screen.startTransition((byte) 6);
						}
					} else if (trackerKind == 1) {
						screen.startTransition((byte) 7);
					}
				} else {
					screen.phaseCode = 1;
				}
			}

		}
		
		screen.resetTimers();
	}
}
