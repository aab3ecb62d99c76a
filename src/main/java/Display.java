/**
 * The loading indicator. sheet is resource 0, loaded at start; its entry 0 is the indicator
 * sprite. While frozen (a screen change or a load in progress) the sprite hangs on the root node.
 */
public final class Display {
	public ObjectSlot sheet;
	public ObjectSlot target;
	public boolean frozen;
	public short x;
	public short y;

	/**
	 * Once the sheet is loaded, its sprite draws its frame through the cell renderer.
	 */
	public final void setLoaded(boolean loaded) {
		this.target = loaded ? this.sheet : null;
		if (loaded) {
			Sprite sprite = (Sprite) this.sheet.current.getObject(0);
			sprite.play(sprite.frame, Game.loadSprite(sprite.frame));
		}
		this.place();
	}

	public final void setFrozen(boolean frozen) {
		this.frozen = frozen;
		this.place();
	}

	public final void moveTo(short x, short y) {
		this.x = x;
		this.y = y;
		this.place();
	}

	private void place() {
		if (this.target == null || !this.target.isActive()) {
			return;
		}
		Sprite sprite = (Sprite) this.target.current.getObject(0);
		sprite.setPosition((short) (this.x + (sprite.width >> 1)), (short) (this.y + (sprite.height >> 1)));
		InputHandler root = Game.host.controller;
		if (this.frozen && sprite.parent != root) {
			sprite.setParent(root);
		} else if (!this.frozen && sprite.parent != null) {
			sprite.setParent((ContainerNode) null);
		}
	}
}
