/**
 * A play-screen panel (TODO gameplay).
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

	public final void load() { }
	public final void bind() { }
	public final void attach(StageScreen screen) { }
	public final void release() { }
	public final void showScore(int score) { }
}
