/*
 * Painter over an int buffer that also keeps an MIDP Graphics.
 */
import javax.microedition.lcdui.Graphics;

public final class GraphicsCanvas extends Painter
{
	public Graphics graphics;

	public GraphicsCanvas(int[] buffer)
	{
		super(buffer);
	}
}
