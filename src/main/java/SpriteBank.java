import javax.microedition.lcdui.Graphics;

/**
 * Draws the cell frames of the board as plain 5 x 5 squares from x, y: frames 0..6 the seven
 * piece colours, 21 garbage, 22 gems, 24 and 33 stones, 25..28 a hard block and its three damage
 * stages, 29, 31 and 32 other specials, 34 a cell being cleared and 35 the ghost outline.
 */
public final class SpriteBank extends Renderer {
	/** Colour of each frame, 0xRRGGBB. */
	public static final int[] COLORS = { 0x20d0e0, 0xe0d020, 0xa040d0, 0x40c040, 0xd03030, 0x3050e0, 0xe08020, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x808080, 0xf0f0f0, 0, 0x806040, 0x4060e0, 0x6080e8, 0x88a0f0, 0xb0c0f8,
			0x60a060, 0, 0xa06060, 0x6060a0, 0x505050, 0xffffff, 0xc0c0c0 };

	public void draw(int id, Painter painter, short x, short y, short width, short height, boolean flipH, boolean flipV) {
		if (id < 0 || id >= COLORS.length) {
			return;
		}
		Graphics g = ((GraphicsCanvas) painter).graphics;
		g.setClip(painter.clipX, painter.clipY, painter.clipWidth, painter.clipHeight);
		g.setColor(COLORS[id]);
		if (id == 35) {
			g.drawRect(x, y, 4, 4);
		} else {
			g.fillRect(x, y, 5, 5);
		}
	}
}
