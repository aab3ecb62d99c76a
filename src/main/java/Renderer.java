/**
 * Abstract drawing callback that paints an id into a rectangle, with optional horizontal and
 * vertical flips.
 */
public abstract class Renderer {
	public abstract void draw(int id, Painter frame, short x, short y, short width, short height, boolean flipH,
			boolean flipV);
}
