/**
 * A three-state mark: mode 0, 1 or 2 picks the colour it fills its box with.
 */
public final class ScrollBar extends Widget {
	public int mode;
	public short[][] colors = new short[3][];

	/**
	 * Stream: the widget fields, then one colour per mode.
	 */
	public final void readFrom(ObjectReader r) {
		super.readFrom(r);
		for (int n = 0; n < 3; n++) {
			this.colors[n] = new short[3];
			Game.readTriple(r, this.colors[n]);
		}
	}

	public final void setMode(int mode) {
		if (this.mode != mode) {
			this.mode = mode;
			this.refresh();
		}
	}

	public final void paint(Painter painter) {
		short[] c = this.colors[this.mode];
		if (c == null) {
			return;
		}
		javax.microedition.lcdui.Graphics g = ((GraphicsCanvas) painter).graphics;
		g.setClip(painter.clipX, painter.clipY, painter.clipWidth, painter.clipHeight);
		g.setColor(c[0] & 255, c[1] & 255, c[2] & 255);
		g.fillRect(painter.originX + this.x, painter.originY + this.y, this.width, this.height);
	}
}
