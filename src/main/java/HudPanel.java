/**
 * A play-screen panel: type 1 shows the score (resource 25), type 0 the count still to go to the
 * goal of the game (resource 26). Entry 0 of the resource is the panel, entry 1 its value label.
 */
public final class HudPanel {
	public int type;
	public ContainerNode frame;
	public Label label;
	public ObjectSlot resource;
	public Game game;
	public int elapsed;

	public HudPanel(int type) {
		this.type = type;
	}

	public final void load() {
		this.resource = Game.load(this.type == 1 ? 819225 : 851994);
	}

	public final void bind() {
		ObjectReader table = this.resource.current;
		this.frame = (ContainerNode) table.getObject(0);
		this.label = (Label) table.getObject(1);
	}

	/**
	 * Hangs the panel in the HUD of the screen, showing the current value.
	 */
	public final void attach(StageScreen screen) {
		this.frame.setParent(screen.hudFrame);
		if (this.type == 1) {
			this.showScore(this.game.score);
		}
	}

	public final void release() {
		if (this.frame != null) {
			this.frame.setParent((ContainerNode) null);
			this.frame = null;
		}
		Game.release(this.resource);
		this.resource = null;
	}

	public final void showScore(int score) {
		this.label.setText(new Text(score));
	}
}
