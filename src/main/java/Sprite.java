/**
 * An image element. It draws its frame through a renderer (the cell sprites of the board), or its
 * image when it has one. Its position is its centre.
 */
public final class Sprite extends Widget {
	public byte mode;
	public byte frame = -1;
	public Renderer renderer;
	public Tiles image;
	public Unit entity;

	public Sprite(int mode) {
		this.mode = (byte) mode;
	}

	/**
	 * Stream: the widget fields, the image, then the frame byte.
	 */
	public final void readHeader(ObjectReader r) {
		super.readFrom(r);
		this.image = (Tiles) r.readObject((byte) 2, true, false);
		this.frame = r.stream.readByte();
	}

	public final void readBody(ObjectReader r) {
		this.readHeader(r);
	}

	public final void play(byte frame, Renderer renderer) {
		this.frame = frame;
		this.renderer = renderer;
		this.refresh();
	}

	public final void set(Renderer renderer, int frame) {
		this.play((byte) frame, renderer);
	}

	public final void paint(Painter painter) {
		if (this.renderer != null && this.frame >= 0) {
			this.renderer.draw(this.frame, painter, (short) (painter.originX + this.x), (short) (painter.originY + this.y),
					this.width, this.height, false, false);
		} else if (this.image instanceof Script2 && ((Script2) this.image).image != null) {
			javax.microedition.lcdui.Graphics g = ((GraphicsCanvas) painter).graphics;
			g.setClip(painter.clipX, painter.clipY, painter.clipWidth, painter.clipHeight);
			g.drawImage(((Script2) this.image).image, painter.originX + this.x, painter.originY + this.y,
					javax.microedition.lcdui.Graphics.HCENTER | javax.microedition.lcdui.Graphics.VCENTER);
		}
	}
}
