/**
 * Abstract drawing step given a phase, a painter and a rectangle.
 */
public abstract class DrawCommand
{
	public abstract void draw(int phase, Painter painter, short x, short y, short w, short h, boolean scrollable, boolean colorKey);
}
