/**
 * Draws the cell frames of the board (TODO gameplay).
 */
public final class SpriteBank extends Renderer {
	public void draw(int id, Painter painter, short x, short y, short width, short height, boolean flipH, boolean flipV) { }
}
